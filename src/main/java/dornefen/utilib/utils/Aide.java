/*
 * Holds a process-wide debug flag taken from the app's FLAG_DEBUGGABLE bit. t logs only while the
 * flag is set, so tryDebug must run first; e always logs.
 */
package dornefen.utilib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 还是工具类
 *
 */
public class Aide {
    static boolean debugable = false;

    public static void tryDebug(Context c) {
        ApplicationInfo info = c.getApplicationInfo();
        debugable = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * 调试模式下，显示临时信息
     */
    public static void t(String s) {
        if (debugable) {
            Log.e("临时信息：", s);
        }
    }
    public static void e(String s) {
        Log.e("错误信息：", s);
    }

    public static boolean debugging() {
        return debugable;
    }
}
