/*
 * Shows the signed-in user's profile as rows (avatar, nickname, sex, birthday, height, weight,
 * location) and lets each row open an editor. On initData it first subscribes to "updateSuccess"
 * bus events and then reads the cached user info. Both paths store the bean in userInfo and render
 * it through bindUserInfo, which also keeps the birthday string that the date picker later parses.
 * Sex and birthday edits are written into userInfo and sent with updateUserInfo from here. Height
 * and weight go to dialogs that receive the bean, nickname and location open other screens, and
 * the avatar opens the photo screen.
 */
package com.calsalio.hisap.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.UserLocationActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.UserNicknameActivity;
import com.calsalio.hetloginuisdk.ui.dialog.UserHeightDialog;
import com.calsalio.hetloginuisdk.ui.dialog.UserSexDialog;
import com.calsalio.hetloginuisdk.ui.dialog.UserWeightDialog;
import com.calsalio.hisap.R;
import com.calsalio.ui.sdk.CommonDateDialog;
import com.calsalio.ui.sdk.CommonSheetDialog;
import com.calsalio.ui.sdk.ItemView;

import rx.functions.Action1;

/**
 * @类名: {@link HetUserInfoActivity}
 * @功能描述: 个人资料
 */
public class HetUserInfoActivity extends GeneralBaseActivity implements View.OnClickListener {

    public static final String TAG = HetUserInfoActivity.class.getSimpleName();

    private SimpleDraweeView avatarView;
    private TextView loginTipView;
    private TextView loginDesView;
    private ImageView rightIcon;
    private RelativeLayout userInfoItemLayout;
    private ItemView nicknameItem;
    private ItemView sexItem;
    private ItemView birthdayItem;
    private ItemView heightItem;
    private ItemView weightItem;
    private ItemView locationItem;

    private TextView leftTextView;
    private RelativeLayout changePhotoLayout;
    private CommonDateDialog dateDialog;
    private CommonSheetDialog sheetDialog;

    private HetUserInfoBean userInfo;

    private String birthday;
    private com.calsalio.hetloginbizsdk.manager.HetAvatarManager avatarManager;


