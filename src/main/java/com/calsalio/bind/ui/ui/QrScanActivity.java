/*
 * Scans a QR code with a ZBar camera view, using the default or the front camera as the SDK
 * manager's QR bind type decides, and turns the text into a bind step. A hit vibrates, stops the
 * camera and calls handleScanResult, which consults an optional scan listener and a decoder chosen
 * by the product passed in the intent; a decoded value is returned as the "qrcode" extra.
 * Otherwise handleUnknownQrCode tries a path pattern that opens DeviceScanActivity, then a JSON
 * "param" query value and a barcode, both looked up on the server before DeviceInputWiFiActivity
 * opens. Failures go to HetBindUiSdkManager.onBindFailed.
 */
package com.calsalio.bind.ui.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.logic.sdk.callback.OnQrDecode;
import com.calsalio.bind.logic.sdk.qr.bean.QrCodeBean;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.ui.callback.OnQrScanListener;
import com.calsalio.bind.ui.exception.BindException;
import com.calsalio.bind.ui.exception.ErrorCode;
import com.calsalio.bind.ui.utils.MiuiUtils;
import com.calsalio.log.Logc;

import rx.functions.Action1;

/**
 * 扫描二维码
 */

public class QrScanActivity extends BaseBindActivity implements QRCodeView.Delegate {


    /**
     * 前置摄像头
     */
    private static final int FRONT_CAMERA_MODE = 1;
    private static final int BACK_CAMERA_MODE = 2;

    private QRCodeView qrCodeView;

    private OnQrScanListener scanListener;
    /**
     * Tracks the flashlight state that onLightClick toggles; starts off.
     */
    private boolean lightOn = false;
    /**
     * Product from the intent extras, or one created by parseQrPath when a path-form code arrives
     * without it; its product id selects the decoder.
     */
    private DeviceProductBean productBean2;

    private int retryCount = 0;


    /**
     * Probes the camera that onStart will use: bind type 0 or -1 opens the default camera, and any
     * other type searches for a front-facing one. Reading and writing the parameters fails if
     * another app holds the camera. Any exception marks the camera unavailable, including the one
     * thrown when nothing was opened and mCam is still null. On MIUI a dialog then offers the
     * app's permission settings. A camera opened for the probe is released so the scan view can
     * open it.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public boolean isCameraAvailable() {
        Camera mCam = null;
        boolean available = true;
        try {
            if (HetBindUiSdkManager.getInstance().getQrBindType() == 0
                    || HetBindUiSdkManager.getInstance().getQrBindType() == -1) {
                mCam = Camera.open(); //打开摄像头
            } else {
                Camera.CameraInfo info = new Camera.CameraInfo();
                int numCameras = Camera.getNumberOfCameras();
                for (int i = 0; i < numCameras; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        try {
                            mCam = Camera.open(i);
                            break;
                        } catch (RuntimeException e) {
                            available = false;
                        }
                    }
                }
            }
            Camera.Parameters mParams = mCam.getParameters(); //参数设置
            mCam.setParameters(mParams);
        } catch (Exception e) { //设置相机参数时发生异常说明相机已被其它应用占用或未开启
            available = false;
            //miui修复提示
            if (MiuiUtils.isMiui()) {
                showSettingsDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MiuiUtils.openPermissionSettings(QrScanActivity.this);
                    }
                });
            }
        }
        if (mCam != null) {
            mCam.release(); //若相机可用则应将该实例释放
        }
        return available;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private Camera openFrontCamera() {
        Camera cam = null;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(i);
                } catch (RuntimeException e) {
                }
            }
        }
        return cam;
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_scan;
    }

    @Override
    public void initView() {
        super.initView();
        setTopBarTitle(getResources().getString(R.string.bind_qrcode_scan_name));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Present when the caller has already chosen a product; without it only the path,
            // query and barcode parsing can resolve a code.
            productBean2 = (DeviceProductBean) bundle.getSerializable("DeviceProductBean");
        }
        qrCodeView = (ZBarView) findViewById(R.id.zbarview);
        qrCodeView.setDelegate(this);
        // Optional hook held by the SDK manager; it may be null, which handleScanResult checks.
        scanListener = HetBindUiSdkManager.getInstance().getQrScanListener();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The preview starts only if the probe succeeded, with the same default-or-front choice as
        // the probe; otherwise the camera stays off.
        if(isCameraAvailable()){
            if (HetBindUiSdkManager.getInstance().getQrBindType() == 0
                    || HetBindUiSdkManager.getInstance().getQrBindType() == -1) {
                qrCodeView.startCamera();
            } else {
                qrCodeView.startCamera(FRONT_CAMERA_MODE);
            }
            qrCodeView.startSpotAndShowRect();
        }

    }

    @Override
    protected void onStop() {
        // The camera is stopped before super.onStop whenever the screen leaves view; onStart
        // starts it again.
        qrCodeView.stopCamera();
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // Lets the scan view free its own resources before the activity is torn down.
        qrCodeView.onDestroy();
        super.onDestroy();
    }

    private void vibrate4() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // A 200 ms pulse as feedback for a successful scan.
        vibrator.vibrate(200);
    }


    /**
     * When the listener returns true, the product decoder still runs, but its value is discarded
     * and the screen closes. When it returns false, or there is no listener, a non-empty decoded
     * value is sent back with RESULT_OK under "qrcode" and the activity finishes without reaching
     * closeActivity. A code that could not be decoded goes through handleUnknownQrCode before
     * closeActivity.
     */
    public void handleScanResult(String qrCode) {
        Logc.d("QR Scan Result:" + qrCode);
        if (scanListener != null) {
            // 用户自定义解析二维码的方式
            if (scanListener.onQrCodeScanned(qrCode)) {
                decodeWithProductRule(qrCode);
            } else {
                //用户解析失败
                String result = decodeWithProductRule(qrCode);
                if (result != null) {
                    Intent res = new Intent();
                    res.putExtra("qrcode", result);
                    setResult(Activity.RESULT_OK, res);
                    finish();
                    return;
                } else {
                    handleUnknownQrCode(qrCode);
                }
            }
        } else {
            //用户未实现二维码解析接口的情况
            String result = decodeWithProductRule(qrCode);
            if (result != null) {
                Intent res = new Intent();
                res.putExtra("qrcode", result);
                setResult(Activity.RESULT_OK, res);
                finish();
                return;
            } else {
                handleUnknownQrCode(qrCode);
            }
        }
        closeActivity();
    }


