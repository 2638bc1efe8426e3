/*
 * Read-only firmware check result with no setters, so only deserialization fills it. It pairs the
 * current and offered version strings with two separate downloads, each with its own id;
 * deviceVersionId is the value that the confirm and progress calls of the contract take.
 */
package com.calsalio.device.logic.detail.bean;

import java.io.Serializable;

/**
 * 固件升级检查结果：新旧版本、版本id，MCU固件(pcbFilePath)和蓝牙固件(filePath)下载地址
 */
public class FirmwareUpdateBean implements Serializable {
    private String oldDeviceVersion;
    private String newDeviceVersion;
    private int deviceVersionId;
    private int deviceBleFirmId;
    private String filePath;
    private String pcbFilePath;

    public String getOldDeviceVersion() {
        return oldDeviceVersion;
    }

    public String getNewDeviceVersion() {
        return newDeviceVersion;
    }

    public int getDeviceVersionId() {
        return deviceVersionId;
    }

    public int getDeviceBleFirmId() {
        return deviceBleFirmId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPcbFilePath() {
        return pcbFilePath;
    }
}
