/*
 * Read-only progress snapshot with no setters, so only deserialization fills it; progress is an
 * int percentage.
 */
package com.calsalio.device.logic.detail.bean;

import java.io.Serializable;

/**
 * 固件升级进度：progress 0-100，upgradeStatus为3表示升级失败
 */
public class FirewareUpdateProgressBean implements Serializable {
    private int progress;
    private int upgradeStatus;

    public int getProgress() {
        return progress;
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }
}
