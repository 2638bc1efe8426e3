/*
 * Checks the upload cache of the single-part test. The dispatcher refuses every request with a
 * non-zero code until accept is set, and records each history-upload body. The cache under CACHE
 * is emptied in setUp, so only this test's results count. resend waits for one new history upload
 * and then 500 ms more, so the cache read after it reflects the cloud's answer. SkinDevice's
 * battery is set statically, so tearDown puts it back for later tests.
 */
package com.calsalio.audioskin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.SkinCloud;
import com.calsalio.audioskin.activity.SingleSkinTestActivity;
import com.calsalio.audioskin.common.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import skindevice.SkinDevice;

/**
 * Rules of the single-part test: a result the cloud refuses is kept and sent again with the
 * history upload until the cloud takes it; a low battery reading is shown while testing; a field
 * without a getter is left out of the uploaded fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SingleSkinTestModeTest {

    /**
     * Storage key shared with the code under test; Utils.loadObject returns null once the kept
     * results are removed.
     */
    private static final String CACHE = "BTWaterOilTestDataUpload";
    private SkinCloud cloud;
    /**
     * Flipped on the test thread and read on the server's dispatch thread.
     */
    private volatile boolean accept;
    private final List<String> history = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = new SkinCloud();
        Utils.removeCache(cloud.app, CACHE);
        cloud.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/v1/app/chairdressing/partMeasure/addHistoryPartMesureData")) {
                    // Only bodies sent to the history path are kept. The first upload goes to
                    // another path: after two resends exactly two bodies are recorded.
                    history.add(request.getBody().readUtf8());
                }
                // Every path gets the same answer, so the first upload and each resend are all
                // refused until accept is set.
                String body = accept ? SkinCloud.ok("{}") : "{\"code\":100022000,\"msg\":\"busy\"}";
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Restores the battery reading the test changed to 9.
        SkinDevice.setBattery(3);
        cloud.close();
    }

    /** Sends the kept results as a new single test does, and waits until the cloud answered. */
    private void resend(Activity context) throws Exception {
        // The count before sending, so the wait finishes only on a request this call caused.
        final int sent = history.size();
        // Building a mode and switching it to part mode sends the kept results; the instance is
        // not kept.
        new SingleSkinTestMode(context, SkinCloud.device(), null).setPartMode(true);
        SkinCloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.size() > sent;
            }
        });
        final long until = System.currentTimeMillis() + 500;
        SkinCloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > until;
            }
        });
    }

    @Test
    public void refusedResultKeptAndResentUntilTaken() throws Exception {
        cloud.plugInDevice();
        // The fixed reading is the value looked for later in the cache and in the uploads; the
        // battery value 9 must show the low-power view.
        SkinDevice.setReading(33.3f, 11.1f);
        SkinDevice.setBattery(9);
        Intent intent = new Intent().putExtra("device_id", "skin-1").putExtra("deviceModel", SkinCloud.device());
        final SingleSkinTestActivity activity = Robolectric.buildActivity(SingleSkinTestActivity.class, intent)
                .setup().get();
        RecyclerView parts = activity.findViewById(R.id.single_skin_test_part_select);
        parts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        parts.layout(0, 0, 1080, 300);
        // The first part row starts a test; the cache check shows it is part 11.
        parts.findViewHolderForAdapterPosition(0).itemView.performClick();
        final TextView describe = activity.findViewById(R.id.single_skin_test_process_describe);
        // The failure prompt appears once the cloud has refused the first upload.
        SkinCloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.skin_test_upload_fail_prompt).equals(describe.getText().toString());
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.single_skin_test_low_power).getVisibility());
        String cached = Utils.loadObject(cloud.app, CACHE);
        // Kept results store numbers as quoted strings, such as "water":"33.3".
        assertTrue(cached, cached.contains("\"water\":\"33.3\"") && cached.contains("\"part\":\"11\""));

        // refused again: still kept
        resend(activity);
        assertTrue(history.get(0), history.get(0).contains("33.3"));
        assertNotNull(Utils.loadObject(cloud.app, CACHE));

        // taken: sent once more and no longer kept
        accept = true;
        // With accept set, the same kept result is sent once more and then deleted.
        resend(activity);
        assertEquals(2, history.size());
        assertTrue(history.get(1), history.get(1).contains("33.3"));
        assertNull(Utils.loadObject(cloud.app, CACHE));
    }

    /** A result field without a getter is left out of the upload, and the fields after it are still sent. */
    @Test
    public void uploadFieldsLeaveOutAFieldWithoutGetterAndKeepTheRest() {
        assertEquals("{water=33.3}", Utils.toFieldMap(new Reading()).toString());
    }

    /** A result whose first field has no getter. */
    public static class Reading {
        private String note = "kept on the phone";
        private String water = "33.3";

        public String getWater() {
            return water;
        }
    }
}
