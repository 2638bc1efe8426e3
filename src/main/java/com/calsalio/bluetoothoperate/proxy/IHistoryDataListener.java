/*
 * Receives HistoryDataProxy's assembled bytes, or null also when reading the file failed, plus
 * send errors.
 */
package com.calsalio.bluetoothoperate.proxy;

public interface IHistoryDataListener {
    /**
     * 历史数据接收完成
     *
     * @param response 接收的数据，没有历史记录时为null
     */
    void onDataReceived(byte[] response);


    /**
     * 指令发送失败
     */
    void onError(String error, int type);
}
