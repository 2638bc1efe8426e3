/*
 * Stacks several widgets in one vertical root inside a FragmentActivity and drives each in turn: a
 * pull-to-refresh list backed by a helper adapter, a swipe menu row, a grouped list and a tab
 * strip over a pager. Touches are synthesized as single MotionEvents sent through
 * dispatchTouchEvent, and idle advances the main looper so layout, scrolls and settle animations
 * finish before each assertion. The steps share the root and run in order, so each later view is
 * added below the earlier ones. The nested adapters are package-visible and reused by
 * XRecyclerViewTest.
 */
package com.calsalio.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.recyclerview.group.GroupedRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;
import com.calsalio.smarttab.SmartTabLayout;
import com.calsalio.smarttab.v4.FragmentPagerItemAdapter;
import com.calsalio.smarttab.v4.FragmentPagerItems;
import com.calsalio.smarttab.viewpager.SlidingViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list shows a helper adapter's items, refreshes and loads more through its listener,
 * a swipe menu opens, a grouped adapter places headers and children, a tab strip switches pages.
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclerViewJobTest {

    /**
     * Binds each string into text1 of the platform's simple list item layout, one row per item.
     */
    static class TextAdapter extends HelperRecyclerViewAdapter<String> {
        TextAdapter(Activity activity) {
            super(activity, android.R.layout.simple_list_item_1);
        }

        @Override
        protected void HelperBindData(HelperRecyclerViewHolder holder, int position, String item) {
            holder.setText(android.R.id.text1, item);
        }
    }

    /**
     * A group is a title plus the list Arrays.asList builds over the given children, a fixed-size
     * list.
     */
    static class Group {
        final String title;
        final List<String> children;

        Group(String title, String... children) {
            this.title = title;
            this.children = Arrays.asList(children);
        }
    }

    /**
     * Every group has a header and only group 0 has a footer; all three row kinds share one simple
     * layout and differ only in the text bound into it.
     */
    static class GroupAdapter extends GroupedRecyclerViewAdapter<Group> {
        GroupAdapter(Activity activity, List<Group> groups) {
            super(activity, groups);
        }

        @Override
        public int getGroupCount() {
            return getGroups().size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getGroup(groupPosition).children.size();
        }

        @Override
        public boolean hasHeader(int groupPosition) {
            return true;
        }

        @Override
        public boolean hasFooter(int groupPosition) {
            return groupPosition == 0;
        }

        @Override
        public int getHeaderLayout(int viewType) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public int getFooterLayout(int viewType) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public int getChildLayout(int viewType) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void onBindHeaderViewHolder(HelperRecyclerViewHolder holder, int groupPosition, Group group) {
            holder.setText(android.R.id.text1, "header " + group.title);
        }

        @Override
        public void onBindFooterViewHolder(HelperRecyclerViewHolder holder, int groupPosition, Group group) {
            holder.setText(android.R.id.text1, "footer " + group.title);
        }

        @Override
        public void onBindChildViewHolder(HelperRecyclerViewHolder holder, int groupPosition, int childPosition, Group group) {
            holder.setText(android.R.id.text1, group.children.get(childPosition));
        }
    }

    /**
     * Each page is an empty view; the tab check only looks at which page is current. The class is
     * public and static so the fragment framework can create it from its class.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle state) {
            return new View(getContext());
        }
    }

    /**
     * Returns count strings numbered from from, e.g. items(30, 10) gives "item 30" to "item 39",
     * so a load continues the numbering after the current items.
     */
    private static List<String> items(int from, int count) {
        List<String> list = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            list.add("item " + i);
        }
        return list;
    }

    /**
     * Down time and event time both use the current uptime; the event is recycled after dispatch
     * because MotionEvent.obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String textAt(RecyclerView list, int adapterPosition) {
        // Works only for positions the list has laid out, since findViewHolderForAdapterPosition
        // returns null for the others; positions count the list's own extra rows.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(adapterPosition);
        return ((TextView) holder.itemView.findViewById(android.R.id.text1)).getText().toString();
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis, running every posted and delayed task
        // that falls due, such as scroll and header animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void listRefreshesLoadsMoreSwipesGroupsAndSwitchesTabs() {
        // setup takes the activity through create, start and resume, so views added to it later
        // are measured and laid out.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);

        // a helper adapter's items in a pull-to-refresh list, after its refresh header
        XRecyclerView list = new XRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        final TextAdapter adapter = new TextAdapter(activity);
        // A one-element array lets the anonymous listener bump a count the test reads afterwards.
        final int[] refreshes = {0};
        list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }

            @Override
            public void onLoadMore() {
                // Appends ten items numbered from the current count, so the first load turns 30
                // items into 40.
                adapter.addItemsToLast(items(adapter.getItemCount(), 10));
            }
        });
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        adapter.setListAll(items(0, 30));
        idle(0);
        // Position 0 of the list's own adapter is the refresh header, so the adapter's first item
        // shows at position 1.
        assertEquals("item 0", textAt(list, 1));

        // pulling down past the header's height and letting go asks for a refresh
        touch(list, MotionEvent.ACTION_DOWN, 50, 10);
        // Seven moves from y 40 to 640 in steps of 100 drag the list 630 pixels down from the
        // touch at 10.
        for (int y = 40; y <= 640; y += 100) {
            touch(list, MotionEvent.ACTION_MOVE, 50, y);
        }
        touch(list, MotionEvent.ACTION_UP, 50, 640);
        // Releasing the pull calls onRefresh exactly once; refreshComplete then closes the header,
        // and idling 1000 ms lets that finish before the next scroll.
        assertEquals(1, refreshes[0]);
        list.refreshComplete();
        idle(1000);

        // scrolled to the end, the list asks for more and shows it
        list.smoothScrollToPosition(31);
        idle(3000);
        // Exactly 40 items shows that onLoadMore ran once by the time the scroll settled;
        // loadMoreComplete then ends the loading state.
        assertEquals(40, adapter.getItemCount());
        list.loadMoreComplete();

        // dragging a row to the left opens its menu
        SwipeMenuLayout row = new SwipeMenuLayout(activity);
        TextView content = new TextView(activity);
        // The content view needs the smContentView id; the second child, 80 pixels wide, is the
        // menu.
        content.setId(R.id.smContentView);
        row.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
        row.addView(new TextView(activity), new ViewGroup.LayoutParams(80, 60));
        root.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60));
        idle(0);
        assertFalse(row.isOpen());
        // Drags left from x 200 to 120 in four moves of 20 pixels, 80 pixels in total, then lifts.
        touch(row, MotionEvent.ACTION_DOWN, 200, 30);
        for (int x = 180; x >= 120; x -= 20) {
            touch(row, MotionEvent.ACTION_MOVE, x, 30);
        }
        touch(row, MotionEvent.ACTION_UP, 120, 30);
        idle(500);
        assertTrue(row.isOpen());
        // Open means the row has scrolled by exactly the menu's width of 80.
        assertEquals(80, row.getScrollX());

        // a grouped adapter: each group's header, its children, then its footer
        RecyclerView groupList = new RecyclerView(activity);
        groupList.setLayoutManager(new LinearLayoutManager(activity));
        groupList.setAdapter(new GroupAdapter(activity,
                Arrays.asList(new Group("A", "a1", "a2"), new Group("B", "b1"))));
        root.addView(groupList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600));
        idle(0);
        // Six rows, because both groups have headers and only group 0 adds a footer after its
        // children.
        String[] expected = {"header A", "a1", "a2", "footer A", "header B", "b1"};
        assertEquals(expected.length, groupList.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], textAt(groupList, i));
        }

        // a tap on a tab shows its page
        SlidingViewPager pager = new SlidingViewPager(activity);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        // Swipe paging is turned off on the pager; the tap on the tab below still has to switch
        // the page.
        pager.setPagingEnabled(false);
        pager.setAdapter(new FragmentPagerItemAdapter(activity.getSupportFragmentManager(),
                FragmentPagerItems.with(activity)
                        .add("Day", PageFragment.class)
                        .add("Week", PageFragment.class)
                        .add("Month", PageFragment.class)
                        .create()));
        SmartTabLayout tabs = new SmartTabLayout(activity);
        // Index 0 puts the tab strip above every view added before it.
        root.addView(tabs, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48));
        tabs.setViewPager(pager);
        idle(0);
        // The strip is the tab layout's first child and holds one TextView per page in adapter
        // order, so index 2 is the third page.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals("Month", ((TextView) strip.getChildAt(2)).getText().toString());
        strip.getChildAt(2).performClick();
        idle(500);
        // The tap makes page 2 current and moves the selection off the first tab onto the tapped
        // one.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(strip.getChildAt(2).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
    }
}
