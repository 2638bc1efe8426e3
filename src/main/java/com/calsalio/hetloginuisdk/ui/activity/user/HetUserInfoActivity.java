/*
 * Shows the signed-in user's profile and lets them edit it. initData registers a listener for the
 * "updateSuccess" bus event and a connectivity receiver, then fetches the profile. Each successful
 * fetch (at start or after a network change) and each bus event is rendered by showUserInfo, which
 * fills the rows and caches the bean in userInfo and the birthday string in birthday. Tapping a
 * row opens a sub-screen or dialog; the birthday and sex dialogs write into the cached bean and
 * send it to the server themselves. onDestroy removes both registrations, so the listeners live
 * only as long as the screen.
 */
package com.calsalio.hetloginuisdk.ui.activity.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.hetloginbizsdk.manager.HetAvatarManager;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hetloginuisdk.ui.dialog.UserHeightDialog;
import com.calsalio.hetloginuisdk.ui.dialog.UserSexDialog;
import com.calsalio.hetloginuisdk.ui.dialog.UserWeightDialog;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonDateDialog;
import com.calsalio.ui.sdk.CommonSheetDialog;
import com.calsalio.ui.sdk.ItemView;

import rx.functions.Action1;

/**
 * 用户信息
 */

public class HetUserInfoActivity extends GeneralBaseActivity implements View.OnClickListener {

    public static final String TAG = HetUserInfoActivity.class.getSimpleName();
    private ItemView nicknameItem;
    private ItemView sexItem;
    private ItemView birthdayItem;
    private ItemView heightItem;
    private ItemView weightItem;
    private ItemView locationItem;
    private RelativeLayout changePhotoLayout;
    private TextView leftText;

    /**
     * Created on the first birthday tap and reused afterwards; its callback is replaced each time
     * it is shown.
     */
    private CommonDateDialog dateDialog;
    private CommonSheetDialog sheetDialog;

    private SimpleDraweeView avatarView;

    private HetAvatarManager avatarManager;
    /**
     * Birthday string from the last rendered bean, cut to its first 10 characters when longer;
     * showBirthdayDialog reads it to preset the date picker.
     */
    private String birthday;
    private TextView loginTipView;
    private TextView loginDesView;
    private RelativeLayout userInfoItemLayout;
    private ImageView rightArrow;
    /**
     * Last profile received from a fetch or the update event. It is null until one arrives, which
     * is why the height, weight and photo taps and the dialog callbacks check it first.
     */
    private HetUserInfoBean userInfo;
    private NetChangeBroadCastReceiver receiver;

    /**
     * A signed-out user is sent to the login screen instead; requestUserInfo separately checks the
     * token again before fetching.
     */
    public static void start(Activity activity) {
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
        super.initView();

        setTopBarTitle(getString(R.string.user_center_info));
        initTopBar();

        avatarView = (SimpleDraweeView) findViewById(R.id.iv_fresco_user_avatar);
        loginTipView = (TextView) findViewById(R.id.tv_login_tip);
        loginDesView = (TextView) findViewById(R.id.tv_login_des);
        rightArrow = (ImageView) findViewById(R.id.iv_right);
        userInfoItemLayout = (RelativeLayout) findViewById(R.id.rl_user_info_item);

        nicknameItem = (ItemView) findViewById(R.id.itemview_nickname);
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

        // The left text view takes this listener too, but onClick has no branch for its id, so a
        // tap on it only runs the network check.
        leftText = (TextView) findViewById(R.id.item_view_left_text);
        leftText.setOnClickListener(this);
        changePhotoLayout = (RelativeLayout) findViewById(R.id.rl_change_photo);
        changePhotoLayout.setOnClickListener(this);


    }

    @Override
    public void initData() {

        // Listeners go in before the first fetch, and onDestroy removes both, so these two calls
        // must stay paired.
        registerListeners();

        refreshUserInfo();
    }

    private void registerListeners() {
        // The key "updateSuccess" must match the one unregistered in onDestroy. The payload is
        // cast to HetUserInfoBean in onUpdateSuccess, so whoever posts it must send that type.
        RxManage.getInstance().register("updateSuccess", new Action1() {
            @Override
            public void call(Object o) {
                onUpdateSuccess(o);
            }
        });

        receiver = new NetChangeBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each connectivity broadcast triggers requestUserInfo, so the profile is fetched again
        // when the network changes.
        registerReceiver(receiver,filter);

    }

    private void onUpdateSuccess(Object o) {
        // Unlike the fetch callback, this does not skip null: a null payload clears userInfo, and
        // showUserInfo then returns without touching the views.
        userInfo = (HetUserInfoBean) o;
        showUserInfo(userInfo);

    }

