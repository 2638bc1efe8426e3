/*
 * Both outcomes carry an int code and an untyped payload; H5BridgeManager passes the page's
 * callbackId as that code.
 */
package com.calsalio.h5.sdk.callback;

/**
 * H5发给原生的数据处理结果
 */
public interface IMethodCallBack {
    void onSucess(int code, Object msg);

    void onFailed(int code, Object msg);
}
