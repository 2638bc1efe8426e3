/*
 * RelativeLayout that draws three expanding, fading circles behind its children. startRipple runs
 * an endless, linear 3-second animator from 0 to 1. Each frame stores the animated fraction and
 * invalidates, and onDraw turns that one fraction into three circles spaced a third of a cycle
 * apart. ViewGroup draws its own content before its children, so the children sit on top.
 * stopRipple, which also runs on detach, cancels the animator and clears the drawing.
 */
package com.calsalio.bind.ui.widget.ripple;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * 绑定中的水波纹背景：几圈圆从中心向外扩散并渐隐，子View（设备图标）画在波纹上面
 */
public class RippleBackground extends RelativeLayout {
    private static final int RIPPLE_COUNT = 3;
    private static final long DURATION = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#3B9AF2"));
        // Layouts skip onDraw by default; without this no ripple is drawn.
        setWillNotDraw(false);
    }

    public void startRipple() {
        // A second start while running is ignored, so only one animator ever drives the fraction.
        if (isRippleAnimationRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        fraction = 0;
        invalidate();
    }

    private boolean isRippleAnimationRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After stopRipple the animator is null, so only the children are drawn.
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The largest circle just touches the nearer edge of the view.
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Phases are offset by 1/3 and wrapped. With fraction 0.5 the phases are 0.5, 0.833
            // and 0.167 (1.167 mod 1). Each circle's radius grows with its phase while alpha = 255
            // * (1 - phase) falls, e.g. 127 at 0.5.
            float f = (fraction + i / (float) RIPPLE_COUNT) % 1f;
            paint.setAlpha((int) (255 * (1f - f)));
            canvas.drawCircle(cx, cy, maxRadius * f, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator repeats forever, so stopping it on detach ends the updates and invalidation
        // of a view no longer shown.
        stopRipple();
        super.onDetachedFromWindow();
    }
}
