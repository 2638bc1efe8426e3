package com.calsalio.audioskin.mode;

import java.io.Serializable;

/**
 * Answer of the device bind request: the id the cloud gives the bound device.
 */
public class BindSuccessBean implements Serializable {
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        return "BindSuccessBean{deviceId='" + deviceId + "'}";
    }
}
