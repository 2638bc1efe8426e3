/*
 * Shows a user's avatar full size and offers a sheet to take a photo, pick one from the album, or
 * save the current image. The bean arrives as a serializable extra under "USER_BEAN" and is kept
 * in userBean for display, saving and upload. Camera and album choices hand off to
 * HetAvatarManager, and their results come back through onActivityResult: request codes 1 and 2
 * start a crop, and code 3 starts uploadAvatar. A successful upload puts the returned URL into the
 * bean, saves it through HetUserManager and shows it again. Every save and upload outcome is
 * reported with a CommonSaveDialog.
 */
package com.calsalio.hisap.ui.activity.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.hetloginbizsdk.manager.HetAvatarManager;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.hisap.R;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonSaveDialog;
import com.calsalio.ui.sdk.CommonSheetDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import rx.functions.Action1;

/**
 * @类名: {@link UserPhotoBrowseActivity}
 * @功能描述: 用户头像
 */
public class UserPhotoBrowseActivity extends GeneralBaseActivity implements View.OnLongClickListener, CommonSheetDialog.OnSheetItemClick {


    public static final String TAG = UserPhotoBrowseActivity.class.getSimpleName();

    private SimpleDraweeView photoView;
    private HetUserInfoBean userBean;
    private CommonSheetDialog sheetDialog;

    /**
     * The extra is read back with getSerializableExtra under the same "USER_BEAN" key in
     * loadIntentData.
     */
    public static void start(Context context, HetUserInfoBean hetAccountInfo) {
        Intent intent = new Intent(context, UserPhotoBrowseActivity.class);
        intent.putExtra("USER_BEAN", hetAccountInfo);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_browse_photo;
    }

