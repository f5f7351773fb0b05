/*
 * Tests FileUtils inside a JUnit temporary folder, writing and reading files through the same
 * FileUtils instance. Each test checks how copy, safe creation, listing, sub-paths, rename and
 * recursive delete handle names that are already taken.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final FileUtils utils = new FileUtils();

    File file(String path, String text) {
        File file = new File(folder.getRoot(), path);
        // Parent folders are made first so nested paths such as "aim/a.txt" can be written.
        file.getParentFile().mkdirs();
        utils.write(file, text.getBytes());
        return file;
    }

    String text(File file) {
        return new String(utils.read(file));
    }

    @Test
    public void copiesAFileOverItsNameAndAFolderBesideTakenNames() {
        File aim = new File(folder.getRoot(), "aim");
        file("aim/a.txt", "old");
        utils.copy(file("a.txt", "new"), aim);
        assertEquals("new", text(new File(aim, "a.txt")));
        utils.copy(new File(aim, "a.txt"), aim);
        assertEquals("new", text(new File(aim, "a.txt")));

        file("src/a.txt", "folder");
        file("src/sub/b.txt", "b");
        // Copying a folder merges it into aim: the clashing a.txt lands as a(1).txt while the
        // existing one keeps "new", and sub/ is copied recursively.
        utils.copy(new File(folder.getRoot(), "src"), aim);
        assertEquals("new", text(new File(aim, "a.txt")));
        assertEquals("folder", text(new File(aim, "a(1).txt")));
        assertEquals("b", text(new File(aim, "sub/b.txt")));
    }

    @Test
    public void createsSafelyWithCoverOrANumberedName() {
        File a = file("a.txt", "a"), dir = new File(folder.getRoot(), "d");
        // With cover true the existing file comes back unchanged; with false each call gives the
        // next free number, a(1) then a(2).
        assertEquals(a, utils.createFileSafely(a, true));
        assertEquals(new File(folder.getRoot(), "a(1).txt"), utils.createFileSafely(a, false));
        assertEquals(new File(folder.getRoot(), "a(2).txt"), utils.createFileSafely(a, false));
        assertEquals(dir, utils.mkDirsSafely(dir, false));
        assertEquals(dir, utils.mkDirsSafely(dir, true));
        // The folder already exists after the first call, so asking without cover gives d(1).
        assertEquals(new File(folder.getRoot(), "d(1)"), utils.mkDirsSafely(dir, false));
    }

    @Test
    public void listsCountsDeletesAndRenames() {
        File root = new File(folder.getRoot(), "r");
        File a = file("r/a.txt", "a"), b = file("r/p/b.txt", "");
        assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(utils.getAllSubFiles(root)));
        // A plain file rather than a folder gives null.
        assertNull(utils.getAllSubFiles(a));
        assertEquals(2, utils.getAllSubFileCount(root));
        // The sub-path keeps a leading separator, and is null when the file is not under the root.
        assertEquals(File.separator + "p" + File.separator + "b.txt", utils.getSubPath(b, root));
        assertNull(utils.getSubPath(root, b));

        File renamed = utils.renameFile(a, b);
        // Renaming onto a taken name appends "(1)" after the whole name, extension included,
        // unlike createFileSafely's "a(1).txt".
        assertEquals(new File(b.getPath() + "(1)"), renamed);
        assertEquals("a", text(renamed));
        utils.deleteDir(root);
        assertFalse(root.exists());
        // deleteDir removes root and its contents but leaves the parent folder.
        assertTrue(folder.getRoot().exists());
    }
}
