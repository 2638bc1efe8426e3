package com.calsalio.newbind.ui;

import android.app.Application;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.bind.logic.bean.ServerInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.BindUiJobTest;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.ui.DeviceTypeActivity;
import com.calsalio.device.DeviceCloud;
import com.calsalio.newbind.ui.activity.BindMacImeiActivity;
import com.calsalio.newbind.ui.activity.BindScanLocalServerActivity;
import com.calsalio.newbind.ui.third.ui.BindGuideActivity;
import com.calsalio.newbind.ui.third.ui.BindMainActivity;
import com.calsalio.newbind.ui.third.view.RadarViewGroup;
import com.calsalio.newbind.ui.third.view.TargetView;
import com.calsalio.udp.core.UdpDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import udpdevice.UdpDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * New bind: the local server list found over UDP (stand-in device on 127.0.0.1) leads to the
 * manual bind with that server; the radar shows the device hotspots nearby and a tapped one goes on
 * to bind; and the MAC/IMEI bind rules, reported back through the bind SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewBindJobTest {
    private DeviceCloud cloud;
    private Activity host;
    /**
     * Copy-on-write lists let bind callbacks add entries while the test thread polls them.
     */
    private final List<DeviceBean> bound = new CopyOnWriteArrayList<>();
    private final List<Throwable> failed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // setUp registers models here and tearDown releases them, so every test gets a fresh bind
        // API.
        HeTBindApi.getInstance().registerModels();
        cloud = DeviceCloud.start();
        AppDelegate.initActiveAndroid();
        // The location permissions are granted before any bind screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        HeTBindApi.getInstance().release();
        cloud.stop();
    }

    @Test
    public void localServerFoundOverUdpStartsManualBindWithIt() throws Exception {
        // Started on port 0. Its actual port is read back below so that discovery can reach it.
        UdpDevice device = new UdpDevice("A1B2C3D4E5F6", 20, 1, 77, "key".getBytes(StandardCharsets.UTF_8), true, new byte[]{0}).start(0);
        try {
            device.setLocalServer(new byte[]{10, 0, 0, 8}, 9000, 1024);
            UdpDataManager.setBroadcastAddress("127.0.0.1");
            UdpDataManager.setDevicePort(device.getPort());
            // Set to the same 20 the device was built with.
            HetNewBindSdkManager.localServerDeviceType = 20;
            // authDevice answers with product 1024 and the device MAC, matching what the device
            // advertises.
            cloud.answer("/device/authDevice", "{\"productId\":1024,\"deviceMacAddr\":\"A1B2C3D4E5F6\"}");

            HetBindUiSdkManager.getInstance().startBind(host, callBack(), HetBindUiSdkManager.MODE_NEW_BIND_LIST);
            // MODE_NEW_BIND_LIST opens the local-server scan list first.
            Intent next = shadowOf(host).getNextStartedActivity();
            assertEquals(BindScanLocalServerActivity.class.getName(), next.getComponent().getClassName());
            BindScanLocalServerActivity page = Robolectric.buildActivity(BindScanLocalServerActivity.class, next).setup().get();

            View row = BindUiJobTest.awaitRowWithText(page, R.id.scan_recyclerview, R.id.bind_bindding_text_mode, "A1B2C3D4E5F6");
            row.performClick();
            // The next screen is started from the host activity, not from the scan page, so the
            // test waits on the host.
            DeviceCloud.await(() -> shadowOf(host).peekNextStartedActivity() != null);

            assertEquals(DeviceTypeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
            ServerInfoBean server = HeTBindApi.getInstance().getBindApi().getServerInfo();
            assertEquals("10.0.0.8", server.getServerIp());
            assertEquals(9000, server.getServerPort());
        } finally {
            device.close();
        }
    }

    @Test
    public void macOrImeiBindAcceptsOnly12Or15CharactersAndReportsTheDevice() throws Exception {
        // Answered in advance. Whether a bind request was sent can then be checked with
        // cloud.last.
        cloud.answer("/device/bind", "{\"deviceId\":\"d7\",\"userKey\":\"k7\"}");
        DeviceProductBean product = new DeviceProductBean();
        product.setProductId(1024);
        // Bind type 6 is the type this MAC/IMEI page is run with.
        product.setBindType(6);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putSerializable("DeviceProductBean", product);
        HetBindUiSdkManager.getInstance().startBindActivity(host, BindMacImeiActivity.class, bundle, callBack());
        BindMacImeiActivity page = Robolectric.buildActivity(BindMacImeiActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        EditText input = (EditText) page.findViewById(R.id.et_activity_bind_macorimei);
        View submit = page.findViewById(R.id.btn_activity_bind_macorimei);

        // Ten characters are rejected before any request, so after idling the cloud has seen no
        // bind.
        input.setText("AABBCCDDEE");
        submit.performClick();
        BindUiJobTest.idle();
        assertNull(cloud.last("/device/bind"));

        // Twelve characters are accepted and sent as mac, with no imei field.
        input.setText("AABBCCDDEEFF");
        submit.performClick();
        DeviceCloud.await(() -> !bound.isEmpty() || !failed.isEmpty());
        assertEquals("[]", failed.toString());
        assertEquals("d7", bound.get(0).getDeviceId());
        String body = cloud.last("/device/bind").getBody().readUtf8();
        assertEquals(true, body.contains("mac=AABBCCDDEEFF"));
        assertEquals(false, body.contains("imei="));
    }

    /** Two hotspots of the same product each keep their own AP name on the radar, so tapping one binds that device. */
    @Test
    public void radarDevicesOfOneProductEachBindWithTheirOwnApName() throws Exception {
        UdpDataManager.setBroadcastAddress("127.0.0.1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The product is "Air" with id 1024. The radar titles are built from this name.
        cloud.answer("/user/get", "{\"userId\":\"u1\"}")
                .answer("/device/getDeviceType", "{\"dataVersion\":1,\"deviceTypeVos\":[{\"deviceTypeId\":26,\"product\":"
                + "[{\"productId\":1024,\"productName\":\"Air\",\"bindType\":1,\"moduleId\":70,\"deviceTypeId\":26,"
                + "\"deviceSubtypeId\":5}]}]}");
        // Both hotspots share everything up to the last four characters of the SSID, so they
        // belong to one product.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HET_001a05_1111", "AA:BB:CC:DD:EE:01", "[ESS]", -40, 2412),
                ShadowScanResult.newInstance("HET_001a05_2222", "AA:BB:CC:DD:EE:02", "[ESS]", -40, 2412)));

        HetBindUiSdkManager.getInstance().startBind(host, callBack(), HetBindUiSdkManager.MODE_NEW_BIND_ACTIVITY);
        BindMainActivity page = Robolectric.buildActivity(BindMainActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RadarViewGroup radar = (RadarViewGroup) page.findViewById(R.id.radar);
        Map<String, View> targets = new HashMap<>();
        // Each poll measures and lays out the radar at 480×800 before it reads the visible
        // TargetViews, and collects them by title until two different titles have shown up.
        DeviceCloud.await(() -> {
            radar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            radar.layout(0, 0, 480, 800);
            for (int i = 0; i < radar.getChildCount(); i++) {
                View target = radar.getChildAt(i);
                if (target instanceof TargetView && target.getVisibility() == View.VISIBLE) {
                    targets.put(((TextView) target.findViewById(R.id.title)).getText().toString(), target);
                }
            }
            return targets.size() == 2;
        });

        for (String apName : new String[]{"HET_001a05_1111", "HET_001a05_2222"}) {
            // Titles join the product name with the last four SSID characters, so
            // "HET_001a05_1111" is found as "Air1111".
            targets.get("Air" + apName.substring(apName.length() - 4)).performClick();
            Intent guide = shadowOf(page).getNextStartedActivity();
            assertEquals(BindGuideActivity.class.getName(), guide.getComponent().getClassName());
            // Each tap has to carry the SSID of its own hotspot into BindGuideActivity.
            assertEquals(apName, ((DeviceProductBean) guide.getSerializableExtra("DeviceProductBean")).getApSsid());
        }
    }

    /**
     * Success adds the bound device to bound and failure adds the throwable to failed. The tests
     * read only these two lists.
     */
    private IBindCallBack callBack() {
        return new IBindCallBack() {
            @Override
            public void onSucess(DeviceBean deviceBean, int type) {
                bound.add(deviceBean);
            }

            @Override
            public void onFaild(Throwable throwable) {
                failed.add(throwable);
            }
        };
    }
}
