/*
 * Checks GroupedRecyclerViewAdapter's position mapping with no RecyclerView and no context. The
 * test adapter has three groups whose child counts and header and footer flags come from arrays;
 * its layouts and binds are empty because no views are created. One test reads each flat
 * position's row type, group and child index; the other changes a child count in the array, then
 * notifies, and records the ranges the adapter reports.
 */
package com.calsalio.recyclerview.group;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Where a grouped adapter places each group's header, children and footer.
 */
public class GroupedRecyclerViewAdapterTest {

    /** group i: children[i] children, a header when headers[i], a footer when footers[i] */
    static class Adapter extends GroupedRecyclerViewAdapter<Integer> {
        final int[] children;
        final boolean[] headers;
        final boolean[] footers;

        Adapter(int[] children, boolean[] headers, boolean[] footers) {
            // No context is passed; only counting, mapping and notify methods are called, and the
            // three integers just fix the group count at three.
            super(null, Arrays.asList(0, 1, 2));
            this.children = children;
            this.headers = headers;
            this.footers = footers;
        }

        @Override
        public int getGroupCount() {
            return getGroups().size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return children[groupPosition];
        }

        @Override
        public boolean hasHeader(int groupPosition) {
            return headers[groupPosition];
        }

        @Override
        public boolean hasFooter(int groupPosition) {
            return footers[groupPosition];
        }

        @Override
        public int getHeaderLayout(int viewType) {
            return 0;
        }

        @Override
        public int getFooterLayout(int viewType) {
            return 0;
        }

        @Override
        public int getChildLayout(int viewType) {
            return 0;
        }

        @Override
        public void onBindHeaderViewHolder(HelperRecyclerViewHolder holder, int groupPosition, Integer group) {
        }

        @Override
        public void onBindFooterViewHolder(HelperRecyclerViewHolder holder, int groupPosition, Integer group) {
        }

        @Override
        public void onBindChildViewHolder(HelperRecyclerViewHolder holder, int groupPosition, int childPosition, Integer group) {
        }
    }

    @Test
    public void rowsFollowEachGroupsHeaderChildrenAndFooter() {
        // group 0: no header, 2 children, footer; group 1: header only; group 2: header, 1 child
        Adapter adapter = new Adapter(new int[]{2, 0, 1},
                new boolean[]{false, true, true}, new boolean[]{true, false, false});
        // Group 0 gives 2 children and a footer (3 rows), group 1 only a header (1), group 2 a
        // header and a child (2): 6 in all.
        assertEquals(6, adapter.getItemCount());
        int[] types = new int[6];
        int[] groups = new int[6];
        int[] childIndexes = new int[6];
        for (int position = 0; position < 6; position++) {
            types[position] = adapter.getItemViewType(position);
            groups[position] = adapter.getGroupPositionForPosition(position);
            // The child index is asked for within the group found at the same position; header and
            // footer rows give -1.
            childIndexes[position] = adapter.getChildPositionInGroup(groups[position], position);
        }
        int h = GroupedRecyclerViewAdapter.TYPE_HEADER;
        int c = GroupedRecyclerViewAdapter.TYPE_CHILD;
        int f = GroupedRecyclerViewAdapter.TYPE_FOOTER;
        assertArrayEquals(new int[]{c, c, f, h, h, c}, types);
        assertArrayEquals(new int[]{0, 0, 0, 1, 2, 2}, groups);
        assertArrayEquals(new int[]{0, 1, -1, -1, -1, 0}, childIndexes);
        // Position 6 is one past the last row and maps to no group.
        assertEquals(-1, adapter.getGroupPositionForPosition(6));
    }

    @Test
    public void collapsedGroupRemovesTheChildrenTheListLastShowed() {
        Adapter adapter = new Adapter(new int[]{1, 3, 1},
                new boolean[]{true, true, true}, new boolean[]{false, false, false});
        final List<int[]> changes = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                changes.add(new int[]{1, positionStart, itemCount});
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                changes.add(new int[]{-1, positionStart, itemCount});
            }
        });
        // This first count lets the adapter see group 1 with three children at rows 3 to 5, after
        // group 0's header and child at 0 and 1 and group 1's header at 2.
        adapter.getItemCount();
        // collapsing clears the count before telling the adapter
        adapter.children[1] = 0;
        adapter.notifyChildrenRemoved(1);
        // After the removal the rows are 1+1 for group 0, 1+0 for group 1 and 1+1 for group 2, so
        // 5.
        assertEquals(5, adapter.getItemCount());
        adapter.children[1] = 2;
        adapter.notifyChildrenInserted(1);
        // The removal reports rows 3 to 5, the three children seen before, although the array
        // already says 0; the insert then reports two rows from 3.
        assertArrayEquals(new int[]{-1, 3, 3}, changes.get(0));
        assertArrayEquals(new int[]{1, 3, 2}, changes.get(1));
    }
}
