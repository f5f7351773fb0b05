/*
 * Static helpers for local files: recursive listing and counting, deletion, renaming and creating
 * without name clashes, whole-stream reads and writes, and copying. copy builds on the others:
 * getAllSubFiles lists the files, getSubPath makes each one relative, createFileSafely creates the
 * destination and its parent directories, and copyFile moves the bytes while a Progress is
 * updated. The create, write, file-read and copy helpers print failures and return null or
 * nothing. Only the two InputStream reads throw IOException.
 */
package dornefen.utilib.utils.io;

import dornefen.utilib.utils.Aide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 一些通用的文件管理工具
 *
 */
public final class FileUtils {


    public static ArrayList<File> getAllSubFiles(File dir) {
        return getAllSubFiles(dir, null, null);
    }

    public static ArrayList<File> getAllSubFiles(File dir, FileFilter fileFilter) {
        return getAllSubFiles(dir, fileFilter, null);
    }

    public static ArrayList<File> getAllSubFiles(File dir, FilenameFilter filenameFilter) {
        return getAllSubFiles(dir, null, filenameFilter);
    }

    public static ArrayList<File> getAllSubFiles(File dir, FileFilter fileFilter, FilenameFilter filenameFilter) {
        // A plain file gives null rather than an empty list, so the recursive call below checks
        // for it.
        if (dir.isFile()) {
            return null;
        }
        ArrayList<File> lf = new ArrayList<File>();
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, which gives an empty
        // list.
        if (files == null) {
            return lf;
        }
        for (File f : files) {
            // Directories are always descended; the filters apply only to files, and a file must
            // pass both.
            if (f.isDirectory()) {
                List<File> l = getAllSubFiles(f, fileFilter, filenameFilter);
                if (l != null) {
                    lf.addAll(l);
                }
            } else if (f.isFile()) {
                if (fileFilter == null || fileFilter.accept(f)) {
                    if (filenameFilter == null || filenameFilter.accept(f, f.getName())) {
                        lf.add(f);
                    }
                }
            }
        }
        return lf;
    }

    public static int getAllSubFileCount(File file) {
        if (file.isFile()) {
            return 0;
        }
        int i = 0;
        File[] files = file.listFiles();
        if (files == null) {
            return 0;
        }
        // Counts only regular files, at every depth; directories themselves add nothing.
        for (int s = 0; s < files.length; s++) {
            if (files[s].isFile()) {
                i++;
            } else if (files[s].isDirectory()) {
                i += getAllSubFileCount(files[s]);
            }
        }
        return i;
    }

