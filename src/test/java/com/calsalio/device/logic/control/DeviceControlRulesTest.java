/*
 * Tests DeviceMqttControlDelegate rules with the cloud served by DeviceCloud. It checks which MQTT
 * messages reach the view depending on whether the device is seen on the LAN, and how sends fail
 * with empty JSON or a cloud refusal. It also checks which MAC forms
 * DeviceObservable.convertValidMac accepts. Each test gets a fresh DeviceCloud, and tearDown
 * destroys the delegate before stopping the server.
 */
package com.calsalio.device.logic.control;

import android.app.Application;
import android.os.Looper;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.DeviceCloud;
import com.calsalio.device.logic.control.manager.ob.DeviceObservable;
import com.calsalio.mqtt.sdk.bean.MqttMsgData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of WiFi device control: which MQTT pushes count on the LAN, refused sends, MAC forms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceControlRulesTest {
    private static final String MAC = "A1B2C3D4E5F6";
    private DeviceCloud cloud;
    private DeviceMqttControlDelegate delegate;

    @Before
    public void setUp() throws Exception {
        cloud = DeviceCloud.start();
    }

    @After
    public void tearDown() throws Exception {
        if (delegate != null) {
            delegate.onDestroy();
        }
        cloud.stop();
    }

    @Test
    public void dataPushesCountOnlyOffTheLanAndBadSendsAreRefused() throws Exception {
        // the product allows no LAN data, so sends go to the cloud, which refuses this one
        cloud.answer("/device/getParamValue", "{\"value\":\"{\\\"devicedata\\\":{\\\"datatype\\\":1}}\"}")
                .answer("/device/config/set", 100022006, "null");
        // Device id dev2 makes the RxManage key dev2TYPE_DEVICE_CONTROL used by the posts below.
        DeviceBean bean = new DeviceBean();
        bean.setDeviceId("dev2");
        bean.setMacAddress(MAC);
        bean.setUserKey("k");
        RecordingView view = new RecordingView();
        delegate = new DeviceMqttControlDelegate();
        // No data converter is given. The view is set right after onCreate and before any message
        // is posted.
        delegate.onCreate(bean, null);
        delegate.setOnUpdateInView(view);

        // The lowercase MAC is still taken as this device. While it is on the LAN, the 101 push is
        // dropped and only the 110 status push shows, as online.
        delegate.onDeviceOnlineListener(true, MAC.toLowerCase());
        RxManage.getInstance().post("dev2TYPE_DEVICE_CONTROL", new MqttMsgData(101, "{\"on\":\"lan\"}", null));
        RxManage.getInstance().post("dev2TYPE_DEVICE_CONTROL", new MqttMsgData(110, "onlineStatus=1", null));
        // Idling delivers the posted messages on the main thread before the LAN state changes.
        shadowOf(Looper.getMainLooper()).idle();
        // Off the LAN, the 102 push and the 500 failure now reach the view as error and push error
        // lines.
        delegate.onDeviceOnlineListener(false, MAC);
        RxManage.getInstance().post("dev2TYPE_DEVICE_CONTROL", new MqttMsgData(102, "{\"e\":\"1\"}", null));
        RxManage.getInstance().post("dev2TYPE_DEVICE_CONTROL", new MqttMsgData(500, null, "busy"));
        shadowOf(Looper.getMainLooper()).idle();
        // An empty string fails at once with json is null.
        delegate.send("", view);
        // The cloud answers config/set with code 100022006, and the failure text is the msg
        // DeviceCloud builds: m followed by the code.
        delegate.send("{\"power\":\"1\"}", view);
        DeviceCloud.await(() -> view.seen.contains("failed m100022006"));
        // The exact list also proves the order, and that nothing else, such as a success line, was
        // reported.
        assertEquals(Arrays.asList("online", "error {\"e\":\"1\"}", "push error busy", "failed json is null.",
                "failed m100022006"), view.seen);
        assertFalse(view.seen.contains("run {\"on\":\"lan\"}"));
    }

    @Test
    public void macAddressesAreTakenInTheirUsualForms() {
        // Twelve hex digits without separators are split into colon-separated pairs, keeping their
        // case.
        assertEquals("a1:b2:c3:d4:e5:f6", DeviceObservable.convertValidMac("a1b2c3d4e5f6"));
        assertEquals("A1:B2:C3:D4:E5:F6", DeviceObservable.convertValidMac("A1-B2-C3-D4-E5-F6"));
        // Mixed separators, ten digits and a non-hex digit are each refused with null.
        assertNull(DeviceObservable.convertValidMac("A1-B2:C3-D4-E5-F6"));
        assertNull(DeviceObservable.convertValidMac("A1B2C3D4E5"));
        assertNull(DeviceObservable.convertValidMac("G1B2C3D4E5F6"));
        assertTrue(DeviceObservable.convertValidMac("c8:fd:19:4a:22:71") != null);
    }
}
