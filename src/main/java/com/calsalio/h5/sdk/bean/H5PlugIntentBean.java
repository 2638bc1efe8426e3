/*
 * Carries the values the plug-in download service is started with: the device, a new-version flag
 * that defaults to false, an app sign, user and open ids, and the device plug-in bean.
 * H5BasePlugManager.startPlug fills only the device and the flag, then puts the bean in a Bundle
 * under H5_PLUG_INTENT_BEAN.
 */
package com.calsalio.h5.sdk.bean;

import com.calsalio.basic.model.DeviceBean;

import java.io.Serializable;

/**
 插件意图Bean
 */
public class H5PlugIntentBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps streams written before a compatible field change readable.
     * Without it the JVM derives the id from the class shape.
     */
    private static final long serialVersionUID = 1L;
    // 是否有新版本，默认没有
    private boolean hasNewVersion = false;
    private DeviceBean deviceBean;
    private String appSign;
    private String userId;
    private String openId;
    private H5DevicePlugBean h5DevicePlugBean;

    public H5DevicePlugBean getH5DevicePlugBean() {
        return h5DevicePlugBean;
    }

    public void setH5DevicePlugBean(H5DevicePlugBean h5DevicePlugBean) {
        this.h5DevicePlugBean = h5DevicePlugBean;
    }

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public String getAppSign() {
        return appSign;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
