/*
 * Routes OTA upgrades to the manager registered for a firmware type. setConfig configures one
 * manager and remembers its type, and start runs that manager. Registration, removal and
 * configuration lock the same object, so they see a consistent current type.
 */
package com.calsalio.hetbleotasdk.manager;

import android.content.Context;

import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.model.OtaConfig;
import com.calsalio.hetbleotasdk.model.OtaType;

import java.util.HashMap;
import java.util.Map;

/**
 * 空中升级调度：按固件类型登记升级管理器，最近配置的那一个由start启动
 */
public class OtaManager {
    private static OtaManager instance = null;
    private Context context;
    private final Map<OtaType, IOtaManager> managers = new HashMap<>();
    private OtaType currentType;

    public static OtaManager getInstance() {
        if (instance == null) {
            synchronized (OtaManager.class) {
                if (instance == null) {
                    instance = new OtaManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public synchronized void registerManager(OtaType type, IOtaManager manager) {
        // A second registration under the same type replaces the first.
        managers.put(type, manager);
    }

    public synchronized void unRegisterManager(IOtaManager manager) {
        // Removes a single entry mapped to this manager; if the same manager is registered under
        // two types, one entry stays.
        managers.values().remove(manager);
        // If the current type's manager is gone, start reports an error until setConfig is called
        // again.
        if (currentType != null && !managers.containsKey(currentType)) {
            currentType = null;
        }
    }

    public synchronized void setConfig(OtaType type, OtaConfig config) {
        IOtaManager manager = managers.get(type);
        // An unregistered type is ignored: the config is dropped and the current type stays as it
        // was.
        if (manager != null) {
            manager.setConfig(config);
            currentType = type;
        }
    }

    /**
     * 启动最近配置的升级管理器；没有时报错
     */
    public void start(IOtaProcedure procedure) {
        IOtaManager manager;
        // Only the lookup is locked; the upgrade itself starts outside the lock.
        synchronized (this) {
            manager = currentType == null ? null : managers.get(currentType);
        }
        // Neither onStartUpgrade nor the manager runs when nothing has been configured.
        if (manager == null) {
            procedure.onError("no ota manager configured");
            return;
        }
        // onStartUpgrade always comes before the manager's own callbacks.
        procedure.onStartUpgrade();
        manager.start(procedure);
    }
}
