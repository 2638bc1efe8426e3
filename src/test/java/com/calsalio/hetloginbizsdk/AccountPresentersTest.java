/*
 * Tests register, find-password, set-password and bind presenters, each wired to an anonymous
 * screen that appends a short tag to `calls` for every callback. Some callbacks also put a string
 * in `value` for a later step to use. step runs one presenter call and waits for a new tag, so a
 * test is a fixed sequence and its final check compares the whole list in order. AccountCloud
 * gives each test a new cloud with nobody logged in, and a FragmentActivity is built for the
 * presenters.
 */
package com.calsalio.hetloginbizsdk;

import android.support.v4.app.FragmentActivity;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.hetloginbizsdk.api.bind.AccountBindApi;
import com.calsalio.hetloginbizsdk.api.bind.AccountBindContract;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.api.password.PasswordApi;
import com.calsalio.hetloginbizsdk.api.password.PasswordContract;
import com.calsalio.hetloginbizsdk.api.registerFindPwd.RegisterFindPwdApi;
import com.calsalio.hetloginbizsdk.api.registerFindPwd.RegisterFindPwdContract;
import com.calsalio.hetloginbizsdk.presenter.AccountBindPresenter;
import com.calsalio.hetloginbizsdk.presenter.LoginPresenter;
import com.calsalio.hetloginbizsdk.presenter.PasswordPresenter;
import com.calsalio.hetloginbizsdk.presenter.RegisterFindPwdPresenter;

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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules register, find password, set password and bind rest on: the presenters answer their
 * screens with the contract's methods for each reply of the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPresentersTest {
    static final String PHONE = "13800138000";

    CloudServer cloud;
    FragmentActivity activity;
    /**
     * The tag of each screen callback, in the order received, compared whole at the end of each
     * test.
     */
    final List<String> calls = new ArrayList<>();
    /**
     * This holds the code from showCode, the tag from showPasswordError or the password from
     * showBindResult, whichever came last, for the next step to read.
     */
    String value;

    final RegisterFindPwdContract.IRegisterFindPwdView codeScreen = new RegisterFindPwdContract.IRegisterFindPwdView() {
        public void showError(int errno, String error) {
            calls.add("error " + errno);
        }

        public void showMessage(String msg) {
            calls.add("countdown");
        }

        public void showCode(String code) {
            value = code;
            calls.add("code");
        }
    };

    final PasswordContract.IPasswordView passwordScreen = new PasswordContract.IPasswordView() {
        public void showPasswordSuccess() {
            calls.add("passwordSuccess");
        }

        public void showPasswordError(int code, String tag) {
            value = tag;
            calls.add("passwordError " + code);
        }

        public void showAccountResult(String tag) {
            calls.add("countdown");
        }

        public void showBindSuccess() {
            calls.add("bindSuccess");
        }

        public void showBindResult(String pwd) {
            value = pwd;
            calls.add("toBindAccount");
        }
    };

    final AccountBindContract.IAccountBindView bindScreen = new AccountBindContract.IAccountBindView() {
        public void showError(int type, String error) {
            calls.add("error " + type);
        }

        public void showBindSuccess(String msg) {
            calls.add("bound");
        }

        public void showCodeSent(String msg) {
            calls.add("countdown");
        }
    };

    @Before
    public void setUp() throws Exception {
        cloud = AccountCloud.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AccountCloud.stop(cloud);
    }

    <P extends com.calsalio.basic.base.BasePresenter<M, V>, M, V> P presenter(P p, V view, M model) {
        // The activity is set before setVM, the order every presenter in these tests is wired
        // with.
        p.setActivity(activity);
        p.setVM(view, model);
        return p;
    }

    void step(Runnable action) throws InterruptedException {
        // step waits for at least one new tag, so every action passed to it must produce a
        // callback or the wait times out.
        int before = calls.size();
        action.run();
        await(() -> calls.size() > before);
    }

    @Test
    public void registerCodeIsCheckedThenRegisterLogsIn() throws Exception {
        // The account is added first so that the first code request for it ends in error
        // 100021000.
        cloud.addAccount("13900139000", "abc123");
        RegisterFindPwdPresenter codes = presenter(new RegisterFindPwdPresenter(), codeScreen, new RegisterFindPwdApi());
        PasswordPresenter passwords = presenter(new PasswordPresenter(), passwordScreen, new PasswordApi());

        step(() -> codes.sendRegisterVeriCode("", "13900139000"));
        step(() -> codes.sendRegisterVeriCode("", PHONE));
        // The cloud's last code for the phone is read after the send step has finished.
        String code = cloud.lastCode(PHONE);
        // This picks a code that cannot be right: 654321 if the real code is 123456, otherwise
        // 123456. That gives error 100021301.
        step(() -> codes.checkRegisterVeriCode("", PHONE, code.equals("123456") ? "654321" : "123456"));
        // The right code reaches showCode, which puts its argument in `value`, and registerAccount
        // then uses that as its random value.
        step(() -> codes.checkRegisterVeriCode("", PHONE, code));
        String random = value;
        step(() -> passwords.registerAccount("", PHONE, "abc123", random));

        assertEquals("[error 100021000, countdown, error 100021301, code, passwordSuccess]", calls.toString());
        assertTrue(TokenManager.getInstance().isLogin());
        // The cloud stores the password as the MD5 the app's MD5 utility computes.
        assertEquals(cloud.user(PHONE).passwordMd5, com.calsalio.basic.utils.MD5.encrypt("abc123"));
    }

    @Test
    public void setPasswordGoesOnToBindAndBindCodeBindsEmail() throws Exception {
        cloud.addAccount(PHONE, "abc123");
        // The login is awaited through TokenManager rather than through a tag, because this view
        // is LoginJobsTest.View, not one of these screens.
        LoginPresenter login = presenter(new LoginPresenter(), new LoginJobsTest.View(), new LoginApi());
        login.login("", PHONE, "abc123");
        await(() -> TokenManager.getInstance().isLogin());
        PasswordPresenter passwords = presenter(new PasswordPresenter(), passwordScreen, new PasswordApi());
        AccountBindPresenter binds = presenter(new AccountBindPresenter(), bindScreen, new AccountBindApi());

        // A password other than the account's one ends in passwordError 100021500. The matching
        // one reaches showBindResult with "abc123", so `value` holds it.
        step(() -> passwords.setAccountPassword("", "abc124"));
        step(() -> passwords.setAccountPassword("", "abc123"));
        assertEquals("abc123", value);
        step(() -> binds.requestBindCode("", "me@example.com"));
        String code = cloud.lastCode("me@example.com");
        // Binding with the code sent to the email makes the cloud return the same user object for
        // the email as for the phone.
        step(() -> binds.bindAccount("", "me@example.com", "", code));

        assertEquals("[passwordError 100021500, toBindAccount, countdown, bound]", calls.toString());
        assertSame(cloud.user(PHONE), cloud.user("me@example.com"));
    }
}
