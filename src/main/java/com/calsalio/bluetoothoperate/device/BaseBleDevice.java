/*
 * Sends a byte payload to the connected device as a timed series of small packets, and forwards
 * reads, notify setup and received data to the shared ViseBluetooth instance and to HookManager.
 * sendData cuts the payload into packets of at most 20 bytes with splitPackets and queues them in
 * dataQueue. It then posts sendTask to a main-looper handler, and sendNextPacket writes one packet
 * per run and reposts itself every sendIntervalMs until no SEND packet is left. The callback and
 * optional characteristic stored by sendData serve every packet of that payload. release empties
 * the queue, drops the handler and releases ViseBluetooth, after which sendData no longer
 * transmits.
 */
package com.calsalio.bluetoothoperate.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.exception.OtherException;
import com.calsalio.bluetoothbase.utils.HookManager;
import com.calsalio.bluetoothoperate.listener.IReceiveCallback;
import com.calsalio.bluetoothoperate.mode.DataInfo;

import java.util.LinkedList;
import java.util.Queue;

public abstract class BaseBleDevice {

    protected Queue<DataInfo>       dataQueue;
    /**
     * Delay between packet writes. The next packet is posted on this timer and does not wait for
     * the previous write to be confirmed.
     */
    protected int                   sendIntervalMs                = 100;
    /**
     * With bufferLength 0 the buffer is an empty array, and MSG_CLEAR_BUFFER recreates it at that
     * same length.
     */
    protected int                   bufferLength                  = 0;
    protected byte[]                buffer                        = new byte[bufferLength];
    protected int                   bufferOffset                  = 0;
    protected IBleCallback          callback;
    /**
     * Once the three-argument sendData sets this, it stays set, so later two-argument calls also
     * write to it instead of the ViseBluetooth default.
     */
    protected BluetoothGattCharacteristic characteristic;

    protected ViseBluetooth         viseBluetooth;

    public BaseBleDevice() {
        dataQueue = new LinkedList<DataInfo>();
	    viseBluetooth = ViseBluetooth.getInstance();
    }

