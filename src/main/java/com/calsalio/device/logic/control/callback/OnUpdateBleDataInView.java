/*
 * Dispatches device reports to the main thread: each public update method posts a Runnable to a
 * Handler on the main looper, and that Runnable calls the matching abstract hook a subclass
 * implements. The stop flag only suppresses data and JSON updates; status, error, ready and power
 * events are posted regardless of it.
 */
package com.calsalio.device.logic.control.callback;

import android.os.Handler;
import android.os.Looper;

import com.calsalio.device.logic.control.manager.BleStatusEnum;

/**
 * 统一设备上报的数据进行分发
 */

public abstract class OnUpdateBleDataInView {
    /**
     * Bound to the main looper in the constructor, so the hooks run on the UI thread whichever
     * thread calls the update methods.
     */
    private Handler mDelivery;
    private boolean bStopUpdateView;//标志是否需要停止刷新

    protected abstract void onUpdateData(int cmd, byte[] data);

    protected abstract void onUpdateJson(int cmd, String json);

    protected abstract void onDeviceOffline();

    protected abstract void onDeviceReconnect();



    protected abstract void onDeviceOnline();

    protected abstract void onDeviceError(String error);


    protected abstract void onDeviceOk(String macc);

    protected abstract void onPowerChange(int power);

    public OnUpdateBleDataInView() {
        this.bStopUpdateView = false;
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * The flag is read when an update is posted, not when it runs, so updates already queued still
     * reach their hooks after stopping.
     */
    public void setUpdateViewStatus(boolean bStopUpdateView) {
        this.bStopUpdateView = bStopUpdateView;
    }

    public void updateData(final int cmd, final byte[] data) {
        if (bStopUpdateView)
            return;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onUpdateData(cmd, data);
            }
        });
    }

    public void updateJson(final int cmd, final String jsonStr) {
        if (bStopUpdateView)
            return;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onUpdateJson(cmd, jsonStr);
            }
        });
    }


    /**
     * Only OFFLINE, ONLINE and RECONNECT post anything; any other status, and null, are ignored.
     */
    public void updateDeviceStatus(BleStatusEnum deviceStatus) {
        if (deviceStatus == BleStatusEnum.OFFLINE) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceOffline();
                }
            });
        } else if (deviceStatus == BleStatusEnum.ONLINE) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceOnline();
                }
            });

        } else if (deviceStatus == BleStatusEnum.RECONNECT) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceReconnect();
                }
            });
        }
    }


    /**
     * A null error is dropped without posting; updateDevicePower has no such check.
     */
    public void updateDeviceError(final String error) {
        if (error == null) {
            return;
        }

        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onDeviceError(error);
            }
        });
    }

    /**
     * A null MAC is dropped without posting; otherwise onDeviceOk receives the MAC on the main
     * thread.
     */
    public void updateDeviceReady(final String mac) {
        if (mac == null) {
            return;
        }
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onDeviceOk(mac);
            }
        });
    }

    /**
     * Posted for every value, including zero or negative ones, and the stop flag is not checked.
     */
    public void updateDevicePower(final int power) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onPowerChange(power);
            }
        });
    }

}
