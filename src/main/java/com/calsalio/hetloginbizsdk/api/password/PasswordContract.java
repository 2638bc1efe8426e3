/*
 * Declares the model-view-presenter contract for password handling and account binding.
 * PasswrodModel returns Observables of ApiResult for six server calls, and IPasswordView receives
 * their outcomes. Presenter is an abstract BasePresenter over PasswrodModel and IPasswordView, and
 * its six abstract methods take the same arguments as the model calls. PasswordApi hashes each
 * password itself, so callers of the model pass unhashed passwords.
 */
package com.calsalio.hetloginbizsdk.api.password;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;

public interface PasswordContract {
	interface PasswrodModel extends BaseModel {

		/**
		 * 注册账号
		 */
		Observable<ApiResult<AuthModel>> registerAccount(String tag,
				String account, String password, String random);

		/**
		 * 重置密码
		 */
		Observable<ApiResult<String>> resetPassword(String tag, String account,
				String password, String random);

		/**
		 * 修改密码
		 */
		Observable<ApiResult<String>> changePassword(String tag, String oldPsd,
				String newPsd);

		/**
		 * 帐户绑定：检查密码
		 */
		Observable<ApiResult<String>> setAccountPassword(String tag,
				String password);

		/**
		 * 绑定手机/邮箱
		 */
		Observable<ApiResult<String>> bindAccount(String tag, String account,
				String password, String veriCode);

		/**
		 * 帐户绑定：校验并获取验证码
		 */
		Observable<ApiResult<String>> checkAccountBind(String tag,
				String account);

	}

	/**
	 * The password operations share a single success callback and a single error callback. The
	 * account check and the binding each get their own callbacks.
	 */
	interface IPasswordView extends BaseView {
		/**
		 * 密码相关操作-成功
		 */
		void showPasswordSuccess();

		/**
		 * 密码相关操作-失败
		 */
		void showPasswordError(int code, String tag);

		/**
		 * 检查账号合适是否可注册/可绑定
		 */
		void showAccountResult(String tag);

		/**
		 * 帐号绑定-成功
		 */
		void showBindSuccess();

		/**
		 * 订阅帐号绑定结果
		 */
		void showBindResult(String tag);

	}

	abstract class Presenter extends
			BasePresenter<PasswrodModel, IPasswordView> {
		public abstract void registerAccount(String tag, String account,
				String password, String random);

		public abstract void resetPassword(String tag, String account,
				String password, String random);

		public abstract void changePassword(String tag, String oldPassword,
				String newPassword);

		public abstract void setAccountPassword(String tag, String password);

		public abstract void bindAccount(String tag, String account,
				String password, String veriCode);

		public abstract void checkAccountBind(String tag, String account);
	}
}
