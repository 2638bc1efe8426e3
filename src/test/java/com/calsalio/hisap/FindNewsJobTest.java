/*
 * Drives MainActivity's Find tab against a CloudServer seeded with two news items and two adverts.
 * It checks that tapping a listed item starts NewsDetailActivity with that item's id, and that the
 * banner pager turns twice in twelve seconds. setUp starts a fresh CloudServer through AppCloud
 * and tearDown stops it, so no test sees another's data. The row helper lays out the list and
 * searches its rows by title, and await repeats that search until a row is found.
 */
package com.calsalio.hisap;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsalio.hisap.constant.AppConstant;
import com.calsalio.hisap.ui.activity.MainActivity;
import com.calsalio.hisap.ui.activity.NewsDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cloud.CloudServer;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Find tab lists the cloud's news; a news item opens its detail page with its id; the
 * banner turns its adverts every five seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class FindNewsJobTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // The cloud is built with the app's own AppConstant.APP_SECRET, so the requests the app
        // signs with that secret are accepted.
        cloud = new CloudServer(AppConstant.APP_SECRET);
        AppCloud.start(cloud);
    }

    @After
    public void tearDown() {
        AppCloud.stop(cloud);
    }

    @Test
    public void newsListOpensDetail() throws Exception {
        cloud.addNews("Spring cleaning", "How to descale a kettle");
        cloud.addNews("Smart lights", "Scenes for the evening");
        // Both adverts share the key "113" and differ only in their last argument, which the
        // banner check below relies on: the pager must end up with exactly two pages.
        cloud.addAdv("113", "Spring", "", 5, 1);
        cloud.addAdv("113", "Summer", "", 5, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_find).performClick();
        View[] row = new View[1];
        // The found row goes into a one-element array because the lambda cannot assign a local
        // variable. await keeps calling row until the list has loaded "Smart lights".
        await(() -> (row[0] = row(main.findViewById(R.id.find_list), "Smart lights")) != null);
        // Emptying the started-activity queue here means the next getNextStartedActivity can only
        // return what the row click starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the screen started on its own
        }
        row[0].performClick();
        android.content.Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // "Smart lights" was the second news item added, and the test expects its id to be "2", so
        // ids follow the order of addNews.
        assertEquals("2", detail.getStringExtra("newsId"));

        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.find_banner)).getChildAt(0);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        int[] turns = new int[1];
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                turns[0]++;
            }
        });
        // With adverts turning every five seconds, twelve seconds of main-looper time fire turns
        // at 5 s and 10 s, giving the expected count of 2. The listener is added only after the
        // adapter holds both pages, so earlier turns are not counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(2, turns[0]);
    }

    private static View row(RecyclerView list, String title) {
        // find_list can be absent before the Find fragment's view exists. Returning null treats
        // that as "not found yet", and await tries again.
        if (list == null) {
            return null;
        }
        // Robolectric does not lay views out on its own. Measuring with spec 0 (unspecified) and
        // laying out into a fixed 480×3000 box makes the RecyclerView bind its rows. Rows below
        // 3000 px would not be searched.
        list.measure(0, 0);
        list.layout(0, 0, 480, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.list_title);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
