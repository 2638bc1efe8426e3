/*
 * Classifies products by bind type and holds one QR-scan listener and one bind listener, which
 * screens share through the single instance. DeviceManager stores a bind listener here before
 * opening the MAC/IMEI bind screen, and the bind result is delivered through it.
 */
package com.calsalio.hisap.manager;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.hisap.model.QrCodeModel;

public class MacIMEIBindHelper {

    /**
     * 绑定设备的类型
     */
    public static final int TYPE_IMEI = 4;
    public static final int TYPE_MAC = 6;

    public interface OnQrScanListener {
        boolean onScan(DeviceProductBean deviceProductBean, QrCodeModel qrCodeModel);
    }

    public interface OnBindListener {
        void onBind(DeviceBean deviceBean);
    }

    private OnQrScanListener qrScanListener;
    /**
     * Each setter replaces the stored listener outright, so only the most recent one is notified.
     * Setting null clears it, and the matching has method then returns false.
     */
    private OnBindListener bindListener;

    private MacIMEIBindHelper() {
    }

    public static MacIMEIBindHelper getInstance() {
        return SingleInstance.INSTANCE;
    }

    private static class SingleInstance {
        private static final MacIMEIBindHelper INSTANCE = new MacIMEIBindHelper();
    }

    /**
     * 是否（IMEI）类型产品
     *
     * @param type
     * @return
     */
    public boolean isImeiType(int type){
        return type == TYPE_IMEI;
    }

    /**
     * 是否（mac地址）类型产品
     *
     * @param type
     * @return
     */
    public boolean isMacType(int type){
        return type == TYPE_MAC;
    }

    /**
     * 是否（IMEI或Mac）类型产品
     *
     * @param type
     * @return
     */
    public boolean isMacOrImeiType(int type){
        // Gives the same result as isMacType(type) || isImeiType(type); any value other than 4 or
        // 6 returns false.
        return type == TYPE_MAC || type == TYPE_IMEI;
    }


    public boolean hasQrScanListener() {
        return qrScanListener != null;
    }

    public OnQrScanListener getQrScanListener() {
        return qrScanListener;
    }

    public void setQrScanListener(OnQrScanListener qrScanListener) {
        this.qrScanListener = qrScanListener;
    }

    public boolean hasBindListener() {
        return bindListener != null;
    }

    public OnBindListener getBindListener() {
        return bindListener;
    }

    public void setBindListener(OnBindListener bindListener) {
        this.bindListener = bindListener;
    }
}
