/*
 * Shows the user's avatar full screen and lets them replace or save it through a bottom sheet. The
 * user bean arrives as a serializable extra set by start. It is read in initData and shared by the
 * display, save and upload paths. Camera and album choices hand off to HetAvatarManager, and the
 * results come back through onActivityResult. A captured or picked image is sent to cropping, and
 * a finished crop is uploaded. The URL the upload returns is then written into the bean, persisted
 * and shown.
 */
package com.calsalio.hetloginuisdk.ui.activity.user;

import android.Manifest;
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
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonSaveDialog;
import com.calsalio.ui.sdk.CommonSheetDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import rx.functions.Action1;

public class UserPhotoBrowseActivity extends GeneralBaseActivity implements View.OnLongClickListener, CommonSheetDialog.OnSheetItemClick {
    public static final String TAG = UserPhotoBrowseActivity.class.getSimpleName();

    /**
     * 用户头像显示对象
     */
    private SimpleDraweeView avatarView;

    /**
     * User whose avatar is shown. It comes from the USER_BEAN extra and is changed in place when
     * an upload succeeds, so the persisted copy and the view stay in step.
     */
    private HetUserInfoBean userBean;

    /**
     * Built on first show and reused after that; dismissSheetDialog clears it so the next show
     * builds a fresh one.
     */
    private CommonSheetDialog sheetDialog;

