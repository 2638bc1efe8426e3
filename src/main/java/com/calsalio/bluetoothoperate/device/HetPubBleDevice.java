/*
 * Drives a BLE device over a framed protocol. Outgoing commands are built with HetCmdAssemble and
 * written to a write characteristic. Incoming notifications are rebuilt into whole frames,
 * checked, and sorted by command into JSON reports for an IReceiveCallback. The viseBluetooth
 * target UUIDs are shared state that each operation sets just before it runs, so writes,
 * notifications and standard Device Information or Battery reads each point the connection at
 * their own characteristic first. JSON and byte conversion goes through the optional
 * HistoryDataProxy, which handles pagination, and falls back to the supplied IBleModelParse.
 */
package com.calsalio.bluetoothoperate.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.parser.Crypt;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.BleLog;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothbase.utils.HookManager;
import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.common.CmdConstant.HetCmdConstant;
import com.calsalio.bluetoothoperate.listener.IBleModelParse;
import com.calsalio.bluetoothoperate.listener.IReceiveCallback;
import com.calsalio.bluetoothoperate.listener.ISendCallback;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformEncrypt;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformParser;
import com.calsalio.bluetoothoperate.proxy.HistoryDataProxy;
import com.calsalio.bluetoothoperate.proxy.IHistoryDataListener;
import com.calsalio.bluetoothoperate.utils.CRCUtil;
import com.calsalio.bluetoothoperate.utils.Encrypt;
import com.calsalio.log.Logc;

import java.util.Arrays;

