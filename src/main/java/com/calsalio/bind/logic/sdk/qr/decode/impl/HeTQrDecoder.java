/*
 * Recognises a scanned code string in one of three forms and wraps it in a result tagged with one
 * of the type constants. decodeAny tries a slash-separated product path first, then a URL whose
 * param query value holds JSON, then a 13-character barcode. It returns the first match, or null
 * when none fits. A product path yields a device bean set up for QR binding, the JSON form a
 * parsed QrCodeBean, and the barcode form the raw string.
 */
package com.calsalio.bind.logic.sdk.qr.decode.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.logic.sdk.qr.bean.HeTQrResultBean;
import com.calsalio.bind.logic.sdk.qr.bean.QrCodeBean;
import com.calsalio.bind.logic.sdk.qr.decode.OnHeTQrDecoder;
import com.calsalio.bind.logic.utils.Utils;

public class HeTQrDecoder implements OnHeTQrDecoder {
    /** /Qrcode /bindType /brandId /deviceTypeId /deviceSubTypeId/deviceMacAddress*/
    public static final int TYPE_PRODUCT = 0;
    /** 链接的param参数中携带一段json格式的数据 */
    public static final int TYPE_JSON = 1;
    /** 条形码二维码 */
    public static final int TYPE_BARCODE = 2;
    /** 其他格式 */
    public static final int TYPE_OTHER = 3;

    /**
     * The interface is used raw here, so decode returns Object; decodeAny gives the same value
     * typed as HeTQrResultBean.
     */
    @Override
    public Object decode(String qrCode) {
        return decodeAny(qrCode);
    }

    /**
     * Parsers run in a fixed order and the first non-null result wins; qrCode must not be null
     * because parseProductUrl splits it without a check.
     */
    public HeTQrResultBean decodeAny(String qrCode) {
        HeTQrResultBean qr = parseProductUrl(qrCode);
        if (qr == null)
            qr = parseJsonParam(qrCode);
        if (qr == null)
            qr = parseBarcode(qrCode);
        if (qr == null)
            return null;
        return qr;
    }

    private HeTQrResultBean parseProductUrl(String qrCode) {
        HeTQrResultBean result = null;
        String[] qrcodes = qrCode.split("/");
        if (qrcodes != null && qrcodes.length > 6) {

            DeviceProductBean deviceProductBean = new DeviceProductBean();

            int len = qrcodes.length;
            String dtMac = qrcodes[len - 1];
            String dSubId = qrcodes[len - 2];
            String dTypeId = qrcodes[len - 3];
            String brandId = qrcodes[len - 4];
            String bindType = qrcodes[len - 5];
            String qrcode = qrcodes[len - 6];

            if (qrcode != null && qrcode.equalsIgnoreCase("qrcode")) {

                deviceProductBean.setDeviceMacAddr(dtMac);
                // Non-numeric id fields are left unset on the bean rather than failing the parse.
                if (dSubId != null && Utils.isNumeric(dSubId)) {
                    deviceProductBean.setDeviceSubtypeId(Integer.valueOf(dSubId));
                }
                if (dTypeId != null && Utils.isNumeric(dTypeId)) {
                    deviceProductBean.setDeviceTypeId(Integer.valueOf(dTypeId));
                }
                if (brandId != null && Utils.isNumeric(brandId)) {
                    deviceProductBean.setBrandId(Integer.valueOf(brandId));
                }
                if (bindType != null && Utils.isNumeric(bindType)) {
                    deviceProductBean.setBindType(Integer.valueOf(bindType));
                }

                // 绑定类型为1时不作为二维码配网结果
                if (deviceProductBean.getBindType() != 1 ){
                    // Any other bind type, whether parsed or left at the bean's default, is
                    // replaced by 2, and the bean is marked for QR mode with the basic BLE module.
                    deviceProductBean.setBindType(2);
                    deviceProductBean.setBindMode(BindMode.QRCODE);
                    deviceProductBean.setModuleId(BleModuleManager.MODULE_BASIC);
                    result = new HeTQrResultBean(TYPE_PRODUCT, deviceProductBean);
                }
            }
        }
        return result;
    }


    private HeTQrResultBean parseJsonParam(String qrCode) {
        // getQueryParameter throws for opaque URIs, and fromJson throws on malformed JSON; either
        // means the code is not in this form.
        try {
            // Any URL with a non-empty param query value is tried; Gson ignores fields it does not
            // know, so any JSON object yields a QrCodeBean, while a literal null gives null.
            String jsonString = Uri.parse(qrCode).getQueryParameter("param");
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            Gson gson = new Gson();
            QrCodeBean qrBean = gson.fromJson(jsonString, QrCodeBean.class);
            if (qrBean == null) {
                return null;
            }
            return new HeTQrResultBean(TYPE_JSON, qrBean);
        } catch (UnsupportedOperationException | JsonParseException e) {
            return null;
        }
    }

    private HeTQrResultBean parseBarcode(String qrCode) {
        // Only length and prefix are checked, so any 13-character string starting with "69" is
        // returned unchanged under TYPE_BARCODE.
        return qrCode != null && qrCode.length() == 13 && qrCode.startsWith("69")
                ? new HeTQrResultBean(TYPE_BARCODE, qrCode)
                : null;
    }

}
