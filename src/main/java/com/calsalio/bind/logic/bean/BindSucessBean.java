/*
 * Holds the device ID and userKey returned by a cloud bind; both are read-only here, with no
 * setter or constructor argument.
 */
package com.calsalio.bind.logic.bean;

import java.io.Serializable;

/**
 * 云端绑定的结果：设备Id和设备的userKey
 */
public class BindSucessBean implements Serializable {

    private String deviceId;
    private String userKey;

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserKey() {
        return userKey;
    }
}
