/*
 * History reads report progress, raw bytes on success, or a failure message.
 */
package com.calsalio.h5.sdk.callback;

/**
 * H5读取蓝牙历史数据的结果和进度
 */
public interface IH5BleHistroyCallBack {
    void onSucess(byte[] data);

    void onFailed(String msg);

    void onProgess(int progess);
}