    /**
     * Children are removed before the directory because File.delete only removes empty
     * directories. A plain-file argument is left alone, and failed deletes are ignored.
     */
    public static void deleteDir(File f) {
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                } else {
                    deleteDir(file);
                }
            }
            f.delete();
        }
    }


    /**
     * Returns the renamed File, or f unchanged when the paths match or renameTo fails.
     */
    public static File renameFile(File f, File aimFile) {
        if (!f.getPath().equals(aimFile.getPath())) {
            File desF = new File(aimFile.getPath());
            int numAppend = 1;
            while (desF.exists()) {
                // The suffix goes after the whole path, so if a.txt is taken this tries a.txt(1),
                // then a.txt(2).
                desF = new File(aimFile.getPath() + "(" + numAppend++ + ")");
            }
            boolean b = f.renameTo(desF);
            if (!b) {
                Aide.t("重命名文件夹失败");
            } else {
                f = desF;
            }
        }
        return f;
    }

    /**
     * 安全创建文件，防止重复
     */
    public static File createFileSafely(File f, boolean isCover) {
        // Returns null when the parent directory cannot be made, or when creation fails or throws.
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) {
            boolean b = parent.mkdirs();
            //如果自动创建目录失败，就无法给出合适路径了
            if (!b) {
                return null;
            }
        }
        //上诉已经过滤了系统目录不可用的情况
        if (!f.exists()) {
            try {
                boolean b = f.createNewFile();
                return b ? f : null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            if (isCover) {
                // Overwrite mode hands back the existing file as it is; nothing is truncated here.
                return f;
            }
            String p = f.getParent();
            String ex = "";
            String name = f.getName();
            if (f.isFile()) {
                int lindx = name.lastIndexOf(".");
                // With no dot, the whole name is the stem. A directory keeps its full name and an
                // empty extension.
                lindx = lindx == -1 ? name.length() : lindx;
                ex = name.substring(lindx);
                name = name.substring(0, lindx);
            }
            int i = 1;
            while (f.exists()) {
                // The number goes before the extension: with a.txt present this tries a1.txt,
                // a2.txt and so on.
                f = new File(p + "/" + name + (i++) + ex);
            }
            try {
                boolean b = f.createNewFile();
                return b ? f : null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 安全创建，防止重复，文件夹创建
     */
    public static File mkDirsSafely(File file, boolean isCover) {
        if (!file.exists()) {
            try {
                return file.mkdirs() ? file : null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            if (isCover) {
                return file;
            }

            int i = 1;
            String p = file.getPath();
            // Unlike createFileSafely, the suffix is put in parentheses after the path: dir
            // becomes dir(1), then dir(2).
            while (file.exists()) {
                file = new File(p + "(" + i++ + ")");
            }
            try {
                boolean b = file.mkdirs();
                return b ? file : null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 将数据写入文件
     */
    public static void write(File recordFile, byte[] data) {
        FileOutputStream fi = null;
        try {
            // Opening without append truncates, so the file ends up holding exactly data.
            fi = new FileOutputStream(recordFile);
            fi.write(data);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (fi != null) {
                    fi.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取纯数据文件流（默认自动关闭流）
     */
    public static byte[] read(InputStream inputStream) throws IOException {
        return read(inputStream, true);
    }

    /**
     * 读取纯数据文件流，可选字段：是否在执行完毕后自动关闭流
     */
    public static byte[] read(InputStream inputStream, boolean isAutoClose) throws IOException {
        byte[] data = new byte[1024];
        int temp;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Reads 1024-byte chunks until the end of the stream. A ZipInputStream ends at its
            // current entry, which is why ZipUtils passes false to keep it open.
            while ((temp = inputStream.read(data)) != -1) {
                out.write(data, 0, temp);
            }
            return out.toByteArray();
        } finally {
            if (inputStream != null && isAutoClose) {
                inputStream.close();
            }
        }
    }

    public static byte[] read(File recordFile) {
        FileInputStream fileInputStream;
        try {
            // Any failure, including a missing file, is printed and gives null; the stream is
            // closed by the read it is passed to.
            fileInputStream = new FileInputStream(recordFile);
            return read(fileInputStream);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取文件的相对路径，返回指定文件除指定索引目录后的相对路径；
     *
     * @param sub 指定索引目录的子文件
     * @param dir 指定的索引目录
     * @return 相对位置，不在该目录下时为null
     */
    public static String getSubPath(File sub, File dir) {
        // Works on absolute paths, and the result keeps its leading separator: /a/b/c.txt under
        // /a/b gives /c.txt, which copy appends directly to the target path.
        String subpath = sub.getAbsolutePath();
        String dirpath = dir.getAbsolutePath();
        // 前缀必须在分隔符处结束，/a/bc 不在 /a/b 下
        if (!subpath.startsWith(dirpath)
                || !new File(dirpath, subpath.substring(dirpath.length())).getPath().equals(subpath)) {
            // Reached for /a/bc under /a/b, because the rebuilt path /a/b/c differs from the
            // original.
            return null;
        }
        return subpath.substring(dirpath.length());
    }


    public static void copy(File file, File aimFile) {
        copy(file, aimFile, null);
    }

    /**
     * A file lands in aimFile under its own name. A directory's contents land directly in aimFile,
     * not in a subfolder named after it, and empty subdirectories are not recreated because only
     * files are listed.
     */
    public static void copy(File file, File aimFile, Progress percent) {
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            File destFile = new File(aimFile.getPath() + "/" + file.getName());
            // Overwrite mode reuses an existing target, which copyFile then truncates and refills.
            createFileSafely(destFile, true);
            // Copying a file onto itself is skipped, because opening the output would truncate the
            // source before it is read.
            if (!destFile.getAbsoluteFile().equals(file.getAbsoluteFile())) {
                copyFile(file, destFile);
            }
            if (percent != null) {
                // A single file reports 100, which matches the default max; max itself is not
                // changed.
                percent.setI(100);
            }
        } else if (file.isDirectory()) {
            ArrayList<File> files = getAllSubFiles(file);
            if (percent != null) {
                // Here progress counts files: max is the file total, and setI receives the number
                // of files done.
                percent.setMax(files.size());
            }
            File destF;
            int i = 0;
            for (File f : files) {

                //创造期望到达的目的地
                destF = new File(aimFile.getPath() + getSubPath(f, file));
                // Without overwrite, an existing destination gets a numbered name beside it, such
                // as x1.txt; parent directories are created along the way.
                destF = createFileSafely(destF, false);
                copyFile(f, destF);
                i++;
                if (percent != null) {
                    percent.setI(i);
                }
            }
        }
    }

    private static void copyFile(File f, File newFile) {

        byte[] data = new byte[1024];
        int temp;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(f);
            out = new FileOutputStream(newFile);
            while ((temp = in.read(data)) != -1) {
                out.write(data, 0, temp);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断文件结尾是否匹配，大小写不敏感
     */
    public static boolean suffixCompare(File file, String endWith) {
        String name = file.getName();
        if (!endWith.startsWith(".")) {
            // A bare suffix such as jpg is treated as .jpg.
            endWith = "." + endWith;
        }
        // Compares the tail of the name, ignoring case, so Photo.JPG matches jpg. A suffix longer
        // than the name gives a negative offset and false, and so do directories.
        return (file.isFile() && name.regionMatches(true, name.length() - endWith.length(), endWith, 0, endWith.length()));
    }
}
