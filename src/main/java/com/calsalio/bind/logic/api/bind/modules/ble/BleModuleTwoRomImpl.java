/*
 * Binds a two-ROM BLE module by connecting to the device and reading two version strings before
 * reporting success. After a connection succeeds, two characteristics are read one after the
 * other. The first value is stored as the MCU version, and only its success starts the second
 * read, which stores the Bluetooth version. The bean and callback from connectDevice are kept in
 * fields so that readBluetoothVersion can finish the chain. Any connect or read failure reports to
 * the callback, records a localized error message when an app context exists, and disconnects.
 */
package com.calsalio.bind.logic.api.bind.modules.ble;

import android.bluetooth.BluetoothGatt;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.R;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.modules.ble.model.BelDetailBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.log.Logc;

public class BleModuleTwoRomImpl extends BleModulesImpl {

    public enum VersionType {
        AP, OTHER, MCU, BLE;
    }

    /**
     * Shared between connectAndReadVersion and readBluetoothVersion; each new connectDevice call
     * overwrites them, so only one bind should be in flight per instance.
     */
    IBindStatusCallback<DeviceProductBean> callback;
    DeviceProductBean bean;

    @Override
    public void connectDevice(IBindStatusCallback<DeviceProductBean> callback, DeviceProductBean bean) {
        connectAndReadVersion(callback, bean);
    }

    /**
     * Returns without calling the callback when the bean or its BLE detail is null, so callers get
     * no result in that case.
     */
    private void connectAndReadVersion(final IBindStatusCallback<DeviceProductBean> callback, DeviceProductBean bean) {
        if (bean == null) {
            return;
        } else if (bean.getBleBean() == null) {
            return;
        } else {
            // Stored before connecting because the asynchronous read callbacks later read these
            // fields rather than the parameters.
            this.bean = bean;
            this.callback = callback;
            final BelDetailBean bleBean = bean.getBleBean();
            // The device MAC address from the scan detail becomes the bean's address, which is
            // what the bind reports back.
            bean.setDeviceMacAddr(bleBean.getMac());
            // The brand id is copied only when it is numeric; otherwise the bean keeps whatever
            // brand id it already had.
            if (Utils.isNumeric(bleBean.getBrandId())) {
                bean.setBrandId(Integer.valueOf(bleBean.getBrandId()));
            }
            Logc.d("############### 准备连接蓝牙" + bleBean.getDev().getName());
            // The ViseBluetooth singleton holds the connection, so the later reads and disconnect
            // all act on this one connection.
            ViseBluetooth.getInstance().connect(bleBean.getDev(), false, new IConnectCallback() {
                @Override
                public void onConnectSuccess(BluetoothGatt gatt, int status) {
                    Logc.d("############### 蓝牙连接成功");
                    // readCharacteristic takes no UUID, so this call picks the service and
                    // characteristic that the next read targets.
                    ViseBluetooth.getInstance().withUUIDString("0000180a-0000-1000-8000-00805f9b34fb", "00002a28-0000-1000-8000-00805f9b34fb", null);
                    ViseBluetooth.getInstance().readCharacteristic(new IBleCallback<byte[]>() {
                        @Override
                        public void onSuccess(byte[] data, int status) {
                            String version;
                            // The raw bytes go through a hex round trip into text, and surrounding
                            // whitespace is trimmed before storing.
                            version = ConvertUtil.hexToString(HexUtil.encodeHexStr(data)).trim();

                            BleModuleTwoRomImpl.this.bean.setMcuVersion(version);
                            // Started only from this success path so the two reads never overlap
                            // on the shared connection; a failed first read means the second is
                            // never attempted.
                            readBluetoothVersion();
                            Logc.d("============= version=========" + version);
                        }

                        @Override
                        public void onFailure(BleException exception) {
                            // The error description is wrapped in a plain Exception, and the
                            // message set on ModuleManager adds the same description to the
                            // localized read-error text.
                            callback.onFailure(new Exception(exception.getDescription()));
                            if (AppDelegate.getAppContext() != null) {
                                ModuleManager.getInstance().setErrorMessage(AppDelegate.getAppContext().getResources().getString(R.string.ble_failed_read_error) + exception.getDescription());
                            }
                            disconnect();
                        }
                    });
                }

                @Override
                public void onConnectFailure(BleException exception) {
                    Logc.d("############### 蓝牙连接失败");
                    callback.onFailure(new Exception(exception.getDescription()));
                    if (AppDelegate.getAppContext() != null) {
                        ModuleManager.getInstance().setErrorMessage(AppDelegate.getAppContext().getResources().getString(R.string.ble_failed_connect_error));
                    }
                    disconnect();
                }

                @Override
                public void onDisconnect(String msg) {
                    // Only logged; a drop after a successful connect reports nothing to the bind
                    // callback.
                    Logc.d("############### 蓝牙断开");
                }
            });
        }
    }


    private void readBluetoothVersion() {
        // Re-targets the shared ViseBluetooth instance to a second characteristic of the same
        // service before reading.
        ViseBluetooth.getInstance().withUUIDString("0000180a-0000-1000-8000-00805f9b34fb", "00002a26-0000-1000-8000-00805f9b34fb", null);
        ViseBluetooth.getInstance().readCharacteristic(new IBleCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] data, int status) {
                String version;
                version = ConvertUtil.hexToString(HexUtil.encodeHexStr(data)).trim();
                bean.setBluetoothVersion(version);
                Logc.d("============= version=========" + version);
                // Disconnects before reporting success, so the callback receives a bean carrying
                // both versions with the link already closed.
                disconnect();
                callback.onSuccess(bean);
            }

            @Override
            public void onFailure(BleException exception) {
                callback.onFailure(new Exception(exception.getDescription()));
                if (AppDelegate.getAppContext() != null) {
                    ModuleManager.getInstance().setErrorMessage(AppDelegate.getAppContext().getResources().getString(R.string.ble_failed_read_error) + exception.getDescription());
                }
                disconnect();
            }
        });
    }

    /**
     * Overridden with the same singleton disconnect as the base class.
     */
    @Override
    protected void disconnect() {
        ViseBluetooth.getInstance().disconnect();
    }

    private String parseVersion(String mcuVersion) {
        int v;
        try {
            v = Integer.parseInt(mcuVersion.replaceAll("\\.", "").replace("V", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            v = 0;
        } catch (Throwable e) {
            v = 0;
        }
        return String.valueOf(v);
    }
}
