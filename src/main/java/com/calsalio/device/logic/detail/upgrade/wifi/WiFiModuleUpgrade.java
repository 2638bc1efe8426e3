/*
 * Runs a Wi-Fi module firmware upgrade driven by the server: it requests the upgrade, polls
 * progress once a second on a background thread, and confirms success once progress reaches 100.
 * The volatile running flag is shared between the polling thread and the response callbacks.
 * Completion, status 3 or a request error clears the flag so the loop stops. release clears the
 * flag and interrupts the poller, which ends the thread even mid-sleep. Results reach the caller
 * only through the IDeviceUpgrade callbacks.
 */
package com.calsalio.device.logic.detail.upgrade.wifi;

import android.content.Context;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.detail.DeviceDetailPresent;
import com.calsalio.device.logic.detail.bean.FirewareUpdateProgressBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.upgrade.callback.IDeviceUpgrade;
import com.calsalio.device.logic.detail.upgrade.callback.IModuleUpgradeFactory;

import rx.functions.Action1;

public class WiFiModuleUpgrade implements IModuleUpgradeFactory<DeviceDetailPresent> {

    private IDeviceUpgrade deviceUpgrade;
    /**
     * Holds the current poller so release can interrupt it; each accepted confirmUpdate replaces
     * it with a new thread.
     */
    private Thread getprogressThread = null;
    private DeviceDetailPresent present;
    /**
     * Volatile because it is written in the response callbacks and read by the polling loop.
     */
    private volatile boolean running = true;

    @Override
    public void initUiUpgrade(Context context, IDeviceUpgrade deviceUpgrade, DeviceDetailPresent present) {
        this.deviceUpgrade = deviceUpgrade;
        this.present = present;
    }

    @Override
    public void startDeviceUpgrade(DeviceBean deviceBean, FirmwareUpdateBean firewareUpdateBean) {
        // The checks run in this order so that every reportable failure reaches deviceUpgrade;
        // without deviceUpgrade the call returns without reporting.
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

        if (deviceBean == null) {
            deviceUpgrade.upgradeFailed(new Exception("deviceBean is null"));
            return;
        }

        if (firewareUpdateBean == null) {
            deviceUpgrade.upgradeFailed(new Exception("firewareUpdateBean is null"));
            return;
        }

        final String deviceId = deviceBean.getDeviceId();
        final String moduleType = String.valueOf(deviceBean.getModuleType());
        final String versionId = String.valueOf(firewareUpdateBean.getDeviceVersionId());

        // Reset to true because an earlier release or terminal result may have left it false,
        // which would make the new poller exit at once.
        running = true;
        present.mModel.confirmUpdate(deviceId, moduleType, versionId).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((ApiResult) o);
                    }

                    public void handleResult(ApiResult result) {
                        // Code 0 starts polling; a non-zero code fails with the server message, a
                        // null result with "result error", and a request error wraps the
                        // throwable.
                        if (result != null) {
                            if (result.getCode() == 0) {
                                getProgress(deviceId, versionId);
                            } else {
                                deviceUpgrade.upgradeFailed(new Exception(result.getMsg()));
                            }
                        } else {
                            deviceUpgrade.upgradeFailed(new Exception("result error"));
                        }
                    }
                }
                , new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable e) {
                        deviceUpgrade.upgradeFailed(new Exception(e));
                    }
                });
    }

    @Override
    public void release() {
        // The flag is cleared first so a poller woken by the interrupt, or one between sleeps,
        // does not run another pass.
        running = false;
        if (getprogressThread != null) {
            getprogressThread.interrupt();
            getprogressThread = null;
        }
    }

    /**
     * Each pass sends one progress request and then sleeps 1000 ms. The loop ends when running is
     * false at the top of a pass, and an interrupt during the sleep ends the thread through the
     * catch.
     */
    private void getProgress(final String deviceId, final String versionId) {
        getprogressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (running) {
                        // 根据接口获取升级进度
                        present.mModel.firewareUpdateProgress(deviceId, versionId).subscribe(new Action1() {
                                    @Override
                                    public void call(Object o) {
                                        handleProgress((ApiResult<FirewareUpdateProgressBean>) o);
                                    }

                                    public void handleProgress(ApiResult<FirewareUpdateProgressBean> result) {
                                        // Responses with a non-zero code or no data are ignored,
                                        // and polling continues.
                                        if (result != null && result.getCode() == 0) {
                                            if (deviceUpgrade != null && result.getData() != null) {
                                                deviceUpgrade.upgradeProgress(result.getData().getProgress());
                                            }

                                            FirewareUpdateProgressBean dataBean = result.getData();
                                            if (dataBean != null) {
                                                int process = dataBean.getProgress();
                                                int status = dataBean.getUpgradeStatus();
                                                // Progress 100 is checked before the status, so, for
                                                // example, progress 100 with status 3 still goes to
                                                // confirmation.
                                                if (process == 100) {//升级完成,通知接口升级成功
                                                    // Only the first 100 report triggers a confirmation,
                                                    // because clearing running here stops any later
                                                    // response from calling checkStatus again.
                                                    if (running) {
                                                        running = false;
                                                        checkStatus(deviceId, versionId);
                                                    }
                                                } else if (status == 3) {//升级失败
                                                    if (deviceUpgrade != null) {
                                                        running = false;
                                                        deviceUpgrade.upgradeFailed(new Exception(""));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                , new Action1() {
                                    @Override
                                    public void call(Object o) {
                                        handleError((Throwable) o);
                                    }

                                    // When a callback is set, a progress request error stops
                                    // polling and passes the throwable through unchanged.
                                    public void handleError(Throwable e) {
                                        if (deviceUpgrade != null) {
                                            running = false;
                                            deviceUpgrade.upgradeFailed(e);
                                        }
                                    }
                                });
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    // Reached when release interrupts the thread during its sleep; the thread then
                    // ends.
                    e.printStackTrace();
                }
            }
        }, "getProgress");
        getprogressThread.start();
    }

    /**
     * Confirms the finished version with the server. Code 0 reports success; anything else reports
     * the server message or "result error", and a request error reports the throwable. When called
     * from the poller, running is already false.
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
                            running = false;
                            if (deviceUpgrade != null) {
                                deviceUpgrade.upgradeSuccess();
                            }
                        } else {
                            running = false;
                            if (deviceUpgrade != null) {
                                deviceUpgrade.upgradeFailed(new Exception(result != null ? result.getMsg() : "result error"));
                            }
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
                            running = false;
                            deviceUpgrade.upgradeFailed(e);
                        }
                    }
                });
    }
}
