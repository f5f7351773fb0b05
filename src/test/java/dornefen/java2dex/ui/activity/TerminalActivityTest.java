/*
 * Drives the terminal screen. The screen loads a dex or jar, finds its classes with a main method
 * and runs one with the typed arguments. It shows what the program prints and feeds typed lines to
 * System.in. Programs are built on the fly by program(), and a file is picked either through the
 * explorer (choose) or through intent extras (open). Output is polled with awaitOutput until it
 * shows.
 */
package dornefen.java2dex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dornefen.java2dex.AppTest;
import dornefen.java2dex.Jing;
import dornefen.java2dex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TerminalActivityTest extends AppTest {
    final File storage = Environment.getExternalStorageDirectory();

    /**
     * Class bodies by name: Hello prints its arguments joined with commas to out and their count
     * to err, and Echo reads two lines from System.in. Any other name, such as Plain, gives an
     * empty class with no main.
     */
    static String source(String name) {
        switch (name) {
            case "Hello":
                return "public static void main(String[] args) { System.out.println(\"out \" + String.join(\",\", args));"
                        + " System.err.println(\"err \" + args.length); }";
            case "Echo":
                return "public static void main(String[] args) throws Exception { java.io.BufferedReader in ="
                        + " new java.io.BufferedReader(new java.io.InputStreamReader(System.in));"
                        + " System.out.println(\"got \" + in.readLine() + \",\" + in.readLine()); }";
            default:
                return "";
        }
    }

    /** Compiles the named classes of package hello and packs them with dx into storage/file. */
    File program(String file, String... classes) throws Exception {
        File build = new File(storage, "build/" + file), classesDir = new File(build, "classes");
        File[] sources = new File[classes.length];
        for (int i = 0; i < classes.length; i++) {
            sources[i] = write(build, "hello/" + classes[i] + ".java",
                    "package hello; public class " + classes[i] + " { " + source(classes[i]) + " }");
        }
        javac(classesDir, null, sources);
        return dx(classesDir, new File(storage, file));
    }

    static TerminalActivity choose(File file) {
        // The explorer opens on the storage root with the file as a row, and that row is checked
        // by its name and confirmed.
        TerminalActivity activity = Robolectric.setupActivity(TerminalActivity.class);
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fileList);
        check(list, file.getName());
        activity.findViewById(R.id.confirm).performClick();
        idle();
        return activity;
    }

    static TerminalActivity open(File dex, String mainClass) {
        // The extras name the dex and the main class so that the explorer is skipped; the main
        // class may be null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TerminalActivity.class)
                .putExtra(Jing.DEX_FILE, dex.getPath()).putExtra(Jing.MAIN_CLASS, mainClass);
        return Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
    }

    static String title(TerminalActivity activity) {
        return ((TextView) activity.findViewById(R.id.textView_title)).getText().toString();
    }

    /** Runs the main looper until the terminal shows text that holds each part. */
    static String awaitOutput(TerminalActivity activity, String... parts) throws InterruptedException {
        TextView output = (TextView) activity.findViewById(R.id.text_output);
        // Up to 3000 rounds of idle plus 10 ms, about 30 seconds, pass before the test fails with
        // what the terminal shows.
        for (int i = 0; i < 3000; i++) {
            idle();
            String text = output.getText().toString();
            boolean all = true;
            for (String part : parts) all &= text.contains(part);
            if (all) return text;
            Thread.sleep(10);
        }
        throw new AssertionError("the terminal shows: " + output.getText());
    }

    /**
     * Depth-first search for the first view of the type, checking the view itself first; it
     * returns null when none matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void choosingAFileFindsItsMainClasses() throws Exception {
        File one = program("one.dex", "Hello", "Plain"), two = program("two.dex", "Hello", "Echo");
        File none = program("none.dex", "Plain"), jar = program("one.jar", "Hello");
        write(storage, "app.apk", "");
        write(storage, "note.txt", "");

        TerminalActivity activity = choose(one);
        List<String> names = names((RecyclerView) activity.findViewById(R.id.fileList));
        // The explorer lists dex, jar and apk files and folders, but not the text file.
        assertTrue(names.containsAll(Arrays.asList("one.dex", "one.jar", "app.apk", "build")));
        assertFalse(names.contains("note.txt"));
        // After a choice the title shows the chosen file's absolute path and the explorer
        // container hides.
        assertEquals(one.getAbsolutePath(), title(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
        // With a single main class in the file, that class is taken directly without a dialog.
        assertEquals("hello.Hello", activity.mainClass);

        assertEquals("hello.Hello", choose(jar).mainClass);

        File build = new File(storage, "build/broken"), classes = new File(build, "classes");
        javac(classes, null, write(build, "hello/Base.java", "package hello; public class Base {}"),
                write(build, "hello/Broken.java", "package hello; public class Broken extends Base {}"),
                write(build, "hello/Hello.java", "package hello; public class Hello { " + source("Hello") + " }"));
        // Broken's superclass is removed before dx, so loading Broken must fail while the search
        // still finds Hello.
        new File(classes, "hello/Base.class").delete();
        assertEquals("hello.Hello", choose(dx(classes, new File(storage, "broken.dex"))).mainClass);

        activity = choose(two);
        // Two main classes bring up a dialog with a list, and their order is not fixed, so the row
        // holding Echo is looked up.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(new HashSet<>(Arrays.asList("hello.Hello", "hello.Echo")),
                new HashSet<>(Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1))));
        int echo = list.getAdapter().getItem(0).equals("hello.Echo") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(echo, null, list), echo, echo);
        assertEquals("hello.Echo", activity.mainClass);

        // A file with no main class ends in a message dialog.
        choose(none);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("没有找到main函数", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void runShowsOutputAndTakesTypedLines() throws Exception {
        File dex = program("prog.dex", "Hello", "Echo");
        TerminalActivity activity = open(dex, "hello.Hello");
        ((EditText) activity.findViewById(R.id.editText_args)).setText("a b");
        activity.findViewById(R.id.button_run).performClick();
        // A closing line follows once main returns, so all three parts must appear.
        awaitOutput(activity, "out a,b", "err 2", "主函数运行结束");

        activity = open(dex, "hello.Echo");
        activity.findViewById(R.id.button_run).performClick();
        EditText command = (EditText) activity.findViewById(R.id.edit_command);
        // Each line is typed and then sent by an Enter key down and up, giving Echo its two
        // readLine results.
        for (String line : new String[]{"hello", "world"}) {
            command.setText(line);
            command.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            command.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        awaitOutput(activity, "got hello,world");

        // With no main class chosen, run shows a dialog and the terminal stays empty.
        activity = open(dex, null);
        Dialog previous = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.button_run).performClick();
        assertTrue(awaitDialog(previous).isShowing());
        // The wait plus an idle lets any late output reach the view before it is checked.
        Thread.sleep(200);
        idle();
        assertEquals("", ((TextView) activity.findViewById(R.id.text_output)).getText().toString());

        PrintStream err = System.err;
        InputStream in = System.in;
        // Destroying a terminal must give back the System.err and System.in it took.
        Robolectric.buildActivity(TerminalActivity.class).setup().destroy();
        assertSame(err, System.err);
        assertSame(in, System.in);
    }

    @Test
    public void extrasOpenTheDexWithoutTheChooser() throws Exception {
        File dex = program("prog.dex", "Hello");
        TerminalActivity activity = open(dex, "hello.Hello");
        // Opened by extras, the explorer container stays hidden, the run panel shows, and the
        // title is the path as given.
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.parent).getVisibility());
        assertEquals(dex.getPath(), title(activity));
        activity.findViewById(R.id.button_run).performClick();
        // Without arguments the joined text is empty, so out prints just its prefix and a newline,
        // and err counts 0.
        awaitOutput(activity, "out \n", "err 0");
    }
}
