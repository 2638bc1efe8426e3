/*
 * Shared string constants for device binding. StepParam holds request parameter names, and
 * StepPath holds relative HTTP paths for the device and user endpoints. Every path is "/" plus
 * AppDelegate.getHttpVersion() plus a fixed suffix, and it is built once when StepPath is first
 * loaded.
 */
package com.calsalio.bind.logic.constant;

import com.calsalio.basic.AppDelegate;

public class Const {

    //参数类型Name
    public final class StepParam {

        public static final String deviceTypeId = "deviceTypeId";//设备主类型
        public static final String mac = "mac";
        public static final String macs = "macs";
        public static final String macAddress = "macAddress";
        public static final String imei  = "imei";
        public static final String productId = "productId";
        public static final String deviceCode = "deviceCode";
        public static final String barCode = "barCode";
        public static final String deviceId = "deviceId";
        public static final String version = "version";
        public static final String appType = "appType";
        public static final String timeZone = "timeZone";
        public static final String dataVersion = "dataVersion";
        public static final String bindType = "bindType";
        public static final String deviceBrandId = "deviceBrandId";
        public static final String deviceSubtypeId = "deviceSubtypeId";
        public static final String protocol = "protocol";
        public static final String bindCode = "bindCode";//绑定接口,绑定时候的通知码
    }

    /**
     * These fields are static initializers, so getHttpVersion() is read once when the class loads.
     * A later change to the version does not reach paths already built. If it returns "v1",
     * isBindPath becomes "/v1/device/isBind".
     */
    public static class StepPath {

        /**
         * Every path except hotDevicePath is non-final, so other code can reassign it at run time.
         * hotDevicePath is fixed once built.
         */
        public static String isBindPath =  "/"+ AppDelegate.getHttpVersion()+"/device/isBind";
        public static String getDeviceTypePath = "/"+ AppDelegate.getHttpVersion()+"/device/getDeviceType";
        public static final String hotDevicePath = "/"+ AppDelegate.getHttpVersion()+"/device/hotDevice";
        public static String deviceTypeListPath = "/"+ AppDelegate.getHttpVersion()+"/device/type/list";
        public static String productListPath = "/"+ AppDelegate.getHttpVersion()+"/device/product/list";
        public static String getBindConfigPath = "/"+ AppDelegate.getHttpVersion()+"/device/getBindConfig";
        public static String bindPath = "/"+ AppDelegate.getHttpVersion()+"/device/bind";
        public static String getBindStatePath = "/"+ AppDelegate.getHttpVersion()+"/device/getBindState";
        public static String getParamValuePath = "/"+ AppDelegate.getHttpVersion()+"/device/getParamValue";
        public static String getProductByIdOrCodePath = "/"+ AppDelegate.getHttpVersion()+"/device/getProductByIdOrCode";
        public static  String getProductIdByMacPath = "/"+ AppDelegate.getHttpVersion()+"/device/getProductIdByMac";
        public static String setBleVersionPath = "/"+ AppDelegate.getHttpVersion()+"/device/setBleVersion";
        public static String userGetPath = "/"+ AppDelegate.getHttpVersion()+"/user/get";
        public static String authDevicePath = "/"+ AppDelegate.getHttpVersion()+"/device/authDevice";

    }

}
