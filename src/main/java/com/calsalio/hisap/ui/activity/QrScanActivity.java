/*
 * Reads a code with the camera and turns its text into a device-binding step. Once a code is
 * decoded, the camera stops and handleQrCodeText tries three readings in order: a slash-separated
 * path ending in device fields, a URL whose "param" query holds JSON for a product lookup, and a
 * bar-code product lookup. The first reading that accepts the text ends the chain. Successful
 * lookups pass a DeviceProductBean to the next bind screen. Empty text, camera errors and failed
 * lookups go to HetBindUiSdkManager.onBindFailed.
 */
package com.calsalio.hisap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.google.gson.Gson;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.ui.ui.DeviceInputWiFiActivity;
import com.calsalio.bind.ui.ui.DeviceScanActivity;
import com.calsalio.hisap.R;
import com.calsalio.hisap.manager.MacIMEIBindHelper;
import com.calsalio.hisap.model.QrCodeModel;
import com.calsalio.log.Logc;

import rx.functions.Action1;

/**
 * <p>描述：扫码绑定页面</p>
 */
public class QrScanActivity extends BaseBindActivity implements QRCodeView.Delegate {

    private QRCodeView mQrCodeView;
    /**
     * Whether the flashlight is on; onLightClick reads it to pick the action and then flips it.
     */
    private boolean mLightOn;

    /**
     * Product passed in the intent under "DeviceProductBean", or null; parseDeviceFromQrPath
     * creates one if needed and writes the code's fields into it.
     */
    private DeviceProductBean mDeviceProduct;

