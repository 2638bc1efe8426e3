/*
 * Runs an MCU firmware update and then a second firmware update one after the other over
 * Bluetooth, acting both as the factory the presenter drives and as the callback each queued
 * SingleUpgradeModule reports to. An IOtaManager has to be registered per OtaType with
 * registerUpgradeModel, and initUiUpgrade called, before startDeviceUpgrade builds one task per
 * non-empty file path and starts the head of the queue. Each child's success removes it and starts
 * the next, its progress is rescaled into one overall value for the outer callback, and any
 * failure goes straight to that callback.
 */
package com.calsalio.device.logic.detail.upgrade.ble;

import android.content.Context;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.device.logic.R;
import com.calsalio.device.logic.control.bean.RomUpdateConfig;
import com.calsalio.device.logic.detail.DeviceDetailPresent;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.upgrade.callback.IDeviceUpgrade;
import com.calsalio.device.logic.detail.upgrade.callback.IModuleUpgradeFactory;
import com.calsalio.hetbleotasdk.manager.IOtaManager;
import com.calsalio.hetbleotasdk.model.OtaType;
import com.calsalio.log.Logc;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * <p><b>description</b>
 * <pre>
 * 包含MCU和OTHER多路升级
 * MCU先升，升级完成后自动升OTHER
 * 每个model的升级进度在逻辑中拼接
 * </pre>
 */
public class BleMultiplierRomsUpgradeModule implements IDeviceUpgrade, IModuleUpgradeFactory<DeviceDetailPresent> {
    private FirmwareUpdateBean firmwareUpdateBean;
    private DeviceBean deviceBean;
    private String mac;
    private DeviceDetailPresent present;
    private Context context;
    private IDeviceUpgrade deviceUpgrade;
    /**
     * The head is the running task; it stays queued until its success polls it, which
     * upgradeProgress relies on to tell the first task from later ones.
     */
    protected Queue<SingleUpgradeModule> tasks = new LinkedList<>(); // 升级队列
    private HashMap<OtaType, IOtaManager> upgradeModels = new HashMap<>();// model集合
    /**
     * Fixed when update starts and used as the divisor for overall progress.
     */
    private int taskCounts;

    @Override
    public void initUiUpgrade(Context context, IDeviceUpgrade callback, DeviceDetailPresent present) {
        // Keeps the application context so no Activity is held by this module.
        this.context = context.getApplicationContext();
        this.deviceUpgrade = callback;
        this.present = present;
    }

    @Override
    public void startDeviceUpgrade(DeviceBean deviceBean, FirmwareUpdateBean firmwareUpdateBean) {
        // A missing callback is the only case that throws; the other bad inputs are reported
        // through the callback.
        if (deviceUpgrade == null) {
            throw new IllegalArgumentException("deviceUpgrade is null");
        }
        if (present == null || present.mModel == null) {
            deviceUpgrade.upgradeFailed(new Exception("present or present.mModel is null"));
            return;
        }

        if (deviceBean == null) {
            deviceUpgrade.upgradeFailed(new Exception("deviceBean is null"));
            return;
        }
        // Stored before the firmware check, so a call with a null firmwareUpdateBean still
        // replaces the saved device.
        this.deviceBean = deviceBean;
        if (firmwareUpdateBean == null) {
            deviceUpgrade.upgradeFailed(new Exception("firewareUpdateBean is null"));
            return;
        }

        // Read before the tasks are built, because each config takes the normalized form of this
        // address.
        mac = deviceBean.getMacAddress();
        this.firmwareUpdateBean = firmwareUpdateBean;

        // 生成升级任务
        extraDownloadRequirement(firmwareUpdateBean);

        // 开始升级
        update();

    }


    /**
     * 开始升级
     */
    private void update() {

        if (tasks.size() == 0) {
            deviceUpgrade.upgradeFailed(new Throwable(context.getString(R.string.str_update_error_no_firmware)));
            return;
        }
        for (SingleUpgradeModule upgradeModule : tasks) {
            // Every child reports to this class rather than to the outer callback, which is what
            // lets upgradeSuccess chain the next task.
            upgradeModule.initUiUpgrade(context, this, present);
        }
        taskCounts = tasks.size();
        // Only the first task starts now; later ones are started from upgradeSuccess.
        tasks.peek().startDeviceUpgrade(deviceBean, firmwareUpdateBean);
    }

