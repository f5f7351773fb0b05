package dornefen.utilib.utils.ui.fragment.explorer.dummy;

import java.io.File;

public class DummyContent {

    /**
     * One row of the explorer: id and content are its two texts, details the file's absolute path.
     */
    public static class FileItem {
        public final String id;
        public final String content;
        public final String details;
        public boolean checked;

        public FileItem(File file) {
            id = file.getName();
            content = file.isDirectory() ? "文件夹" : file.length() + "字节";
            details = file.getAbsolutePath();
        }
    }
}
