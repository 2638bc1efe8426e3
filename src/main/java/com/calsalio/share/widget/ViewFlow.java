/*
 * Shows one adapter item per page, laying all pages side by side and shifting them so the current
 * page fills the view. Every page view is built once in setAdapter, and later changes to the
 * adapter's data appear only after setAdapter is called again. A horizontal drag of more than a
 * quarter of the width turns the page. Each page change invalidates any CircleFlowIndicator under
 * the same parent.
 */
package com.calsalio.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 横向分页视图：适配器的每一项是一页，左右滑动翻页
 */
public class ViewFlow extends AdapterView<Adapter> {

    private Adapter mAdapter;
    /**
     * Index of the page shown; setSelection keeps it between 0 and the child count minus 1, and
     * setAdapter resets it to 0.
     */
    private int mCurrentPage;
    /**
     * X of the last ACTION_DOWN, recorded in both touch methods so that a drag is measured from
     * the same point whether it begins on a page item or on the flow itself.
     */
    private float mDownX;

    public ViewFlow(Context context) {
        super(context);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        mCurrentPage = 0;
        // Old pages are removed and every page is built at once with no convertView, so all pages
        // exist at the same time.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View page = adapter.getView(i, null, this);
                LayoutParams params = page.getLayoutParams();
                if (params == null) {
                    // A page without layout params fills the width and wraps its height.
                    params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
                // addViewInLayout avoids a layout request for each page; the single requestLayout
                // below covers them all.
                addViewInLayout(page, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        // Null when there are no pages.
        return mCurrentPage < getChildCount() ? getChildAt(mCurrentPage) : null;
    }

    @Override
    public void setSelection(int position) {
        // Out-of-range positions are ignored, which stops swipes at the first and last page.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        mCurrentPage = position;
        requestLayout();
        notifyIndicator();
    }

    /**
     * 当前页
     */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Every page is forced to the flow's full width.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // 页（如GridView）在AT_MOST下测出所有行，UNSPECIFIED下只测一行
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(1 << 20, MeasureSpec.AT_MOST) : heightMeasureSpec;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The flow is as tall as its tallest page, within the parent's limit.
        setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Pages sit one width apart relative to the current page: with width 300 and page 1
            // current, page 0 is at -300, page 1 at 0 and page 2 at 300.
            int left = (i - mCurrentPage) * width;
            child.layout(left, 0, left + width, child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // At a width of 400 the interception threshold below is 50 px; returning true moves the
        // rest of the gesture from the page's items to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // 横向滑动超过一定距离才由自己处理，点击交给页内的项
            return Math.abs(ev.getX() - mDownX) > getWidth() / 8f;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                // A quarter of the width decides the turn: at width 400, a release 101 px left of
                // the down point shows the next page, while 100 px or less keeps the current one.
                if (dx < -getWidth() / 4f) {
                    setSelection(mCurrentPage + 1);
                } else if (dx > getWidth() / 4f) {
                    setSelection(mCurrentPage - 1);
                }
                return true;
            // Every event is consumed, so the gesture stays with the flow once it has taken it.
            default:
                return true;
        }
    }

    private void notifyIndicator() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof CircleFlowIndicator) {
                    parent.getChildAt(i).invalidate();
                }
            }
        }
    }
}
