/*
 * Shows one directory's filtered entries in a RecyclerView, each row with text, a folder icon for
 * directories and a checkbox. Clicking a directory row calls setDirAndUpdate, which filters again
 * with the parent fragment's current settings, swaps in the new item list and sets itself on the
 * RecyclerView again. A checkbox change is stored on its item, and then the adapter has the
 * fragment show or hide its confirm view and refresh the selected count.
 */
package dornefen.utilib.utils.ui.fragment.explorer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import dornefen.utilib.R;
import dornefen.utilib.utils.Aide;
import dornefen.utilib.utils.ui.fragment.explorer.dummy.DummyContent;

import java.io.File;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link DummyContent.FileItem}.
 */
class MyFileRecyclerViewAdapter extends RecyclerView.Adapter<MyFileRecyclerViewAdapter.ViewHolder> {

    /**
     * Replaced as a whole on each directory change; the checked flags live on these items, so they
     * reset when the directory changes.
     */
    private List<DummyContent.FileItem> mValues;
    private final ExplorerFragment.OnListFragmentInteractionListener mListener;
    File dir;
    RecyclerView recyclerView;
    File root;
    ExplorerFragment parentFragment;

    public MyFileRecyclerViewAdapter(File dir, RecyclerView rv, ExplorerFragment fragment,
                                     ExplorerFragment.OnListFragmentInteractionListener listener) {
        this(dir, null, rv, fragment, listener);
    }

    /**
     * recyclerView and parentFragment must be set before setDirAndUpdate, which uses both; root is
     * assigned afterwards and falls back to dir when it is null.
     */
    public MyFileRecyclerViewAdapter(File dir, File root, RecyclerView rv, ExplorerFragment fragment,
                                     ExplorerFragment.OnListFragmentInteractionListener listener) {
        // 目录检查
        if (!dir.exists())
            throw new RuntimeException("文件不存在：" + dir);
        if (!dir.isDirectory())
            throw new RuntimeException("文件不是文件夹：" + dir);
        recyclerView = rv;
        parentFragment = fragment;
        setDirAndUpdate(dir);
        if (root == null)
            this.root = dir;
        else
            this.root = root;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_file, parent, false);
        return new ViewHolder(view);
    }

    public File getDir() {
        return dir;
    }

    public File getRoot() {
        return root;
    }


    /**
     * A new ExplorerFileFilter is built on every call, so filter changes made through the fragment
     * take effect on the next reload; setting the adapter again makes the RecyclerView rebind from
     * the new list.
     */
    public void setDirAndUpdate(File dir) {
        Aide.t("更换文件夹");
        this.dir = dir;
        ExplorerFileFilter fileFilter = new ExplorerFileFilter(parentFragment.getFilterType(), parentFragment.getFiltrateSuffix(), parentFragment.getFileFilter());
        List<DummyContent.FileItem> items = fileFilter.filtrate(dir);
        mValues = items;
        recyclerView.setAdapter(this);
        refreshConfirmButtonVisibility();
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.mIdView.setText(mValues.get(position).id);
        holder.mContentView.setText(mValues.get(position).content);
        // details is used as a path; only directories show the icon, and the visibility is set
        // both ways because row views are reused.
        File f = new File(mValues.get(position).details);
        if (!f.isDirectory()) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
        }
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem, v);
                }
                // 若为文件夹，则调用
                File f = new File(holder.mItem.details);
                // Directory rows move into the directory after notifying the listener, while file
                // rows only notify.
                if (f.isDirectory()) {
                    setDirAndUpdate(f);
                }
            }
        });

        // 复用的视图需要恢复选中状态
        holder.checkBox.setOnCheckedChangeListener(null);
        // Removing the old listener first keeps this setChecked from firing the previous row's
        // callback and changing another item.
        holder.checkBox.setChecked(holder.mItem.checked);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem, buttonView);
                }
                // After the flag is stored, the confirm view and the fragment's count label are
                // refreshed from the whole list.
                mValues.get(position).checked = isChecked;
                refreshConfirmButtonVisibility();
                parentFragment.refreshCheckItemCount();
            }
        });
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final TextView mContentView;
        public DummyContent.FileItem mItem;
        public final ImageView iconView;
        public final CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.id);
            mContentView = (TextView) view.findViewById(R.id.content);
            iconView = (ImageView) view.findViewById(R.id.biaozhi);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox_select);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }

    }

    /**
     * Walks only the current directory's list, so checks made in other directories are not
     * counted.
     */
    public int getCheckedItemCount() {
        int result = 0;
        for (int i = 0; i < mValues.size(); i++) {
            if (mValues.get(i).checked) {
                result++;
            }
        }
        return result;
    }

    /**
     * Shows the confirm view when at least one item is checked and hides it at zero, calling the
     * fragment only when the visibility has to change.
     */
    void refreshConfirmButtonVisibility() {
        int checkedItemCount = getCheckedItemCount();
        if (checkedItemCount > 0) {
            if (parentFragment.getConfirmViewVisibility() != View.VISIBLE) {
                parentFragment.showSelectConfirmView();
            }
        } else if (checkedItemCount == 0) {
            if (parentFragment.getConfirmViewVisibility() == View.VISIBLE) {
                parentFragment.hideSelectConfirmView();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Returns the live list, so the fragment's confirm handler reads the current checked flags.
     */
    public List<DummyContent.FileItem> getFiles() {
        return mValues;
    }
}
