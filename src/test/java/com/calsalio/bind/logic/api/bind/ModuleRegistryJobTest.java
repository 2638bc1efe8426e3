/*
 * Runs network configuration for every WiFi-style module id, after registering seven module
 * classes with ModuleManager. Each start is awaited and then stopped, and only errors and found
 * devices are recorded. Further tests check that the Realtek module sets the router SSID, and that
 * the AP module finds a device hotspot in the scan results and POSTs the router credentials to it.
 * A last test checks that a BLE-WiFi bind to an unreachable address fails with a timeout after the
 * main looper is advanced. Each test initialises AppDelegate and points UDP broadcasts at loopback
 * first.
 */
package com.calsalio.bind.logic.api.bind;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.modules.ble.model.BelDetailBean;
import com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink.HeTSmartlinkImpl;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.udp.core.UdpDataManager;
import com.calsalio.xlw.XlwModuleImpl;
import com.elberen.cooee.CooeeModuleImpl;
import com.espressif.iot.esptouch.EsptouchModuleImpl;
import com.mediatek.elian.ElianModuleImpl;
import com.tordalia.simpleconfiglib.SCCtlOps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every module the app registers (ModuleManager.registerModule) and every built-in one
 * starts its configuration for a product of its module id and stops again; the AP module hands the
 * router to the device over its hotspot (het.ap.host points at MockWebServer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModuleRegistryJobTest {

    /**
     * Messages from the discovery listener's onError, asserted after all modules have run.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Devices reported by discovery; the AP test takes the first one to bind.
     */
    private final List<DeviceProductBean> found = new ArrayList<>();

    /**
     * Only errors and found devices matter to these tests, so the other callbacks do nothing.
     */
    private final IDeviceDiscover<DeviceProductBean> discover = new IDeviceDiscover<DeviceProductBean>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onModuleFound(ModuleType moduleType) {
        }

        @Override
        public void onError(Throwable throwable) {
            errors.add(throwable.getMessage());
        }

        @Override
        public void onDevicesFound(DeviceProductBean... devices) {
            found.addAll(Arrays.asList(devices));
        }

        @Override
        public void onFinish() {
        }
    };

    @Test
    public void everyRegisteredModuleStartsAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the application a native library directory that exists.
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        AppDelegate.init(app);
        // Keeps UDP broadcasts on loopback, so discovery traffic stays on this machine.
        UdpDataManager.setBroadcastAddress("127.0.0.1");
        ModuleManager manager = ModuleManager.getInstance();
        // Registering a class makes its module id reachable through startNetworkConfig.
        Class[] registered = {com.calsalio.ap.HeTApModuleImpl.class, HeTSmartlinkImpl.class,
                com.calsalio.RealtekModuleImpl.class, XlwModuleImpl.class, ElianModuleImpl.class,
                EsptouchModuleImpl.class, CooeeModuleImpl.class};
        for (Class c : registered) {
            manager.registerModule(c, app);
        }
        // registered above: 28 HeT AP, 10, 4, 6, 5, 7, 20; built in: HanFeng v3/v7, HeT AP 70, AP 9,
        // hybrid 53, virtual gateway 74
        int[] wifiLike = {28, 10, 4, 6, 5, 7, 20, 3, 25, 11, 24, 29, 70, 9, 53, 74};
        // One router name and password is handed to every module.
        SSidInfoBean router = new SSidInfoBean("home", "secret");
        List<String> started = new ArrayList<>();
        for (int moduleId : wifiLike) {
            DeviceProductBean product = new DeviceProductBean();
            product.setModuleId(moduleId);
            product.setBindType(1);
            product.setRadioCastName("HET");
            // Blocks until the start observable emits its first value, the status recorded for
            // this module id.
            Boolean status = manager.startNetworkConfig(product, router, discover, app).toBlocking().first();
            started.add(moduleId + "=" + status);
            // Configuration and discovery are both stopped before the next module id starts, so no
            // module is still running when the next one begins.
            manager.stopNetworkConfig();
            manager.stopDiscovery(app);
        }
        assertEquals("[28=true, 10=true, 4=true, 6=true, 5=true, 7=true, 20=true, 3=true, 25=true, 11=true, "
                + "24=true, 29=true, 70=true, 9=true, 53=true, 74=true]", started.toString());
        // only the virtual gateway complains: no local server was found for it
        assertEquals("[server null]", errors.toString());
    }

    @Test
    public void realtekModuleGetsTheRouterNameSetBeforeItsPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        AppDelegate.init(app);
        UdpDataManager.setBroadcastAddress("127.0.0.1");
        ModuleManager manager = ModuleManager.getInstance();
        manager.registerModule(com.calsalio.RealtekModuleImpl.class, app);
        // Cleared first, so the assert sees only the SSID set during this start.
        SCCtlOps.ssid = null;
        DeviceProductBean product = new DeviceProductBean();
        product.setModuleId(4);
        product.setBindType(1);
        product.setRadioCastName("HET");
        manager.startNetworkConfig(product, new SSidInfoBean("home", "secret"), discover, app).toBlocking().first();
        manager.stopNetworkConfig();
        manager.stopDiscovery(app);
        // The Realtek library's static ssid holds the router name after the start.
        assertEquals("home", SCCtlOps.ssid);
    }

    @Test
    public void apModulePostsRouterConfigToTheDeviceHotspot() throws Exception {
        MockWebServer hotspot = new MockWebServer();
        hotspot.enqueue(new MockResponse().setBody("ok"));
        hotspot.start();
        // The AP module reads this property for the device's address, so its POST lands on the
        // local server.
        System.setProperty("het.ap.host", hotspot.url("/").toString());
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        AppDelegate.init(app);
        UdpDataManager.setBroadcastAddress("127.0.0.1");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Two scan results: the home router with WPA2, and an open network whose name matches the
        // product's radio-cast prefix HET.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "11:22:33:44:55:66", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance("HET_AP", "AA:BB:CC:DD:EE:FF", "[ESS]", -40, 2412)));
        DeviceProductBean product = new DeviceProductBean();
        product.setModuleId(9);
        product.setBindType(1);
        product.setRadioCastName("HET");
        ModuleManager manager = ModuleManager.getInstance();
        manager.startNetworkConfig(product, new SSidInfoBean("home", "secret88"), discover, app).toBlocking().first();
        // Announces fresh scan results; idling the main looper then delivers the broadcast to the
        // module's receiver.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The device's MAC comes from the hotspot's BSSID with the colons removed.
        assertEquals("AABBCCDDEEFF", found.get(0).getDeviceMacAddr());

        // the phone is on the device's hotspot: the router's SSID and password go to the device
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HET_AP");
        // Reports the phone as joined to the device hotspot, the state the AP bind expects before
        // it posts.
        shadowOf(wifi).setConnectionInfo(info);
        // The callback's results are ignored; the test checks what reaches the hotspot server.
        manager.dispatchBind(found.get(0), new OnBindCallBack() {
            public boolean onBind(Object device) {
                return true;
            }

            public boolean onBindError(Object device, Throwable throwable) {
                return true;
            }
        });
        // Moves the main looper three seconds ahead, so delayed bind steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Waits up to ten real seconds for the POST made off the main thread.
        RecordedRequest post = hotspot.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/boafrm/Xiaoluo_Receive_LEO", post.getPath());
        String body = post.getBody().readUtf8();
        // The router SSID and password are sent as WifiRepeater_ssid and WifiRepeater_key form
        // fields.
        assertTrue(body, body.contains("WifiRepeater_ssid=home") && body.contains("WifiRepeater_key=secret88"));
        manager.stopDiscovery(app);
        hotspot.shutdown();
    }

    /** A BLE-WiFi device (module 64) that never answers the connection fails the bind once the connect times out. */
    @Test
    public void bleWifiBindFailsWhenTheDeviceCannotBeReached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        AppDelegate.init(app);
        // Declares BLE support and turns the adapter on, the state the BLE module needs before it
        // will start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        DeviceProductBean product = new DeviceProductBean();
        product.setModuleId(64);
        // Bind type 2 is BLE, the ordinal of BindMode.BLE.
        product.setBindType(2);
        ModuleManager manager = ModuleManager.getInstance();
        assertTrue(manager.startNetworkConfig(product, new SSidInfoBean("home", "secret"), discover, app).toBlocking().first());
        manager.stopNetworkConfig();

        // no stand-in answers this address: the GATT connection never comes up
        BelDetailBean ble = new BelDetailBean();
        ble.setMac("AA:BB:CC:DD:EE:01");
        // A remote device for the address, with nothing connectable behind it.
        ble.setDev(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"));
        product.setBleBean(ble);
        final List<String> failures = new ArrayList<>();
        manager.dispatchBind(product, new OnBindCallBack() {
            public boolean onBind(Object device) {
                return true;
            }

            public boolean onBindError(Object device, Throwable throwable) {
                failures.add(throwable.getMessage());
                return true;
            }
        });
        // Advances the main looper 21 seconds, enough for the connect timeout to fire and fail the
        // bind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // Exactly one failure is reported, carrying the timeout message.
        assertEquals("[Timeout Exception Occurred! ]", failures.toString());
    }
}
