/*
 * Collects a source directory, library paths, an output directory and an output file name, then
 * hands them to the project's Compiler. One hidden ExplorerFragment serves three kinds of choose
 * request. chooseFile hides the options layout and shows the explorer. onChooseResult, called back
 * through ExplorerManager, hides the explorer again and writes the chosen paths into the matching
 * EditText. The three path fields are restored from SharedPreferences in onCreate and saved in
 * build after compile() returns. onCreate also copies an rt.jar asset into the private files
 * directory when it is absent.
 */
package dornefen.java2dex.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import dornefen.java2dex.Jing;
import dornefen.java2dex.R;
import dornefen.utilib.utils.Aide;
import dornefen.utilib.utils.io.FileUtils;
import dornefen.utilib.utils.ui.fragment.explorer.ExplorerFileFilter;
import dornefen.utilib.utils.ui.fragment.explorer.ExplorerFragment;
import dornefen.utilib.utils.ui.fragment.explorer.ExplorerManager;
import dornefen.utilib.utils.ui.fragment.explorer.dummy.DummyContent;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;

public class CompileActivity extends AppCompatActivity implements ExplorerManager {

    /**
     * Request codes sent to the explorer and echoed back in onChooseResult to pick the target
     * field; the three values only need to differ from each other.
     */
    final int CHOOSE_JAVA_PROJECT_DIR = 1;
    final int CHOOSE_OUTPUT_DIR = 2;
    final int CHOOSE_LIB = 4;
    /**
     * Hidden while the explorer is shown and made visible again when a choice comes back.
     */
    ViewGroup layoutOptions;
    ViewGroup layoutRoot;
    ExplorerFragment explorerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before the set*Text calls below, which look up their EditTexts in this layout.
        setContentView(R.layout.activity_compile);

        Aide.tryDebug(this);


        // On first launch the defaults apply: the output field gets an "output" folder under
        // external storage, and the source and library fields start empty.
        SharedPreferences perf =
                getSharedPreferences(Jing.COMPILER_PREFERENCE, MODE_PRIVATE);
        setOutputText(perf
                .getString(Jing.PREF_OUTPUT_TEXT, Environment.getExternalStorageDirectory() + "/output"));
        setSourceText(perf.getString(Jing.PREF_SOURCE_TEXT, ""));
        setLibText(perf.getString(Jing.PREF_LIB_TEXT, ""));

        // Runs on every create but copies only when the file is missing.
        checkRtJar();

