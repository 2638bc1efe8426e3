/*
 * Converts by data kind: config, run and error bytes become json, and only config json turns back
 * into bytes.
 */
package com.calsalio.device.logic.control.callback;

/**
 * WiFi设备数据转换：不用xml协议时由产品自己把字节转成json，把json转成字节
 */
public interface IDataConver {
    String toConfigJson(byte[] data);

    String toRunJson(byte[] data);

    String toErrorJson(byte[] data);

    byte[] toConfigBytes(String json);
}