    //根据产品的二维码解析规则来解析二维码
    private String decodeWithProductRule(String qrCode) {
        // Null means the code was not decoded: no product was passed in, no decoder is registered
        // for its product id, or the decoder returned an empty string.
        String result = null;
        if (productBean2 != null) {
            int productId = productBean2.getProductId();
            // 解析终端二维码的逻辑规则
            OnQrDecode decoder1 = HeTBindApi.getInstance().getQrBindApi().getDecoder(productId);

            if (decoder1 != null) {
                String qr = decoder1.decode(productId, qrCode);
                if (!TextUtils.isEmpty(qr)) {
                    result = qr;
                }
            }
        }
        return result;
    }

    /**
     * 处理无法解析的二维码的情况
     */
    private void handleUnknownQrCode(String qrCode) {
        // An empty code fails the bind at once instead of going to the parsers.
        if (TextUtils.isEmpty(qrCode)) {
            HetBindUiSdkManager.getInstance().onBindFailed(new Exception("qrcode is null"));
            return;
        }
        // Short-circuit order: the first parser that claims the code handles it, and requestQrInfo
        // claims every non-empty code.
        if (parseQrPath(qrCode) || parseQueryParam(qrCode) || requestQrInfo(qrCode)) {
            return;
        }

        //都解析不到就直接回调成功，且把二维码值回传
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setQrCodeStr(qrCode);
        HetBindUiSdkManager.getInstance().onBindSuccess(deviceBean, 1);
    }

    /**
     * 解析形如 .../qrcode/{扫描类型}/{品牌Id}/{设备类型Id}/{设备子类型Id}/{Mac地址} 的二维码
     */
    private boolean parseQrPath(String qrCode) {
        // For example "x/qrcode/2/10/5/3/AABBCC" splits into 7 parts, which is more than 6.
        // Counting from the end, the parts are qrcodeTag "qrcode", bindType 2, brandId 10,
        // deviceTypeId 5, deviceSubtypeId 3 and the MAC "AABBCC".
        String[] parts = qrCode.split("/");
        // At least seven parts are needed, the six fields plus something before the tag, so
        // "qrcode/2/10/5/3/AABBCC", with exactly six, is rejected.
        if (parts != null && parts.length > 6) {
            if(productBean2 == null) {
                productBean2 = new DeviceProductBean();
            }
            int len = parts.length;
            String deviceMacAddr = parts[len - 1];
            String deviceSubtypeId = parts[len - 2];
            String deviceTypeId = parts[len - 3];
            String brandId = parts[len - 4];
            String bindType = parts[len - 5];
            String qrcodeTag = parts[len - 6];

            // Non-numeric id fields are skipped, so the product keeps whatever value it already
            // had for them.
            if (qrcodeTag != null && qrcodeTag.equalsIgnoreCase("qrcode")) {
                productBean2.setDeviceMacAddr(deviceMacAddr);
                if (deviceSubtypeId != null && Utils.isNumeric(deviceSubtypeId)) {
                    productBean2.setDeviceSubtypeId(Integer.valueOf(deviceSubtypeId));
                }
                if (deviceTypeId != null && Utils.isNumeric(deviceTypeId)) {
                    productBean2.setDeviceTypeId(Integer.valueOf(deviceTypeId));
                }
                if (brandId != null && Utils.isNumeric(brandId)) {
                    productBean2.setBrandId(Integer.valueOf(brandId));
                }
                if (bindType != null && Utils.isNumeric(bindType)) {
                    productBean2.setBindType(Integer.valueOf(bindType));
                }
            } else {
                return false;
            }
            // A bind type of 1, whether from the code or already on the product, stops here; the
            // code counts as handled, but no screen opens.
            if (productBean2.getBindType() == 1) {
                return true;
            }
            // Any other bind type is overwritten with 2, and the product is set up for QR binding
            // with the basic module before the scan screen opens.
            productBean2.setBindType(2);
            productBean2.setBindMode(BindMode.QRCODE);
            productBean2.setModuleId(BleModuleManager.MODULE_BASIC);
            Bundle bundle = new Bundle();
            bundle.putSerializable("DeviceProductBean", productBean2);
            jumpToTarget(DeviceScanActivity.class, bundle);
            return true;
        } else {
            return false;
        }

    }

