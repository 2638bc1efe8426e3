/*
 * Shows a ZBar camera preview that reads one code and hands the text back. The static start
 * methods store the listener and the camera facing in static fields, and the new instance reads
 * them, since the Intent carries neither. onStart probes the chosen camera before starting the
 * preview. A successful read goes to the listener and is also set as a RESULT_OK result under the
 * "qrcode" extra, then the screen closes. onStop and onDestroy release the camera and the view.
 */
package com.calsalio.bind.ui.qr;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.ui.utils.MiuiUtils;

/**
 * 扫描二维码绑定
 */

public class QrScanActivity extends BaseBindActivity implements QRCodeView.Delegate {

    private static final int CAMERA_FRONT = 1;
    private static final int CAMERA_BACK = 2;

    private static OnQrScanListener scanListener;
    /**
     * 0 or -1 selects the default back camera; any other value selects a front camera.
     */
    private static int cameraFacing = 0;


    public static void start(Context context, OnQrScanListener listener) {
        start(context, listener, 0);
    }

    public static void start(Context context, OnQrScanListener listener, int facing) {
        // Both statics are set before startActivity, so the new instance finds them when its
        // fields are initialized.
        scanListener = listener;
        Intent intent = new Intent(context, QrScanActivity.class);
        cameraFacing = facing;
        context.startActivity(intent);
    }

    private QRCodeView qrCodeView;

    /**
     * The field initializer runs when the Activity object is created and captures the listener set
     * by the start call that launched it; onDestroy compares against it.
     */
    private final OnQrScanListener ownListener = scanListener;

    /**
     * 检测摄像头是否可用，0 或 -1 检测后置摄像头，其他值检测前置摄像头
     */
    @TargetApi(9)
    public boolean checkCameraAvailable() {
        boolean isCameraAvailable = true;
        Camera camera = null;
        try {
            // Camera.open() opens the default back-facing camera; if it returns null,
            // getParameters below throws and the check reports the camera unavailable.
            if (cameraFacing == 0 || cameraFacing == -1) {
                camera = Camera.open();
            } else {
                int cameraCount = 0;
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                cameraCount = Camera.getNumberOfCameras();
                // Each front-facing camera is tried in turn, and the one opened before is released
                // first, so the probe ends holding the last one found. A failed open marks the
                // camera unavailable. With no front camera, camera stays null here and the call
                // below throws, which is also reported as unavailable.
                for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                    Camera.getCameraInfo(camIdx, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        try {
                            if (camera != null) {
                                camera.release();
                                camera = null;
                            }
                            camera = Camera.open(camIdx);
                        } catch (RuntimeException e) {
                            isCameraAvailable = false;
                        }
                    }
                }
            }
            // Reading and writing the parameters confirms the camera can actually be used; on
            // failure on MIUI, a dialog offers that system's permission settings.
            Camera.Parameters mParameters = camera.getParameters();
            camera.setParameters(mParameters);
        } catch (Exception e) {
            isCameraAvailable = false;
            if (MiuiUtils.isMiui()) {
                showSettingsDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MiuiUtils.openPermissionSettings(QrScanActivity.this);
                    }
                });
            }
        }
        // The probe camera is released so the scanner view can open the same camera in onStart.
        if (camera != null) {
            camera.release();
        }
        return isCameraAvailable;
    }

    /**
     * 打开前置摄像头
     *
     * @return camera
     */
    @TargetApi(9)
    private Camera openFrontCamera() {
        int cameraCount = 0;
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(camIdx);
                } catch (RuntimeException e) {
                }
            }
        }

        // Returns null when no front-facing camera opens.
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
        qrCodeView = (ZBarView) findViewById(R.id.zbarview);
        qrCodeView.setDelegate(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The preview starts only after a successful probe; otherwise the screen stays without a
        // camera feed.
        if (checkCameraAvailable()) {
            if (cameraFacing != 0 && cameraFacing != -1) {
                qrCodeView.startCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                qrCodeView.startCamera();
            }
            qrCodeView.startSpotAndShowRect();
        }
    }

    @Override
    protected void onStop() {
        // Releases the camera whenever the screen is hidden; onStart probes and reopens it on
        // return.
        qrCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        qrCodeView.onDestroy();
        // Clears the static listener, unless a newer scan has replaced it, so that it is not held
        // after this screen ends.
        if (scanListener == ownListener) {
            scanListener = null;
        }
        super.onDestroy();
    }

    private void vibrate3() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);   // 震动200ms
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate3();
        // Spotting and the camera stop before the result is delivered, so no further read fires
        // while the listener runs or the screen closes.
        qrCodeView.stopSpot();
        qrCodeView.stopCamera();
        //返回结果
        if (scanListener != null) {
            // Uses the current static listener, which a later start call may have replaced.
            scanListener.onQrResult(result);
        }
        // The result is also returned to a caller that used startActivityForResult, under the
        // "qrcode" extra.
        if (result != null) {
            Intent intent = new Intent();
            intent.putExtra("qrcode", result);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
    }

    /**
     * Records whether the flashlight is on; each onLightClick flips it and swaps the button image
     * to match.
     */
    private boolean lightOn = false;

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
