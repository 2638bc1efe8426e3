/*
 * Downloads a firmware image, flashes it to a Bluetooth device through the OTA SDK, then asks the
 * server to confirm the result. startDeviceUpgrade records the device ids and starts the download.
 * When the download completes it posts upgrade, which drops any live connection and, after a
 * delay, builds, registers and configures the OTA manager and schedules its start. The
 * IOtaProcedure callbacks here report progress and release the manager on completion or error;
 * completion also triggers the server confirmation, which ends in upgradeSuccess or upgradeFailed.
 * The shared config carries the URL, file name, OTA type and, once downloaded, the ROM path.
 */
package com.calsalio.device.logic.detail.upgrade.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.okhttp.listener.DownloadProgressListener;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.bluetoothoperate.device.BaseBluetoothDevice;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.device.logic.R;
import com.calsalio.device.logic.control.bean.RomUpdateConfig;
import com.calsalio.device.logic.detail.DeviceDetailPresent;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.upgrade.callback.IDeviceUpgrade;
import com.calsalio.device.logic.detail.upgrade.callback.IModuleUpgradeFactory;
import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.manager.IOtaManager;
import com.calsalio.hetbleotasdk.manager.OtaManager;
import com.calsalio.hetbleotasdk.model.OtaConfig;
import com.calsalio.hetbleotasdk.model.OtaType;
import com.calsalio.hetcsrupgrade1024a06sdk.gaiaotau.Csr1024a06Manager;
import com.calsalio.log.Logc;

import java.io.File;

import rx.functions.Action1;

public class SingleUpgradeModule implements IModuleUpgradeFactory<DeviceDetailPresent>, IOtaProcedure {

    private IDeviceUpgrade deviceUpgrade;
    private DeviceDetailPresent present;
    /**
     * Bound to the looper of the thread that constructs the module, so upgrade and every delayed
     * OTA step run on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper());

    /**
     * Cached platform device; if it is still null at the delayed step, a device is built from the
     * MAC instead.
     */
    private BluetoothDevice bluetoothDevice;

    private OtaManager manager;
    private IOtaManager currentOtaManager;
    private RomUpdateConfig config;
    /**
     * Set in startDeviceUpgrade and read only when the OTA reports completion, for the server
     * confirmation.
     */
    String deviceId, deviceVersionId;
    private String mac;

    public SingleUpgradeModule(RomUpdateConfig config) {
        this.config = config;
    }

    /**
     * Picks which firmware id the server confirmation refers to: the device version id for an MCU
     * upgrade, otherwise the BLE firmware id. For example, a bean with version id 12 and BLE id 7
     * yields 7 under a non-MCU OTA type.
     */
    private int getDeviceVersionId(FirmwareUpdateBean firewareUpdateBean) {
        return OtaType.MCU == config.getOtaType() ? firewareUpdateBean.getDeviceVersionId() : firewareUpdateBean.getDeviceBleFirmId();
    }

    @Override
    public void initUiUpgrade(Context context, IDeviceUpgrade deviceUpgrade, DeviceDetailPresent present) {
        this.deviceUpgrade = deviceUpgrade;
        this.present = present;
    }

    @Override
    public void startDeviceUpgrade(DeviceBean deviceBean, FirmwareUpdateBean firewareUpdateBean) {
        // The checks run in this order so that every failure that can be reported reaches
        // deviceUpgrade; with deviceUpgrade null the method returns without reporting.
        if (present == null || present.mModel == null) {
            if (deviceUpgrade != null) {
                deviceUpgrade.upgradeFailed(new Exception("present or present.mModel is null"));
            }
            return;
        }

        if (deviceUpgrade == null) {
            // no callback to report the failure to
            return;
        }

        if (firewareUpdateBean == null) {
            deviceUpgrade.upgradeFailed(new Exception("firewareUpdateBean is null"));
            return;
        }
        // These ids are stored before the download so they are still available when onCompleted
        // calls checkStatus.
        mac = deviceBean.getMacAddress();
        deviceId = deviceBean.getDeviceId();
        deviceVersionId = String.valueOf(getDeviceVersionId(firewareUpdateBean));
        download(config);
    }

    /**
     * Unregisters the current manager from the OTA singleton and destroys it; each step is skipped
     * while its object has not been created, so this may be called before upgrade has run.
     */
    @Override
    public void release() {
        if (manager != null) {
            manager.unRegisterManager(currentOtaManager);
        }
        if (currentOtaManager != null) {
            currentOtaManager.destroy();
        }
    }

    /**
     * Asks the server to confirm the flashed version: code 0 reports success, any other code or a
     * null result reports failure, and a request error reports the localized download-error
     * string.
     */
    private void checkStatus(String deviceId, String versionId) {
        // 获取状态
        present.mModel.firewareConfirmSuccess(deviceId, versionId).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((ApiResult) o);
                    }

