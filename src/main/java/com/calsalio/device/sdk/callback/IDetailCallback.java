/*
 * Generic single-result callback; each caller chooses T.
 */
package com.calsalio.device.sdk.callback;

/**
 * 设备详情页返回结果回调
 */
public interface IDetailCallback<T> {
    void onResult(T result);
}
