package com.calsalio.smooth.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * Moves a target's percent to an aim in steps of one frame on the main thread. setSmoothPercent
 * takes SMOOTH_TIME ms for the whole range (less for a shorter way); animateToPercent takes the
 * time it is given. A percent the target is given directly (syncPercent) stops the move.
 */
public class SmoothHandler extends Handler {

    private static final int STEP = 1;
    private static final long FRAME_TIME = 16;
    private static final long SMOOTH_TIME = 1000;

    private final WeakReference<ISmoothTarget> targetRef;
    private float startPercent;
    private float aimPercent;
    private long startTime;
    private long duration;
    private boolean stepping;

    public SmoothHandler(WeakReference<ISmoothTarget> targetRef) {
        super(Looper.getMainLooper());
        this.targetRef = targetRef;
    }

    /**
     * The target's percent was set; a move still under way is dropped unless this is its own step.
     */
    public void syncPercent(float percent) {
        if (!stepping) {
            removeMessages(STEP);
            aimPercent = percent;
        }
    }

    public void setSmoothPercent(float percent) {
        ISmoothTarget target = targetRef.get();
        if (target == null) {
            return;
        }
        long time = (long) (Math.abs(percent - target.getPercent()) * SMOOTH_TIME);
        animateToPercent(percent, time);
    }

    public void animateToPercent(float percent, long totalTime) {
        ISmoothTarget target = targetRef.get();
        if (target == null) {
            return;
        }
        removeMessages(STEP);
        startPercent = target.getPercent();
        aimPercent = percent;
        startTime = SystemClock.uptimeMillis();
        duration = Math.max(0, totalTime);
        step(target);
    }

    @Override
    public void handleMessage(Message msg) {
        ISmoothTarget target = targetRef.get();
        if (msg.what == STEP && target != null) {
            step(target);
        }
    }

    private void step(ISmoothTarget target) {
        long elapsed = SystemClock.uptimeMillis() - startTime;
        float fraction = duration <= 0 ? 1f : Math.min(1f, (float) elapsed / duration);
        stepping = true;
        try {
            target.setPercent(fraction >= 1f ? aimPercent
                    : startPercent + (aimPercent - startPercent) * fraction);
        } finally {
            stepping = false;
        }
        if (fraction < 1f) {
            sendEmptyMessageDelayed(STEP, FRAME_TIME);
        }
    }
}
