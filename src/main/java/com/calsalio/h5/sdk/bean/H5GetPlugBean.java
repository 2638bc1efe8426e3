/*
 * Status event for the plugin service. The only constructor fixes the status code, and the other
 * fields are optional extras attached through setters that return this, so one expression builds
 * an event such as new H5GetPlugBean(1002).setProgess(45) for a download at 45 percent. Unset
 * fields keep Java defaults: 0 for progess and errId, null for the strings and the plugin bean.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * 插件服务广播的状态：1000开始，1002下载中，1003完成(本地路径)，1004有新版本，1005错误，1006结束
 */
public class H5GetPlugBean implements Serializable {
    private int status;
    private int progess;
    private int errId;
    private String errMsg;
    private String h5PlugPath;
    private H5DevicePlugBean h5DevicePlugBean;

    public H5GetPlugBean(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public int getProgess() {
        return progess;
    }

    public H5GetPlugBean setProgess(int progess) {
        this.progess = progess;
        return this;
    }

    public int getErrId() {
        return errId;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Sets the id and the message in one call.
     */
    public H5GetPlugBean setError(int errId, String errMsg) {
        this.errId = errId;
        this.errMsg = errMsg;
        return this;
    }

    public String getH5PlugPath() {
        return h5PlugPath;
    }

    public H5GetPlugBean setH5PlugPath(String h5PlugPath) {
        this.h5PlugPath = h5PlugPath;
        return this;
    }

    public H5DevicePlugBean getH5DevicePlugBean() {
        return h5DevicePlugBean;
    }

    public H5GetPlugBean setH5DevicePlugBean(H5DevicePlugBean h5DevicePlugBean) {
        this.h5DevicePlugBean = h5DevicePlugBean;
        return this;
    }
}
