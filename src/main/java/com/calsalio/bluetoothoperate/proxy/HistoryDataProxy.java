/*
 * Fetches history pages from a HetPubBleDevice and assembles them in one app file for an
 * IHistoryDataListener. start or resume sets sendPending, and requestInfo sends one sendCommandL
 * per pending flag while rescheduling itself every second through timeoutHandler until
 * cancelTimeout. Its success callback either sends a JSON command first, on a sync that began at
 * index 1 with pages to fetch, or goes straight to sendNextPacket, which sends the next page
 * command and advances currentIndex. handleResponse reads totalCount from a 0x05 reply and appends
 * each 0x06 reply to the file.
 */
package com.calsalio.bluetoothoperate.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.device.HetPubBleDevice;
import com.calsalio.bluetoothoperate.listener.ISendCallback;
import com.calsalio.log.Logc;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Paged history sync driven by a handler that re-runs requestInfo. Each data reply is appended to
 * FILE_NAME, and the whole file is delivered once currentIndex passes totalCount.
 */
public class HistoryDataProxy {
    /**
     * history data file name
     */
    public static final String FILE_NAME = "HISTORY_DATA";
    private Context appContext;
    private HetPubBleDevice device;
    private IHistoryDataListener listener;
    /**
     * Last page count parsed by handleResponse; it stays zero before any 0x05 reply.
     */
    private int totalCount;
    /**
     * Index of the next page to request. Delivery happens only when it equals totalCount + 1.
     */
    private int currentIndex;
    /**
     * Set by start and resume and cleared when requestInfo sends, so each of them gives one
     * sendCommandL.
     */
    private boolean sendPending;
    /**
     * Set by saveData while inactive or by setDataReceived; start, stop and resume clear it.
     */
    private boolean dataReceived;
    /**
     * Gates the page requests in sendNextPacket; stop and cancel clear it.
     */
    private boolean active;
    /**
     * True only for a start at index 1, which makes the info callback request data before paging.
     */
    private boolean clearOnStart;

