/*
 * Builds the login-related requests on top of LoginService through the inherited api field:
 * password login, SMS code login, SMS code sending and the phone pattern lookup. Each instance
 * method collects its parameters and flags in a HetParamsMerge, sends a form POST and composes the
 * Observable with RxSchedulers.apply_io_main(). The request only goes out once the caller
 * subscribes. The static helpers work on the TokenManager and HetUserManager singletons instead.
 * logout returns nothing and reports its outcome as RxManage events.
 */
package com.calsalio.hetloginbizsdk.api.login;

import android.app.Activity;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.data.api.login.LoginModel;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.MD5;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.log.Logc;

import rx.Observable;
import rx.Observer;

public class LoginApi extends BaseRetrofit<LoginService> implements LoginContract.LoginModel {

	@Override
    public Observable<ApiResult<AuthModel>> login(String tag, String userName, String password) {
        String path = HetLoginSDKRequestURL.Login.LOGIN;
        setProgressMessage(activity, tag, path);
        HetParamsMerge paramsMerge = new HetParamsMerge();
        // The raw password is not sent. It is replaced by MD5.encrypt4login(password,
        // AppConstant.APP_SECRET) before it enters the map.
        paramsMerge.add("account", userName)
                .add("password", MD5.encrypt4login(password, AppConstant.APP_SECRET))
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true);
        return api.login(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<AuthModel>>apply_io_main());
    }
    
    @Override
    public Observable<ApiResult<String>> requestSmsCode(String mobilePhone) {
    	// Unlike login and loginBySms, this call shows no progress message, sets
    	// accessToken(true), and goes through the shared postSigned service method.
    	String path = HetLoginSDKRequestURL.Login.GET_VERI_CODE;
    	HetParamsMerge paramsMerge = new HetParamsMerge();
    	paramsMerge.add("mobilePhone", mobilePhone)
    			.setPath(path)
    			.isHttps(true)
    			.accessToken(true)
    			.sign(true)
    			.timeStamp(true);
    	return api.postSigned(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }
    
    @Override
    public Observable<ApiResult<AuthModel>> loginBySms(String tag, String mobilePhone, String code) {
    	String path = HetLoginSDKRequestURL.Login.LOGIN_BY_MOBILE_PHONE;
    	setProgressMessage(activity, tag, path);
    	HetParamsMerge paramsMerge = new HetParamsMerge();
        paramsMerge.add("mobilePhone", mobilePhone)
                .add("code", code)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true);
        return api.loginBySms(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<AuthModel>>apply_io_main());
    }
    
    public static boolean isLoggedIn() {
        return TokenManager.getInstance().isLogin();
    }

    public static void logout(final Activity act) {
        // When nobody is logged in, nothing is sent and neither logout_success nor logout_fail is
        // posted, so listeners for those events hear nothing.
        if (TokenManager.getInstance().isLogin()) {
            LoginModel model = new LoginModel();
            model.logout()
                    .subscribe(new Observer<ApiResult<String>>() {
                        // Local auth and user info are cleared whenever the stream completes,
                        // whatever result onNext saw. An error ends the stream without
                        // onCompleted, so after logout_fail the local login state is kept.
                        @Override
                        public void onCompleted() {
                            // 本地清除登录信息
                            TokenManager.getInstance().clearAuth();
                            HetUserManager.getInstance().clearUserInfo();
                            RxManage.getInstance().post("logout_success", "");
                        }

                        @Override
                        public void onError(Throwable e) {
                            RxManage.getInstance().post("logout_fail", "");
                            Logc.e(e.getMessage());
                        }

                        @Override
                        public void onNext(ApiResult<String> apiResult) {
                            handleLogoutResult(apiResult);
                        }

                        private void handleLogoutResult(ApiResult<String> result) {
                            // Push is unregistered only when the server result is ok. Local
                            // clearing still follows in onCompleted in either case.
                            if (result.isOk()) {
                                // 注销推送
                                HetUserManager.getInstance().unregisterPush(act);
                            }
                        }
                    });
        }
    }

    @Override
    public Observable<ApiResult<String>> getPhonePattern() {
        String path = HetLoginSDKRequestURL.Login.CHECK_PHONE;
        HetParamsMerge paramsMerge = new HetParamsMerge();
        // No request parameters are added; the map carries only what the path and the flags
        // produce.
        paramsMerge.setPath(path)
                .isHttps(true)
                .accessToken(true)
                .sign(true)
                .timeStamp(true);
        return api.postSigned(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }
}
