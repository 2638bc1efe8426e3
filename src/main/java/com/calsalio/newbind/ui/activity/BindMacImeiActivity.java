/*
 * Lets the user bind a device by typing or scanning a 12-character MAC or a 15-character IMEI,
 * then sends it to the bind API. initView wires the submit button to submit and the scan icon to
 * openScan. openScan starts a scan activity with request code 0, and onActivityResult runs its
 * "qrcode" extra through decodeQr and parseQrResult to fill the input field. submit reads the
 * field, stores the value in mac or imei, calls ApiBind.bindByImei, and reports the outcome to
 * HetNewBindSdkManager before closing the page. deviceBean, from the base activity, supplies the
 * bind type and product id used along the way.
 */
package com.calsalio.newbind.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.bean.BindSucessBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.sdk.callback.OnQrDecode;
import com.calsalio.bind.logic.sdk.qr.bean.HeTQrResultBean;
import com.calsalio.bind.logic.sdk.qr.bean.QrCodeBean;
import com.calsalio.bind.logic.sdk.qr.decode.impl.HeTQrDecoder;
import com.calsalio.newbind.ui.HetNewBindSdkManager;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.base.NewBindBaseActivity;
import com.calsalio.newbind.ui.exception.ImeiMacException;
import com.calsalio.newbind.ui.util.BindConst;
import com.calsalio.ui.sdk.CommonEditText;

import java.lang.reflect.InvocationTargetException;

import rx.functions.Action1;

/**
 * 输入mac或者imei绑定
 */
public class BindMacImeiActivity extends NewBindBaseActivity {
    private static final String TAG = BindMacImeiActivity.class.getSimpleName();

    /**
     * Filled by submit according to input length. Both start null and keep their values between
     * submits, so whatever an earlier submit stored is sent again next time.
     */
    private String mac;
    private String imei;

    private TextView      macLabel;
    private TextView      imeiLabel;
    private CommonEditText inputEdit;
    private ImageView     scanButton;

