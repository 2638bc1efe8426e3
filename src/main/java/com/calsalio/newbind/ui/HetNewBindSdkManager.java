/*
 * Starts the new binding flows and passes their outcome to a bind UI manager that is reached only
 * by reflection, so this module builds without that class. Each start method stores the given
 * manager and opens one activity. The callbacks later look up methods on that object by name; when
 * none is held, it is loaded through its static getInstance. release drops the reference, and the
 * next callback loads it again.
 */
package com.calsalio.newbind.ui;

import android.app.Activity;
import android.content.Intent;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.newbind.ui.activity.BindScanLocalServerActivity;
import com.calsalio.newbind.ui.third.ui.BindMainActivity;

import java.lang.reflect.InvocationTargetException;

/**
 * 新配网流程入口。绑定界面SDK（bind ui）按类名反射调用，本模块不直接依赖它：
 * 成功/失败回调和"手动添加"（回到设备类型列表）都转给它的 HetBindUiSdkManager
 */
public class HetNewBindSdkManager {
    /**
     * Loaded by name in getBindUiSdkManager. If that class is renamed, every callback fails at run
     * time.
     */
    private static final String BIND_UI_SDK_MANAGER = "com.calsalio.bind.ui.HetBindUiSdkManager";
    private static final String DEVICE_TYPE_IN_CATEGORY = "com.calsalio.bind.ui.ui.DeviceTypeInCategoryActivity";

    /**
     * 本地服务器在UDP扫描应答里的设备类型，由宿主设置；只列出该类型的应答
     */
    public static int localServerDeviceType;

    private static HetNewBindSdkManager instance = null;

    /**
     * Either the object passed to a start method or the one getInstance returned. Its methods are
     * found by name and parameter types.
     */
    private Object bindUiSdkManager;

    public static HetNewBindSdkManager getInstance() {
        if (instance == null) {
            synchronized (HetNewBindSdkManager.class) {
                if (instance == null) {
                    instance = new HetNewBindSdkManager();
                }
            }
        }
        return instance;
    }

    public void setBindUiSdkManager(Object bindUiSdkManager) {
        this.bindUiSdkManager = bindUiSdkManager;
    }

    /**
     * 雷达扫描配网
     */
    public void startNewBind(Activity activity, Object bindUiSdkManager) {
        start(activity, bindUiSdkManager, BindMainActivity.class);
    }

    /**
     * 按类目选择产品配网
     */
    public void startNewBindInCategory(Activity activity, Object bindUiSdkManager) {
        try {
            // A missing class is only printed, and no screen opens.
            start(activity, bindUiSdkManager, Class.forName(DEVICE_TYPE_IN_CATEGORY));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 局域网本地服务器列表配网
     */
    public void startNewBindList(Activity activity, Object bindUiSdkManager) {
        start(activity, bindUiSdkManager, BindScanLocalServerActivity.class);
    }

    private void start(Activity activity, Object bindUiSdkManager, Class<?> target) {
        // Replaces any manager kept from an earlier flow.
        this.bindUiSdkManager = bindUiSdkManager;
        activity.startActivity(new Intent(activity, target));
    }

    /**
     * 手动添加前关闭本地服务器列表
     */
    public void prepareManualBind() {
        ActivityManager.getInstance().finishActivity(BindScanLocalServerActivity.class);
    }

    /**
     * 手动添加：由绑定界面SDK重新打开设备类型列表
     */
    public void startManualBind() throws ClassNotFoundException, NoSuchMethodException, NoSuchFieldException,
            InvocationTargetException, IllegalAccessException {
        Object manager = getBindUiSdkManager();
        // Looks up a public method with no arguments. If it is missing, NoSuchMethodException
        // reaches the caller.
        manager.getClass().getMethod("restartDeviceTypeBind").invoke(manager);
    }

    public void onBindSuccess(DeviceBean deviceBean, int uiNumVersion) throws ClassNotFoundException,
            NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Object manager = getBindUiSdkManager();
        // Looked up with Integer, not int, so the target must declare an Integer parameter. The
        // int argument is boxed when passed to invoke.
        manager.getClass().getMethod("onBindSuccess", DeviceBean.class, Integer.class)
                .invoke(manager, deviceBean, uiNumVersion);
    }

    public void onBindFailed(Throwable throwable) throws ClassNotFoundException, NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        Object manager = getBindUiSdkManager();
        // An exception thrown inside the target reaches the caller wrapped in
        // InvocationTargetException.
        manager.getClass().getMethod("onBindFailed", Throwable.class).invoke(manager, throwable);
    }

    /**
     * 流程结束时放开绑定界面SDK，下次用到时再按类名取
     */
    public void release() {
        bindUiSdkManager = null;
    }

    private Object getBindUiSdkManager() throws ClassNotFoundException, NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        // getInstance is static, so invoke gets a null receiver.
        if (bindUiSdkManager == null) {
            // getInstance registers itself here through setBindUiSdkManager
            bindUiSdkManager = Class.forName(BIND_UI_SDK_MANAGER).getMethod("getInstance").invoke(null);
        }
        return bindUiSdkManager;
    }
}
