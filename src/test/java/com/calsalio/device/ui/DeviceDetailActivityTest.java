package com.calsalio.device.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.DeviceCloud;
import com.calsalio.device.sdk.DeviceDetailSdkManager;
import com.calsalio.device.sdk.callback.IDetailUnBindEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job D1: the detail page shows the cloud's device info and firmware versions, and unbinding
 * (after the confirm dialog) asks the cloud, tells the SDK listener and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceDetailActivityTest {
    private DeviceCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = DeviceCloud.start();
    }

    @After
    public void tearDown() throws Exception {
        DeviceDetailSdkManager.getInstance().setDetailEvent(null);
        cloud.stop();
    }

    @Test
    public void showsInfoAndFirmwareThenUnbinds() throws Exception {
        cloud.answer("/device/getDeviceInfo", "{\"deviceId\":\"dev1\",\"deviceName\":\"Kitchen purifier\","
                + "\"productCode\":\"P-1024\",\"macAddress\":\"A1B2C3D4E5F6\",\"roomName\":\"Kitchen\"}")
                .answer("/device/upgrade/check", "{\"oldDeviceVersion\":\"1.0.1\",\"newDeviceVersion\":\"1.0.2\","
                        + "\"deviceVersionId\":7}")
                .answer("/device/unbind", "\"unbound\"");
        final List<String> events = new CopyOnWriteArrayList<>();
        DeviceDetailSdkManager.getInstance().setDetailEvent(new IDetailUnBindEvent() {
            @Override
            public void onEvent(String result) {
                events.add(result);
            }
        });
        DeviceBean bean = new DeviceBean();
        bean.setDeviceId("dev1");
        bean.setDeviceName("purifier");
        bean.setModuleType(1);
        bean.setModuleId(30);
        Intent intent = new Intent().putExtra("DeviceBean", bean);
        ActivityController<DeviceDetailActivity> controller =
                Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup();
        final DeviceDetailActivity activity = controller.get();
        final TextView name = activity.findViewById(R.id.device_detail_name);
        final TextView room = activity.findViewById(R.id.device_detail_pos_value);
        DeviceCloud.await(() -> "Kitchen purifier".contentEquals(name.getText()));
        assertEquals("Kitchen", room.getText().toString());
        // the firmware row shows the version the device runs
        DeviceCloud.await(() -> cloud.last("/device/upgrade/check") != null);
        final TextView secondRowValue = activity.findViewById(R.id.device_detail_second_info)
                .findViewById(R.id.device_detail_item_value);
        DeviceCloud.await(() -> "1.0.1".contentEquals(secondRowValue.getText()));

        activity.onUnbind(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.calsalio.ui.sdk.R.id.tv_common_dialog_confirm).performClick();
        DeviceCloud.await(activity::isFinishing);
        assertEquals("[unbound]", events.toString());
        assertTrue(cloud.last("/device/unbind").getBody().clone().readUtf8().contains("deviceId=dev1"));
    }
}
