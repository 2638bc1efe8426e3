/*
 * Read-only record of one user authorized on a device, with no setters, so only deserialization
 * fills it.
 */
package com.calsalio.device.logic.bean;

import java.io.Serializable;

/**
 * 设备授权用户
 */
public class DeviceAuthUserBean implements Serializable {
    private String userId;
    private String userName;
    private String avatar;
    private String authTime;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAuthTime() {
        return authTime;
    }
}
