/*
 * Starts QR binding and routes each scanned string to the matching bind screen. startQrBind stores
 * the calling Activity and opens QrScanActivity with this singleton as the listener. Each scan
 * then reaches onQrResult, which decodes it into a HeTQrResultBean. processQrResult then switches
 * on the command. A product bean opens DeviceScanActivity directly. A device code or a barcode is
 * first looked up through ApiBind before a screen is chosen. Lookup errors and non-zero result
 * codes are passed to HetBindUiSdkManager.onBindFailed.
 */
package com.calsalio.bind.ui.qr;

import android.app.Activity;
import android.os.Bundle;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.logic.sdk.qr.bean.HeTQrResultBean;
import com.calsalio.bind.logic.sdk.qr.bean.QrCodeBean;
import com.calsalio.bind.logic.sdk.qr.decode.OnHeTQrDecoder;
import com.calsalio.bind.logic.sdk.qr.decode.impl.HeTQrDecoder;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.exception.BindException;
import com.calsalio.bind.ui.exception.ErrorCode;
import com.calsalio.bind.ui.ui.DeviceInputWiFiActivity;
import com.calsalio.bind.ui.ui.DeviceScanActivity;
import com.calsalio.newbind.ui.util.BindConst;

import java.io.Serializable;

import rx.functions.Action1;

/**
 * 扫码二维码业务入口
 */

public class HeTQrSDK implements OnQrScanListener {


    /**
     * The Activity field is shared state: processQrResult launches every next screen from
     * whichever Activity the latest startQrBind call stored.
     */
    private static HeTQrSDK instance = null;
    private Activity activity;
    private OnHeTQrDecoder<QrCodeBean> onQrDecoder;//设置扫描二维码解析接口

    public static HeTQrSDK getInstance() {
        if (instance == null) {
            synchronized (HeTQrSDK.class) {
                if (instance == null)
                    instance = new HeTQrSDK();
            }
        }
        return instance;
    }


    /**
     * 设置扫描二维码解析接口
     *
     * @param onQrDecoder
     */
    public void setOnQrDecoder(OnHeTQrDecoder<QrCodeBean> onQrDecoder) {
        this.onQrDecoder = onQrDecoder;
    }


    /**
     * 开始扫描二维码绑定 【后置摄像头】
     *
     * @param activity 当前Activity
     */
    public void startQrBind(Activity activity) {
        // Facing 0 makes QrScanActivity open the default camera instead of searching for a
        // front-facing one.
        startQrBind(activity, 0);
    }

    /**
     * 开启二维码扫描码
     *
     * @param activity
     * @param listener
     */
    public void startQrScanner(Activity activity, OnQrScanListener listener) {
        // The result goes only to the given listener and never reaches processQrResult, and the
        // stored Activity is left unchanged.
        QrScanActivity.start(activity, listener);
    }


    /**
     * 开始扫描二维码绑定
     *
     * @param cameraFacing 前置还是后置。
     *                     0 或 -1 为后置摄像头，其他值为前置摄像头
     */
    public void startQrBind(Activity activity, int cameraFacing) {
        // Stored before the scanner opens, because the asynchronous lookups in processQrResult
        // need it later to start the next screen.
        this.activity = activity;
        QrScanActivity.start(activity, this, cameraFacing);
    }


