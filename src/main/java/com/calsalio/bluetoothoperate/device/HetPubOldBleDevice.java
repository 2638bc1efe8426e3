/*
 * Drives one BLE device over a framed command protocol. Requests are built with HetCmdAssemble or
 * HetOldCmdAssemble and written through sendData. Replies arrive as notifications that receive
 * stitches into frames. Each complete frame is split into a two-byte command type and a payload,
 * and dispatchResponse has the IBleModelParse turn the payload into JSON for the IReceiveCallback,
 * tagged with a TYPE_ code. Every operation sets viseBluetooth's characteristic UUIDs right before
 * it runs, and most requests store their callback in one shared sendCallback field that the latest
 * call replaces.
 */
package com.calsalio.bluetoothoperate.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.BleLog;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.assemble.HetOldCmdAssemble;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.listener.IBleModelParse;
import com.calsalio.bluetoothoperate.listener.IReceiveCallback;
import com.calsalio.bluetoothoperate.listener.ISendCallback;

import java.util.Arrays;

/**
 * Requires API 18, where Android's BluetoothGatt APIs appear; buffer, bufferOffset, bufferLength,
 * handler and viseBluetooth come from BaseBleDevice.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class HetPubOldBleDevice extends BaseBleDevice {

    // 解析类型
    public static final int TYPE_0 = 0;
    /**
     * Parse codes passed to modelParser and the receive callback: incoming frames use 0, 2, 3, 5,
     * 6, 8 and 10, and outgoing JSON uses 4, 6, 7, 9 and 10.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10;

    /**
     * May be null; then dispatch drops every frame and the JSON send methods throw
     * NullPointerException.
     */
    private IBleModelParse modelParser;
    /**
     * When true, a NEXT_PACKET_REQUEST from the device is answered at once with a NEXT_PACKET
     * command.
     */
    private boolean autoReply = true;
    /**
     * Set by startReceive; notifications are ignored until it is non-null.
     */
    private IReceiveCallback<String> receiveCallback;
    /**
     * Most requests overwrite this. A write failure reported by bleCallback and the success call
     * made by receive for each complete frame both go to whichever callback was stored last;
     * sendJsonCommand and sendRawCommand leave it unchanged.
     */
    private ISendCallback<String> sendCallback;
    /**
     * Completion callback for every command write: success is only logged because the device's
     * answer comes back as a notification, and failures are forwarded with code -1.
     */
    private IBleCallback bleCallback = new IBleCallback() {
        @Override
        public void onSuccess(Object data, int responseCode) {
            BleLog.info("bleCallback onSuccess");
        }

        @Override
        public void onFailure(BleException exception) {
            if (null != sendCallback && null != exception) {
                sendCallback.onSendFail(exception.getDescription(),-1);
            }
        }
    };

    public HetPubOldBleDevice(IBleModelParse modelParser) {
        this.modelParser = modelParser;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public HetPubOldBleDevice setAutoReply(boolean autoReply) {
        this.autoReply = autoReply;
        return this;
    }

    /**
     * Must be called before replies can be seen: it selects service ff12, characteristic ff02, and
     * enables notifications into notifyCallback. With a null viseBluetooth the callback is stored
     * but nothing is subscribed.
     */
    public void startReceive(IReceiveCallback<String> receiveCallback) {
        this.receiveCallback = receiveCallback;
        if (viseBluetooth != null) {
            viseBluetooth.setCharacteristicUuids("0000ff12-0000-1000-8000-00805f9b34fb","0000ff02-0000-1000-8000-00805f9b34fb", null);
            enableNotify(notifyCallback, false);
        }
    }

    /**
     * Feeds each notified characteristic value into receive; failures go to the receive callback
     * with code -1.
     */
    private final IBleCallback<BluetoothGattCharacteristic> notifyCallback = new IBleCallback<BluetoothGattCharacteristic>() {
        @Override
        public void onSuccess(BluetoothGattCharacteristic data, int responseCode) {
            if (data != null && null != receiveCallback) {
                receive(data.getValue(), receiveCallback);
            }
        }

        @Override
        public void onFailure(BleException exception) {
            if (null != receiveCallback && null != exception) {
                receiveCallback.onReceiveFail(exception.getDescription(),-1);
            }
        }
    };

    // Reassembles notification packets into a full frame before dispatching it
    @Override
    public void receive(byte[] data, IReceiveCallback<String> receiveCallback) {
        // A null or single-byte notification is ignored without touching the partial frame.
        if (data == null || data.length == 1) {
            return;
        }
        BleLog.info("receive packet:" + HexUtil.toHexString(data));
        // A packet that would overflow the space left discards the whole partial frame along with
        // itself, so reassembly restarts at the next packet beginning with 0xF2.
        if (bufferOffset < 0 || data.length > buffer.length - bufferOffset) {
            bufferOffset = 0;
            return;
        }
        if (bufferOffset != 0) {
            // When a 20-byte first packet is buffered, this packet's bytes 2 and 3 land at frame
            // offsets 22 and 23, the length field, so bufferLength becomes that length plus 25
            // bytes of framing.
            if (bufferOffset == 20 && data.length >= 4) {
                bufferLength = ConvertUtil.bytesToInt(new byte[]{data[2], data[3]}) + 25;
            }
            System.arraycopy(data, 0, buffer, bufferOffset, data.length);
        } else if (data[0] == (byte) 0xF2) {
            System.arraycopy(data, 0, buffer, 0, data.length);
        } else {
            return;
        }
        bufferOffset += data.length;

        // Completeness is tested on the whole buffered prefix after every packet. Example: a
        // 20-byte first packet gives 20 bytes, under the 25 minimum; a 7-byte second packet makes
        // 27, complete if the length field reads 2 and byte 26 is 0xF3.
        byte[] resultBytes = new byte[bufferOffset];
        System.arraycopy(buffer, 0, resultBytes, 0, resultBytes.length);
        if (isPacketComplete(resultBytes)) {
            BleLog.info("receive data:" + HexUtil.toHexString(resultBytes));
            // Cancels any pending message 0 on the base class handler once a full frame has
            // arrived.
            if(handler != null){
                handler.removeMessages(0);
            }
            // After this reset the next packet must again start with 0xF2.
            bufferOffset = 0;
            // Payload runs from byte 6 to the byte before the trailing 0xF3, length minus 7; in
            // the 27-byte example that is 20 bytes, indexes 6 to 25. Bytes 4 and 5 are the command
            // type.
            byte[] realBytes = new byte[resultBytes.length - 7];
            System.arraycopy(resultBytes, 6, realBytes, 0, realBytes.length);
            byte[] mTCMDType = new byte[] {resultBytes[4], resultBytes[5]};
            dispatchResponse(receiveCallback, realBytes, mTCMDType);
            // Every complete frame reports success, with the whole frame as hex, to the stored
            // send callback, whatever command it answers.
            if(sendCallback != null){
                sendCallback.onSendSuccess(HexUtil.toHexString(resultBytes),0);
            }
        }
    }

    // A frame starts with 0xF2, ends with 0xF3 and carries its payload length in bytes 22-23 (25 bytes overhead)
    private boolean isPacketComplete(byte[] resultBytes) {
        if (resultBytes == null) {
            return false;
        }
        if (resultBytes.length < 25) {
            return false;
        }
        if (resultBytes[0] == (byte) 0xF2) {
            // The length field, read through ConvertUtil.bytesToInt, must exactly equal the bytes
            // beyond the 25 of framing. Once the buffer holds more than announced, the frame can
            // no longer complete, and only the overflow check in receive resets it.
            int dataPacketLen = ConvertUtil.bytesToInt(new byte[]{resultBytes[22], resultBytes[23]});
            int realPacketLen = resultBytes.length - 25;
            if (realPacketLen != dataPacketLen) {
                return false;
            }
        } else {
            return false;
        }
        if (resultBytes[resultBytes.length - 1] != (byte) 0xF3) {
            return false;
        }
        return true;
    }

    /**
     * Picks a TYPE_ code from the command type bytes. Command types not listed here are dropped
     * silently, as is everything when the parser, callback or arrays are null.
     */
    private void dispatchResponse(IReceiveCallback<String> receiveCallback, byte[] data, byte[] mTCMDType) {
        if (receiveCallback == null || modelParser == null || data == null || mTCMDType == null) {
            return;
        }
        // A next-packet request is never forwarded to the caller.
        if (Arrays.equals(mTCMDType, CmdConstant.HetCmdConstant.NEXT_PACKET_REQUEST)) {
            if (autoReply) {
                sendNextPacket();
            }
        } else if (Arrays.equals(mTCMDType, CmdConstant.HetCmdConstant.DEVICE_INFO_RESPONSE)) {
            receiveCallback.onReceive(modelParser.parseByteToJson(TYPE_0, data),TYPE_0);
        } else if (Arrays.equals(mTCMDType, CmdConstant.HetCmdConstant.STATUS_REPORT)) {
            // A status report is acknowledged with an empty STATUS_REPORT_REPLY before it is
            // parsed and delivered.
            sendStatusRequest();
            receiveCallback.onReceive(modelParser.parseByteToJson(TYPE_2, data),TYPE_2);
        } else if (Arrays.equals(mTCMDType, CmdConstant.HetCmdConstant.SETTINGS_RESPONSE)) {
            receiveCallback.onReceive(modelParser.parseByteToJson(TYPE_3, data),TYPE_3);
        } else if (Arrays.equals(mTCMDType, CmdConstant.HetCmdConstant.STATUS_RESPONSE)) {
            receiveCallback.onReceive(modelParser.parseByteToJson(TYPE_5, data),TYPE_5);
        } else if (Arrays.equals(mTCMDType, CmdConstant.HetCmdConstant.CONFIG_RESPONSE)) {
            receiveCallback.onReceive(modelParser.parseByteToJson(TYPE_6, data),TYPE_6);
        } else if (Arrays.equals(mTCMDType, CmdConstant.HetCmdConstant.QUERY_RESPONSE)) {
            receiveCallback.onReceive(modelParser.parseByteToJson(TYPE_8, data),TYPE_8);
        } else if (Arrays.equals(mTCMDType, CmdConstant.HetCmdConstant.PROFILE_RESPONSE)) {
            receiveCallback.onReceive(modelParser.parseByteToJson(TYPE_10, data),TYPE_10);
        }
    }

    /**
     * Its outcome only reaches bleCallback, so a failure goes to the last stored send callback.
     */
    private void sendNextPacket() {
        selectCommandChannel();
        sendData(bleCallback,new HetCmdAssemble.Builder()
                .setCmdType(CmdConstant.HetCmdConstant.NEXT_PACKET)
                .setData(new byte[0])
                .build());
    }

    /**
     * Its answer, DEVICE_INFO_RESPONSE, is delivered as TYPE_0 through the receive callback, while
     * sendCallback only learns that a frame came back.
     */
    public void requestDeviceInfo(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        selectCommandChannel();
        sendData(bleCallback,new HetCmdAssemble.Builder()
                .setCmdType(CmdConstant.HetCmdConstant.DEVICE_INFO_REQUEST)
                .setData(new byte[0])
                .build());
    }

    /**
     * Answered by SETTINGS_RESPONSE, delivered as TYPE_3.
     */
    public void requestSettings(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        selectCommandChannel();
        sendData(bleCallback,new HetCmdAssemble.Builder()
                .setCmdType(CmdConstant.HetCmdConstant.SETTINGS_REQUEST)
                .setData(new byte[0])
                .build());
    }

    /**
     * The checks run before sendCallback is replaced, so a rejected call keeps the earlier
     * callback. The JSON is encoded with TYPE_4, a code no incoming frame uses.
     */
    public void sendJsonSetting(ISendCallback<String> sendCallback, String json) {
        if (modelParser == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (json == null || json.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        selectCommandChannel();
        sendData(bleCallback,new HetCmdAssemble.Builder()
                .setCmdType(CmdConstant.HetCmdConstant.SETTINGS_WRITE)
                .setData(modelParser.parseJsonToByte(TYPE_4, json))
                .build());
    }

    /**
     * Answered by STATUS_RESPONSE, delivered as TYPE_5.
     */
    public void requestStatus(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        selectCommandChannel();
        sendData(bleCallback,new HetCmdAssemble.Builder()
                .setCmdType(CmdConstant.HetCmdConstant.STATUS_REQUEST)
                .setData(new byte[0])
                .build());
    }

    /**
     * Encodes with TYPE_6, the same code used to parse CONFIG_RESPONSE frames.
     */
    public void sendJsonConfig(ISendCallback<String> sendCallback, String json) {
        if (modelParser == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (json == null || json.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        selectCommandChannel();
        sendData(bleCallback,new HetCmdAssemble.Builder()
                .setCmdType(CmdConstant.HetCmdConstant.CONFIG_WRITE)
                .setData(modelParser.parseJsonToByte(TYPE_6, json))
                .build());
    }

    /**
     * Stores no callback, so a write failure reaches whatever send callback an earlier request
     * left behind.
     */
    public void sendJsonCommand(String json) {
        if (modelParser == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (json == null || json.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        selectCommandChannel();
        sendData(bleCallback,new HetCmdAssemble.Builder()
                .setCmdType(CmdConstant.HetCmdConstant.COMMAND_WRITE)
                .setData(modelParser.parseJsonToByte(TYPE_7, json))
                .build());
    }

    /**
     * Answered by QUERY_RESPONSE, delivered as TYPE_8.
     */
    public void requestQuery(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        selectCommandChannel();
        sendData(bleCallback,new HetCmdAssemble.Builder()
                .setCmdType(CmdConstant.HetCmdConstant.QUERY_REQUEST)
                .setData(new byte[0])
                .build());
    }

    /**
     * Uses the older assembler, which also takes source and target addresses and a product id,
     * with an empty payload.
     */
    public void sendOldControlCommand(ISendCallback<String> sendCallback,
                                byte[] sourceAddr, byte productId, byte[] targetAddr) {
        this.sendCallback = sendCallback;
        selectCommandChannel();
        sendData(bleCallback,new HetOldCmdAssemble.Builder()
                .setCmdType(CmdConstant.HetOldCmdConstant.OLD_CONTROL)
                .setSourceAddr(sourceAddr)
                .setProductId(productId)
                .setTargetAddr(targetAddr)
                .setData(new byte[0])
                .build());
    }

    public void sendOldConfigCommand(ISendCallback<String> sendCallback,
                                byte[] sourceAddr, byte productId, byte[] targetAddr) {
        this.sendCallback = sendCallback;
        selectCommandChannel();
        sendData(bleCallback,new HetOldCmdAssemble.Builder()
                .setCmdType(CmdConstant.HetOldCmdConstant.OLD_CONFIG)
                .setSourceAddr(sourceAddr)
                .setProductId(productId)
                .setTargetAddr(targetAddr)
                .setData(new byte[0])
                .build());
    }

    /**
     * Sends the caller's bytes as the payload of a STATUS_REPORT_REPLY frame, the type
     * sendStatusRequest sends empty; no callback is stored.
     */
    public void sendRawCommand(byte[] commandBytes) {
        selectCommandChannel();
        sendData(bleCallback,new HetCmdAssemble.Builder()
                .setCmdType(CmdConstant.HetCmdConstant.STATUS_REPORT_REPLY)
                .setData(commandBytes)
                .build());
    }

    private void sendStatusRequest() {
        selectCommandChannel();
        sendData(bleCallback,new HetCmdAssemble.Builder()
                .setCmdType(CmdConstant.HetCmdConstant.STATUS_REPORT_REPLY)
                .setData(new byte[0])
                .build());
    }

    /**
     * Selects service ff12, characteristic ff01, for writes. It runs before each sendData because
     * the read methods and startReceive select other UUIDs on the same object.
     */
    private void selectCommandChannel() {
        if (viseBluetooth != null) {
            viseBluetooth.setCharacteristicUuids("0000ff12-0000-1000-8000-00805f9b34fb","0000ff01-0000-1000-8000-00805f9b34fb", null);
        }
    }

    // Standard Device Information service characteristics

    public void readSystemId(ISendCallback<String> callback){
       // Each read method only supplies a characteristic UUID; readCharacteristic does the rest.
       readCharacteristic(callback,"00002a23-0000-1000-8000-00805f9b34fb");
    }

    public void readModelNumber(ISendCallback<String> callback){
        readCharacteristic(callback,"00002a24-0000-1000-8000-00805f9b34fb");
    }

    public void readSerialNumber(ISendCallback<String> callback){
        readCharacteristic(callback,"00002a25-0000-1000-8000-00805f9b34fb");
    }

    public void readFirmwareVersion(ISendCallback<String> callback){
        readCharacteristic(callback,"00002a26-0000-1000-8000-00805f9b34fb");
    }

    public void readHardwareVersion(ISendCallback<String> callback){
        readCharacteristic(callback,"00002a27-0000-1000-8000-00805f9b34fb");
    }

    public void readSoftwareVersion(ISendCallback<String> callback){
        readCharacteristic(callback,"00002a28-0000-1000-8000-00805f9b34fb");
    }

    public void readManufacturerName(ISendCallback<String> callback){
        readCharacteristic(callback,"00002a29-0000-1000-8000-00805f9b34fb");
    }

    public void readPnpId(ISendCallback<String> callback){
        readCharacteristic(callback,"00002a50-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Same as sendOldControlCommand but with OLD_QUERY; the builder setters are called in a
     * different order.
     */
    public void sendOldQueryCommand(ISendCallback<String> sendCallback,
                                byte[] sourceAddr, byte productId, byte[] targetAddr) {
        this.sendCallback = sendCallback;
        selectCommandChannel();
        sendData(bleCallback,new HetOldCmdAssemble.Builder()
                .setCmdType(CmdConstant.HetOldCmdConstant.OLD_QUERY)
                .setData(new byte[0])
                .setSourceAddr(sourceAddr)
                .setProductId(productId)
                .setTargetAddr(targetAddr)
                .build());
    }
    /**
     * Selects Device Information service 180a and reads one characteristic. The value goes through
     * HexUtil.toHexString and then ConvertUtil.hexToString before onSendSuccess. A null callback
     * throws, a null viseBluetooth returns without ever calling back, and failures report an empty
     * message with code -1.
     */
    private void readCharacteristic(final ISendCallback<String> callback ,String uuidStr){
        if(null == callback)
            throw new NullPointerException("this sendCallback is null!");
        if (viseBluetooth != null) {
            viseBluetooth.setCharacteristicUuids("0000180a-0000-1000-8000-00805f9b34fb",uuidStr, null);
            readData(new IBleCallback<BluetoothGattCharacteristic>() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic characteristic, int responseCode) {
                    if(null != characteristic){
                        callback.onSendSuccess(ConvertUtil.hexToString(HexUtil.toHexString(characteristic.getValue())),0);
                    }else{
                        callback.onSendFail("",-1);
                    }
                }

                @Override
                public void onFailure(BleException exception) {
                    callback.onSendFail("",-1);
                }
            });
        }
    }

    /**
     * Same flow as readCharacteristic, but on the Battery service, and the value is delivered as a
     * decimal percentage.
     */
    public void readBatteryLevel(final ISendCallback<String> callback){
        if(null == callback)
            throw new NullPointerException("this sendCallback is null!");
        // As in readCharacteristic, a null viseBluetooth means the callback is never called.
        if (viseBluetooth != null) {
            // Battery service, battery level characteristic
            viseBluetooth.setCharacteristicUuids("0000180f-0000-1000-8000-00805f9b34fb","00002a19-0000-1000-8000-00805f9b34fb", null);
            readData(new IBleCallback<BluetoothGattCharacteristic>() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic characteristic, int responseCode) {
                    if(null != characteristic){
                        // Reads the first byte as unsigned 8-bit, so 0x64 gives "100" and 0xFF
                        // gives "255" rather than a negative number.
                        callback.onSendSuccess(String.valueOf(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)),0);
                    }else{
                        callback.onSendFail("",-1);
                    }
                }

                @Override
                public void onFailure(BleException exception) {
                    callback.onSendFail("",-1);
                }
            });
        }
    }

    /**
     * Empty EXTENDED_STATUS_REQUEST; its reply reaches the receive callback only if its command
     * type is one dispatchResponse lists.
     */
    public void requestExtendedStatus(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        selectCommandChannel();
        sendData(bleCallback,new HetCmdAssemble.Builder()
                .setCmdType(CmdConstant.HetCmdConstant.EXTENDED_STATUS_REQUEST)
                .setData(new byte[0])
                .build());
    }

    /**
     * Encodes with TYPE_9, a code no incoming frame uses.
     */
    public void sendJsonOption(ISendCallback<String> sendCallback, String json) {
        if (modelParser == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (json == null || json.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        selectCommandChannel();
        sendData(bleCallback,new HetCmdAssemble.Builder()
                .setCmdType(CmdConstant.HetCmdConstant.OPTION_WRITE)
                .setData(modelParser.parseJsonToByte(TYPE_9, json))
                .build());
    }

    /**
     * Encodes with TYPE_10, the same code used to parse PROFILE_RESPONSE frames.
     */
    public void sendJsonProfile(ISendCallback<String> sendCallback, String json) {
        if (modelParser == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (json == null || json.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        selectCommandChannel();
        sendData(bleCallback,new HetCmdAssemble.Builder()
                .setCmdType(CmdConstant.HetCmdConstant.PROFILE_WRITE)
                .setData(modelParser.parseJsonToByte(TYPE_10, json))
                .build());
    }

}
