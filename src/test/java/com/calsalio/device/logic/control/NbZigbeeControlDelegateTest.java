/*
 * Drives the NB and Zigbee control delegates against a local stubbed cloud, checking that an MQTT
 * message posted on the device's control topic reaches the recording view and that send() posts to
 * config/set. The NB half answers config/set with success and expects an offline-send flag in the
 * body. The Zigbee half answers with an error code and expects that failure at the send callback.
 * Each delegate is created with a device, given its view, used, and then destroyed before the next
 * half starts.
 */
package com.calsalio.device.logic.control;

import android.app.Application;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.DeviceCloud;
import com.calsalio.mqtt.sdk.bean.MqttMsgData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * NB and Zigbee devices are reached only through the cloud: MQTT pushes reach the view, and
 * a command goes to config/set (NB as an offline send); the server's refusal reaches the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NbZigbeeControlDelegateTest {
    /**
     * Each test gets a freshly started cloud, and tearDown stops it, so stubbed answers and
     * recorded requests never carry over between tests.
     */
    private DeviceCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = DeviceCloud.start();
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
    }

    /**
     * Both delegates get the same product id 2048; only the device id differs, and that id also
     * prefixes the control topic each push is posted on.
     */
    private static DeviceBean device(String id) {
        DeviceBean bean = new DeviceBean();
        bean.setDeviceId(id);
        bean.setProductId(2048);
        return bean;
    }

    @Test
    public void pushesReachTheViewAndCommandsGoToTheCloud() throws Exception {
        cloud.answer("/device/config/set", "null");
        RecordingView nbView = new RecordingView();
        NbControlDelegate nb = new NbControlDelegate();
        nb.onCreate(device("nb1"));
        nb.setOnUpdateInView(nbView);
        // The topic is the device id followed by TYPE_DEVICE_CONTROL. The test expects message
        // code 101 to arrive at the view as a run update, and code 100 (below) as a config update.
        RxManage.getInstance().post("nb1TYPE_DEVICE_CONTROL", new MqttMsgData(101, "{\"pm25\":\"12\"}", null));
        nb.send("{\"power\":\"1\"}", nbView);
        DeviceCloud.await(() -> nbView.seen.contains("run {\"pm25\":\"12\"}") && nbView.seen.contains("sent"));
        // The recorded body is read from a clone, so reading it leaves the recorded buffer
        // unconsumed.
        String body = cloud.last("/device/config/set").getBody().clone().readUtf8();
        assertTrue(body, body.contains("deviceId=nb1") && body.contains("isOfflineSend=0"));
        nb.onDestroy();

        // The second stub answers config/set with the code 100022006. The test expects the send
        // callback's failure message to be exactly "m100022006".
        cloud.answer("/device/config/set", 100022006, "null");
        RecordingView zbView = new RecordingView();
        ZigbeeControlDelegate zigbee = new ZigbeeControlDelegate();
        zigbee.onCreate(device("zb1"));
        zigbee.setOnUpdateInView(zbView);
        RxManage.getInstance().post("zb1TYPE_DEVICE_CONTROL", new MqttMsgData(100, "{\"light\":\"on\"}", null));
        zigbee.send("{\"light\":\"off\"}", zbView);
        DeviceCloud.await(() -> zbView.seen.contains("config {\"light\":\"on\"}")
                && zbView.seen.contains("failed m100022006"));
        body = cloud.last("/device/config/set").getBody().clone().readUtf8();
        // Unlike the NB request, the Zigbee request must carry no isOfflineSend field at all.
        assertTrue(body, body.contains("deviceId=zb1") && !body.contains("isOfflineSend"));
        zigbee.onDestroy();
    }
}