                    public void handleResult(ApiResult result) {
                        if (result != null && result.getCode() == 0) {
                            if (deviceUpgrade != null) {
                                deviceUpgrade.upgradeSuccess();
                            }
                        } else if (deviceUpgrade != null) {
                            deviceUpgrade.upgradeFailed(new Exception("firmware confirm failed"));
                        }
                    }
                }
                , new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable e) {
                        if (deviceUpgrade != null) {
                            String msg = BluetoothDeviceManager.getInstance().getContext().getString(R.string.device_upgrade_error_download);
                            deviceUpgrade.upgradeFailed(new Throwable(msg));
                        }
                    }
                });
    }

    /**
     * Runs on the handler's looper after the image is saved; init is given the application context
     * of the Bluetooth device manager.
     */
    public void upgrade() {
        manager = OtaManager.getInstance();
        manager.init(BluetoothDeviceManager.getInstance().getContext().getApplicationContext());
        // The lookup by MAC happens only while no device is cached; an open connection to the
        // found device is closed before the OTA manager is configured for it.
        if (bluetoothDevice == null) {
            BaseBluetoothDevice baseBluetoothDevice = BluetoothDeviceManager.getInstance().getDevice(mac);
            if (baseBluetoothDevice != null) {
                bluetoothDevice = baseBluetoothDevice.getBluetoothDevice();
                if (baseBluetoothDevice.isConnected()) {
                    baseBluetoothDevice.disconnect();
                }
            }
        }

        // The wait before the manager is built is 200 ms for an MCU upgrade and 4000 ms for any
        // other OTA type.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If no managed device was found for the MAC, the overload that builds a remote
                // device from the normalized MAC is used.
                if (bluetoothDevice == null) {
                    generateManager(config);
                } else {
                    generateManager(config, bluetoothDevice);
                }
            }
        }, config.getOtaType() == OtaType.MCU ? 200 : 4000);
        Logc.e("jdoe:----------update-----------  :" + "update");
    }

    //注册管理器
    private void generateManager(RomUpdateConfig config, BluetoothDevice bluetoothDevice) {
        // startOta does not start the OTA itself; it installs a prepare listener or posts a
        // delayed start, so registration and setConfig below still run in this same call.
        currentOtaManager = config.getOtaManager();
        startOta();
        //管理器注册
        manager.registerManager(this.config.getOtaType(), currentOtaManager);
        //管理器参数配置
        manager.setConfig(this.config.getOtaType(),
                new OtaConfig().setOtaDevice(bluetoothDevice).setFilePath(config.getRomPath()));
    }

    //注册管理器
    private void generateManager(RomUpdateConfig config) {
        // Same sequence as the overload above, except that the OTA target comes from the default
        // adapter using the normalized MAC stored by startDeviceUpgrade.
        currentOtaManager = config.getOtaManager();
        startOta();
        //管理器注册
        manager.registerManager(this.config.getOtaType(), currentOtaManager);
        //管理器参数配置
        manager.setConfig(this.config.getOtaType(),
                new OtaConfig().setOtaDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BleUtil.normalizeMacAddress(mac))).setFilePath(config.getRomPath()));
    }

    /**
     * For a Csr1024a06Manager the start waits for its prepare callback; any other manager starts
     * after 400 ms for MCU or 8000 ms otherwise. Passing this class as the IOtaProcedure routes
     * progress, completion and errors back here.
     */
    private void startOta() {
        //Csr1024a06Manager的特殊逻辑
        if (currentOtaManager instanceof Csr1024a06Manager) {
            ((Csr1024a06Manager) currentOtaManager).setUpgradePrepareListener(new Csr1024a06Manager.IUpgradePrepareListener() {
                @Override
                public void onPrepared(boolean isSuccess) {
                    // A failed prepare tears the manager down before the failure is reported, so
                    // no registration is left behind.
                    if (!isSuccess) {
                        release();
                        deviceUpgrade.upgradeFailed(new Exception("upgrade prepare failed"));
                        return;
                    }
                    // After a successful prepare, the start is delayed a further 6000 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            manager.start(SingleUpgradeModule.this);
                        }
                    }, 6000);
                }
            });
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    manager.start(SingleUpgradeModule.this);
                }
            }, config.getOtaType() == OtaType.MCU ? 400 : 8000);
        }
    }


    /**
     * Saves the image under "upgrade" with the configured file name; a download failure reports
     * the localized download-error string.
     */
    private void download(final RomUpdateConfig config) {
        Api.getInstance().download(config.getUrl(), "upgrade", config.getFileName(), new DownloadProgressListener() {
            @Override
            public void onStart() {
                Logc.e("----------on start=-----------");
            }

            @Override
            public void update(long bytes, long contentLength, boolean done) {
                Logc.e("----------update=-----------" + bytes + "-- contentLength --" + contentLength + "--- done:" + done);
            }

            @Override
            public void onFailed(Throwable e) {
                Logc.e("----------on Failed=-----------" + e.getMessage());
                String msg = BluetoothDeviceManager.getInstance().getContext().getString(R.string.device_upgrade_error_download);
                deviceUpgrade.upgradeFailed(new Exception(msg));
            }

            @Override
            public void onComplete(String dir) {
                // The path must exist before it is stored as the ROM path; upgrade is posted so it
                // runs on the handler's looper, whatever thread delivers this callback.
                File oaFile = new File(dir);
                if (oaFile.exists()) {
                    config.setRomPath(dir);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            upgrade();
                        }
                    });
                } else {
                    deviceUpgrade.upgradeFailed(new Exception("File operating fail!"));
                }
            }
        });

    }

    @Override
    public void onStartUpgrade() {
    }

    @Override
    public void onProgress(int i) {
        // Progress values from the OTA SDK are forwarded unchanged.
        deviceUpgrade.upgradeProgress(i);
    }

    @Override
    public void onMessage(String s) {
    }

    @Override
    public void onCompleted() {
        // The manager is released before the server is asked to confirm, so the OTA registration
        // is gone whatever the confirmation answers.
        release();
        checkStatus(deviceId, deviceVersionId);
    }

    @Override
    public void onError(String s) {
        // After release, the SDK's error text becomes the failure message.
        release();
        deviceUpgrade.upgradeFailed(new Exception(s));
    }
}
