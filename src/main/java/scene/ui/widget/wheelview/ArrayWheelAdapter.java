/*
 * Turns each wheel data item into the text shown on a WheelView row.
 */
package scene.ui.widget.wheelview;

import android.content.Context;

/**
 * 文本数据源：WheelView 每一行显示数据项的文字
 */
public class ArrayWheelAdapter<T> {

    private Context mContext;

    public ArrayWheelAdapter(Context context) {
        mContext = context;
    }

    /**
     * 一行的显示文字，null 显示为空
     */
    String getItemText(T item) {
        // Uses the item's toString through String.valueOf; this method is package-private, so only
        // classes in this package can call it.
        return item == null ? "" : String.valueOf(item);
    }
}
