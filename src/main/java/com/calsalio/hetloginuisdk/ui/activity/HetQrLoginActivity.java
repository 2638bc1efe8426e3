/*
 * Scans a QR code with the camera to approve a login on another device. start checks that the user
 * is logged in and, from Android M on, requests the CAMERA permission before opening the screen.
 * The ZBar view runs between onStart and onStop. A successful scan stops the view and passes the
 * text to handleScanResult, which accepts it only if its scheme and host equal
 * AppGlobalHost.getHost(). The last path segment is then sent as a uuid, and an ok reply opens
 * HetQrLoginVerifyActivity carrying that uuid.
 */
package com.calsalio.hetloginuisdk.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.api.qrcode.QrLoginApi;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonToast;

import rx.functions.Action1;

public class HetQrLoginActivity extends GeneralBaseActivity implements QRCodeView.Delegate {

    private QRCodeView scanView;

    public static void start(final Activity context) {
        if (!LoginApi.isLoggedIn()) {
            HetLoginActivity.startWithAccount(context, null);
            return;
        }
        // Below M the permission is granted at install time, so the screen opens directly. On
        // denial, a toast is shown and nothing opens.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(AppDelegate.getAppContext()).request(Manifest.permission.CAMERA)
                    .subscribe(new Action1<Boolean>() {
                        @Override public void call(Boolean granted) {
                            if(granted){
                                Logc.i("@@@@@@@@@@@@@相机权限:申请成功");
                                forwardActivity(context,HetQrLoginActivity.class);
                            }else{
                                // At least one permission is denied
                                CommonToast.showToast(context,context.getString(R.string.het_login_photo_pression_error));
                                Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"@@@@@@@@@@@@@相机权限:申请失败");

                            }
                        }
                    });

        }else {
            forwardActivity(context,HetQrLoginActivity.class);
        }

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_scan_login;
    }

    @Override
    public void initView() {
        super.initView();

        setTopBarTitle(getString(R.string.het_qr_scan_login));
        initTopBar();
    }

    @Override
    public void initData() {
        super.initData();

        scanView = (ZBarView) findViewById(R.id.zbarview);
        // onScanQRCodeSuccess and onScanQRCodeOpenCameraError reach this activity through this
        // delegate.
        scanView.setDelegate(this);
    }

    /**
     * The camera runs only while the screen is visible; onStop stops it and onDestroy releases the
     * view.
     */
    @Override protected void onStart() {
        super.onStart();
        scanView.startCamera();
        scanView.startSpotAndShowRect();
    }

    @Override protected void onStop() {
        scanView.stopCamera();
        super.onStop();
    }

    @Override protected void onDestroy() {
        scanView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        // Spotting and the camera are stopped before the result is handled, so no further decode
        // callbacks arrive for the same code.
        scanView.stopSpot();
        scanView.stopCamera();
        handleScanResult(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtil.showShortToast(this, getString(R.string.het_qr_scan_open_error));
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 2000 ms as scan feedback.
        vibrator.vibrate(2000);
    }


    public void handleScanResult(String ret) {
        if (TextUtils.isEmpty(ret)) {
            ToastUtil.showShortToast(this, getResources().getString(R.string.het_qr_scan_null));
            finish();
            return;
        } else {
            String[] splitList = ret.split("/");
            if (splitList.length >= 3) {
                String mHost = splitList[2];
                // One fixed address is mapped to a fixed hostname before the check. The comparison
                // uses the code's own scheme and includes any port.
                mHost=mHost.equals("203.0.113.50")?"api.service.example":mHost;
                mHost = splitList[0] + "//" + mHost;
                // On a match, the request is subscribed and the screen then calls finish() after
                // this branch; the callbacks below handle the reply after that call.
                if (mHost.equals(AppGlobalHost.getHost())) {
                    String uuid = splitList[splitList.length - 1];
                    requestQrLogin(uuid);
                } else {
                    ToastUtil.showShortToast(this, getResources().getString(R.string.het_qr_scan_net_error));
                    finish();
                    return;
                }
            } else {
                ToastUtil.showShortToast(this, getResources().getString(R.string.het_qr_scan_error));
            }
            finish();
        }
    }

    /**
     * 扫码和确认登录
     */
    private void requestQrLogin(final String uuid) {
        Logc.e("uuid : ", uuid );
        new QrLoginApi(this).getScanQrcode("", uuid)
                .subscribe(new Action1<Object>() {
					@Override
					public void call(Object t) {
						onQrLoginResult(uuid, (ApiResult) t);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable t) {
						onQrLoginError(t);
					}
				});
    }

    /**
     * Only an ok result moves on; the uuid goes under "uuid", the key HetQrLoginVerifyActivity
     * reads in initData. A non-ok result shows nothing.
     */
    private void onQrLoginResult(final String uuid, ApiResult result) {
        if (result.isOk()) {
            Bundle bundle = new Bundle();
            bundle.putString("uuid", uuid);
            HetQrLoginVerifyActivity.start(this, bundle);
        }
    }

    /**
     * Shows the throwable's message for any failure, without filtering by exception type.
     */
    private void onQrLoginError(final Throwable t) {
        ToastUtil.showShortToast(this, t.getMessage());
    }




}
