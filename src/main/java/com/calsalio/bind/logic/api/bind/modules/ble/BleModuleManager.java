/*
 * Holds the BLE module-id constants and static helpers that classify a module id or bind mode,
 * plus a process-wide registry of device types. A lookup table (deviceTypeMap) is filled through
 * putDeviceType and read by getDeviceType; BleModulesImpl.resolveProductInfo uses it to name
 * discovered devices and to drop unknown ones. requestPermissionAndStart opens an activity with a
 * basic-module BLE DeviceProductBean in its extras. On API 23 and up it does so only after the
 * location and Bluetooth-admin permission request reports success.
 */
package com.calsalio.bind.logic.api.bind.modules.ble;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class BleModuleManager {

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile BleModuleManager instance = null;

    /**
     * Module ids compared against DeviceProductBean.getModuleId(); isSupportedModule accepts only
     * the first three, and isSpecialModule only MODULE_SPECIAL.
     */
    public static final int MODULE_BASIC = 0x01;
    public static final int MODULE_TWO_ROM = 0x10;
    public static final int MODULE_EXTENDED = 0x1A;
    public static final int MODULE_FULL = 0x1F;
    public static final int MODULE_SPECIAL = 0x40;


    /**
     * Kept by reference: the setter swaps in the caller's list and the getter hands out the live
     * list.
     */
    private List<DeviceTypeIdBean> deviceTypeList = new ArrayList<>();

    /**
     * Keyed by device type id; a later put with the same key replaces the earlier entry.
     */
    private HashMap<Integer, DeviceTypeIdBean> deviceTypeMap = new HashMap<>();


    /**
     * The first check skips locking once the instance exists; the second, inside the lock, stops
     * two racing threads from each creating one.
     */
    public static BleModuleManager getInstance() {

        if (instance == null) {
            synchronized (BleModuleManager.class) {
                if (instance == null) {
                    instance = new BleModuleManager();
                }
            }
        }
        return instance;
    }

    public static boolean isSpecialModule(int moduleId) {
        switch (moduleId) {
            case MODULE_SPECIAL:
                return true;
            default:
                return false;
        }
    }


    /**
     * Compares against the enum ordinal, so the argument must be a value encoded as
     * BindMode.BLE.ordinal(), not an arbitrary bind-type code.
     */
    public static boolean isBleBindMode(int bindMode) {
        return bindMode == BindMode.BLE.ordinal() ? true : false;
    }


    public static boolean isSupportedModule(int moduleId) {
        switch (moduleId) {
            case MODULE_BASIC:
            case MODULE_TWO_ROM:
            case MODULE_EXTENDED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Direct modules (basic and extended) are the ones whose scan record is not passed to
     * BelDetailBean during scanning in BleModulesImpl.onDeviceFound.
     */
    public static boolean isDirectModule(int moduleId) {
        switch (moduleId) {
            case MODULE_BASIC:
            case MODULE_EXTENDED:
                return true;
            default:
                return false;
        }
    }

    /**
     * The extras are keyed by the caller's extra string, so the started activity must read the
     * bean back with that same key.
     */
    public static void requestPermissionAndStart(final Context context, final Class cls, final String extra) {

        if (Build.VERSION.SDK_INT >= 23) {
            RxPermissions.getInstance(context)
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN)
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object granted) {
                            onBluetoothPermissionResult(context, cls, extra, (Boolean) granted);
                        }
                    });
        } else {
            // Below API 23 there is no runtime permission request, so the activity starts at once
            // with the same bean that the granted path builds.
            DeviceProductBean productBean = new DeviceProductBean();
            productBean.setModuleId(MODULE_BASIC);
            productBean.setBindMode(BindMode.BLE);
            productBean.setBindType(2);
            Intent intentA = new Intent(context, cls);
            Bundle bundle = new Bundle();
            bundle.putSerializable(extra, productBean);
            intentA.putExtras(bundle);
            context.startActivity(intentA);
        }
    }

    /**
     * Only a true result starts the activity; a denial is logged under the device-bind error tag
     * and nothing is opened.
     */
    static void onBluetoothPermissionResult(Context context, Class cls, String extra, Boolean granted) {
        if (granted == true) {
            Logc.d("@@@@@@@@@@@@@蓝牙权限:申请成功");
            DeviceProductBean productBean = new DeviceProductBean();
            productBean.setModuleId(MODULE_BASIC);
            productBean.setBindMode(BindMode.BLE);
            productBean.setBindType(2);
            Intent intentA = new Intent(context, cls);
            Bundle bundle = new Bundle();
            bundle.putSerializable(extra, productBean);
            intentA.putExtras(bundle);
            context.startActivity(intentA);
        } else {
            Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@蓝牙权限:申请失败");
        }
    }

    /**
     * Each constant carries a fixed integer id, which getId returns.
     */
    public enum BluetoothModuleId {
        HET_BT2541(31),
        HET_BC1010(32),
        HET_BN51822(33),
        HET_BT2640(34),
        HET_BC1024(35),
        HET_BN52832(36),;
        private int id;

        BluetoothModuleId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public List<DeviceTypeIdBean> getDeviceTypeList() {
        return deviceTypeList;
    }

    public void setDeviceTypeList(List<DeviceTypeIdBean> deviceTypeList) {
        this.deviceTypeList = deviceTypeList;
    }

    public void putDeviceType(int key, DeviceTypeIdBean deviceType) {
        deviceTypeMap.put(key, deviceType);
    }

    public DeviceTypeIdBean getDeviceType(int key) {
        return deviceTypeMap.get(key);
    }

    /**
     * Returns the live map, so callers that modify it change what getDeviceType later returns.
     */
    public Map getDeviceTypeMap() {
        return deviceTypeMap;
    }
}
