/*
 * Adds one file to a zip archive by rewriting the whole archive. Existing entries are copied over,
 * any entry with the same name is dropped, and the new content goes in last.
 */
package dornefen.utilib.utils.io;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * zip格式压缩
 *
 */
public class ZipUtils {
    public static void addFile(File toadd, String entryPath, File zipFile) throws IOException {

        ZipEntry entry = null;
        ZipOutputStream zom=null;
        FileOutputStream fo;
        try {
            entry = new ZipEntry(entryPath);
            // 已有的压缩文件先读出来，写回原有条目后再添加，同名条目被替换
            byte[] old = zipFile.isFile() ? FileUtils.read(zipFile) : null;
            // The old archive must be read into memory first, because opening this stream
            // truncates zipFile.
            fo = new FileOutputStream(zipFile);
            zom = new ZipOutputStream(new BufferedOutputStream(fo));
            if (old != null) {
                ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(old));
                for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry()) {
                    if (e.getName().equals(entryPath)) continue;
                    // Only the name is carried over; the copied entry gets default metadata.
                    zom.putNextEntry(new ZipEntry(e.getName()));
                    zom.write(FileUtils.read(zin, false));
                    zom.closeEntry();
                }
            }
            zom.putNextEntry(entry);
            byte[] bytes = FileUtils.read(toadd);
            // A source file that cannot be read still produces the entry, just empty.
            if (bytes != null) {
                zom.write(bytes);
            }
            // 关闭后才会写出压缩文件的目录信息
            zom.closeEntry();
            zom.close();
        } catch (IOException e) {
            if (zom!=null){
                zom.closeEntry();
                zom.close();
            }
            // The stream is closed before the original exception is passed on.
            throw e;
        }

    }
}