        /* 获取布局引用*/
        layoutOptions = (ViewGroup) findViewById(R.id.layout_options);
        layoutRoot = (ViewGroup) findViewById(R.id.layout_root);
        // Created once and reused for every request, rooted at external storage with that
        // directory's parent as the second argument, and given this activity as the
        // ExplorerManager that receives results.
        explorerFragment = ExplorerFragment
                .newInstance(Environment.getExternalStorageDirectory(),
                        Environment.getExternalStorageDirectory().getParentFile(),
                        this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.to_be_replaced, explorerFragment);
        // Added hidden so the form shows first; chooseFile reveals it on demand.
        transaction.hide(explorerFragment);
        transaction.commit();
    }

    /**
     * Looks in the getFilesDir listing for the exact name "rt.jar", and a null listing counts as
     * absent. When the name is absent, the whole asset is read into memory and written to
     * filesDir/rt.jar. An IOException is printed and shown as a long toast, and the activity
     * carries on without the file.
     */
    void checkRtJar() {
        File filesDir = getFilesDir();
        String[] files = filesDir.list();
        boolean rtExists = false;
        if (files != null) {
            for (String file : files) {
                if (file.equals("rt.jar")) rtExists = true;
            }
        }
        if (!rtExists) {
            Aide.t("rt不存在，试着创建");
            try {
                InputStream open = getAssets().open("rt.jar");
                byte[] read = FileUtils.read(open);
                FileUtils.write(new File(filesDir.getAbsolutePath() + "/rt.jar"), read);
            } catch (IOException e) {
                e.printStackTrace();
                warningToast(e.toString());
            }
        } else {
            Aide.t("rtjar存在，位置是：" + filesDir);
        }
    }

    /**
     * Routes the three choose buttons to chooseFile with their request code and the build button
     * to build; any other id does nothing.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.choose_src:
                chooseFile(CHOOSE_JAVA_PROJECT_DIR);
                break;
            case R.id.choose_lib:
                chooseFile(CHOOSE_LIB);
                break;
            case R.id.choose_output:
                chooseFile(CHOOSE_OUTPUT_DIR);
                break;
            case R.id.build:
                build();
        }
    }

    /**
     * While the explorer is visible, Back steps the explorer back and consumes the event;
     * otherwise the default handling runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean won = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (explorerFragment != null && explorerFragment.isVisible()) {
                    explorerFragment.back();
                    won = true;
                }
                break;

        }
        return won ?
                won :
                super.onKeyUp(keyCode, event);
    }

    /**
     * Hides the options and shows the explorer. The directory requests list folders only, and the
     * library request lists folders and "jar" files.
     */
    void chooseFile(int requestCode) {
        /*隐藏选项框*/
        layoutOptions.setVisibility(View.GONE);
        /*界出现资源管理器*/
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The explorer is shown before the request is sent, so a code other than the three
        // constants still shows it but sends no request.
        transaction.show(explorerFragment);
        transaction.commit();
        /*选择文件*/
        switch (requestCode) {
            case CHOOSE_JAVA_PROJECT_DIR:
                explorerFragment
                        .chooseRequest(requestCode, ExplorerFileFilter.TYPE_DIR_ONLY,
                                null, null);
                break;
            case CHOOSE_OUTPUT_DIR:
                explorerFragment
                        .chooseRequest(requestCode, ExplorerFileFilter.TYPE_DIR_ONLY,
                                null, null);
                break;
            case CHOOSE_LIB:
                explorerFragment
                        .chooseRequest(requestCode, ExplorerFileFilter.SPECIFIC_FILE_TYPE_AND_DIR, "jar", null);
                break;
        }
    }

    /**
     * The options come back and the explorer hides before the null check, so a cancelled choice
     * with a null list still returns to the form unchanged.
     */
    @Override
    public void onChooseResult(int requestCode, List<DummyContent.FileItem> files) {
        layoutOptions.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().hide(explorerFragment).commit();
        if (files == null) return;
        switch (requestCode) {
            case CHOOSE_JAVA_PROJECT_DIR:
                // Only the first item's details is used for a directory; more items raise a
                // warning toast but do not stop the first from being written.
                if (files.size() > 1) {
                    warningToast(getString(R.string.filecount_out_of_limit));
                }
                EditText mEditText = (EditText) findViewById(R.id.src);
                mEditText.setText(files.get(0).details);
                break;
            case CHOOSE_OUTPUT_DIR:
                if (files.size() > 1) {
                    warningToast(getString(R.string.filecount_out_of_limit));
                }
                mEditText = (EditText) findViewById(R.id.editText_output);
                mEditText.setText(files.get(0).details);
                break;
            case CHOOSE_LIB:
                // Joins the items with Jing.differentFileSeprator() only between them, e.g. a.jar
                // and b.jar give a.jar, the separator, then b.jar, with nothing at either end.
                StringBuffer paths = new StringBuffer();
                for (int i = 0; i < files.size(); i++) {
                    paths.append(files.get(i).details);
                    if (i < files.size() - 1)
                        paths.append(Jing.differentFileSeprator());
                }
                EditText mLibChoose = (EditText) findViewById(R.id.lib);
                mLibChoose.setText(paths.toString());
                break;
        }

    }

    void warningToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    /**
     * These accessors look their views up by id on each call and keep no references.
     */
    EditText getOutputEdit() {
        return (EditText) findViewById(R.id.editText_output);

    }

    EditText getSourceDirEdit() {
        return (EditText) findViewById(R.id.src);
    }

    EditText getLibEdit() {
        return ((EditText) findViewById(R.id.lib));
    }

    String getSourceText() {
        return ((EditText) findViewById(R.id.src)).getText().toString();
    }

    String getLibMessage() {
        return ((EditText) findViewById(R.id.lib)).getText().toString();
    }

    String getOutputText() {
        return getOutputEdit().getText().toString();
    }

    void setOutputText(String t) {
        getOutputEdit().setText(t);
    }

    void setSourceText(CharSequence t) {
        getSourceDirEdit().setText(t);
    }

    void setLibText(CharSequence t) {
        getLibEdit().setText(t);
    }

    /**
     * Reads the four fields exactly as typed, with no trimming or checks, and passes the library
     * string on in its joined form. The three path fields are saved only after compile() returns.
     */
    void build() {
        File project =
                new File(((EditText) findViewById(R.id.src)).getText().toString());

        File output =
                new File(((EditText) findViewById(R.id.editText_output)).getText().toString());
        String libs = ((EditText) findViewById(R.id.lib)).getText().toString();

        String outputFileName =
                ((EditText) findViewById(R.id.outputFileName)).getText().toString();
        dornefen.java2dex.compiler.Compiler compiler =
                new dornefen.java2dex.compiler.Compiler(project, libs, output, outputFileName, this);
        compiler.compile();

        SharedPreferences perf =
                getSharedPreferences(Jing.COMPILER_PREFERENCE, MODE_PRIVATE);
        // apply() writes asynchronously; the output file name field is not stored, so it starts
        // from the layout's value next time.
        perf.edit().putString(Jing.PREF_SOURCE_TEXT, getSourceText()).putString(Jing.PREF_LIB_TEXT, getLibMessage())
                .putString(Jing.PREF_OUTPUT_TEXT, getOutputText()).apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The extra item is added only when Aide.debugging() returns true. Its click opens a fixed
        // dex path, passes each entry name to Aide.t and closes the file. An IOException is only
        // printed, and the click is still reported as handled.
        if (Aide.debugging()) {

            menu.add("调试按钮").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        DexFile dexFile = new DexFile("/sdcard/output/classes.jar");
                        Enumeration<String> entries = dexFile.entries();
                        while (entries.hasMoreElements()) {
                            Aide.t(entries.nextElement());
                        }
                        dexFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }
}
