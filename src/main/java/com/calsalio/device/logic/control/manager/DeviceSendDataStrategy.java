package com.calsalio.device.logic.control.manager;

import android.os.Handler;
import android.os.Looper;

import com.calsalio.device.logic.control.bean.SendPacketData;
import com.calsalio.device.logic.control.callback.ISendDataStrategyCb;

/**
 * Spaces out sends. A value arriving within INTERVAL of mFirstTime is held and sent after
 * INTERVAL, keeping only the latest held value; any other value goes straight to
 * sendDataStrategyCb.
 */
public class DeviceSendDataStrategy {
    private ISendDataStrategyCb sendDataStrategyCb;

    private long mFirstTime = 0L;

    private Handler mHander;

    private final int INTERVAL = 1000;

    private SendDataRunnable sendDataRunable;

    public DeviceSendDataStrategy() {
        mHander = new Handler(Looper.getMainLooper());
        sendDataRunable = new SendDataRunnable();
    }

    public DeviceSendDataStrategy(ISendDataStrategyCb callBack) {
        this();
        sendDataStrategyCb = callBack;
    }

    public void addFilter(SendPacketData value) {
        long now = System.currentTimeMillis();
        if (now - mFirstTime <= INTERVAL) {
            mFirstTime = now;
            sendDataRunable.setData(value);
            // Removing the pending run first restarts the delay, so a burst collapses into one
            // delayed check.
            mHander.removeCallbacks(sendDataRunable);
            mHander.postDelayed(sendDataRunable, INTERVAL);
        } else {
            mFirstTime = now;
            if (sendDataStrategyCb != null) {
                sendDataStrategyCb.filterData(value);
            }
        }
    }


    /**
     * 设置回调用于发送数据
     */
    public void setSendDataStrategyCb(ISendDataStrategyCb sendDataStrategyCb) {
        this.sendDataStrategyCb = sendDataStrategyCb;
    }


    class SendDataRunnable implements Runnable {
        private SendPacketData data;

        public void setData(SendPacketData data) {
            this.data = data;
        }

        /**
         * Replays the held value through addFilter with the window cleared, so the latest held
         * value is sent and starts a new window.
         */
        @Override
        public void run() {
            if (data != null) {
                mFirstTime = 0L;
                addFilter(data);
            }
        }
    }

}
