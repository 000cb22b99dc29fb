package it.dorralia.jcc.coverage;

import java.util.Map;

/**
 * Defines the classes of the given map (dotted name to bytes) itself, before asking the parent,
 * so they are used in place of the same classes on the classpath. Other names go to the parent.
 */
public class MemoryClassLoader extends ClassLoader {

    private Map<String, byte[]> definitions;

    public MemoryClassLoader(Map<String, byte[]> definitions) {
        this.definitions = definitions;
    }

    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        byte[] bytes = definitions.get(name);
        if (bytes == null) {
            return super.loadClass(name, resolve);
        }
        // Defined once; a later call returns the class already loaded.
        Class<?> clazz = findLoadedClass(name);
        if (clazz == null) {
            clazz = defineClass(name, bytes, 0, bytes.length);
        }
        if (resolve) {
            resolveClass(clazz);
        }
        return clazz;
    }
}
