/*
 * Provides filesystem helpers over java.io.File: recursive listing, counting and deletion of
 * directory trees, name-collision handling when creating or renaming, whole-file byte reads and
 * writes, and copying. The creation and rename methods find a free name by appending "(n)" and
 * counting up until no entry exists. copy chains getAllSubFiles, getSubPath, createFileSafely and
 * copyFile to rebuild a folder's contents under a target folder. Instances hold no state. Methods
 * that open streams or create files catch Throwable and print it, reporting failure through a null
 * result or by skipping work.
 */
package utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * 递归获取指定文件夹下的所有文件对象（不包含文件夹本身）
     * 传入的是文件时返回null
     */
    public ArrayList<File> getAllSubFiles(File dir){
        ArrayList<File> subFiles=null;
        // Callers get null for a plain file but an empty list for an unreadable directory.
        if(dir.isFile()){return null;}
        subFiles = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, which gives the empty
        // list.
        File[] files = dir.listFiles();
        if(files==null){return subFiles;}
        for(File f:files){
            // Entries that are neither a plain file nor a directory are skipped.
            if(f.isDirectory()){
                List<File> subList = getAllSubFiles(f);
                if(subList!=null){
                    subFiles.addAll(subList);
                }
            }else if(f.isFile()){
                subFiles.add(f);
            }
        }
        return subFiles;
    }

    /**
     * 递归统计文件夹下所有文件的数量，传入的是文件时返回0
     */
    public int getAllSubFileCount(File file){
        // Directories add their recursive totals but are never counted themselves, so an
        // unreadable directory contributes zero.
        if(file.isFile()){
            return 0;
        }
        int count=0;
        File[] files = file.listFiles();
        if(files==null){return count;}
        for(int i=0;i<files.length;i++){
            if(files[i].isFile()){count++;}
            else if(files[i].isDirectory()){
                count+=getAllSubFileCount(files[i]);
            }
        }
        return count;
    }

    /**
     * 删除当前文件夹内所有文件后删除自己这个文件夹,但是注意不能删除文件
     */
    public void deleteDir(File file){
        // A plain file or a missing path is left untouched.
        if(file.isDirectory()){
            File[] files = file.listFiles();
            if(files==null){return;}
            for (File f:files){
                if(f.isFile()){
                    // Delete results are not checked, so any child that remains keeps the parent
                    // non-empty and its final delete then returns false.
                    f.delete();
                }else{
                    deleteDir(f);
                }
            }
            // This runs only after the children are handled, since File.delete cannot remove a
            // non-empty directory.
            file.delete();
        }
    }

    /**
     * 重命名文件，返回新的文件
     */
    public File renameFile(File oldFile, File newFile){
        // An identical path means no rename, and the old file is returned as is.
        if(!oldFile.getPath().equals(newFile.getPath())){
            File file=new File(newFile.getPath());
            int i=1;
            while(file.exists()){
                // The counter goes after the whole name, extension included: if a.txt and a.txt(1)
                // exist, the loop settles on a.txt(2).
                file=new File(newFile.getPath()+'('+i+')');
                i++;
            }
            // A failed rename returns the old file.
            if(oldFile.renameTo(file)){
                oldFile=file;
            }
        }
        return oldFile;
    }

    /**
     * 创建文件，有同名文件就进行相应的覆盖或新建处理
     * @return 返回的文件一定是创建了的，失败就是null
     */
    public File createFileSafely(File file,boolean cover){
        File file1 = null;
        // Missing parent folders are created first, and if mkdirs fails the method returns null.
        File parent=file.getParentFile();
        if(parent!=null && !parent.exists()){
            boolean b = parent.mkdirs();
            if(!b){
                return file1;
            }
        }
        if(!file.exists()){
            try {
                boolean b = file.createNewFile();
                // A false return means the name was taken in the meantime, so null is returned.
                if(b)file1=file;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return file1;
        }
        // In cover mode the existing path is returned without truncating it, and any writing is
        // left to the caller.
        if(cover){
            file1=file;
            return file1;
        }

        String p=file.getParent();
        String format="";
        String name=file.getName();
        // Only existing plain files have their extension split off; a directory of the same name
        // gets the counter at its very end.
        if(file.isFile()){
            //处理文件的后缀
            int indexOfDot = name.lastIndexOf(".");
            if(indexOfDot==-1){
                indexOfDot=name.length();
            }
            format=name.substring(indexOfDot);
            name=name.substring(0,indexOfDot);
        }
        //在原文件名后追加序号，直到不再重名
        int i=1;
        while(file.exists()){
            // Example: with report.txt and report(1).txt present, name is "report" and format
            // ".txt", and the loop stops at report(2).txt with i at 3.
            file=new File(p+"/"+name+'('+i+')'+format);
            i++;
        }
        try {
            boolean b = file.createNewFile();
            if(b)file1=file;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return file1;
    }

    /**
     * 创建文件夹，有同名文件夹就选择覆盖（直接返回）或新建
     * @param dir 要创建的文件夹绝对路径
     * @param cover 是否覆盖已存在的文件夹
     * @return 返回文件或null
     */
    public File mkDirsSafely(File dir,boolean cover){
        File file = null;
        if(!dir.exists()){
            try {
                boolean b = dir.mkdirs();
                if(b)file=dir;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return file;
        }
        if(cover){
            file=dir;
            return file;
        }
        //进行文件重命名,解决同名问题
        String p=dir.getPath();
        int i=1;
        while(dir.exists()){
            dir=new File(p+'('+i+')');
            i++;
        }
        try {
            boolean b = dir.mkdirs();
            if(b)file=dir;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 向文件中写入字节数组
     * @param file 要写入的文件
     * @param bytes 要写入的内容的字节数组
     */
    public void write(File file, byte[] bytes){
        FileOutputStream fos=null;
        try {
            // Opening the stream creates the file or truncates it, so old content is replaced; if
            // the parent folder is missing, the open fails and the error is only printed.
            fos=new FileOutputStream(file);
            fos.write(bytes);
        }catch (Throwable e){
            e.printStackTrace();
        }finally {
            if(fos!=null){
                try {
                    fos.close();
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取文件全部内容,失败返回null,大文件(内存不够用)不建议使用
     */
    public byte[] read(File file){
        FileInputStream fis=null;
        byte[] content=null;
        try {
            fis=new FileInputStream(file);
            // Reads in 1024-byte chunks into a growing buffer; content stays null unless the loop
            // reaches end of file.
            byte[] buffer=new byte[1024];
            ByteArrayOutputStream bos=new ByteArrayOutputStream();
            int readLen=0;
            while(true){
                readLen=fis.read(buffer);
                if(readLen==-1)break;
                bos.write(buffer,0,readLen);
            }
            content=bos.toByteArray();
        }catch (Throwable e){
            e.printStackTrace();
        }finally {
            if(fis!=null){
                try {
                    fis.close();
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * 根据文件A算出相对于对应父文件dir的相对路径来，但是具体返回的时候是没有父文件的名字的，要自己拼接
     * 本方法只算出相对路径，file不在dir下时返回null
     */
    public String getSubPath(File file,File dir){
        String fileA=file.getAbsolutePath();
        String fileB=dir.getAbsolutePath();
        // The prefix must end at a separator, so "/a/bc" is not under "/a/b".
        if(!fileA.startsWith(fileB) || !new File(fileB,fileA.substring(fileB.length())).getPath().equals(fileA)){
            return null;
        }
        // The result keeps its leading separator, so /a/b/c.txt under /a/b gives /c.txt, which
        // copy appends directly to the target path.
        return fileA.substring(fileB.length());
    }

    /**
     * 将某个文件复制到指定文件夹下,复制单个文件时覆盖同名文件,复制文件夹时遇到同名文件就新建文件
     * 复制文件夹时只复制其中的内容，不包含文件夹本身的名字
     */
    public void copy(File file,File aimDir){
        // A missing source is ignored silently.
        if(!file.exists()){
            return;
        }
        if(file.isFile()){
            File newFile = new File(aimDir.getPath()+"/"+file.getName());
            // Cover mode keeps the existing target, and copyFile then overwrites its bytes; a file
            // copied into its own folder is already there.
            createFileSafely(newFile,true);
            if(!newFile.getAbsoluteFile().equals(file.getAbsoluteFile())){
                copyFile(file,newFile);
            }
        }else if(file.isDirectory()){
            //先获取所有文件
            ArrayList<File> files = getAllSubFiles(file);
            for(File f:files){
                File newFile=new File(aimDir.getPath()+getSubPath(f,file));
                // Without cover, an existing target gets a numbered sibling such as a(1).txt, so
                // nothing already in aimDir is overwritten; parent folders are created as needed.
                newFile=createFileSafely(newFile,false);
                if(newFile!=null){
                    copyFile(f,newFile);
                }
            }
        }
    }

    /**
     * 文件复制工具方法
     */
    private void copyFile(File file,File newFile){
        FileInputStream  fis=null;
        FileOutputStream fos=null;
        try{
            fis=new FileInputStream(file);
            // Opening the output truncates newFile before any bytes are read from the source.
            fos=new FileOutputStream(newFile);
            byte[] buffer=new byte[1024];
            int readLen=-1;
            // If reading or writing fails partway, the target is left partly written and the error
            // is only printed.
            while(true){
                readLen=fis.read(buffer);
                if(readLen==-1){break;}
                fos.write(buffer,0,readLen);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }finally{
            try {
                if(fis!=null){
                    fis.close();
                }
                if(fos!=null){
                    fos.close();
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

}
