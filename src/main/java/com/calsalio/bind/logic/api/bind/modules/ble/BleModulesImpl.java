/*
 * Discovers BLE devices for a product and turns matching advertisements into DeviceProductBean
 * results for an IDeviceDiscover listener. startModule must run first: it checks the hardware,
 * initializes ViseBluetooth, and stores the product template and the rule parsed from its
 * broadcast-name string. startConfig then scans for a fixed period, keeping only devices that pass
 * matchesFilter. When the period ends, handleScanResults builds one bean per device from a clone
 * of the template, resolves names and icons through BleModuleManager, and notifyDevices hands the
 * collected beans to the listener. connectDevice here reports the given item as bound at once;
 * subclasses such as the two-ROM module replace it with a real connection.
 */
package com.calsalio.bind.logic.api.bind.modules.ble;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.type.BleModuleFactory;
import com.calsalio.bind.logic.api.bind.modules.ble.model.BelDetailBean;
import com.calsalio.bind.logic.api.bind.modules.ble.model.RuleModel;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.logic.utils.ShadowBleActivity;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.scan.PeriodScanCallback;
import com.calsalio.bluetoothbase.model.BluetoothLeDevice;
import com.calsalio.bluetoothbase.model.BluetoothLeDeviceStore;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import rx.functions.Action1;

public class BleModulesImpl implements BleModuleFactory<DeviceProductBean> {

    /**
     * Used as the scan timeout, so scanTimeout fires and results are reported 10,000 ms after
     * startConfig begins scanning.
     */
    public static final int SCAN_PERIOD_MS = 10 * 1000;
    protected DeviceProductBean productBean;
    /**
     * Keyed by upper-cased MAC address so one device yields one entry; nothing in this class
     * clears it, so results accumulate across scans of the same instance.
     */
    protected Hashtable<String, DeviceProductBean> discoveredDevices = new Hashtable<String, DeviceProductBean>();
    /**
     * Stays null when the product's broadcast-name string is missing or has fewer than four
     * fields, which switches matchesFilter to its fallback rule.
     */
    protected RuleModel ruleModel;
    protected IDeviceDiscover<DeviceProductBean> discoverCallback;
    private PeriodScanCallback periodScanCallback;

    public BleModulesImpl() {
    }


    /**
     * The discovery callback is stored before any check, so it is set even when the method throws
     * or returns false.
     */
    @Override
    public boolean startModule(DeviceProductBean productBean, IDeviceDiscover<DeviceProductBean> discoverCallback, Context context) throws Exception {
        this.discoverCallback = discoverCallback;
        if (!BleUtil.isBleSupported(AppDelegate.getAppContext())) {
            throw new Exception("本机没有找到蓝牙硬件或驱动");
        } else {
            // When Bluetooth is off, a helper activity is launched and false is returned before
            // init, productBean and ruleModel are set; prepare must then run before configuring
            // again.
            if (!BleUtil.isBluetoothEnabled(AppDelegate.getAppContext())) {
                Intent intentA = new Intent(context, ShadowBleActivity.class);
                context.startActivity(intentA);
                return false;
            }
            ViseBluetooth.getInstance().init(AppDelegate.getAppContext());
            this.productBean = productBean;
            ruleModel = parseRuleModel(productBean);
            return true;
        }
    }


    /**
     * 蓝牙打开后重新初始化，之后可再次startConfig
     */
    public void prepare() {
        ViseBluetooth.getInstance().init(AppDelegate.getAppContext());
    }

