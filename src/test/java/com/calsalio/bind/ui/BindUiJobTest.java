/*
 * Runs whole bind pages under Robolectric against DeviceCloud: the device type page, the category
 * page, WiFi input and the QR scan page. Each page is checked by the intent it starts next and the
 * extras that intent carries. setUp registers the bind models, starts the cloud and the database,
 * grants permissions and builds a plain host activity; tearDown releases the bind API and stops
 * the cloud. Each test sets its cloud answers before building the page that asks for them, and
 * list rows are polled for with awaitRowWithText because they fill only after network calls
 * finish.
 */
package com.calsalio.bind.ui;

import android.app.Application;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.qr.HeTQrSDK;
import com.calsalio.bind.ui.qr.QrScanActivity;
import com.calsalio.bind.ui.ui.DeviceInputWiFiActivity;
import com.calsalio.bind.ui.ui.DeviceScanActivity;
import com.calsalio.bind.ui.ui.DeviceTypeActivity;
import com.calsalio.bind.ui.ui.DeviceTypeInCategoryActivity;
import com.calsalio.bind.ui.ui.pop.SelectPicPopupWindow;
import com.calsalio.device.DeviceCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bind entry → device type page → a hot product opens WiFi input; WiFi input → scan page; and
 * QR bind (scanned code → product from the cloud → next page), against the cloud on
 * MockWebServer (127.0.0.1, reached through AppGlobalHost).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindUiJobTest {
    /**
     * Started fresh in setUp; each test registers by path the JSON answers it needs.
     */
    private DeviceCloud cloud;
    /**
     * Plain activity from which startBind and startQrBind start pages.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        HeTBindApi.getInstance().registerModels();
        cloud = DeviceCloud.start();
        AppDelegate.initActiveAndroid();
        // Camera, storage and location are granted up front for the pages these tests open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        HeTBindApi.getInstance().release();
        cloud.stop();
    }

    @Test
    public void deviceTypePageListsHotProductsAndOpensWifiInput() throws Exception {
        // Answers an empty device-type tree, one hot product (Air, id 1024, bind type 1) and the
        // user id u1.
        cloud.answer("/user/get", "{\"userId\":\"u1\"}")
                .answer("/device/getDeviceType", "{\"dataVersion\":1,\"deviceTypeVos\":[]}")
                .answer("/device/hotDevice", "[{\"productId\":1024,\"productName\":\"Air\",\"productCode\":\"A1\","
                        + "\"bindType\":1,\"moduleId\":10,\"deviceTypeId\":12,\"deviceSubtypeId\":3}]");
        HetBindUiSdkManager.getInstance().startBind(host, callBack(), HetBindUiSdkManager.MODE_DEVICE_TYPE);
        // MODE_DEVICE_TYPE makes startBind open DeviceTypeActivity.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(DeviceTypeActivity.class.getName(), next.getComponent().getClassName());

        DeviceTypeActivity page = Robolectric.buildActivity(DeviceTypeActivity.class, next).setup().get();
        // Rows appear only after the cloud answers, so the test polls for the row showing Air
        // instead of reading the list at once.
        View row = awaitRowWithText(page, R.id.id_recyclerview, R.id.bind_brand_text_name, "Air");
        row.performClick();

        Intent wifi = shadowOf(page).getNextStartedActivity();
        assertEquals(DeviceInputWiFiActivity.class.getName(), wifi.getComponent().getClassName());
        // The tapped product is passed to WiFi input as a serializable extra under the key
        // DeviceProductBean.
        assertEquals(1024, ((DeviceProductBean) wifi.getSerializableExtra("DeviceProductBean")).getProductId());
    }

    @Test
    public void categoryPageShowsTypesWithTheirBrandsAndABrandOpensItsProducts() throws Exception {
        // One type, Purifier, with showBrand true and a single brand, Acme, holding product 1024.
        cloud.answer("/user/get", "{\"userId\":\"u1\"}")
                .answer("/device/getDeviceType", "{\"dataVersion\":2,\"deviceTypeVos\":[{\"deviceTypeId\":12,"
                        + "\"deviceTypeName\":\"Purifier\",\"showBrand\":true,\"brand\":[{\"brandName\":\"Acme\","
                        + "\"product\":[{\"productId\":1024,\"productName\":\"Air\",\"bindType\":1}]}]}]}");
        // Built without an intent; the page fetches the tree itself.
        DeviceTypeInCategoryActivity page = Robolectric.buildActivity(DeviceTypeInCategoryActivity.class).setup().get();
        // The type appears as a section title and its brand as a section item in the same list.
        awaitRowWithText(page, R.id.id_recyclerview, R.id.bind_ui_section_title, "Purifier");
        awaitRowWithText(page, R.id.id_recyclerview, R.id.bind_ui_section_item_name, "Acme").performClick();

        Intent products = shadowOf(page).getNextStartedActivity();
        assertEquals(SelectPicPopupWindow.class.getName(), products.getComponent().getClassName());
        // The brand's products are handed to the product page under ProductList; Acme has one
        // product, so the size is 1.
        assertEquals(1, ((java.util.List<?>) products.getSerializableExtra("ProductList")).size());
    }

    @Test
    public void wifiInputHandsSsidAndPasswordToScanPage() throws Exception {
        // Set before the page is built so it finds a connected WiFi network named home.
        connectWifi("home");
        DeviceProductBean product = new DeviceProductBean();
        product.setProductId(1024);
        product.setBindType(1);
        product.setModuleId(10);
        Intent intent = new Intent(host, DeviceInputWiFiActivity.class).putExtra("DeviceProductBean", product);
        DeviceInputWiFiActivity page = Robolectric.buildActivity(DeviceInputWiFiActivity.class, intent).setup().get();
        // Runs the page's pending main-thread work before the SSID field is read.
        idle();
        assertEquals("home", ((TextView) page.findViewById(R.id.ssid)).getText().toString());

        ((EditText) page.findViewById(R.id.pass)).setText("12345678");
        // Next hands the SSID and the typed password to the scan page as one SSidInfoBean,
        // together with the product.
        page.findViewById(R.id.bind_next).performClick();

        Intent scan = shadowOf(page).getNextStartedActivity();
        assertEquals(DeviceScanActivity.class.getName(), scan.getComponent().getClassName());
        SSidInfoBean ssid = (SSidInfoBean) scan.getSerializableExtra("SSidInfoBean");
        assertEquals("home", ssid.getSsid());
        assertEquals("12345678", ssid.getPass());
        assertEquals(1024, ((DeviceProductBean) scan.getSerializableExtra("DeviceProductBean")).getProductId());
    }

    @Test
    public void scannedCodeFetchesProductAndOpensWifiInput() throws Exception {
        // Answers the product lookup the scan page makes after it decodes a code.
        cloud.answer("/device/getProductByIdOrCode", "{\"productId\":1024,\"productName\":\"Air\",\"bindType\":1,\"moduleId\":10}");
        HeTQrSDK.getInstance().startQrBind(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(QrScanActivity.class.getName(), next.getComponent().getClassName());
        QrScanActivity scanPage = Robolectric.buildActivity(QrScanActivity.class, next).setup().get();

        ((ZBarView) scanPage.findViewById(R.id.zbarview))
                .onScanResult("http://qr.example/bind?param={\"a\":1024,\"m\":\"AABBCCDDEEFF\"}");
        // The lookup runs off the main thread, so the test polls until host has started a page;
        // the 1024 and the MAC in the param's JSON should both come back on the product.
        DeviceCloud.await(() -> shadowOf(host).peekNextStartedActivity() != null);

        // The next page is started from host, not from the scan page.
        Intent wifi = shadowOf(host).getNextStartedActivity();
        assertEquals(DeviceInputWiFiActivity.class.getName(), wifi.getComponent().getClassName());
        DeviceProductBean product = (DeviceProductBean) wifi.getSerializableExtra("DeviceProductBean");
        assertEquals(1024, product.getProductId());
        // The MAC comes from the scanned code, because the cloud's product answer carries none.
        assertEquals("AABBCCDDEEFF", product.getDeviceMacAddr());
        assertNotNull(cloud.last("/device/getProductByIdOrCode"));
    }

    /**
     * Callback that ignores both results, for tests that only follow pages.
     */
    private static IBindCallBack callBack() {
        return new IBindCallBack() {
            @Override
            public void onSucess(DeviceBean deviceBean, int type) {
            }

            @Override
            public void onFaild(Throwable throwable) {
            }
        };
    }

    /**
     * Makes the WiFi manager report the given SSID and the connectivity manager report a connected
     * WiFi network, both through Robolectric shadows.
     */
    public static void connectWifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Runs the main looper's pending tasks without moving its clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the list listId to show a row whose view viewId reads text, and returns that row. */
    public static View awaitRowWithText(Activity page, int listId, int viewId, String text) throws InterruptedException {
        final ViewGroup list = (ViewGroup) page.findViewById(listId);
        // Single-slot array so the polling lambda can hand the found row out.
        final View[] row = new View[1];
        DeviceCloud.await(() -> {
            // Measures and lays out the list on each poll at 480 by 800, because rows added since
            // the last poll become children only after layout.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = (TextView) list.getChildAt(i).findViewById(viewId);
                // Rows without the view viewId are skipped; if several rows match, the last one is
                // kept.
                if (name != null && text.equals(name.getText().toString())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }
}
