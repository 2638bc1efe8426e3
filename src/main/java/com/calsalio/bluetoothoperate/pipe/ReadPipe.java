package com.calsalio.bluetoothoperate.pipe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.common.DataType;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.OtherException;
import com.calsalio.bluetoothbase.exception.TimeoutException;
import com.calsalio.bluetoothoperate.mode.CmdInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads one queued command at a time. The reading flag blocks the next read until onSuccess or
 * onFailure clears it.
 */
public class ReadPipe extends Pipe {
    private AtomicBoolean reading = new AtomicBoolean(false);
    private byte[] data;

    public ReadPipe(UuidPacket uuidPacket) {
        super(uuidPacket);
        callbackWrapper.setDataType(DataType.READ);
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_FILL_DATA) {
                    // While paused the command stays queued; start posts a fill for it.
                    if (paused) {
                        return;
                    }

                    if (reading.get() || cmdQueue.size() == 0) {
                        return;
                    }
                    // Marks a read as in flight, so later MSG_FILL_DATA messages return early
                    // until onSuccess or onFailure.
                    reading.set(true);

                    currentCmd = cmdQueue.remove(0);
                    boolean result = bluetooth.readCharacteristic(gatt, characteristic, callbackWrapper);
                    if (!result) {
                        // The read request was refused: the command gets the failure and the slot
                        // is freed for the next one.
                        onFailure(new OtherException("read fail ！"));
                        currentCmd = null;
                        reading.set(false);
                    } else {
                        // Arms MSG_TIMEOUT for the command's timeout, or 10000 ms if
                        // that is not positive.
                        sendCmdDelayed(currentCmd, MSG_TIMEOUT);
                    }
                }
                if (msg.what == MSG_TIMEOUT) {
                    onFailure(new TimeoutException());
                }
            }
        };
    }

    @Override
    protected void start() {
        super.start();
        handler.sendEmptyMessage(MSG_FILL_DATA);
    }

    /**
     * The timeout also serves as the queue delay.
     */
    public void read(CmdInfo cmd) {
        enqueue(cmd, cmd.getTimeout());
    }

    /**
     * Queues a busy placeholder. onSuccess stores a copy of the value and notifies; null is
     * returned if nothing was stored.
     */
    public byte[] readBlocking() throws Exception {
        synchronized (this) {
            enqueueDelay(0L);
            this.wait();
        }
        return data == null ? null : data.clone();
    }

    @Override
    public void onSuccess(byte[] data, int extra) {
        handler.removeMessages(MSG_TIMEOUT);
        reading.set(false);

        // A busy command comes from readBlocking, so the value is handed to the waiting caller
        // rather than to a callback.
        if (currentCmd.getBusyState().get()) {
            bluetooth.removeCallback(callbackWrapper);
            synchronized (this) {
                this.data = data.clone();
                this.notify();
            }
        } else {
            // The command's callback receives the command, with the value in extra, not the raw
            // bytes.
            currentCmd.setExtra(data);
            currentCmd.getCallback().onSuccess(currentCmd, extra);
        }
        handler.sendEmptyMessage(MSG_FILL_DATA);
    }

    @Override
    public void onFailure(BleException exception) {
        // Every failure, including timeouts, is reported as a generic read failure tagged with the
        // command.
        if (currentCmd.getCallback() != null) {
            currentCmd.getCallback().onFailure(new OtherException("read fail ！").setTag(currentCmd));
        }
        handler.removeMessages(MSG_TIMEOUT);
        reading.set(false);
        handler.sendEmptyMessage(MSG_FILL_DATA);
    }

    @Override
    public void reset() {
        super.reset();
        handler.removeMessages(MSG_TIMEOUT);
        reading.set(false);
        // An empty array rather than null, so a later blocking read does not return a stale value.
        this.data = new byte[0];
    }
}
