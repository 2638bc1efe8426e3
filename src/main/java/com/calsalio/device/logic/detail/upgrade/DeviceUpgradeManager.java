/*
 * Process-wide registry that maps a module id to the factory that runs that module's firmware
 * upgrade. Factories are registered under an int id and later looked up by
 * DeviceDetailPresent.initUiUpgrade; looking up an id that was never registered returns null.
 */
package com.calsalio.device.logic.detail.upgrade;

import com.calsalio.device.logic.detail.upgrade.callback.IModuleUpgradeFactory;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * <p><b>description</b>
 * <pre>
 * OTA固件升级入口管理
 * </pre>
 */
public class DeviceUpgradeManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DeviceUpgradeManager instance = null;

    /**
     * Plain HashMap with no locking; the last factory registered for an id wins.
     */
    private Map<Integer, IModuleUpgradeFactory> moduleFac = new HashMap<>();

    private IModuleUpgradeFactory curModule = null;

    public static DeviceUpgradeManager getInstance() {
        if (instance == null) {
            synchronized (DeviceUpgradeManager.class) {
                if (instance == null) {
                    instance = new DeviceUpgradeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册设备升级模型
     *
     * @param moduleId         模组Id
     * @param factory          生产者，重复注册时覆盖
     */
    public void register(int moduleId, IModuleUpgradeFactory factory) {
        moduleFac.put(moduleId, factory);
    }

    /**
     * 获取设备ID获取相应的升级模型
     *
     * @param moduleId 模组Id
     * @return 对应的升级模型，未注册时为null
     */
    public IModuleUpgradeFactory getModule(int moduleId) {
        // Overwrites curModule on every lookup, with null when the id is unknown; isModuleExist
        // leaves it untouched.
        curModule = moduleFac.get(moduleId);
        return curModule;
    }

    /**
     * 判断该模块是否存在
     *
     * @param moduleId 模组Id
     * @return true 模块存在
     */
    public boolean isModuleExist(int moduleId) {
        IModuleUpgradeFactory factory = moduleFac.get(moduleId);
        return factory != null;
    }
}
