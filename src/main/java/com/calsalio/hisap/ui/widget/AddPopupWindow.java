/*
 * PopupWindow whose two showAsDropDown overloads shrink the height to the screen area below the
 * anchor before showing; other show methods keep the size given to the constructor.
 */
package com.calsalio.hisap.ui.widget;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 全屏遮罩弹窗：在 Android 7.0 及以上，showAsDropDown 时高度改为锚点以下的可见高度，
 * 否则 MATCH_PARENT 的弹窗会盖住锚点
 */
public class AddPopupWindow extends PopupWindow {

    public AddPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View anchor) {
        fitBelow(anchor);
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        fitBelow(anchor);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * Height is the display height minus the anchor's visible bottom in screen coordinates, e.g.
     * 1920 - 300 = 1620; a zero or negative result leaves the height alone, and below Android 7.0
     * nothing changes.
     */
    private void fitBelow(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            if (height > 0) {
                setHeight(height);
            }
        }
    }
}
