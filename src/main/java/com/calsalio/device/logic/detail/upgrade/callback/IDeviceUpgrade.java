/*
 * Progress updates plus a success or a failure with its Throwable.
 */
package com.calsalio.device.logic.detail.upgrade.callback;

/**
 * 固件升级过程回调
 */
public interface IDeviceUpgrade {
    void upgradeProgress(int progress);

    void upgradeSuccess();

    void upgradeFailed(Throwable e);
}
