package com.calsalio.recyclerview.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable line of the given height (px) below each row of a vertical list; the margins
 * (px) inset the line at the sides and add space above and below it.
 */
public class Divider extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mHeight;
    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    public Divider(Drawable divider, int height) {
        this.mDivider = divider;
        this.mHeight = height;
    }

    public void setMargin(int left, int top, int right, int bottom) {
        this.mLeft = left;
        this.mTop = top;
        this.mRight = right;
        this.mBottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mTop + mHeight + mBottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - mRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + mTop;
            mDivider.setBounds(left, top, right, top + mHeight);
            mDivider.draw(c);
        }
    }
}
