/*
 * Runs the skin device flow under Robolectric against SkinCloud's mock server. The bind activity
 * sends one bind request and raises BIND_SUCCESS on RxBus. The home screen is then built with the
 * returned id, and its click targets are checked through the intents they start. The rows it
 * registers in DeviceDetailSdkManager are checked twice: by calling their click handlers directly,
 * and as DeviceDetailActivity renders them. RxBus subscriptions and the manager's columns are
 * shared singletons, so tearDown empties both before the next test.
 */
package com.calsalio.audioskin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.SkinCloud;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.sdk.DeviceDetailSdkManager;
import com.calsalio.device.ui.DeviceDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import rx.functions.Action1;

/**
 * The skin device is bound through the device in the jack, and its home screen opens the
 * tests and adds its help page to the device detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SkinDetectionActivityTest {

    /**
     * Mock server wrapper; it is rebuilt in setUp and closed in tearDown, so each test gets its
     * own server and request queue.
     */
    private SkinCloud cloud;
    /**
     * Set by the BIND_SUCCESS subscriber and polled by the first await, together with the bind
     * activity finishing.
     */
    private boolean bound;

    @Before
    public void setUp() throws Exception {
        cloud = new SkinCloud();
        cloud.plugInDevice();
    }

    @After
    public void tearDown() throws Exception {
        // The subscriber below is registered with getClass() as its tag, so clearing by the same
        // tag drops it.
        RxBus.getInstance().clear(getClass());
        // The home screen adds its rows to this singleton, and the test expects exactly two, so
        // rows left from another test would break that count.
        DeviceDetailSdkManager.getInstance().clear();
        cloud.close();
    }

    @Test
    public void bindThenHomeOpensTestsAndHelp() throws Exception {
        // Only one response is queued, and it answers the bind call; SkinCloud.ok wraps the data
        // object with the returned deviceId.
        cloud.server.enqueue(new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(SkinCloud.ok("{\"deviceId\":\"skin-1\"}")));
        RxBus.getInstance().register("BIND_SUCCESS", new Action1<Object>() {
            @Override
            public void call(Object o) {
                bound = true;
            }
        }, getClass());
        // setup() runs the lifecycle through resume, and that is where the bind request goes out.
        final AudioSkinBindActivity bind = Robolectric.buildActivity(AudioSkinBindActivity.class).setup().get();
        // Waiting for both the event and finish() means the bind reply was handled before the
        // recorded request is inspected.
        SkinCloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bound && bind.isFinishing();
            }
        });
        // With one queued response, the first recorded request is the bind call; its query must
        // carry the product id and mac checked below.
        RecordedRequest request = cloud.server.takeRequest();
        assertTrue(request.getPath(), request.getPath().startsWith("/v1/device/bind?")
                && request.getPath().contains("productId=1691") && request.getPath().contains("mac=FFFFFFFFFFFF"));

        DeviceBean device = SkinCloud.device();
        device.setProductId(1691);
        // The device bean goes in as the deviceModel extra, beside the id the bind returned; the
        // home screen passes device_id on to the test screen.
        Intent intent = new Intent().putExtra("device_id", "skin-1").putExtra("deviceModel", device);
        SkinDetectionActivity home = Robolectric.buildActivity(SkinDetectionActivity.class, intent).setup().get();
        home.findViewById(R.id.layout_water_oil_test).performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's record, so later
        // calls only see activities started after this point.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleSkinTestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("skin-1", next.getStringExtra("device_id"));

        // the help row it adds to the device detail opens the product's help page
        assertEquals(2, DeviceDetailSdkManager.getInstance().getFirstColumn().size());
        // Index 1 is the help row; index 0, the after-sale row, is used at the end.
        DeviceDetailSdkManager.getInstance().getFirstColumn().get(1).getColumnOnClick().onClick(null);
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(CommonBrowseActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra("url").endsWith("/deviceHelp.html#/31-1"));

        // the device detail page, opened from the top bar, shows the after-sale and help rows
        cloud.app.getApplicationInfo().nativeLibraryDir = cloud.app.getCacheDir().getPath();
        AppDelegate.initHttp(cloud.app);
        home.findViewById(R.id.ui_top_bar_right_image).performClick();
        // The intent recorded for the top-bar click is used directly to build the detail activity.
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The row names are joined with ';' so that a failing assertion prints every row that was
        // found.
        String rows = "";
        ViewGroup first = detail.findViewById(R.id.device_detail_first_info);
        for (int i = 0; i < first.getChildCount(); i++) {
            rows += ((TextView) first.getChildAt(i).findViewById(R.id.device_detail_item_name))
                    .getText() + ";";
        }
        assertTrue(rows, rows.contains(home.getString(R.string.setting_sale_service))
                && rows.contains(home.getString(R.string.setting_help_txt)));

        // the after-sale row tells the service's phone number
        DeviceDetailSdkManager.getInstance().getFirstColumn().get(0).getColumnOnClick().onClick(null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.phone_number), ((TextView) prompt.findViewById(
                com.calsalio.ui.sdk.R.id.common_dialog_message)).getText().toString());
        assertEquals(home.getString(R.string.i_know), ((TextView) prompt.findViewById(
                com.calsalio.ui.sdk.R.id.tv_common_dialog_confirm)).getText().toString());
    }
}
