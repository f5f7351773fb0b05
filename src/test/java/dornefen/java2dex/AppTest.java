package dornefen.java2dex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.dx.command.Main;

import compiler.JavaFile;
import compiler.Jc4a;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the app's tests: the streams the screens replace are put back, the main looper is
 * run, and programs are made the way the app makes them (Jc4a, then dx).
 */
public abstract class AppTest {
    final PrintStream out = System.out, err = System.err;
    final InputStream in = System.in;

    @After
    public void restoreStreams() {
        System.setOut(out);
        System.setErr(err);
        System.setIn(in);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until a dialog other than previous shows (dialogs may come from a worker). */
    public static Dialog awaitDialog(Dialog previous) throws InterruptedException {
        for (int i = 0; i < 6000; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != previous && dialog.isShowing()) {
                Thread.sleep(100); // the worker goes on waiting for its dismissal
                return dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog showed");
    }

    /** The names in the explorer's rows. */
    public static List<String> names(RecyclerView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.id)).getText().toString());
        }
        return names;
    }

    public static View row(RecyclerView list, String name) {
        return list.getChildAt(names(list).indexOf(name));
    }

    public static void check(RecyclerView list, String name) {
        ((CheckBox) row(list, name).findViewById(R.id.checkbox_select)).setChecked(true);
    }

    public static File write(File dir, String path, String text) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Compiles the sources into out with Jc4a and gives back what the compiler wrote. */
    public static String javac(File out, List<File> classPath, File... sources) {
        out.mkdirs();
        ArrayList<JavaFile> files = new ArrayList<>();
        for (File source : sources) files.add(new JavaFile(source.toURI()));
        StringWriter messages = new StringWriter();
        Jc4a jc4a = new Jc4a();
        jc4a.setOutPutPath(out.getPath());
        jc4a.setClassPath(classPath);
        jc4a.setOut(messages);
        jc4a.compile(AppTest.class.getClassLoader(), null, files);
        return messages.toString();
    }

    public static File dx(File classes, File dex) throws IOException {
        Main.main(new String[]{"--dex", "--output", dex.getPath(), classes.getPath()});
        return dex;
    }
}
