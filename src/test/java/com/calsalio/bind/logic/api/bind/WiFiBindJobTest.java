/*
 * Runs a whole WiFi bind through the public BindApi. The flow starts with a UDP device on loopback
 * and DeviceCloud answering bind config, bind and bind state. The HeT smartlink module is
 * registered, a scan starts and a found device is selected. Listener callbacks go into thread-safe
 * lists, which await polls while advancing the main looper. The checks follow the device from
 * discovery to bind success: the bind request's MAC, and the server address and user key the
 * device received. tearDown releases the bind API before closing the device and cloud.
 */
package com.calsalio.bind.logic.api.bind;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink.HeTSmartlinkImpl;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.sdk.BindApi;
import com.calsalio.bind.logic.sdk.callback.OnBindListener;
import com.calsalio.bind.logic.sdk.callback.OnScanListener;
import com.calsalio.device.DeviceCloud;
import com.calsalio.udp.core.UdpDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.CopyOnWriteArrayList;

import udpdevice.UdpDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A WiFi module (HeT smartlink, module 10) registered in ModuleManager configures, the
 * stand-in device answers the LAN discovery, the cloud bind (MockWebServer) gives a device id and user
 * key, the device gets the server config, and bind-state polling reaches the success callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WiFiBindJobTest {
    /**
     * The device answers with this MAC, and the bind body must carry it.
     */
    private static final String MAC = "A1B2C3D4E5F6";

    private DeviceCloud cloud;
    private UdpDevice device;
    private final List<DeviceProductBean> found = new CopyOnWriteArrayList<>();
    private final List<DeviceBean> bound = new CopyOnWriteArrayList<>();
    private final List<String> failures = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = DeviceCloud.start();
        // Type 12 and subtype 3 match the product below; start(0) lets the system choose a free
        // port.
        device = new UdpDevice(MAC, 12, 3, 77, "key".getBytes(StandardCharsets.UTF_8), false, new byte[]{0}).start(0);
        UdpDataManager.setBroadcastAddress("127.0.0.1");
        // Discovery packets go to loopback on the device's chosen port.
        UdpDataManager.setDevicePort(device.getPort());
        // Location permissions are granted up front, so the scan is not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        HeTBindApi.getInstance().release();
        device.close();
        cloud.stop();
    }

    @Test
    public void wifiModuleBindsDeviceThroughCloud() throws Exception {
        // getBindConfig supplies the server address given to the device, bind supplies the device
        // id and user key, and getBindState reports the device as bound for this MAC.
        cloud.answer("/device/getBindConfig", "{\"serverIp\":\"127.0.0.1\",\"serverPort\":1883}")
                .answer("/device/bind", "{\"deviceId\":\"dev9\",\"userKey\":\"0a0b\"}")
                .answer("/device/getBindState", "{\"deviceId\":\"dev9\",\"macAddress\":\"" + MAC + "\"}");
        ModuleManager.getInstance().registerModule(HeTSmartlinkImpl.class, RuntimeEnvironment.getApplication());

        BindApi api = HeTBindApi.getInstance().getBindApi();
        // Scan messages count as failures, so any message stops the wait and fails the empty-list
        // check.
        api.setScanListener(new OnScanListener() {
            @Override
            public void onDevicesFound(DeviceProductBean... devices) {
                for (DeviceProductBean d : devices) {
                    found.add(d);
                }
            }

            @Override
            public void onScanMessage(String message) {
                failures.add(message);
            }

            @Override
            public void onScanError(int progress) {
            }
        });
        // Bind messages are also treated as failures; onBindSuccess records the bound device.
        api.setBindListener(new OnBindListener() {
            @Override
            public void onBindSuccess(DeviceBean device) {
                bound.add(device);
            }

            @Override
            public void onBindMessage(String message) {
                failures.add(message);
            }

            @Override
            public void onBindError(int progress) {
            }
        });

        DeviceProductBean product = new DeviceProductBean();
        product.setProductId(1024);
        product.setModuleId(10);
        product.setBindType(1);
        product.setDeviceTypeId(12);
        product.setDeviceSubtypeId(3);
        SSidInfoBean router = new SSidInfoBean("home", "secret");
        api.setSsidInfo(router);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity comes from Robolectric and is fully set up, so startBind has a live
        // activity to use.
        api.startBind(activity, product, router);

        // Waits for the first discovery or the first message, whichever comes first.
        await(() -> !found.isEmpty() || !failures.isEmpty());
        assertEquals("[]", failures.toString());
        DeviceProductBean seen = found.get(0);
        assertEquals(MAC, seen.getDeviceMacAddr());
        // The device is found at loopback, where it answered from.
        assertEquals("127.0.0.1", seen.getIp());

        // Selecting the found device starts the cloud bind and state polling.
        api.selectDevice(seen);
        await(() -> !bound.isEmpty() || !failures.isEmpty());
        assertEquals("[]", failures.toString());
        assertEquals("dev9", bound.get(0).getDeviceId());
        String body = cloud.last("/device/bind").getBody().readUtf8();
        assertTrue(body, body.contains("mac=" + MAC));
        assertNotNull(cloud.last("/device/getBindState"));
        // the device was told the server and the cloud's user key
        await(() -> device.getServer() != null);
        // The address and port come from the getBindConfig reply.
        assertEquals("127.0.0.1:1883", device.getServer());
        // The user key is the one the cloud bind returned.
        assertEquals("0a0b", new String(device.getUserKey(), StandardCharsets.UTF_8));
    }

    /** Runs the main looper, its clock moving with real time (the bind posts delayed work), 15 s at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper clock 50 ms and runs due tasks, then sleeps 50 ms so worker
        // threads keep pace; 300 rounds give the 15-second limit.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Checks the condition once more, so a timeout fails with the "timed out" message.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
