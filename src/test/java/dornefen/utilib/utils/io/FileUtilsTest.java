/*
 * Checks FileUtils on a temporary folder. It covers copying with and without overwriting, numbered
 * names for taken paths, recursive listing, counting and deleting, and the path and suffix
 * helpers.
 */
package dornefen.utilib.utils.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes text to a path under the temp folder, making its parent folders first.
     */
    File file(String path, String text) {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        FileUtils.write(file, text.getBytes());
        return file;
    }

    String text(File file) {
        return new String(FileUtils.read(file));
    }

    @Test
    public void copiesAFileOverItsNameAndAFoldersContentsWithProgress() {
        File aim = folder.getRoot();
        File old = file("aim/a.txt", "old");
        // Copying a file into a folder that already holds that name overwrites the file there.
        FileUtils.copy(file("a.txt", "new"), old.getParentFile());
        assertEquals("new", text(old));
        // Copying a file into its own folder leaves its content intact.
        FileUtils.copy(old, old.getParentFile());
        assertEquals("new", text(old));

        file("src/x.txt", "x");
        file("src/sub/y.txt", "y");
        final ArrayList<Integer> told = new ArrayList<>();
        final Progress progress = new Progress();
        progress.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onDatachange() {
                told.add(progress.getI());
            }
        });
        // Progress max is set to the number of files, 2 here, and the listener hears the running
        // count after each file, 1 then 2.
        FileUtils.copy(new File(aim, "src"), new File(aim, "copy"), progress);
        assertEquals("x", text(new File(aim, "copy/x.txt")));
        assertEquals("y", text(new File(aim, "copy/sub/y.txt")));
        assertEquals(2, progress.getMax());
        assertEquals(Arrays.asList(1, 2), told);

        file("copy/x.txt", "kept");
        // Without a Progress, an existing target file is kept and the copy takes a numbered name,
        // x1.txt.
        FileUtils.copy(new File(aim, "src"), new File(aim, "copy"));
        assertEquals("kept", text(new File(aim, "copy/x.txt")));
        assertEquals("x", text(new File(aim, "copy/x1.txt")));
    }

    @Test
    public void createsSafelyWithCoverOrANumberedName() {
        File a = file("a.txt", "a"), dir = new File(folder.getRoot(), "d");
        // With cover the same file comes back; without it, a numbered name, a1.txt, is created
        // beside it.
        assertEquals(a, FileUtils.createFileSafely(a, true));
        assertEquals(new File(folder.getRoot(), "a1.txt"), FileUtils.createFileSafely(a, false));
        assertTrue(new File(folder.getRoot(), "a1.txt").isFile());
        File fresh = new File(folder.getRoot(), "new/b.txt");
        // Missing parent folders are made for a fresh file.
        assertEquals(fresh, FileUtils.createFileSafely(fresh, false));
        assertTrue(fresh.isFile());

        // Folders are numbered differently from files: an existing d gives d itself with cover and
        // d(1) without it.
        assertEquals(dir, FileUtils.mkDirsSafely(dir, false));
        assertEquals(dir, FileUtils.mkDirsSafely(dir, true));
        assertEquals(new File(folder.getRoot(), "d(1)"), FileUtils.mkDirsSafely(dir, false));
        assertTrue(new File(folder.getRoot(), "d(1)").isDirectory());
    }

    @Test
    public void listsCountsAndDeletesSubFiles() {
        File root = new File(folder.getRoot(), "r");
        File a = file("r/a.java", ""), b = file("r/p/b.java", ""), c = file("r/p/q/c.txt", "");
        // Only files are listed, recursively, so the folders p and q are left out.
        assertEquals(new HashSet<>(Arrays.asList(a, b, c)), new HashSet<>(FileUtils.getAllSubFiles(root)));
        assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(FileUtils.getAllSubFiles(root,
                (File f) -> FileUtils.suffixCompare(f, "java"))));
        // A file as root gives null, and a missing folder gives an empty list.
        assertNull(FileUtils.getAllSubFiles(a));
        assertTrue(FileUtils.getAllSubFiles(new File(root, "missing")).isEmpty());
        // The count also covers files only, 3 here.
        assertEquals(3, FileUtils.getAllSubFileCount(root));
        FileUtils.deleteDir(root);
        assertFalse(root.exists());
    }

    @Test
    public void readsWritesAndNamesPaths() throws Exception {
        File a = file("a.txt", "你好");
        assertArrayEquals("你好".getBytes(), FileUtils.read(new java.io.FileInputStream(a)));
        // The sub-path starts with the separator, and a parent asked about relative to its own
        // child gives null.
        assertEquals(File.separator + "a.txt", FileUtils.getSubPath(a, folder.getRoot()));
        assertNull(FileUtils.getSubPath(folder.getRoot(), a));

        // The suffix check ignores case and an optional leading dot, needs a dot before the suffix
        // in the name, and is false for folders.
        assertTrue(FileUtils.suffixCompare(file("b.JAR", ""), "jar"));
        assertTrue(FileUtils.suffixCompare(file("c.jar", ""), ".Jar"));
        assertFalse(FileUtils.suffixCompare(file("cjar", ""), "jar"));
        File dir = new File(folder.getRoot(), "d.jar");
        dir.mkdir();
        assertFalse(FileUtils.suffixCompare(dir, "jar"));

        File taken = file("t.txt", "t");
        // When the target is taken, (1) is appended to its whole name, giving t.txt(1), and the
        // content moves there, leaving no source file.
        File renamed = FileUtils.renameFile(a, taken);
        assertEquals(new File(taken.getPath() + "(1)"), renamed);
        assertEquals("你好", text(renamed));
        assertFalse(a.exists());
    }
}
