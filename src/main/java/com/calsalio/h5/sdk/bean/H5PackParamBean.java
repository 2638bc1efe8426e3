/*
 * Collects the parameters for opening a device's packaged H5 page. These are the device, the URL
 * to open, the activity class for the title bar's right button, the gateway IP and whether the
 * plug-in small loop is supported. Every field is filled through setters after the no-arg
 * constructor. Only isSupportSmallLoop has a default, true; the others start null.
 */
package com.calsalio.h5.sdk.bean;

import com.calsalio.basic.model.DeviceBean;

import java.io.Serializable;

/**
 安帕打包参数
 */
public class H5PackParamBean implements Serializable {
    private DeviceBean deviceBean ;
   
    private String h5OpenUrl;
    //标题栏右侧按钮点击跳转的act
    private Class<?> titleRightClickAct;
    // 网关IP
    private String gatewayIp;

    private boolean isSupportSmallLoop = true ;
    /**
     * The string shows the first four fields; isSupportSmallLoop is not part of it.
     */
    @Override
    public String toString() {
        return "H5PackParamBean{" +
                "deviceBean=" + deviceBean +
                ", h5OpenUrl='" + h5OpenUrl + '\'' +
                ", titleRightClickAct=" + titleRightClickAct +
                ", gatewayIp='" + gatewayIp + '\'' +
                '}';
    }

    /**
     * Holds a Class object rather than an activity instance.
     */
    public Class<?> getTitleRightClickAct() {
        return titleRightClickAct;
    }

    public void setTitleRightClickAct(Class<?> titleRightClickAct) {
        this.titleRightClickAct = titleRightClickAct;
    }


    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public String getH5OpenUrl() {
        return h5OpenUrl;
    }

    public void setH5OpenUrl(String h5OpenUrl) {
        this.h5OpenUrl = h5OpenUrl;
    }

    public String getGatewayIp() {
        return gatewayIp;
    }

    public void setGatewayIp(String gatewayIp) {
        this.gatewayIp = gatewayIp;
    }

    /**
     * 设置系统是否支持插件的小循环，默认支持
     * @return
     */
    public boolean isSupportSmallLoop() {
        return isSupportSmallLoop;
    }

    /**
     * 设置系统是否支持插件的小循环
     * @param supportSmallLoop
     */
    public void setSupportSmallLoop(boolean supportSmallLoop) {
        isSupportSmallLoop = supportSmallLoop;
    }
}
