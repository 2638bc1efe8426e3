/*
 * Holds the settings for one HTTP request made for an H5 page. These are the method name, a
 * payload, and int flags for whether to add an app id, an access token, a timestamp or a signature
 * and whether to use HTTPS. Nothing in this class reads the flags.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 请求参数bean
 */
public class H5HttpParamBean implements Serializable{
    //请求的方法名，如post,get
    private String method;
    //是否需要附带appid
    private int needAppId;
    //是否需要token
    private int needAccessToken;
    //是否需要时间戳
    private int needTimeStamp;
    //是否需要签名
    private int needSign;
    //是否https
    private int isHttps ;
    //请求参数
    private Object data ;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * The flags are ints rather than booleans, and no setter checks its value, so any int is
     * stored as given.
     */
    public int getNeedAppId() {
        return needAppId;
    }

    public void setNeedAppId(int needAppId) {
        this.needAppId = needAppId;
    }

    public int getNeedAccessToken() {
        return needAccessToken;
    }

    public void setNeedAccessToken(int needAccessToken) {
        this.needAccessToken = needAccessToken;
    }

    public int getNeedTimeStamp() {
        return needTimeStamp;
    }

    public void setNeedTimeStamp(int needTimeStamp) {
        this.needTimeStamp = needTimeStamp;
    }

    public int getNeedSign() {
        return needSign;
    }

    public void setNeedSign(int needSign) {
        this.needSign = needSign;
    }

    public int getIsHttps() {
        return isHttps;
    }

    public void setIsHttps(int isHttps) {
        this.isHttps = isHttps;
    }

    /**
     * data is typed Object, so a reader must know what the sender stored and cast it.
     */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
