/*
 * Custom view that draws a grey rounded track over its full size and a blue rounded bar from the
 * left. The bar's length is width * progress / 100. Both use a corner radius of half the height,
 * so the ends are round. setProgress clamps the value and redraws.
 */
package com.calsalio.bind.ui.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描进度条：圆角底条上按 0~100 的进度画出前景
 */
public class BindProgressBar extends View {
    private static final int MAX = 100;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public BindProgressBar(Context context) {
        this(context, null);
    }

    public BindProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.parseColor("#E5E5E5"));
        progressPaint.setColor(Color.parseColor("#3B9AF2"));
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 超出 0~100 的值取边界
     */
    public void setProgress(int progress) {
        // Clamped to 0..100, e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void reset() {
        setProgress(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height as radius turns the short ends into semicircles.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
        // The same rect is reused with only its right edge moved. With width 400 and progress 25,
        // the right edge is 400 * 25 / 100 = 100.
        rect.right = getWidth() * progress / (float) MAX;
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }
}
