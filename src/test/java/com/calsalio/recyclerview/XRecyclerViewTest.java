/*
 * Tests how XRecyclerView's wrapping adapter shifts inserts from the inner adapter past the rows
 * it puts before the items, and which states keep onLoadMore from firing when the list rests at
 * its end. Each test builds its own list and adapter, and calls onScrollStateChanged directly
 * instead of scrolling.
 */
package com.calsalio.recyclerview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows an XRecyclerView puts around its adapter, and when it asks for more.
 */
@RunWith(RobolectricTestRunner.class)
public class XRecyclerViewTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh activity
     * from this field.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static List<String> items(int count) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add("item " + i);
        }
        return list;
    }

    @Test
    public void adapterChangesLandAfterTheRefreshHeaderAndHeaderViews() {
        XRecyclerView list = new XRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerViewJobTest.TextAdapter adapter = new RecyclerViewJobTest.TextAdapter(activity);
        adapter.setListAll(items(3));
        list.setAdapter(adapter);
        list.addHeaderView(new View(activity));
        final List<int[]> inserted = new ArrayList<>();
        // The observer is registered on the list's wrapping adapter, not on the helper adapter, so
        // it sees positions after the extra rows.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(new int[]{positionStart, itemCount});
            }
        });
        adapter.addItemsToLast(items(2));
        // refresh header, header view, 5 items, load-more footer
        assertEquals(8, list.getAdapter().getItemCount());
        // The inner insert at 3 for 2 items arrives at 5, shifted by one for the refresh header
        // and one for the header view.
        assertArrayEquals(new int[]{5, 2}, inserted.get(0));
    }

    @Test
    public void noLoadMoreWhileRefreshingOrWhenThereIsNoMore() {
        XRecyclerView list = new XRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerViewJobTest.TextAdapter adapter = new RecyclerViewJobTest.TextAdapter(activity);
        adapter.setListAll(items(30));
        list.setAdapter(adapter);
        final int[] loads = {0};
        list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));
        activity.setContentView(root);
        // Position 31 is the footer after the refresh header and 30 items; idling runs the layout
        // so the list is at its end before the checks.
        list.scrollToPosition(31);
        shadowOf(Looper.getMainLooper()).idle();

        // While the list is refreshing, an idle scroll state at the end must not ask for more.
        list.setRefreshing(true);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(0, loads[0]);
        list.refreshComplete();
        // Idling 300 ms after refreshComplete lets the refresh end, so the next check tests only
        // the no-more flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        list.setNoMore(true);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(0, loads[0]);
        list.setNoMore(false);
        // With both blocks lifted the same idle state at the end calls onLoadMore exactly once.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);
    }
}
