package com.calsalio.hetloginbizsdk.presenter;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.R;
import com.calsalio.hetloginbizsdk.api.password.PasswordContract;

public class PasswordPresenter extends PasswordContract.Presenter {

    /**
     * 启动当前界面执行的逻辑
     */
    @Override
    public void onStart() {

    }

    /**
     * 创建并绑定帐号
     *
     * @param account             手机号/邮箱
     * @param password            密码
     * @param smsVerificationCode 验证码
     * @param dftLoginStatus      默认登录状态
     */
    @Override
    public void registerAccount(String account, String password, String smsVerificationCode, String dftLoginStatus) {
        // Only registration passes its success through onLoginSuccess, which also saves the token.
        // The other flows only notify the view.
        mRxManage.add(mModel.registerAccount(account, password, smsVerificationCode, dftLoginStatus)
                .subscribe(result -> {
                            // 处理Token
                            onLoginSuccess(result);
                        }
                        , throwable -> {
                            onLoginError(throwable);
                        }));
    }

    private void onLoginSuccess(ApiResult result) {
        // A result that is not ok reaches neither the token store nor the view.
        if (result.isOk()) {
            // The data of a successful registration must be an AuthModel, or this cast fails.
            AuthModel data = (AuthModel) result.getData();
            // The token is stored before the view is told, so anything the view starts on success
            // already sees the new auth data.
            TokenManager.getInstance().setAuthModel(data);
            mView.showPasswordSuccess();
        }
    }

    final void onLoginError(Throwable throwable) {
        String msg;
        // The error stream must deliver only ApiException here. Any other Throwable makes this
        // cast throw ClassCastException inside the error handler.
        ApiException exception = (ApiException) throwable;
        msg = exception.getMessage();
        mView.showPasswordError(exception.getCode(), msg);
    }

    /**
     * 登录后修改密码
     *
     * @param password        密码
     * @param newPassword     新密码
     * @param confirmPassword 确认密码
     */
    @Override
    public void changePassword(String password, String newPassword, String confirmPassword) {
        mRxManage.add(mModel.changePassword(password, newPassword, confirmPassword)
                .subscribe(result -> {
                            // 处理结果
                            handleBindResult(result);
                        }
                        , throwable -> {
                            // 处理返回结果时发生异常
                            handleErrorWithMessage(throwable);
                        }));
    }

    private void handleBindResult(ApiResult result) {
        if (!result.isOk()) {
            mView.showPasswordError(result.getCode(), result.getMsg());
        } else {
            mView.showPasswordSuccess();
        }
    }

    private void handleErrorWithMessage(Throwable throwable) {
        String msg;
        ApiException exception = (ApiException) throwable;
        msg = exception.getMessage();
        // Only this code gets the text from resources. Every other code keeps the server message.
        // getActivity() must return a usable context whenever this code arrives.
        if (exception.getCode() == 100021500)
            msg = getActivity().getString(R.string.login_error_code_100021500);
        mView.showPasswordError(exception.getCode(), msg);
    }

    /**
     * 设置账号密码
     *
     * @param account             手机号/邮箱
     * @param smsVerificationCode 短信验证码
     */
    @Override
    public void setAccountPassword(String account, String smsVerificationCode) {
        mRxManage.add(mModel.setAccountPassword(account, smsVerificationCode)
                .subscribe(result -> {
                            handleCodeResult(smsVerificationCode, result);
                        }
                        , throwable -> {
                            // 处理返回结果时发生异常
                            handleErrorMapped(throwable);
                        }));
    }

    private void handleCodeResult(String smsVerificationCode, ApiResult result) {
        if (!result.isOk()) {
            mView.showPasswordError(result.getCode(), result.getMsg());
        } else {
            // The view gets back the verification code the caller sent, not anything from the
            // response.
            mView.showBindResult(smsVerificationCode);
        }
    }

