/*
 * Checks single rules of the bind UI under Robolectric, with no cloud involved. It covers how
 * HetBindUiSdkManager delivers results, which page the product list opens, the QR decoder on
 * unreadable codes, and the BLE module's Bluetooth helper. setUp points the app's native library
 * folder at its cache folder before AppDelegate.init and gives each test a plain host activity.
 * tearDown clears the device item listener, because the manager is a shared instance and one test
 * sets a filter on it. pick drives the product list page by hand.
 */
package com.calsalio.bind.ui;

import android.app.Application;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModulesImpl;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.sdk.qr.decode.impl.HeTQrDecoder;
import com.calsalio.bind.logic.utils.ShadowBleActivity;
import com.calsalio.bind.ui.callback.IDeviceItemListener;
import com.calsalio.bind.ui.ui.DeviceInputWiFiActivity;
import com.calsalio.bind.ui.ui.pop.SelectPicPopupWindow;
import com.calsalio.newbind.ui.activity.BindMacImeiActivity;
import com.calsalio.newbind.ui.third.ui.BindGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules the bind flows rest on: the host's callback hears one result, with the starting mode when
 * none is given; a product picked from the product list opens the page its bind type and mode call for;
 * a QR code in no form the decoder reads decodes to nothing; the BLE module's Bluetooth helper closes
 * and scans again once Bluetooth is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindRulesTest {
    /**
     * Plain activity that startBind and SelectPicPopupWindow.show start pages from; tests read
     * those pages from its shadow.
     */
    private Activity host;
    /**
     * Records each callback call as text, so one list assertion checks both how many calls came
     * and what they carried.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The application info's native library path is pointed at a folder that exists, the cache
        // folder, before AppDelegate.init runs.
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        AppDelegate.init(app);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The listener lives on the shared manager, so the filter set in
        // pickedProductOpensThePageItsBindTypeAndModeCallFor is removed here to keep it out of
        // later tests.
        HetBindUiSdkManager.getInstance().setDeviceItemListener(null);
    }

    @Test
    public void callbackHearsOnlyTheFirstResultWithTheStartingMode() {
        HetBindUiSdkManager manager = HetBindUiSdkManager.getInstance();
        manager.startBind(host, new IBindCallBack() {
            @Override
            public void onSucess(DeviceBean deviceBean, int mode) {
                results.add(deviceBean.getDeviceId() + "@" + mode);
            }

            @Override
            public void onFaild(Throwable throwable) {
                results.add("failed " + throwable.getMessage());
            }
        }, HetBindUiSdkManager.MODE_INPUT_WIFI);
        DeviceBean first = new DeviceBean();
        first.setDeviceId("d1");
        DeviceBean second = new DeviceBean();
        second.setDeviceId("d2");

        // Three reports follow one startBind, and only the first reaches the callback. It arrives
        // with the mode given to startBind (MODE_INPUT_WIFI) rather than the 0 passed here. The
        // second success with mode 2 and the late failure are dropped.
        manager.onBindSuccess(first, 0);
        manager.onBindSuccess(second, 2);
        manager.onBindFailed(new Exception("late"));

        assertEquals(Collections.singletonList("d1@" + HetBindUiSdkManager.MODE_INPUT_WIFI), results);
    }

    @Test
    public void pickedProductOpensThePageItsBindTypeAndModeCallFor() {
        // A null callback is accepted; the page startBind opens is taken off the shadow so the
        // next started page that pick reads is the one the product tap opened.
        HetBindUiSdkManager.getInstance().startBind(host, null, HetBindUiSdkManager.MODE_INPUT_WIFI);
        shadowOf(host).getNextStartedActivity();
        // In MODE_INPUT_WIFI, bind type 6 opens BindMacImeiActivity and bind type 1 opens WiFi
        // input.
        assertEquals(BindMacImeiActivity.class.getName(), pick(6));
        assertEquals(DeviceInputWiFiActivity.class.getName(), pick(1));

        HetBindUiSdkManager.getInstance().startBind(host, null, HetBindUiSdkManager.MODE_NEW_BIND_LIST);
        shadowOf(host).getNextStartedActivity();
        // The same bind type 1 opens BindGuideActivity once startBind has been given
        // MODE_NEW_BIND_LIST, so the mode last passed to startBind chooses the page.
        assertEquals(BindGuideActivity.class.getName(), pick(1));

        // When the listener returns true for bind type 1, the tap starts no page, so pick returns
        // null.
        HetBindUiSdkManager.getInstance().setDeviceItemListener(new IDeviceItemListener<DeviceProductBean>() {
            @Override
            public boolean accept(DeviceProductBean item) {
                return item.getBindType() == 1;
            }
        });
        assertNull(pick(1));
    }

    /** A QR code in no form the decoder reads (a WiFi code, a link whose param is not JSON) decodes to null instead of throwing. */
    @Test
    public void qrCodeInNoKnownFormDecodesToNull() {
        HeTQrDecoder decoder = new HeTQrDecoder();
        assertNull(decoder.decodeAny("WIFI:S:home;T:WPA;P:pw;;"));
        assertNull(decoder.decodeAny("http://qr.example/bind?param=notjson"));
    }

    /** On the model that turns Bluetooth on without asking, the BLE module's helper page closes and the scan starts again. */
    @Test
    public void bluetoothHelperOnTheModelThatSwitchesItOnDirectlyScansAgainAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // BLE is reported as present but the adapter is turned off, so starting the module has to
        // go through the Bluetooth helper page.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().disable();
        // The model is set on Robolectric's build shadow before startModule, so the module sees it
        // when choosing how to turn Bluetooth on.
        ShadowBuild.setModel("ZTE B2015");
        // startModule returns false while Bluetooth is off and starts the helper page from host;
        // onError is the only callback here that records anything.
        assertFalse(ModuleManager.getInstance().getBleModule().startModule(new DeviceProductBean(), new IDeviceDiscover<DeviceProductBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onModuleFound(ModuleType moduleType) {
            }

            @Override
            public void onError(Throwable throwable) {
                results.add(throwable.getMessage());
            }

            @Override
            public void onDevicesFound(DeviceProductBean... devices) {
            }

            @Override
            public void onFinish() {
            }
        }, host));

        // The helper page is built from the intent that startModule started on host.
        ShadowBleActivity helper = Robolectric.buildActivity(ShadowBleActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Advancing the main clock by one scan period, BleModulesImpl.SCAN_PERIOD_MS, lets the
        // helper close and the repeated scan end; with no device found, the module reports "ble
        // deviceList null" exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BleModulesImpl.SCAN_PERIOD_MS));

        assertTrue(helper.isFinishing());
        assertEquals(Collections.singletonList("ble deviceList null"), results);
    }

    /** Shows the product list with one product of this bind type, taps it, and names the page it opened. */
    private String pick(int bindType) {
        // The product id and name are fixed; only the bind type changes between calls.
        DeviceProductBean product = new DeviceProductBean();
        product.setProductId(1024);
        product.setProductName("Air");
        product.setBindType(bindType);
        // The popup is an activity: show starts it from host, and the test builds it from that
        // started intent.
        SelectPicPopupWindow.show(host, Collections.singletonList(product), false);
        SelectPicPopupWindow popup = Robolectric.buildActivity(SelectPicPopupWindow.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) popup.findViewById(R.id.bind_ui_pop_list);
        // The list is measured and laid out at 480 by 800 and the main looper idled, so the
        // RecyclerView binds its row before the click; without layout, getChildAt(0) has no row to
        // click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        // Null when the tap started no page, as when a device item listener accepts the product.
        Intent next = shadowOf(popup).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
