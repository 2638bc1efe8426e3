/*
 * Declares a page-shown notice and a data send that is answered through IMethodCallBack.
 */
package com.calsalio.h5.sdk.callback;

/**
 * @desc h5与native通讯
 *
 */
public interface IH5ArchieveInterface {
    void onWebViewShow();

    void sendData(String data, IMethodCallBack callBack);

}
