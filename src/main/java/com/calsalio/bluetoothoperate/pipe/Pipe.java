/*
 * Base class for one GATT characteristic channel. init checks its arguments, looks up the service,
 * characteristic and optional descriptor named in the UuidPacket, points callbackWrapper at this
 * pipe, and calls start, which subclasses override. The InitCallBack hears at most one outcome,
 * ready or failed, because both paths clear it. Commands wait in cmdQueue sorted by due time and
 * are signalled with MSG_FILL_DATA. Device results come back through onSuccess and onFailure to
 * the current command's callback. enqueue and sendCmdDelayed use the handler that subclasses
 * create.
 */
package com.calsalio.bluetoothoperate.pipe;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Message;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.common.CallbackWrapper;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.pipe.listener.InitCallBack;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Description :send read requests to remote  device ; write data to the device; turn on notification channel
 */

public abstract class Pipe implements IBleCallback<byte[]>, InitCallBack {
    /**
     * These are the message codes the subclass handlers act on; DEFAULT_TIMEOUT is in
     * milliseconds.
     */
    public final int MSG_TIMEOUT = -1;
    public final int MSG_FILL_DATA = 1;
    public final int DEFAULT_TIMEOUT = 10000;


    protected Handler handler;
    protected int timeout = DEFAULT_TIMEOUT;
    protected ArrayList<CmdInfo> cmdQueue = new ArrayList<>();
    protected CmdInfo currentCmd = null;
    protected InitCallBack initCallBack; // initialization callback
    protected boolean paused = true; //  the channel is disabled
    protected UuidPacket uuidPacket;
    protected ViseBluetooth bluetooth;

    protected BluetoothGatt gatt;
    protected BluetoothGattCharacteristic characteristic;
    protected BluetoothGattDescriptor descriptor;
    public CallbackWrapper callbackWrapper;

    public Pipe(UuidPacket uuidPacket) {
        if (null == uuidPacket) {
            throw new NullPointerException("uuidPacket  is null !");
        }
        this.uuidPacket = uuidPacket;
        bluetooth = ViseBluetooth.getInstance();
        callbackWrapper = new CallbackWrapper();
    }

    public void init(BluetoothGatt bluetoothGatt, InitCallBack callBack) {

        if (null == callBack) {
            throw new NullPointerException("initCallBack  is null !");
        }
        if (null == bluetoothGatt) {
            throw new NullPointerException("bluetoothGatt  is null !");
        }

        this.initCallBack = callBack;
        this.gatt = bluetoothGatt;
        // A failed lookup calls onInitFailed and clears initCallBack, but start still runs, and
        // its later outcome no longer reaches the caller.
        bindCharacteristic(bluetoothGatt, uuidPacket);

        callbackWrapper.setCallback(this);
        callbackWrapper.setCharacteristic(characteristic);
        start();
    }

    @TargetApi(18)
    public Pipe bindCharacteristic(BluetoothGatt gatt, UuidPacket uuidPacket) {
        // Service and characteristic UUIDs are required. The descriptor is looked up only when its
        // UUID is non-empty, and a missing descriptor fails init although the characteristic stays
        // bound.
        if (uuidPacket.isInvalid()) {
            onInitFailed("can't init the pipe!");
            return this;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(uuidPacket.getServiceUuid()));
        if (null == service) {
            onInitFailed("service is null !");
        } else {
            characteristic = service.getCharacteristic(UUID.fromString(uuidPacket.getCharacteristicUuid()));
            if (characteristic == null) {
                onInitFailed("characteristic is null!");
            } else {
                if (uuidPacket.getDescriptorUuid() != null && !uuidPacket.getDescriptorUuid().isEmpty()) {
                    descriptor = characteristic.getDescriptor(UUID.fromString(uuidPacket.getDescriptorUuid()));
                    if (null == descriptor) {
                        onInitFailed(uuidPacket.getDescriptorUuid() + " --- descriptor is null!");
                    }
                }
                callbackWrapper.setCharacteristic(characteristic);
                callbackWrapper.setCallback(this);
            }
        }
        return this;
    }


