/*
 * Lays out a row whose content child fills the layout's own bounds while every other visible child
 * sits side by side just past one edge, so only changing scrollX ever reveals them. Measuring
 * fixes the row size from the content and sums the other children into mMenuWidth, which layout,
 * clamp and openMenu then rely on. Touch handling is split between the two touch callbacks:
 * interception decides when a horizontal drag starts, onTouchEvent scrolls within the menu range,
 * and release animates to fully open or fully closed. Both callbacks share mDownX, mLastX and
 * mDragging, so a drag begun in one carries on in the other.
 */
package com.calsalio.recyclerview.swipemenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.calsalio.recyclerview.R;

/**
 * Row with a menu behind it: the child with id smContentView fills the row and the other
 * children form the menu beside it. Dragging the row sideways shows the menu; let go past half
 * the menu's width it opens, else it closes. With direction 1 (the default) the row is dragged
 * to the left and the menu sits on the right; with -1 the other way round.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Also the sign of scrollX when open: openMenu scrolls to direction times mMenuWidth.
     */
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;
    /**
     * Length in milliseconds of each open or close animation.
     */
    private static final int ANIMATION_DURATION = 200;

    private int mSwipeDirection = DIRECTION_LEFT;
    private boolean swipeEnable = true;
    private View mContentView;
    /**
     * Sum of the measured widths of the visible non-content children, recomputed on every measure
     * pass.
     */
    private int mMenuWidth;
    /**
     * Minimum finger travel in pixels before a move counts as a drag, scaled for the screen
     * density.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * X of the previous event; each move scrolls by the gap to it, not by the distance from the
     * down point.
     */
    private float mLastX;
    private boolean mDragging;
    /**
     * Kept so a running animation can be cancelled before a new one starts.
     */
    private ValueAnimator mAnimator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        // Turning swipe off also animates any open menu shut.
        if (!swipeEnable) {
            closeMenu();
        }
    }

    public void setSwipeDirection(int direction) {
        if (direction != mSwipeDirection) {
            mSwipeDirection = direction;
            // Jumps closed without animating, because a scroll with the old sign would point at
            // the side where the menu no longer sits; requestLayout then moves the menu children
            // to the other edge.
            scrollTo(0, 0);
            requestLayout();
        }
    }

    /**
     * Whether any of the menu shows.
     */
    public boolean isOpen() {
        // True for any partial scroll too, including mid-drag or mid-animation, not only when
        // fully open.
        return getScrollX() != 0;
    }

    public void openMenu() {
        // For example, with direction -1 and a 240 px menu this scrolls to -240, which shifts the
        // content right and shows the menu laid out at -240..0.
        smoothScrollTo(mSwipeDirection * mMenuWidth);
    }

    public void closeMenu() {
        smoothScrollTo(0);
    }

    private View contentView() {
        // The result is cached after the first lookup, so later changes to the children are not
        // picked up; with no smContentView id the first child is used.
        if (mContentView == null) {
            mContentView = findViewById(R.id.smContentView);
            if (mContentView == null && getChildCount() > 0) {
                mContentView = getChildAt(0);
            }
        }
        return mContentView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = contentView();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // First pass with the parent's own spec, only to learn the content's natural height, and
        // its width when the parent leaves width unspecified.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = content.getMeasuredWidth();
        }
        int height = content.getMeasuredHeight();
        // Second pass forces the content to exactly the row size so it fills the row.
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mMenuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content || child.getVisibility() == GONE) {
                continue;
            }
            // Each menu child gets the width from its own layout params (wrap_content gives its
            // natural width, a fixed value gives that value) and exactly the content's height.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                    child.getLayoutParams().width), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            mMenuWidth += child.getMeasuredWidth();
        }
        // The row's size is the content's size alone; the menu lies outside these bounds.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = contentView();
        int width = getMeasuredWidth();
        content.layout(0, 0, width, content.getMeasuredHeight());
        // For example, with a width of 1080 and two 120 px menu children: direction 1 places them
        // at 1080..1200 and 1200..1320, and direction -1 places them at -240..-120 and -120..0.
        int left = mSwipeDirection == DIRECTION_LEFT ? width : -mMenuWidth;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content || child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing is intercepted on down, so children still receive taps; the start point
                // is only recorded.
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // A drag is taken only when horizontal travel both passes the slop and beats
                // vertical travel. Returning true sends the rest of the gesture to onTouchEvent,
                // and asking the parent not to intercept keeps the list from turning it into a
                // vertical scroll.
                if (swipeEnable && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    // Restarting from the current x stops the row from jumping by the slop
                    // distance on the first drag step.
                    mLastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // a tap on the content of an open row only closes it
                if (isOpen() && isOnContent(ev.getX())) {
                    closeMenu();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean isOnContent(float x) {
        // Converts the touch to content coordinates, where the content spans 0 to the row width.
        // For example, with a width of 1080 opened to scrollX 240, a touch at 500 maps to 740 (on
        // the content) and a touch at 900 maps to 1140 (on the menu).
        float contentX = x + getScrollX();
        return contentX >= 0 && contentX < getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child consumed the down; returning true keeps the rest of the
                // gesture coming here.
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!swipeEnable) {
                    break;
                }
                // When no child took the gesture, a drag starts here on horizontal slop alone,
                // with no comparison against vertical travel.
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // A finger moving left makes mLastX minus x positive, so scrollX grows and
                    // reveals a right-hand menu.
                    scrollTo(clamp(getScrollX() + (int) (mLastX - ev.getX())), 0);
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Cancel settles the same way as up. For example, with a 240 px menu a scroll
                    // of 130 opens it, while 120 closes it because the test is strictly greater
                    // than half.
                    if (Math.abs(getScrollX()) > mMenuWidth / 2) {
                        openMenu();
                    } else {
                        closeMenu();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        // Events that are not part of a drag fall through to the default handling.
        return super.onTouchEvent(ev);
    }

    private int clamp(int scrollX) {
        // Keeps scroll within 0..mMenuWidth for direction 1 and -mMenuWidth..0 for -1. For
        // example, with a 240 px menu, 300 becomes 240 and -20 becomes 0.
        if (mSwipeDirection == DIRECTION_LEFT) {
            return Math.max(0, Math.min(scrollX, mMenuWidth));
        }
        return Math.min(0, Math.max(scrollX, -mMenuWidth));
    }

    private void smoothScrollTo(int x) {
        if (mAnimator != null) {
            // Cancelling first stops a running animation from fighting the new target; it also
            // happens when the target is already reached.
            mAnimator.cancel();
        }
        if (getScrollX() == x) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(getScrollX(), x);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame moves the scroll position directly; nothing else changes
                // the layout.
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.start();
    }
}
