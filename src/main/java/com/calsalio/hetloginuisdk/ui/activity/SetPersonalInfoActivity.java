/*
 * Runs the profile screen shown after registration. It loads the cached profile into the avatar,
 * nickname, sex and birthday widgets and requests a location in the background. Finish fetches the
 * server profile, lays the edited nickname, birthday, sex and city over it, and posts the update.
 * Skip, also reached through the back key, only refetches and caches the profile. Either success
 * caches the profile, posts a "login_success" event, opens the main screen and finishes. The
 * avatar flow goes sheet, then camera or album, then crop and upload, all routed through
 * onActivityResult request codes 1, 2 and 3.
 */
package com.calsalio.hetloginuisdk.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginbizsdk.api.location.GetLocationApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.bean.LocationBean;
import com.calsalio.hetloginbizsdk.manager.HetAvatarManager;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.hetloginuisdk.ui.dialog.UserSexDialog;
import com.calsalio.hetloginuisdk.utils.NameLengthFilter;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonDateDialog;
import com.calsalio.ui.sdk.CommonEditText;
import com.calsalio.ui.sdk.CommonSheetDialog;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.ItemView;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import rx.functions.Action1;

@SuppressLint("NewApi")
public class SetPersonalInfoActivity extends GeneralBaseActivity {
    public static final String TAG = SetPersonalInfoActivity.class.getSimpleName();

    /**
     * Created in initData and used by every server call here, so clicks must not arrive before
     * initData has run.
     */
    private HetLoginCommApi loginApi;

    /**
     * Rebuilt on each avatar tap, so it always refers to the most recent sheet. It stays null
     * until the first tap, which is why dismissSheet and showSheet check it.
     */
    private CommonSheetDialog sheetDialog;

    /**
     * Created lazily on the first birthday tap and then reused, with its date reset before every
     * show.
     */
    private CommonDateDialog dateDialog;

    /**
     * Cached profile read once in initData. Its login type is copied onto each server profile
     * before saving, and a successful avatar upload writes the new URL into it.
     */
    private HetUserInfoBean userInfo;

    private SimpleDraweeView photoView;

    private CommonEditText nickNameEdit;

    private ItemView sexItem;

    private ItemView birthdayItem;

    private Button finishButton;

    private TextView skipText;



    /**
     * Filled only from the cached profile's avatar when one is present.
     */
    private String avatarUrl;

    /**
     * Holds the server form cut to 10 characters, such as "1990-05-20", or the unpadded picker
     * form, such as "1990-5-3". Empty or "1899-01-01" counts as not set.
     */
    private String birthday;

    /**
     * Sex code: empty or "0" means not chosen, "1" shows male and any other value shows female.
     */
    private String sex;

    /**
     * Stays null until the location request succeeds. fillUserInfo sends it only when it is
     * non-empty.
     */
    private String city;

