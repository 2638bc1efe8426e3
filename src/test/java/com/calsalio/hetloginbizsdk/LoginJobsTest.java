/*
 * Tests password login, SMS login and logout through LoginPresenter and LoginApi. setUp starts the
 * cloud through AccountCloud, builds a FragmentActivity and wires a fresh presenter to `view` and
 * a new LoginApi. The tests assert on the order of callbacks in view.calls and on the token and
 * user left in TokenManager and HetUserManager.
 */
package com.calsalio.hetloginbizsdk;

import android.support.v4.app.FragmentActivity;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.api.login.LoginContract;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginbizsdk.presenter.LoginPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cloud.CloudServer;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Password login, SMS login and logout through LoginPresenter / LoginApi against the
 * cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    static final String PHONE = "13800138000";

    /** the login screen as the presenter sees it */
    static class View implements LoginContract.ILoginView {
        /**
         * The callbacks in the order received. `user` and `error` keep only the latest values.
         */
        final List<String> calls = new ArrayList<>();
        HetUserInfoBean user;
        String error;

        @Override
        public void showPhonePattern(String pattern) {
            calls.add("smsSent");
        }

        @Override
        public void showSmsError(int code, String msg) {
            calls.add("smsError " + code);
        }

        @Override
        public void showLoginSuccess(HetUserInfoBean bean) {
            user = bean;
            calls.add("loginSuccess");
        }

        @Override
        public void showLoginError(int code, String msg) {
            error = msg;
            calls.add("loginError " + code);
        }

        @Override
        public void showUserInfo(HetUserInfoBean user) {
            calls.add("userInfo");
        }

        @Override
        public void showUserInfoError(int code, String msg) {
            calls.add("userInfoError " + code);
        }

        @Override
        public void showSmsCodeSent(String result) {
            calls.add("codeSent");
        }
    }

    CloudServer cloud;
    FragmentActivity activity;
    /**
     * JUnit makes a new instance for each test, so each test gets its own view and presenter.
     */
    View view = new View();
    LoginPresenter presenter = new LoginPresenter();

    @Before
    public void setUp() throws Exception {
        cloud = AccountCloud.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The activity is set before setVM, the same order the other account tests use.
        presenter.setActivity(activity);
        presenter.setVM(view, new LoginApi());
    }

    @After
    public void tearDown() {
        AccountCloud.stop(cloud);
    }

    @Test
    public void passwordLoginSavesTokenAndUser() throws Exception {
        cloud.addAccount(PHONE, "abc123");

        presenter.login("", PHONE, "abc123");
        // A successful password login reports only through showUserInfo, so the list holds
        // "userInfo" and not "loginSuccess".
        await(() -> !view.calls.isEmpty());

        assertEquals("[userInfo]", view.calls.toString());
        assertTrue(TokenManager.getInstance().isLogin());
        HetUserInfoBean saved = HetUserManager.getInstance().getUserInfo();
        assertEquals(PHONE, saved.getPhone());
        // The saved type is "3" after a password login, compared with "5" after the SMS login
        // below.
        assertEquals("3", saved.getType());
        assertEquals(cloud.user(PHONE).userId, saved.getUserId());
    }

    @Test
    public void wrongPasswordOrUnknownAccountIsRefused() throws Exception {
        cloud.addAccount(PHONE, "abc123");

        // Both logins are in flight at once, and both end in the same callback, so their order
        // does not matter. The message shown is the app's common failure string, not the cloud's
        // text.
        presenter.login("", PHONE, "abc124");
        presenter.login("", "13900139000", "abc123");
        await(() -> view.calls.size() == 2);

        assertEquals("[loginError -1, loginError -1]", view.calls.toString());
        assertEquals(activity.getString(R.string.common_login_fail_tips), view.error);
        assertFalse(TokenManager.getInstance().isLogin());
    }

    @Test
    public void smsCodeStartsCountdownThenLogsInByPhone() throws Exception {
        presenter.requestSmsCode(PHONE);
        await(() -> !view.calls.isEmpty());
        assertEquals("[codeSent]", view.calls.toString());

        // This chooses a code that cannot be right: 000001 if the real code is 000000, otherwise
        // 000000.
        presenter.loginBySms("", PHONE, "000000".equals(cloud.lastCode(PHONE)) ? "000001" : "000000");
        await(() -> view.calls.size() == 2);
        assertEquals("loginError -1", view.calls.get(1));

        // No account was added for this phone before the SMS login. The saved user has type "5"
        // and isSetPwd "0".
        presenter.loginBySms("", PHONE, cloud.lastCode(PHONE));
        await(() -> view.calls.size() == 3);
        assertEquals("userInfo", view.calls.get(2));
        HetUserInfoBean saved = HetUserManager.getInstance().getUserInfo();
        assertEquals("5", saved.getType());
        assertEquals("0", saved.getIsSetPwd());
    }

    @Test
    public void logoutClearsTokenAndUser() throws Exception {
        cloud.addAccount(PHONE, "abc123");
        presenter.login("", PHONE, "abc123");
        await(() -> !view.calls.isEmpty());
        assertTrue(TokenManager.getInstance().isLogin());

        // The wait polls until TokenManager no longer reports a login, and then the stored user
        // must be gone too.
        LoginApi.logout(activity);
        await(() -> !TokenManager.getInstance().isLogin());

        assertFalse(LoginApi.isLoggedIn());
        assertNull(HetUserManager.getInstance().getUserInfo());
    }
}
