/*
 * Three outcomes for native UI calls, each carrying a message string.
 */
package com.calsalio.h5.sdk.callback;

/**
 * H5调用原生界面（提示、弹框、标题栏）的结果
 */
public interface IH5UiCallBack {
    void onSucess(String msg);

    void onFailed(String msg);

    void onComplete(String msg);
}
