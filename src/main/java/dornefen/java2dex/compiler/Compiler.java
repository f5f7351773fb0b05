/*
 * Turns a folder of Java sources into a dex file on a background thread. The constructor only
 * stores the project folder, the ':'-separated library list, the output folder, the file name and
 * a context, and compile() starts the thread. The thread checks the folders, compiles every .java
 * file found below the project folder into the classes subfolder with Jc4a, then runs dx to write
 * the dex file. Results and errors are shown as dialogs posted through compileHandler, and after
 * each post the worker thread waits on the compileThread monitor until that dialog's dismiss
 * listener calls notify.
 */
package dornefen.java2dex.compiler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import dornefen.java2dex.FileStructure;
import dornefen.java2dex.Jing;
import dornefen.java2dex.R;
import dornefen.utilib.utils.Aide;
import dornefen.utilib.utils.io.FileUtils;

import com.android.dx.command.Main;

import compiler.JavaFile;
import compiler.Jc4a;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

public class Compiler{
	File outputDir;
	String outputFileName;
	File javaProjectDir;
	String libMessage;
	Context context;
	/**
	 * A Handler built with the no-argument constructor binds to the Looper of the thread that
	 * creates this Compiler, so that thread needs a Looper, such as the main thread, for the
	 * dialogs to be shown.
	 */
	final CompileHandler compileHandler = new CompileHandler();
	final ThreadLocal<Thread> compileThread = new ThreadLocal<Thread>(){
		@Override
		protected Thread initialValue() {
			return new Thread(){
				@Override
				public void run() {
					File classesOutputDir = new File(outputDir + FileStructure.CLASSES);
					classesOutputDir.listFiles(new FilenameFilter(){
						@Override
						public boolean accept(File dir, String filename) {
							return filename.regionMatches(true, filename.length() - ".apk".length(), ".apk", 0, ".apk".length())
								|| filename.regionMatches(true, filename.length() - ".jar".length(), ".jar", 0, ".jar".length());
						}
					});
					// A missing or non-folder project path shows an error and, once it is
					// dismissed, ends the run without compiling anything.
					if(!javaProjectDir.exists()){
						errorDialog(getString(R.string.java_project_not_exist) + javaProjectDir.getAbsolutePath(), null);
					}else if(!javaProjectDir.isDirectory()){
						errorDialog(javaProjectDir.getAbsolutePath() + "不是一个文件夹！", null);
					}else{			
						// The output folder and its classes subfolder must exist before Jc4a
						// writes class files into them; a file in their place stops the build.
						if(!outputDir.exists()){
							FileUtils.mkDirsSafely(outputDir, true);
						}else if(outputDir.isFile()){
							errorDialog("输出文件夹的路径已经被一个文件占用了，改一个名吧：" + outputDir, null);
							return;
						}
						if(classesOutputDir.isFile()){
							errorDialog("输出文件夹的路径已经被一个文件占用了，改一个名吧：" + classesOutputDir, null);
							return;
						}else if(!classesOutputDir.exists()){
							FileUtils.mkDirsSafely(classesOutputDir, true);
						}
						Jc4a javaCompiler=new Jc4a();
						// Compiled classes go only to the classes subfolder, which is also the
						// input folder handed to dx below.
						javaCompiler.setOutPutPath(Arrays.asList(classesOutputDir));
						
						ByteArrayOutputStream outbytes=null;
						String message = "";
						PrintStream o=null;
						// The original stream is kept so the finally block can restore it whatever
						// happens.
						PrintStream oldOut=System.out;
						try
						{
							System.out.println("编译java文件");
							outbytes=new ByteArrayOutputStream();
							o=new PrintStream(outbytes,true);
							PrintWriter writer =new PrintWriter(outbytes);
							// compiler and dx output is captured to show it in the final dialog
							System.setOut(o);

							javaCompiler.setOut(writer);
							// The source tree is walked once here only to see whether it holds any
							// .java file; if it holds none, neither Jc4a nor dx runs.
							if(collectJavaFiles(javaProjectDir).iterator().hasNext()){
								if(libMessage != null && libMessage.length() > 0){
									// Library paths are split on ':'; for example "a.jar:b.jar"
									// yields two files, each logged, copied into the classes
									// folder and added to the compiler's class path.
									TextUtils.StringSplitter s = new TextUtils.SimpleStringSplitter(':');
									s.setString(libMessage);
									ArrayList<File> libfiles = new ArrayList<File>();
									for(String l : s){
										File file = new File(l);
										libfiles.add(file);
										Aide.t("lib:" + file);
										FileUtils.copy(file, classesOutputDir);
									}
									javaCompiler.setClassPath(libfiles);
								}
								// The tree is walked again here, and the bootstrap classes come
								// from rt.jar in the app's files folder.
								javaCompiler.compile(context.getClassLoader(), new File(Jing.getRtJarPath(context)), collectJavaFiles(javaProjectDir),null);
								// The dex file lands at outputDir/outputFileName, built from
								// everything in the classes folder.
								String[] args = new String[]{"--dex","--output",outputDir.getAbsolutePath() + "/" + outputFileName,classesOutputDir.toString()};
								System.out.println("编译class文件");
								Main.main(args);
							}else{
								System.out.println("没有java文件");
							}
							System.out.println("编译结束");
						}
						catch(Throwable e)
						{
							e.printStackTrace();
							// Any failure from the compiler or dx is reported in an error dialog,
							// and this thread blocks until it is dismissed; the finally block and
							// the closing dialog still run afterwards.
							errorDialog(e.toString(), null);
						}
						finally {
							// Every space in the captured log becomes a tab before it is shown in
							// the dialog; System.out is put back before the capture closes.
							byte[] bytes = outbytes.toByteArray();
							if(bytes != null){
								message = new String(bytes);
								message = message.replaceAll(" ", "	");
							}
							System.setOut(oldOut);
							if(o != null){
								try{
									o.close();
								}catch(Throwable e){
									e.printStackTrace();
								}
							}
						}
						// The closing dialog always shows the captured log, even after an error.
						warningDialog("结束", "编译完成！请检查调试信息：\n" + message, null, null);
					}
				}
				// shows the dialog on the handler and blocks this thread until it is dismissed
				void errorDialog(final String message, final DialogInterface.OnClickListener listener){
					Aide.t("出错");
					// The dialog must be built and shown on the handler's thread, while this
					// worker thread waits below.
					compileHandler.post(new Runnable(){
							public void run(){
								AlertDialog.Builder b = new AlertDialog.Builder(context);
								b.setTitle(getString(R.string.error)).setMessage(message);
								AlertDialog d = b.setPositiveButton(getString(android.R.string.ok), listener).create();
								d.setOnDismissListener(new DialogInterface.OnDismissListener(){
										@Override
										public void onDismiss(DialogInterface dialog) {
											// Dismissing the dialog by any means wakes the worker
											// waiting on the same monitor.
											synchronized (compileThread) {
												compileThread.notify();
											}
										}
								});
								d.show();
							}
						});
					synchronized (compileThread) {
						try {
							compileThread.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							// On interrupt, the worker continues without waiting for the dialog.
							warningToast(e.toString());
						}
					}
				}
				void warningDialog(String message, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativelistener){
					// Uses the localized warning title; the four-argument form below does the
					// work.
					warningDialog(getString(R.string.warning), message, positiveListener, negativelistener);
				}
				void warningDialog(final String title, final String message, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener){
					Aide.t("警告:" + message);
					compileHandler.post(new Runnable(){
							public void run(){
								Aide.t("确认提示框");
								// The message goes into a multi-line, horizontally scrolling
								// EditText rather than plain dialog text, so long compiler logs
								// stay readable in full.
								EditText edit = new EditText(context);
								edit.setHorizontallyScrolling(true);
								edit.setSingleLine(false);
								edit.setText(message);
								AlertDialog.Builder builder=new AlertDialog.Builder(context);
								builder.setTitle(title).setPositiveButton(android.R.string.ok, positiveListener).setView(edit).setNegativeButton(android.R.string.cancel, negativeListener);
								AlertDialog alert=builder.create();
								alert.setOnDismissListener(new DialogInterface.OnDismissListener(){
										@Override
										public void onDismiss(DialogInterface dialog) {
											synchronized (compileThread) {
												compileThread.notify();
											}
										}
									});
								alert.show();
							}
						});
					synchronized (compileThread) {
						try {
							compileThread.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							warningToast(e.toString());
						}
					}
				}
			};
		}
	};
	public Compiler(File javaProjectDir, String libMessage, File outputDir, String outputFileName,Context context)
	{
		this.javaProjectDir=javaProjectDir;
		this.outputDir=outputDir;
		this.outputFileName=outputFileName;
		this.context = context;
		this.libMessage = libMessage;
	}
	public void compile()
	{
		// Each call from the same thread receives the same Thread object from the ThreadLocal.
		compileThread.get().start();
	}
	final FileFilter javaFilter = new FileFilter(){
		@Override
		public boolean accept(File pathname) {
			String name = pathname.getName();
			// The match ignores case: "A.JAVA" has length 6, so ".java" is compared from offset 1
			// and matches; a name shorter than five characters gives a negative offset and is
			// rejected.
			return pathname.isFile() && (name.regionMatches(true, name.length() - ".java".length(), ".java", 0, ".java".length()));
		}
	};
	/**
	 * Walks the tree breadth-first by appending each folder's children to the list being scanned;
	 * the index loop re-reads size() on every pass, so the newly added entries are visited too.
	 */
	Iterable<JavaFile> collectJavaFiles(File javaDir){
		ArrayList<File> files=new ArrayList<File>();
		files.addAll(Arrays.asList(javaDir.listFiles()));
		ArrayList<JavaFile> javas=new ArrayList<>();
		for(int i=0;i<files.size();i++){
			if(files.get(i).isDirectory()){
				files.addAll(Arrays.asList(files.get(i).listFiles()));
			}else if(javaFilter.accept(files.get(i))){
				javas.add(new JavaFile(files.get(i).toURI()));
			}
		}
		return javas;
	}
	String getString(int res){
		return context.getString(res);
	}
	void warningToast(String message)
	{
		Toast.makeText(context,message, Toast.LENGTH_LONG).show();
	}
	/**
	 * Adds nothing to Handler; it only gives the handler field its own type.
	 */
	static class CompileHandler extends Handler{
	}
}
