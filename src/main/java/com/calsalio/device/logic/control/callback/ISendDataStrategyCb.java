/*
 * A single callback receives the data picked for sending, typed as Object.
 */
package com.calsalio.device.logic.control.callback;

/**
 * 发送策略过滤后交回要发送的数据
 */
public interface ISendDataStrategyCb {
    void filterData(Object data);
}
