/*
 * Checks the two items of the add-device popup on the main screen. Each test starts the account
 * cloud and logs a phone number in, and grants CAMERA up front so the scan item can open its
 * screen directly. The test builds MainActivity, ties the AddDevicePopManager singleton to it,
 * then shows the popup twice and clicks one item each time. started drains the application's queue
 * of started screens, so each check sees only what the last click opened.
 */
package com.calsalio.hisap;

import android.Manifest;
import android.os.Looper;
import android.widget.PopupWindow;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hisap.manager.AddDevicePopManager;
import com.calsalio.hisap.ui.activity.MainActivity;
import com.calsalio.hisap.ui.activity.QrScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cloud.CloudServer;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The add menu opens the bind SDK's device types for "add device" and the QR scanner for "scan".
 */
@RunWith(RobolectricTestRunner.class)
public class AddMenuJobTest {
    private static final String PHONE = "13800138000";
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AccountCloud.start();
        AccountCloud.logIn(cloud, PHONE);
        // Granted before any screen is built, so opening the scanner does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        AccountCloud.stop(cloud);
    }

    @Test
    public void addDeviceAndScanOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work MainActivity posted while it was set up.
        shadowOf(Looper.getMainLooper()).idle();
        // Both callbacks are empty: the test looks only at which screens start, not at a bind
        // result.
        AddDevicePopManager menu = AddDevicePopManager.getInstance().init(main, new IBindCallBack() {
            public void onSucess(DeviceBean deviceBean, int i) {
            }

            public void onFaild(Throwable throwable) {
            }
        });
        // An empty prefix matches every class, so this discards what MainActivity started on its
        // own before the popup is used.
        started(main, "");

        menu.togglePopup(main.findViewById(R.id.rg_tab), 0, 0);
        // togglePopup shows the popup as a PopupWindow, which the application's shadow records as
        // its latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_add_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Any screen from the bind SDK's UI package counts, since the exact device-type screen
        // class is not fixed by the test.
        assertTrue(started(main, "com.calsalio.bind.ui").size() > 0);

        // The popup is shown again and looked up afresh before the scan item is clicked.
        menu.togglePopup(main.findViewById(R.id.rg_tab), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_add_scan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started(main, "").contains(QrScanActivity.class.getName()));
    }

    /** the screens started since the last look whose class starts with prefix */
    private static List<String> started(MainActivity main, String prefix) {
        List<String> names = new ArrayList<>();
        android.content.Intent intent;
        // Reads the application's queue, where screens started from any context land; the loop
        // runs until it is empty, and intents without a component are skipped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith(prefix)) {
                names.add(intent.getComponent().getClassName());
            }
        }
        return names;
    }
}
