package com.calsalio.recyclerview.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calsalio.recyclerview.XRecyclerView;

/**
 * XRecyclerView of SwipeMenuLayout rows: gives each row the swipe direction, and a touch on one
 * row closes the menu open on any other.
 */
public class SwipeMenuRecyclerView extends XRecyclerView {

    private int mSwipeDirection = SwipeMenuLayout.DIRECTION_LEFT;
    private boolean canTouch = true;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 1: rows are dragged to the left, menus on the right; -1: the other way round.
     */
    public void setSwipeDirection(int direction) {
        mSwipeDirection = direction;
        for (int i = 0; i < getChildCount(); i++) {
            applyDirection(getChildAt(i));
        }
    }

    private void applyDirection(View child) {
        if (child instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) child).setSwipeDirection(mSwipeDirection);
        }
    }

    /**
     * false: the list takes no touches (e.g. while another list is dragged).
     */
    public void setCanTounch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return canTouch && super.dispatchTouchEvent(ev);
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        applyDirection(child);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View touched = findChildViewUnder(e.getX(), e.getY());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != touched && child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).isOpen()) {
                    ((SwipeMenuLayout) child).closeMenu();
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}
