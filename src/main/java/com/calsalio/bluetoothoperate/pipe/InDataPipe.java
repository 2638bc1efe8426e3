/*
 * Base for pipes that receive data. Each incoming chunk goes to the current command's callback
 * through Pipe.onSuccess, then to every callback added here, and is then appended to a 2048-byte
 * buffer that getData copies out. Only onFailure empties the buffer in this class, and subclasses
 * supply enableChannel to switch the channel on.
 */
package com.calsalio.bluetoothoperate.pipe;

import android.os.Message;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.common.CallbackWrapper;
import com.calsalio.bluetoothbase.exception.BleException;

import java.util.ArrayList;

/**
 * Description : input Data Pipe that process input Data
 */

public abstract class InDataPipe  extends Pipe {
    protected  final int bufferSize = 2048;
    protected  byte[] buffer = new byte[bufferSize];

    protected boolean isIndication;
    protected int dataLength = 0;
    protected ArrayList<IBleCallback> callbacks ;

    public InDataPipe(UuidPacket uuidPacket) {
        super(uuidPacket);
        isIndication = true;
        callbacks = new ArrayList<>();
    }

    /**
     * A null or already added callback is ignored; this is returned for chaining.
     */
    public Pipe addCallback(IBleCallback callback) {
        if(callback != null && !callbacks.contains(callback)){
            callbacks.add(callback);
        }
        return this;
    }
    protected byte[] getData() {
        byte[] data = new byte[dataLength];
        System.arraycopy(buffer, 0, data, 0,dataLength);
        return data;
    }
    protected abstract boolean enableChannel(CallbackWrapper callback, boolean isIndication);

    @Override
    public void onSuccess(byte[] data, int extra) {
        super.onSuccess(data, extra);
        for(IBleCallback callback : callbacks){
            callback.onSuccess(data,extra);
        }
        // A chunk that would overflow the buffer is still delivered to the callbacks but is not
        // stored.
        if(data.length + dataLength <= buffer.length) {
            System.arraycopy(data, 0, buffer, dataLength, data.length);
            dataLength += data.length;
        }
    }

    @Override
    public void onFailure(BleException exception) {
        super.onFailure(exception);
        buffer = new byte[bufferSize];
        dataLength = 0;
    }

    protected synchronized void sendCallbackDelayed(IBleCallback callback, int what){
        // The delay is the timeout field.
        Message msg = handler.obtainMessage(what, callback);
        handler.sendMessageDelayed(msg, timeout);
    }
}
