/*
 * Callback pair for a binding attempt: a payload on success, or a code and message.
 */
package com.calsalio.thirdlogin.callback;

/**
 * 绑定帐号
 */
public interface IBindThirdAccountCallbck {
    void onBindSuccess(Object object);
    void onBindError(int code,String msg);

}
