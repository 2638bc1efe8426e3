/*
 * Holds a device's id, name and icon for sharing with friends; there are no setters, so each
 * getter returns null until the private fields are filled reflectively.
 */
package com.calsalio.hetfriendlibrary.bean;

import java.io.Serializable;

/**
 * 可共享/已共享给好友的设备
 */
public class AuthDeviceBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String deviceId;
    private String deviceName;
    private String deviceIcon;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceIcon() {
        return deviceIcon;
    }
}
