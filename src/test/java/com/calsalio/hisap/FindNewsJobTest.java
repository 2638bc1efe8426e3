package com.calsalio.hisap;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calsalio.hisap.ui.activity.MainActivity;
import com.calsalio.hisap.ui.activity.NewsDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cloud.CloudServer;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job A6: the Find tab lists the cloud's news; a news item opens its detail page with its id.
 */
@RunWith(RobolectricTestRunner.class)
public class FindNewsJobTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudServer("app-secret");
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
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_find).performClick();
        View[] row = new View[1];
        await(() -> (row[0] = row(main.findViewById(R.id.find_list), "Smart lights")) != null);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the screen started on its own
        }
        row[0].performClick();
        android.content.Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("newsId"));
    }

    private static View row(RecyclerView list, String title) {
        if (list == null) {
            return null;
        }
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