    @Override
    public void release() {
        if (upgradeModels != null) {
            // Destroys every registered manager but keeps them all in the map.
            for (OtaType otaType : upgradeModels.keySet()) {
                upgradeModels.get(otaType).destroy();
            }

        }
    }

    /**
     * 根据固件信息生成升级任务
     *
     * @param firmwareUpdateBean 固件信息
     */
    private void extraDownloadRequirement(FirmwareUpdateBean firmwareUpdateBean) {

        // mcu下载配置
        String pcbUrl = firmwareUpdateBean.getPcbFilePath();
        if (pcbUrl != null && !pcbUrl.isEmpty()) {
            RomUpdateConfig config = new RomUpdateConfig();
            config.setMac(BleUtil.normalizeMacAddress(mac));
            config.setUrl(pcbUrl);
            // The file name is the text after the last separator: a path ending in fw/mcu.bin
            // gives mcu.bin, and a path with no separator keeps the whole string because
            // lastIndexOf returns -1.
            config.setFileName(pcbUrl.substring(pcbUrl.lastIndexOf(File.separator) + 1));
            config.setContext(BluetoothDeviceManager.getInstance().getContext());
            config.setOtaType(OtaType.MCU);
            // MCU is queued before OTHER, so when both paths are set the MCU update always runs
            // first.
            IOtaManager manager = upgradeModels.get(OtaType.MCU);
            if (manager == null) {
                upgradeFailed(new Throwable("Unknown MCU Upgrade module!"));
                return;
            }
            config.setOtaManager(manager);
            tasks.add(new SingleUpgradeModule(config));
        }

        // other下载配置
        String bleUrl = firmwareUpdateBean.getFilePath();
        if (bleUrl != null && !bleUrl.isEmpty()) {
            RomUpdateConfig config = new RomUpdateConfig();
            config.setMac(BleUtil.normalizeMacAddress(mac));
            config.setUrl(bleUrl);
            config.setContext(BluetoothDeviceManager.getInstance().getContext());
            config.setFileName(bleUrl.substring(bleUrl.lastIndexOf(File.separator) + 1));
            config.setOtaType(OtaType.OTHER);
            IOtaManager manager = upgradeModels.get(OtaType.OTHER);
            if (manager == null) {
                // Clears the MCU task queued above as well, so when OTHER has no manager neither
                // part runs.
                tasks.clear();
                upgradeFailed(new Throwable("Unknown Other Upgrade module!"));
                return;
            }
            config.setOtaManager(manager);
            tasks.add(new SingleUpgradeModule(config));
        }
        // Both file paths empty means there is nothing to flash.
        if (tasks.size() == 0) {
            deviceUpgrade.upgradeFailed(new Exception("Server error"));
        }
    }

    @Override
    public void upgradeProgress(int progress) {
        // Integer division that needs update to have set a non-zero taskCounts first, or it throws
        // ArithmeticException; with a single task the value passes through unchanged.
        int totalProgress = progress / taskCounts;
        // After the first task is polled, progress is rescaled. With two tasks, the second at 40
        // gives (40 + 100) / 2 = 70. The first task's progress is divided by the task count.
        if (tasks.size() != taskCounts) {
            totalProgress = (progress + 100) / taskCounts;
        }
        deviceUpgrade.upgradeProgress(totalProgress);
        Logc.e("------------ progress --------------" + progress);
    }

    @Override
    public void upgradeSuccess() {
        // 去掉已升级成功的model
        tasks.poll();
        if (tasks.size() > 0) {
            tasks.peek().startDeviceUpgrade(deviceBean, firmwareUpdateBean);
        } else {
            deviceUpgrade.upgradeSuccess();
        }
    }

    @Override
    public void upgradeFailed(Throwable e) {
        // The queue is left as it is, so the remaining tasks never start.
        deviceUpgrade.upgradeFailed(e);
    }

    public void registerUpgradeModel(OtaType otaType, IOtaManager iOtaManager) {
        // A second registration for the same type replaces the first.
        if (upgradeModels.containsKey(otaType)) {
            upgradeModels.remove(otaType);
        }
        upgradeModels.put(otaType, iOtaManager);
    }

}
