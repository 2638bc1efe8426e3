/*
 * Drives the SDK login screen under Robolectric against a CloudServer that each test starts with
 * AccountCloud.start and stops afterwards, so accounts, codes and tokens belong to one test. Setup
 * resets the static thirdLogin flag and the click throttle's static clock, and subscribes to
 * "login_success"; teardown unsubscribes. Each test opens the screen through its own start method
 * from a plain host activity, types into fields and clicks. It then waits on a condition before it
 * reads the token, the stored user and the screen's result.
 */
package com.calsalio.hetloginuisdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hetloginuisdk.ui.activity.SetSmsPwdActivity;
import com.calsalio.hetloginuisdk.utils.FastClickUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cloud.CloudServer;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Password login and SMS login on the login screen itself, against the cloud stand-in;
 * then the screen's input rules and the SMS code countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class HetLoginActivityTest {
    /**
     * One eleven-digit account number shared by every test; the string-rule test accepts this same
     * number in isPhoneNumber.
     */
    static final String PHONE = "13800138000";

    CloudServer cloud;
    /**
     * Collects whatever is posted under "login_success" while a test runs; the password test waits
     * for it to become non-empty.
     */
    final List<Object> loginEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = AccountCloud.start();
        HetLoginActivity.thirdLogin = false;
        // Subscribed before any screen opens, so an event from a quick login is not missed;
        // tearDown removes it by the same key.
        RxManage.getInstance().register("login_success", loginEvents::add);
        // FastClickUtils lets one login through a second; each test's clock starts anew
        Field last = FastClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Passing null to setLong reaches the static field. A time far in the past means this
        // test's first login click is not taken for a repeat of a click from an earlier test.
        last.setLong(null, -10_000L);
    }

    @After
    public void tearDown() {
        RxManage.getInstance().unregister("login_success");
        AccountCloud.stop(cloud);
    }

    /** the SDK's own start from a host screen */
    static HetLoginActivity openLoginScreen() {
        // The host is a plain Activity; its shadow records the intent that HetLoginActivity.start
        // issues, so the test can inspect it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HetLoginActivity.start(host, HetLoginActivity.LaunchMode.NORMAL, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(HetLoginActivity.class.getName(), started.getComponent().getClassName());
        // The recorded intent is used to build and show the screen, so the screen receives the
        // extras that start put into it.
        return Robolectric.buildActivity(HetLoginActivity.class, started).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast uses a custom view, so its text is read from the toast_text child; null means
        // no toast has been shown yet.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void passwordLoginSavesTokenAndUserAndCloses() throws Exception {
        cloud.addAccount(PHONE, "abc123");
        HetLoginActivity screen = openLoginScreen();

        type(screen, R.id.edt_input_phone_login, PHONE);
        type(screen, R.id.edt_input_pass_login, "abc123");
        screen.findViewById(R.id.btn_login).performClick();
        // Login goes over the network to the cloud, so the test waits for the screen to finish
        // before it reads the token and the user.
        await(screen::isFinishing);

        assertTrue(TokenManager.getInstance().isLogin());
        HetUserInfoBean user = HetUserManager.getInstance().getUserInfo();
        assertEquals(cloud.user(PHONE).userId, user.getUserId());
        // This is the type the stored user carries after a password login.
        assertEquals("3", user.getType());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The event is awaited on its own, since it may be delivered after the screen has
        // finished.
        await(() -> !loginEvents.isEmpty());
    }

    @Test
    public void smsLoginCountsDownThenLogsInByPhone() throws Exception {
        // Written before openLoginScreen, so the flag is already stored when the screen is
        // created.
        SharePreferencesUtil.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "userAccountAndSmsCode", true);
        HetLoginActivity screen = openLoginScreen();
        screen.findViewById(R.id.tv_title_sms_login).performClick();
        assertTrue(screen.findViewById(R.id.ll_sms_login).isShown());

        type(screen, R.id.et_sms_register_account, PHONE);
        TextView sendCode = screen.findViewById(R.id.tv_sms_send_code);
        sendCode.performClick();
        // Two successive labels, 59 and then 58 seconds, show that the countdown is ticking and
        // was not just set once.
        await(() -> sendCode.getText().toString().equals("59秒后重发"));
        await(() -> sendCode.getText().toString().equals("58秒后重发"));

        // while the countdown runs, another tap asks for no new code
        String code = cloud.lastCode(PHONE);
        sendCode.performClick();
        // Idling the main looper runs whatever the second tap posted before the cloud's latest
        // code is compared with the earlier one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, cloud.lastCode(PHONE));

        type(screen, R.id.et_sms_very_code, code);
        screen.findViewById(R.id.btn_login).performClick();
        await(screen::isFinishing);

        assertTrue(TokenManager.getInstance().isLogin());
        // After an SMS login the stored user carries type "5", where a password login gave "3".
        assertEquals("5", HetUserManager.getInstance().getUserInfo().getType());
        // a new phone has no password yet: the screen asks for one
        assertEquals(SetSmsPwdActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inputRulesStopALoginBeforeTheCloud() throws Exception {
        cloud.addAccount(PHONE, "abc123");
        HetLoginActivity screen = openLoginScreen();
        // Each row is an account, a password and the name of the string resource its toast must
        // show. For example, "abc12" is five characters and must give common_login_pwd_fail, and
        // "abc 123" holds a space and must give login_pwd_format_error.
        String[][] cases = {
                {"", "", "login_account_pwd_not_null"},
                {PHONE, "", "login_input_pwd"},
                {PHONE, "abc12", "common_login_pwd_fail"},
                {PHONE, "abc 123", "login_pwd_format_error"},
                {"1380013800", "abc123", "login_account_format_error"},
        };
        for (String[] c : cases) {
            type(screen, R.id.edt_input_phone_login, c[0]);
            type(screen, R.id.edt_input_pass_login, c[1]);
            screen.findViewById(R.id.btn_login).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The expected text is looked up by resource name at run time, so each row can name
            // its message as a plain string.
            int id = screen.getResources().getIdentifier(c[2], "string", screen.getPackageName());
            // The account/password pair is the failure message, so a failing row can be
            // identified.
            assertEquals(c[0] + "/" + c[1], screen.getString(id), latestToast());
        }
        // After all the rows the screen is still open and no token or user is stored, so none of
        // the rows ended in a login.
        assertFalse(screen.isFinishing());
        assertFalse(TokenManager.getInstance().isLogin());
        assertNull(HetUserManager.getInstance().getUserInfo());
    }
}
