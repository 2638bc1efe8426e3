/*
 * Mutable holder for one Bluetooth firmware upgrade job, built through setters. url and fileName
 * describe the file to fetch, romPath holds the local file, and otaType together with an
 * IOtaManager from the hetbleotasdk library choose and run the flashing. mac and context can be
 * set but have no getters here. No setter checks its input, so every field stays null until its
 * setter runs.
 */
package com.calsalio.device.logic.control.bean;

import android.content.Context;

import com.calsalio.hetbleotasdk.manager.IOtaManager;
import com.calsalio.hetbleotasdk.model.OtaType;

/**
 * 一个蓝牙固件升级任务：下载地址、文件名、下载后的本地路径、固件类型和其升级管理器
 */
public class RomUpdateConfig {
    private String mac;
    private String url;
    private String fileName;
    private String romPath;
    private Context context;
    private OtaType otaType;
    private IOtaManager otaManager;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getRomPath() {
        return romPath;
    }

    public void setRomPath(String romPath) {
        this.romPath = romPath;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public OtaType getOtaType() {
        return otaType;
    }

    public void setOtaType(OtaType otaType) {
        this.otaType = otaType;
    }

    public IOtaManager getOtaManager() {
        return otaManager;
    }

    public void setOtaManager(IOtaManager otaManager) {
        this.otaManager = otaManager;
    }
}