/**
 * 蓝牙设备操作类
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class HetPubBleDevice extends BaseBleDevice implements IBleModelParse, IHistoryDataListener {

    // 解析数据
    private HetOpenPlatformParser dataParser = new HetOpenPlatformParser(null);
    // 历史数据、分页数据代理
    private HistoryDataProxy historyDataProxy;

    // 数据类型
    public static final int CMD_TYPE_0 = 0;
    /**
     * These values match the type codes passed as the second argument to
     * IReceiveCallback.onReceive, for example 0 for realtime data, 6 for pagination and 11 for raw
     * hex notifications.
     */
    public static final int CMD_TYPE_1 = 1;
    public static final int CMD_TYPE_2 = 2;
    public static final int CMD_TYPE_3 = 3;
    public static final int CMD_TYPE_4 = 4;
    public static final int CMD_TYPE_5 = 5;
    public static final int CMD_TYPE_6 = 6;
    public static final int CMD_TYPE_7 = 7;
    public static final int CMD_TYPE_8 = 8;
    public static final int CMD_TYPE_9 = 9;
    public static final int CMD_TYPE_10 = 10;
    public static final int CMD_TYPE_11 = 11;

    // 数据包model解析
    private IBleModelParse modelParser;

    /**
     * Set by enableReceive and read by both notification callbacks and by onError, so any reports
     * before enableReceive is called are dropped.
     */
    private IReceiveCallback<String> receiveCallback;
    /**
     * Holds the callback from the most recent send call. defaultBleCallback uses it to report
     * write failures, and receive uses it to forward every complete frame, so a later send call
     * replaces the earlier listener.
     */
    private ISendCallback<String> sendCallback;
    /**
     * Used as the plaintext that is RC4-encrypted during the key exchange in dispatchResponse.
     */
    protected String address;

    /**
     * This constructor leaves historyDataProxy null, so sendNextPacket throws and both parse
     * methods go straight to modelParser.
     */
    public HetPubBleDevice(IBleModelParse ble, String mac) {
        this.modelParser = ble;
        this.address = mac;
    }

    public HetPubBleDevice(Context context, IBleModelParse ble, String mac) {
        this(ble, mac);

        // 分页数据处理
        historyDataProxy = new HistoryDataProxy(context.getApplicationContext(), this, this);

    }

    /**
     * 设置地址
     *
     * @param address
     * @return
     */
    public HetPubBleDevice setAddress(String address) {
        // Returns this so calls can be chained. It changes the value encrypted in the next key
        // exchange.
        this.address = address;
        return this;
    }

    /**
     * 上报默认方式
     *
     * @param receiveCallback
     */
    public void enableReceive(IReceiveCallback<String> receiveCallback) {
        this.receiveCallback = receiveCallback;

        // 设置接收特征
        if (viseBluetooth != null) {
            // Points the connection at the notify characteristic and the 0x2902 client
            // configuration descriptor. Hex notifications are turned on, and receiveBleCallback is
            // registered on the same characteristic so its data also goes through frame
            // reassembly.
            viseBluetooth.setUuids("0000ff12-0000-1000-8000-00805f9b34fb", "0000ff03-0000-1000-8000-00805f9b34fb",
                    "00002902-0000-1000-8000-00805f9b34fb");
            enableNotify(hexReceiveBleCallback, true);
            viseBluetooth.addCallback(viseBluetooth.getCharacteristic(), receiveBleCallback);
        }
    }

    /**
     * 选择上报方式
     *
     * @param receiveCallback
     * @param isDefault       是否使用默认上报方式
     */
    public void enableReceive(IReceiveCallback<String> receiveCallback, boolean isDefault) {
        this.receiveCallback = receiveCallback;

        // 设置接收特征
        if (viseBluetooth != null) {
            // The two modes differ only in the notify characteristic chosen and the flag passed to
            // enableNotify. Both register receiveBleCallback for framed parsing.
            if (isDefault) {
                viseBluetooth.setUuids("0000ff12-0000-1000-8000-00805f9b34fb", "0000ff03-0000-1000-8000-00805f9b34fb",
                        "00002902-0000-1000-8000-00805f9b34fb");
                enableNotify(hexReceiveBleCallback, true);
                viseBluetooth.addCallback(viseBluetooth.getCharacteristic(), receiveBleCallback);
            } else {
                viseBluetooth.setUuids("0000ff12-0000-1000-8000-00805f9b34fb", "0000ff02-0000-1000-8000-00805f9b34fb",
                        "00002902-0000-1000-8000-00805f9b34fb");
                enableNotify(hexReceiveBleCallback, false);
                viseBluetooth.addCallback(viseBluetooth.getCharacteristic(), receiveBleCallback);
            }
        }
    }

    /**
     * 接收数据帧，以0x3A开头，[1][2]为长度，[4][5]为命令，末尾为校验
     *
     * @param allData       包含尾部校验码的数据
     * @param receiveCallback
     */
    @Override
    public synchronized void receive(byte[] allData, final IReceiveCallback<String> receiveCallback) {
        // Synchronized because buffer, bufferOffset and bufferLength carry a partial frame across
        // notification callbacks.
        if (allData == null || allData.length == 0)
            return;

        // A nonzero offset means a frame is already in progress, so this chunk is treated as a
        // continuation and not checked for the 0x3A start byte.
        if (bufferOffset != 0) {
            // A continuation that would run past the declared frame length drops the partial frame
            // and this chunk, and the next chunk must start a new frame.
            if (buffer == null || bufferOffset < 0 || bufferOffset + allData.length > buffer.length) {
                bufferOffset = 0;
                return;
            }
            System.arraycopy(allData, 0, buffer, bufferOffset, allData.length);
        } else if (allData[0] == (byte) 0x3a && allData.length >= 3) {
            // The declared length counts the bytes after the 3-byte header. For example, 0x3A 0x00
            // 0x08 gives bufferLength 8 + 3 = 11.
            byte[] temp = {allData[1], allData[2]};
            bufferLength = ConvertUtil.bytesToIntBigEndian(temp) + 3;
            // A first chunk longer than the declared frame is dropped without touching the buffer.
            if (bufferLength < 0 || allData.length > bufferLength) {
                return;
            }
            buffer = new byte[bufferLength];
            System.arraycopy(allData, 0, buffer, 0, allData.length);
        } else {
            // Chunks with no frame in progress and no 0x3A start byte are ignored, which lets the
            // reader resync on the next start byte.
            return;
        }
        bufferOffset += allData.length;

        // Validation runs on a copy of everything received so far. It fails until the frame is
        // complete, so partial frames stay buffered.
        byte[] receivedData = new byte[bufferOffset];
        System.arraycopy(buffer, 0, receivedData, 0, receivedData.length);

        if (isValidFrame(receivedData)) {
            if (dataParser != null) {
                // 解析数据帧
                HetOpenPlatformCmdInfo hetCmdInfo = (HetOpenPlatformCmdInfo) dataParser.parse(receivedData);
                // From here on, the bytes the parser returns as extra are used in place of the raw
                // frame, so the slicing below applies to the parser's output.
                receivedData = (byte[]) hetCmdInfo.getExtra();
            }
            if (receivedData == null || receivedData.length < 7) {
                bufferOffset = 0;
                return;
            }
            dispatchReceived(receivedData);

            BleLog.info("receive data:" + HexUtil.encodeHexStr(receivedData));
            if (handler != null) {
                // Once a complete valid frame has arrived, any pending message with what 0 on the
                // inherited handler is cancelled.
                handler.removeMessages(0);
            }
            bufferOffset = 0;
            // The payload sits between a 6-byte head (start byte, two length bytes, one more byte,
            // two command bytes) and a 1-byte checksum. For an 11-byte frame, indices 6 to 9 give
            // 4 payload bytes.
            byte[] dataItem = new byte[receivedData.length - 7];
            System.arraycopy(receivedData, 6, dataItem, 0, dataItem.length);

            // Bytes 4 and 5 form the command that dispatchResponse compares against the
            // HetCmdConstant values.
            dispatchResponse(receiveCallback, dataItem, new byte[]{receivedData[4], receivedData[5]});

            // 需要转发上报数据
            if (sendCallback != null) {
                // Every complete frame is also forwarded as hex to the last registered send
                // callback, with code 0.
                sendCallback.onSendSuccess(HexUtil.encodeHexStr(receivedData), 0);
            }
        } else if (bufferOffset >= bufferLength) {
            // A full-length buffer that still fails validation is discarded so the next chunk can
            // start a fresh frame. A short invalid buffer keeps accumulating.
            bufferOffset = 0;
        }
    }

    /**
     * 校验
     *
     * @param data
     * @return
     */
    private boolean isValidFrame(byte[] data) {
        if (data == null || data.length < 7)
            return false;

        // The checksum covers bytes 1 through length-2, that is, the length bytes through the byte
        // before the trailing check byte. The start byte is left out.
        byte[] temp = new byte[data.length - 2];
        System.arraycopy(data, 1, temp, 0, data.length - 2);

        byte[] realBytes = new byte[]{data[1], data[2]};
        int length = ConvertUtil.bytesToIntBigEndian(realBytes);

        // All three must hold: the start byte, a total length equal to the declared length plus 3,
        // and a last byte equal to CRCUtil.calcCrc over the covered range.
        return data[0] == (byte) 0x3a && data.length - 3 == length
                && data[data.length - 1] == CRCUtil.calcCrc(temp);
    }

    /**
     * 开始解析数据、然后上报数据
     * 接收数据后处理
     *
     * @param receiveCallback
     * @param data
     * @param cmd
     */
    private void dispatchResponse(final IReceiveCallback<String> receiveCallback, byte[] data, byte[] cmd) {
        if (receiveCallback == null)
            return;
        if (modelParser == null)
            return;
        if (data == null)
            return;
        if (cmd == null)
            return;
        // Commands that match none of the branches below are dropped without a report.
        if (Arrays.equals(cmd, HetCmdConstant.PRODUCT_INFO)) {
            // A nonzero first payload byte asks for encryption. A zero byte or an empty payload
            // gets an empty PRODUCT_INFO_RESPONSE instead.
            if (data.length > 0 && data[0] != 0x00) {
                try {
                    byte[] aesKey = Encrypt.generateSeededAesKey();
                    HetOpenPlatformEncrypt key = new HetOpenPlatformEncrypt();
                    key.setKey(aesKey);
                    // The new key is installed on dataParser before the reply goes out, so frames
                    // parsed after this point go through the new crypt.
                    dataParser.setCrypt(key);
                    // The device address is RC4-encrypted under the fresh AES key, and the result
                    // is sent as the PRODUCT_INFO_RESPONSE payload.
                    byte[] result = Encrypt.encryptRc4(address, aesKey);
                    sendEncryptedKey(result);

                } catch (Exception e) {
                    // If key generation or encryption throws, the stack trace is printed and no
                    // response is sent.
                    e.printStackTrace();
                }
            } else { // 收到无加密通知则直接跳过
                sendEncryptedKey(null);
            }
        } else if (Arrays.equals(cmd, HetCmdConstant.REALTIME_DATA)) {
            receiveCallback.onReceive(modelParser.parseByteToJson(0, data), 0);

        } else if (Arrays.equals(cmd, HetCmdConstant.CONSOLIDATION_DATA)) {
            // A consolidation frame triggers an empty DATA_CMD_SEND write before the report is
            // passed on.
            sendCommandW();
            receiveCallback.onReceive(modelParser.parseByteToJson(2, data), 2);

        } else if (Arrays.equals(cmd, HetCmdConstant.STATUS_DATA)) {

            // Types 3, 5 and 6 go through this class's parseByteToJson, so the history proxy can
            // handle them first. The other branches call modelParser directly.
            receiveCallback.onReceive(parseByteToJson(3, data), 3);

        } else if (Arrays.equals(cmd, HetCmdConstant.CONTROL_DATA)) {

            receiveCallback.onReceive(parseByteToJson(5, data), 5);

        } else if (Arrays.equals(cmd, HetCmdConstant.PAGINATION_DATA)) {

            receiveCallback.onReceive(parseByteToJson(6, data), 6);
        } else if (Arrays.equals(cmd, HetCmdConstant.DATAPOINT_DATA)) {

            receiveCallback.onReceive(modelParser.parseByteToJson(8, data), 8);
        } else if (Arrays.equals(cmd, HetCmdConstant.PB_CMD_CALLBACK)) {

            receiveCallback.onReceive(modelParser.parseByteToJson(10, data), 10);
        }

    }

    /**
     * 发送加密Key
     *
     * @param bytesKey
     */
    private void sendEncryptedKey(byte[] bytesKey) {
        // prepareWrite runs first because the notify and read paths leave viseBluetooth pointed at
        // other characteristics.
        prepareWrite();
        if (bytesKey != null) {

            sendData(defaultBleCallback, new HetCmdAssemble.Builder()
                    .setCmd(HetCmdConstant.PRODUCT_INFO_RESPONSE)
                    .setData(bytesKey).build());
        } else {
            // Without a key, the response still goes out, with an empty payload.
            sendData(defaultBleCallback, new HetCmdAssemble.Builder()
                    .setCmd(HetCmdConstant.PRODUCT_INFO_RESPONSE)
                    .setData(new byte[0]).build());
        }
    }

    /**
     * 发送图片交互指令
     *
     * @param sendCallback 接收反馈数据
     */
    public void sendCommandF(ISendCallback<String> sendCallback) {
        // Every public send method follows the same order: it stores the callback, retargets the
        // write characteristic, and then sends an assembled command.
        this.sendCallback = sendCallback;
        prepareWrite();

        sendData(defaultBleCallback, new HetCmdAssemble.Builder()
                .setCmd(HetCmdConstant.SEND_PICTURE_START)
                .setData(new byte[0]).build());
    }

    /**
     * 发送刷新天气指令
     *
     * @param sendCallback 接收反馈数据
     */
    public void sendCommandH(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        prepareWrite();
        sendData(defaultBleCallback, new HetCmdAssemble.Builder()
                .setCmd(HetCmdConstant.REFRESH_WEATHER)
                .setData(new byte[0]).build());
    }

    /**
     * 发送整合数据
     *
     * @param sendCallback 接收反馈数据
     */
    public void sendJsonCommandJ(ISendCallback<String> sendCallback, String jsonData) {

        // Both checks throw before any state changes, so a bad call leaves sendCallback and the
        // target UUIDs as they were.
        if (modelParser == null)
            throw new NullPointerException("this IBleModelParse interface is must implement!");

        if (jsonData == null || jsonData.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }

        this.sendCallback = sendCallback;
        prepareWrite();
        // Type 4 is converted by modelParser directly, without passing through the history proxy.
        sendData(defaultBleCallback, new HetCmdAssemble.Builder()
                .setCmd(HetCmdConstant.SEND_WEATHER)
                .setData(modelParser.parseJsonToByte(4, jsonData)).build());
    }

    /**
     * 预警天气指令
     *
     * @param sendCallback 接收反馈数据
     */
    public void sendCommandL(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        prepareWrite();
        sendData(defaultBleCallback, new HetCmdAssemble.Builder()
                .setCmd(HetCmdConstant.SEND_WARNING_WEATHER)
                .setData(new byte[0]).build());
    }

    /**
     * 发送下一包数据:代替发送指令N
     */
    public void sendNextPacket() {
        // This is only available when the object was built with a Context, because only that
        // constructor creates the proxy.
        if (historyDataProxy == null)
            throw new NullPointerException("historyDataProxy  must be init!");

        historyDataProxy.requestPacket(1);
    }


    /**
     * 分页回复，写回数据
     *
     * @param sendCallback 接收反馈数据
     * @param jsonData     json数据
     */
    public void sendJsonCommandN(ISendCallback<String> sendCallback, String jsonData) {

        if (modelParser == null)
            throw new NullPointerException("this IBleModelParse interface is must implement!");

        if (jsonData == null || jsonData.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        prepareWrite();
        // Type 6 goes through parseJsonToByte, so the history proxy gets first try at building the
        // pagination reply.
        sendData(defaultBleCallback, new HetCmdAssemble.Builder()
                .setCmd(HetCmdConstant.PAGINATION_DATA_RESPONSE)
                .setData(parseJsonToByte(6, jsonData)).build());
    }


    /**
     * APP限制天气信息配置
     *
     * @param jsonData
     */
    public void sendJsonCommandO(String jsonData) {

        // This method takes no callback, so write failures are reported to whichever sendCallback
        // was stored last.
        if (modelParser == null)
            throw new NullPointerException("this IBleModelParse interface is must implement!");

        if (jsonData == null || jsonData.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        prepareWrite();
        // Type 7 payloads go through the proxy-first conversion path.
        sendData(defaultBleCallback, new HetCmdAssemble.Builder()
                .setCmd(HetCmdConstant.SEND_LIMIT_WEATHER)
                .setData(parseJsonToByte(7, jsonData)).build());
    }


    /**
     * 日期、时间星期，切换单位 发送指令Q
     */
    public void sendCommandQ(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        prepareWrite();
        sendData(defaultBleCallback, new HetCmdAssemble.Builder()
                .setCmd(HetCmdConstant.LOCAL_TIME_W)
                .setData(new byte[0]).build());
    }

    /**
     * 清除本地表盘所有资源
     *
     * @param sendCallback
     */
    public void sendCommandS(ISendCallback<String> sendCallback) {

        this.sendCallback = sendCallback;
        prepareWrite();
        sendData(defaultBleCallback, new HetCmdAssemble.Builder()
                .setCmd(HetCmdConstant.SEND_CLEAR_P1_RES)
                .setData(new byte[0]).build());
    }
    /**
     * 发送整合数据
     *
     * @param sendCallback 接收反馈数据
     */
    public void sendJsonCommandU(ISendCallback<String> sendCallback, String jsonData) {

        if (modelParser == null)
            throw new NullPointerException("this IBleModelParse interface is must implement!");

        if (jsonData == null || jsonData.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }

        this.sendCallback = sendCallback;
        prepareWrite();
        // Type 1 payloads go through the proxy-first conversion path.
        sendData(defaultBleCallback, new HetCmdAssemble.Builder()
                .setCmd(HetCmdConstant.JSON_CMD_SEND)
                .setData(parseJsonToByte(1, jsonData)).build());
    }


    /**
     * 发送原生数据
     *
     * @param rawJson
     */
    public void sendRawCommandW(byte[] rawJson) {
        // rawJson is passed to the builder as it is, with no JSON conversion, and sendCallback is
        // left unchanged.
        prepareWrite();
        sendData(defaultBleCallback, new HetCmdAssemble.Builder()
                .setCmd(HetCmdConstant.DATA_CMD_SEND)
                .setData(rawJson).build());
    }

    /**
     * 发送指令W
     */
    private void sendCommandW() {
        // This is the empty DATA_CMD_SEND write that acknowledges a consolidation frame in
        // dispatchResponse.
        prepareWrite();
        sendData(defaultBleCallback, new HetCmdAssemble.Builder()
                .setCmd(HetCmdConstant.DATA_CMD_SEND)
                .setData(new byte[0]).build());
    }

    /**
     * 操作前准备：设置写入特征
     */
    private void prepareWrite() {
        if (viseBluetooth != null) {
            // The null descriptor marks a plain write target with no descriptor. Any later notify
            // or read call must set its own UUIDs again.
            viseBluetooth.setUuids(
                    "0000ff12-0000-1000-8000-00805f9b34fb",
                    "0000ff01-0000-1000-8000-00805f9b34fb",
                    null);
        }
    }

    /**
     * 读取System ID
     *
     * @param sendCallback
     */
    public void readSystemId(final ISendCallback<String> sendCallback) {

        // 0x2A23 is the System ID characteristic in the standard Device Information service.
        readCharacteristic(sendCallback, "00002a23-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 读取Model Number String
     *
     * @param sendCallback
     */
    public void readModelNumber(final ISendCallback<String> sendCallback) {

        readCharacteristic(sendCallback, "00002a24-0000-1000-8000-00805f9b34fb");
    }


    /**
     * 读取 Serial Number String
     *
     * @param sendCallback
     */
    public void readSerialNumber(final ISendCallback<String> sendCallback) {

        readCharacteristic(sendCallback, "00002a25-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 读取   Firmware Revision String
     *
     * @param sendCallback
     */
    public void readFirmwareRevision(final ISendCallback<String> sendCallback) {

        readCharacteristic(sendCallback, "00002a26-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 读取 Hardware Revision String
     *
     * @param sendCallback
     */
    public void readHardwareRevision(final ISendCallback<String> sendCallback) {

        readCharacteristic(sendCallback, "00002a27-0000-1000-8000-00805f9b34fb");
    }


    /**
     * 读取   Software Revision String
     *
     * @param sendCallback
     */
    public void readSoftwareRevision(final ISendCallback<String> sendCallback) {

        readCharacteristic(sendCallback, "00002a28-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 读取 Manufacturer Name String
     *
     * @param sendCallback
     */
    public void readManufacturerName(final ISendCallback<String> sendCallback) {

        readCharacteristic(sendCallback, "00002a29-0000-1000-8000-00805f9b34fb");
    }


    /**
     * 读取pnp id
     *
     * @param sendCallback
     */
    public void readPnpId(final ISendCallback<String> sendCallback) {

        readCharacteristic(sendCallback, "00002a50-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 读取转化成值字符串
     *
     * @param sendCallback
     * @param charUUID     特征
     */
    private void readCharacteristic(final ISendCallback<String> sendCallback, String charUUID) {

        // The callback is checked even when viseBluetooth is null. With no connection object, no
        // read is started and the callback is never called.
        if (sendCallback == null)
            throw new NullPointerException("this sendCallback is null!");

        if (viseBluetooth != null) {
            // 0x180A is the standard Device Information service. The characteristic varies per
            // caller.
            viseBluetooth.setUuids("0000180a-0000-1000-8000-00805f9b34fb", charUUID, null);
            readData(new IBleCallback<byte[]>() {
                @Override
                public void onSuccess(byte[] data, int dataType) {
                    if (data != null) {
                        // The raw bytes are encoded as hex and then turned back into a string with
                        // ConvertUtil.hexToString, which gives the string value of the
                        // characteristic.
                        sendCallback.onSendSuccess(ConvertUtil.hexToString(HexUtil.encodeHexStr(data)), 0);
                    } else {
                        // A null read result is reported as a failure with an empty message and
                        // code -1, the same as a BLE error.
                        sendCallback.onSendFail("", -1);
                    }
                }

                @Override
                public void onFailure(BleException exception) {
                    sendCallback.onSendFail("", -1);
                }
            });
        }


    }

    /**
     * 获取电池电量
     *
     * @param sendCallback
     */
    public void readBatteryLevel(final ISendCallback<String> sendCallback) {

        if (sendCallback == null)
            throw new NullPointerException("this sendCallback is null!");

        if (viseBluetooth != null) {
            // 0x180F and 0x2A19 are the standard Battery service and Battery Level characteristic.
            viseBluetooth.setUuids("0000180f-0000-1000-8000-00805f9b34fb",
                    "00002a19-0000-1000-8000-00805f9b34fb", null);
            readData(new IBleCallback<byte[]>() {
                @Override
                public void onSuccess(byte[] data, int dataType) {
                    if (data != null && data.length > 0) {
                        // The byte is masked so it reads as unsigned. For example, 0x64 becomes
                        // "100" and 0xFF becomes "255" instead of -1.
                        sendCallback.onSendSuccess(String.valueOf(data[0] & 0xFF), 0);
                    } else {
                        sendCallback.onSendFail("", -1);
                    }
                }

                @Override
                public void onFailure(BleException exception) {
                    sendCallback.onSendFail("", -1);
                }
            });
        }


    }

    /**
     * 发送AppData数据
     *
     * @param sendCallback
     */
    @Deprecated
    public void sendCommandY(ISendCallback<String> sendCallback) {

        this.sendCallback = sendCallback;
        prepareWrite();
        sendData(defaultBleCallback, new HetCmdAssemble.Builder()
                .setCmd(HetCmdConstant.TRANSFER_DATA)
                .setData(new byte[0]).build());
    }


    /**
     * 发送app data 表盘数据
     *
     * @param sendCallback
     * @param jsonData
     */
    @Deprecated
    public void sendJsonCommandA(ISendCallback<String> sendCallback, String jsonData) {

        if (modelParser == null)
            throw new NullPointerException("this IBleModelParse interface is must implement!");

        if (jsonData == null || jsonData.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }

        this.sendCallback = sendCallback;
        prepareWrite();
        // Type 9 is converted by modelParser directly.
        sendData(defaultBleCallback, new HetCmdAssemble.Builder()
                .setCmd(HetCmdConstant.DATA_CMD_SEND_RES)
                .setData(modelParser.parseJsonToByte(9, jsonData)).build());
    }


    /**
     * 发送小程序表盘数据
     *
     * @param sendCallback
     * @param jsonData
     */
    @Deprecated
    public void sendJsonCommandC(ISendCallback<String> sendCallback, String jsonData) {

        if (modelParser == null)
            throw new NullPointerException("this IBleModelParse interface is must implement!");

        if (jsonData == null || jsonData.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }

        this.sendCallback = sendCallback;
        prepareWrite();
        // Type 10 is converted by modelParser directly. It is the same type used for
        // PB_CMD_CALLBACK reports.
        sendData(defaultBleCallback, new HetCmdAssemble.Builder()
                .setCmd(HetCmdConstant.PB_CMD_SEND_RES)
                .setData(modelParser.parseJsonToByte(10, jsonData)).build());
    }



    /**
     * Shared by all writes. Success is only logged, and failures go to the sendCallback held when
     * the failure arrives.
     */
    private IBleCallback<byte[]> defaultBleCallback = new IBleCallback<byte[]>() {

        @Override
        public void onSuccess(byte[] data, int dataType) {
            BleLog.info("bleCallback onSuccess");
        }

        @Override
        public void onFailure(BleException exception) {
            if (sendCallback != null && exception != null)
                sendCallback.onSendFail(exception.getDescription(), -1);
        }
    };

    /**
     * 去除校验上报数据
     */
    private final IBleCallback<byte[]> receiveBleCallback = new IBleCallback<byte[]>() {
        @Override
        public void onSuccess(byte[] data, int dataType) {
            // Chunks are only buffered once a receive callback exists, so notifications that
            // arrive before enableReceive never start a frame.
            if (data != null && receiveCallback != null) {
                receive(data, receiveCallback);
            }
        }

        @Override
        public void onFailure(BleException exception) {
            if (receiveCallback != null && exception != null)
                receiveCallback.onReceiveFail(exception.getDescription(), -1);

        }
    };

    /**
     * 十六进制字符串方式上报数据
     */
    private final IBleCallback<byte[]> hexReceiveBleCallback = new IBleCallback<byte[]>() {

        @Override
        public void onSuccess(byte[] data, int dataType) {
            // Every notification is also reported unframed as hex with type 11, in addition to the
            // framed path.
            if (data != null && receiveCallback != null)
                receiveCallback.onReceive(HexUtil.encodeHexStr(data), 11);
        }

        @Override
        public void onFailure(BleException exception) {
            if (receiveCallback != null && exception != null)
                receiveCallback.onReceiveFail(exception.getDescription(), -1);

        }

    };

    /**
     * 切换数据
     *
     * @param type
     * @param jsonMsg json字符串
     * @return byte[] 字节流数据
     */
    @Override
    public byte[] parseJsonToByte(int type, String jsonMsg) {

        if (modelParser == null)
            throw new NullPointerException("this IBleModelParse interface is must implement!");

        // The proxy gets the first try. A null result from the proxy, or having no proxy at all,
        // falls back to modelParser.
        byte[] realOutByte = null;
        if (historyDataProxy != null)
            realOutByte = historyDataProxy.parseJsonToByte(type, jsonMsg);

        if (realOutByte == null) {
            realOutByte = modelParser.parseJsonToByte(type, jsonMsg);
        }
        return realOutByte;
    }

    /**
     * 切换数据
     *
     * @param datatype
     * @param data     字节流数据
     * @return json格式字符串
     */
    @Override
    public String parseByteToJson(int datatype, byte[] data) {

        if (modelParser == null)
            throw new NullPointerException("this IBleModelParse interface is must implement!");

        // Starts empty so that, without a proxy, the check below sends the conversion to
        // modelParser. Any non-empty proxy result wins.
        String realOutJson = "";
        if (historyDataProxy != null) {
            realOutJson = historyDataProxy.parseByteToJson(datatype, data);
        }
        if (realOutJson.equals("")) {
            realOutJson = modelParser.parseByteToJson(datatype, data);
        }
        return realOutJson;
    }

    /**
     * 数据接收回传
     *
     * @param data  可能为空，也可能不为
     */
    @Override
    public void onDataReceived(byte[] data) {
        if (modelParser != null) {
            // Data handed back by the history proxy is passed to modelParser under type 6, the
            // pagination type.
            modelParser.parseByteToJson(6, data);
        }
    }

    /**
     * 失败回调
     *
     * @param msg
     * @param code
     */
    @Override
    public void onError(String msg, int code) {
        // Proxy errors are reported as receive failures with the proxy's own message and code.
        if (receiveCallback != null) {
            receiveCallback.onReceiveFail(msg, code);
        }
    }

    /**
     * 发送数据给Hook
     *
     * @param result
     * @param type
     */
    @Override
    public void sendToHook(byte[] result, int type) {
        // Nothing is copied or decrypted while the hook is disabled.
        if (HookManager.getInstance().isEnabled()) {
            try {
                // The hook works on a clone, so decryption below never touches the caller's array.
                byte[] hookData = result.clone();
                // Type 0 data is passed to the hook as it is. Other types are run through the
                // parser's current crypt, if a key exchange has set one.
                if (type != 0) {
                    if (dataParser != null) {
                        Crypt crypt = dataParser.getCrypt();
                        if (crypt != null) {
                            crypt.decrypt(hookData);
                        }
                    }
                }
                HookManager.getInstance().hook(hookData);
            } catch (Exception e) {
                // Exceptions from decryption or the hook are logged here and not passed on to the
                // caller.
                e.printStackTrace();
                Logc.error("hook data error");
            }
        }
    }
}
