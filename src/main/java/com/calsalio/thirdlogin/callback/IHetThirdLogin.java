/*
 * Listener for the login-then-bind flow. Login failure reports the third-party code and type, bind
 * failure reports that code with a string error code, and onError carries a numeric code.
 */
package com.calsalio.thirdlogin.callback;

import com.calsalio.thirdlogin.model.HetThirdLoginInfo;

/**
 *回调
 */
public interface IHetThirdLogin {
   public void onLoginSuccess(HetThirdLoginInfo loginModel);
   public void onLoginFailure(String thirdUniqueCode, String type);
   public void onBindSuccess(HetThirdLoginInfo loginModel);
   public void onBindFailure(String thirdUniqueCode, String errorCode);
   public void onError(int code,String msg);
}
