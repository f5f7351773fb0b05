/*
 * Compiles a set of JavaFile sources in-process through the platform JavaCompiler. The setters
 * configure the output writer, class path and class output directories, and must be called before
 * compile reads them. compile hands these to a StandardJavaFileManager, runs one compilation task
 * and then closes the manager. The class loader and jar given to compile go into static fields, so
 * every instance shares them and each call replaces them.
 */
package compiler;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

import test2.M;

public class Jc4a {

    public static ClassLoader classLoader;
    public static File rt_jar;
    Iterable<File> classPath, outputPath;
    Writer out;

    public void setOut(Writer out) {
        this.out = out;
    }

    public Writer getOut() {
        return out;
    }

    public void setClassPath(Iterable<File> classPath) {
        this.classPath = classPath;
    }

    public Iterable<File> getClassPath() {
        return classPath;
    }

    public void setOutPutPath(Iterable<File> locations) {
        this.outputPath = locations;
    }

    /**
     * Wraps one path as a one-element list, replacing any locations set earlier.
     */
    public void setOutPutPath(String file) {
        outputPath = Arrays.asList(new File(file));
    }

    /**
     * Passes null options, so javac runs with its default settings.
     */
    public void compile(ClassLoader classLoader, File rtJar, Iterable<JavaFile> objects) {
        compile(classLoader, rtJar, objects, null);
    }

    public void compile(ClassLoader classLoader, File rtJar, Iterable<JavaFile> objects, Iterable<String> javacArgs) {
        Jc4a.classLoader = classLoader;
        rt_jar = rtJar;
        M.print(System.getProperty("user.dir"));

        ToolProvider.setClassLoader(classLoader);

        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        M.print((compiler == null) + "kljl");


        // The null listener, locale and charset leave diagnostics, messages and source decoding at
        // the file manager's defaults.
        StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);
        try {
            // A location left null keeps the file manager's default; if setting one fails, the
            // error is printed and compilation still goes ahead.
            if (outputPath != null)
                fileManager.setLocation(StandardLocation.CLASS_OUTPUT, outputPath);
            if (classPath != null)
                fileManager.setLocation(StandardLocation.CLASS_PATH, classPath);
        } catch (IOException locationError) {
            locationError.printStackTrace();
        }
        // With a null writer, compiler output goes to System.err; call() returns true only when
        // every source compiled without errors.
        JavaCompiler.CompilationTask task = compiler.getTask(out, fileManager, null, javacArgs, null, objects);
        Boolean called = task.call();

        try {
            fileManager.close();
        } catch (IOException closeError) {
            closeError.printStackTrace();
        }
        M.print(called + "jkjio");
        M.print("结束");
    }

}