    /**
     * The "USER_BEAN" key must match the one loadUserInfo reads, and the bean travels through the
     * intent as a Serializable.
     */
    public static void start(Context context, HetUserInfoBean user) {
        Intent intent = new Intent(context, UserPhotoBrowseActivity.class);
        intent.putExtra("USER_BEAN", user);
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
        // The top-bar more icon is what opens the action sheet.
        addTopBarIconButton(R.drawable.top_bar_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSheetDialog();
            }
        });
        avatarView = (SimpleDraweeView) findViewById(R.id.frsco_img);
    }

    @Override
    public void initData() {
        loadUserInfo();
    }

    /**
     * Without a launch intent nothing is read and userBean stays null.
     */
    public void loadUserInfo() {
        Intent intent = getIntent();
        if (intent != null) {
            this.userBean = (HetUserInfoBean) intent.getSerializableExtra("USER_BEAN");
            showAvatar();
        }
    }

    /**
     * An empty avatar path leaves the view showing whatever it already had; otherwise the path is
     * parsed into a URI for the image view.
     */
    private void showAvatar() {
        String path = userBean.getAvatar();
        if (avatarView != null && !TextUtils.isEmpty(path)) {
            Uri uri = Uri.parse(path);
            avatarView.setImageURI(uri);
        }
    }


    private void showSheetDialog() {
        if (sheetDialog == null) {
            synchronized (UserPhotoBrowseActivity.class) {
                sheetDialog = new CommonSheetDialog(this);
                sheetDialog.setCancelText(getString(com.calsalio.hetloginuisdk.R.string.btn_cancel));
                // The order of these items fixes the ids onItemClick receives: 0 camera, 1 album,
                // 2 save.
                sheetDialog.setItems(getString(R.string.uploadHeader_fromCamera),
                        getString(R.string.uploadHeader_fromAlbert),
                        getString(R.string.uploading_save));
                sheetDialog.setOnSheetItemClick(this);
            }

        }
        sheetDialog.show();
    }

    private void requestCameraPermission() {
        // Runtime permission requests exist only from API 23 (Android 6.0); on older devices the
        // camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(AppDelegate.getAppContext())
                    .request(Manifest.permission.CAMERA)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            // The value is true only when the camera permission was granted.
                            onCameraPermissionResult(aBoolean);
                        }
                    });
        } else {
            HetAvatarManager.getInstance().takePhoto(this);
        }
    }

    private void onCameraPermissionResult(Boolean hasPermission) {
        if (hasPermission) {
            Logc.i(TAG, "申请相机权限成功");
            HetAvatarManager.getInstance().takePhoto(this);
        } else {
            showToastMessage(getString(R.string.het_login_photo_pression_error));
        }
    }

    @Override
    public void onItemClick(int id) {
        switch (id) {
            case 0:// 启动相机
                requestCameraPermission();
                break;
            case 1:// 本地相册
                HetAvatarManager.getInstance().pickFromAlbum(this);
                break;
            case 2:// 保存本地
                String url = userBean.getAvatar();
                // The name joins the user name and the current time in milliseconds, e.g.
                // "name_<millis>", so repeated saves get distinct names.
                String fileName = userBean.getUserName() + "_" + System.currentTimeMillis();
                // With no avatar URL there is nothing to download, so a failure dialog is shown
                // and saveImage is never called.
                if (TextUtils.isEmpty(url)) {
                    showSaveDialog(CommonSaveDialog.DialogStatus.Failure, getString(R.string.login_user_photo_unselected));
                    return;
                }
                // The outcome is reported only through a dialog; the bean and the view are
                // untouched.
                HetAvatarManager.getInstance().saveImage(url, fileName, new ILoginCallback() {
                    @Override
                    public void onSuccess(Object responese, int code) {
                        showSaveDialog(CommonSaveDialog.DialogStatus.Success, getString(R.string.login_user_photo_save_success));
                    }

                    @Override
                    public void onError(int errorCode, String message, int mark) {
                        showSaveDialog(CommonSaveDialog.DialogStatus.Failure, getString(R.string.login_user_photo_save_fail));
                    }
                });
                break;
            // Id 3 dismisses the sheet and drops it, so it is rebuilt next time.
            case 3:
                dismissSheetDialog();
                break;
        }
    }

    public void dismissSheetDialog() {
        if (sheetDialog != null) {
            sheetDialog.dismiss();
            sheetDialog = null;
        }
    }

    /**
     * Cancelling the sheet needs no extra work here.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public boolean onLongClick(View view) {
        sheetDialog.show();
        // Returning false leaves the long click marked as not consumed.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is a camera capture, cropped from the manager's shared camera URI. Code 2
        // is an album pick whose URI arrives in data. Code 3 is a finished crop, which gets
        // uploaded. Other results are ignored, except a crop error, which is only logged.
        if (resultCode == RESULT_OK && requestCode == 1) {
            HetAvatarManager.getInstance().cropImage(HetAvatarManager.cameraImageUri, this);
        } else if (resultCode == RESULT_OK && requestCode == 2) {
            // 从相册获取的图片url
            if (data != null) {
                Uri uri = data.getData();
                HetAvatarManager.getInstance().cropImage(uri, this);
            }
        } else if (resultCode == RESULT_OK && requestCode == 3) {
            uploadAvatar();

        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            Logc.d(TAG, cropError.getMessage(), false);
        }
    }


    private void uploadAvatar() {
        Logc.d("拍照上传................................");
        // The cropped image is read from the manager's avatar path, and that file is what gets
        // uploaded.
        String path = HetAvatarManager.getInstance().getAvatarPath();

        File file = new File(path);

        try {
            HetLoginCommApi api = new HetLoginCommApi(this);

            // The string resource is the message shown while the upload runs. Results and errors
            // go to separate handlers, and the raw Action1 types are why the casts are needed.
            api.uploadAvatar(file, getResources().getString(com.calsalio.hetloginuisdk.R.string.login_prompt_uploading_avatar))
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onUploadResult((ApiResult) o);
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object throwable) {
                            onUploadError((Throwable) throwable);
                        }
                    });
        } catch (Exception e) {
            showSaveDialog(CommonSaveDialog.DialogStatus.Failure, getString(R.string.login_user_photo_upload_fail));
            Logc.e(TAG, e.toString());
        }
    }

    private void onUploadResult(ApiResult result) {
        // On an ok result the returned data, cast to a String, becomes the new avatar URL. An ok
        // result with null data changes nothing and shows no dialog.
        if (result.isOk()) {
            if (result.getData() != null) {
                userBean.setAvatar((String) result.getData());
                HetUserManager.getInstance().saveUserInfo(userBean);
                showAvatar();
                showSaveDialog(CommonSaveDialog.DialogStatus.Success, getString(R.string.login_user_photo_upload_success));
            }
        } else {
            showSaveDialog(CommonSaveDialog.DialogStatus.Failure, getString(R.string.login_user_photo_upload_fail));
        }
    }

    private void onUploadError(Throwable e) {
        // Any stream error gets the same failure dialog as a non-ok result.
        showSaveDialog(CommonSaveDialog.DialogStatus.Failure, getString(R.string.login_user_photo_upload_fail));
    }


    public void showSaveDialog(CommonSaveDialog.DialogStatus status, String msg) {
        // A new dialog is created for each message, using the context field from the base
        // activity.
        CommonSaveDialog saveDialog = new CommonSaveDialog(context);
        saveDialog.setMessage(msg);
        saveDialog.setStatus(status);
        saveDialog.show();
    }
}
