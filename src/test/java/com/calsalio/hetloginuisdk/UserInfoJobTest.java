/*
 * Each test starts a CloudServer with one account, logs in through the login screen, and opens the
 * user info screen from a plain host, keeping that screen in info. Tests follow intents from info
 * into the nickname, photo and location screens, act there, then check what the cloud stored and
 * what info shows. The album and crop steps are delivered to the photo screen by hand as activity
 * results. The pick result carries a file Uri, and the crop result is the one the built crop
 * screen set.
 */
package com.calsalio.hetloginuisdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginbizsdk.utils.ProvincesCacheUtil;
import com.calsalio.hetloginuisdk.ui.activity.user.HetUserInfoActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.UserLocationActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.UserNicknameActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.UserPhotoBrowseActivity;
import com.calsalio.ui.sdk.ItemView;
import com.calsalio.ui.sdk.wheelview.WheelView;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cloud.CloudServer;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static com.calsalio.hetloginuisdk.Screens.click;
import static com.calsalio.hetloginuisdk.Screens.login;
import static com.calsalio.hetloginuisdk.Screens.next;
import static com.calsalio.hetloginuisdk.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user info screen, its nickname editor, and a new avatar picked from the album, cropped
 * (uCrop stand-in) and uploaded, the city picked from the cloud's list, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoJobTest {
    static final String PHONE = "13800138000";
    CloudServer cloud;
    HetUserInfoActivity info;

    @Before
    public void setUp() throws Exception {
        cloud = AccountCloud.start();
        cloud.addAccount(PHONE, "abc123");
        login(PHONE, "abc123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HetUserInfoActivity.start(host);
        info = next(host, HetUserInfoActivity.class);
    }

    @After
    public void tearDown() {
        AccountCloud.stop(cloud);
    }

    @Test
    public void nicknameIsSavedToTheCloudAndShown() throws Exception {
        click(info, R.id.itemview_nickname);
        UserNicknameActivity edit = next(info, UserNicknameActivity.class);
        type(edit, R.id.et_set_nickname, "小明");
        click(edit, R.id.ui_top_bar_right_text);
        // Saving goes to the cloud, so the test waits for the editor to close.
        await(edit::isFinishing);

        assertEquals("小明", cloud.user(PHONE).userName);
        ItemView nickname = info.findViewById(R.id.itemview_nickname);
        // The info row updates after the editor closes, so the new text is awaited.
        await(() -> "小明".equals(nickname.getRightText()));
        ItemView height = info.findViewById(R.id.itemview_height);
        // Height was never set, so its row still shows the prompt text.
        assertEquals(info.getString(R.string.set_personal_info_choose), height.getRightText());
    }

    @Test
    public void avatarFromAlbumIsCroppedSquareAndUploaded() throws Exception {
        // the photo row opens once the screen's own fetch of the user has come back
        await(() -> {
            // The tap sits inside the condition, so it is repeated on every check until one of
            // them opens the photo screen.
            click(info, R.id.rl_change_photo);
            return shadowOf(info).peekNextStartedActivity() != null;
        });
        UserPhotoBrowseActivity photo = next(info, UserPhotoBrowseActivity.class);

        click(photo, R.id.ui_top_bar_right_image);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.common_dialog_sheet_content)).getChildAt(1).performClick();
        // The second child of the sheet is the album choice; it starts a pick for a result.
        ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File picture = new File(photo.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 80 by 40 picture, so its width and height differ and the square crop can be seen
            // in the upload.
            Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick result is delivered by hand, with a file Uri pointing at the picture.
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = shadowOf(photo).getNextStartedActivityForResult();
        // The crop screen is built from the intent the photo screen started, and its result is
        // read right after setup; on failure, the message is UCrop's error from the result intent.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals(String.valueOf(com.yalantis.ucrop.UCrop.getError(shadowOf(cropScreen).getResultIntent())), Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        // The crop screen's own result intent is handed back to the photo screen, which then
        // uploads the result.
        shadowOf(photo).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());

        await(() -> cloud.user(PHONE).avatarBytes != null);
        Bitmap uploaded = BitmapFactory.decodeByteArray(cloud.user(PHONE).avatarBytes, 0, cloud.user(PHONE).avatarBytes.length);
        // The 80 by 40 picture reaches the cloud as 40 by 40, a square.
        assertEquals(40, uploaded.getWidth());
        assertEquals(40, uploaded.getHeight());
        // The cloud's avatar and the stored user's avatar must match, which shows the local user
        // was updated after the upload.
        await(() -> cloud.user(PHONE).avatar != null
                && cloud.user(PHONE).avatar.equals(HetUserManager.getInstance().getUserInfo().getAvatar()));
    }

    @Test
    public void screenShowsItsTitle() {
        assertEquals(info.getString(R.string.user_center_info), ((TextView) info.findViewById(R.id.ui_top_bar_title)).getText().toString());
    }

    @Test
    public void cityIsPickedFromTheCloudsList() throws Exception {
        // The user's own fetch has come back before the location screen opens.
        await(() -> HetUserManager.getInstance().getUserInfo() != null);
        click(info, R.id.itemview_location);
        UserLocationActivity location = next(info, UserLocationActivity.class);
        // The province list is cached first, so the picker has items to show.
        await(() -> ProvincesCacheUtil.hasCache(location));

        click(location, R.id.itemview_location_pro_city);
        Dialog cities = ShadowDialog.getLatestDialog();
        ((WheelView) cities.findViewById(R.id.base_wheel_view_1)).setCurrentItem(1);
        // Item 1 of the first wheel is selected and confirmed; the cloud then stores the full
        // country, province, city and district string.
        cities.findViewById(R.id.base_wheel_view_btn_right).performClick();
        await(() -> "中国:浙江-杭州-西湖区".equals(cloud.user(PHONE).city));
    }
}
