package com.calsalio.audioskin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.SkinCloud;
import com.calsalio.basic.base.RxBus;
import com.calsalio.device.sdk.DeviceDetailSdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import rx.functions.Action1;

/**
 * Job K1: the skin device is bound through the device in the jack, and its home screen opens the
 * tests and adds its help page to the device detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SkinDetectionActivityTest {

    private SkinCloud cloud;
    private boolean bound;

    @Before
    public void setUp() throws Exception {
        cloud = new SkinCloud();
        cloud.plugInDevice();
    }

    @After
    public void tearDown() throws Exception {
        RxBus.getInstance().clear(getClass());
        DeviceDetailSdkManager.getInstance().clear();
        cloud.close();
    }

    @Test
    public void bindThenHomeOpensTestsAndHelp() throws Exception {
        cloud.server.enqueue(new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(SkinCloud.ok("{\"deviceId\":\"skin-1\"}")));
        RxBus.getInstance().register("BIND_SUCCESS", new Action1<Object>() {
            @Override
            public void call(Object o) {
                bound = true;
            }
        }, getClass());
        final AudioSkinBindActivity bind = Robolectric.buildActivity(AudioSkinBindActivity.class).setup().get();
        SkinCloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bound && bind.isFinishing();
            }
        });
        RecordedRequest request = cloud.server.takeRequest();
        assertTrue(request.getPath(), request.getPath().startsWith("/v1/device/bind?")
                && request.getPath().contains("productId=1691") && request.getPath().contains("mac=FFFFFFFFFFFF"));

        Intent intent = new Intent().putExtra("device_id", "skin-1").putExtra("deviceModel", SkinCloud.device());
        SkinDetectionActivity home = Robolectric.buildActivity(SkinDetectionActivity.class, intent).setup().get();
        home.findViewById(R.id.layout_water_oil_test).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleSkinTestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("skin-1", next.getStringExtra("device_id"));

        // the help row it adds to the device detail opens the product's help page
        assertEquals(2, DeviceDetailSdkManager.getInstance().getFirstColumn().size());
        DeviceDetailSdkManager.getInstance().getFirstColumn().get(1).getColumnOnClick().onClick(null);
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(CommonBrowseActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra("url").endsWith("/deviceHelp.html#/31-1"));
    }
}
