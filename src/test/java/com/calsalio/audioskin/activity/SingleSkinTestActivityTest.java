/*
 * Tests the single-part test screen with the simulated device and the MockWebServer set up by
 * SkinCloud. Every request is recorded; the part upload path gets a skin analysis back and other
 * paths get an empty ok. One test opens the screen with the device already in. The other unplugs
 * the device first and plugs it in after the screen is open. Both tap the left cheek through the
 * shared helper, wait for the result view and check the upload that followed.
 */
package com.calsalio.audioskin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.SkinCloud;
import com.calsalio.audioskin.common.Constants;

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
 * With the skin device plugged in, a part is chosen, the device's reading is uploaded and
 * the result bars are shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SingleSkinTestActivityTest {

    private SkinCloud cloud;
    /**
     * MockWebServer fills this from its own thread while the test thread reads it, so a
     * copy-on-write list is used.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = new SkinCloud();
        cloud.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                if (request.getPath().startsWith("/v1/app/chairdressing/partMeasure/uploadPartSkinTestResult")) {
                    return new MockResponse().setHeader("Content-Type", "application/json").setBody(SkinCloud.ok(
                            "{\"skinTypeName\":\"Normal skin\",\"skinAreaRank\":70,\"skinProblem\":\"None\"}"));
                }
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(SkinCloud.ok("{}"));
            }
        });
        cloud.plugInDevice();
    }

    @After
    public void tearDown() throws Exception {
        cloud.close();
    }

    /**
     * Returns the first recorded request whose path starts with the given prefix, or null if none
     * came; a query string after the prefix still matches.
     */
    private RecordedRequest request(String path) {
        for (RecordedRequest r : requests) {
            if (r.getPath().startsWith(path)) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void partReadingUploadedAndShown() throws Exception {
        SkinDevice.setReading(55.5f, 20.25f);
        Intent intent = new Intent().putExtra("device_id", "skin-1").putExtra("deviceModel", SkinCloud.device());
        final SingleSkinTestActivity activity = Robolectric.buildActivity(SingleSkinTestActivity.class, intent)
                .setup().get();
        TextView describe = activity.findViewById(R.id.single_skin_test_process_describe);
        // Before any tap, the screen asks for a part to be chosen.
        assertEquals(activity.getString(R.string.water_oil_device_select_part), describe.getText().toString());

        tapLeftCheekAndAwaitResult(activity);
        RecordedRequest upload = request("/v1/app/chairdressing/partMeasure/uploadPartSkinTestResult");
        String body = upload.getBody().readUtf8();
        // The reading set as 20.25 is expected in the body as oil=20.2, and part=13 goes with the
        // left cheek tapped at adapter position 1.
        assertTrue(body, body.contains("water=55.5") && body.contains("oil=20.2") && body.contains("part=13")
                && body.contains("skinMeterId=skin-1"));

        // water and oil bars (no elasticity reading), the server's analysis beside them
        ViewGroup bars = activity.findViewById(R.id.single_skin_test_result_data_segmented);
        assertEquals(2, bars.getChildCount());
        // The first bar is water, and its value is shown as the reading followed by a percent
        // sign.
        assertEquals("55.5%", ((TextView) bars.getChildAt(0)
                .findViewById(R.id.single_skin_test_result_segmented_type_value)).getText().toString());
        // The skin type name comes straight from the server's reply set up in the dispatcher.
        assertEquals("Normal skin", ((TextView) activity.findViewById(
                R.id.single_skin_test_result_data_type_name)).getText().toString());
    }

    @Test
    public void devicePluggedInAfterOpeningMeasuresPart() throws Exception {
        // The device is pulled out first so the screen opens without it. Waiting for debugEnabled
        // to turn false confirms that SkinCloud's status listener saw the removal.
        SkinDevice.pullOut(cloud.app);
        SkinCloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Constants.debugEnabled;
            }
        });
        Intent intent = new Intent().putExtra("device_id", "skin-1").putExtra("deviceModel", SkinCloud.device());
        final SingleSkinTestActivity activity = Robolectric.buildActivity(SingleSkinTestActivity.class, intent)
                .setup().get();
        SkinDevice.plugIn(cloud.app);
        SkinCloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test treats the part-select cover going away as the screen noticing the
                // device.
                return activity.findViewById(R.id.single_skin_test_part_select_cover).getVisibility() == View.GONE;
            }
        });

        tapLeftCheekAndAwaitResult(activity);
        // The upload's presence shows that a part measured after a late plug-in still goes to the
        // server.
        assertTrue(request("/v1/app/chairdressing/partMeasure/uploadPartSkinTestResult") != null);
    }

    /** taps the left cheek in the part list and waits for the measured result */
    private static void tapLeftCheekAndAwaitResult(final SingleSkinTestActivity activity) throws Exception {
        RecyclerView parts = activity.findViewById(R.id.single_skin_test_part_select);
        // A RecyclerView creates view holders only during layout, so it is measured and laid out
        // by hand here; without this, findViewHolderForAdapterPosition returns null.
        parts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        parts.layout(0, 0, 1080, 300);
        parts.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Looks up the segmented result view until it exists, so the wait ends when the result
        // layout appears, not after a fixed time.
        SkinCloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.single_skin_test_result_data_segmented) != null;
            }
        });
    }
}
