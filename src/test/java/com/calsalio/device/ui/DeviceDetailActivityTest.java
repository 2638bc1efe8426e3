/*
 * Builds DeviceDetailActivity with Robolectric against a stubbed cloud and checks what it shows
 * and what it sends. Each test passes a DeviceBean under the "DeviceBean" extra and waits for
 * cloud data to replace the bean's values on screen. It then acts on a row or the unbind dialog.
 * Activities that the page starts are captured with getNextStartedActivity and built by hand, so
 * the room list and firmware upgrade pages are driven the same way. Network results arrive
 * asynchronously, so every check on the screen goes through DeviceCloud.await.
 */
package com.calsalio.device.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bluetoothoperate.BleHost;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.device.DeviceCloud;
import com.calsalio.device.sdk.DeviceDetailSdkManager;
import com.calsalio.device.sdk.callback.IDetailUnBindEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import bledevice.OpenPlatformBleDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail page shows the cloud's device info and firmware versions, and unbinding
 * (after the confirm dialog) asks the cloud, tells the SDK listener and closes the page.
 * The room row opens the room list, which shows the user's rooms.
 * A BLE device's new firmware, opened from the firmware row, reaches the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceDetailActivityTest {
    private DeviceCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = DeviceCloud.start();
    }

    @After
    public void tearDown() throws Exception {
        // The SDK manager is a singleton, so the unbind listener set by a test is cleared here to
        // keep it out of later tests.
        DeviceDetailSdkManager.getInstance().setDetailEvent(null);
        cloud.stop();
    }

    @Test
    public void showsInfoAndFirmwareThenUnbinds() throws Exception {
        // The getDeviceInfo answer supplies the name and room shown on the page; check supplies
        // the old and new firmware versions; unbind answers "unbound", which the listener must
        // receive.
        cloud.answer("/device/getDeviceInfo", "{\"deviceId\":\"dev1\",\"deviceName\":\"Kitchen purifier\","
                + "\"productCode\":\"P-1024\",\"macAddress\":\"A1B2C3D4E5F6\",\"roomName\":\"Kitchen\"}")
                .answer("/device/upgrade/check", "{\"oldDeviceVersion\":\"1.0.1\",\"newDeviceVersion\":\"1.0.2\","
                        + "\"deviceVersionId\":7}")
                .answer("/device/unbind", "\"unbound\"");
        final List<String> events = new CopyOnWriteArrayList<>();
        DeviceDetailSdkManager.getInstance().setDetailEvent(new IDetailUnBindEvent() {
            @Override
            public void onEvent(String result) {
                events.add(result);
            }
        });
        DeviceBean bean = new DeviceBean();
        bean.setDeviceId("dev1");
        bean.setDeviceName("purifier");
        bean.setModuleType(1);
        bean.setModuleId(30);
        Intent intent = new Intent().putExtra("DeviceBean", bean);
        // setup() takes the activity through create, start and resume, which starts its cloud
        // requests.
        ActivityController<DeviceDetailActivity> controller =
                Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup();
        final DeviceDetailActivity activity = controller.get();
        final TextView name = activity.findViewById(R.id.device_detail_name);
        final TextView room = activity.findViewById(R.id.device_detail_pos_value);
        // The bean says "purifier"; waiting for "Kitchen purifier" proves the cloud's answer
        // replaced it.
        DeviceCloud.await(() -> "Kitchen purifier".contentEquals(name.getText()));
        assertEquals("Kitchen", room.getText().toString());
        // the firmware row shows the version the device runs
        DeviceCloud.await(() -> cloud.last("/device/upgrade/check") != null);
        final TextView secondRowValue = activity.findViewById(R.id.device_detail_second_info)
                .findViewById(R.id.device_detail_item_value);
        // The firmware row shows the old version 1.0.1 that the device runs, not the offered
        // 1.0.2.
        DeviceCloud.await(() -> "1.0.1".contentEquals(secondRowValue.getText()));

        // onUnbind only opens the confirm dialog; the unbind request is sent after the confirm
        // button in that dialog is clicked.
        activity.onUnbind(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.calsalio.ui.sdk.R.id.tv_common_dialog_confirm).performClick();
        DeviceCloud.await(activity::isFinishing);
        // The listener receives the cloud's answer body exactly once before the page finishes.
        assertEquals("[unbound]", events.toString());
        assertTrue(cloud.last("/device/unbind").getBody().clone().readUtf8().contains("deviceId=dev1"));
    }

    @Test
    public void roomRowOpensTheRoomListAndMovesTheDevice() throws Exception {
        // the name the device has now, after a rename on the detail page
        cloud.answer("/device/getDeviceInfo", "{\"deviceId\":\"dev1\",\"deviceName\":\"Porch lamp\",\"roomId\":2,\"roomName\":\"Bedroom\"}")
                .answer("/user/room/list", "[{\"houses\":[{\"houseId\":1,\"rooms\":[{\"roomId\":1,\"roomName\":\"Kitchen\"},"
                        + "{\"roomId\":2,\"roomName\":\"Bedroom\"}]}]}]")
                .answer("/device/update", "\"ok\"");
        DeviceBean bean = new DeviceBean();
        bean.setDeviceId("dev1");
        bean.setDeviceName("lamp");
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                new Intent().putExtra("DeviceBean", bean)).setup().get();
        final TextView room = detail.findViewById(R.id.device_detail_pos_value);
        // The room comes from the cloud's roomName, not from the bean, which has none.
        DeviceCloud.await(() -> "Bedroom".contentEquals(room.getText()));
        detail.findViewById(R.id.device_detail_room_rl).performClick();
        // Robolectric records the started intent instead of launching it, so the room list is
        // built from that intent next.
        Intent next = shadowOf(detail).getNextStartedActivity();

        DeviceRoomListActivity rooms = Robolectric.buildActivity(DeviceRoomListActivity.class, next).setup().get();
        final RecyclerView list = rooms.findViewById(R.id.room_list_recyclerview);
        final List<String> shown = new CopyOnWriteArrayList<>();
        // Each poll rebuilds the list from the laid-out rows, skips rows without a room name view,
        // and marks a row with " *" when its check view is visible. It stops once two rooms are
        // shown.
        DeviceCloud.await(() -> {
            shown.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.deivce_room_name);
                if (name != null) {
                    boolean chosen = list.getChildAt(i).findViewById(R.id.device_room_item_check).getVisibility() == View.VISIBLE;
                    shown.add(name.getText() + (chosen ? " *" : ""));
                }
            }
            return shown.size() == 2;
        });
        // Bedroom is checked because the device info gave roomId 2, which the room list assigns to
        // Bedroom.
        assertEquals("[Kitchen, Bedroom *]", shown.toString());

        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.deivce_room_name);
            if (name != null && "Kitchen".contentEquals(name.getText())) {
                list.getChildAt(i).performClick();
            }
        }
        // Choosing a room sends the update and closes the room list.
        DeviceCloud.await(rooms::isFinishing);
        // The form body is URL-encoded, so it is decoded before the space in "Porch lamp" can be
        // matched.
        String sent = URLDecoder.decode(cloud.last("/device/update").getBody().clone().readUtf8(), "UTF-8");
        // The update carries the cloud's current name together with Kitchen's roomId 1.
        assertTrue(sent, sent.contains("deviceName=Porch lamp") && sent.contains("roomId=1"));
    }

    @Test
    public void bleFirmwareUpgradeFromTheDetailPageReachesTheDevice() throws Exception {
        String mac = "C8:FD:19:4A:22:71";
        final OpenPlatformBleDevice standIn = new OpenPlatformBleDevice(mac, true, 90);
        // The application that BleHost returns for this MAC is the one the Bluetooth manager is
        // initialised with, so BLE traffic for the MAC reaches the OpenPlatformBleDevice object.
        Application app = BleHost.connectTo(mac, standIn);
        BluetoothDeviceManager.getInstance().init(app);

        // The image repeats the byte values 0 to 255 because the int index is cast to byte:
        // image[256] is 0 and image[300] is 44. A comparison of the whole array therefore also
        // checks the order.
        byte[] image = new byte[1000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        // The check answer points filePath at the served image and gives deviceBleFirmId 9.
        cloud.file("/rom/ble.bin", image)
                .answer("/device/getDeviceInfo", "{\"deviceId\":\"dev2\",\"deviceName\":\"Scale\"}")
                .answer("/device/upgrade/check", "{\"oldDeviceVersion\":\"1.0.0\",\"newDeviceVersion\":\"1.1.0\","
                        + "\"deviceBleFirmId\":9,\"filePath\":\"" + cloud.server.url("/rom/ble.bin") + "\"}")
                .answer("/device/upgrade/confirmSuccess", "\"ok\"");
        DeviceBean bean = new DeviceBean();
        bean.setDeviceId("dev2");
        bean.setModuleType(2);
        bean.setModuleId(40);
        bean.setMacAddress(mac);
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                new Intent().putExtra("DeviceBean", bean)).setup().get();
        final TextView version = detail.findViewById(R.id.device_detail_second_info).findViewById(R.id.device_detail_item_value);
        DeviceCloud.await(() -> "1.0.0".contentEquals(version.getText()));
        // The use-count view inside the firmware row is the clickable part that opens the upgrade
        // page.
        detail.findViewById(R.id.device_detail_second_info).findViewById(R.id.device_detail_use_count).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(DeviceFirewareUpgradeActivity.class.getName(), next.getComponent().getClassName());

        DeviceFirewareUpgradeActivity upgrade = Robolectric.buildActivity(DeviceFirewareUpgradeActivity.class, next).setup().get();
        upgrade.findViewById(R.id.device_upgrade_btn).performClick();
        final TextView state = upgrade.findViewById(R.id.text1);
        final String success = upgrade.getString(R.string.device_fireware_upgrade_sucess);
        // Up to 600 rounds of 100 ms looper time are allowed for the download, the BLE transfer
        // and the confirm request to finish.
        for (int i = 0; i < 600 && !success.contentEquals(state.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertEquals(success, state.getText().toString());
        assertArrayEquals(image, standIn.getReceivedFirmware());
        // The check answer's deviceBleFirmId 9 must come back as deviceVersionId=9 in the
        // confirmSuccess request.
        assertTrue(cloud.last("/device/upgrade/confirmSuccess").getBody().clone().readUtf8().contains("deviceVersionId=9"));
    }
}
