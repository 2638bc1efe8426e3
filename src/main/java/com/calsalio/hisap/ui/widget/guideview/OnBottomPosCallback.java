/*
 * Places a tip below its target by writing FrameLayout margins; place is package-private, so
 * HighLight calls it.
 */
package com.calsalio.hisap.ui.widget.guideview;

import android.graphics.RectF;
import android.widget.FrameLayout;

/**
 * 提示布局放在高亮控件下方：左边与控件左边对齐再右移 offsetX，上边在控件底部再下移 offsetY
 */
public class OnBottomPosCallback {
    private final float offsetX;
    private final float offsetY;

    public OnBottomPosCallback(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    void place(RectF target, FrameLayout.LayoutParams params) {
        // A target at left 40, bottom 200 with offsets 10 and 8 gives margins 50 and 208;
        // fractions are truncated.
        params.leftMargin = (int) (target.left + offsetX);
        params.topMargin = (int) (target.bottom + offsetY);
    }
}
