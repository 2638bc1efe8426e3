/*
 * Upgrade lifecycle for one module kind: initUiUpgrade wires the context, progress callback and
 * presenter of type P; startDeviceUpgrade takes the device and the check result; release frees the
 * setup.
 */
package com.calsalio.device.logic.detail.upgrade.callback;

import android.content.Context;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;

/**
 * 一种模组（WiFi、蓝牙）的固件升级方式，按模组id注册到DeviceUpgradeManager
 */
public interface IModuleUpgradeFactory<P> {
    void initUiUpgrade(Context context, IDeviceUpgrade deviceUpgrade, P present);

    void startDeviceUpgrade(DeviceBean deviceBean, FirmwareUpdateBean firewareUpdateBean);

    void release();
}
