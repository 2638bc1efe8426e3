/*
 * Draws a horizontal bar whose fill width follows percent, which can be set at once or animated
 * through a lazily created SmoothHandler. setPercent clamps to 0..1, tells the handler so a
 * running move can be dropped, and redraws only on a change. onDraw paints the background shape
 * over the padded area, then draws the fill clipped at its right edge.
 */
package com.calsalio.smooth.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A bar filled from the left to percent (0..1). mb_shape round gives the bar round ends, square
 * straight ones; mb_flat cuts the end of the fill straight even on a round bar.
 */
public class SmoothProgressBar extends View implements ISmoothTarget {

    /**
     * Any mb_shape value other than this one draws square corners, with radius 0.
     */
    private static final int SHAPE_ROUND = 0;

    private final RectF rect = new RectF();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float percent;
    private boolean flat;
    private int shape;
    private SmoothHandler smoothHandler;

    public SmoothProgressBar(Context context) {
        this(context, null);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SmoothProgressBar);
        try {
            // Clamped so an out-of-range XML value still draws inside the bar.
            percent = Math.max(0f, Math.min(1f, ta.getFloat(R.styleable.SmoothProgressBar_mb_percent, 0f)));
            fillPaint.setColor(ta.getColor(R.styleable.SmoothProgressBar_mb_fill_color,
                    context.getResources().getColor(R.color.mpc_start_color)));
            backPaint.setColor(ta.getColor(R.styleable.SmoothProgressBar_mb_background_color,
                    context.getResources().getColor(R.color.mpc_default_color)));
            flat = ta.getBoolean(R.styleable.SmoothProgressBar_mb_flat, false);
            shape = ta.getInt(R.styleable.SmoothProgressBar_mb_shape, SHAPE_ROUND);
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Nothing is drawn when the padding leaves no width or height.
        if (right <= left || bottom <= top) {
            return;
        }
        // Half the height makes each end a full semicircle.
        float radius = shape == SHAPE_ROUND ? (bottom - top) / 2 : 0;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, backPaint);
        if (percent <= 0) {
            return;
        }
        // e.g. left 0, right 200 and percent 0.25 give fillRight 50.
        float fillRight = left + (right - left) * percent;
        canvas.save();
        canvas.clipRect(left, top, fillRight, bottom);
        // a flat fill is the bar's own shape cut at fillRight; else it has its own round end
        rect.set(left, top, flat ? right : Math.max(fillRight, left + radius * 2), bottom);
        // The clip cuts the shape off at fillRight. In the round case, Math.max keeps the rect at
        // least two radii wide so a small percent still shows a rounded start, e.g. radius 10 and
        // fillRight 5 draw a 20-wide rect clipped to 5.
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        canvas.restore();
    }

    @Override
    public float getPercent() {
        return percent;
    }

    @Override
    public void setPercent(float percent) {
        percent = Math.max(0.0f, Math.min(1.0f, percent));
        // Null until the first smooth call; before that there is no move to stop.
        if (smoothHandler != null) {
            // Each animation step also arrives here. The handler ignores those calls, so its own
            // steps do not cancel the move.
            smoothHandler.syncPercent(percent);
        }
        // Skips the redraw when a step or a caller repeats the current value.
        if (this.percent != percent) {
            this.percent = percent;
            invalidate();
        }
    }

    @Override
    public void setSmoothPercent(float percent) {
        getSmoothHandler().setSmoothPercent(percent);
    }

    @Override
    public void animateToPercent(float percent, long duration) {
        getSmoothHandler().animateToPercent(percent, duration);
    }

    /**
     * Created on first use; the handler holds this view only through a weak reference.
     */
    private SmoothHandler getSmoothHandler() {
        if (smoothHandler == null) {
            smoothHandler = new SmoothHandler(new WeakReference<ISmoothTarget>(this));
        }
        return smoothHandler;
    }
}
