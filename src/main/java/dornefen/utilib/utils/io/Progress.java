/*
 * Holds a current value and a maximum, 100 by default. setI stores the value and then notifies the
 * single listener, while setMax notifies nobody.
 */
package dornefen.utilib.utils.io;

/**
 * 进度
 *
 */
public class Progress {
    int i = 0;//当前进度
    int max = 100;//最大值默认为100，就是是百分比进度

    OnDataChangeListener listener;

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
        if (this.listener != null) {
            this.listener.onDatachange();
        }
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.listener = listener;
    }
}
