/*
 * Presenter that sends password and account requests through mModel and reports each outcome to
 * mView. Each public action subscribes to the model's call, hands the subscription to mRxManage,
 * and sends the result to a result handler and any throwable to an error handler. Result handlers
 * check isOk(): a failed result reaches showPasswordError with its code and message, and a good
 * one reaches a success method on the view. Error handlers cast the throwable to ApiException and
 * pass its code and message on, and two of them replace the message for one code. A registration
 * that succeeds also stores its AuthModel in the TokenManager singleton.
 */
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
     * @param tag      加载提示文字
     * @param account  手机号/邮箱
     * @param password 密码
     * @param random   验证码返回的随机值
     */
    @Override
    public void registerAccount(String tag, String account, String password, String random) {
        // Unlike the other actions, success here goes to onLoginSuccess, so the new account's auth
        // data is stored as well as shown.
        mRxManage.add(mModel.registerAccount(tag, account, password, random)
                .subscribe(result -> {
                            // 处理Token
                            onLoginSuccess(result);
                        }
                        , throwable -> {
                            onLoginError(throwable);
                        }));
    }

    /**
     * Only an ok result is acted on. Its data is cast to AuthModel and stored. A result that is
     * not ok makes no view call at all.
     */
    private void onLoginSuccess(ApiResult result) {
        if (result.isOk()) {
            AuthModel data = (AuthModel) result.getData();
            // The auth model is stored before showPasswordSuccess runs, so the view already sees
            // the new token when it is told of success.
            TokenManager.getInstance().setAuthModel(data);
            mView.showPasswordSuccess();
        }
    }

    /**
     * The throwable is cast to ApiException, and its code and message go to the view unchanged.
     * Registration errors get no code-specific message.
     */
    final void onLoginError(Throwable throwable) {
        String msg;
        ApiException exception = (ApiException) throwable;
        msg = exception.getMessage();
        mView.showPasswordError(exception.getCode(), msg);
    }

    /**
     * 登录后修改密码
     *
     * @param tag         加载提示文字
     * @param oldPassword 原密码
     * @param newPassword 新密码
     */
    @Override
    public void changePassword(String tag, String oldPassword, String newPassword) {
        // On success the view hears only success or failure, and no token is stored.
        mRxManage.add(mModel.changePassword(tag, oldPassword, newPassword)
                .subscribe(result -> {
                            // 处理结果
                            handleChangePasswordResult(result);
                        }
                        , throwable -> {
                            // 处理返回结果时发生异常
                            handleChangePasswordError(throwable);
                        }));
    }

    /**
     * A failed result passes the server's own code and message to the view.
     */
    private void handleChangePasswordResult(ApiResult result) {
        if (!result.isOk()) {
            mView.showPasswordError(result.getCode(), result.getMsg());
        } else {
            mView.showPasswordSuccess();
        }
    }

    private void handleChangePasswordError(Throwable throwable) {
        String msg;
        ApiException exception = (ApiException) throwable;
        msg = exception.getMessage();
        // For example, with code 100021500 the message becomes the activity's
        // login_error_code_100021500 string, while the view still receives code 100021500. Any
        // other code keeps the exception's message.
        if (exception.getCode() == 100021500)
            msg = getActivity().getString(R.string.login_error_code_100021500);
        mView.showPasswordError(exception.getCode(), msg);
    }

    /**
     * 设置账号密码
     *
     * @param tag      加载提示文字
     * @param password 密码
     */
    @Override
    public void setAccountPassword(String tag, String password) {
        // The password argument is captured by the lambda so that the result handler can use it.
        mRxManage.add(mModel.setAccountPassword(tag, password)
                .subscribe(result -> {
                            handleSetAccountPasswordResult(password, result);
                        }
                        , throwable -> {
                            // 处理返回结果时发生异常
                            handleSetAccountPasswordError(throwable);
                        }));
    }

    /**
     * The error path matches handleChangePasswordResult. Only the success call differs.
     */
    private void handleSetAccountPasswordResult(String password, ApiResult result) {
        if (!result.isOk()) {
            mView.showPasswordError(result.getCode(), result.getMsg());
        } else {
            // The view gets back the password the caller sent, not anything from the
            // response.
            mView.showBindResult(password);
        }
    }

    private void handleSetAccountPasswordError(Throwable throwable) {
        String msg;
        ApiException exception = (ApiException) throwable;
        msg = exception.getMessage();
        // This uses the same single-code substitution as handleChangePasswordError.
        if (exception.getCode() == 100021500)
            msg = getActivity().getString(R.string.login_error_code_100021500);
        mView.showPasswordError(exception.getCode(), msg);
    }

    /**
     * 重置密码
     *
     * @param tag      加载提示文字
     * @param account  手机号/邮箱
     * @param password 新密码
     * @param random   验证码返回的随机值
     */
    @Override
    public void resetPassword(String tag, String account, String password, String random) {
        mRxManage.add(mModel.resetPassword(tag, account, password, random)
                .subscribe(result -> {
                            // 处理结果
                            handleResetPasswordResult(result);
                        }
                        , throwable -> {
                            // 处理返回结果时发生异常
                            handleResetPasswordError(throwable);
                        }));
    }

    /**
     * A failed result reports the server's code and message, and an ok result reports plain
     * success.
     */
    private void handleResetPasswordResult(ApiResult result) {
        if (!result.isOk()) {
            mView.showPasswordError(result.getCode(), result.getMsg());
        } else {
            mView.showPasswordSuccess();
        }
    }

    /**
     * Unlike the change and set password errors, no code here has its message replaced.
     */
    private void handleResetPasswordError(Throwable throwable) {
        String msg;
        ApiException exception = (ApiException) throwable;
        msg = exception.getMessage();

        mView.showPasswordError(exception.getCode(), msg);
    }

    /**
     * 绑定第三方帐号
     *
     * @param tag      加载提示文字
     * @param account  手机or邮箱
     * @param password 密码
     * @param veriCode 验证码
     */
    @Override
    public void bindAccount(String tag, String account, String password, String veriCode) {
        // Bind results use the same success and error view calls as password changes.
        mRxManage.add(mModel.bindAccount(tag, account, password, veriCode)
                .subscribe(result -> {
                            handleBindAccountResult(result);
                        }
                        , throwable -> {
                            // 处理返回结果时发生异常
                            handleBindAccountError(throwable);
                        }));
    }

    private void handleBindAccountResult(ApiResult result) {
        if (!result.isOk()) {
            mView.showPasswordError(result.getCode(), result.getMsg());
        } else {
            mView.showPasswordSuccess();
        }
    }

    /**
     * The exception's code and message are passed through with no substitution.
     */
    private void handleBindAccountError(Throwable throwable) {
        String msg;
        ApiException exception = (ApiException) throwable;
        msg = exception.getMessage();
        mView.showPasswordError(exception.getCode(), msg);
    }

    /**
     * 请求成功后广播返回的字符串并通知界面
     *
     * @param tag     加载提示文字
     * @param account 手机号/邮箱
     */
    @Override
    public void checkAccountBind(String tag, String account) {
        // The result goes to handleVerifyCodeResult. Despite its name, that method handles the
        // outcome of this bind check.
        mRxManage.add(mModel.checkAccountBind(tag, account)
                .subscribe(result -> {
                            handleVerifyCodeResult(result);
                        }
                        , throwable -> {
                            // 处理返回结果时发生异常
                            handleCheckAccountBindError(throwable);
                        }));
    }

    /**
     * On success the same data goes two ways. It is first posted on mRxManage under
     * "bind_getVeryCodeSuccess". It is then cast to String for showAccountResult.
     */
    private void handleVerifyCodeResult(ApiResult result) {
        if (!result.isOk()) {
            mView.showPasswordError(result.getCode(), result.getMsg());
        } else {
            // Posting before the view call means any listener on this key receives the data before
            // showAccountResult runs.
            mRxManage.post("bind_getVeryCodeSuccess", result.getData());
            mView.showAccountResult((String) result.getData());
        }
    }

    /**
     * The code and message go to the same showPasswordError used by the password actions.
     */
    private void handleCheckAccountBindError(Throwable throwable) {
        String msg;
        ApiException exception = (ApiException) throwable;
        msg = exception.getMessage();

        mView.showPasswordError(exception.getCode(), msg);
    }
}
