/*
 * Runs DeviceMqttControlDelegate against DeviceCloud for HTTP and a UdpDevice on the local host
 * for the LAN. The first test loads config, run and error data from the cloud and applies an MQTT
 * status push. It then waits for keep-alive to find the device, and checks that a JSON config send
 * goes over UDP as bytes, its report comes back as JSON, and no cloud config request is made. The
 * second test checks that raw bytes reach the LAN device unchanged. setUp points UdpDataManager at
 * the UdpDevice before any delegate starts, and tearDown destroys the delegate, then closes the
 * UDP device, then stops the server.
 */
package com.calsalio.device.logic.control;

import android.app.Application;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.DeviceCloud;
import com.calsalio.device.logic.control.callback.IDataConver;
import com.calsalio.mqtt.sdk.bean.MqttMsgData;
import com.calsalio.udp.core.UdpDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.RecordedRequest;
import udpdevice.UdpDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/**
 * Config/run/error data from the cloud (HTTP), an MQTT push, then the device seen on the LAN
 * (stand-in UDP device) takes the config the page sends, and its config report comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceMqttControlDelegateTest {
    private static final String MAC = "A1B2C3D4E5F6";
    private static final String KEY = "user-key-1";

    private DeviceCloud cloud;
    private UdpDevice udpDevice;
    private DeviceMqttControlDelegate delegate;
    private final RecordingView view = new RecordingView();
    /**
     * Alias of the view's list, so assertions can read the lines directly.
     */
    private final List<String> seen = view.seen;

    /** The product's own conversion: config bytes are the power and mode values. */
    private final IDataConver conver = new IDataConver() {
        @Override
        public String toConfigJson(byte[] data) {
            // Reads two bytes, so it needs a config body of at least two; {2, 5} becomes
            // {"power":2,"mode":5}.
            return "{\"power\":" + data[0] + ",\"mode\":" + data[1] + "}";
        }

        @Override
        public String toRunJson(byte[] data) {
            return null;
        }

        @Override
        public String toErrorJson(byte[] data) {
            return null;
        }

        @Override
        public byte[] toConfigBytes(String json) {
            // Only JSON containing "power":2 converts, to {2, 5}; any other JSON gives null.
            return json.contains("\"power\":2") ? new byte[]{2, 5} : null;
        }
    };

    @Before
    public void setUp() throws Exception {
        cloud = DeviceCloud.start();
        // The UdpDevice is given the same KEY that the DeviceBean carries as its user key.
        udpDevice = new UdpDevice(MAC, 12, 3, 77, KEY.getBytes(StandardCharsets.UTF_8), false, new byte[]{1, 0}).start(0);
        UdpDataManager.setBroadcastAddress("127.0.0.1");
        UdpDataManager.setDevicePort(udpDevice.getPort());
        // A short keep-alive interval lets isDeviceReachable turn true within the await limit.
        UdpDataManager.setKeepAliveInterval(100);
    }

    @After
    public void tearDown() throws Exception {
        if (delegate != null) {
            delegate.onDestroy();
        }
        udpDevice.close();
        cloud.stop();
    }

    /**
     * Device id dev1 ties the MQTT post below to the key dev1TYPE_DEVICE_CONTROL.
     */
    private static DeviceBean device() {
        DeviceBean bean = new DeviceBean();
        bean.setDeviceId("dev1");
        bean.setMacAddress(MAC);
        bean.setProductId(1024);
        bean.setUserKey(KEY);
        bean.setOnlineStatus(1);
        return bean;
    }

    @Test
    public void dataFromCloudMqttAndLanAndConfigSentOverLan() throws Exception {
        // The product parameters set datatype 0; with them, the config send below goes over the
        // LAN.
        cloud.answer("/device/getParamValue", "{\"name\":\"1024\",\"value\":\"{\\\"devicedata\\\":"
                + "{\\\"configdata\\\":0,\\\"rundata\\\":0,\\\"errordata\\\":0,\\\"datatype\\\":0}}\"}")
                .answer("/device/config/get", "{\"mode\":\"auto\"}")
                .answer("/device/data/get", "{\"state\":\"on\"}")
                .answer("/device/data/getErrorData", "{\"err\":\"none\"}")
                .answer("/device/getDeviceInfo", "{\"deviceId\":\"dev1\"}");
        delegate = new DeviceMqttControlDelegate();
        delegate.onCreate(device(), conver);
        delegate.setOnUpdateInView(view);
        // Once the delegate is resumed with the view set, the three cloud answers reach the view
        // as config, run and error lines.
        delegate.onResume();
        DeviceCloud.await(() -> seen.containsAll(Arrays.asList(
                "config {\"mode\":\"auto\"}", "run {\"state\":\"on\"}", "error {\"err\":\"none\"}")));

        // an MQTT status push for this device (status pushes count on the LAN too)
        RxManage.getInstance().post("dev1TYPE_DEVICE_CONTROL", new MqttMsgData(110, "onlineStatus=2", null));
        // onlineStatus=2 is reported to the view as offline.
        DeviceCloud.await(() -> seen.contains("offline"));

        // once keep-alive sees the device on the LAN, config goes there, converted to bytes
        DeviceCloud.await(() -> UdpDataManager.getInstance().isDeviceReachable(MAC));
        // toConfigBytes turns the JSON into {2, 5}, which the UdpDevice stores and reports back.
        // toConfigJson turns that report into the expected config line.
        delegate.send("{\"power\":2}", view);
        DeviceCloud.await(() -> seen.contains("sent") && seen.contains("config {\"power\":2,\"mode\":5}"));
        assertArrayEquals(new byte[]{2, 5}, udpDevice.getConfig());
        // last returns null when config/set was never requested.
        RecordedRequest set = cloud.last("/device/config/set");
        assertTrue("config must not go to the cloud while the device is on the LAN", set == null);
    }

    /** Catches a command given as bytes failing as empty JSON instead of going to the device on the LAN. */
    @Test
    public void bytesGoToTheDeviceOnTheLanAsTheyAre() throws Exception {
        // No cloud answers are set here, so every HTTP request gets 404 and any success must come
        // over the LAN.
        delegate = new DeviceMqttControlDelegate();
        delegate.onCreate(device(), conver);
        delegate.setOnUpdateInView(view);
        delegate.onResume();
        DeviceCloud.await(() -> UdpDataManager.getInstance().isDeviceReachable(MAC));
        delegate.send(0, new byte[]{3, 4}, view, false);
        // Waits for either outcome, so a failure ends the wait at once and the assertion below
        // prints seen.
        DeviceCloud.await(() -> seen.stream().anyMatch(line -> line.equals("sent") || line.startsWith("failed")));
        assertTrue(seen.toString(), seen.contains("sent"));
        // The bytes reach the device exactly as given, without passing through the JSON converter.
        assertArrayEquals(new byte[]{3, 4}, udpDevice.getConfig());
    }
}
