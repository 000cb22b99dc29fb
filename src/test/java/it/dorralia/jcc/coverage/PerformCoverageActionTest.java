/*
 * Runs PerformCoverageAction over target/classes and target/test-classes, choosing which paths to
 * report on and which test classes to run, then checks the TestSuite it builds. The tests cover
 * one test's outcome and covered lines, line counts across report paths, and how test methods are
 * found and judged. They also check that an unknown class raises JCCException and that
 * Instrumenter reads classes from a directory or jar off the classpath. The nested static classes
 * at the end are the inputs for the discovery test.
 */
package it.dorralia.jcc.coverage;

import it.dorralia.jcc.JCCException;
import it.dorralia.jcc.data.JavaClass;
import it.dorralia.jcc.data.JavaLine;
import it.dorralia.jcc.data.TestCase;
import it.dorralia.jcc.data.TestSuite;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.jacoco.core.runtime.LoggerRuntime;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs tests through PerformCoverageAction, as Main does, on JCC's own build.
 */
public class PerformCoverageActionTest {

	private static final String[] TARGET_PATHS = { "target/classes", "target/test-classes" };

	private static final String DATA = "target/classes/it/dorralia/jcc/data";

	private static final String PERSISTENCE = "target/classes/it/dorralia/jcc/persistence";

	private static final String NESTED = PerformCoverageActionTest.class.getName() + "$";

	/**
	 * Each call builds a fresh action, so every call yields its own suite. The relative paths
	 * resolve against the working directory, so they need a built project under it.
	 */
	private TestSuite run(String[] reportPaths, String... testClassNames) throws JCCException {
		PerformCoverageAction action = new PerformCoverageAction(TARGET_PATHS, reportPaths, Arrays.asList(testClassNames));
		action.execute();
		return action.getTestSuite();
	}

	@Test
	public void testRecordsCoveredLinesOfATest() throws Exception {
		TestSuite suite = run(new String[] { "target/classes" }, "it.dorralia.jcc.data.LineTest");
		Assert.assertEquals(1, suite.getTestCases().size());
		// The only test case run is expected to carry id 1.
		TestCase testCase = suite.findTestCaseByFullName("it.dorralia.jcc.data.LineTest.testGetID");
		Assert.assertEquals(TestCase.SUCCESS, testCase.getOutcome());
		Assert.assertEquals(1, testCase.getId());
		boolean getIdCovered = false;
		for (JavaLine javaLine : testCase.getCoveredJavaLines()) {
			// A method's full name is its class, its name and its JVM descriptor; the |= keeps the
			// flag true once any covered line lies in getId.
			getIdCovered |= javaLine.getJavaMethod().getFullName().equals("it.dorralia.jcc.data.JavaLine.getId()Ljava/lang/String;");
		}
		Assert.assertTrue(getIdCovered);
	}

	@Test
	public void testCountsEachReportedClassOnce() throws Exception {
		int dataLines = run(new String[] { DATA }, "it.dorralia.jcc.data.LineTest").getNumberOfLines();
		int persistenceLines = run(new String[] { PERSISTENCE }, "it.dorralia.jcc.data.LineTest").getNumberOfLines();
		TestSuite suite = run(new String[] { DATA, PERSISTENCE }, "it.dorralia.jcc.data.LineTest");
		// The two directories hold different classes, so counting each class once makes the
		// combined total the sum. For example, 300 data lines and 120 persistence lines must give
		// 420.
		Assert.assertEquals(dataLines + persistenceLines, suite.getNumberOfLines());

		TestCase testCase = suite.getTestCases().get(0);
		List<JavaClass> classes = testCase.getCoveredJavaClasses();
		// A set of equal size means no class appears twice; this relies on JavaClass equals and
		// hashCode.
		Assert.assertEquals(classes.size(), new HashSet<JavaClass>(classes).size());
		List<JavaLine> lines = testCase.getCoveredJavaLines();
		Assert.assertEquals(lines.size(), new HashSet<JavaLine>(lines).size());
	}

	@Test
	public void testFindsRunsAndRecordsTests() throws Exception {
		TestSuite suite = run(new String[] { DATA }, NESTED + "JUnit3Test", NESTED + "AbstractTest", NESTED + "InheritingTest",
				NESTED + "FailingTest");
		// Four cases means AbstractTest yields none under its own name, while its two methods are
		// run through InheritingTest.
		Assert.assertEquals(4, suite.getTestCases().size());
		Assert.assertEquals(TestCase.SUCCESS, suite.findTestCaseByFullName(NESTED + "JUnit3Test.testPasses").getOutcome());
		Assert.assertEquals(TestCase.SUCCESS, suite.findTestCaseByFullName(NESTED + "InheritingTest.inherited").getOutcome());
		// This passes because the empty override in InheritingTest is run, not the failing body in
		// AbstractTest.
		Assert.assertEquals(TestCase.SUCCESS, suite.findTestCaseByFullName(NESTED + "InheritingTest.overridden").getOutcome());
		Assert.assertEquals(TestCase.FAILURE, suite.findTestCaseByFullName(NESTED + "FailingTest.fails").getOutcome());

		try {
			// Assert.fail is reached only if an unknown class name does not raise JCCException.
			run(new String[] { DATA }, "it.dorralia.jcc.NoSuchTest");
			Assert.fail();
		} catch (JCCException expected) {
		}
	}

	@Test
	public void testInstrumentsClassesOffTheClasspath() throws Exception {
		File dir = Files.createTempDirectory("jcc").toFile();
		File source = new File(dir, "Outside.java");
		Files.write(source.toPath(), "package outside; public class Outside {}".getBytes("UTF-8"));
		// The compiler returns 0 on success and writes the class to dir/outside/Outside.class, the
		// path the jar entry copies.
		Assert.assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", dir.getPath(), source.getPath()));
		File jar = new File(dir, "outside.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new JarEntry("outside/Outside.class"));
		out.write(Files.readAllBytes(new File(dir, "outside/Outside.class").toPath()));
		out.close();

		Instrumenter instrumenter = new Instrumenter(new LoggerRuntime());
		// Classes are keyed by dotted name; both the directory and the jar form must yield
		// outside.Outside.
		Assert.assertTrue(instrumenter.instrument(new String[] { dir.getPath() }).containsKey("outside.Outside"));
		Assert.assertTrue(instrumenter.instrument(new String[] { jar.getPath() }).containsKey("outside.Outside"));
	}

	public static class JUnit3Test extends junit.framework.TestCase {
		public void testPasses() {
		}
	}

	public abstract static class AbstractTest {
		@Test
		public void inherited() {
		}

		@Test
		public void overridden() {
			// This runs only if the base method is used in place of the override.
			Assert.fail();
		}
	}

	/**
	 * overridden has no @Test of its own: it is run as a test through the method it overrides.
	 */
	public static class InheritingTest extends AbstractTest {
		@Override
		public void overridden() {
		}
	}

	public static class FailingTest {
		@Test
		public void fails() {
			Assert.fail();
		}
	}
}
