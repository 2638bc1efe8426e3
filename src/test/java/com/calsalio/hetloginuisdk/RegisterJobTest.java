/*
 * Runs register and find-password from the login screen against a new CloudServer for each test,
 * following each started intent to the next screen. enterAccountAndCode is shared by both paths:
 * it asks for a code, reads that code from the cloud, and returns the password screen. The rules
 * test walks the form through its refusals in order. It ends with a phone the cloud already knows,
 * which sends the user back to login with the account filled in.
 */
package com.calsalio.hetloginuisdk;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetRegisterFindPwdActivity;
import com.calsalio.hetloginuisdk.ui.activity.SetPersonalInfoActivity;
import com.calsalio.hetloginuisdk.ui.activity.SetPwdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cloud.CloudServer;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static com.calsalio.hetloginuisdk.Screens.click;
import static com.calsalio.hetloginuisdk.Screens.latestToast;
import static com.calsalio.hetloginuisdk.Screens.next;
import static com.calsalio.hetloginuisdk.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Register from the login screen (code, agreement, password) and find a lost password, against
 * the cloud stand-in; and the rules of the register form.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    static final String PHONE = "13800138000";
    CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AccountCloud.start();
    }

    @After
    public void tearDown() {
        AccountCloud.stop(cloud);
    }

    static HetLoginActivity loginScreen() {
        // Built directly rather than through start, so the screen has no launch extras.
        return Robolectric.buildActivity(HetLoginActivity.class).setup().get();
    }

    /** account → code (countdown) → next; returns the password screen */
    SetPwdActivity enterAccountAndCode(HetRegisterFindPwdActivity form) throws Exception {
        type(form, R.id.et_register_account, PHONE);
        click(form, R.id.tv_send_code);
        TextView sendCode = form.findViewById(R.id.tv_send_code);
        // The countdown label is awaited before lastCode is read, so the code is read only after
        // the send.
        await(() -> sendCode.getText().toString().endsWith("秒后重发"));
        type(form, R.id.et_very_code, cloud.lastCode(PHONE));
        click(form, R.id.btn_next);
        // Next closes the form and opens the password screen; both register and find-password
        // reach the same screen.
        await(form::isFinishing);
        return next(form, SetPwdActivity.class);
    }

    @Test
    public void registerSetsPasswordLogsInAndAsksForPersonalInfo() throws Exception {
        HetLoginActivity login = loginScreen();
        click(login, R.id.tv_register);
        HetRegisterFindPwdActivity form = next(login, HetRegisterFindPwdActivity.class);
        ((CheckBox) form.findViewById(R.id.cb_user_guide)).setChecked(true);

        SetPwdActivity setPwd = enterAccountAndCode(form);
        type(setPwd, R.id.et_password, "abc123");
        click(setPwd, R.id.btn_next);
        // The token and the stored user are awaited together, since they may be saved at different
        // moments.
        await(() -> TokenManager.getInstance().isLogin() && HetUserManager.getInstance().getUserInfo() != null);

        // A new account is sent on to the personal info screen.
        next(setPwd, SetPersonalInfoActivity.class);
        assertEquals(PHONE, HetUserManager.getInstance().getUserInfo().getPhone());
        assertEquals("3", HetUserManager.getInstance().getUserInfo().getType());
    }

    @Test
    public void findPasswordResetsItAndReturnsToLogin() throws Exception {
        cloud.addAccount(PHONE, "old111");
        HetLoginActivity login = loginScreen();
        click(login, R.id.tv_findpass);
        HetRegisterFindPwdActivity form = next(login, HetRegisterFindPwdActivity.class);

        SetPwdActivity setPwd = enterAccountAndCode(form);
        type(setPwd, R.id.et_password, "new222");
        click(setPwd, R.id.btn_next);
        // latestToast is called twice in the condition, so null is checked first.
        await(() -> latestToast() != null && latestToast().equals(setPwd.getString(R.string.login_find_pwd_success)));

        // A reset does not log the user in: the login screen comes back with the phone already
        // filled in.
        Activity back = next(setPwd, HetLoginActivity.class);
        assertEquals(PHONE, ((TextView) back.findViewById(R.id.edt_input_phone_login)).getText().toString());
        assertFalse(TokenManager.getInstance().isLogin());
    }

    @Test
    public void registerFormRules() throws Exception {
        // loginScreenClick builds a login screen and taps the register link in one step.
        HetRegisterFindPwdActivity form = next(loginScreenClick(R.id.tv_register), HetRegisterFindPwdActivity.class);
        // Each row fills one more field than the last, so each toast belongs to the first rule
        // left unmet. For example, the fourth row has a valid phone and code, but the agreement
        // box is not yet checked.
        String[][] cases = {
                {"", "", "login_input_phone"},
                {"1380013800", "", "login_phone_format_error"},
                {PHONE, "", "login_verycode_nonnull"},
                {PHONE, "123456", "login_agree_user_rules"},
        };
        for (String[] c : cases) {
            type(form, R.id.et_register_account, c[0]);
            type(form, R.id.et_very_code, c[1]);
            click(form, R.id.btn_next);
            int id = form.getResources().getIdentifier(c[2], "string", form.getPackageName());
            assertEquals(form.getString(id), latestToast());
        }
        // No row closed the form.
        assertFalse(form.isFinishing());

        // a registered phone goes back to the login screen with the account filled in
        cloud.addAccount(PHONE, "abc123");
        ((CheckBox) form.findViewById(R.id.cb_user_guide)).setChecked(true);
        type(form, R.id.et_register_account, PHONE);
        // Asking for a code with a phone the cloud already holds closes the form instead of
        // starting a countdown.
        click(form, R.id.tv_send_code);
        await(form::isFinishing);
        Activity login = next(form, HetLoginActivity.class);
        assertEquals(PHONE, ((TextView) login.findViewById(R.id.edt_input_phone_login)).getText().toString());
        // The toast names the phone that is already registered.
        assertTrue(latestToast().contains(PHONE));
    }

    /**
     * Returns the login screen after the tap, so next can read the intent that the tap started.
     */
    static HetLoginActivity loginScreenClick(int id) {
        HetLoginActivity login = loginScreen();
        click(login, id);
        return login;
    }
}
