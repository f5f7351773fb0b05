/*
 * Shared string constants plus two helpers: one returns ":" as a separator string, the other
 * builds the path of rt.jar inside the app's private files folder.
 */
package dornefen.java2dex;

import android.content.Context;

public class Jing{
	public static final String DEX_FILE = "dex file";
	public static final String MAIN_CLASS = "main class";
	public static final String PREF_SOURCE_TEXT = "source text";
	public static final String PREF_OUTPUT_TEXT = "output text";
	public static final String PREF_LIB_TEXT = "leb text";
	public static final String COMPILER_PREFERENCE = "compiler preference";
	public static String differentFileSeprator(){
		return ":";
	}
	public static String getRtJarPath(Context context){
		return context.getFilesDir() + "/rt.jar";
	}
}
