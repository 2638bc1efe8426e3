/*
 * Slides an activity's window content sideways to reveal a menu laid out behind it.
 * attachToActivity moves the window content into the above layer, and setMenu fills the behind
 * layer. showMenu, showContent and toggle animate the above layer's translationX by a full view
 * width and fade the behind layer. A horizontal swipe is caught in onInterceptTouchEvent and
 * checked in canSlide; it then either toggles the menu or only notifies the start-sliding
 * listener. The menuShowing flag is set before each slide and drives both the fade target and the
 * allowed swipe direction.
 */
package com.calsalio.hisap.ui.widget.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：attachToActivity 把窗口内容放到菜单之上，菜单在左（mode 0）或右（mode 1）侧，
 * 打开时内容移开一个菜单宽度。可用手指横滑打开/关闭（setSlidingEnabled，触摸范围 touchModeAbove：
 * 0 边缘 touchmodeMarginThreshold 内，1 全屏，2 不可触摸）；setStopSlidingWithFinger(true) 时手指横滑
 * 不动菜单，只回调 OnStartSlidingListener
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    private static final long DURATION = 250;

    private final Activity activity;
    /**
     * Menu layer. It is INVISIBLE whenever the menu is fully closed, so it neither shows nor takes
     * touches under the content.
     */
    private final FrameLayout behind;
    /**
     * Content layer, and the only layer that is ever translated.
     */
    private final FrameLayout above;
    private int mode = LEFT;
    private boolean slidingEnabled = true;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchmodeMarginThreshold;
    private boolean fadeEnabled = true;
    /**
     * Closing fades the menu to alpha 1 minus this value, which is 0.67 by default.
     */
    private float fadeDegree = 0.33f;
    private boolean stopSlidingWithFinger;
    private boolean menuShowing;
    private float downX;
    private float downY;
    private OnOpenListener onOpenListener;
    private OnCloseListener onCloseListener;
    private OnStartSlidingListener onStartSlidingListener;

    public SlidingMenu(Activity activity) {
        super(activity);
        this.activity = activity;
        behind = new FrameLayout(activity);
        above = new FrameLayout(activity);
        // 内容在前：窗口内容与菜单都有的 id（如 fragment 容器 layout）先在内容里找到；菜单仍先画，在内容之下
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setChildrenDrawingOrderEnabled(true);
        behind.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // With 2 children, draw slot 0 returns index 1 (the menu) and slot 1 returns index 0 (the
        // content), so the content is drawn over the menu.
        return childCount - 1 - i;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        this.slidingEnabled = enabled;
    }

    public void setTouchModeAbove(int mode) {
        this.touchModeAbove = mode;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    public void setTouchmodeMarginThreshold(int threshold) {
        this.touchmodeMarginThreshold = threshold;
    }

    public void setFadeEnabled(boolean enabled) {
        this.fadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        this.fadeDegree = degree;
    }

    public void setStopSlidingWithFinger(boolean stop) {
        this.stopSlidingWithFinger = stop;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        this.onOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.onCloseListener = listener;
    }

    public void setOnStartSlidingListener(OnStartSlidingListener listener) {
        this.onStartSlidingListener = listener;
    }

    /**
     * 把 Activity 窗口的内容移到菜单之上（slideStyle 0：整个窗口）
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        // A view may have only one parent, so the content leaves the decor before it joins the
        // above layer; this view then fills the decor in its place.
        decor.removeView(content);
        above.addView(content);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 菜单布局用 Activity 的 LayoutInflater 加载，其中的 fragment 归 Activity 管理
     */
    public void setMenu(int layoutId) {
        behind.removeAllViews();
        LayoutInflater.from(activity).inflate(layoutId, behind, true);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (menuShowing) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    public void showMenu(boolean animate) {
        menuShowing = true;
        behind.setVisibility(View.VISIBLE);
        // Left mode moves the content right by the width to uncover a left menu, and right mode
        // moves it left.
        slideTo(mode == LEFT ? getMenuWidth() : -getMenuWidth(), animate, () -> {
            if (onOpenListener != null) {
                onOpenListener.onOpen();
            }
        });
    }

    public void showContent(boolean animate) {
        menuShowing = false;
        slideTo(0, animate, () -> {
            // The menu is hidden only after the content has slid back, so it stays visible while
            // it closes.
            behind.setVisibility(View.INVISIBLE);
            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
        });
    }

    private int getMenuWidth() {
        int width = getWidth();
        // Before the first layout the width is 0, so the screen width stands in.
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
    }

    private void slideTo(float x, boolean animate, final Runnable end) {
        // The listener is cleared first, because cancelling would otherwise fire the previous
        // slide's end callback, such as hiding the menu, after a new slide has begun.
        above.animate().setListener(null).cancel();
        float fade = menuShowing ? 0 : fadeDegree;
        if (!animate) {
            above.setTranslationX(x);
            if (fadeEnabled) {
                behind.setAlpha(1 - fade);
            }
            end.run();
            return;
        }
        if (fadeEnabled) {
            behind.animate().alpha(1 - fade).setDuration(DURATION).start();
        }
        above.animate().translationX(x).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view's animator is reused by the next animate() call, so the listener is
                // dropped to stop it firing again.
                above.animate().setListener(null);
                end.run();
            }
        }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // A down event is never stolen, so taps still reach the content; only a later move
                // can take the gesture.
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A move counts as horizontal when |dx| is more than three times |dy| and past the
                // touch slop. For example, dx 40 with dy 10 passes (40 > 30), but dx 40 with dy 15
                // fails (40 < 45).
                boolean horizontal = Math.abs(dx) > 3 * Math.abs(ev.getY() - downY) && Math.abs(dx) > touchSlop();
                if (horizontal && canSlide(downX, dx)) {
                    onSlide();
                    // Returning true cancels the child's gesture and sends the rest of it to
                    // onTouchEvent, so one swipe toggles the menu only once.
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * 横滑一次：拦下的手势余下部分由 onTouchEvent 吃掉
     */
    private void onSlide() {
        if (stopSlidingWithFinger) {
            if (onStartSlidingListener != null) {
                onStartSlidingListener.onStartSliding();
            }
        } else {
            toggle(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While sliding is enabled, this consumes everything that reaches it, which keeps an
        // intercepted gesture here until it ends.
        return slidingEnabled;
    }

    private boolean canSlide(float x, float dx) {
        boolean opening = mode == LEFT ? dx > 0 : dx < 0;
        if (menuShowing) {
            // An open menu can be closed by a swipe the other way in any touch mode.
            return !opening;
        }
        if (!opening) {
            return false;
        }
        if (touchModeAbove == TOUCHMODE_NONE) {
            return false;
        }
        if (touchModeAbove == TOUCHMODE_MARGIN) {
            // Only the down position counts. With a width of 1080 and a threshold of 48, a right
            // menu needs x of at least 1032.
            return mode == LEFT ? x <= touchmodeMarginThreshold : x >= getWidth() - touchmodeMarginThreshold;
        }
        return true;
    }

    private int touchSlop() {
        return android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnStartSlidingListener {
        void onStartSliding();
    }
}