    private void refreshUserInfo() {
        requestUserInfo();
    }



    private void requestUserInfo() {
        // Without a stored login token nothing is requested, and the rows keep their previous
        // content.
        if (TokenManager.getInstance().isLogin()) {
            HetUserManager.getInstance().fetchUserInfo(this, new ILoginCallback<HetUserInfoBean>() {

                @Override
                public void onSuccess(HetUserInfoBean data, int code) {
                    // A null body is ignored, so the cached userInfo is never replaced by null
                    // here.
                    if(data!=null) {
                        userInfo = data;
                        showUserInfo(userInfo);
                    }

                }

                @Override
                public void onError(int errCode, String error,int code) {
                    // Failures are only logged; the screen keeps showing whatever it rendered
                    // last.
                    Logc.e(TAG, errCode+error);
                }

            });
        }
    }

    @Override
    public void onClick(View v) {
        
        // Every tap, including ones with no action below, is refused with a toast while the device
        // reports no network.
        if (!NetworkUtil.isNetworkAvailable(this)){
            tips(getString(R.string.common_basic_SERVER_ERROR_TRY));
            return;
        }

        int id = v.getId();
        if (id == R.id.itemview_nickname) {
            UserNicknameActivity.launch(this);

        } else if (id == R.id.itemview_sex) {
            showSexDialog();

        } else if (id == R.id.itemview_birthday) {
            showBirthdayDialog(birthdayItem);

        } else if (id == R.id.itemview_height) {
            // Height, weight and photo wait for the loaded bean, which their screens receive;
            // nickname, location, sex and birthday open even before the first fetch.
            if (userInfo != null) {
                showHeightDialog();
            }

        } else if (id == R.id.itemview_weight) {

            if (userInfo != null) {
                showWeightDialog();
            }

        } else if (id == R.id.itemview_location) {
            UserLocationActivity.launch(this);

        } else if (id == R.id.rl_change_photo) {
            if (userInfo != null) {
                //修改头像
                UserPhotoBrowseActivity.start(context,userInfo);
            }

        }
    }


    private void showUserInfo(HetUserInfoBean userInfo) {

        if (userInfo == null) {
            return;
        }

        String height = userInfo.getHeight();
        String weight = userInfo.getWeight();
        String city = userInfo.getCity();
        birthday = userInfo.getBirthday();
        String sex = userInfo.getSex();
        nicknameItem.setRightText(userInfo.getUserName());

        // Sex code: empty or "0" means unset, "1" is shown as male, and any other value as female.
        if (TextUtils.isEmpty(sex) || "0".equals(sex)) {
            sexItem.setRightText(getString(R.string.set_personal_info_choose));
        } else {
            sexItem.setRightText("1".equals(sex) ? getString(R.string.set_person_info_sexmale) : getString(R.string.set_person_info_sexfemale));
        }

        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
            avatarView.setImageURI(Uri.parse(userInfo.getAvatar()));
        } else {
            avatarView.setImageURI(Uri.parse("res:///" + R.drawable.default_avater));
        }

        //生日
        if (TextUtils.isEmpty(birthday) || birthday.equals("1899-01-01")) {
            // The value 1899-01-01 is shown as unset, the same as an empty birthday.
            birthdayItem.setRightText(getString(R.string.set_personal_info_choose));
        } else {
            // Longer values keep only the first 10 characters, so "1990-05-20 08:00:00" becomes
            // "1990-05-20", and the shortened value is also stored in the birthday field.
            if (birthday.length() > 10) {
                birthday = userInfo.getBirthday().substring(0, 10);
            }
            birthdayItem.setRightText(birthday);
        }


        //身高
        if ("0".equals(height) || TextUtils.isEmpty(height)) {
            heightItem.setRightText(getString(R.string.set_personal_info_choose));
        } else {
            // Height is shown as stored with a cm suffix; empty or "0" counts as unset.
            heightItem.setRightText(height + "cm");
        }

        //体重
        if ("0".equals(weight) || TextUtils.isEmpty(weight)) {
            weightItem.setRightText(getString(R.string.set_personal_info_choose));
        } else {
            // Weight is parsed as an integer and divided by 1000 with integer division, so "65500"
            // shows as "65kg" and the remainder is dropped.
            weightItem.setRightText(Integer.valueOf(userInfo.getWeight()) / 1000 + "kg");
        }