    public static void start(Context context) {
        Intent intent = new Intent(context, QrScanActivity.class);
        context.startActivity(intent);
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
            mDeviceProduct = (DeviceProductBean) bundle.getSerializable("DeviceProductBean");
        }
        mQrCodeView = (ZBarView) findViewById(R.id.zbarview);
        mQrCodeView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera starts here and is stopped in onStop, so scanning runs only while the screen
        // is visible.
        mQrCodeView.startCamera();
        mQrCodeView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        mQrCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQrCodeView.onDestroy();
        super.onDestroy();
        Logc.i("---------->QrBind, QrScanActivity destroy");
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200L);
    }

    private void handleScanResult(String result) {
        // closeActivity runs as soon as this returns; any network lookup already started reports
        // through its own callbacks.
        handleQrCodeText(result);
        closeActivity();
    }

    private void handleQrCodeText(String qrCode) {
        if (TextUtils.isEmpty(qrCode)) {
            HetBindUiSdkManager.getInstance().onBindFailed(new Exception("qrcode is null"));
        } else {
            // Each reader returns true once it has taken the text, which ends the chain.
            if (parseDeviceFromQrPath(qrCode)) {
                return;
            }
            // 解析链接参数
            if (handleParamQrCode(qrCode)) {
                return;
            }
            // 解析条形码
            if (queryDeviceByCode(qrCode)) {
                return;
            }
            DeviceBean deviceBean = new DeviceBean();
            deviceBean.setQrCodeStr(qrCode);
            HetBindUiSdkManager.getInstance().onBindSuccess(deviceBean, 1);
        }
    }

    /**
     * 解析路径中的二维码
     */
    private boolean parseDeviceFromQrPath(String qrCode) {
        boolean parsed = false;
        // Needs at least 7 segments, and fields are read from the end. For example,
        // "p/q/qrcode/x/1/2/3/MAC" gives mac MAC, subtype 3, type 2, brand 1 and "qrcode" at
        // length-6. The segment at length-5 is read as the bind type when it is numeric.
        String tmp[] = qrCode.split("/");
        if (tmp.length > 6) {
            // Reuses the product from the intent when present, so fields the code does not set
            // keep their passed-in values.
            if (mDeviceProduct == null) {
                mDeviceProduct = new DeviceProductBean();
            }
            int length = tmp.length;
            String mac = tmp[length - 1];
            String deviceSubTypeId = tmp[length - 2];
            String deviceTypeId = tmp[length - 3];
            String bandId = tmp[length - 4];
            String path = tmp[length - 6];
            // Only the segment "qrcode", in any letter case, marks this format; otherwise parsed
            // stays false and the next reader gets the text.
            if ("qrcode".equalsIgnoreCase(path)) {
                parsed = true;
                mDeviceProduct.setDeviceMacAddr(mac);
                // Non-numeric id segments are skipped, so the product keeps its previous value for
                // that field.
                if (Utils.isNumeric(deviceSubTypeId)) {
                    int subId = Integer.valueOf(deviceSubTypeId);
                    mDeviceProduct.setDeviceSubtypeId(subId);
                }
                if (Utils.isNumeric(deviceTypeId)) {
                    int typeId = Integer.valueOf(deviceTypeId);
                    mDeviceProduct.setDeviceTypeId(typeId);
                }
                if (Utils.isNumeric(bandId)) {
                    int bId = Integer.valueOf(bandId);
                    mDeviceProduct.setBrandId(bId);
                }
                // 解析绑定类型
                if (Utils.isNumeric(tmp[length - 5])) {
                    int bindType = Integer.valueOf(tmp[length - 5]);
                    mDeviceProduct.setBindType(bindType);
                }
                // When the bind type is not 1, it is forced to 2 with QR-code mode and module 1,
                // and DeviceScanActivity opens. A bind type of 1 still counts as parsed but opens
                // nothing.
                if (mDeviceProduct.getBindType() != 1) {
                    mDeviceProduct.setBindType(2);
                    mDeviceProduct.setBindMode(BindMode.QRCODE);
                    mDeviceProduct.setModuleId(1);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DeviceProductBean", mDeviceProduct);
                    jumpToTarget(DeviceScanActivity.class, bundle);
                }
            }
        }

        return parsed;
    }

    /**
     * 解析路径参数中的二维码
     */
    private boolean handleParamQrCode(String qrCode) {
        // Any exception returns false so the bar-code lookup gets the text, for example
        // getQueryParameter throwing on a non-hierarchical URI or Gson rejecting malformed JSON.
        try {
            Uri uri = Uri.parse(qrCode);
            String param = uri.getQueryParameter("param");
            if (TextUtils.isEmpty(param)) {
                return false;
            }
            final QrCodeModel qrCodeModel = new Gson().fromJson(param, QrCodeModel.class);
            if (qrCodeModel == null) {
                return false;
            }
            // 查询产品
            Logc.i("---------->QrBind, api start");
            // The lookup code is the model's a value as a string; the method returns true once the
            // request is subscribed, whatever its outcome.
            ApiBind.getInstance().getProductByCode(String.valueOf(qrCodeModel.getA()), null)
                    .subscribe(new Action1<ApiResult<DeviceProductBean>>() {
                        @Override
                        public void call(ApiResult<DeviceProductBean> result) {
                            if (result.getCode() == 0 &&
                                    result.getData() != null) {
                                Logc.i("---------->QrBind, api success");
                                // A registered listener sees the product and the parsed model
                                // first. If it returns true the screen finishes; otherwise the
                                // flow goes on to the Wi-Fi input screen.
                                if (MacIMEIBindHelper.getInstance().hasQrScanListener()) {
                                    // 回调交于业务接入方处理
                                    boolean consumed = MacIMEIBindHelper.getInstance().getQrScanListener()
                                            .onScan(result.getData(), qrCodeModel);
                                    if (consumed) {
                                        // 业务方处理了才finish
                                        Logc.i("---------->QrBind, finish---->180");
                                        finish();
                                        return;
                                    }
                                }
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("DeviceProductBean", result.getData());
                                jumpToTarget(DeviceInputWiFiActivity.class, bundle);
                            } else {
                                // A non-zero code or missing data is reported as a failure
                                // carrying the server message.
                                HetBindUiSdkManager.getInstance().onBindFailed(new Exception(result.getMsg()));
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable t) {
                            HetBindUiSdkManager.getInstance().onBindFailed(t);
                        }
                    });
        } catch (Exception e) {
            // 非层级链接或非法的参数内容不属于此格式
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true for any non-empty text, so the request result decides the path: a product opens
     * DeviceInputWiFiActivity, anything else goes to onBindFailed.
     */
    private boolean queryDeviceByCode(String qrCode) {
        if (TextUtils.isEmpty(qrCode)) {
            return false;
        }
        ApiBind.getInstance().getProductByBarCode(qrCode)
                .subscribe(new Action1<ApiResult<DeviceProductBean>>() {
                    @Override
                    public void call(ApiResult<DeviceProductBean> result) {
                        if (result.getCode() == 0 &&
                                result.getData() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("DeviceProductBean", result.getData());
                            jumpToTarget(DeviceInputWiFiActivity.class, bundle);
                        } else {
                            HetBindUiSdkManager.getInstance().onBindFailed(new Exception(result.getMsg()));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        HetBindUiSdkManager.getInstance().onBindFailed(t);
                    }
                });
        return true;
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Vibrates, then stops detection and the camera before handling, so the same code is not
        // decoded again while its result is processed.
        vibrate();
        mQrCodeView.stopSpot();
        mQrCodeView.stopCamera();
        handleScanResult(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        HetBindUiSdkManager.getInstance().onBindFailed(new Exception("open camera error"));
    }

    /**
     * 切换闪光灯
     */
    public void onLightClick(View view) {
        // The background image and selected state follow the new light state, and mLightOn is
        // flipped only after the flashlight call.
        if (mLightOn) {
            view.setBackgroundResource(R.mipmap.zbar_light_nor);
            view.setSelected(false);
            mQrCodeView.closeFlashlight();
        } else {
            view.setBackgroundResource(R.mipmap.zbar_light_sel);
            view.setSelected(true);
            mQrCodeView.openFlashlight();
        }
        mLightOn = !mLightOn;
    }
}
