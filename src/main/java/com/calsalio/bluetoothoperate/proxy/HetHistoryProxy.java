/*
 * Pulls a device's history records into one private app file and reports progress and the
 * assembled bytes to an IHetHistoryListener. start registers the proxy with the device and sends
 * an info query. The reply with command 41008 gives the packet count and byte total and triggers
 * the first data request. Each 41009 reply is appended to FILE_NAME, reported as progress and
 * answered by requestNextPacket, which advances receivedPackets and delivers the file once the
 * last packet has arrived. A 20-second main-thread timeout is re-armed after each request and
 * stops the sync if it fires.
 */
package com.calsalio.bluetoothoperate.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothbase.utils.permission.PermissionCheck;
import com.calsalio.bluetoothoperate.device.HetOpenPlatformBluetoothDevice;
import com.calsalio.bluetoothoperate.listener.IReceiveCallback;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class HetHistoryProxy implements IReceiveCallback {
    private static final int TIMEOUT_MS = 20000;
    /**
     * history data file name
     */
    public static final String FILE_NAME = "HISTORY_DATA";
    /**
     * Command codes of the info reply and of each data reply, matched in handleCmdInfo.
     */
    private static final int CMD_HISTORY_INFO = 41008;
    private static final int CMD_HISTORY_DATA = 41009;
    private Context appContext;
    private HetOpenPlatformBluetoothDevice device;
    private IHetHistoryListener listener;
    /**
     * Packet count from the info reply. It stays zero until then, which makes resume re-arm the
     * timeout and makes data replies report an error.
     */
    private int totalPackets;
    /**
     * One-based index of the next packet to request or acknowledge; start sets it to 1.
     */
    private int receivedPackets;
    /**
     * Byte total from the info reply, used to cap how much of the file is delivered.
     */
    private int totalBytes;

    /**
     * 当前是否在运行
     */
    private boolean running;

    /**
     * 正在获取ble info
     */
    private boolean infoPending;

    /**
     * Shared by every request. Only failures are acted on, and their description is passed to the
     * listener.
     */
    private IBleCallback<CmdInfo> cmdCallback = new IBleCallback<CmdInfo>() {
        @Override
        public void onSuccess(CmdInfo data, int type) {

        }

        @Override
        public void onFailure(BleException exception) {
            listener.onError(exception.getDescription());
        }
    };


    public HetHistoryProxy(Context context, HetOpenPlatformBluetoothDevice device, IHetHistoryListener listener) {
        this.appContext = context.getApplicationContext();
        this.device = device;
        this.listener = listener;
    }


    private static final int MSG_TIMEOUT = 1;
    /**
     * Any message on this main-thread handler counts as a timeout. The listener hears "timeout"
     * and the sync is stopped, which deletes the partial file.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener != null) listener.onError("timeout");
            stop();
        }
    };

    /**
     * Removing first keeps at most one pending timeout, so each request gets a full 20 seconds
     * from now.
     */
    private void restartTimeout() {
        timeoutHandler.removeMessages(MSG_TIMEOUT);
        timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
    }

    private void cancelTimeout() {
        timeoutHandler.removeMessages(MSG_TIMEOUT);
    }

    public void start() {
        // Registers this proxy with the device before the query is sent.
        device.setHistoryProxy(this);

        // A fresh start discards any file left by an earlier sync, since saveData only appends.
        appContext.deleteFile(FILE_NAME);
        running = true;
        infoPending = true;
        receivedPackets = 1;
        requestInfo();
    }

    public void pause() {
        // Replies arriving while paused are dropped in handleCmdInfo, and no timeout runs.
        running = false;
        cancelTimeout();
    }

    public void resume() {
        running = true;

        // There are packets to be synced
        if (totalPackets > 0) {
            // Asks again with code 49, starting from the current receivedPackets index.
            requestData();
        } else if (infoPending) {
            // Still waiting for the info reply, so only the timeout is re-armed; the query is not
            // sent again.
            restartTimeout();
        }
    }

    public void stop() {
        running = false;
        cancelTimeout();
        // Left true so that a resume after stop only re-arms the timeout.
        infoPending = true;
        totalPackets = 0;
        totalBytes = 0;
        receivedPackets = 0;
        appContext.deleteFile(FILE_NAME);
        device.clearHistoryProxy(this);
    }

    @Override
    public void onReceive(Object data, int type) {
        handleCmdInfo((HetOpenPlatformCmdInfo) data, type);
    }

    public void handleCmdInfo(HetOpenPlatformCmdInfo cmdInfo, int type) {
        if (!isRunning()) {
            // Replies that come while not running are dropped after a pause_history event is
            // posted.
            PermissionCheck.getInstance().rxManage.post("pause_history", null);
            return;
        }
        if (cmdInfo == null) {
            listener.onError("receive error!");
            return;
        }
        switch (cmdInfo.getCmd()) {
            case CMD_HISTORY_INFO:
                cancelTimeout();
                byte[] infos = (byte[]) cmdInfo.getExtra();
                // The info reply needs at least 12 bytes because the fields end at index 11. Bytes
                // 6 to 9 hold the byte total and bytes 10 and 11 hold the packet count, both read
                // big-endian.
                if (infos == null || infos.length < 12) {
                    listener.onError("receive error!");
                    return;
                }
                byte[] numBytes = new byte[2];
                System.arraycopy(infos, 10, numBytes, 0, 2);
                totalPackets = ConvertUtil.bytesToIntBigEndian(numBytes);
                byte[] bles = new byte[4];
                System.arraycopy(infos, 6, bles, 0, 4);
                totalBytes = ConvertUtil.bytesToIntBigEndian(bles);
                infoPending = false;
                if (totalPackets > 0) {
                    requestData();
                } else {
                    // 没有需要同步的历史记录
                    if (listener != null) {
                        listener.onDataReceived((byte[]) null);
                    }
                }
                break;
            case CMD_HISTORY_DATA:
                cancelTimeout();
                byte[] histories = (byte[]) cmdInfo.getExtra();
                // Keeps bytes 8 through length minus 2, dropping the first eight and the last one,
                // so a 30-byte reply stores 21 bytes. Replies of 9 bytes or fewer store nothing
                // but still advance the sync.
                if (histories != null && histories.length > 9) {
                    byte[] subHistories = new byte[histories.length - 9];
                    System.arraycopy(histories, 8, subHistories, 0, subHistories.length);
                    // The bytes pass through hex and are decoded back in saveData. The slice is
                    // never empty here, so saveData does not throw.
                    saveData(HexUtil.encodeHexStr(subHistories));

                }
                if (totalPackets <= 0) {
                    listener.onError("receive error!");
                    return;
                }
                // Integer percent of receivedPackets before it is advanced, so packet 2 of 3
                // reports 66.
                listener.onProgress(receivedPackets * 100 / totalPackets);
                requestNextPacket();
                break;
        }
    }

    @Override
    public void onReceiveFail(String e, int type) {

    }

    public void saveData(String json) {
        // Appends to FILE_NAME in app-private storage and creates the file if absent; write errors
        // are only logged.
        if (json == null || json.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }

        FileOutputStream out = null;
        try {
            out = appContext.openFileOutput(FILE_NAME, Context.MODE_APPEND);
            out.write(HexUtil.decodeHex(json.toCharArray()));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void requestInfo() {
        // Sends the query only while the info reply is still awaited.
        if (infoPending) {
            restartTimeout();
            device.queryDeviceInfo(cmdCallback);
        }
    }

    private void requestData() {
        // Asks for data from index receivedPackets as two bytes, then arms the timeout.
        byte[] indexBytes = ConvertUtil.intToBytesBigEndian(receivedPackets, 2);
        byte[] packetNumBytes = {indexBytes[0], indexBytes[1]};
        device.sendCode49(cmdCallback,packetNumBytes);
        restartTimeout();

    }

    private void requestNextPacket() {

        // All packets have been received
        if (receivedPackets == totalPackets) {
            // Once the last packet has arrived, the file is read up to totalBytes and delivered if
            // any byte was read. The file is then deleted and the proxy is unregistered from the
            // device.
            byte[] result = null;
            FileInputStream in = null;
            try {
                in = appContext.openFileInput(FILE_NAME);
                int available = in.available();
                int len = available > totalBytes ? totalBytes : available;
                result = new byte[len];
                if (in.read(result) > 0 && listener != null) {
                    listener.onDataReceived(result);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                appContext.deleteFile(FILE_NAME);
                device.clearHistoryProxy(this);
            }
        }

        //尚未结束
        if (receivedPackets < totalPackets + 1 && isRunning()) {
            // Code 57 carries the current index plus a zero byte and is sent for every index up to
            // totalPackets. With 3 packets, calls go out for indexes 1, 2 and 3 after the matching
            // data replies, and receivedPackets ends at 4.
            byte[] indexBytes = ConvertUtil.intToBytesBigEndian(receivedPackets, 2);
            byte[] packetNumBytes = {indexBytes[0], indexBytes[1], (byte) 0x00};
            device.sendCode57(cmdCallback,packetNumBytes);
            // After the last index, the timeout is cancelled rather than re-armed.
            if (receivedPackets != totalPackets) {
                restartTimeout();
            } else {
                cancelTimeout();
            }
            receivedPackets++;
        }

    }

    public boolean isRunning() {
        return running;
    }
}
