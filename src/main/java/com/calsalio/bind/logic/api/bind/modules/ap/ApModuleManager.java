/*
 * Lazily created singleton plus static checks for whether a module id belongs to the access-point
 * family. isSupported accepts 9, 28 and HeTApModuleImpl.HET_AP_MODULE_ID, which equals
 * ModuleId.HET_AP_MODULE_ID_70 (70). isSupportedExtended accepts 9, 28, 70 and
 * BybirdModuleImpl.MODULE_ID. isEnabledInModuleManager defers to ModuleManager's hybrid-module
 * check.
 */
package com.calsalio.bind.logic.api.bind.modules.ap;

import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ModuleId;
import com.calsalio.bind.logic.api.bind.modules.hybird.BybirdModuleImpl;

public class ApModuleManager {
    public static final int AP_MODULE_ID = ModuleId.AP_MODULE_ID;

    public static final int AP_MODULE_ID_ALT = 28;

    private static ApModuleManager instance = null;


    /**
     * Creates the instance on the first call, taking the class lock only while instance is still
     * null.
     */
    public static ApModuleManager getInstance() {
        if (instance == null) {
            synchronized (ApModuleManager.class) {
                if (instance == null) {
                    instance = new ApModuleManager();
                }
            }
        }
        return instance;
    }

    private static boolean isSupportedAp(int moduleId) {
        switch (moduleId) {
            case AP_MODULE_ID:
            case AP_MODULE_ID_ALT:
            case HeTApModuleImpl.HET_AP_MODULE_ID:
                return true;
            default:
                return false;
        }
    }

    public static boolean isSupported(int moduleId) {
        return isSupportedAp(moduleId);
    }

    /**
     * 与 isSupported 相同，另外包含模块 53
     */
    public static boolean isSupportedExtended(int moduleId) {
        switch (moduleId) {
            case AP_MODULE_ID:
            case AP_MODULE_ID_ALT:
            case BybirdModuleImpl.MODULE_ID:
            case ModuleId.HET_AP_MODULE_ID_70:
                return true;
            default:
                return false;
        }
    }

    public static boolean isEnabledInModuleManager(int moduleId) {
        return ModuleManager.getInstance().isHybridModule(moduleId);
    }
}
