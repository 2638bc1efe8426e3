/*
 * Success returns json text; failure returns only an error string.
 */
package com.calsalio.h5.sdk.callback;

/**
 * H5与原生互发数据的结果
 */
public interface IH5CallBack {
    void onSucess(String json);

    void onFailed(String error);
}
