/*
 * Holds the relative HTTP routes for device operations, each built as a slash, the app's HTTP
 * version, then a fixed route. All fields are static and non-final, so their values are computed
 * once, when the nested class is first initialized. AppDelegate.getHttpVersion() is read only at
 * that moment, so a version that changes afterwards is not reflected unless a field is reassigned.
 */
package com.calsalio.device.logic.utils;

import com.calsalio.basic.AppDelegate;

public class DeviceBizConfigPath {
    /**
     * Groups the device-control and device-sharing routes; callers read the fields directly, with
     * no instance needed.
     */
    public static class DeviceControl {
        /**
         * 获取设备与平台、门锁 绑定状态
         */
        public static String GETBIND = "/" + AppDelegate.getHttpVersion() + "/device/getBind";
        /**
         * 根据设备productid获取设备功能
         */
        public static String GETPROTOCOLLISTBYPRODUCTID = "/" + AppDelegate.getHttpVersion() + "/device/protoManage/getProtocolListByProductId";
        /**
         * 设置设备属性
         */
        public static String SETCONFIG = "/" + AppDelegate.getHttpVersion() + "/device/config/set";
        /**
         * 获取设备属性
         */
        public static String GETCONFIG = "/" + AppDelegate.getHttpVersion() + "/device/config/get";
        /**

         * 获取设备信息
         */
        public static String GETDEVICEINFO = "/" + AppDelegate.getHttpVersion() + "/device/getDeviceInfo";
        /**
         * 获取设备运行状态
         */
        public static String GETRUN = "/" + AppDelegate.getHttpVersion() + "/device/data/get";
        /**
         * 获取设备故障信息
         */
        public static String GETERRORDATA = "/" + AppDelegate.getHttpVersion() + "/device/data/getErrorData";
        /**
         * 上传数据到设备
         */
        public static String UPLOADBLEDATA = "/" + AppDelegate.getHttpVersion() + "/device/data/upload";
        /**
         * 获取授权设备用户/门锁用户
         */
        public static String GETDEVICEAUTHUSER = "/" + AppDelegate.getHttpVersion() + "/device/auth/getDeviceAuthUser";
        /**
         *根据手机号或者邮箱号查找用户信息
         */
        public static String GETUSERBYACCOUNT = "/" + AppDelegate.getHttpVersion() + "/user/getUserByAccount";
        /**
         * 邀请用户添加为设备成员
         */
        public static String INVITE ="/" + AppDelegate.getHttpVersion() + "/device/auth/invite";
        /**
         * 取消与共享
         */
        public static String DEL="/" + AppDelegate.getHttpVersion() + "/device/auth/del";

        /**
         * Route for reading a device parameter value, built with the same version prefix as the
         * routes above.
         */
        public static String GET_DIGITAL_PATH="/" + AppDelegate.getHttpVersion() + "/device/getParamValue";



    }

}
