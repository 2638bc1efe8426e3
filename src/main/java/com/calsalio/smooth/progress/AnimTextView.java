/*
 * A TextView that shows an integer progress out of max as its text and implements ISmoothTarget,
 * turning percents into a rounded-up progress number. Smooth and timed percent changes go to a
 * lazily created SmoothHandler, and each direct progress write reports the new fraction back to
 * that handler if one already exists.
 */
package com.calsalio.smooth.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class AnimTextView extends TextView implements ISmoothTarget {

    private int progress;
    private int max = 100;
    private SmoothHandler smoothHandler;

    public AnimTextView(Context context) {
        super(context);
    }

    public AnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public AnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


    }


    /**
     * Syncs the handler before storing the value, and only when a handler was already created;
     * this path never creates one. With max 0 the float division yields NaN or infinity rather
     * than throwing.
     */
    private void setProgress(int progress) {
        if (smoothHandler != null) {
            smoothHandler.syncPercent((float) progress / getMax());
        }
        this.progress = progress;
        setText(String.valueOf(progress));
    }

    private int getProgress() {
        return progress;
    }

    private int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }


    @Override
    public float getPercent() {
        return (float) getProgress() / (float) getMax();
    }

    @Override
    public void setPercent(float percent) {
        // Rounds up, so with max 100 a percent of 0.423 gives 42.3 and shows 43.
        int progress = (int) Math.ceil(getMax() * percent);
        this.setProgress(progress);
    }

    @Override
    public void setSmoothPercent(float percent) {
        getSmoothHandler().setSmoothPercent(percent);
    }

    @Override
    public void animateToPercent(float percent, long totalAnimationTime) {
        getSmoothHandler().animateToPercent(percent, totalAnimationTime);
    }

    /**
     * The handler holds this view only through a WeakReference, so it does not keep the view
     * reachable.
     */
    private SmoothHandler getSmoothHandler() {
        if (smoothHandler == null) {
            smoothHandler = new SmoothHandler(new WeakReference<ISmoothTarget>(this));
        }

        return smoothHandler;
    }
}
