/*
 * Runs the login flows behind a login view: password and SMS-code login, third-party login,
 * loading a phone number pattern and requesting an SMS code. Password and SMS login share one
 * chain: an ok auth result is stored in TokenManager, then user info is fetched with
 * HetLoginCommApi. The user info is stamped with login time and type and saved through
 * HetUserManager, push is registered, login_success is posted and the view gets the user.
 * Third-party login first sends locally built user info and turns a failed auth into an
 * ApiException. Each chain's subscription is added to mRxManage.
 */
package com.calsalio.hetloginbizsdk.presenter;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.R;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginbizsdk.api.login.LoginContract;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginbizsdk.utils.HetLoginSDKStringUtils;
import com.calsalio.log.Logc;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Description: 登录Presenter</br>
 */
public class LoginPresenter extends LoginContract.Presenter {

    @Override
    public void onStart() {

    }

    /**用户登录
     * @param tag           加载提示文字
     * @param account       账户
     * @param password      密码
     */
    @Override
    public void login(String tag, String account, String password) {
        // The stages use raw Func1 and Action1, so each one casts its Object input to the
        // ApiResult type that the previous stage emits.
        mRxManage.add(mModel.login(tag, account, password)
                .filter(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return isAuthOk((ApiResult<AuthModel>) o);
                    }

                    // The AuthModel is stored in TokenManager here, before flatMap makes the
                    // user-info request. A non-ok result is reported with code -1 and a fixed
                    // string and is filtered out, so flatMap and the success handler never run for
                    // it and no login_fail is posted.
                    public Boolean isAuthOk(ApiResult<AuthModel> result) {
                        boolean authOk = false;
                        if (result.isOk()) {
                            TokenManager.getInstance().setAuthModel(result.getData());
                            authOk = true;
                        } else {
                            mView.showLoginError(-1,getActivity().getString(R.string.common_login_fail_tips));
                        }
                        return authOk;
                    }
                })
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return requestUserInfo((ApiResult<AuthModel>) o);
                    }

                    public Observable<? extends ApiResult<HetUserInfoBean>> requestUserInfo(ApiResult<AuthModel> result) {
                        // Only the auth result's passing the filter matters; its content is not
                        // used. A new HetLoginCommApi is built from the activity on each login.
                        return new HetLoginCommApi(activity).getUserInfo();
                    }
                })
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onLoginResult((ApiResult<HetUserInfoBean>)o);
                    }

                    public void onLoginResult(ApiResult<HetUserInfoBean> result) {
                        // A non-ok user-info result is ignored: nothing is saved, posted or shown,
                        // even though the filter has already stored the token.
                        if (result.isOk()) {
                            HetUserInfoBean userInfo = result.getData();
                            userInfo.setLoginTime(String.valueOf(System.currentTimeMillis()));

                            // The account format decides the type. The email check runs first, so
                            // an account matching both formats gets "4". An account matching
                            // neither keeps the type the server returned.
                            if(HetLoginSDKStringUtils.isEmail(account)){
                                userInfo.setType("4");
                            }else if(HetLoginSDKStringUtils.isPhoneNumber(account)){
                                userInfo.setType("3");
                            }
                            // The user is saved and push registered before login_success is posted
                            // and the view is updated.
                            HetUserManager.getInstance().saveUserInfo(userInfo);
                            HetUserManager.getInstance().registerPush(getActivity());
                            mRxManage.post("login_success", result);
                            mView.showUserInfo(result.getData());
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onLoginError((Throwable) o);
					}

                    public void onLoginError(Throwable e) {
                        // Errors from both the login request and the user-info request land here.
                        // The message is posted as login_fail before the view is shown the code
                        // and message.
                        ApiException exception = (ApiException) e;
                        mRxManage.post("login_fail", exception.getMessage());
                        mView.showLoginError(exception.getCode(), exception.getMessage());
                    }
                }));
    }


    /**
     * 获取手机号格式
     */
    @Override
    public void loadPhonePattern() {
        // Errors go to ignoreError, which does nothing, and non-ok results are dropped, so a
        // failed pattern load leaves the view unchanged.
        mRxManage.add(mModel.getPhonePattern().subscribe(this::onPhonePatternResult, LoginPresenter::ignoreError));
    }

    private void onPhonePatternResult(ApiResult<String> result) {
        if (result.isOk()) {
            mView.showPhonePattern(result.getData());
        }
    }

    static void ignoreError(Throwable err) {
    }


    @Override
    public void requestSmsCode(String account) {
        mRxManage.add(mModel.requestSmsCode(account).subscribe(this::onSmsResult, this::onSmsError));
    }

    private void onSmsResult(ApiResult<String> smsResult) {
        // Both non-ok results and thrown errors go to showSmsError, not to showLoginError as in
        // the login flows.
        if (!smsResult.isOk()) {
            mView.showSmsError(smsResult.getCode(), smsResult.getMsg());
        } else {
            mView.showSmsCodeSent(smsResult.getData());
        }
    }

    private void onSmsError(Throwable e) {
        ApiException exception = (ApiException) e;
        mView.showSmsError(exception.getCode(), exception.getMessage());
    }

    @Override
    public void loginBySms(String tag, String account, String smsCode) {
        // Repeats the password-login chain stage for stage; only the model call and the fixed user
        // type differ.
        mRxManage.add(mModel.loginBySms(tag, account, smsCode)
                .filter(new Func1() {

                    @Override
                    public Object call(Object o) {
                        return isAuthOk((ApiResult<AuthModel>) o);
                    }

                    public Boolean isAuthOk(ApiResult<AuthModel> result) {
                        boolean authOk = false;
                        if (result.isOk()) {
                            TokenManager.getInstance().setAuthModel(result.getData());
                            authOk = true;
                        } else {
                            mView.showLoginError(-1,getActivity().getString(R.string.common_login_fail_tips));
                        }
                        return authOk;
                    }
                })
                .flatMap(new Func1() {

                    @Override
                    public Object call(Object o) {
                        return requestUserInfo((ApiResult<AuthModel>) o);
                    }

                    public Observable<? extends ApiResult<HetUserInfoBean>> requestUserInfo(ApiResult<AuthModel> result) {
                        return new HetLoginCommApi(activity).getUserInfo();
                    }
                })
                .subscribe(new Action1() {

                    @Override
                    public void call(Object o) {
                        onLoginResult((ApiResult<HetUserInfoBean>) o);
                    }

                    public void onLoginResult(ApiResult<HetUserInfoBean> result) {
                        if (result.isOk()) {
                            HetUserInfoBean userInfo = result.getData();
                            userInfo.setLoginTime(String.valueOf(System.currentTimeMillis()));
                            // Every SMS login gets type "5", whatever the account format.
                            userInfo.setType("5");
                            HetUserManager.getInstance().saveUserInfo(userInfo);
                            HetUserManager.getInstance().registerPush(getActivity());
                            mRxManage.post("login_success", result);
                            mView.showUserInfo(result.getData());
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onLoginError((Throwable) o);
					}

                    public void onLoginError(Throwable e) {
                        ApiException exception = (ApiException) e;
                        mRxManage.post("login_fail", exception.getMessage());
                        mView.showLoginError(exception.getCode(), exception.getMessage());
                    }
                }));
    }

    /**
     * 第三方登录
     *
     * @param info 第三方登录信息
     */
    public void loginWithThirdInfo(final HetThirdLoginInfo info) {
        HetUserInfoBean userInfo = buildUserInfo(info);
        // One api instance is captured so the same object makes both the thirdLogin call and the
        // following getUserInfo call.
        final HetLoginCommApi api = new HetLoginCommApi(activity);
        mRxManage.add(api.thirdLogin(userInfo, "")
                .flatMap(new Func1<ApiResult<AuthModel>, Observable<? extends ApiResult<HetUserInfoBean>>>() {
                    @Override
                    public Observable<? extends ApiResult<HetUserInfoBean>> call(ApiResult<AuthModel> authModelApiResult) {
                        // This flow has no filter. A non-ok auth throws code 100021408 with an
                        // empty message, and flatMap turns that into an error for
                        // onThirdLoginError, where that code selects its own message string.
                        if (!authModelApiResult.isOk()) {
                            throw new ApiException(100021408, "");
                        }
                        AuthModel authModel = authModelApiResult.getData();
                        // On an ok result with a null AuthModel, TokenManager is left unchanged,
                        // but the user-info request still runs.
                        if (authModel != null) {
                            Logc.e("#######AuthModel:" + authModel.toString());
                            TokenManager.getInstance().setAuthModel(authModel);
                        }
                        return api.getUserInfo();
                    }
                })
                .subscribe(new Action1() {
					@Override
					public void call(Object o) {
						onThirdLoginResult((ApiResult<HetUserInfoBean>)o);
					}

					public void onThirdLoginResult(ApiResult<HetUserInfoBean> apiResult) {
                        if (apiResult.isOk()) {
                            HetUserInfoBean hetUserInfoBean = apiResult.getData();
                            // The type from the third-party info replaces the type the server
                            // returned.
                            hetUserInfoBean.setType(info.getType());
                            HetUserManager.getInstance().saveUserInfo(hetUserInfoBean);
                            mView.showLoginSuccess(hetUserInfoBean);
                        }
                    }
                }, new Action1() {
					@Override
					public void call(Object o) {
						onThirdLoginError((Throwable) o);
					}

					public void onThirdLoginError(Throwable e) {
                        ApiException exception = (ApiException) e;
                        //处理网络问题
                        String errorMsg = exception.getMessage();
                        // A message containing "failed to connect" becomes a timeout string. The
                        // code check runs after this, so code 100021408 still ends with its own
                        // string.
                        if (null != errorMsg && errorMsg.contains("failed to connect")) {
                            errorMsg = AppDelegate.getAppContext().getString(R.string.common_login_timeout_tips);
                        }

                        if (exception.getCode() == 100021408) {
                            errorMsg = AppDelegate.getAppContext().getString(R.string.login_error_code_100021408);
                        }
                        mView.showLoginError(exception.getCode(), errorMsg);
                    }
                }));
    }

    private HetUserInfoBean buildUserInfo(HetThirdLoginInfo userInfo) {
        // User id, email and phone are empty strings. Type, name, third id, avatar and sex come
        // from the third-party info, and login time is the current time in milliseconds.
        HetUserInfoBean hetUserInfo = new HetUserInfoBean();
        hetUserInfo.setType(userInfo.getType());
        hetUserInfo.setUserId("");
        hetUserInfo.setUserName(userInfo.getNickname());
        hetUserInfo.setThirdId(userInfo.getUnionid());
        hetUserInfo.setAvatar(userInfo.getHeadimgurl());
        hetUserInfo.setLoginTime(String.valueOf(System.currentTimeMillis()));
        hetUserInfo.setEmail("");
        hetUserInfo.setPhone("");
        hetUserInfo.setSex(userInfo.getSex());
        return hetUserInfo;
    }

}
