/*
 * Shows a browsable file list for one directory, lets the user check entries, and reports the
 * checked items, or null on backing out at the root, to an ExplorerManager under a request code.
 * newInstance stores the start directory in the arguments, onCreate resolves it, and onCreateView
 * builds the adapter, which reads this fragment's filter settings. Calls made before the view
 * exists, such as setTitle, are queued as prepared listeners and run once onCreateView finishes;
 * chooseRequest stores filter settings and reloads the list only after that point.
 */
package dornefen.utilib.utils.ui.fragment.explorer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dornefen.utilib.R;
import dornefen.utilib.utils.ui.fragment.explorer.dummy.DummyContent;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class ExplorerFragment extends Fragment {

    private static final String ARG_DIR = "dir";
    File rootFile;
    File dirFile;
    MyFileRecyclerViewAdapter adapter;
    private OnListFragmentInteractionListener mListener;
    private ExplorerManager manager;
    View confirmButtonContainer;
    TextView title;
    int filterType;
    String filtrateSuffix;
    FileFilter fileFilter;
    /**
     * Callbacks waiting for the view; prepared becomes true at the end of onCreateView, and after
     * that new work runs at once instead of being queued.
     */
    ArrayList<onPreparedListener> preparedListeners = new ArrayList<>();
    boolean prepared = false;
    int chooseRequest;

    public ExplorerFragment() {
    }

    /**
     * A path that names a file becomes its parent directory, so "/a/b.txt" browses "/a"; a path
     * that does not exist throws during onCreate.
     */
    void setDir(String dir) {// 路径正确检查
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            throw new RuntimeException("找不到：" + dirFile);
        }
        if (dirFile.isFile()) {
            dirFile = dirFile.getParentFile();
        }
        this.dirFile = dirFile;
    }

    /**
     * The root is the level where back navigation stops; it and the manager are kept in fields,
     * while only the start directory goes into the arguments Bundle.
     */
    public static ExplorerFragment newInstance(File dir, File root, @NonNull ExplorerManager manager) {
        ExplorerFragment fragment = new ExplorerFragment();
        fragment.manager = manager;
        Bundle args = new Bundle();
        args.putString(ARG_DIR, dir.toString());
        Log.d("设置文件：", dir.toString());

        fragment.setArguments(args);
        fragment.rootFile = root;

        return fragment;
    }

    /**
     * Uses the start directory as the root, so going back from the first level ends the choice.
     */
    public static ExplorerFragment newInstance(File dir, ExplorerManager manager) {
        return newInstance(dir, dir, manager);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDir(getArguments().getString(ARG_DIR));
        Log.d("设置文件：", getArguments().getString(ARG_DIR));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_list, container, false);

        // Set the adapter
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fileList);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        confirmButtonContainer = view.findViewById(R.id.confirm_button_container);
        title = ((TextView) view.findViewById(R.id.title));
        // confirmButtonContainer must be assigned first, because the adapter constructor already
        // loads the directory and toggles the confirm view's visibility.
        adapter = new MyFileRecyclerViewAdapter(dirFile, rootFile, recyclerView, this, mListener);

        confirmButtonContainer.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects, in list order, only the checked items of the directory currently
                // shown.
                ArrayList<DummyContent.FileItem> items = new ArrayList<>();
                List<DummyContent.FileItem> allFiles = adapter.getFiles();
                int allFileLength = allFiles.size();
                for (int i = 0; i < allFileLength; i++) {
                    if (allFiles.get(i).checked) {
                        items.add(allFiles.get(i));
                    }
                }
                if (manager != null)
                    manager.onChooseResult(chooseRequest, items);
            }
        });
        prepared = true;
        for (onPreparedListener preparedListener : preparedListeners) {
            preparedListener.prepared();
        }
        return view;
    }


    /**
     * mListener is set only when the hosting context implements the interface, and the adapter
     * gets whatever value it holds when the view is created.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * At the root, reports a null result to the manager; otherwise moves up one level and reloads,
     * which also drops the checks made in the directory being left.
     */
    public void back() {
        if (adapter.getDir().equals(adapter.getRoot())) {
            if (manager != null)
                manager.onChooseResult(chooseRequest, null);
        } else
            adapter.setDirAndUpdate(adapter.getDir().getParentFile());
    }

    public void showSelectConfirmView() {
        confirmButtonContainer.setVisibility(View.VISIBLE);
    }

    public void hideSelectConfirmView() {
        confirmButtonContainer.setVisibility(View.GONE);
    }

    public int getConfirmViewVisibility() {
        return confirmButtonContainer.getVisibility();
    }

    public int getFilterType() {
        return filterType;
    }

    public String getFiltrateSuffix() {
        return filtrateSuffix;
    }

    public FileFilter getFileFilter() {
        return fileFilter;
    }

    void addPreparedListener(onPreparedListener preparedListener) {
        preparedListeners.add(preparedListener);
    }

    /**
     * The adapter reads these filter settings on each reload; before the view exists they are only
     * stored, and onCreateView uses them when it builds the adapter.
     */
    public void chooseRequest(int chooseRequest, int filterType, String suffix, FileFilter fileFilter) {
        this.chooseRequest = chooseRequest;
        this.filterType = filterType;
        this.filtrateSuffix = suffix;
        this.fileFilter = fileFilter;
        if (prepared) {
            adapter.setDirAndUpdate(adapter.getDir());
        }
    }


    public void setTitle(final String text) {
        onPreparedListener preparedListener = new onPreparedListener() {
            @Override
            public void prepared() {
                title.setText(text);
                title.setVisibility(View.VISIBLE);
            }
        };
        if (prepared) {
            preparedListener.prepared();
        } else {
            preparedListeners.add(preparedListener);
        }
    }

    /**
     * Updates the count label only while it is visible; this method never changes its visibility.
     */
    public void refreshCheckItemCount() {
        if (adapter != null) {
            TextView textViewCount = (TextView) confirmButtonContainer.findViewById(R.id.selected_file_count);
            if (textViewCount.getVisibility() == View.VISIBLE) {
                textViewCount.setText(adapter.getCheckedItemCount() + "个文件已选择");
            }
        }
    }


    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.FileItem item, View view);
    }

    public interface onPreparedListener {
        void prepared();
    }
}
