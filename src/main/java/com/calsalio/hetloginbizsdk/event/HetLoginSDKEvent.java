/*
 * String keys for login-SDK events, grouped by flow into nested classes: login and logout,
 * registration, password reset, account binding, user-info update and avatar saving. Each key is
 * posted with its event, as HetUserManager does when it posts UserInfo.UPDATE_SUCCESS through
 * RxManage.
 */
package com.calsalio.hetloginbizsdk.event;

import com.calsalio.basic.constact.ECode;

public class HetLoginSDKEvent extends ECode {
  //login
  public final class Login{
    public static final String LOGIN_SUCCESS = "login_success";
    public static final String LOGIN_FAIL = "login_fail";
    public static final String LOGOUT_SUCCESS = "logout_success";
    public static final String LOGOUT_FAIL  = "logout_fail";
  }
  //register
  public final class Register{
    /**
     * The Register values are upper-case strings, unlike most other groups, so a listener has to
     * compare against these exact values.
     */
    public static final String REGISTER_GET_CODE_SUCCESS="GET_VERY_CODE_SUCCESS";
    public static final String REGISTER_CHECK_CODE_SUCCESS="PWD_CHECK_VERY_CODE_SUCCESS";
    public static final String REGISTER_SUCCESS = "register_success";
  }
  //password
  public final class Password{
    public static final String PWD_GET_CODE_SUCCESS="pwd_getVeryCodeSuccess";
    public static final String PWD_CHECK_CODE_SUCCESS="pwd_checkVeryCodeSuccess";
  }
  //accountBind
  public final class AccountBind{
    public static final String BIND_GET_CODE_SUCCESS="bind_getVeryCodeSuccess";
  }
  //userInfo
  public final class UserInfo{
    /**
     * HetUserManager posts this after every non-null saveUserInfo, with the current user info as
     * the payload.
     */
    public static final String UPDATE_SUCCESS="updateSuccess";
  }

  public final class AvateInfo{
    public static final String SAVE_PIC_SUCCESS="SAVE_PIC_T0_SD_SUCCESS";
    public static final String SAVE_PIC_FAILED="SAVE_PIC_T0_SD_FAILED";
  }

}
