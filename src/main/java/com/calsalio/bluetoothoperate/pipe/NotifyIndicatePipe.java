/*
 * Switches on a notify or indicate channel and then receives the data it reports. start registers
 * callbackWrapper for incoming data, enables the channel through a separate notifyWrapper whose
 * callback reports ready or failure, and arms a timeout. Whichever of ready, failure or timeout
 * comes first reaches the InitCallBack, and notifyWrapper is unregistered on each of these paths.
 * The handler runs on the looper of the thread that constructs the pipe.
 */
package com.calsalio.bluetoothoperate.pipe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.common.CallbackWrapper;
import com.calsalio.bluetoothbase.common.DataType;
import com.calsalio.bluetoothbase.exception.BleException;

/**
 * Description : channel : active data report;
 * init : set notify or indicate, turn on/off notification from a remote device
 */

public class NotifyIndicatePipe extends InDataPipe {
    private CallbackWrapper notifyWrapper; // used to enable the channel's notification

    public NotifyIndicatePipe(UuidPacket uuidPacket, boolean isIndication) {
        super(uuidPacket);
        this.isIndication = isIndication;
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The timeout is reported only while init is still pending, because
                    // initCallBack is cleared after ready or failure.
                    case MSG_TIMEOUT:
                        synchronized (handler) {
                            if (initCallBack != null) {
                                onInitFailed("!!!time out!!!");
                            }
                            break;
                        }
                }
            }
        };
    }

    @Override
    protected void start() {
        // The data wrapper stays registered until reset; notifyWrapper lives only until the
        // channel is enabled or fails.
        callbackWrapper.setDataType(DataType.IN);
        bluetooth.addCallback(callbackWrapper);
        notifyWrapper = new CallbackWrapper()
                .setCallback(callback)
                .setDescriptor(descriptor)
                .setDataType(DataType.OUT);
        boolean result =  enableChannel(notifyWrapper ,isIndication);
        if(!result) {
            onInitFailed("enable fail!");
        } else {
            // The init timeout is the timeout field, 10000 ms unless setTimeout changed it.
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeout);
        }
    }

    @Override
    protected boolean enableChannel(CallbackWrapper callback, boolean isIndication) {
        return bluetooth.enableCharacteristicNotification(gatt, characteristic, descriptor, callback, isIndication);
    }

    /**
     * Receives the result of enabling the channel; a success cancels the pending timeout before
     * the pipe is declared ready.
     */
    private IBleCallback callback = new IBleCallback() {
        @Override
        public void onSuccess(Object data, int extra) {
            handler.removeMessages(MSG_TIMEOUT);
            onPipeReady(NotifyIndicatePipe.this);
        }

        @Override
        public void onFailure(BleException exception) {
            onInitFailed(exception.getDescription());
        }
    };
    @Override
    public void onPipeReady(Pipe pipe) {
        super.onPipeReady(pipe);
        // Clearing paused marks the channel as live once it has been enabled.
        paused = false;
        bluetooth.removeCallback(notifyWrapper);
    }

    @Override
    public void onInitFailed(String msg) {
        super.onInitFailed(msg);
        bluetooth.removeCallback(notifyWrapper);
    }

    @Override
    public void reset() {
        super.reset();
        bluetooth.removeCallback(callbackWrapper);
    }
}