    /**
     * The delay is the command's timeout if positive, otherwise 10000 ms, and the timeout field
     * is overwritten.
     */
    protected synchronized void sendCmdDelayed(CmdInfo cmdInfo, int what) {
        Message msg = handler.obtainMessage(what, cmdInfo);
        timeout = cmdInfo.getTimeout() > 0 ? cmdInfo.getTimeout() : DEFAULT_TIMEOUT;
        handler.sendMessageDelayed(msg, timeout);
    }

    protected void enqueue(CmdInfo cmd, int t) {
        if (cmd != null) {
            // Due time is now plus t milliseconds.
            long timestamp = System.currentTimeMillis() + t;

            cmd.setTimestamp(timestamp);

            /* cmdQueue + cmd (ordered by timestamp)*/
            int len = cmdQueue.size();
            int index = 0;
            // The command goes in before the first entry due strictly later, so equal times keep
            // arrival order: with due times [100, 200, 200], a command due at 200 goes last and
            // one due at 150 goes at index 1.
            for (; index < len; index++) {
                if (timestamp < cmdQueue.get(index).getTimestamp()) {
                    cmdQueue.add(index, cmd);
                    cmd = null;
                    break;
                }
            }
            if (cmd != null) {
                cmdQueue.add(cmd);
            }

            // This only wakes the handler, which decides whether anything can be sent yet.
            handler.sendEmptyMessage(MSG_FILL_DATA);
        }

    }

    protected void enqueueDelay(long timeDelay) {

        // The busy flag marks a placeholder with no callback; ReadPipe uses it to hand the result
        // to a blocking reader.
        CmdInfo delayCmd = new CmdInfo();
        // The base is the placeholder's own initial timestamp, not the clock reading that enqueue
        // uses.
        long timestamp = timeDelay + delayCmd.getTimestamp();

        delayCmd.setTimestamp(timestamp);
        delayCmd.setBusy(true);

        /* cmdQueue + cmd (ordered by timestamp)*/
        int len = cmdQueue.size(), i = 0;
        for (; i < len; i++) {
            if (timestamp < cmdQueue.get(i).getTimestamp()) {
                cmdQueue.add(i, delayCmd);
                delayCmd = null;
                break;
            }
        }
        if (delayCmd != null) {
            cmdQueue.add(delayCmd);
        }
        handler.sendEmptyMessage(MSG_FILL_DATA);
    }

    public void reset() {
        currentCmd = null;
        cmdQueue.clear();
    }

    @Override
    public void onSuccess(byte[] data, int extra) {
        if (currentCmd != null && currentCmd.getCallback() != null) {
            currentCmd.getCallback().onSuccess(data, extra);
        }
    }

    @Override
    public void onFailure(BleException exception) {
        if (currentCmd != null && currentCmd.getCallback() != null) {
            // The exception is tagged with the command so the callback can tell which one failed.
            currentCmd.getCallback().onFailure(exception.setTag(currentCmd));
        }
    }

    /**
     * Without a subclass override the pipe reports ready at once.
     */
    protected void start() {
        paused = false;
        onPipeReady(this);
    }

    @Override
    public void onPipeReady(Pipe pipe) {
        if (initCallBack != null) {
            initCallBack.onPipeReady(pipe);
            initCallBack = null;
        }
    }

    @Override
    public void onInitFailed(String msg) {

        if (initCallBack != null) {
            initCallBack.onInitFailed(msg);
            initCallBack = null;
        }
    }

    /**
     * Drops queued commands and every pending message and posted task but keeps currentCmd; reset
     * clears currentCmd but leaves handler messages.
     */
    public void stop() {
        paused = true;
        if (cmdQueue.size() > 0) {
            cmdQueue.clear();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Delays that do not come from a command, such as the init timeout, use this value as is;
     * sendCmdDelayed overwrites it with each command's own timeout.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        return uuidPacket.getCharacteristicUuid();
    }
}
