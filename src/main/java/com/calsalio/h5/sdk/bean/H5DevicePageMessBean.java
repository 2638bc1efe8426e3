/*
 * Carries what is known about a downloaded device page: its local path, a description and the H5
 * SDK library version. H5PlugManager gets one from H5FileUtils.getPageMessBean and posts it as the
 * payload of the success event.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 本地路径封装的信息
 */
public class H5DevicePageMessBean implements Serializable {
    //设备页面的本地路径
    private String h5LocalPathUrl ;
    //设备页面的介绍
    private String description ;
    //h5sdk的版本号
    private String libVersion;
    public String getH5LocalPathUrl() {
        return h5LocalPathUrl;
    }

    public void setH5LocalPathUrl(String h5LocalPathUrl) {
        this.h5LocalPathUrl = h5LocalPathUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLibVersion() {
        return libVersion;
    }

    public void setLibVersion(String libVersion) {
        this.libVersion = libVersion;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as the text null in
        // quotes, e.g. h5LocalPathUrl='null'.
        return "H5DevicePageMessBean{" +
                "h5LocalPathUrl='" + h5LocalPathUrl + '\'' +
                ", description='" + description + '\'' +
                ", libVersion='" + libVersion + '\'' +
                '}';
    }
}
