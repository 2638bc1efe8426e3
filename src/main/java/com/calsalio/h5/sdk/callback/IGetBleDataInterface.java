/*
 * Every read or write answers through a callback; history arrives as bytes with progress, and
 * clearing reports nothing back.
 */
package com.calsalio.h5.sdk.callback;

/**
 * 蓝牙设备页给H5提供的数据
 */
public interface IGetBleDataInterface {
    void getBLERealTimeData(IH5BleCallBack callBack);

    void getBLEHistoryData(IH5BleHistroyCallBack callBack);

    void getBLETimeData(IH5BleCallBack callBack);

    void setBLETimeData(IH5BleCallBack callBack);

    void clearBleHistroyDate();
}
