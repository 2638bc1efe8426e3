/*
 * Small paint helpers for centring text and for building anti-aliased paints in one color.
 */
package com.calsalio.audioskin.widget.calendarview;

import android.graphics.Paint;

/**
 * 类描述——主要的一些复用的工具类
 *
 */

public class RenderUtil {

    public static float verticalCenter(float top, float bottom, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The font-metric top is negative, so subtracting both metrics yields a baseline that
        // centres the text box between top and bottom.
        return (top + bottom - fm.bottom - fm.top) / 2.0f;
    }

    public static float horizontalCenter(float left, Paint paint, String text) {
        return left - paint.measureText(text) * 0.5f;
    }

    public static Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        return paint;
    }
}
