package com.calsalio.newbind.ui;

import android.app.Application;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import udpdevice.UdpDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * New bind: the local server list found over UDP (stand-in device on 127.0.0.1) leads to the
 * manual bind with that server; and the MAC/IMEI bind rules, reported back through the bind SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewBindJobTest {
    private DeviceCloud cloud;
    private Activity host;
    private final List<DeviceBean> bound = new CopyOnWriteArrayList<>();
    private final List<Throwable> failed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        HeTBindApi.getInstance().registerModels();
        cloud = DeviceCloud.start();
        AppDelegate.initActiveAndroid();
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
        UdpDevice device = new UdpDevice("A1B2C3D4E5F6", 20, 1, 77, "key".getBytes(StandardCharsets.UTF_8), true, new byte[]{0}).start(0);
        try {
            device.setLocalServer(new byte[]{10, 0, 0, 8}, 9000, 1024);
            UdpDataManager.setBroadcastAddress("127.0.0.1");
            UdpDataManager.setDevicePort(device.getPort());
            HetNewBindSdkManager.localServerDeviceType = 20;
            cloud.answer("/device/authDevice", "{\"productId\":1024,\"deviceMacAddr\":\"A1B2C3D4E5F6\"}");

            HetBindUiSdkManager.getInstance().startBind(host, callBack(), HetBindUiSdkManager.MODE_NEW_BIND_LIST);
            Intent next = shadowOf(host).getNextStartedActivity();
            assertEquals(BindScanLocalServerActivity.class.getName(), next.getComponent().getClassName());
            BindScanLocalServerActivity page = Robolectric.buildActivity(BindScanLocalServerActivity.class, next).setup().get();

            View row = BindUiJobTest.awaitRowWithText(page, R.id.scan_recyclerview, R.id.bind_bindding_text_mode, "A1B2C3D4E5F6");
            row.performClick();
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
        cloud.answer("/device/bind", "{\"deviceId\":\"d7\",\"userKey\":\"k7\"}");
        DeviceProductBean product = new DeviceProductBean();
        product.setProductId(1024);
        product.setBindType(6);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putSerializable("DeviceProductBean", product);
        HetBindUiSdkManager.getInstance().startBindActivity(host, BindMacImeiActivity.class, bundle, callBack());
        BindMacImeiActivity page = Robolectric.buildActivity(BindMacImeiActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        EditText input = (EditText) page.findViewById(R.id.et_activity_bind_macorimei);
        View submit = page.findViewById(R.id.btn_activity_bind_macorimei);

        input.setText("AABBCCDDEE");
        submit.performClick();
        BindUiJobTest.idle();
        assertNull(cloud.last("/device/bind"));

        input.setText("AABBCCDDEEFF");
        submit.performClick();
        DeviceCloud.await(() -> !bound.isEmpty() || !failed.isEmpty());
        assertEquals("[]", failed.toString());
        assertEquals("d7", bound.get(0).getDeviceId());
        String body = cloud.last("/device/bind").getBody().readUtf8();
        assertEquals(true, body.contains("mac=AABBCCDDEEFF"));
        assertEquals(false, body.contains("imei="));
    }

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
