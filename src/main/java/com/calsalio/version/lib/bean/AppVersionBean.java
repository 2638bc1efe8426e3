/*
 * Holds version information for an app as returned by a server. There are no setters and no
 * constructor with arguments, so its values arrive through deserialisation. Every field, including
 * mainVersion and status, is a String, so any numeric comparison is left to the caller.
 */
package com.calsalio.version.lib.bean;

import java.io.Serializable;

/**
 * 服务器返回的app版本信息
 */
public class AppVersionBean implements Serializable {
    /**
     * 版本号，与本机的versionCode比较
     */
    private String mainVersion;
    /**
     * 对外显示的版本名
     */
    private String externalVersion;
    /**
     * 更新说明
     */
    private String releaseNote;
    /**
     * 更新状态，"2"为强制更新
     */
    private String status;
    /**
     * 安装包下载地址
     */
    private String url;
    private String appPackage;
    private String appName;

    public String getMainVersion() {
        return mainVersion;
    }

    public String getExternalVersion() {
        return externalVersion;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getAppName() {
        return appName;
    }
}
