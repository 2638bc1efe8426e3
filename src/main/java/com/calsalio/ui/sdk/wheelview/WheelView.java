package com.calsalio.ui.sdk.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件: a vertical wheel of adapter items with the current one in the middle row. Dragging
 * or flinging moves it through WheelScroller, and it settles on the nearest item; the ends do not
 * wrap.
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    /**
     * Lines above and below the middle row.
     */
    private static final int LINE_COLOR = 0xFFDDDDDD;
    /**
     * Shades over the rows above and below the middle one while the gradient is on.
     */
    private static final int[] SHADOW_COLORS = new int[]{0xEEFFFFFF, 0xAAFFFFFF, 0x00FFFFFF};

    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private int itemHeight = 0;
    private boolean gradient;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;
    private Paint linePaint;

    private WheelScroller scroller;
    /**
     * Pixels the rows are drawn away from their rest position; positive moves them down.
     */
    private int scrollingOffset;

    // Rows being shown, item firstItem first; drawn by hand, never attached to a window
    private LinearLayout itemsLayout;
    private int firstItem;

    private WheelViewAdapter viewAdapter;
    private final WheelRecycle recycle = new WheelRecycle(this);
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new WheelScroller(context, scrollingListener);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(2);
    }

    private final WheelScroller.ScrollingListener scrollingListener = new WheelScroller.ScrollingListener() {
        @Override
        public void onScroll2(int delta) {
            doScroll(delta);
            // A fling past the ends stops one view height out; the justify brings it back.
            int height = getHeight();
            if (scrollingOffset > height) {
                scrollingOffset = height;
                scroller.stop();
            } else if (scrollingOffset < -height) {
                scrollingOffset = -height;
                scroller.stop();
            }
        }

        @Override
        public void onScrollStarts() {
        }

        @Override
        public void onScrollEnds() {
            scrollingOffset = 0;
            invalidate();
        }

        @Override
        public void onFinished() {
            // Settle: scroll the part-row offset away so the current item sits in the middle.
            if (Math.abs(scrollingOffset) > 1) {
                scroller.startScroll(scrollingOffset, 0);
            }
        }
    };

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    /**
     * Shades the rows above and below the middle one.
     */
    public void setGradient(boolean gradient) {
        this.gradient = gradient;
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * The current item number is kept, even when the new adapter has fewer items; callers move it
     * with setCurrentItem.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel(true);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * This wheel stops at its first and last items.
     */
    public boolean isCyclic() {
        return false;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the adapter's items, or a wheel with no items, leaves the wheel as it is.
     * A change tells the changing listeners.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        if (index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        if (index != currentItem) {
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    private void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            recycle.clearAll();
            if (itemsLayout != null) {
                itemsLayout.removeAllViews();
            }
            itemHeight = 0;
            scrollingOffset = 0;
            requestLayout();
        } else if (itemsLayout != null) {
            // Every row goes back to the caches and is bound again on the next draw.
            recycle.recycleViews(itemsLayout, firstItem, new ItemsRange(0, 0));
        }
        invalidate();
    }

    private int getItemHeight() {
        if (itemHeight != 0) {
            return itemHeight;
        }
        if (itemsLayout != null && itemsLayout.getChildAt(0) != null) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
            if (itemHeight != 0) {
                return itemHeight;
            }
        }
        return visibleItems > 0 ? getHeight() / visibleItems : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        buildViewForMeasuring();
        int width = calculateLayoutWidth(widthSize, widthMode);

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = Math.max(getItemHeight() * visibleItems, getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Puts in the rows around the current item so their size can be measured.
     */
    private void buildViewForMeasuring() {
        if (itemsLayout == null) {
            createItemsLayout();
        } else {
            recycle.recycleViews(itemsLayout, firstItem, new ItemsRange(0, 0));
        }
        int half = visibleItems / 2;
        for (int i = currentItem + half; i >= currentItem - half; i--) {
            if (addViewItem(i, true)) {
                firstItem = i;
            }
        }
    }

    private int calculateLayoutWidth(int widthSize, int mode) {
        itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = itemsLayout.getMeasuredWidth();
        if (mode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = Math.max(width, getSuggestedMinimumWidth());
            if (mode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return width;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (itemsLayout != null) {
            itemsLayout.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            if (rebuildItems()) {
                calculateLayoutWidth(getWidth(), MeasureSpec.EXACTLY);
                itemsLayout.layout(0, 0, getWidth(), getHeight());
            }
            drawItems(canvas);
            drawCenterLines(canvas);
        }
        if (gradient) {
            drawShadows(canvas);
        }
    }

    private void drawItems(Canvas canvas) {
        canvas.save();
        // Moves the current item's row to the middle, then by the scroll offset.
        int top = (currentItem - firstItem) * getItemHeight() + (getItemHeight() - getHeight()) / 2;
        canvas.translate(0, -top + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
    }

    private void drawCenterLines(Canvas canvas) {
        int center = getHeight() / 2;
        int half = getItemHeight() / 2;
        canvas.drawLine(0, center - half, getWidth(), center - half, linePaint);
        canvas.drawLine(0, center + half, getWidth(), center + half, linePaint);
    }

    private void drawShadows(Canvas canvas) {
        if (topShadow == null) {
            topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
            bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);
        }
        int edge = (getHeight() - getItemHeight()) / 2;
        topShadow.setBounds(0, 0, getWidth(), edge);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, getHeight() - edge, getWidth(), getHeight());
        bottomShadow.draw(canvas);
    }

    /**
     * Rows that can show at the current offset: those fitting above and below the middle one,
     * and those the offset brings in.
     */
    private ItemsRange getItemsRange() {
        int height = getItemHeight();
        if (height == 0) {
            return new ItemsRange(currentItem, 1);
        }
        int half = getHeight() / height / 2 + 1;
        int extra = Math.abs(scrollingOffset) / height + 1;
        return new ItemsRange(currentItem - half - extra, 2 * (half + extra) + 1);
    }

    /**
     * Drops the rows outside the range into the caches and adds the missing ones.
     *
     * @return whether the rows changed
     */
    private boolean rebuildItems() {
        ItemsRange range = getItemsRange();
        boolean updated;
        if (itemsLayout == null) {
            createItemsLayout();
            updated = true;
        } else {
            int oldCount = itemsLayout.getChildCount();
            int first = recycle.recycleViews(itemsLayout, firstItem, range);
            updated = first != firstItem || itemsLayout.getChildCount() != oldCount;
            firstItem = first;
        }
        if (itemsLayout.getChildCount() == 0) {
            firstItem = range.getFirst();
        }
        // rows above the kept ones, until an empty place above the first item
        while (firstItem > range.getFirst() && addViewItem(firstItem - 1, true)) {
            firstItem--;
            updated = true;
        }
        // rows below, skipping empty places above the first item and stopping after the last
        int start = firstItem + itemsLayout.getChildCount();
        for (int i = start; i <= range.getLast(); i++) {
            if (addViewItem(i, false)) {
                updated = true;
            } else if (itemsLayout.getChildCount() == 0) {
                firstItem = i + 1;
            } else {
                break;
            }
        }
        return updated;
    }

    private void createItemsLayout() {
        itemsLayout = new LinearLayout(getContext());
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
    }

    private boolean addViewItem(int index, boolean first) {
        View view = getItemView(index);
        if (view == null) {
            return false;
        }
        if (first) {
            itemsLayout.addView(view, 0);
        } else {
            itemsLayout.addView(view);
        }
        return true;
    }

    private View getItemView(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return null;
        }
        if (index < 0 || index >= viewAdapter.getItemsCount()) {
            return viewAdapter.getItemView(recycle.getOutOfRangeView(), itemsLayout);
        }
        return viewAdapter.getItemView(index, recycle.getRecycledView(), itemsLayout);
    }

    /**
     * Moves the rows by delta pixels; each whole row passed moves the current item one place, up
     * to the first or last item.
     */
    private void doScroll(int delta) {
        int height = getItemHeight();
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0 || height == 0) {
            return;
        }
        scrollingOffset += delta;
        int count = scrollingOffset / height;
        int pos = currentItem - count;
        int itemCount = viewAdapter.getItemsCount();
        // past half a row counts as the next item
        int fixPos = scrollingOffset % height;
        if (Math.abs(fixPos) <= height / 2) {
            fixPos = 0;
        }
        if (pos < 0) {
            count = currentItem;
            pos = 0;
        } else if (pos >= itemCount) {
            count = currentItem - itemCount + 1;
            pos = itemCount - 1;
        } else if (pos > 0 && fixPos > 0) {
            pos--;
            count++;
        } else if (pos < itemCount - 1 && fixPos < 0) {
            pos++;
            count--;
        }
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        } else {
            invalidate();
        }
        // what is left over is the part-row offset from the new current item
        scrollingOffset = offset - count * height;
        if (scrollingOffset > getHeight()) {
            scrollingOffset = scrollingOffset % getHeight() + getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && getParent() != null) {
            // keeps a scrolling parent from taking the drag
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return scroller.onTouchEvent(event);
    }
}
