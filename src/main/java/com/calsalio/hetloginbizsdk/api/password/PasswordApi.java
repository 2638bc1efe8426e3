/*
 * Sends the requests for account registration, password reset, password change and account binding
 * through PasswordService, using the inherited api field. Every method passes the tag and path to
 * setProgressMessage, collects its parameters and flags in a HetParamsMerge, and posts the map as
 * a form. Each returned Observable is composed with RxSchedulers.apply_io_main(). Every password
 * is replaced by MD5.encrypt before it enters the map. changePassword, setAccountPassword and
 * bindAccount add accessToken(true), and the other three methods do not.
 */
package com.calsalio.hetloginbizsdk.api.password;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.MD5;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;

import rx.Observable;

public class PasswordApi extends BaseRetrofit<PasswordService>
		implements PasswordContract.PasswrodModel {

	/**
	 * The random argument is sent unchanged under "random". Registration is the only call here
	 * whose reply is ApiResult<AuthModel>; the others return ApiResult<String>.
	 */
	@Override
	public Observable<ApiResult<AuthModel>> registerAccount(String tag,
			String account, String password, String random) {
		String path = HetLoginSDKRequestURL.Register.SET_ACCOUNT;
        setProgressMessage(activity, tag, path);
        HetParamsMerge paramsMerge = new HetParamsMerge();
        paramsMerge.add("account", account)
        		.add("password", MD5.encrypt(password))
        		.add("random", random)
        		.isHttps(true)
        		.sign(true)
        		.timeStamp(true);
        return api.registerAccount(path, paramsMerge.getParams())
                .compose(RxSchedulers.<ApiResult<AuthModel>>apply_io_main());
	}

	/**
	 * Builds exactly the same map and flags as registerAccount. Only the endpoint and the response
	 * type differ.
	 */
	@Override
	public Observable<ApiResult<String>> resetPassword(String tag,
			String account, String password, String random) {
		String path = HetLoginSDKRequestURL.Password.SET_PASSWORD;
        setProgressMessage(activity, tag, path);
        HetParamsMerge paramsMerge = new HetParamsMerge();
        paramsMerge.add("account", account)
        		.add("password", MD5.encrypt(password))
        		.add("random", random)
        		.isHttps(true)
        		.sign(true)
        		.timeStamp(true);
        return api.resetPassword(path, paramsMerge.getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
	}

	@Override
	public Observable<ApiResult<String>> changePassword(String tag,
			String oldPassword, String newPassword) {
		String path = HetLoginSDKRequestURL.Password.UPDATE;
        setProgressMessage(activity, tag, path);
        HetParamsMerge paramsMerge = new HetParamsMerge();
        // Both the old and the new password go through MD5.encrypt. The new one is sent under
        // "password", the same key the other methods use.
        paramsMerge.add("oldPassword", MD5.encrypt(oldPassword))
        		.add("password", MD5.encrypt(newPassword))
        		.isHttps(true)
        		.sign(true)
        		.timeStamp(true)
        		.accessToken(true);
        return api.changePassword(path, paramsMerge.getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
	}

	@Override
	public Observable<ApiResult<String>> setAccountPassword(String tag,
			String password) {
		String path = HetLoginSDKRequestURL.AccountBind.CHECK_PASSWORD;
        setProgressMessage(activity, tag, path);
        HetParamsMerge paramsMerge = new HetParamsMerge();
        paramsMerge.add("password", MD5.encrypt(password))
        		.isHttps(true)
        		.sign(true)
        		.timeStamp(true)
        		.accessToken(true);
        return api.setAccountPassword(path, paramsMerge.getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
	}

	@Override
	public Observable<ApiResult<String>> bindAccount(String tag, String account,
			String password, String veriCode) {
		String path = HetLoginSDKRequestURL.AccountBind.SET_ACCOUNT;
        setProgressMessage(activity, tag, path);
        HetParamsMerge paramsMerge = new HetParamsMerge();
        // The verification code travels unhashed under "code", beside the hashed password.
        paramsMerge.add("account", account)
        		.add("password", MD5.encrypt(password))
        		.add("code", veriCode)
        		.isHttps(true)
        		.sign(true)
        		.timeStamp(true)
        		.accessToken(true);
        return api.bindAccount(path, paramsMerge.getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
	}

	@Override
	public Observable<ApiResult<String>> checkAccountBind(String tag,
			String account) {
		String path = HetLoginSDKRequestURL.AccountBind.GET_VERI_CODE;
        setProgressMessage(activity, tag, path);
        HetParamsMerge paramsMerge = new HetParamsMerge();
        // "1.1" is a fixed literal sent on every call. This is also the only method in the class
        // that calls setPath on its HetParamsMerge.
        paramsMerge.add("account", account)
        		.add("version", "1.1")
        		.setPath(path)
        		.isHttps(true)
        		.sign(true)
        		.timeStamp(true);
        return api.checkAccountBind(path, paramsMerge.getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
	}

}
