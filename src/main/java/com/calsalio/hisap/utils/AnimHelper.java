/*
 * Wraps ViewCompat property animators for fading, translating, scaling and spinning a view, plus
 * older RotateAnimation-based rotation. The fuller methods can first snap the view to start
 * values, then animate to end values with one shared easing curve, drawing on a hardware layer
 * while they run. The shorter overloads call the fuller ones with -1 start values or a zero delay.
 * cancelAnimations stops both the property animator and any attached Animation.
 */
package com.calsalio.hisap.utils;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimHelper
{

    /**
     * Shared by every ViewCompat-based method here, so they all ease the same way; rotate and
     * startRotation take their own interpolator instead.
     */
    private static final LinearOutSlowInInterpolator interpolator = new LinearOutSlowInInterpolator();

    public static void fadeTo(@NonNull final View v, final long duration,
                              final float startAlpha, final float endAlpha,
                              @NonNull final ViewPropertyAnimatorListener listener)
    {
        // -1 means "keep the current value": startAlpha 0 snaps the view invisible before fading
        // in, while -1 fades from whatever alpha it has now, so a real start of -1 cannot be
        // requested.
        if (startAlpha != -1)
        {
            v.setAlpha(startAlpha);
        }

        // ViewCompat.animate hands back the view's own animator, so a new alpha target replaces
        // one already running; withLayer keeps the hardware layer only for this animation's
        // length.
        ViewCompat.animate(v).alpha(endAlpha).setDuration(duration)
                .setInterpolator(interpolator)
                .setListener(listener).withLayer().start();
    }

    public static void translateY(final @NonNull View v,
                                  final long duration,
                                  final float startTranslateY, final float endTranslateY,
                                  @NonNull final ViewPropertyAnimatorListener listener)
    {
        // Same -1 sentinel as fadeTo, here for the vertical offset in pixels.
        if (startTranslateY != -1)
        {
            v.setTranslationY(startTranslateY);
        }

        ViewCompat.animate(v).translationY(endTranslateY).
                setDuration(duration).setInterpolator(interpolator)
                .setListener(listener).withLayer().start();
    }

    public static void fadeAndTranslateY(@NonNull final View v,
                                         final long duration,
                                         final float startAlpha, final float endAlpha,
                                         final float startTranslateY, final float endTranslateY,
                                         @NonNull final ViewPropertyAnimatorListener listener)
    {
        if (startAlpha != -1)
        {
            v.setAlpha(startAlpha);
        }

        if (startTranslateY != -1)
        {
            v.setTranslationY(startTranslateY);
        }

        // Both properties share one duration and one run, so the listener gets a single end
        // callback covering alpha and translationY together.
        ViewCompat.animate(v).alpha(endAlpha).translationY(endTranslateY)
                .setDuration(duration).setInterpolator(interpolator)
                .setListener(listener).withLayer().start();
    }

    public static void fadeAndTranslateDelayed(@NonNull final View v,
                                               final long duration, final long delay,
                                               final float startAlpha, final float endAlpha,
                                               final float startTranslateX, final float endTranslateX,
                                               final float startTranslateY, final float endTranslateY,
                                               @NonNull final ViewPropertyAnimatorListener listener)
    {
        // Start values are applied at once, before the start delay, so the view sits at them for
        // the whole delay and only then animates.
        if (startAlpha != -1)
        {
            v.setAlpha(startAlpha);
        }

        if (startTranslateX != -1)
        {
            v.setTranslationX(startTranslateX);
        }

        if (startTranslateY != -1)
        {
            v.setTranslationY(startTranslateY);
        }

        // The delay is set on the same animator as the properties, so alpha, X and Y all start and
        // finish together.
        ViewCompat.animate(v).alpha(endAlpha)
                .translationX(endTranslateX).translationY(endTranslateY)
                .setDuration(duration).setStartDelay(delay)
                .setInterpolator(interpolator).setListener(listener).withLayer().start();
    }

    public static void fadeAndTranslateWithDelay(@NonNull final View v,
                                                 final long duration,
                                                 final float startAlpha, final float endAlpha,
                                                 final float startTranslateX, final float endTranslateX,
                                                 final float startTranslateY, final float endTranslateY,
                                                 @NonNull final ViewPropertyAnimatorListener listener)
    {
        // Passes a start delay of 0, so the animation begins immediately.
        fadeAndTranslateDelayed(v, duration, 0,
                startAlpha, endAlpha,
                startTranslateX, endTranslateX,
                startTranslateY, endTranslateY,
                listener);
    }

    public static void fadeTranslateY(@NonNull final View v, final long duration,
                                      final float alpha, final float translateY,
                                      @NonNull final ViewPropertyAnimatorListener listener)
    {
        // Both start values are -1, so the view animates from its current alpha and translationY;
        // for example alpha 1 and translateY 0 bring a faded, shifted view back into place.
        fadeAndTranslateY(v, duration, -1, alpha, -1, translateY, listener);
    }

    public static void spin(@NonNull final View v, final long duration,
                            final ViewPropertyAnimatorListener listener)
    {
        // rotation(360) sets an absolute target angle rather than adding a turn, so a view already
        // at 360 degrees does not move.
        final ViewPropertyAnimatorCompat compat = ViewCompat.animate(v).rotation(360)
                .setDuration(duration).setInterpolator(interpolator);

        // Unlike the fade and translate methods, a null listener is allowed here and simply skips
        // setListener.
        if (listener != null)
        {
            compat.setListener(listener);
        }

        compat.withLayer().start();
    }

    public static void scaleXY(@NonNull final View v, final long duration,
                               final float startX, final float endX,
                               final float startY, final float endY,
                               final ViewPropertyAnimatorListener listener)
    {
        // Scale factors are multiples of the view's size (1 is normal size); -1 leaves that axis's
        // current scale as the starting point.
        if (startX != -1)
        {
            v.setScaleX(startX);
        }

        if (startY != -1)
        {
            v.setScaleY(startY);
        }

        ViewCompat.animate(v).setDuration(duration)
                .scaleX(endX).scaleY(endY)
                .setInterpolator(interpolator)
                .setListener(listener).withLayer().start();
    }

    public static void scale(@NonNull final View v, final long duration,
                             final float endX, final float endY,
                             final ViewPropertyAnimatorListener listener)
    {
        // Both start values are -1, so scaling begins from the view's current scale on each axis.
        scaleXY(v, duration, -1, endX, -1, endY, listener);
    }

    public static void scaleUniform(@NonNull final View v, final long duration,
                                    final float end, final ViewPropertyAnimatorListener listener)
    {
        // Uses one factor for both axes; for example end 1.2 grows the view to 120% of its width
        // and height.
        scale(v, duration, end, end, listener);
    }

    public static void clearAnimation(@NonNull final View v)
    {
        if (v != null)
        {
            // Clears only an attached Animation, such as one set by startRotation, not property
            // animations started with ViewCompat; cancelAnimations covers both.
            v.clearAnimation();
        }
    }

    public static Animation rotate(View v, float fromDegrees, float toDegrees, long duration)
    {
        // Linear and infinitely restarting: 0 to 360 over 1000 ms turns the view once per second
        // until the animation is cancelled or cleared.
        return startRotation(v, fromDegrees, toDegrees, duration, new LinearInterpolator(), Animation.INFINITE, Animation.RESTART);
    }

    public static Animation startRotation(View v, float fromDegrees, float toDegrees, long duration, Interpolator interpolator, int repeatCount, int repeatMode)
    {
        // RELATIVE_TO_SELF with 0.5f on both axes pivots the rotation around the view's centre.
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(duration);
        rotate.setInterpolator(interpolator);
        rotate.setRepeatCount(repeatCount);
        rotate.setRepeatMode(repeatMode);
        // setAnimation attaches the animation so it runs as the view draws, and start() makes it
        // begin on the next frame; the returned object lets the caller cancel it later.
        v.setAnimation(rotate);
        rotate.start();
        return rotate;
    }

    public static void cancelAnimations(@NonNull View target)
    {
        ViewPropertyAnimatorCompat viewAnimator = ViewCompat.animate(target);
        // Cancels the property animator first, then any attached Animation, since views can carry
        // both kinds at once.
        if (viewAnimator != null)
            viewAnimator.cancel();
        if (target.getAnimation() != null)
            target.getAnimation().cancel();
    }
}
