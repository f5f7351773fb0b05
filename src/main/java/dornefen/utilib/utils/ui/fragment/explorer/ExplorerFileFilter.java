/*
 * Lists one directory's entries as FileItems, keeping those that pass a filter picked by
 * filterType: all entries, directories only, directories plus files with a given suffix, or a
 * FileFilter supplied by the caller. The settings come from the constructor or the setters and are
 * read when filtrate runs.
 */
package dornefen.utilib.utils.ui.fragment.explorer;

import dornefen.utilib.utils.ui.fragment.explorer.dummy.DummyContent;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class ExplorerFileFilter {
    /**
     * filtrate matches these mode codes by equality, not as bit flags, so an OR-ed combination
     * such as 0x05 falls to the default and keeps everything.
     */
    public static final int TYPE_DIR_ONLY = 0x01;
    public static final int SPECIFIC_FILE_TYPE_AND_DIR = 0x04;
    public static final int DONT_FILTRATE = 0x08;
    public static final int TYPE_FILE_FILTER = 0x10;
    int filterType;
    String suffix;
    java.io.FileFilter fileFilter;

    public ExplorerFileFilter() {
    }

    public ExplorerFileFilter(int filterType, String suffix, FileFilter fileFilter) {
        this.filterType = filterType;
        this.suffix = suffix;
        this.fileFilter = fileFilter;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setFileFilter(FileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    final FileFilter DONT_FILTRATE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return true;
        }
    };

    final FileFilter SPECIFIC_SUFFIX_AND_DIR_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Directories always pass; for suffix "txt", "a.txt" passes and "a.txt.bak" does not,
            // because a dot is put before the suffix ahead of the endsWith test.
            return pathname.isDirectory() ? true : pathname.getName().endsWith("." + suffix);
        }
    };

    final FileFilter DIR_ONLY_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    };


    public List<DummyContent.FileItem> filtrate(File dir) {
        // 获取文件列表
        File[] files = dir.listFiles();
        ArrayList<DummyContent.FileItem> result = new ArrayList<>();
        FileFilter filter;
        switch (filterType) {
            case DONT_FILTRATE:
                filter = DONT_FILTRATE_FILTER;
                break;
            case TYPE_DIR_ONLY:
                filter = DIR_ONLY_FILTER;
                break;
            case SPECIFIC_FILE_TYPE_AND_DIR:
                filter = SPECIFIC_SUFFIX_AND_DIR_FILTER;
                break;
            // In this mode the supplied fileFilter must be non-null whenever the directory has
            // entries, because accept is called on it directly.
            case TYPE_FILE_FILTER:
                filter = fileFilter;
                break;
            default:
                filter = DONT_FILTRATE_FILTER;
        }
        // 无法读取的文件夹返回 null
        if (files == null) {
            return result;
        }
        for (File f : files) {
            if (filter.accept(f)) {
                result.add(new DummyContent.FileItem(f));
            }
        }
        return result;
    }
}