    private boolean parseQueryParam(String qrCode) {
        // Opaque URIs have no query, and Android's getQueryParameter throws on them, so they are
        // rejected first.
        Uri uri = Uri.parse(qrCode);
        if (!uri.isHierarchical()) {
            return false;
        }
        String param = uri.getQueryParameter("param");

        if (TextUtils.isEmpty(param)) {
            return false;
        }

        Gson gson = new Gson();
        QrCodeBean qrCodeBean;
        try {
            // Malformed JSON rejects the code so the barcode lookup can try it; fromJson can also
            // return null, which is checked below.
            qrCodeBean = gson.fromJson(param, QrCodeBean.class);
        } catch (JsonSyntaxException e) {
            return false;
        }
        if (qrCodeBean == null) {
            return false;
        }

        // Once the JSON parses, the code counts as handled before the server answers; the value
        // from getA is sent as the product code, and errors go to handleError.
        ApiBind.getInstance().getProductByCode(String.valueOf(qrCodeBean.getA()), null)
                .subscribe(new Action1<ApiResult<DeviceProductBean>>() {
                               @Override
                               public void call(ApiResult<DeviceProductBean> apiResult) {
                                   onBindInfoResult(apiResult);
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                handleError(throwable);
                            }
                        });
        return true;
    }

    private void onBindInfoResult(ApiResult<DeviceProductBean> apiResult) {
        // Code 0 passes the returned product to the Wi-Fi input screen; any other code fails the
        // bind with the server message.
        if (apiResult.getCode() == 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("DeviceProductBean", apiResult.getData());
            jumpToTarget(DeviceInputWiFiActivity.class, bundle);
        } else {
            HetBindUiSdkManager.getInstance().onBindFailed(new Exception(apiResult.getMsg()));
        }

    }

    private static void handleError(final Throwable error) {
        HetBindUiSdkManager.getInstance().onBindFailed(error);
    }

    /**
     * Returns true for every non-empty code, because the outcome is known only in the callbacks.
     */
    private boolean requestQrInfo(String qrCode) {
        if (TextUtils.isEmpty(qrCode))
            return false;
        ApiBind apiBind = ApiBind.getInstance();
        apiBind.getProductByBarCode(qrCode).subscribe(new Action1<ApiResult<DeviceProductBean>>() {
            @Override
            public void call(ApiResult<DeviceProductBean> result) {
                onResult(result);
            }

            public void onResult(ApiResult<DeviceProductBean> result) {
                // Code 0 with no data is reported as BIND_ERROR.
                if (result.getCode() == 0) {
                    if (result .getData() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("DeviceProductBean", result.getData());
                        jumpToTarget(DeviceInputWiFiActivity.class, bundle);
                    } else {
                        HetBindUiSdkManager.getInstance().onBindFailed(new BindException("qr code is error rule",ErrorCode.BIND_ERROR));
                    }

                } else {
                    HetBindUiSdkManager.getInstance().onBindFailed(new Exception(result.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            public void onError(final Throwable error) {
                HetBindUiSdkManager.getInstance().onBindFailed(error);
            }

        });
        return true;
    }

    /**
     * *************** 以下是回调接口
     **/

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Feedback comes first; then spotting and the camera are stopped so the preview stops
        // decoding while the result is handled.
        vibrate4();
        qrCodeView.stopSpot();
        qrCodeView.stopCamera();
        this.handleScanResult(result);
    }


    @Override
    public void onScanQRCodeOpenCameraError() {
        // Reports the failure but leaves the screen open.
        HetBindUiSdkManager.getInstance().onBindFailed(new Exception("open camera error"));
    }


    /**
     * Swaps the icon and the selected state along with the flashlight, then flips lightOn to
     * match.
     */
    public void onLightClick(View view) {
        if (lightOn) {
            view.setBackgroundResource(R.mipmap.zbar_light_nor);
            view.setSelected(false);
            qrCodeView.closeFlashlight();
        } else {
            view.setBackgroundResource(R.mipmap.zbar_light_sel);
            view.setSelected(true);
            qrCodeView.openFlashlight();
        }
        lightOn = !lightOn;
    }


}
