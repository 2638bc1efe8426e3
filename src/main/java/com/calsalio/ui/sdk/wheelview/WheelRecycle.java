package com.calsalio.ui.sdk.wheelview;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Recycle stores wheel items to reuse.
 */
public class WheelRecycle {
    // Cached items
    private List<View> recycledItems;

    // Cached items that are out of wheel
    private List<View> outOfRangeItems;

    // Wheel layout
    private WheelView wheelView;

    /**
     * Constructor
     *
     * @param wheelView the wheel view
     */
    public WheelRecycle(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    /**
     * Recycles items from specified layout. There are saved only items not included to specified range. All the
     * cached items are removed from original layout.
     *
     * @param layout      the layout containing items to be cached
     * @param firstItem   the number of first item in layout
     * @param newViewRang the range of first item in layout, and last item in layout.
     * @return the new value of first item number
     */
    public int recycleViews(LinearLayout layout, int firstItem, ItemsRange newViewRang) {
        // Children are walked in order, the item number rising by one per child. Children outside
        // the range are cached and removed, so index only advances past kept children. Example:
        // firstItem 3, children for items 3..7, range 5..7: items 3 and 4 are removed and 5 is
        // returned. Removing trailing children leaves the returned number unchanged.
        int index = 0;
        int newFirstItem = firstItem;
        while (index < layout.getChildCount()) {
            if (!newViewRang.contains(firstItem)) {
                recycleView(layout.getChildAt(index), firstItem);
                layout.removeViewAt(index);
                if (index == 0) { // first item
                    newFirstItem++;
                }
            } else {
                index++;
            }
            firstItem++;
        }
        return newFirstItem;
    }

    /**
     * Gets item view
     *
     * @return the cached view
     */
    public View getRecycledView() {
        // Returns null when nothing is cached; views come back in the order they were recycled.
        return pollFirst(recycledItems);
    }

    /**
     * Gets item view
     *
     * @return the cached view
     */
    public View getOutOfRangeView() {
        return pollFirst(outOfRangeItems);
    }

    /**
     * Clears all views
     */
    public void clearAll() {
        // Both caches are created lazily, so either may still be null.
        if (recycledItems != null) {
            recycledItems.clear();
        }
        if (outOfRangeItems != null) {
            outOfRangeItems.clear();
        }
    }

    /**
     * Adds view to specified cache. Creates a cache list if it is null.
     *
     * @param view  the view to be cached
     * @param cache the cache list
     * @return the cache list
     */
    private List<View> addToRecycle(View view, List<View> cache) {
        // Callers must keep the returned list, because a new one is made when cache is null.
        if (cache == null) {
            cache = new LinkedList<View>();
        }
        cache.add(view);
        return cache;
    }

    /**
     * Adds view to cache. Determines view type (recycled or out of range) by current items range in the wheel view
     *
     * @param view        the view to be cached
     * @param firstItem   the value of first item number
     */
    private void recycleView(View view, int firstItem) {
        final int count = wheelView.getViewAdapter().getItemsCount();

        // Items inside 0..count-1, or any item on a cyclic wheel, go to recycledItems; the rest go
        // to outOfRangeItems.
        if ((firstItem >= 0 && firstItem < count) || wheelView.isCyclic()) {
            while (firstItem < 0) {
                firstItem += count;
            }
            firstItem %= count;
            recycledItems = addToRecycle(view, recycledItems);
        } else {
            outOfRangeItems = addToRecycle(view, outOfRangeItems);
        }
    }

    /**
     * Gets first view from specified cache.
     *
     * @param cache the cache
     * @return the first view or null
     */
    private View pollFirst(List<View> cache) {
        View view = null;
        if (cache != null && cache.size() > 0) {
            view = cache.get(0);
            cache.remove(0);
        }
        return view;
    }
}
