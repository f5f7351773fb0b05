/*
 * Checks Jc4a through the shared javac and dx helpers. A class compiled against a class-path
 * folder must come out as a Java 8 class file that dx accepts, and a source with a syntax error
 * must leave only its diagnostic in the returned messages.
 */
package compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.dex.Dex;

import dornefen.java2dex.AppTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class Jc4aTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void compilesWithTheClassPathIntoClassesThatDxTakes() throws Exception {
        File dir = folder.getRoot(), lib = new File(dir, "lib"), out = new File(dir, "out");
        // Lib is compiled first so that its out folder, lib, can serve as the class path for A.
        javac(lib, null, write(dir, "l/Lib.java", "package l; public class Lib { public static int two() { return 2; } }"));
        String messages = javac(out, Arrays.asList(lib), write(dir, "p/A.java", "package p; class A { int x = l.Lib.two(); }"));
        assertFalse(messages, messages.contains("error"));
        // Byte 7 of a class file is the low byte of its major version, and 52 means the Java 8
        // format.
        assertEquals(52, Files.readAllBytes(new File(out, "p/A.class").toPath())[7]);
        // Classes found on the class path are read but not written again into out, so the dex
        // holds A alone.
        assertFalse(new File(out, "l/Lib.class").exists());
        Dex dex = new Dex(dx(out, new File(dir, "a.dex")));
        assertEquals("Lp/A;", dex.typeNames().get(dex.classDefs().iterator().next().getTypeIndex()));
    }

    @Test
    public void aSyntaxErrorLeavesItsDiagnosticAndNoClass() throws Exception {
        File dir = folder.getRoot(), out = new File(dir, "out");
        String messages = javac(out, null, write(dir, "p/B.java", "package p; class B { int x = }"));
        assertTrue(messages, messages.contains("B.java:1: error"));
        assertFalse(new File(out, "p/B.class").exists());
    }
}
