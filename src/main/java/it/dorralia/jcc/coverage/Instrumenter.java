/*
 * Produces JaCoCo-instrumented bytecode for every class under the given paths, keyed by dotted
 * class name, so that a memory class loader can later define these classes in place of the
 * originals. A directory path is scanned recursively, and the folder names below it form the
 * package. A .jar path has its class entries read directly, and any other path is skipped
 * silently. All results go into one shared map, so a class name found twice keeps the bytes from
 * the path processed last.
 */
package it.dorralia.jcc.coverage;

import it.dorralia.jcc.JCCException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.jacoco.core.runtime.IRuntime;
import org.objectweb.asm.ClassReader;

public class Instrumenter {

    /**
     * JaCoCo instrumenter whose inserted probes report to the runtime given to the constructor,
     * and that runtime must be started before any instrumented class runs.
     */
    private org.jacoco.core.instr.Instrumenter internalInstrumenter;

    public Instrumenter(final IRuntime runtime) {
        this.internalInstrumenter = new org.jacoco.core.instr.Instrumenter(runtime);
    }

    /**
     * Paths are processed in array order, and the map comes back empty when none of them holds
     * classes.
     */
    public Map<String, byte[]> instrument(String[] paths) throws JCCException {
        Map<String, byte[]> instrumentedClasses = new HashMap<String, byte[]>();
        for (String path : paths) {
            File file = new File(path);
            if (file.isDirectory()) {
                instrumentClassesFromDirectory(file, "", instrumentedClasses);
            } else if (file.getName().endsWith(".jar")) {
                instrumentClassesFromJarFile(file, instrumentedClasses);
            }
        }
        return instrumentedClasses;
    }

    private void instrumentClassesFromJarFile(File file, Map<String, byte[]> instrumentedClasses) throws JCCException {
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(file);
            Enumeration<JarEntry> allEntries = jarFile.entries();
            while (allEntries.hasMoreElements()) {
                JarEntry jarEntry = allEntries.nextElement();
                String entryName = jarEntry.getName();
                if (!jarEntry.isDirectory() && entryName.endsWith(".class")) {
                    // The entry path maps straight to the class name, so "a/b/C.class" becomes
                    // "a.b.C".
                    String className = jarEntry.getName().replaceFirst("\\.class$", "").replace("/", ".");
                    instrumentedClasses.put(
                            className,
                            internalInstrumenter.instrument(new ClassReader(jarFile.getInputStream(jarEntry))));
                }
            }
        } catch (IOException e) {
            throw new JCCException(e);
        } finally {
            // The jar is closed even when instrumenting throws, and a close failure is only
            // printed so it cannot replace the result or the original exception.
            try {
                if (jarFile != null) {
                    jarFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * packageName builds up a "." plus each folder name below the root. For example,
     * root/a/b/C.class arrives with ".a.b" and gives the key "a.b.C", and the root folder's own
     * name never appears in the key.
     */
    private void instrumentClassesFromDirectory(File file, String packageName, Map<String, byte[]> instrumentedClasses) throws JCCException {
        if (file.exists()) {
            File files[] = file.listFiles();
            // listFiles gives null when the path is not a directory or cannot be read.
            if (files == null) {
                throw new JCCException(file.getAbsolutePath() + " is not a directory");
            }
            for (File f : files) {
                String filename = f.getName();
                if (f.isDirectory()) {
                    instrumentClassesFromDirectory(f, packageName + "." + filename, instrumentedClasses);
                } else if (filename.endsWith(".class")) {
                    System.out.println("filename: " + filename);
                    // packageName starts with "." below the root and is empty at the root
                    String className = packageName.isEmpty()
                            ? filename.substring(0, filename.length() - 6)
                            : packageName.substring(1) + "." + filename.substring(0, filename.length() - 6);
                    // Cutting the last six characters removes ".class", and one unreadable file
                    // aborts the whole instrumentation with a JCCException.
                    try {
                        instrumentedClasses.put(className, internalInstrumenter.instrument(new ClassReader(Files.readAllBytes(f.toPath()))));
                    } catch (IOException e) {
                        throw new JCCException(e);
                    }
                }
            }
        } else {
            throw new JCCException(file.getAbsolutePath() + " does not exist");
        }
    }
}
