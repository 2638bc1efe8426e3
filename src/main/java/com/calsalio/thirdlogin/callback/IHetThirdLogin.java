package com.calsalio.thirdlogin.callback;

import com.calsalio.thirdlogin.model.HetThirdLoginInfo;

/**
 *回调
 */
public interface IHetThirdLogin {
   public void onLoginSuccess(HetThirdLoginInfo loginModel);
   /**
    * The failure callbacks carry the error code as a String, unlike onError, which takes an int.
    */
   public void onLoginFailure(String thirdUniqueCode, String errorCode);
   public void onBindSuccess(HetThirdLoginInfo loginModel);
   public void onBindFailure(String thirdUniqueCode, String errorCode);
   public void onError(int code,String msg);
}
