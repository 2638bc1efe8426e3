/*
 * Wrapping layout that turns each BaseAdapter item into a child view. setAdapter moves a
 * DataSetObserver from the old adapter to the new one, and each data change discards all children
 * and asks the adapter again with no recycled view. onMeasure and onLayout run the same
 * row-breaking walk: a child that would pass the right edge starts a new row unless it is first in
 * its row. The measured height is the sum of row heights plus gaps and padding; the width is the
 * exact size if given, otherwise the widest row plus padding.
 */
package com.calsalio.hisap.ui.widget.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 流式排列的标签列表：子项从左到右排，放不下换行；列间距 dividerWidth，行间距 dividerHeight。
 * 子项来自 BaseAdapter，点击回调 OnItemClickListener（parent 为 null）
 */
public class CustomListView extends ViewGroup {
    private BaseAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private int dividerWidth;
    private int dividerHeight;

    /**
     * Both change and invalidation rebuild the children from scratch.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindChildren();
        }

        @Override
        public void onInvalidated() {
            bindChildren();
        }
    };

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        requestLayout();
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
        requestLayout();
    }

    public void setAdapter(BaseAdapter adapter) {
        // Unregistered first so the old adapter's changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        bindChildren();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void bindChildren() {
        // All old children are dropped, so any state held in them is lost on every change.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // convertView is null, so the adapter builds a new view each time.
            final View child = adapter.getView(i, null, this);
            child.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    // The AdapterView argument is null because this layout is not an AdapterView;
                    // listeners must not use it.
                    onItemClickListener.onItemClick(null, child, position, adapter.getItemId(position));
                }
            });
            addView(child);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified width every child fits on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : width - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are measured against this view's own specs, not the space left in the
            // current row.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // x > 0 keeps an over-wide child on a row of its own instead of opening an empty row.
            // With maxWidth 100, dividerWidth 10 and children 40, 40, 30: x goes 50, then 100, and
            // 100 + 30 > 100 breaks the third onto a new row.
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight + dividerHeight;
                x = 0;
                rowHeight = 0;
            }
            // x carries a trailing divider so the next fit check counts the gap; it is subtracted
            // when recording row width, giving 90 for the first row in the example.
            x += w + dividerWidth;
            widest = Math.max(widest, x - dividerWidth);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row is added here because the loop only adds a row when it breaks.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // Padding is added only when the width is not exact; an exact width is used as given.
        int measuredWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : widest + getPaddingLeft() + getPaddingRight();
        // resolveSize caps the height at an AT_MOST limit and replaces it with an EXACTLY size.
        setMeasuredDimension(measuredWidth, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right limit inside the padding, in this view's own coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same break rule as onMeasure, measured from the left padding instead of 0.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + dividerHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + dividerWidth;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