        if (!TextUtils.isEmpty(city)) {
            // Colons become spaces and the text of R.string.china is removed wherever it appears,
            // so "A:B" shows as "A B".
            city = city.replace(":", " ");
            if (city.contains(getString(R.string.china))) {
                city = city.replace(getString(R.string.china), "");
            }

            locationItem.setRightText(city);
        } else {
            // Unlike the other rows, an empty city clears the text instead of showing the choose
            // prompt.
            locationItem.setRightText("");
        }

    }


    private void showBirthdayDialog(ItemView view) {

        if (dateDialog == null) {
            dateDialog = new CommonDateDialog(this);
        }

        // Without a usable birthday, the picker starts at 1990-01-01.
        if (TextUtils.isEmpty(birthday) || birthday.equals("1899-01-01")) {
            dateDialog.setDate(1990, 1, 1);

        } else {

            // Length 8 fits one-digit month and day: "1990-5-6" gives year 1990, month 5 from
            // index 5 and day 6 from index 7. Nine-character forms such as "1990-12-6" match
            // neither branch and fall to the default.
            if (birthday.length() == 8) {
                int year = Integer.parseInt(birthday.substring(0, 4));
                int month = Integer.parseInt(birthday.substring(5, 6));
                int day = Integer.parseInt(birthday.substring(7));
                dateDialog.setDate(year, month, day);

            } else if (birthday.length() == 10) {
                // Zero-padded form: "1990-05-20" gives 1990, 5, 20.
                int year = Integer.parseInt(birthday.substring(0, 4));
                int month = Integer.parseInt(birthday.substring(5, 7));
                int day = Integer.parseInt(birthday.substring(8, 10));
                dateDialog.setDate(year, month, day);
            } else {
                dateDialog.setDate(1990, 1, 1);
            }
        }
        dateDialog.setCallBack(new CommonDateDialog.onDateSelectCallBack() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                String date = "";
                StringBuilder builder = new StringBuilder(date);

                // Parts are joined without zero padding, so 1990, 5, 6 becomes "1990-5-6" (length
                // 8), while 1990, 12, 16 becomes "1990-12-16" (length 10); both are parsed by the
                // branches above.
                builder.append(year).append("-").append(month).append("-").append(day);
                date = builder.toString();
                if (userInfo != null) {

                    // The cached bean is changed before the request is sent; the birthday field
                    // and the row text are not changed here.
                    userInfo.setBirthday(date);
                    HetUserManager.getInstance().updateUserInfo(HetUserInfoActivity.this, new ILoginCallback() {
                        @Override
                        public void onSuccess(Object data, int code) {

                        }

                        @Override
                        public void onError(int errCode, String error,int code) {
                            showToastMessage(error);
                        }
                    }, userInfo,-1);
                }

                // The picker closes after a selection whether or not a profile was loaded to
                // update.
                dateDialog.dismiss();
            }

            @Override
            public void onRepeatChanged(boolean isRepeat) {

            }

            @Override
            public void onEveryDayChanged(boolean isRepeat) {

            }
        });
        dateDialog.show();
    }

    private void showSexDialog() {

        // A new dialog is built per tap and preset from the cached bean, which may still be null.
        UserSexDialog sexDialog = new UserSexDialog(HetUserInfoActivity.this);
        sexDialog.selectSex(userInfo);
        sexDialog.setOnSexSelectCallBack(new UserSexDialog.OnSexSelectCallBack() {
            @Override
            public void onSexSelected(String sex) {

                // The row label changes as soon as a value is picked, before the server answers,
                // using the same "1" male / other female mapping as showUserInfo.
                sexItem.setRightText(sex.equals("1") ? getString(R.string.set_person_info_sexmale) : getString(R.string.set_person_info_sexfemale));
                if (userInfo != null) {
                    userInfo.setSex(sex);
                    HetUserManager.getInstance().updateUserInfo(HetUserInfoActivity.this, new ILoginCallback() {
                        @Override
                        public void onSuccess(Object data, int code) {

                        }

                        @Override
                        public void onError(int errCode, String error,int code) {
                            showToastMessage(error);
                        }
                    }, userInfo,-1);
                }
            }
        });
        sexDialog.show();
    }


    private void showHeightDialog() {
        // The dialog gets the cached bean; no result callback is attached here.
        UserHeightDialog heightDialog = new UserHeightDialog(this);
        heightDialog.selectHeight(userInfo);
        heightDialog.show();
    }

    private void showWeightDialog() {
        UserWeightDialog weightDialog = new UserWeightDialog(this);
        weightDialog.selectWeight(userInfo);

        weightDialog.show();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the bus listener and the receiver added in registerListeners; unregisterReceiver
        // needs the same instance, which is kept in the receiver field.
        RxManage.getInstance().unregister("updateSuccess");
        unregisterReceiver(receiver);
    }

    /**
     * Refetches the profile on each connectivity broadcast; other actions are ignored.
     */
    private class NetChangeBroadCastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
                requestUserInfo();
            }
        }
    }
}
