/*
 * Checks that the user's devices come from the cloud and open the right pages. setUp starts the
 * account cloud and logs a phone number in; the main test adds two devices, marks one broken and
 * commonly used, waits for it on the main screen with its fault status, then opens a tile on the
 * main screen and a row of the device list. tile lays a RecyclerView out before searching it, so
 * rows appear without a real window. A second test closes the unlock page and checks it reaches
 * destroyed.
 */
package com.calsalio.hisap;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hisap.api.DeviceApi;
import com.calsalio.hisap.ui.activity.H5IndexActivity;
import com.calsalio.hisap.ui.activity.H5IndexForBeautyActivity;
import com.calsalio.hisap.ui.activity.H5LocalActivity;
import com.calsalio.hisap.ui.activity.MainActivity;
import com.calsalio.hisap.ui.activity.MyDeviceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cloud.CloudServer;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's devices come from the cloud onto the main screen (the commonly used ones, a broken
 * one marked faulty; a beauty product opens the beauty page) and into the device list, where a tile
 * opens the device page.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobTest {
    private static final String PHONE = "13800138000";
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AccountCloud.start();
        AccountCloud.logIn(cloud, PHONE);
    }

    @After
    public void tearDown() {
        AccountCloud.stop(cloud);
    }

    @Test
    public void devicesFromTheCloudOpenTheirPage() throws Exception {
        // Each device belongs to the phone's account; the last number is its product id.
        cloud.addDevice(PHONE, "d-1", "Kettle", 1024);
        cloud.addDevice(PHONE, "d-2", "Beauty", 1980);
        // Marks d-2 as broken on the cloud, which the main screen shows as device_error.
        cloud.addBrokenDevice("d-2");
        boolean[] used = new boolean[1];
        // The API call marks d-2 as commonly used so it shows on the main screen; the one-element
        // array lets the lambda set a flag that await can read.
        DeviceApi.getInstance().operateCommonlyUsedDevice("d-2", 1).subscribe(r -> used[0] = true, Throwable::printStackTrace);
        await(() -> used[0]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View[] tile = new View[1];
        // Loops until the Beauty tile exists and shows the error status; the assignment inside the
        // condition keeps the found tile in tile[0] for the click below.
        await(() -> (tile[0] = tile(main.findViewById(R.id.list_my_device), R.id.device_name, "Beauty")) != null
                && main.getString(R.string.device_error).contentEquals(((TextView) tile[0].findViewById(R.id.device_status)).getText()));
        // Drains the intents MainActivity started on its own, so the next intent read is the one
        // the tile click started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the screen started on its own
        }
        // The Beauty product opens the beauty page, not the plain device page.
        tile[0].performClick();
        assertEquals(H5IndexForBeautyActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        MyDeviceActivity activity = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_recyclerview);
        View[] row = new View[1];
        // The device list loads its rows from the cloud, so the row is waited for rather than read
        // at once.
        await(() -> (row[0] = tile(list, R.id.tv_device_name, "Kettle")) != null);
        row[0].performClick();
        assertEquals(H5IndexActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unlockPageClosesWithoutEndingTheApp() {
        // the device page opens it with a plain intent (MyDeviceFragment); closing it must not end the process
        ActivityController<H5LocalActivity> unlock = Robolectric.buildActivity(H5LocalActivity.class).setup();
        // finish() first, then the controller drives pause, stop and destroy, as Android would
        // after a screen finishes.
        unlock.get().finish();
        unlock.pause().stop().destroy();
        assertTrue(unlock.get().isDestroyed());
    }

    /**
     * Returns null while the list view is not there yet, so it can sit inside an await condition.
     */
    private static View tile(RecyclerView list, int nameId, String name) {
        if (list == null) {
            return null;
        }
        // measure with 0 (unspecified) and a 480 by 1600 layout make the RecyclerView create its
        // child views without a window; only rows that fit in those 1600 pixels are searched.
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
