/*
 * Drives one measurement session over the shared AudioManager. startListening routes every device
 * response into handleResponse, and selectPart records the chosen region and sends command 48. The
 * device then reports through message types 16, 49, 64 and 80. The proxy acknowledges type 64 with
 * command 65 and type 80 with command 81. The locked flag means that after one reading is
 * reported, further type-80 messages go to onError until a matching type-64 reply arrives.
 * partIndex and level persist between responses. Each non-null response ends with a battery check
 * on level.
 */
package com.calsalio.audio.skin;

import android.content.Context;

import com.calsalio.audio.AudioManager;

import unnamed.Checks;
import unnamed.Command;
import unnamed.CommandCallback;
import unnamed.DeviceController;
import unnamed.Log2;
import unnamed.Response;
import unnamed.ResultListener;

public class AudioSkinProxy implements CommandCallback {
    Context context;
    AudioSkinListener statusListener;
    private AudioElectricityListener electricityListener;
    private boolean locked = false;
    private int partIndex;
    /**
     * Last battery level byte from the device, kept across responses so the check runs even on
     * messages that carry none.
     */
    private int level;

    public AudioSkinProxy(Context context, AudioSkinListener statusListener) {
        Checks.checkNotNull(context, "this context is null.");
        Checks.checkNotNull(statusListener, "this statusListener is null.");
        this.context = context;
        this.statusListener = statusListener;
    }

    public void startListening() {
        AudioManager.getInstance().setResultListener(new ResultListener() {
            @Override
            public void onResult(Response response) {
                // The raw response is handed to the device controller before any decoding, on
                // success and failure alike.
                DeviceController.getInstance(context).receive(response);
                if (response.code == Response.CODE_OK) {
                    handleResponse(response.data);
                } else {
                    statusListener.onError();
                }
            }
        });
    }

    public AudioSkinProxy setElectricityListener(AudioElectricityListener electricityListener) {
        this.electricityListener = electricityListener;
        return this;
    }

    public void selectPart(AudioPart audioPart) {
        Checks.checkNotNull(audioPart, "this audioPart is null.");
        this.partIndex = audioPart.getPartIndex();
        // Command 48 carries the part index as its single argument; the device's answer is decoded
        // in handleResponse as message type 64.
        AudioManager.getInstance().sendCommand(new Command((short) 48, (byte) partIndex).toBytes(), this);
    }

    public boolean isConnected() {
        return DeviceController.getInstance(context).isConnected();
    }

    @Override
    public void onResponse(byte[] bytes) {
        Log2.info("send command success.");
    }

    @Override
    public void onFailure(Throwable throwable) {
        Log2.info("send command fail.");
        statusListener.onError();
    }

    public void disconnect() {
        DeviceController.getInstance(context).disconnect();
    }

    /**
     * Byte 1 of the payload is the message type and byte 3 onward hold its values; unlisted types
     * change nothing but still run the battery check.
     */
    final void handleResponse(byte[] result) {
        if (result == null) {
            statusListener.onError();
            return;
        }
        byte msgType = result[1];
        if (msgType == 16) {
            level = result[3];
        } else if (msgType == 49) {
            level = result[3];
            statusListener.onStarted();
        } else if (msgType == 64) {
            // The device echoes the part in byte 3, and it counts only when a part was selected
            // and matches, so an unset partIndex of 0 always errors.
            if (partIndex > 0 && (result[3] & 0xFF) == partIndex) { // 收到当前所选部位的回调
                level = result[4];
                // Command 65 acknowledges the set reply, and clearing locked lets the next type-80
                // reading through.
                AudioManager.getInstance().sendCommand(new Command((short) 65).toBytes());
                statusListener.onSetSuccess();
                locked = false;
            } else {
                statusListener.onError();
            }
        } else if (msgType == 80) {
            byte part = result[3];
            // Byte 3 holds the part in its high four bits and a ready flag in bit 0; for example
            // 0x31 is part 3 with the flag set.
            byte partType = (byte) ((part & 0xFF) >> 4);
            // 高四位为部位
            if (!locked && partIndex > 0 && partType == partIndex && (part & 0x01) == 0x01 ) {//确保回调一次
                // Locking before sending acknowledgement 81 makes repeats of the same reading fall
                // to onError.
                locked = true;
                AudioManager.getInstance().sendCommand(new Command((short) 81).toBytes());
                // 计算数据
                int a = combineBytes((result[4] & 0xFF), (result[5] & 0xFF));
                // Each value is a big-endian 16-bit number; integer division by 10 drops the last
                // digit before scaling, so bytes 0x04 0xD2 (1234) give 123, then 12.3.
                int b = combineBytes((result[6] & 0xFF), (result[7] & 0xFF));
                float af = (a / 10) / 10.0f;
                float bf = (b / 10) / 10.0f;
                statusListener.onAudioValue(af, bf);

            } else {
                statusListener.onError();
            }
        }

        // 判断电量是否过低
        if (level > 8) {
            // Levels above 8 count as low battery: for example 9 triggers onLowElectricity and 8
            // triggers onNormalElectricity.
            if (electricityListener != null) {
                electricityListener.onLowElectricity();
            }
        } else {
            if (electricityListener != null) {
                electricityListener.onNormalElectricity();
            }
        }
    }

    /**
     * 两字节相加 dataByte0 * 256 + dataByte1
     */
    private int combineBytes(int dataByte0, int dataByte1) {
        // Example: 0x01 and 0x2C give 256 + 44 = 300; callers mask each byte to 0..255 first so
        // sign bits do not leak in.
        return (dataByte0 << 8) + dataByte1;
    }

}
