/*
 * Json goes out as an untyped Object; replies are decoded by command number.
 */
package com.calsalio.device.logic.control.callback;

/**
 * 蓝牙设备数据转换：不用xml协议时由产品自己转换命令数据
 */
public interface IDataConverter {
    Object convertToBytes(String json);

    String convertToJson(int cmd, byte[] data);
}
