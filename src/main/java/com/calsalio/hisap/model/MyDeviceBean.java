/*
 * Serializable pair of a DeviceBean and an int errorStatus. Both are stored and returned as given,
 * and errorStatus reads 0 until setErrorStatus is called.
 */
package com.calsalio.hisap.model;

import com.calsalio.basic.model.DeviceBean;

import java.io.Serializable;

public class MyDeviceBean implements Serializable
{
    private DeviceBean deviceBean;

    private int errorStatus;

    public DeviceBean getDeviceBean()
    {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean)
    {
        this.deviceBean = deviceBean;
    }

    public int getErrorStatus()
    {
        return errorStatus;
    }

    public void setErrorStatus(int status)
    {
        this.errorStatus = status;
    }
}
