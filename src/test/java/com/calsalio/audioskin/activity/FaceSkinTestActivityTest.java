/*
 * Runs the face test screen from start to finish against the simulated device and the
 * MockWebServer set up by SkinCloud. The dispatcher keeps each upload body and answers the upload
 * path with a skin type and guide, and every other path with an empty ok. setUp plugs the device
 * in, so the activity can measure as soon as it starts. The test waits for the skin type view,
 * then checks the single upload's averages and parts, the analysis on screen, and that reset
 * clears every part's success.
 */
package com.calsalio.audioskin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.SkinCloud;
import com.calsalio.audioskin.mode.PartSelectModel;
import com.calsalio.audioskin.widget.SkinPartSelectView;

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
 * The face test measures the five parts one after another with the device in the jack,
 * uploads them together and shows the analysis.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FaceSkinTestActivityTest {

    private SkinCloud cloud;
    /**
     * MockWebServer writes this from its own thread while the test thread reads it, so a
     * copy-on-write list is used.
     */
    private final List<String> uploads = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = new SkinCloud();
        cloud.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/v1/app/chairdressing/skinMeasure/uploadSkinTestResult")) {
                    uploads.add(request.getBody().readUtf8());
                    return new MockResponse().setHeader("Content-Type", "application/json").setBody(SkinCloud.ok(
                            "{\"skinTypeName\":\"Combination skin\",\"skinGuide\":\"Moisturise\"}"));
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

    @Test
    public void fivePartsUploadedTogether() throws Exception {
        // Every part reads the same 40 and 20, so the averages asserted below equal that one
        // reading.
        SkinDevice.setReading(40f, 20f);
        Intent intent = new Intent().putExtra("device_id", "skin-1").putExtra("deviceModel", SkinCloud.device());
        final FaceSkinTestActivity activity = Robolectric.buildActivity(FaceSkinTestActivity.class, intent)
                .setup().get();
        // The test treats the visible skin type view as the sign that all five parts were
        // measured, uploaded and answered.
        SkinCloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.face_skin_test_result_data_skin_type).getVisibility()
                        == View.VISIBLE;
            }
        });
        // Exactly one request is expected, since the five readings go up together rather than one
        // per part.
        assertEquals(1, uploads.size());
        String body = uploads.get(0);
        // the average of the five parts and each part's reading
        assertTrue(body, body.contains("avgWater=40.0") && body.contains("avgOil=20.0"));
        for (String part : new String[]{"11", "12", "13", "14", "15"}) {
            // The body is URL-encoded, so each part appears as the encoded form of "part":"11" and
            // so on for 12 to 15.
            assertTrue(part, body.contains("%22part%22%3A%22" + part + "%22"));
        }
        assertEquals("Combination skin", ((TextView) activity.findViewById(
                R.id.face_skin_test_result_data_skin_type)).getText().toString());
        assertEquals("Moisturise", ((TextView) activity.findViewById(R.id.skin_test_result_guide)).getText().toString());

        // test again: the parts start over
        activity.findViewById(R.id.face_skin_test_result_data_reset).performClick();
        // After reset, no part in the selector may still be marked as tested.
        for (PartSelectModel part : ((SkinPartSelectView) activity.findViewById(R.id.face_skin_test_part_select_icon))
                .getPartList()) {
            assertFalse(part.isTestSuccess());
        }
    }
}
