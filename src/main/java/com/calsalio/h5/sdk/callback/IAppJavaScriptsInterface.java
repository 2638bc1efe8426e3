/*
 * Native side of the page's script calls: page creation and load errors, title and tips, mode
 * json, and two-way data exchange where the callbacks carry the reply.
 */
package com.calsalio.h5.sdk.callback;

/**
 * H5页面通过js调用的原生接口
 */
public interface IAppJavaScriptsInterface {
    void onWebViewCreate();

    void send(String data, IMethodCallBack callBack);

    void setTitle(String title);

    String getModeJson();

    void onLoadH5Failed(int errorCode, String errorMsg);

    void tips(String msg);

    void h5SendDataToNative(int actionId, String action, String param, IH5CallBack callBack);

    void h5GetDataFromNative(int actionId, String action, IH5CallBack callBack);
}
