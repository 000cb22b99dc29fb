/*
 * Ignored by default and asserting nothing, it instruments the compiled classes under the working
 * directory's bin folder, hands the resulting bytes to a MemoryClassLoader and loads two
 * application classes, so it only shows whether that path runs without an exception.
 */
package it.dorralia.jcc.data.coverage;

import it.dorralia.jcc.coverage.Instrumenter;
import it.dorralia.jcc.coverage.MemoryClassLoader;

import java.io.File;
import java.util.Map;

import org.jacoco.core.runtime.LoggerRuntime;
import org.junit.Ignore;
import org.junit.Test;

public class MemoryClassLoaderTest {

	@Test
	@Ignore("This is not really a test")
	public void testLoadClass() throws Exception {
		Instrumenter instrumenter = new Instrumenter(new LoggerRuntime());
		String path = new File("").getAbsolutePath() + File.separator + "bin";
		System.out.println(path);
		Map<String, byte[]> instrumentedClasses = instrumenter.instrument(new String[]{path});
		MemoryClassLoader classLoader = new MemoryClassLoader(instrumentedClasses);
		Class<?> clazz = classLoader.loadClass("it.dorralia.jcc.Main");
		clazz = classLoader.loadClass("it.dorralia.jcc.Main");
		clazz = classLoader.loadClass("it.dorralia.jcc.JCCException");
	}
}
