/*
 * A single event method carrying the unbind result as a string.
 */
package com.calsalio.device.sdk.callback;

/**
 * 设备解绑成功事件
 */
public interface IDetailUnBindEvent {
    void onEvent(String result);
}
