/*
 * Posts device reports to the main thread through a Handler on the main looper and calls the
 * abstract hook each report maps to. Run, warm and config updates honor the stop flag; error,
 * status and throwable reports are posted regardless of it. A posted Throwable goes to onError,
 * which subclasses may override; by default it prints the stack trace.
 */
package com.calsalio.device.logic.control.callback;

import android.os.Handler;
import android.os.Looper;

import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.log.Logc;

/**
 * 统一设备上报的数据进行分发
 */

public abstract class OnUpdateInView {
    private Handler mDelivery;
    private boolean bStopUpdateView;//标志是否需要停止刷新

    protected abstract void onUpdateRun(String str);


    protected abstract void onUpdateWarm(String str);

    protected abstract void onDeviceOffline();


    protected abstract void onDeviceOnline();

    protected abstract void onDeviceError(String str);

    protected abstract void onUpdateConfig(String str);

    public OnUpdateInView() {
        this.bStopUpdateView = false;
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Only updateConfig, updateRun and updateWarm read this flag, and they read it when called.
     */
    public void setUpdateViewStatus(boolean bStopUpdateView) {
        this.bStopUpdateView = bStopUpdateView;
    }

    public void updateConfig(final String str) {
        if (bStopUpdateView)
            return;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onUpdateConfig(str);
            }
        });
    }

    public void updateRun(final String str) {
        if (bStopUpdateView)
            return;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onUpdateRun(str);
            }
        });
    }

    public void updateWarm(final String str) {
        if (bStopUpdateView)
            return;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onUpdateWarm(str);
            }
        });
    }

    /**
     * Routes to onDeviceError even while the stop flag is set.
     */
    public void onNoThisDeviceError(final String jsonStr) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onDeviceError(jsonStr);
            }
        });
    }

    /**
     * A null throwable is ignored.
     */
    protected void onError(Throwable th) {
        if (th != null) {
            th.printStackTrace();
        }
    }

    public void onDeviceStatus(DeviceStatusEnum status) {

    }

    /**
     * Every status is logged, but only OFFLINE and SERVER_ONLINE post a hook; other values,
     * including null, produce only the first log line.
     */
    public void updateDeviceStatus(final DeviceStatusEnum deviceStatus) {
        Logc.i(" uu. updateDeviceStatus:" + deviceStatus);
        if (deviceStatus == DeviceStatusEnum.OFFLINE) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    Logc.i(" 大循环离线 updateDeviceStatus:" + deviceStatus);
                    onDeviceOffline();
                }
            });
        } else if (deviceStatus == DeviceStatusEnum.SERVER_ONLINE) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceOnline();
                }
            });
        }
    }


    /**
     * The throwable is handed to onError on the main thread even when it is null.
     */
    public void updateError(final Throwable th) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onError(th);
            }
        });
    }

}
