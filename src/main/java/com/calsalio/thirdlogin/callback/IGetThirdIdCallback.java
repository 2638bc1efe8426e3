/*
 * Callback that returns a third-party id with its type, or an error code and message.
 */
package com.calsalio.thirdlogin.callback;

/**
 * 获取第三方Id
 */
public interface IGetThirdIdCallback {
    void onSuccess(String thirdId,String type);
    void onFailure(int errorCode, String msg);
}
