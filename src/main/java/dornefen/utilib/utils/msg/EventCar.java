/*
 * Delivers Android Messages to a callback: sendMsg queues them on a Handler whose handleMessage
 * runs the Method kept in a static holder, so every instance's messages reach the most recently
 * constructed EventCar's callback.
 */
package dornefen.utilib.utils.msg;

import android.os.Handler;
import android.os.Message;

public class EventCar {
    public static MethodManager methodManager = new MethodManager();
    MHandler handler = new MHandler();


    public EventCar(Method method) {
        methodManager.method = method;
    }

    public void sendMsg(Message msg) {
        handler.sendMessage(msg);
    }

    private static class MHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            methodManager.method.run(msg);

        }
    }

    private static class MethodManager {
        Method method;
    }
}
