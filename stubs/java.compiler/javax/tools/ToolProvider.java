/*
 * Stand-in for the javac that the app carries on the device, whose ToolProvider takes a class loader.
 * Patched into the JDK's java.compiler module, it hands on to the JDK's own javac, found through the
 * class loader given, and has each task write Java 8 class files (--release 8), the newest that dx reads.
 */
package javax.tools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.ServiceLoader;

public class ToolProvider {
    private static ClassLoader classLoader;

    public static void setClassLoader(ClassLoader loader) {
        classLoader = loader;
    }

    public static JavaCompiler getSystemJavaCompiler() {
        for (JavaCompiler javac : ServiceLoader.load(JavaCompiler.class, classLoader)) {
            return (JavaCompiler) Proxy.newProxyInstance(JavaCompiler.class.getClassLoader(),
                    new Class<?>[]{JavaCompiler.class}, (proxy, method, args) -> {
                        if (method.getName().equals("getTask")) {
                            ArrayList<String> options = new ArrayList<>();
                            if (args[3] != null) {
                                for (Object option : (Iterable<?>) args[3]) options.add((String) option);
                            }
                            options.add("--release");
                            options.add("8");
                            args[3] = options;
                        }
                        try {
                            return method.invoke(javac, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
        }
        return null;
    }
}