    private void handleErrorMapped(Throwable throwable) {
        String msg;
        ApiException exception = (ApiException) throwable;
        msg = exception.getMessage();
        // Same mapping of code 100021500 as in changePassword.
        if (exception.getCode() == 100021500)
            msg = getActivity().getString(R.string.login_error_code_100021500);
        mView.showPasswordError(exception.getCode(), msg);
    }

    /**
     * 重置密码
     *
     * @param account         手机号/邮箱
     * @param newPassword     新密码
     * @param confirmPassword 确认密码
     * @param dftLoginStatus  默认登录状态
     */
    @Override
    public void resetPassword(String account, String newPassword, String confirmPassword, String dftLoginStatus) {
        mRxManage.add(mModel.resetPassword(account, newPassword, confirmPassword, dftLoginStatus)
                .subscribe(result -> {
                            // 处理结果
                            handleSimpleResult(result);
                        }
                        , throwable -> {
                            // 处理返回结果时发生异常
                            handleError(throwable);
                        }));
    }

    private void handleSimpleResult(ApiResult result) {
        if (!result.isOk()) {
            mView.showPasswordError(result.getCode(), result.getMsg());
        } else {
            mView.showPasswordSuccess();
        }
    }

    /**
     * The server message passes through unchanged, without the 100021500 mapping used by
     * changePassword and setAccountPassword.
     */
    private void handleError(Throwable throwable) {
        String msg;
        ApiException exception = (ApiException) throwable;
        msg = exception.getMessage();

        mView.showPasswordError(exception.getCode(), msg);
    }

    /**
     * 绑定第三方帐号
     *
     * @param account             手机or邮箱
     * @param password            密码
     * @param smsVerificationCode 验证码
     * @param dftLoginStatus      绑定帐号后自动登录状态
     */
    @Override
    public void bindAccount(String account, String password, String smsVerificationCode, String dftLoginStatus) {
        mRxManage.add(mModel.bindAccount(account, password, smsVerificationCode, dftLoginStatus)
                .subscribe(result -> {
                            handleSimpleResultAlt(result);
                        }
                        , throwable -> {
                            // 处理返回结果时发生异常
                            handleErrorSimple(throwable);
                        }));
    }

    private void handleSimpleResultAlt(ApiResult result) {
        if (!result.isOk()) {
            mView.showPasswordError(result.getCode(), result.getMsg());
        } else {
            mView.showPasswordSuccess();
        }
    }

    private void handleErrorSimple(Throwable throwable) {
        String msg;
        ApiException exception = (ApiException) throwable;
        msg = exception.getMessage();
        mView.showPasswordError(exception.getCode(), msg);
    }

    /**
     * 请求成功后广播返回的字符串并通知界面
     *
     * @param thirdPartyPlatform 第三方平台
     * @param thirdPartyAccount  第三方帐号
     */
    @Override
    public void checkAccountBind(String thirdPartyPlatform, String thirdPartyAccount) {
        mRxManage.add(mModel.checkAccountBind(thirdPartyPlatform, thirdPartyAccount)
                .subscribe(result -> {
                            handleVerifyCodeResult(result);
                        }
                        , throwable -> {
                            // 处理返回结果时发生异常
                            handleErrorBasic(throwable);
                        }));
    }

    private void handleVerifyCodeResult(ApiResult result) {
        if (!result.isOk()) {
            mView.showPasswordError(result.getCode(), result.getMsg());
        } else {
            // The data is broadcast under "bind_getVeryCodeSuccess" before the view callback runs.
            // Listeners must use this exact key, spelling included.
            mRxManage.post("bind_getVeryCodeSuccess", result.getData());
            // The success data must be a String or null, or this cast throws.
            mView.showAccountResult((String) result.getData());
        }
    }

    private void handleErrorBasic(Throwable throwable) {
        String msg;
        ApiException exception = (ApiException) throwable;
        msg = exception.getMessage();

        mView.showPasswordError(exception.getCode(), msg);
    }
}
