/*
 * Callback that EventCar's handler runs with each Message it delivers.
 */
package dornefen.utilib.utils.msg;

import android.os.Message;

public interface Method {
    void run(Message msg);
}