    /**
     * Adds no extras, because the screen reads all of its starting data from the user manager.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SetPersonalInfoActivity.class);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_setuserinfo;
    }

    @Override
    public void initView() {
        super.initView();
        initTopBar();
        setTopBarTitle(getString(R.string.login_title_setuserinfo));
        // initTopBar clears the title, so it must run before setTopBarTitle for the title to show.
        topBar.setUpNavigateMode();

        //初始化视图
        photoView = (SimpleDraweeView) findViewById(R.id.frsco_photo);
        nickNameEdit = (CommonEditText) findViewById(R.id.et_nickName);
        nickNameEdit.setFilters(new InputFilter[]{new NameLengthFilter(20)});
        sexItem = (ItemView) findViewById(R.id.iv_sex);
        birthdayItem = (ItemView) findViewById(R.id.iv_birthday);
        finishButton = (Button) findViewById(R.id.btn_finish);
        skipText = (TextView) findViewById(R.id.tv_skip);


        // Stays disabled until populateUserInfo or the text watcher sees a nickname that is not
        // blank.
        finishButton.setEnabled(false);

        sexItem.setItem_showRightImage(true);
        birthdayItem.setItem_showRightImage(true);

        // Placeholder text that populateUserInfo replaces when the cached profile has a real
        // value.
        sexItem.setRightText(getString(R.string.set_personal_info_choose));
        birthdayItem.setRightText(getString(R.string.set_personal_info_choose));

    }

    @Override
    public void initData() {


        loginApi = new HetLoginCommApi(this);
        userInfo = HetUserManager.getInstance().getUserInfo();

        // 显示用户信息
        populateUserInfo(userInfo);

        // 设置监听器
        initListeners();

        // 自动定位
        requestLocation();
    }

    @TargetApi(16)
    private void initListeners() {

        setClickListeners(finishButton, skipText, photoView, sexItem, birthdayItem);
        nickNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming keeps a name made only of spaces from enabling Finish.
                if (s.toString().trim().length() != 0) {
                    finishButton.setEnabled(true);
                } else {
                    finishButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //限制姓名长度
                if (s.toString().trim().length() > 20) {
                    int index = s.length() - 1;
                    s.delete(index, index + 1);
                    CommonToast.showToast(SetPersonalInfoActivity.this,
                            getString(R.string.login_nickname_length));
                }
            }
        });
    }

    private void populateUserInfo(HetUserInfoBean userInfo) {
        // With a null profile, every widget keeps the defaults set in initView.
        if (userInfo != null) {
            Logc.d("login Type ：" + userInfo.getType(), false);

            if (!TextUtils.isEmpty(userInfo.getAvatar())) {

                avatarUrl = userInfo.getAvatar();

                photoView.setImageURI(Uri.parse(avatarUrl));

            }

            if (!TextUtils.isEmpty(userInfo.getUserName())) {
                finishButton.setEnabled(true);
                nickNameEdit.setText(userInfo.getUserName());
                nickNameEdit.setSelection(nickNameEdit.getText().length());
            } else {
                finishButton.setEnabled(false);
            }

            sex = userInfo.getSex();
            if (TextUtils.isEmpty(sex) || "0".equals(sex)) {
                sexItem.setRightText(getString(R.string.set_personal_info_choose));
            } else {
                sexItem.setRightText(getString("1".equals(sex) ? R.string.set_person_info_sexmale : R.string.set_person_info_sexfemale));
            }
            birthday = userInfo.getBirthday();
            // "1899-01-01" is treated like an empty birthday and keeps the placeholder.
            if (TextUtils.isEmpty(birthday) || birthday.equals("1899-01-01")) {

                birthdayItem.setRightText(getString(R.string.set_personal_info_choose));
            } else {
                // Drops anything past the date, so "1990-05-20 00:00:00" becomes "1990-05-20",
                // both for display and for the later update.
                if (birthday.length() > 10) {
                    birthday = userInfo.getBirthday().substring(0, 10);
                }
                birthdayItem.setRightText(birthday);
            }

        }

    }

    @Override
    public void onClick(View view) {
        // The base handler runs first for every click, then the id picks one of five actions. Any
        // other id does nothing more here.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_finish) {
            onFinishClick();
        } else if (id == R.id.tv_skip) {
            skipRegistration();
        } else if (id == R.id.frsco_photo) {

            showAvatarSheet();

        } else if (id == R.id.iv_sex) {

            showSexDialog();

        } else if (id == R.id.iv_birthday) {

            showBirthdayPicker(birthdayItem);

        }
    }

    /**
     * 申请相机权限
     */
    private void requestCameraPermission() {
        // Below Android M, camera permission is granted at install, so the photo is taken at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(AppDelegate.getAppContext()).request(Manifest.permission.CAMERA)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {

                            onCameraPermissionResult(aBoolean);

                        }
                    });
        } else {
            HetAvatarManager.getInstance().takePhoto(SetPersonalInfoActivity.this);

        }

    }

    private void onCameraPermissionResult(Boolean aBoolean) {
        // A refusal does nothing, so the sheet stays open and no message appears.
        if (aBoolean) {
            //  申请成功，做后面的事情

            Logc.i(TAG, "申请成功");
            HetAvatarManager.getInstance().takePhoto(SetPersonalInfoActivity.this);


        }
    }


    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly. It runs the skip flow, and the screen closes
        // only when that refetch succeeds. The top-bar arrow finishes at once instead.
        skipRegistration();

    }

    private void showAvatarSheet() {
        sheetDialog = new CommonSheetDialog(this);
        sheetDialog.setCancelText(getString(R.string.btn_cancel));
        sheetDialog.setItems(getString(R.string.uploadHeader_fromCamera), getString(R.string.uploadHeader_fromAlbert));
        sheetDialog.setOnSheetItemClick(new CommonSheetDialog.OnSheetItemClick() {

            @Override
            public void onItemClick(int DialogIndex) {
                // Index 0 is the camera item and index 1 the album item, in the order passed to
                // setItems.
                switch (DialogIndex) {
                    case 0:
                        //拍照上传
                        requestCameraPermission();//申请权限

                        break;
                    case 1:
                        //相册上传
                        HetAvatarManager.getInstance().pickFromAlbum(SetPersonalInfoActivity.this);
                        break;

                }
            }

            @Override
            public void onCancel() {
                dismissSheet();
            }
        });
        showSheet();
    }

    private void showSexDialog() {
        UserSexDialog sexDialog = new UserSexDialog(this);
        sexDialog.selectSex(userInfo);
        sexDialog.setOnSexSelectCallBack(new UserSexDialog.OnSexSelectCallBack() {
            @Override
            public void onSexSelected(String sexStr) {
                // Only "1" maps to male, and every other code shows female. The raw code is kept
                // for fillUserInfo.
                sexItem.setRightText(sexStr.equals("1") ? getString(R.string.set_person_info_sexmale) : getString(R.string.set_person_info_sexfemale));
                sex = sexStr;
            }
        });
        sexDialog.show();
    }

    private void showBirthdayPicker(ItemView birthdayView) {
        if (dateDialog == null) {
            dateDialog = new CommonDateDialog(SetPersonalInfoActivity.this);
        }
        if (!TextUtils.isEmpty(birthday) && !birthday.equals("1899-01-01")) {
            // Length 8 or 9 matches the unpadded form written by onDateSelected, e.g. "1990-1-1"
            // gives 1990, 1, 1 and "1990-5-20" gives 1990, 5, 20.
            if (birthday.length() == 8 || birthday.length() == 9) {
                int year = Integer.parseInt((birthday.substring(0, 4)));
                int sep = birthday.indexOf('-', 5);
                int month = Integer.parseInt((birthday.substring(5, sep)));
                int day = Integer.parseInt((birthday.substring(sep + 1)));
                dateDialog.setDate(year, month, day);
            } else if (birthday.length() == 10) {
                int year = Integer.parseInt((birthday.substring(0, 4)));
                int month = Integer.parseInt((birthday.substring(5, 7)));
                int day = Integer.parseInt((birthday.substring(8, 10)));
                dateDialog.setDate(year, month, day);
            } else {
                // Any other length, and an unset birthday, opens the picker at 1990-1-1.
                dateDialog.setDate(1990, 1, 1);
            }
        } else {
            dateDialog.setDate(1990, 1, 1);
        }
        dateDialog.setCallBack(new CommonDateDialog.onDateSelectCallBack() {
            @Override
            public void onRepeatChanged(boolean isAds) {

            }

            @Override
            public void onDateSelected(int year, int month, int day) {
                // Numbers are not zero-padded, so 1990, 5, 3 gives "1990-5-3", the form the update
                // sends.
                StringBuilder buffer = new StringBuilder("");
                buffer.append(year).append("-").append(month).append("-").append(day);
                birthday = buffer.toString();
                birthdayItem.setRightText(birthday);
                dateDialog.dismiss();
            }

            @Override
            public void onEveryDayChanged(boolean isTime) {

            }
        });
        dateDialog.show();
    }

    private void onFinishClick() {

        fetchUserInfo();

    }


    /**
     * 读取用户信息
     */
    private void fetchUserInfo() {


        // Fetches a fresh profile instead of editing the cached one, so fields this screen does
        // not touch keep their server values.
        loginApi.getUserInfo().subscribe(new Action1() {
                                   @Override
                                   public void call(Object o) {


                                       onLoadUserInfo((ApiResult<HetUserInfoBean>) o);

                                   }
                               },
                new Action1() {
                    @Override
                    public void call(Object o) {

                        onLoadUserInfoError((Throwable) o);

                    }
                });

    }

    private void onLoadUserInfo(ApiResult<HetUserInfoBean> result) {
        // A result that is not ok, or carries no profile, shows the server message and the screen
        // stays open.
        if (result.isOk() && result.getData() != null) {

            HetUserInfoBean userInfoBean = result.getData();
            fillUserInfo(userInfoBean);
        } else {
            tips(result.getMsg());
        }

    }

    final void onLoadUserInfoError(Throwable error) {

        // The screen stays open, and the user can tap Finish again.
        CommonToast.showToast(this, error.getMessage());
    }

    /**
     * 获取城市信息
     */
    private void requestLocation() {

        GetLocationApi mGetLocationApi = new GetLocationApi();
        mGetLocationApi.setContext(this);
        // Errors are ignored by onLocationError, which leaves city null.
        mGetLocationApi.getLocation("", "ip").subscribe(new Action1() {
                                                            @Override
                                                            public void call(Object o) {


                                                                onLocationResult((ApiResult<LocationBean>) o);

                                                            }
                                                        },
                new Action1() {
                    @Override
                    public void call(Object o) {

                        onLocationError((Throwable) o);

                    }
                });
    }

    private void onLocationResult(ApiResult<LocationBean> result) {

        if (result.isOk()) {
            LocationBean mLocationBean = result.getData();
            String prov = mLocationBean.getProvince();
            String cityName = mLocationBean.getCity();
            String districtName = mLocationBean.getDistrict();
            // Drops the district when it is empty or repeats the city. Guangdong, Shenzhen,
            // Nanshan gives "Guangdong-Shenzhen-Nanshan", while Beijing, Beijing, Beijing gives
            // "Beijing-Beijing".
            if (cityName.equals(districtName) || TextUtils.isEmpty(districtName)) {
                city = prov + "-" + cityName;
            } else {
                city = prov + "-" + cityName + "-" + districtName;
            }

        }
    }

    static void onLocationError(Throwable error) {
    }

    /**
     * 跳过注册
     */
    private void skipRegistration() {
        // Sends none of the edits on screen. It only refreshes the cached profile before leaving.
        loginApi.getUserInfo().subscribe(new Action1() {
                                   @Override
                                   public void call(Object o) {

                                       completeRegistration((ApiResult<HetUserInfoBean>) o);

                                   }
                               },
                new Action1() {
                    @Override
                    public void call(Object o) {

                        showSkipError((Throwable) o);
                    }
                });

    }

    /**
     * 跳过信息填写提示操作完成
     */
    private void completeRegistration(ApiResult<HetUserInfoBean> result) {
        // A result that is not ok does nothing, and the screen stays open with no message.
        if (result.isOk()) {
            HetUserInfoBean userInfoBean = result.getData();

            if (userInfoBean != null) {
                // Carries the login type from the cached profile over to the fetched bean before
                // it replaces the cache.
                userInfoBean.setType(userInfo.getType());
                HetUserManager.getInstance().saveUserInfo(userInfoBean);
            }

            // Subscribers get the event, with the fetched result as its payload, before the main
            // screen starts.
            RxManage.getInstance().post("login_success", result);
            tips(getResources().getString(R.string.login_register_success));
            openMainActivity();

            finish();

        }
    }

    private void showSkipError(Throwable error) {

        CommonToast.showToast(this, error.getMessage());

    }

    private void fillUserInfo(HetUserInfoBean userInfo) {
        // Always overwrites the name. Finish is enabled only for a non-blank name, but spaces are
        // sent untrimmed. Empty birthday, sex or city values keep the server values.
        userInfo.setUserName(nickNameEdit.getText().toString());
        if (!TextUtils.isEmpty(birthday))
            userInfo.setBirthday(birthday);
        if (!TextUtils.isEmpty(sex))
            userInfo.setSex(sex);
        if (!TextUtils.isEmpty(city))
            userInfo.setCity(city);
        saveUserInfo(userInfo);
    }

    private void openMainActivity() {
        try {
            // Implicit intent limited to this app's package, with FLAG_ACTIVITY_CLEAR_TOP applied.
            Intent intent = new Intent("HetLoginMainAction");
            intent.setPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If nothing handles the action, it only logs, and the caller still finishes.
            Logc.d(e.getMessage(), false);
        }
    }

    private void saveUserInfo(final HetUserInfoBean userInfo) {
        // userInfo is final so that the result handler caches the same bean that was sent.
        loginApi.updateUserInfo(userInfo, "").subscribe(new Action1() {
                                                @Override
                                                public void call(Object o) {

                                                    onSaveUserInfoResult(userInfo, (ApiResult<Object>) o);

                                                }
                                            },
                new Action1() {
                    @Override
                    public void call(Object o) {

                        onSaveUserInfoError((Throwable) o);

                    }
                });
    }

    private void onSaveUserInfoResult(HetUserInfoBean userInfo, ApiResult<Object> result) {
        // A result that is not ok leaves the screen open with no message. On success, the order
        // differs from completeRegistration: the cache is saved first, and the event fires after
        // the main screen is started.
        if (result.isOk()) {
            tips(getResources().getString(R.string.login_register_success));
            userInfo.setType(this.userInfo.getType());
            HetUserManager.getInstance().saveUserInfo(userInfo);
            openMainActivity();
            RxManage.getInstance().post("login_success", result);
            finish();
        }
    }

    private void onSaveUserInfoError(Throwable error) {

        // Still posts "login_success", but with an empty string as payload instead of an
        // ApiResult, and the screen stays open.
        RxManage.getInstance().post("login_success", "");
        tips(error.getMessage());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 crops HetAvatarManager.cameraImageUri, so it is handled as the camera result.
        // Code 2 crops the URI returned in the intent, and code 3 uploads the cropped file.
        if (resultCode == RESULT_OK && requestCode == 1) {

            HetAvatarManager.getInstance().cropImage(HetAvatarManager.cameraImageUri, this);

        } else if (resultCode == RESULT_OK && requestCode == 2) {
            if (data != null) {
                // An album result without an intent is skipped, so nothing is cropped.
                HetAvatarManager.getInstance().cropImage(data.getData(), SetPersonalInfoActivity.this);
            }
        } else if (resultCode == RESULT_OK && requestCode == 3) {
            uploadAvatar();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Logc.d(TAG, UCrop.getError(data).getMessage(), false);
        }
        // Called for every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadAvatar() {

        String headfilePath = HetAvatarManager.getInstance().getAvatarPath();

        File file = new File(headfilePath);

        // Only exceptions thrown while starting the request are caught and logged. Request
        // failures arrive in onUploadAvatarError.
        try {


            loginApi.uploadAvatar(file,getString(R.string.login_prompt_uploading_avatar)).subscribe(new Action1() {
                        @Override
                        public void call(Object o) {

                            onUploadAvatarResult((ApiResult<String>) o);
                        }
                    },
                    new Action1() {
                        @Override
                        public void call(Object o) {

                            onUploadAvatarError((Throwable) o);

                        }
                    });

        } catch (Exception e) {
            Logc.e(TAG, e.getMessage());
        }


    }

    private void onUploadAvatarResult(ApiResult<String> result) {
        if (result.isOk()) {
            // An ok result with no URL changes nothing, and the sheet stays open.
            if(result.getData()!=null) {
                userInfo.setAvatar(result.getData());
                // Caches the new avatar right away, so it is kept even if the user later skips.
                HetUserManager.getInstance().saveUserInfo(userInfo);
                photoView.setImageURI(Uri.parse(result.getData()));
                dismissSheet();
            }
        } else {

            tips(result.getMsg());
        }
    }

    private void onUploadAvatarError(Throwable error) {
        tips(error.getMessage());
    }

    private void dismissSheet(){
        if(sheetDialog!=null){
            sheetDialog.dismiss();
        }
    }

    private void showSheet(){
        if(sheetDialog!=null){
            sheetDialog.show();
        }
    }
    @Override
    protected void initTopBar() {

        // topBar may be null before setup, and then the styling is skipped.
        if (topBar != null) {
            topBar.setBackground(ContextCompat.getColor(context, R.color.common_login_topbar_background));
            topBar.setTitleColor(ContextCompat.getColor(context, R.color.common_login_topbar_text));
            topBar.setTitle("");
            // The arrow finishes without the skip flow that onBackPressed runs.
            topBar.setLeftImage(R.drawable.login_topbar_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }


}
