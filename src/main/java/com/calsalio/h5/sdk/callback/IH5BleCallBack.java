/*
 * Outcome of an H5 BLE read or write; success carries the data as text.
 */
package com.calsalio.h5.sdk.callback;

/**
 * H5读写蓝牙数据的结果
 */
public interface IH5BleCallBack {
    void onSucess(String data);

    void onFailed(String msg);
}
