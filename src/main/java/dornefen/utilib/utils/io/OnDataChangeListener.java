/*
 * Argument-free callback; Progress invokes it after each setI call.
 */
package dornefen.utilib.utils.io;

/**
 * 数据发生改变时，他的方法将会被调用
 *
 */
public interface OnDataChangeListener {
    public void onDatachange();
}
