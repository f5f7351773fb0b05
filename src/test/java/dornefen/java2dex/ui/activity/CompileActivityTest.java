/*
 * Drives the compile screen under Robolectric on the emulated external storage. The file explorer
 * fills the source, library and output fields. A build runs Jc4a and then dx and ends with a
 * dialog that build() waits for, and the chosen paths come back in a fresh activity. Each error
 * case must stop the build at a single error dialog.
 */
package dornefen.java2dex.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.dex.ClassDef;
import com.android.dex.Dex;

import dornefen.java2dex.AppTest;
import dornefen.java2dex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CompileActivityTest extends AppTest {
    /**
     * Robolectric's emulated storage root, where the explorer's listings and the default output
     * path start.
     */
    final File storage = Environment.getExternalStorageDirectory();

    String text(CompileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void setText(CompileActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks build and gives back the text of the dialog that ends the build, dismissed. */
    static String build(CompileActivity activity, boolean error) throws InterruptedException {
        // The dialog showing now, if any, is passed on so that awaitDialog skips it and waits for
        // the one this click brings.
        Dialog previous = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.build).performClick();
        AlertDialog dialog = (AlertDialog) awaitDialog(previous);
        // Error dialogs keep their text in the standard message view; other endings set a TextView
        // as the dialog's whole view, and that view holds the build log.
        String text = error ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                : ((TextView) shadowOf(dialog).getView()).getText().toString();
        // Dismissed here so that the next build starts with no dialog showing.
        dialog.dismiss();
        return text;
    }

    @Test
    public void explorerFillsThePathFields() throws Exception {
        // One folder chain proj/sub, two jars and a text file, so that each chooser's filter shows
        // a different set.
        new File(storage, "proj/sub").mkdirs();
        File a = write(storage, "a.jar", ""), b = write(storage, "b.jar", "");
        write(storage, "note.txt", "");
        CompileActivity activity = Robolectric.setupActivity(CompileActivity.class);
        View options = activity.findViewById(R.id.layout_options);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fileList);

        activity.findViewById(R.id.choose_src).performClick();
        idle();
        assertEquals(View.GONE, options.getVisibility());
        // Choosing the source lists folders only, so neither jar nor the text file appears, and
        // the options panel hides while the explorer is open.
        assertEquals(Arrays.asList("proj"), names(list));
        row(list, "proj").performClick();
        idle();
        assertEquals(Arrays.asList("sub"), names(list));
        // Checking one row shows the confirm bar and its selection count, and confirm writes the
        // checked folder's absolute path into the source field.
        check(list, "sub");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirm_button_container).getVisibility());
        assertEquals("1个文件已选择", text(activity, R.id.selected_file_count));
        activity.findViewById(R.id.confirm).performClick();
        idle();
        assertEquals(new File(storage, "proj/sub").getAbsolutePath(), text(activity, R.id.src));
        assertEquals(View.VISIBLE, options.getVisibility());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        activity.findViewById(R.id.choose_lib).performClick();
        idle();
        assertEquals(Arrays.asList("sub"), names(list)); // it opens where the last choice was made
        // Back climbs one level, here from inside proj to the storage root.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        idle();
        // The library chooser shows jars and folders but not the text file; a set is compared
        // because row order is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("a.jar", "b.jar", "proj")), new HashSet<>(names(list)));
        check(list, "a.jar");
        check(list, "b.jar");
        activity.findViewById(R.id.confirm).performClick();
        idle();
        // Several checked jars are joined with colons in the library field, in no asserted order.
        assertEquals(new HashSet<>(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath())),
                new HashSet<>(Arrays.asList(text(activity, R.id.lib).split(":"))));

        String output = text(activity, R.id.editText_output);
        activity.findViewById(R.id.choose_output).performClick();
        idle();
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back)); // up to the root
        idle();
        assertEquals(View.GONE, options.getVisibility());
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back)); // at the root: cancel
        idle();
        assertEquals(View.VISIBLE, options.getVisibility());
        // Cancelling leaves every field as it was.
        assertEquals(output, text(activity, R.id.editText_output));
        assertEquals(new File(storage, "proj/sub").getAbsolutePath(), text(activity, R.id.src));

        activity.findViewById(R.id.choose_output).performClick();
        idle();
        // The storage folder is a row at the root, so the output chooser has to step into it
        // before proj can be checked.
        row(list, storage.getName()).performClick(); // from the root, where it was left
        idle();
        check(list, "proj");
        activity.findViewById(R.id.confirm).performClick();
        idle();
        assertEquals(new File(storage, "proj").getAbsolutePath(), text(activity, R.id.editText_output));
    }

    @Test
    public void buildMakesADexAndKeepsThePaths() throws Exception {
        // The project has two packages, and Main uses both util and a class that exists only
        // inside lib.jar.
        File src = new File(storage, "src");
        write(src, "app/Main.java", "package app; public class Main { public static void main(String[] args) {"
                + " System.out.println(util.Text.hello() + lib.Lib.NAME); } }");
        write(src, "util/Text.java", "package util; public class Text { public static String hello() { return \"你好\"; } }");
        File libClasses = new File(storage, "libclasses");
        // lib.Lib is compiled separately and packed as the only jar entry, so the build can see it
        // only through the library field.
        javac(libClasses, null, write(storage, "libsrc/lib/Lib.java", "package lib; public class Lib { public static final String NAME = \"lib\"; }"));
        File jar = new File(storage, "lib.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("lib/Lib.class"));
            out.write(Files.readAllBytes(new File(libClasses, "lib/Lib.class").toPath()));
        }
        File output = new File(storage, "out");

        CompileActivity activity = Robolectric.setupActivity(CompileActivity.class);
        // A fresh screen proposes an output folder under storage and has rt.jar in the app's files
        // folder.
        assertEquals(storage + "/output", text(activity, R.id.editText_output));
        assertTrue(new File(activity.getFilesDir(), "rt.jar").isFile());
        setText(activity, R.id.src, src.getPath());
        setText(activity, R.id.lib, jar.getPath());
        setText(activity, R.id.editText_output, output.getPath());
        // The screen may swap System.out while a build runs; it must be back in place once the log
        // dialog shows.
        PrintStream before = System.out;
        String log = build(activity, false);
        assertSame(before, System.out);

        assertTrue(log, log.contains("编译结束"));
        // Classes land under output/classes, the library jar is copied there too, and classes.dex
        // sits beside that folder.
        assertTrue(new File(output, "classes/app/Main.class").isFile());
        assertTrue(new File(output, "classes/util/Text.class").isFile());
        assertTrue(new File(output, "classes/lib.jar").isFile());
        Dex dex = new Dex(new File(output, "classes.dex"));
        HashSet<String> types = new HashSet<>();
        for (ClassDef def : dex.classDefs()) types.add(dex.typeNames().get(def.getTypeIndex()));
        // The dex holds the library's class as well as the project's two, so the jar's classes are
        // packed in with them.
        assertEquals(new HashSet<>(Arrays.asList("Lapp/Main;", "Lutil/Text;", "Llib/Lib;")), types);

        // A second activity must read back the three paths saved by the build.
        CompileActivity again = Robolectric.setupActivity(CompileActivity.class);
        assertArrayEquals(new String[]{src.getPath(), jar.getPath(), output.getPath()},
                new String[]{text(again, R.id.src), text(again, R.id.lib), text(again, R.id.editText_output)});
    }

    @Test
    public void buildReportsWhatCompilerChecks() throws Exception {
        CompileActivity activity = Robolectric.setupActivity(CompileActivity.class);
        File missing = new File(storage, "missing");
        setText(activity, R.id.src, missing.getPath());
        // A missing source folder fails with the resource text followed by the folder's absolute
        // path.
        assertEquals(activity.getString(R.string.java_project_not_exist) + missing.getAbsolutePath(), build(activity, true));

        setText(activity, R.id.src, write(storage, "a.txt", "").getPath());
        assertTrue(build(activity, true).contains("不是一个文件夹"));

        File empty = new File(storage, "empty");
        write(empty, "readme.txt", "");
        File output = new File(storage, "out");
        setText(activity, R.id.src, empty.getPath());
        setText(activity, R.id.editText_output, output.getPath());
        // A folder with no .java files ends with the normal log dialog rather than an error, and
        // no dex is written.
        assertTrue(build(activity, false).contains("没有java文件"));
        assertFalse(new File(output, "classes.dex").exists());

        setText(activity, R.id.editText_output, write(storage, "taken", "").getPath());
        assertTrue(build(activity, true).contains("已经被一个文件占用"));
        Dialog error = ShadowDialog.getLatestDialog();
        // Fifty idle rounds about ten milliseconds apart give a running worker time to raise any
        // further dialog, and none may appear.
        for (int i = 0; i < 50; i++, Thread.sleep(10)) idle();
        assertSame(error, ShadowDialog.getLatestDialog()); // the build stops there
    }
}