    @Override
    public void initView() {
        super.initView();
        setTopBarTitle(getString(R.string.photo_title));
        initTopBar();

        // The top bar "more" icon opens the action sheet.
        addTopBarIconButton(R.drawable.top_bar_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMoreClick(view);
            }
        });

        photoView = (SimpleDraweeView) findViewById(R.id.frsco_img);

    }


    private void onMoreClick(View view) {

        showSheetDialog();

    }

    @Override
    public void initData() {
        loadIntentData();
    }

    public void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            userBean = (HetUserInfoBean) intent.getSerializableExtra("USER_BEAN");
            // showAvatar reads userBean, so it is called only after the extra has been read.
            showAvatar();
        }
    }

    private void showAvatar() {

        String url = userBean.getAvatar();
        // An empty URL leaves whatever the view already shows.
        if (photoView != null && !TextUtils.isEmpty(url)) {
            photoView.setImageURI(Uri.parse(url));
        }

    }

    private void showSheetDialog() {

        // The sheet is built on first use with items in the order camera, album, save, which match
        // onItemClick indices 0, 1 and 2. dismissSheetDialog clears the field, so the next call
        // builds it again.
        if (sheetDialog == null) {
            synchronized (UserPhotoBrowseActivity.class) {
                sheetDialog = new CommonSheetDialog(this);
                sheetDialog.setCancelText(getString(R.string.btn_cancel));
                sheetDialog.setItems(getString(R.string.uploadHeader_fromCamera),
                        getString(R.string.uploadHeader_fromAlbert),
                        getString(R.string.uploading_save));
                sheetDialog.setOnSheetItemClick(this);
            }
        }

        sheetDialog.show();

    }

    private void requestCameraPermission() {

        // From API 23 the camera permission is asked for at runtime through RxPermissions; on
        // older versions it is granted at install, so the photo is taken directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            RxPermissions.getInstance(AppDelegate.getAppContext()).request
                    (Manifest.permission.CAMERA).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    onCameraPermissionResult((Boolean) o);
                }
            });
        } else {
            HetAvatarManager.getInstance().takePhoto(this);
        }


    }

    private void onCameraPermissionResult(Boolean aBoolean) {
        // A denial shows a toast and no camera is opened.
        if (aBoolean) {
            Logc.i(TAG, "申请相机权限成功");
            HetAvatarManager.getInstance().takePhoto(this);
        } else {
            showToastMessage(getString(R.string.het_login_photo_pression_error));
        }
    }


    @Override
    public void onItemClick(int index) {

        // Indices follow the order passed to setItems in showSheetDialog.
        switch (index) {

            case 0:
                /* 拍照 */
                requestCameraPermission();
                break;

            case 1:
                /* 相册 */
                HetAvatarManager.getInstance().pickFromAlbum(this);
                break;

            case 2:
                /* 保存 */
                String photoUrl = userBean.getAvatar();
                // The name is the user name plus the current time in milliseconds, e.g. "nick" at
                // 42 gives "nick_42".
                String fileName = userBean.getUserName() + "_" + System.currentTimeMillis();
                // With no avatar URL, the failure dialog shows without calling saveImage.
                if (TextUtils.isEmpty(photoUrl)) {
                    showSaveDialog(CommonSaveDialog.DialogStatus.Failure, getString(R.string.login_user_photo_save_fail));
                } else {
                    // The save result is reported in a dialog either way; the error message from
                    // the callback is not shown.
                    HetAvatarManager.getInstance().saveImage(photoUrl, fileName, new ILoginCallback() {
                        @Override
                        public void onSuccess(Object o, int requestType) {
                            showSaveDialog(CommonSaveDialog.DialogStatus.Success, getString(R.string
                                    .login_user_photo_save_success));
                        }

                        @Override
                        public void onError(int requestType, String msg, int errorType) {
                            showSaveDialog(CommonSaveDialog.DialogStatus.Failure, getString(R.string
                                    .login_user_photo_save_fail));
                        }
                    });
                }

                break;

            case 3:

                /* 取消 */
                dismissSheetDialog();

                break;

        }

    }

    /**
     * Clearing the field makes showSheetDialog build a new sheet next time.
     */
    public void dismissSheetDialog() {
        if (sheetDialog != null) {
            sheetDialog.dismiss();
            sheetDialog = null;
        }
    }

    @Override
    public void onCancel() {

    }


    @Override
    public boolean onLongClick(View view) {

        // Returns false so the long click is not consumed.
        sheetDialog.show();

        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 crops the camera image from HetAvatarManager.cameraImageUri, code 2 crops the
        // image picked from the album, and code 3 follows the crop and starts the upload. A UCrop
        // error only logs its message.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            /*拍照获取图片*/
            HetAvatarManager.getInstance().cropImage(HetAvatarManager.cameraImageUri, this);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            // An album result with no intent data is ignored.
            if (data != null) {
                HetAvatarManager.getInstance().cropImage(data.getData(), this);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            uploadAvatar();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Logc.d(TAG, UCrop.getError(data).getMessage(), false);
        }
    }


    /**
     * 上传图片
     */
    private void uploadAvatar() {

        Logc.d("拍照上传................................");
        // The file to upload is taken from the path HetAvatarManager reports.
        String filePath = HetAvatarManager.getInstance().getAvatarPath();
        File avatarFile = new File(filePath);

        // An exception thrown while building or subscribing shows the upload-failure dialog;
        // errors emitted by the request go to onUploadError instead.
        try {

            new HetLoginCommApi(UserPhotoBrowseActivity.this)
                    .uploadAvatar(avatarFile, getResources().getString(R.string.login_prompt_uploading_avatar))
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onUploadResult((ApiResult) o);
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onUploadError((Throwable) o);
                        }
                    });
        } catch (Exception e) {
            showSaveDialog(CommonSaveDialog.DialogStatus.Failure, getString(R.string.login_user_photo_upload_fail));
            Logc.e(TAG, e.toString());
        }

    }

    private void onUploadResult(ApiResult result) {

        // A failed result shows the failure dialog; an OK result with null data shows nothing.
        if (result.isOk()) {

            if (result.getData() != null) {

                /* 保存新头像并刷新显示 */
                userBean.setAvatar((String) result.getData());
                HetUserManager.getInstance().saveUserInfo(userBean);
                showAvatar();

                showSaveDialog(CommonSaveDialog.DialogStatus.Success, getString(R.string.login_user_photo_upload_success));

            }

        } else {
            showSaveDialog(CommonSaveDialog.DialogStatus.Failure, getString(R.string.login_user_photo_upload_fail));
        }
    }

    private void onUploadError(Throwable throwable) {

        showSaveDialog(CommonSaveDialog.DialogStatus.Failure, getString(R.string.login_user_photo_upload_fail));

    }

    public void showSaveDialog(CommonSaveDialog.DialogStatus status, String msg) {

        // A new dialog is made for every call, using the base class's mContext.
        CommonSaveDialog commonSaveDialog = new CommonSaveDialog(mContext);
        commonSaveDialog.setMessage(msg);
        commonSaveDialog.setStatus(status);
        commonSaveDialog.show();

    }


}
