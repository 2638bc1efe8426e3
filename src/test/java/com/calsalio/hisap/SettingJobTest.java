/*
 * Signs a phone number in through AccountCloud for each test. The first test saves a user named
 * Ann, sees that name on MainActivity's My tab, confirms logout in SettingActivity, and waits
 * until TokenManager reports no login and the settings screen is finishing. The still-open My tab
 * must then show the login hint instead of the name. The second test destroys an AboutActivity and
 * then posts a download-failure event on RxManage. The latest dialog must stay the same instance,
 * proving no new dialog was shown.
 */
package com.calsalio.hisap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hisap.ui.activity.AboutActivity;
import com.calsalio.hisap.ui.activity.MainActivity;
import com.calsalio.hisap.ui.activity.SettingActivity;
import com.calsalio.version.lib.event.HetApkUpdateEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cloud.CloudServer;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen logs the signed-in user out (token cleared) and closes; the My tab then
 * shows no user. A closed About screen stays quiet about an app download that fails later.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {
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
    public void logoutClearsTokenAndClosesSettings() throws Exception {
        HetUserInfoBean user = new HetUserInfoBean();
        user.setUserName("Ann");
        // The user info is saved before MainActivity is built, so the My tab has "Ann" to show.
        HetUserManager.getInstance().saveUserInfo(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This same view is read again after logout, so the final assertion checks that the live
        // My tab was updated rather than rebuilt.
        TextView name = main.findViewById(R.id.tv_my_name);
        assertEquals("Ann", name.getText().toString());

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.btn_logout).getVisibility());
        activity.findViewById(R.id.btn_logout).performClick();
        // The logout button opens a confirmation dialog, and only its positive button carries the
        // logout out.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout finishes asynchronously, so the test waits first for the token to clear and then
        // for the screen to finish, in that order.
        await(() -> !TokenManager.getInstance().isLogin());
        await(activity::isFinishing);
        assertEquals(main.getString(R.string.my_login_hint), name.getText().toString());
    }

    /** A closed About screen does not pop up the download-failed dialog when the app download fails afterwards. */
    @Test
    public void closedAboutScreenShowsNoDialogForALaterDownloadFailure() {
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // The About screen is fully destroyed before the event is posted, which is the case under
        // test.
        about.pause().stop().destroy();
        // The current latest dialog is remembered, and may be null. If the same object is still
        // latest afterwards, the event produced no dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        // The event is posted on the "het_event_update_download" key with the DOWNLOAD_FAIL type,
        // the combination a live About screen would react to.
        RxManage.getInstance().post("het_event_update_download",
                new HetApkUpdateEvent("no space left", HetApkUpdateEvent.ApkUpdateEventType.DOWNLOAD_FAIL));
        // Idling the main looper delivers the posted event before the assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
