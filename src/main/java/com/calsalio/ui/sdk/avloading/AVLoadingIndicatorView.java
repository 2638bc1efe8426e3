/*
 * Hosts a BallGridPulseIndicator drawable as this view's content. show and hide start and stop its
 * animators along with the view's visibility, and the indicator calls back through the view to
 * redraw it. Sizing gives the indicator the padded content area, onDraw shifts the canvas by the
 * padding, and detaching stops the animators.
 */
package com.calsalio.ui.sdk.avloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that draws a loading Indicator (the four-ball BallGridPulseIndicator) and runs it while
 * shown.
 */
public class AVLoadingIndicatorView extends View {

    private Indicator indicator;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        init();
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        indicator = new BallGridPulseIndicator();
        // With the view as its callback, the indicator's invalidateSelf reaches invalidateDrawable
        // below, which redraws the view.
        indicator.setCallback(this);
    }

    /**
     * 显示并开始动画
     */
    public void show() {
        setVisibility(VISIBLE);
        indicator.start();
    }

    /**
     * 停止动画并隐藏
     */
    public void hide() {
        indicator.stop();
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The indicator draws from its own origin; onDraw moves it past the padding.
        indicator.setBounds(0, 0, w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Restoring to the saved count undoes the padding shift, so later drawing is not moved.
        int saveCount = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        indicator.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claiming the indicator makes the framework accept its invalidations as belonging to this
        // view.
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        if (dr == indicator) {
            invalidate();
        } else {
            super.invalidateDrawable(dr);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A window that goes away leaves no animator running.
        indicator.stop();
        super.onDetachedFromWindow();
    }
}
