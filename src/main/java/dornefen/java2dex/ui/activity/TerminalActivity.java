/*
 * Runs the main method of a class from a user-picked dex, jar or apk inside this process and acts
 * as its console. onCreate points System.out and System.err at a TextView through TextPrintStream
 * and System.in at a CommandInputStream fed from the command field, and onDestroy puts the earlier
 * streams back. The dex path and entry class come from the launching Intent; when the path is
 * missing or not a file, the shared ExplorerFragment opens. onChooseResult then stores the path
 * and, if no entry class is set, scans the dex for classes with a main method. The run button
 * loads the class and invokes main on a new thread with the args array kept current by the args
 * field's watcher.
 */
package dornefen.java2dex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dornefen.java2dex.Jing;
import dornefen.java2dex.R;
import dornefen.utilib.utils.Aide;
import dornefen.utilib.utils.io.FileUtils;
import dornefen.utilib.utils.ui.fragment.explorer.ExplorerFileFilter;
import dornefen.utilib.utils.ui.fragment.explorer.ExplorerFragment;
import dornefen.utilib.utils.ui.fragment.explorer.ExplorerManager;
import dornefen.utilib.utils.ui.fragment.explorer.dummy.DummyContent;

import dalvik.system.DexFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class TerminalActivity extends AppCompatActivity implements View.OnKeyListener, ExplorerManager {
    /**
     * Echoed back by the explorer to onChooseResult, which handles only this code.
     */
    final int CHOOSE_DEX_REQUEST = 1;
    ExplorerFragment explorerFragment;
    /**
     * Set from the Intent or the explorer; run and chooseMainFile each open their own DexFile from
     * it and close it again.
     */
    String dexFilePath;
    /**
     * Captured when the instance is created, before onCreate redirects the streams, so they are the
     * streams that were active before this screen.
     */
    PrintStream oldStream = System.out;
    PrintStream oldErrStream = System.err;
    InputStream oldInStream = System.in;
    /**
     * Wraps the TextPrintStream and serves as both System.out and System.err; onDestroy closes it.
     */
    PrintStream printStream;
    /**
     * Built with the instance and installed as System.in in onCreate, so a running program reads
     * what the command field queues.
     */
    CommandInputStream commanInputStream = new CommandInputStream();
    TextView textOutput;
    /**
     * 编辑要输入的命令
     */
    EditText editCommand;
    /**
     * args可以输入
     */
    EditText editArgs;
    /**
     * main函数入口
     */
    String mainClass;
    /**
     * main函数参数列表
     */
    String[] args = new String[0];
    /**
     * 监听输入框
     */
    final TextWatcher onArgsTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Splits on single spaces, so an empty field gives an empty array and two spaces in a row
        // give an empty argument, e.g. "a  b" becomes {"a", "", "b"}.
        @Override
        public void afterTextChanged(Editable s) {
            TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');
            splitter.setString(s.toString());
            Iterator<String> iterator = splitter.iterator();
            ArrayList<String> temp = new ArrayList<>();
            while (iterator.hasNext()) {
                temp.add(iterator.next());
            }
            args = new String[temp.size()];
            for (int i = 0; i < temp.size(); i++) {
                args[i] = temp.get(i);
            }
        }
    };
    /**
     * Built while the activity is constructed on the main thread, so runnables posted to it from
     * the program's thread run on the UI thread.
     */
    final TerminalHandler handler = new TerminalHandler();
    final TextWatcher onInputEditTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal);



        /*获取控件*/
        /*获取输出控件，设置输出流*/
        TextView textView = (TextView) findViewById(R.id.text_output);
        // Output from any thread lands in this buffer and is then posted to textView.
        TextPrintStream mTextPrintStream = new TextPrintStream(textView);
        printStream = new PrintStream(mTextPrintStream);
        /*设置System.out*/
        System.setOut(printStream);
        // Both streams share one PrintStream, so error and normal output mix in the same view in
        // the order written.
        System.setErr(printStream);
        System.setIn(commanInputStream);


        /*获取选择列表*/
        editArgs = (EditText) findViewById(R.id.editText_args);
        editArgs.addTextChangedListener(onArgsTextChangeListener);

        /*获取EditText*/
        editCommand = (EditText) findViewById(R.id.edit_command);
        editCommand.setOnKeyListener(this);

        // The same view that TextPrintStream writes into; onClick uses its id to pass taps on to
        // the command field.
        textOutput = (TextView) findViewById(R.id.text_output);


        /*准备选择文件的Fragment*/
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added hidden; chooseFile shows it and onChooseResult hides it again.
        explorerFragment = ExplorerFragment.newInstance(Environment.getExternalStorageDirectory(),
                new File(Environment.getExternalStorageDirectory().getAbsolutePath())
                        .getParentFile(), this);
        explorerFragment.setTitle("选择文件，比如dex文件，或者已编译的jar文件。");
        transaction.replace(R.id.container, explorerFragment).hide(explorerFragment).commit();

        /*如果有传进来消息，那么读取一下*/
        Intent intent = getIntent();
        dexFilePath = intent.getStringExtra(Jing.DEX_FILE);
        File dexFile = dexFilePath == null ?
                null :
                new File(dexFilePath);
        mainClass = intent.getStringExtra(Jing.MAIN_CLASS);

        // dexFile can be null only when dexFilePath is null; an empty path or a path that is not a
        // regular file also opens the chooser. The Intent's mainClass is kept either way, so when
        // it names a class the later choice skips the main-class scan.
        if (dexFilePath == null || dexFilePath.length() == 0 || dexFile == null || !dexFile.isFile()) {
            chooseFile();
        } else {
            setTitleText();
        }
    }

    void setTitleText() {
        ((TextView) findViewById(R.id.textView_title)).setText(dexFilePath);
    }

    /**
     * Opens the dex again on every run, and the run closes it; an IOException propagates to
     * onClick, which prints it.
     */
    void run() throws Throwable {
        DexFile dexFile = new DexFile(dexFilePath);
        run(dexFile, mainClass);
    }

    /**
     * With no main class, an error dialog appears and the dex is closed at once. Otherwise loading
     * and invoking run on a new thread, so a main that blocks reading System.in does not hold the
     * UI thread. The finally block closes the dex whether main returns or throws.
     */
    void run(final DexFile dexFile, final String mainClass) throws Throwable {
        if (mainClass == null || mainClass.length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error).setMessage("main函数没有设置，无法运行").show();
            dexFile.close();
            return;
        }
        Thread threadRun = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> main = dexFile.loadClass(mainClass, TerminalActivity.this.getClassLoader());
                    //直接调用main函数
                    Method method = main.getMethod("main", String[].class);
                    // The cast to Object passes args as a single parameter instead of spreading it
                    // as varargs.
                    method.invoke(null, (Object) args);
                    // Printed only when main returns normally.
                    System.out.println("主函数运行结束");

                } catch (InvocationTargetException e) {
                    // Unwraps the reflective wrapper so the output shows the program's own
                    // exception and stack.
                    e.getTargetException().printStackTrace();
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    try {
                        dexFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        threadRun.start();

    }


    /**
     * Accumulates every byte ever written and shows the whole buffer after each write, so the view
     * always holds the full output and the text is never trimmed. The log goes to Log, not
     * System.out, so System.out is left alone while other threads may print.
     */
    class TextPrintStream extends ByteArrayOutputStream {

        TextView textView;

        public TextPrintStream(TextView textView) {
            this.textView = textView;
        }

        /**
         * Decodes the whole buffer with the default charset each time and posts the complete text,
         * because the writes come from the program's thread and views may only be changed on the
         * UI thread.
         */
        void flushTextView() {
            final String text = new String(toByteArray());
            Aide.t(text);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    /*设置显示*/
                    textView.setText(text);
                }
            });
        }


        @Override
        public synchronized void write(byte[] buffer, int offset, int len) {
            super.write(buffer, offset, len);
            flushTextView();
        }

        @Override
        public void write(@NonNull byte[] buffer) throws IOException {
            super.write(buffer);
            flushTextView();
        }

        @Override
        public synchronized void write(int oneByte) {
            super.write(oneByte);
            flushTextView();
        }


    }

    static class TerminalHandler extends Handler {

    }

    /**
     * 选择要运行的dex文件
     */
    public void chooseFile() {
        Aide.t("选择运行文件");
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().show(explorerFragment).commit();
        findViewById(R.id.parent).setVisibility(View.GONE);
        // The filter accepts .dex, .jar and .apk files and directories.
        explorerFragment.chooseRequest(CHOOSE_DEX_REQUEST, ExplorerFileFilter.TYPE_FILE_FILTER, null,
                new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return FileUtils.suffixCompare(pathname, ".jar")
                                || FileUtils.suffixCompare(pathname, "dex")
                                || FileUtils.suffixCompare(pathname, ".apk")
                                || pathname.isDirectory();
                    }
                });
    }

    /**
     * 选择main函数的主类
     */
    void chooseMainFile() {
        Aide.t("选择main文件");
        if (dexFilePath == null) {
            Aide.e("选择时没有找到dexFilePath。");
            return;
        }
        try {
            DexFile file = new DexFile(dexFilePath);
            Enumeration<String> entries = file.entries();
            ArrayList<Class<?>> classList = new ArrayList<>();
            ArrayList<String> possiblieClasses = new ArrayList<>();
            while (entries.hasMoreElements()) {
                String className = entries.nextElement();
                // loadClass gives null for a class that fails to load; it cannot be an entry.
                Class<?> clz = file.loadClass(className, this.getClassLoader());
                if (clz != null) classList.add(clz);
            }
            for (Class clz : classList) {
                Method[] methods = clz.getMethods();
                for (Method method : methods) {
                    if (method.getName().equals("main"))
                        possiblieClasses.add(clz.getName());
                }
            }
            // Closed before mainClass is used; run opens the dex again when started.
            file.close();
            if (possiblieClasses.size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("错误！").setMessage("没有找到main函数")
                        .setPositiveButton(R.string.ok, null).show();
            } else if (possiblieClasses.size() == 1) {
                Aide.t("只有一个可能的入口：" + possiblieClasses.get(0));
                mainClass = possiblieClasses.get(0);
            } else {
                ListView listView = new ListView(this);
                ArrayAdapter adapter =
                        new ArrayAdapter(this,
                                android.R.layout.simple_list_item_1,
                                possiblieClasses);
                listView.setAdapter(adapter);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final AlertDialog alertDialog =
                        builder.setTitle("选择入口").setView(listView).create();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        alertDialog.dismiss();
                        // simple_list_item_1 rows are TextViews, so the cast holds; the choice
                        // also replaces the path shown in the title.
                        mainClass = ((TextView) view).getText().toString();
                        Aide.t("入口已选择：" + mainClass);
                        ((TextView) findViewById(R.id.textView_title)).setText(mainClass);
                    }
                });
                alertDialog.show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The explorer hides and the parent layout returns before the null check, so cancelling goes
     * back to the terminal with dexFilePath unchanged; only the first selected item is used.
     */
    @Override
    public void onChooseResult(int chooseRequest, @Nullable List<DummyContent.FileItem> selectedFiles) {
        getSupportFragmentManager().beginTransaction().hide(explorerFragment).commit();
        findViewById(R.id.container).setVisibility(View.GONE);
        findViewById(R.id.parent).setVisibility(View.VISIBLE);
        if (selectedFiles == null) return;
        switch (chooseRequest) {
            case CHOOSE_DEX_REQUEST:
                dexFilePath = selectedFiles.get(0).details;
                setTitleText();
                // Looks for an entry class only when none was given.
                if (mainClass == null || mainClass.length() == 0) {
                    chooseMainFile();
                }
                break;

        }
    }

    /**
     * Errors thrown before the run thread starts, such as failing to open the dex, are printed to
     * System.err and so show in the output view.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.text_output:
                editCommand.performClick();
                break;

            case R.id.button_run:
                try {
                    run();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
            default:
        }
    }

    /**
     * Back steps the explorer back while it is not hidden; otherwise the default handling applies.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean won = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!explorerFragment.isHidden()) {
                    explorerFragment.back();
                    won = true;
                }
                break;
        }
        return won ? true :
                super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the streams captured at construction, then closes the print stream once
        // System.out no longer points at it.
        System.setOut(oldStream);
        System.setErr(oldErrStream);
        System.setIn(oldInStream);
        printStream.close();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the command field's Enter key returns true; the key-up half of a press hits the
        // break and is consumed too, while every other key falls to default and returns false so
        // typing works normally.
        boolean eat = true;
        switch (v.getId()) {
            case R.id.edit_command:
                // The Enter key queues the field text and a line end, once per press.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) break;
                    String text = editCommand.getText().toString();
                    Aide.t("有没有回车：" + text.endsWith("\n"));
                    Aide.t("输入是：" + text);
                    // The line end lets line-based readers such as BufferedReader.readLine return;
                    // getBytes uses the default charset.
                    commanInputStream.putString(text + "\n");
                    editCommand.setText("");
                    break;
                }
            default:
                eat =
                        false;
        }
        return eat;
    }

    /**
     * Blocking input fed by putString. read() polls every 10 ms until a byte arrives. The list is
     * used from both the UI thread and the reader thread, so it is synchronized.
     */
    final class CommandInputStream extends InputStream {
        /**
         * A FIFO of boxed bytes: putString adds at the tail on the UI thread and read takes from
         * the head on the program's thread.
         */
        List<Byte> bytes = Collections.synchronizedList(new ArrayList<Byte>());

        @Override
        public int read() throws IOException {
            // Never returns -1, so a reader never sees end of stream and waits until putString
            // adds bytes.
            while (bytes.size() == 0) {
                try {
                    synchronized (this) {
                        this.wait(10);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 返回0-255，负值会被当作流结束
            int r = bytes.get(0) & 0xFF;
            bytes.remove(0);
            return r;
        }

        /**
         * Returns once the first byte has come, with whatever else is queued, so a reader does not
         * wait for a full buffer.
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // Blocks only for the first byte, e.g. five bytes queued with len 3 return 3 and leave
            // two, one queued with len 8 returns 1, and len 0 returns 0 at once.
            int n = 0;
            while (n < len && (n == 0 || bytes.size() > 0)) {
                b[off + n++] = (byte) read();
            }
            return n;
        }

        /**
         * Each add to the synchronized list is atomic, and the bytes keep the order of the string.
         */
        void putString(String s) {
            byte[] bytes = s.getBytes();
            for (byte b : bytes) {
                this.bytes.add(b);
            }
        }
    }
}
