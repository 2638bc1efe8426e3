/*
 * Each test starts a CloudServer with one account and logs that account in through the login
 * screen before it builds a plain host activity, so every screen here runs for a signed-in user.
 * The QR tests grant the camera permission, open the scan screen from the host, and give the
 * scanner either a rendered preview frame or a ready result string. A matching code leads to the
 * verify screen, which confirms it with the cloud. The account test reads the masked phone, then
 * walks the change-password form through a refusal on the screen, a refusal from the cloud, and a
 * success.
 */
package com.calsalio.hetloginuisdk;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import com.calsalio.basic.utils.MD5;
import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.ui.activity.ChangePwdActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetAccountSafeActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetQrLoginActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetQrLoginVerifyActivity;
import com.calsalio.ui.sdk.ItemView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.CloudServer;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static com.calsalio.hetloginuisdk.Screens.click;
import static com.calsalio.hetloginuisdk.Screens.login;
import static com.calsalio.hetloginuisdk.Screens.next;
import static com.calsalio.hetloginuisdk.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * QR login (a web page's QR code scanned and confirmed on the phone) and account safety (bound
 * accounts, change password) on the SDK's screens, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QrLoginAndAccountSafeTest {
    static final String PHONE = "13800138000";
    CloudServer cloud;
    Activity host;

    @Before
    public void setUp() throws Exception {
        cloud = AccountCloud.start();
        cloud.addAccount(PHONE, "abc123");
        login(PHONE, "abc123");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AccountCloud.stop(cloud);
    }

    /** the camera's preview of a QR code holding {@code text}: one luminance byte a pixel */
    static byte[] qrFrame(String text, int size) throws Exception {
        // ZXing renders the text as a size-by-size matrix of modules.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // The buffer is sized as a YUV 4:2:0 preview: size*size luminance bytes, then half as many
        // chroma bytes. For example, 300 gives 90000 + 45000 = 135000 bytes, and the chroma part
        // is left at zero.
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Pixels are stored row by row. A set module becomes dark (0) and every other
                // pixel white (255), so the scanner sees black on white.
                frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void scannedWebCodeIsConfirmedForTheUser() throws Exception {
        // The camera permission is granted before the scan screen is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HetQrLoginActivity.start(host);
        // The started intent is awaited rather than read at once, in case it is not yet recorded
        // when start returns.
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        HetQrLoginActivity scan = next(host, HetQrLoginActivity.class);

        // A uuid that is new to the cloud; the test later asks the cloud which user it was
        // confirmed for.
        String uuid = "0b9d6c1e-web-page";
        ((ZBarView) scan.findViewById(R.id.zbarview)).onPreviewFrame(qrFrame(cloud.getHost() + "/qrlogin/" + uuid, 300), 300, 300);
        // The frame encodes the cloud's own host, then /qrlogin/, then the uuid; decoding it is
        // expected to open the verify screen.
        await(() -> shadowOf(scan).peekNextStartedActivity() != null);
        HetQrLoginVerifyActivity verify = next(scan, HetQrLoginVerifyActivity.class);

        click(verify, R.id.btn_qr_login);
        await(verify::isFinishing);
        // The cloud has recorded the uuid as confirmed for the logged-in account's id.
        assertEquals(cloud.user(PHONE).userId, cloud.qrLoginUser(uuid).userId);
    }

    @Test
    public void codeOfAnotherHostIsRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HetQrLoginActivity.start(host);
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        HetQrLoginActivity scan = next(host, HetQrLoginActivity.class);

        ((ZBarView) scan.findViewById(R.id.zbarview)).onScanResult("https://elsewhere.example/qrlogin/u1");
        // A result whose host is not the cloud's is turned down with a toast. No screen opens and
        // the cloud records nothing for that uuid.
        assertEquals(scan.getString(R.string.het_qr_scan_net_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(scan).peekNextStartedActivity());
        assertEquals(null, cloud.qrLoginUser("u1"));
    }

    @Test
    public void accountSafeShowsBoundPhoneAndChangesPassword() throws Exception {
        HetAccountSafeActivity.start(host);
        HetAccountSafeActivity safe = next(host, HetAccountSafeActivity.class);
        ItemView mobile = safe.findViewById(R.id.account_safe_mobile);
        // The bound phone arrives from the cloud and is shown masked: in 13800138000 the first
        // three and last four digits stay and the middle four become stars.
        await(() -> "138****8000".equals(mobile.getRightText()));

        click(safe, R.id.accountsafe_changepwd);
        ChangePwdActivity change = next(safe, ChangePwdActivity.class);
        // a new password of digits only is refused on the screen, under the fields
        type(change, R.id.change_pwd_older, "abc123");
        type(change, R.id.change_pwd_newpwd, "123456");
        click(change, R.id.change_pwd_submit);
        TextView result = change.findViewById(R.id.change_pwd_result);
        assertEquals(change.getString(R.string.login_static_newpwd_error), result.getText().toString());
        // The stored hash is still that of abc123, so the refused form changed nothing in the
        // cloud.
        assertEquals(MD5.encrypt("abc123"), cloud.user(PHONE).passwordMd5);

        // A wrong old password passes the screen's own checks and is refused by the cloud; the
        // result line then shows the text that matches the cloud's error code.
        type(change, R.id.change_pwd_older, "abc124");
        type(change, R.id.change_pwd_newpwd, "new222");
        click(change, R.id.change_pwd_submit);
        await(() -> change.getString(R.string.login_error_code_100021500).equals(result.getText().toString()));
        // Only the old password is typed again; the new one is still in its field from the
        // previous try.
        type(change, R.id.change_pwd_older, "abc123");
        change.findViewById(R.id.change_pwd_submit).performClick();
        await(change::isFinishing);
        assertEquals(MD5.encrypt("new222"), cloud.user(PHONE).passwordMd5);
        // After the change the stored user still carries the bound phone.
        assertEquals(PHONE, HetUserManager.getInstance().getUserInfo().getPhone());
    }
}
