package com.calsalio.bind.ui.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink.HeTSmartlinkImpl;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.device.DeviceCloud;
import com.calsalio.udp.core.UdpDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import udpdevice.UdpDevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * WiFi binding through its screen: DeviceScanActivity starts the WiFi module (HeT smartlink), the stand-in
 * device on 127.0.0.1 is found and bound through the cloud (MockWebServer), and the host hears success.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceScanJobTest {
    /**
     * MAC the UdpDevice reports and the bind state answer repeats, so the device found and the
     * device bound are the same one.
     */
    private static final String MAC = "A1B2C3D4E5F6";
    private DeviceCloud cloud;
    private UdpDevice device;
    /**
     * Filled from the bind callback, which can run off the test thread, hence copy-on-write.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        HeTBindApi.getInstance().registerModels();
        cloud = DeviceCloud.start();
        AppDelegate.initActiveAndroid();
        // Started on port 0 so the system picks a free port; type 12 and subtype 3 match the
        // product built in the test.
        device = new UdpDevice(MAC, 12, 3, 77, "key".getBytes(StandardCharsets.UTF_8), false, new byte[]{0}).start(0);
        // Broadcasts go to loopback on the device's port rather than to a network broadcast
        // address.
        UdpDataManager.setBroadcastAddress("127.0.0.1");
        UdpDataManager.setDevicePort(device.getPort());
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
    public void scanPageBindsFoundDeviceAndReportsSuccess() throws Exception {
        cloud.answer("/device/getBindConfig", "{\"serverIp\":\"127.0.0.1\",\"serverPort\":1883}")
                .answer("/device/bind", "{\"deviceId\":\"dev9\",\"userKey\":\"0a0b\"}")
                .answer("/device/getBindState", "{\"deviceId\":\"dev9\",\"macAddress\":\"" + MAC + "\"}");
        // The smartlink module is registered with the application context before the scan page
        // starts the bind.
        ModuleManager.getInstance().registerModule(HeTSmartlinkImpl.class, RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HetBindUiSdkManager.getInstance().startBind(host, new IBindCallBack() {
            @Override
            public void onSucess(DeviceBean deviceBean, int mode) {
                results.add(deviceBean.getDeviceId() + "@" + mode);
            }

            @Override
            public void onFaild(Throwable throwable) {
                results.add("failed " + throwable.getMessage());
            }
        }, HetBindUiSdkManager.MODE_INPUT_WIFI);
        // Drops the page that startBind opened; the test builds the scan page itself.
        shadowOf(host).getNextStartedActivity();

        DeviceProductBean product = new DeviceProductBean();
        product.setProductId(1024);
        product.setModuleId(10);
        product.setBindType(1);
        product.setDeviceTypeId(12);
        product.setDeviceSubtypeId(3);
        Intent intent = new Intent(host, DeviceScanActivity.class)
                .putExtra("DeviceProductBean", product)
                .putExtra("SSidInfoBean", new SSidInfoBean("home", "secret"));
        // Building and setting up the page is all that starts the bind; no click is needed.
        Robolectric.buildActivity(DeviceScanActivity.class, intent).setup();

        // the bind runs on io threads and the screen's success animation on the main clock
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            // Up to 300 rounds of 100 ms on the main clock plus a 30 ms real sleep, about 9 s of
            // real time at most; the loop stops as soon as a result is recorded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        // Exactly one success, for dev9 from the bind answer, with mode 2.
        assertEquals("[dev9@2]", results.toString());
    }
}