    /**
     * The permission result is only logged; it does not start or block a scan.
     */
    protected void requestBlePermission() {
        RxPermissions.getInstance(AppDelegate.getAppContext())
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        onBluetoothPermissionResult(granted);
                    }
                });
    }

    private static void onBluetoothPermissionResult(Boolean granted) {
        if (granted == true) {
            Logc.d("@@@@@@@@@@@@@蓝牙权限:申请成功");
        } else {
            Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@蓝牙权限:申请失败");
        }
    }

    /**
     * Each call makes a fresh device store, which the scan callback captures, so devices from an
     * earlier scan are not carried into this one's timeout list.
     */
    @Override
    public void startConfig() throws Exception {
        final BluetoothLeDeviceStore deviceStore = new BluetoothLeDeviceStore();
        ViseBluetooth.getInstance().setScanTimeout(SCAN_PERIOD_MS);
        periodScanCallback = new PeriodScanCallback() {
            @Override
            public void scanTimeout() {
                List<BluetoothLeDevice> devices = deviceStore.getDeviceList();
                List<BelDetailBean> belDetailBeanList = new ArrayList<>();
                if (devices != null && devices.size() != 0) {
                    for (int i = 0; i < devices.size(); i++) {
                        BluetoothLeDevice deviceInfo = devices.get(i);
                        if (deviceInfo != null && deviceInfo.getDevice() != null) {
                            byte[] scanRecord = null;
                            // The raw scan record is attached at timeout only for the two-ROM
                            // module; every other module's detail beans are parsed without it.
                            if (productBean != null) {
                                if (productBean.getModuleId() == BleModuleManager.MODULE_TWO_ROM) {
                                    scanRecord = deviceInfo.getScanRecord();
                                }
                            }
                            belDetailBeanList.add(new BelDetailBean().parse(deviceInfo.getDevice(), deviceInfo.getRssi(), scanRecord));
                        }
                    }
                    Logc.d("#### scanTimeout" + belDetailBeanList);
                    handleScanResults(belDetailBeanList);
                } else {
                    // An empty store after the full scan period is reported as an error instead of
                    // an empty result list.
                    reportError("ble deviceList null");
                }
            }

            @Override
            public void onDeviceFound(BluetoothLeDevice device) {
                if (deviceStore != null && device != null) {
                    byte[] scanRecord = null;
                    // During scanning the scan record is parsed only when the template's bind type
                    // equals the BLE ordinal and the module is not a direct one (basic or
                    // extended).
                    if (productBean != null && BleModuleManager.getInstance().isBleBindMode(productBean.getBindType())) {
                        if (!BleModuleManager.isDirectModule(productBean.getModuleId())) {
                            scanRecord = device.getScanRecord();
                        }
                    }
                    // Filtering happens as each device is found, so only matching devices reach
                    // the store and the timeout handler.
                    boolean matchesFilter = matchesFilter(new BelDetailBean().parse(device.getDevice(), device.getRssi(), scanRecord));

                    if (matchesFilter) {
                        deviceStore.addDevice(device);
                    }
                    Logc.d("#### BleDevice.onDeviceFound:" + device.getName() + " " + device.getAddress() + " filter:" + matchesFilter + " list:" + deviceStore.getDeviceList().size());
                }
            }

            @Override
            public void onScanResult(String msg) {

            }
        };
        ViseBluetooth.getInstance().startScan(periodScanCallback);
    }


    @Override
    public void stopConfig() {
        // Stops the callback-specific scan when one was started, then issues the general stop as
        // well.
        if (periodScanCallback != null) {
            ViseBluetooth.getInstance().stopScan(periodScanCallback);
        }
        ViseBluetooth.getInstance().stopScan();
    }

    @Override
    public int getModuleId() {
        return BleModuleManager.MODULE_BASIC;
    }

    /**
     * 断开链接
     */
    protected void disconnect() {

        ViseBluetooth.getInstance().disconnect();
    }

    public void reportError(String err) {
        if (this.discoverCallback != null) {
            Exception exception = new Exception(err);
            this.discoverCallback.onError(exception);
        }
    }

    public void notifyDiscoveryDone() {
        if (this.discoverCallback != null) {
            this.discoverCallback.onFinish();
        }
    }

    /**
     * Reports the item as successfully bound with no connection; subclasses that need a real link
     * override this.
     */
    @Override
    public void connectDevice(IBindStatusCallback<DeviceProductBean> callback, DeviceProductBean item) {
        callback.onSuccess(item);
    }


    /**
     * A null list returns without notifying the listener at all, unlike an empty list, which goes
     * on to notifyDevices and is reported as an error.
     */
    protected void handleScanResults(List<BelDetailBean> results) {
        if (results == null) {//扫描结果为空
            return;
        }

        for (BelDetailBean belBean : results) {
            if (belBean == null) {//item为空
                continue;
            }
            // With noMac equal to zero every device gets the same fixed FFFFFFFFFFFF address, so
            // the MAC-keyed table below keeps only the last such device.
            if (ruleModel != null && ruleModel.getNoMac() == 0) {
                belBean.setMac("FFFFFFFFFFFF");
            }
            DeviceProductBean deviceProductBean = buildProductBean(belBean);
            if (deviceProductBean == null) {
                continue;
            }
            // Devices whose type id is not in the BleModuleManager map are dropped here.
            deviceProductBean = resolveProductInfo(deviceProductBean);
            if (deviceProductBean == null) {
                continue;
            }
            discoveredDevices.put(deviceProductBean.getDeviceMacAddr().toUpperCase(), deviceProductBean);
            // A rule type of 0 stops after the first device that survives building and resolving,
            // so at most one device is added per call.
            if (ruleModel != null && ruleModel.getType() == 0) {
                break;
            }
        }
        Logc.d("#### result:" + results.toString());
        // Runs even when nothing was added, so the listener still receives either the accumulated
        // devices or an error.
        notifyDevices();
    }


    /**
     * Only BLE bind mode is checked against the registry; other modes pass through unchanged. In
     * BLE mode the product name and icon come from the registered type.
     */
    protected DeviceProductBean resolveProductInfo(DeviceProductBean deviceProductBean) {
        if (deviceProductBean.getBindMode() == BindMode.BLE) {
            DeviceTypeIdBean deviceTypeIdBean = BleModuleManager.getInstance().getDeviceType(deviceProductBean.getDeviceTypeId());
            if (deviceTypeIdBean == null) {
                return null;
            }
            deviceProductBean.setProductName(deviceTypeIdBean.getDeviceTypeName());
            deviceProductBean.setProductIcon(deviceTypeIdBean.getDeviceIcon());
        }

        return deviceProductBean;
    }

    /**
     * Copies the table's values into an array, so the listener gets every device collected so far,
     * not just this scan's.
     */
    protected void notifyDevices() {
        if (discoveredDevices != null && discoveredDevices.size() > 0) {
            DeviceProductBean[] deviceProductBean = new DeviceProductBean[discoveredDevices.size()];
            discoveredDevices.values().toArray(deviceProductBean);
            if (deviceProductBean.length > 0 && this.discoverCallback != null) {
                Logc.d("#### BleDevice.scanSucess:" + discoveredDevices.toString());
                this.discoverCallback.onDevicesFound(deviceProductBean);
            } else {
                Logc.d("#### ble devices.length <= 0 or onDiscovercallback is null" + discoveredDevices.toString());
                this.reportError("ble devices.length <= 0 or onDiscovercallback is null");
            }
            this.discoverCallback.onStart();
        } else {
            Logc.d("#### notifyDevice.discoverHashtable is empty " + discoveredDevices.toString());
            this.reportError("discoverHashtable is empty");
        }
    }

    /**
     * Starts from a clone of the template productBean so each result inherits its module, bind
     * mode and other settings, then overwrites the per-device fields.
     */
    protected DeviceProductBean buildProductBean(BelDetailBean bleBean) {
        if (bleBean == null) {
            return null;
        }
        DeviceProductBean deviceProductBean;
        if (this.productBean == null) {
            deviceProductBean = new DeviceProductBean();
        } else {
            deviceProductBean = this.productBean.clone();
        }
        boolean isHetProduct = bleBean.isHetDevice();
        String productName = bleBean.getName();
        String mac = bleBean.getMac();
        String deviceTypeId = bleBean.getDevTypeId();
        String deviceSubtypeId = bleBean.getDevSubTypeId();
        String brandId = bleBean.getBrandId();
        String deviceCode = bleBean.getDeviceCode();
        int signal = bleBean.getSignal();
        //基本信息
        deviceProductBean.setDeviceMacAddr(mac);
        deviceProductBean.setBleBean(bleBean);
        deviceProductBean.setSignal(signal);
        //蓝牙的一些信息
        if (this.productBean.getBindMode() == BindMode.BLE) {
            // An empty type id leaves the cloned template value; a non-numeric one becomes -1, and
            // the subtype id follows the same rule.
            if (!TextUtils.isEmpty(deviceTypeId)) {
                try {
                    deviceProductBean.setDeviceTypeId(Integer.valueOf(deviceTypeId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    deviceProductBean.setDeviceTypeId(-1);
                }
            }
            if (!TextUtils.isEmpty(deviceSubtypeId)) {
                try {
                    deviceProductBean.setDeviceSubtypeId(Integer.valueOf(deviceSubtypeId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    deviceProductBean.setDeviceSubtypeId(-1);
                }
            }
            deviceProductBean.setProductCode(productName);
            deviceProductBean.setBindType(2);
            // The brand falls back to 1 when it is empty, zero or not a number: "7" gives 7, while
            // "0" and "x" both give 1.
            if (TextUtils.isEmpty(brandId)) {
                deviceProductBean.setBrandId(1);
            } else {
                try {
                    int brandInt = Integer.valueOf(brandId);
                    deviceProductBean.setBrandId(brandInt == 0 ? 1 : brandInt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    deviceProductBean.setBrandId(1);
                }
            }

        }
        return deviceProductBean;
    }


    /**
     * 是否满足过滤条件
     */
    public boolean matchesFilter(BelDetailBean bleBean) {
        // Starts false, so a null detail bean, or a rule version other than 0 or 1, rejects the
        // device.
        boolean matches = false;
        if (bleBean != null) {
            if (ruleModel != null) {
                int version = ruleModel.getVersion();
                // Version 0 compares the template's type and subtype ids as strings with the
                // advertised ones, ignoring case: template 12 and 3 match advertised "12" and "3",
                // but not "12" and "4".
                if (version == 0) {
                    if (productBean != null) {
                        boolean matchDeviceTypeId = String.valueOf(productBean.getDeviceTypeId()).equalsIgnoreCase(bleBean.getDevTypeId());
                        boolean matchDeviceSubTypeId = String.valueOf(productBean.getDeviceSubtypeId()).equalsIgnoreCase(bleBean.getDevSubTypeId());
                        matches = matchDeviceTypeId && matchDeviceSubTypeId;
                    }
                } else if (version == 1) {
                    // Version 1 matches on the advertised name starting with the rule's pattern,
                    // ignoring case; a null pattern rejects everything.
                    String broadcastPattern = ruleModel.getBroadcastPattern();
                    if (broadcastPattern != null) {
                        matches = Utils.startsWithIgnoreCase(bleBean.getName(), broadcastPattern);
                    }
                }
            } else if (productBean != null) {
                // Without a rule, a device passes when both ids match or when the template's bind
                // mode is BLE, so in BLE mode every device passes.
                boolean matchTypeId = String.valueOf(productBean.getDeviceTypeId()).equalsIgnoreCase(bleBean.getDevTypeId());
                boolean matchSubtypeId = String.valueOf(productBean.getDeviceSubtypeId()).equalsIgnoreCase(bleBean.getDevSubTypeId());
                boolean idsMatch = matchTypeId && matchSubtypeId;
                boolean bleBindMode = productBean.getBindMode() == BindMode.BLE;
                matches = idsMatch || bleBindMode;
            }
        }
        return matches;
    }

    /**
     * The rule string has the form version/type/noMac/broadcastPattern, as the inline comment
     * shows.
     */
    protected RuleModel parseRuleModel(DeviceProductBean dp) {
        RuleModel model = null;
        if (dp != null) {
            String rule = dp.getRadioCastName(); // version/type/noMac/broadcastPattern
            if (rule != null && !rule.equalsIgnoreCase("")) {
                // The limit of 4 keeps any further slashes inside the pattern: "1/0/1/ABC/x" gives
                // version 1, type 0, noMac 1 and pattern "ABC/x".
                String[] items = rule.split("/", 4);
                // Fewer than four parts, as in "1/0", leaves the model null, so no rule applies.
                if (items.length > 3) {
                    model = new RuleModel();
                    String version = items[0];
                    String type = items[1];
                    String noMac = items[2];
                    String broadcastPattern = items[3];
                    // Non-numeric numeric fields fall back to 0, which for noMac means every MAC
                    // is replaced, and for type means only the first device is kept.
                    model.setVersion(Utils.isNumeric(version) ? Integer.valueOf(version).intValue() : 0);
                    model.setType(Utils.isNumeric(type) ? Integer.valueOf(type).intValue() : 0);
                    model.setNoMac(Utils.isNumeric(noMac) ? Integer.valueOf(noMac).intValue() : 0);
                    model.setBroadcastPattern(broadcastPattern);
                    Logc.d(model.toString());
                }
            }
        }
        return model;
    }

}