    /**
     * Opens the profile screen only when LoginApi reports a session; otherwise it goes to the
     * login screen with a null account argument.
     */
    public static void launch(Activity activity) {

        if (!LoginApi.isLoggedIn()) {
            HetLoginActivity.startWithAccount(activity, null);
        } else {
            activity.startActivity(new Intent(activity, HetUserInfoActivity.class));
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_usercenter_user_info;
    }

    @Override
    public void initView() {
        // The base initView runs first, then the title is set and the top bar is built before
        // views are looked up.
        super.initView();
        setTopBarTitle(getString(R.string.user_center_info));
        initTopBar();

        avatarView = (SimpleDraweeView) findViewById(R.id.iv_fresco_user_avatar);
        loginTipView = (TextView) findViewById(R.id.tv_login_tip);
        loginDesView = (TextView) findViewById(R.id.tv_login_des);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        userInfoItemLayout = (RelativeLayout) findViewById(R.id.rl_user_info_item);

        nicknameItem = (ItemView) findViewById(R.id.itemview_nickname);
        // This activity is the click listener for every row, and onClick dispatches on the clicked
        // view's id.
        nicknameItem.setOnClickListener(this);
        sexItem = (ItemView) findViewById(R.id.itemview_sex);
        sexItem.setOnClickListener(this);
        birthdayItem = (ItemView) findViewById(R.id.itemview_birthday);
        birthdayItem.setOnClickListener(this);
        heightItem = (ItemView) findViewById(R.id.itemview_height);
        heightItem.setOnClickListener(this);
        weightItem = (ItemView) findViewById(R.id.itemview_weight);
        weightItem.setOnClickListener(this);
        locationItem = (ItemView) findViewById(R.id.itemview_location);
        locationItem.setOnClickListener(this);

        leftTextView = (TextView) findViewById(R.id.item_view_left_text);
        leftTextView.setOnClickListener(this);
        changePhotoLayout = (RelativeLayout) findViewById(R.id.rl_change_photo);
        changePhotoLayout.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // The bus subscription is made before the first load, and either path replaces userInfo
        // with the newest bean.
        registerRxEvents();
        loadUserInfo();
    }

    private void registerRxEvents() {
        /* 监听用户信息更新事件 */
        RxManage.getInstance().register("updateSuccess", new Action1() {
            @Override
            public void call(Object o) {
                onUserInfoUpdated(o);
            }
        });
    }

    private void onUserInfoUpdated(Object o) {

        userInfo = (HetUserInfoBean) o;
        bindUserInfo(userInfo);

    }

    private void loadUserInfo() {

        // Without a token userInfo stays null and the rows keep their layout text; the sex and
        // birthday handlers then skip the server update because they check userInfo for null.
        if (TokenManager.getInstance().isLogin()) {

            userInfo = HetUserManager.getInstance().getUserInfo();
            bindUserInfo(userInfo);

        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.rl_change_photo:
                // Passes the current bean, which is null when no token was found, to the photo
                // screen.
                UserPhotoBrowseActivity.start(mContext, userInfo);
                break;
            case R.id.itemview_nickname:
                UserNicknameActivity.launch(this);
                break;
            case R.id.itemview_sex:
                showSexDialog();
                break;
            case R.id.itemview_birthday:
                showBirthdayDialog(birthdayItem);
                break;
            case R.id.itemview_height:
                showHeightDialog();
                break;
            case R.id.itemview_weight:
                showWeightDialog();
                break;
            case R.id.itemview_location:
                UserLocationActivity.launch(this);
                break;


        }

    }


    /**
     * A null bean changes nothing. Each field is turned into row text, and any unset value shows
     * the "choose" prompt instead.
     */
    private void bindUserInfo(HetUserInfoBean bean) {

        if (bean != null) {

            String height = bean.getHeight();
            String weight = bean.getWeight();
            String city = bean.getCity();
            birthday = bean.getBirthday();
            String sex = bean.getSex();
            nicknameItem.setRightText(bean.getUserName());

            // Empty or "0" means unset; "1" shows male and any other value shows female.
            if (TextUtils.isEmpty(sex) || "0".equals(sex)) {
                sexItem.setRightText(getString(R.string.set_personal_info_choose));
            } else {
                sexItem.setRightText(getString
                        ("1".equals(sex) ? R.string.set_person_info_sexmale :
                                (R.string.set_person_info_sexfemale)));
            }

            // With no avatar URL, a bundled resource URI is shown instead.
            if (!TextUtils.isEmpty(bean.getAvatar())) {
                avatarView.setImageURI(Uri.parse(bean.getAvatar()));
            } else {
                avatarView.setImageURI(Uri.parse("res:///2130837747"));
            }

            // The value "1899-01-01" is treated like an empty birthday.
            if (TextUtils.isEmpty(birthday) || birthday.equals("1899-01-01")) {
                birthdayItem.setRightText(getString(R.string.set_personal_info_choose));
            } else {
                // Longer values keep their first 10 characters, e.g. "1990-05-20 00:00:00" becomes
                // "1990-05-20". The trimmed value stays in the birthday field that
                // showBirthdayDialog parses.
                if (birthday.length() > 10) {
                    birthday = bean.getBirthday().substring(0, 10);
                }
                birthdayItem.setRightText(birthday);
            }


            if ("0".equals(height) || TextUtils.isEmpty(height)) {
                heightItem.setRightText(getString(R.string.set_personal_info_choose));
            } else {
                heightItem.setRightText(height + "cm");
            }

            if ("0".equals(weight) || TextUtils.isEmpty(weight)) {
                weightItem.setRightText(getString(R.string.set_personal_info_choose));
            } else {
                // Weight is held as an integer string and divided by 1000 with integer division,
                // e.g. "65500" shows "65kg".
                weightItem.setRightText(Integer.valueOf(bean.getWeight()) / 1000 + "kg");
            }

            if (!TextUtils.isEmpty(city)) {

                // Parts separated by ":" are shown space-separated, e.g. "A:B" becomes "A B", and
                // every occurrence of the R.string.china text is then removed.
                city = city.replace(":", " ");

                if (city.contains(getString(R.string.china))) {
                    city = city.replace(getString(R.string.china), "");
                }

                locationItem.setRightText(city);

            } else {
                locationItem.setRightText("");
            }
        }

    }


    /**
     * The date dialog is created on first use and reused afterwards; its start date comes from the
     * cached birthday field.
     */
    private void showBirthdayDialog(final ItemView view) {

        if (dateDialog == null) {
            dateDialog = new CommonDateDialog(this);
        }

        // An empty birthday or the "1899-01-01" value starts the picker at 1990-01-01.
        if (TextUtils.isEmpty(birthday) || birthday.equals("1899-01-01")) {
            dateDialog.setDate(1990, 1, 1);
        } else {

            // The 8-character form reads the year from characters 0 to 3, the month from character
            // 5 alone and the day from character 7 on, e.g. "1990-5-7" gives 1990, 5, 7.
            if(birthday.length() == 8){
                int year = Integer.parseInt(birthday.substring(0,4));
                int month = Integer.parseInt(birthday.substring(5,6));
                int day = Integer.parseInt(birthday.substring(7));
                dateDialog.setDate(year,month,day);
            }else if(birthday.length() == 10){
                int year = Integer.parseInt(birthday.substring(0,4));
                int month = Integer.parseInt(birthday.substring(5,7));
                int day = Integer.parseInt(birthday.substring(8,10));
                dateDialog.setDate(year, month, day);
            }else{
                // Any other length, e.g. 9 for "1990-12-7", falls back to 1990-01-01.
                dateDialog.setDate(1990,1,1);
            }

        }

        // The callback is set again on every show because the same dialog object is reused.
        dateDialog.setCallBack(new CommonDateDialog.onDateSelectCallBack() {
            @Override
            public void onDateSelected(int year, int month, int day) {

                // The date is built without zero padding, e.g. 1990, 5, 7 gives "1990-5-7", which
                // is the 8-character form parsed above.
                StringBuilder sb = new StringBuilder("");
                sb.append(year).append("-").append(month).append("-").append(day);

                String date = sb.toString();

                // Without a bean nothing is saved. This callback does not change birthdayItem or
                // the birthday field; the row changes only when bindUserInfo runs again.
                if (userInfo != null){
                    userInfo.setBirthday(date);

                    // Success needs no action here; an error message from the update is shown as a
                    // toast.
                    HetUserManager.getInstance().updateUserInfo(HetUserInfoActivity.this, new ILoginCallback() {
                        @Override
                        public void onSuccess(Object o, int requestType) {

                        }

                        @Override
                        public void onError(int requestType, String msg, int errorType) {

                            showToastMessage(msg);

                        }
                    }, userInfo, -1);
                }


                // The dialog is dismissed whether or not a bean was present.
                dateDialog.dismiss();
            }

            @Override
            public void onRepeatChanged(boolean b) {

            }

            @Override
            public void onEveryDayChanged(boolean b) {

            }
        });
        dateDialog.show();

    }


    private void showSexDialog() {

        // A new dialog is made on each click, preselected from userInfo, and the chosen value goes
        // to updateSex.
        UserSexDialog sexDialog = new UserSexDialog(this);
        sexDialog.selectSex(userInfo);
        sexDialog.setOnSexSelectCallBack(new UserSexDialog.OnSexSelectCallBack() {
            @Override
            public void onSexSelected(String s) {
                updateSex(s);
            }
        });
        sexDialog.show();

    }

    private void updateSex(String sex) {

        // The row text changes at once, before the server call and even when no bean is loaded:
        // "1" shows male and any other value female.
        sexItem.setRightText((sex.equals("1")) ? getString(R.string.set_person_info_sexmale) :
                getString(R.string.set_person_info_sexfemale));

        // Only with a loaded bean is the new value stored and sent; a failed update leaves the row
        // showing the new choice and shows the error as a toast.
        if (userInfo != null){
            userInfo.setSex(sex);

            /* 更新用户信息 */
            HetUserManager.getInstance().updateUserInfo(this, new ILoginCallback() {
                @Override
                public void onSuccess(Object o, int requestType) {

                }

                @Override
                public void onError(int requestType, String msg, int errorType) {

                    showToastMessage(msg);

                }
            }, userInfo, -1);


        }
    }


    private void showHeightDialog() {

        // The height dialog gets the bean; no callback is set here, so the row changes only when
        // bindUserInfo runs again. The weight dialog below works the same way.
        final UserHeightDialog userHeight = new UserHeightDialog(this);
        userHeight.selectHeight(userInfo);
        userHeight.show();

    }

    private void showWeightDialog() {

        final UserWeightDialog weightDialog = new UserWeightDialog(this);
        weightDialog.selectWeight(userInfo);
        weightDialog.show();

    }


}