    /**
     * Every message, whatever its code, re-runs requestInfo, which posts the next message.
     * Removing all messages in cancelTimeout ends the loop.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            requestInfo();
        }
    };

    public HistoryDataProxy(Context context, HetPubBleDevice device, IHistoryDataListener listener) {
        this.appContext = context.getApplicationContext();
        this.device = device;
        this.listener = listener;
    }

    public void start(int currentIndex) {// 开始获取历史数据
        dataReceived = false;
        // Index 1 means a fresh sync, so the old file is deleted. Any other index keeps appending
        // to the existing file.
        if (currentIndex == 1) {
            clearOnStart = true;
            appContext.deleteFile(FILE_NAME);
        } else {
            clearOnStart = false;
        }
        sendPending = true;
        active = true;
        this.currentIndex = currentIndex;
        requestInfo();
    }

    public void stop() {
        dataReceived = false;
        clearOnStart = false;
        sendPending = false;
        // Neither stop nor cancel removes timeoutHandler's messages; only cancelTimeout does.
        active = false;
    }

    public void resume() {
        dataReceived = false;
        clearOnStart = false;
        // Does not send by itself. The next timer tick, if the loop is running, finds sendPending
        // set and sends.
        sendPending = true;
        active = true;
    }

    public void cancel() {// 取消获取历史数据
        stop();
    }

    public void cancelTimeout() {
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    public void saveData(String response) {
        if (!active) {
            // Records a save made while inactive; it is set before the null check.
            dataReceived = true;
        }
        if (response == null) {
            throw new NullPointerException("this json is null!");
        }

        Logc.info(FILE_NAME + ":" + response);

        FileOutputStream out = null;
        try {
            out = appContext.openFileOutput(FILE_NAME, Context.MODE_APPEND);
            // Decodes the hex back to bytes and appends them; IO errors are only logged.
            out.write(HexUtil.decodeHex(response.toCharArray()));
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

    public byte[] buildRequest(int cmdCode, String json) {
        byte[] value = null;
        // Both request bodies start with the two bytes from intToBytesBigEndian(currentIndex, 2).
        // Code 0x07 adds a zero byte, and other codes return null.
        byte[] indexBytes = ConvertUtil.intToBytesBigEndian(currentIndex, 2);
        if (cmdCode == 0x06) {
            value = new byte[]{indexBytes[0], indexBytes[1]};
        } else if (cmdCode == 0x07) {
            value = new byte[]{indexBytes[0], indexBytes[1], (byte) 0x00};
        }

        return value;
    }

    public String handleResponse(int cmdCode, byte[] data) {
        String response = "";
        if (data == null) {
            // Null data leaves totalCount and the file unchanged.
            return response;
        }
        if (cmdCode == 0x05) {
            // Bytes 4 and 5 give the count. Replies shorter than 6 bytes leave totalCount
            // unchanged but are still returned as hex.
            if (data.length >= 6) {
                byte[] numBytes = new byte[2];
                System.arraycopy(data, 4, numBytes, 0, 2);
                totalCount = ConvertUtil.bytesToIntBigEndian(numBytes);
            }
            response = HexUtil.encodeHexStr(data);
        } else if (cmdCode == 0x06) {
            // Each 0x06 reply is appended as a page. Other codes return the initial response
            // without saving.
            response = HexUtil.encodeHexStr(data);
            saveData(response);
        }

        return response;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean getDataReceived() {
        return dataReceived;
    }

    public HistoryDataProxy setDataReceived(boolean data) {
        dataReceived = data;
        return this;
    }

    private void requestInfo() {
        if (device != null && sendPending) {
            // Cleared before sending so later ticks do not repeat the command until start or
            // resume sets it again.
            sendPending = false;
            device.sendCommandL(new ISendCallback() {
                @Override
                public void onSendSuccess(Object o, int type) {
                    onInfoSent((String) o, type);
                }

                public void onInfoSent(String result, int type) {
                    // A fresh sync with pages sends the JSON command first and pages after it
                    // succeeds; with no pages the listener gets null. A resumed sync goes straight
                    // to the next page.
                    if (clearOnStart) {
                        if (totalCount > 0) {
                            requestData();
                        } else {
                            // 没有需要同步的历史记录
                            if (listener != null) {
                                listener.onDataReceived(null);
                            }
                        }
                    } else {
                        sendNextPacket();
                    }

                }

                @Override
                public void onSendFail(String e, int type) {
                    if (listener != null) {
                        listener.onError(e, type);
                    }
                }

            });
        }
        // Rescheduled on every call, whether or not anything was sent, so the one-second poll
        // keeps running until cancelTimeout.
        timeoutHandler.sendEmptyMessageDelayed(2, 1000);
    }

    private void requestData() {
        if (device != null) {
            device.sendJsonCommandN(new ISendCallback() {
                @Override
                public void onSendSuccess(Object o, int type) {
                    onDataSent((String) o, type);
                }

                public void onDataSent(String result, int type) {
                    sendNextPacket();
                }

                @Override
                public void onSendFail(String e, int type) {
                    if (listener != null) {
                        listener.onError(e, type);
                    }
                }
            }, "json");
        }

    }

    private void sendNextPacket() {
        if (device != null) {
            // All packets have been received
            if (currentIndex == totalCount + 1) {

                // The whole file is read and delivered, or null on a read error, and then deleted.
                // This runs whether or not the proxy is active.
                FileInputStream in = null;
                try {

                    in = appContext.openFileInput(FILE_NAME);
                    byte[] result = new byte[in.available()];
                    in.read(result);
                    if (listener != null) listener.onDataReceived(result);

                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onDataReceived(null);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    appContext.deleteFile(FILE_NAME);
                }
            }

            //尚未结束
            if (currentIndex < totalCount + 1 && active) {
                // Sends one page command and advances the index. With totalCount 3 and index 1,
                // three calls bring it to 4, and the fourth call delivers the file.
                device.sendJsonCommandO("json");
                currentIndex++;
            }
        }

    }
}