    /**
     * Read from deviceBean on each submit, and used only to decide whether the input length is
     * checked.
     */
    private int     bindType;
    private int     pendingCode = -1;
    private String  deviceCode;


    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_mac_imei;
    }

    @Override
    public void initView() {
        super.initView();
        setTopBarTitle(getResources().getString(R.string.bind_ap_scan_title));
        inputEdit = (CommonEditText) findViewById(R.id.et_activity_bind_macorimei);
        scanButton = (ImageView) findViewById(R.id.scan_scan);
        inputEdit.setmShowClearIcon(true);
        findViewById(R.id.btn_activity_bind_macorimei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScan();
            }
        });

    }

    /**
     * Empty input shows the bind_macimei_tips1 message and sends nothing. When
     * BindConst.isSupported(bindType) is false, the length check is skipped, the typed text is not
     * stored, and the request goes out with whatever mac and imei already hold. Example:
     * "AABBCCDDEEFF" has 12 characters and becomes mac, while a 14-character entry shows
     * bind_macimei_tips2 and returns before any request.
     */
    protected void submit() {
        bindType = deviceBean.getBindType();
        // Trimmed first, so leading or trailing spaces do not count toward the 12 or 15
        // characters.
        String input = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            tips(getResources().getString(R.string.bind_macimei_tips1));
        } else {
            // 12 characters are taken as a MAC address, 15 as an IMEI
            if (BindConst.isSupported(bindType)) {
                if (input.length() == 12) {
                    mac = input;
                } else if (input.length() == 15) {
                    imei = input;
                } else {
                    tips(getResources().getString(R.string.bind_macimei_tips2));
                    return;
                }
            }

            // Both fields are passed and either may be null. The first callback handles answers
            // that carry a result code, and the second handles failures of the request itself.
            ApiBind.getInstance().bindByImei(deviceBean.getProductId(), mac, imei).subscribe(new Action1<ApiResult<BindSucessBean>>() {
                @Override
                public void call(ApiResult<BindSucessBean> bindSucessBeanApiResult) {
                    handleResult(bindSucessBeanApiResult);
                }

                public void handleResult(ApiResult<BindSucessBean> result) {
                    // Code 0 counts as success: a new DeviceBean carrying only the returned device
                    // id and user key goes to onBindSuccess along with 0. Any other code becomes
                    // an ImeiMacException built from the server's message and code.
                    if (result.getCode() == 0) {
                        // The manager calls declare reflection exceptions. Each one is only
                        // printed, and the page still closes below.
                        try {
                            DeviceBean deviceBean = new DeviceBean();
                            deviceBean.setDeviceId(result.getData().getDeviceId());
                            deviceBean.setUserKey(result.getData().getUserKey());
                            HetNewBindSdkManager.getInstance().onBindSuccess(deviceBean, 0);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            HetNewBindSdkManager.getInstance().onBindFailed(new ImeiMacException(result.getMsg(), result.getCode()));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after both success and failure, so the page closes as soon as the
                    // server answers.
                    closeActivity();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    handleError(throwable);
                }

                public void handleError(Throwable error) {
                    // A null throwable is ignored entirely: no failure is reported and the page
                    // stays open.
                    if (error != null) {
                        try {
                            HetNewBindSdkManager.getInstance().onBindFailed(error);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        closeActivity();
                    }
                }
            });

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one openScan uses. A return with no data, such as a cancelled
        // scan, is ignored.
        if (requestCode == 0 && null != data) {
            String code = data.getStringExtra("qrcode");
            if (!TextUtils.isEmpty(code)) {
                // The raw scanned text is replaced by the MAC or IMEI that decodeQr extracts. If
                // nothing comes out, the field keeps its current text.
                code = decodeQr(code);
                if (!TextUtils.isEmpty(code)) {
                    inputEdit.setText(code);
                }
            }
        }
    }
    /**
     * Picks the first non-empty value according to the payload kind. For JSON and OTHER payloads
     * getM wins over getI, for PRODUCT payloads the device MAC wins over the IMEI, and a BARCODE
     * string is returned as is. Any other command, a data object of an unexpected type, or all
     * values being empty gives null.
     */
    private String parseQrResult(HeTQrResultBean hetQrResultBean) {
        if (hetQrResultBean == null)
            return null;
        switch (hetQrResultBean.getCommand()) {
            case HeTQrDecoder.TYPE_JSON:
                if (hetQrResultBean.getData() instanceof QrCodeBean) {
                    QrCodeBean qrCodeBean = (QrCodeBean) hetQrResultBean.getData();
                    if (!TextUtils.isEmpty(qrCodeBean.getM()))
                        return qrCodeBean.getM();
                    else if (!TextUtils.isEmpty(qrCodeBean.getI()))
                        return qrCodeBean.getI();
                }
                break;
            case HeTQrDecoder.TYPE_PRODUCT:
                if (hetQrResultBean.getData() instanceof DeviceProductBean) {
                    DeviceProductBean deviceProductBean = (DeviceProductBean) hetQrResultBean.getData();
                    if (!TextUtils.isEmpty(deviceProductBean.getDeviceMacAddr()))
                        return deviceProductBean.getDeviceMacAddr();
                    if (!TextUtils.isEmpty(deviceProductBean.getImei()))
                        return deviceProductBean.getImei();
                }
                break;
            case HeTQrDecoder.TYPE_BARCODE:
                if (hetQrResultBean.getData() instanceof String) {
                    String productCode = (String) hetQrResultBean.getData();
                    if (!TextUtils.isEmpty(productCode))
                        return productCode;
                }
                break;
            case HeTQrDecoder.TYPE_OTHER:
                if (hetQrResultBean.getData() instanceof QrCodeBean) {
                    QrCodeBean qrCodeBean = (QrCodeBean) hetQrResultBean.getData();
                    if (!TextUtils.isEmpty(qrCodeBean.getM()))
                        return qrCodeBean.getM();
                    else if (!TextUtils.isEmpty(qrCodeBean.getI()))
                        return qrCodeBean.getI();
                }
                break;
        }
        return null;
    }

    /**
     * Returns null when there is no deviceBean. A decoder registered for the product id is tried
     * first, but only when the generic decoder produced QrCodeBean data, and a non-null answer
     * from it is final. Otherwise parseQrResult picks the value from the generic result. A null
     * result yields null, because instanceof is false for null.
     */
    private String decodeQr(String code) {
        String qrMac = null;
        if (deviceBean == null)
            return qrMac;
        int productId = deviceBean.getProductId();
        HeTQrResultBean resultBean = new HeTQrDecoder().decodeAny(code);
        OnQrDecode decode = HeTBindApi.getInstance().getQrBindApi().getDecoder(productId);

        if (resultBean != null && resultBean.getData() instanceof QrCodeBean && decode != null) {
            qrMac = decode.decode(productId, code);
            if (qrMac != null)
                return qrMac;
        }
        if (resultBean instanceof HeTQrResultBean)
            return parseQrResult(resultBean);
        return qrMac;

    }

    /**
     * Passes deviceBean under the product key that BindScanLocalServerActivity defines, and uses
     * request code 0, which onActivityResult matches. If the scan class cannot be loaded, only the
     * stack trace is printed and no page opens.
     */
    public void openScan() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putSerializable(BindScanLocalServerActivity.EXTRA_DEVICE_PRODUCT, deviceBean);
        intent.putExtras(bundle);
        try {
            // the scan page is looked up by name so that its module stays optional
            intent.setClass(this, Class.forName("com.calsalio.bind.ui.qr.QrScanActivity"));
            startActivityForResult(intent, 0);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }
}
