/*
 * Runs one compilation of a single source file into a fixed output directory, using the system
 * class loader and no runtime jar.
 */
package test2;

import compiler.JavaFile;
import compiler.Jc4a;

import java.io.File;
import java.util.Arrays;

public class M {
    public static void main(String[] args) {
            Jc4a cr =new Jc4a();
            cr.setOutPutPath("E:\\");
            cr.compile(ClassLoader.getSystemClassLoader(),
                    null, Arrays.asList(new JavaFile(new File("E:\\workspace\\test\\src\\test\\M.java").toURI())));
            print(System.getProperty("sun.boot.class.path"));
    }
    /**
     * Takes the compiler's progress messages and discards them.
     */
    public static void print(String s){
    }
}