    /**
     * 二维码处理
     *
     * @param resultBean
     */
    @SuppressWarnings("unchecked")
    private void processQrResult(HeTQrResultBean resultBean) {
        // A null bean, which onQrResult passes when decoding gives nothing usable, does nothing;
        // so does a command that no case matches.
        if (resultBean != null) {
            switch (resultBean.getCommand()) {
                case HeTQrDecoder.TYPE_PRODUCT:
                    if (resultBean.getData() instanceof DeviceProductBean) {
                        // The screen opens only if startQrBind has stored an Activity; the
                        // scanner-only entry point never sets one.
                        if (activity != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("DeviceProductBean", (Serializable) resultBean.getData());
                            AppTools.startForwardActivity(activity, DeviceScanActivity.class, bundle, false);
                        }
                    }
                    break;
                case HeTQrDecoder.TYPE_JSON:
                // TYPE_OTHER is set by onQrResult for client-decoded codes and is handled the same
                // way as TYPE_JSON.
                case HeTQrDecoder.TYPE_OTHER:
                    if (resultBean.getData() instanceof QrCodeBean) {
                        final QrCodeBean qrResultInfo = (QrCodeBean) resultBean.getData();
                        //通过二维码中的code获取产品
                        ApiBind.getInstance().getProductByCode(String.valueOf(qrResultInfo.getA()), null).subscribe((o) -> {
                            ApiResult apiResult = (ApiResult) o;
                            // A code of 0 means success. Any other code wraps the server message
                            // in an Exception for onBindFailed, and a success with null data opens
                            // nothing.
                            if (apiResult.getCode() == 0) {
                                DeviceProductBean deviceProductBean = (DeviceProductBean) apiResult.getData();
                                if (deviceProductBean != null) {
                                    // The MAC and IMEI come from the scanned code, not from the
                                    // server, and are copied onto the fetched product so the next
                                    // screen receives them.
                                    deviceProductBean.setDeviceMacAddr(qrResultInfo.getM());
                                    deviceProductBean.setImei(qrResultInfo.getI());
                                    // Supported bind types open DeviceScanActivity in QRCODE mode.
                                    // Any other type opens the Wi-Fi input screen with
                                    // apiResult.getData(), which is the same object, so it carries
                                    // the MAC and IMEI but not the QRCODE mode.
                                    if (BindConst.isSupported(deviceProductBean.getBindType())) {
                                        Bundle bundle = new Bundle();
                                        deviceProductBean.setBindMode(BindMode.QRCODE);
                                        bundle.putSerializable("DeviceProductBean", deviceProductBean);
                                        AppTools.startForwardActivity(activity, DeviceScanActivity.class, bundle, false);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("DeviceProductBean", (Serializable) apiResult.getData());
                                        AppTools.startForwardActivity(activity, DeviceInputWiFiActivity.class, bundle, false);
                                    }
                                }
                            } else {
                                HetBindUiSdkManager.getInstance().onBindFailed(new Exception(apiResult.getMsg()));
                            }
                        }, (throwable) -> {
                            HetBindUiSdkManager.getInstance().onBindFailed(throwable);
                        });
                    }
                    break;
                case HeTQrDecoder.TYPE_BARCODE:
                    // The barcode path requires the decoded data to be the barcode String; other
                    // data is ignored.
                    if (resultBean.getData() instanceof String) {
                        //通过条形码获取产品型号
                        ApiBind.getInstance().getProductByBarCode((String) resultBean.getData()).
                                subscribe(new Action1<ApiResult<DeviceProductBean>>() {
                                    @Override
                                    public void call(ApiResult<DeviceProductBean> apiResult) {
                                        if (apiResult.getCode() == 0) {
                                            // A success code with no product is still reported as
                                            // a BIND_ERROR failure, so the caller always hears
                                            // back.
                                            if (apiResult.getData() == null) {
                                                //未获取到产品
                                                HetBindUiSdkManager.getInstance().onBindFailed(new BindException("qr code is error rule", ErrorCode.BIND_ERROR));
                                                return;
                                            }
                                            DeviceProductBean productModel = apiResult.getData();
                                            if (productModel != null) {
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("DeviceProductBean", apiResult.getData());
                                                // A barcode lookup always opens the Wi-Fi input
                                                // screen, without the bind-type check the
                                                // device-code path makes.
                                                AppTools.startForwardActivity(activity, DeviceInputWiFiActivity.class, bundle, false);
                                            }
                                        } else {
                                            HetBindUiSdkManager.getInstance().onBindFailed(new Exception(apiResult.getMsg()));
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        HetBindUiSdkManager.getInstance().onBindFailed(throwable);
                                    }
                                });
                    }
                    break;
            }
        }
    }

    @Override
    public void onQrResult(String json) {
        // decodeAny runs first. If it yields a QrCodeBean and a client decoder is set, the raw
        // string is decoded again by that decoder and wrapped as TYPE_OTHER. A HeTQrResultBean is
        // used as is. Anything else, including a QrCodeBean with no client decoder, leaves the
        // bean null, so processQrResult does nothing.
        Object jsonObj = new HeTQrDecoder().decodeAny(json);
        HeTQrResultBean bindDataBean = null;
        //如果是客户端自己定义的解析
        if (jsonObj instanceof QrCodeBean && onQrDecoder != null) {
            QrCodeBean qrCodeBean = onQrDecoder.decode(json);
            // If the client decoder returns null, the scan is dropped rather than falling back to
            // the default result.
            if (qrCodeBean != null) {
                bindDataBean = new HeTQrResultBean();
                bindDataBean.setCommand(HeTQrDecoder.TYPE_OTHER);
                bindDataBean.setData(qrCodeBean);
            }
        } else {
            //使用默认的解析方式
            if (jsonObj instanceof HeTQrResultBean) {
                bindDataBean = (HeTQrResultBean) jsonObj;
            }
        }
        processQrResult(bindDataBean);
    }
}