    protected static final int MSG_CLEAR_BUFFER = 0;
    /**
     * Bound to the main looper, so sendTask and every packet write run on the main thread whatever
     * thread calls sendData.
     */
    protected Handler              handler                       = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Arrives three seconds after each sendData call; it resets bufferOffset to 0 and
            // replaces buffer with a fresh array of bufferLength.
            if (msg.what == MSG_CLEAR_BUFFER) {
                bufferOffset = 0;
                buffer = new byte[bufferLength];
            }
        }
    };

    /**
     * 获取蓝牙通信单元（管家）
     *
     * @return
     */
    public ViseBluetooth getViseBluetooth() {
        return viseBluetooth;
    }

    public void sendData(IBleCallback bleCallback, byte[] bytes) {
        onSendProgress(bytes, 0);
        callback = bleCallback;
        // onSendProgress has already run at this point, so an override receives the null or empty
        // array before this exception is thrown.
        if (bytes == null || bytes.length == 0) {
            throw new NullPointerException("this data is null or empty!");
        }
        if (dataQueue != null && handler != null) {
            // The queue is replaced, not appended to. A sendData call made while an earlier
            // payload is still going drops that payload's unsent packets, and removeCallbacks
            // cancels its pending sendTask so only one send chain runs.
            dataQueue.clear();
            dataQueue = splitPackets(bytes);
            handler.removeCallbacks(sendTask);
            handler.post(sendTask);
            handler.sendEmptyMessageDelayed(MSG_CLEAR_BUFFER, 3 * 1000L);
        }
    }

    public void sendData(BluetoothGattCharacteristic characteristic, IBleCallback bleCallback, byte[] bytes) {
        // This path reaches onSendProgress(bytes, 0) twice: once here and once in the two-argument
        // sendData.
        onSendProgress(bytes, 0);
        this.characteristic = characteristic;
        sendData(bleCallback, bytes);
    }

    public void enableNotify(IBleCallback bleCallback, boolean isIndication) {
        if (viseBluetooth != null) {
            viseBluetooth.enableNotify(bleCallback, isIndication);
        }
    }

    public void enableNotify(BluetoothGattCharacteristic characteristic, IBleCallback bleCallback, boolean isIndication) {
        if (viseBluetooth != null) {
            viseBluetooth.enableNotify(characteristic, bleCallback, isIndication);
        }
    }

    public void readData(IBleCallback bleCallback) {
        if (viseBluetooth != null) {
            viseBluetooth.readCharacteristic(bleCallback);
        }
    }

    public void readData(BluetoothGattCharacteristic characteristic, IBleCallback bleCallback) {
        if (viseBluetooth != null) {
            viseBluetooth.readCharacteristic(characteristic, bleCallback);
        }
    }

    public void onSendProgress(byte[] bytes, int percentage) {

    }

    public abstract void receive(byte[] bytes, IReceiveCallback<String> callbackString);

    public void dispatchReceived(byte[] bytes) {
        HookManager.getInstance().onReceive(bytes);
    }

    public void release() {
        // The queue is set to null only when it still holds packets; an empty queue stays in
        // place.
        if (dataQueue != null && dataQueue.size() > 0) {
            dataQueue.clear();
            dataQueue = null;
        }

        if (handler != null) {
            // Checked again inside the lock, so two concurrent release calls cannot both act on
            // the handler. removeCallbacksAndMessages(null) also drops a pending MSG_CLEAR_BUFFER.
            synchronized (handler) {
                if (handler != null) {
                    handler.removeCallbacks(sendTask);
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
            }
        }
        if (viseBluetooth != null) {
            viseBluetooth.release();
        }
    }

    protected Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            sendNextPacket();
        }
    };

    /** Splits the data into packets of at most 20 bytes. */
    protected Queue<DataInfo> splitPackets(byte[] data) {
        Queue<DataInfo> dataQueue = new LinkedList<>();
        if (data != null) {
            int offset = 0;
            do {
                // remain copies the whole unsent tail on every pass, but only its first 20 bytes
                // are used when more than 20 remain. Example: 45 bytes give packets of 20, 20 and
                // 5 bytes, with offset going 0, 20, 40, 45.
                byte[] remain = new byte[data.length - offset];
                System.arraycopy(data, offset, remain, 0, data.length - offset);
                byte[] piece;
                if (remain.length <= 20) {
                    piece = new byte[remain.length];
                    System.arraycopy(remain, 0, piece, 0, remain.length);
                    offset = offset + piece.length;
                } else {
                    piece = new byte[20];
                    System.arraycopy(data, offset, piece, 0, 20);
                    offset = offset + 20;
                }
                DataInfo dataInfo = new DataInfo();
                dataInfo.setBytes(piece);
                dataInfo.setDataType(DataInfo.DataType.SEND);
                dataQueue.offer(dataInfo);
            } while (offset < data.length);
        }
        return dataQueue;
    }

    private void sendNextPacket() {
        if (callback == null) {
            throw new NullPointerException("this bleCallback is null!");
        }
        if (dataQueue != null && !dataQueue.isEmpty()) {
            DataInfo dataInfo = dataQueue.poll();
            if (dataInfo != null && dataInfo.getDataType() == DataInfo.DataType.SEND) {
                if (viseBluetooth != null) {
                    if (characteristic != null) {
                        viseBluetooth.writeCharacteristic(characteristic, dataInfo.getBytes(), callback);
                    } else {
                        viseBluetooth.writeCharacteristic(dataInfo.getBytes(), callback);
                    }
                }
                // Reposts only while the next queued item is a SEND packet, so the chain stops
                // after the last packet without calling onFailure.
                if (dataQueue.peek() != null && dataQueue.peek().getDataType() == DataInfo.DataType.SEND) {
                    handler.postDelayed(sendTask, sendIntervalMs);
                }
            } else {
                // Packets built by splitPackets are always SEND. This branch and the empty-queue
                // branch below report to the callback instead of throwing.
                callback.onFailure(new OtherException("this dataType is not send!"));
            }
        } else {
            callback.onFailure(new OtherException("this Queue is empty!"));
        }
    }

}
