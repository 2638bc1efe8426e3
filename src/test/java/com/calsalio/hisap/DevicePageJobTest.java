/*
 * Checks the device page, the detail page and the room list against the test cloud. Each test
 * starts the account cloud, logs a phone number in and adds the kettle d-1 with product 1024;
 * kettle() builds a matching DeviceBean to pass to screens. The first test feeds a zipped H5
 * package through the cloud and runs H5PlugIntentService's work on a thread of its own while await
 * idles the main looper; it then renames the device in the detail page. The last test closes three
 * device screens, posts a device update on RxManage and checks their views keep the old values.
 * Both row helpers lay a list out before searching it.
 */
package com.calsalio.hisap;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.service.H5PlugIntentService;
import com.calsalio.h5.sdk.ui.H5ComBle3AControlActivity;
import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hisap.ui.activity.DeviceDetailActivity;
import com.calsalio.hisap.ui.activity.H5IndexActivity;
import com.calsalio.hisap.ui.activity.MyDeviceActivity;
import com.calsalio.hisap.ui.activity.RoomActivity;
import com.calsalio.hisap.ui.widget.TitleView;
import com.calsalio.ui.sdk.ItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cloud.CloudServer;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device page loads the product's H5 package from the cloud and opens it in the control
 * page of the device's module (a BLE device: the BLE page); the detail page renames the bound device
 * on the cloud and opens the room list, where a room is picked. Closed device screens no longer
 * take a device update onto their views.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePageJobTest {
    private static final String PHONE = "13800138000";
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AccountCloud.start();
        AccountCloud.logIn(cloud, PHONE);
        // Every test starts with this one device on the account.
        cloud.addDevice(PHONE, "d-1", "Kettle", 1024);
    }

    @After
    public void tearDown() {
        AccountCloud.stop(cloud);
    }

    /**
     * Returns a new bean each call, so a test that edits one (module type, name, room) leaves the
     * others as set here.
     */
    private static DeviceBean kettle() {
        DeviceBean device = new DeviceBean();
        device.setDeviceId("d-1");
        device.setDeviceName("Kettle");
        device.setProductId(1024);
        device.setShare(2);
        return device;
    }

    @Test
    public void devicePageLoadsThePackageAndDetailRenames() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The package is a zip holding one entry, page/index.html.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("page/index.html"));
            out.write("<html>kettle</html>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // Served by the cloud for product 1024, the kettle's product id.
        cloud.addPlug(1024, zip.toByteArray());
        DeviceBean bleKettle = kettle();
        // Module type 2 makes the device page open the BLE control page, as the assertion below
        // expects.
        bleKettle.setModuleType(2);
        H5IndexActivity page = Robolectric.buildActivity(H5IndexActivity.class,
                new Intent().putExtra("device_bean", bleKettle)).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // Building the page started the plug service; its intent is taken from the application's
        // queue.
        Intent plug = shadowOf(app).getNextStartedService();
        H5PlugIntentService service = Robolectric.buildIntentService(H5PlugIntentService.class, plug).create().get();
        // onHandleIntent is not public, so it is called by reflection; the service is only
        // created, never started.
        java.lang.reflect.Method handle = H5PlugIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // Run off the test thread so await can keep idling the main looper while the service
        // works; a failure in the call is rethrown on the worker.
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(service, plug);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        // Done when the worker has ended and the page has finished after opening the control page.
        await(() -> !worker.isAlive() && page.isFinishing());
        // The package is unzipped under files/h5/<productId>, here h5/1024/page/index.html.
        assertTrue(new File(app.getFilesDir(), "h5/1024/page/index.html").isFile());
        assertEquals(H5ComBle3AControlActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                new Intent().putExtra("device_bean", kettle())).setup().get();
        // The name item opens an AlertDialog with the name field and an OK button.
        detail.findViewById(R.id.itemview_name).performClick();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.et_name)).setText("Tea kettle");
        dialog.findViewById(R.id.ok).performClick();
        // devices(PHONE) gives the account's devices as JSON text; the only device is at index 0.
        await(() -> cloud.devices(PHONE).get(0).contains("\"deviceName\":\"Tea kettle\""));
        // After the cloud rename the detail page also shows the new name.
        await(() -> "Tea kettle".contentEquals(((TextView) detail.findViewById(R.id.tv_device_name)).getText()));
    }

    @Test
    public void detailOpensTheRoomListAndARoomIsPicked() throws Exception {
        // The room list loads this room from the cloud.
        cloud.addRoom("客厅");
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                new Intent().putExtra("device_bean", kettle())).setup().get();
        detail.findViewById(R.id.itemview_place).performClick();
        RoomActivity rooms = Robolectric.buildActivity(RoomActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView list = rooms.findViewById(R.id.super_swipemenu_recycle_view);
        View[] row = new View[1];
        await(() -> (row[0] = row(list, "客厅")) != null);
        row[0].performClick();
        // The row is looked up again after the click, as the list may rebind its rows.
        assertEquals(View.VISIBLE, row(list, "客厅").findViewById(R.id.iv_check).getVisibility());
    }

    /** The device page, its detail and the device list, once closed, do not take a later device update onto their views. */
    @Test
    public void closedDeviceScreensIgnoreALaterDeviceUpdate() throws Exception {
        DeviceBean bleKettle = kettle();
        bleKettle.setModuleType(2);
        ActivityController<H5IndexActivity> page = Robolectric.buildActivity(H5IndexActivity.class,
                new Intent().putExtra("device_bean", bleKettle)).setup();
        ActivityController<DeviceDetailActivity> detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                new Intent().putExtra("device_bean", kettle())).setup();
        ActivityController<MyDeviceActivity> devices = Robolectric.buildActivity(MyDeviceActivity.class).setup();
        RecyclerView list = devices.get().findViewById(R.id.list_recyclerview);
        // Waits until the list has loaded so the later check for the renamed row means something.
        await(() -> row(list, R.id.tv_device_name, "Kettle") != null);
        ItemView room = detail.get().findViewById(R.id.itemview_place);
        // The room text before any update, to compare after the update.
        String noRoom = room.getRightText();
        // All three screens are closed before the update is posted.
        page.pause().stop().destroy();
        detail.pause().stop().destroy();
        devices.pause().stop().destroy();

        DeviceBean renamed = kettle();
        renamed.setDeviceName("Tea kettle");
        renamed.setRoomName("Kitchen");
        // Posts a renamed kettle with a room under the "device_update" key that the device screens
        // listen to.
        RxManage.getInstance().post("device_update", renamed);
        // Delivers the posted update, so the checks below see whatever the screens did with it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kettle", ((TitleView) page.get().findViewById(R.id.titleView)).getTitleTextView().getText().toString());
        assertEquals(noRoom, room.getRightText());
        assertNull(row(list, R.id.tv_device_name, "Tea kettle"));
    }

    /**
     * Room rows show their name in tv_name.
     */
    private static View row(RecyclerView list, String name) {
        return row(list, R.id.tv_name, name);
    }

    private static View row(RecyclerView list, int nameId, String name) {
        // measure with 0 (unspecified) and a 480 by 1600 layout let the list create its rows
        // without a window; only rows that fit are searched, and the first match is returned.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(nameId);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
