/*
 * Drives the WiFi and BLE H5 control activities under Robolectric the way the page script would.
 * Each activity is built from an intent carrying an H5PackParamBean, loads that bean's URL into
 * its WebView and registers an H5NativeBridge under "bindJavaScript". The test calls config and
 * send on that bridge and reads the results from the last URL the shadow WebView loaded, which is
 * where the javascript: callbacks land. Cloud answers are registered per path on DeviceCloud. The
 * BLE test checks the frames that `standIn` received.
 */
package com.calsalio.h5.sdk.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothoperate.BleHost;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.device.DeviceCloud;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.H5NativeBridge;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import bledevice.OpenPlatformBleDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WiFi H5 control page opens the device page, the page's "config" js call starts
 * control, the device's data is pushed to the page, and the page's "send" reaches the cloud and
 * its success callback is called. The BLE page's "send" reaches the BLE device and its
 * success callback is called.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5ComWifiControlActivityTest {
    /**
     * Created in setUp and stopped in tearDown, so the answers each test registers apply only to
     * that test.
     */
    private DeviceCloud cloud;
    /**
     * Stays null unless the WiFi test builds it, and tearDown uses that to decide whether there is
     * an activity to destroy.
     */
    private ActivityController<H5ComWifiControlActivity> controller;
    private ActivityController<H5ComBle3AControlActivity> bleController;

    @Before
    public void setUp() throws Exception {
        // Started before each test, so each test can register its path answers before any activity
        // is built and starts making requests.
        cloud = DeviceCloud.start();
    }

    @After
    public void tearDown() throws Exception {
        // The activity is taken down before the cloud stops, so it is gone before its server goes
        // away.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (bleController != null) {
            bleController.pause().stop().destroy();
            // ViseBluetooth is reached through getInstance, so it is released here, after the BLE
            // activity is destroyed, to keep the next test from seeing this test's Bluetooth
            // state.
            ViseBluetooth.getInstance().release();
        }
        // The cloud is stopped last, after whichever activities were built have been destroyed.
        cloud.stop();
    }

    @Test
    public void pageGetsDeviceDataAndSendsCommands() throws Exception {
        // The getParamValue answer carries a "value" that is itself a JSON string, which is why it
        // is escaped twice. The config/get answer's mode "auto" is the text the repaint wait looks
        // for, and config/set answers a null body.
        cloud.answer("/device/getParamValue", "{\"name\":\"1024\",\"value\":\"{\\\"devicedata\\\":"
                + "{\\\"configdata\\\":0,\\\"rundata\\\":1,\\\"errordata\\\":1,\\\"datatype\\\":1}}\"}")
                .answer("/device/config/get", "{\"mode\":\"auto\"}")
                .answer("/device/config/set", "null");
        DeviceBean device = new DeviceBean();
        device.setDeviceId("dev1");
        device.setMacAddress("A1B2C3D4E5F6");
        device.setProductId(1024);
        H5PackParamBean pack = new H5PackParamBean();
        pack.setDeviceBean(device);
        pack.setH5OpenUrl("file:///data/h5/1024/page/index.html");
        // The extra key must match the activity's lookup character for character, including the
        // trailing "= ".
        Intent intent = new Intent().putExtra("HH5_PACK_PARAM_BEAN= ", pack);
        // setup() runs create, start and resume, so the WebView exists and has loaded its URL
        // before the assertions below.
        controller = Robolectric.buildActivity(H5ComWifiControlActivity.class, intent).setup();
        final ShadowWebView web = shadowOf(findWebView(controller.get()));
        // The URL set on the pack is loaded unchanged.
        assertEquals("file:///data/h5/1024/page/index.html", web.getLastLoadedUrl());
        // This is the object the page's script would call through "bindJavaScript".
        H5NativeBridge bridge = (H5NativeBridge) web.getJavascriptInterface("bindJavaScript");

        // Calling config with an empty JSON object starts control. The wait succeeds only when a
        // javascript:webInterface.repaint( call containing "auto" has been loaded, which shows
        // that the config/get answer reached the page. String.valueOf turns a null URL into "null"
        // so that startsWith does not throw before anything is loaded.
        bridge.config("{}");
        DeviceCloud.await(() -> String.valueOf(web.getLastLoadedUrl()).startsWith("javascript:webInterface.repaint(")
                && web.getLastLoadedUrl().contains("auto"));

        // The success callback's name passed here, "ok1", comes back as the second argument of
        // webInterface.success, with '0' as the first.
        bridge.send("{\"mode\":\"sleep\"}", "ok1", "err1");
        DeviceCloud.await(() -> "javascript:webInterface.success('0','ok1')".equals(web.getLastLoadedUrl()));
        // Reading a clone leaves the recorded body buffer intact. The body is form-encoded, so it
        // must contain the device's id field and the mode sent by the page.
        String body = cloud.last("/device/config/set").getBody().clone().readUtf8();
        assertTrue(body, body.contains("deviceId=dev1") && body.contains("sleep"));
    }

    @Test
    public void blePageSendsCommandsToTheDevice() throws Exception {
        String mac = "C8:FD:19:4A:22:71";
        // The MAC string here must equal the DeviceBean's MAC below, because that is the device
        // the activity connects to.
        final OpenPlatformBleDevice standIn = new OpenPlatformBleDevice(mac, true, 90);
        // The Application that BleHost.connectTo returns is the one the device manager is
        // initialised with.
        Application app = BleHost.connectTo(mac, standIn);
        BluetoothDeviceManager.getInstance().init(app);
        // The protocol is for product 2048, type 11 and subtype 2, matching the DeviceBean below.
        // It defines command 0037 of type config with a one-byte "power" field at index 0.
        String xml = "<protocols productId=\"2048\" productVersion=\"1\" deviceType=\"11\" deviceSubType=\"2\">"
                + "<protocol command=\"0037\" type=\"config\"><field property=\"power\" index=\"0\" length=\"1\"/>"
                + "</protocol></protocols>";
        // NO_WRAP keeps the Base64 text free of line breaks so it can sit inside the JSON string
        // as the protocol's content.
        cloud.answer("/device/protoManage/getProtocolListByProductId", "{\"productId\":2048,\"protocolDate\":\"20260101\","
                + "\"list\":[{\"protocolId\":\"p1\",\"productVersion\":1,\"content\":\""
                + Base64.encodeToString(xml.getBytes(), Base64.NO_WRAP) + "\"}]}");
        DeviceBean device = new DeviceBean();
        device.setDeviceId("dev2");
        device.setMacAddress(mac);
        device.setProductId(2048);
        // The type and subtype values (11 and 2) must equal the deviceType and deviceSubType in
        // the XML for this protocol to be picked.
        device.setDeviceTypeId(11);
        device.setDeviceSubtypeId(2);
        device.setModuleType(2);
        H5PackParamBean pack = new H5PackParamBean();
        pack.setDeviceBean(device);
        pack.setH5OpenUrl("file:///data/h5/2048/page/index.html");
        bleController = Robolectric.buildActivity(H5ComBle3AControlActivity.class,
                new Intent().putExtra("HH5_PACK_PARAM_BEAN= ", pack)).setup();
        final ShadowWebView web = shadowOf(findWebView(bleController.get()));
        H5NativeBridge bridge = (H5NativeBridge) web.getJavascriptInterface("bindJavaScript");

        // config starts BLE control on the same bridge the WiFi page uses.
        bridge.config("{}");
        // the page's control is up once the device has its key
        runUntil(() -> standIn.getReceivedFrames().stream().anyMatch(f -> f[4] == 0 && f[5] == 0x20));
        // For {"power":1} the check below traces the encoding: command 0037 lands in bytes 4 and 5
        // as 0x00 and 0x37, and the one-byte power field at index 0 lands in byte 6 as 1.
        bridge.send("{\"power\":1}", "ok2", "err2");
        // runUntil is used here instead of DeviceCloud.await because it moves the main looper's
        // clock forward, so delayed posts from the BLE path get to run.
        runUntil(() -> "javascript:webInterface.success('0','ok2')".equals(web.getLastLoadedUrl()));
        assertTrue(standIn.getReceivedFrames().stream().anyMatch(f -> f[4] == 0 && f[5] == 0x37 && f[6] == 1));
    }

    /**
     * This loop runs at most 400 rounds. Each round advances the main looper by 50 ms of virtual
     * time and sleeps 5 ms of real time, about 20 s virtual in all. If the condition still fails
     * after that, the final check raises "timed out".
     */
    private static void runUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * This looks only at the direct children of the content view's first child, so a WebView
     * nested any deeper is not found and an AssertionError is raised.
     */
    private static WebView findWebView(android.app.Activity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WebView) {
                return (WebView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no web view");
    }
}
