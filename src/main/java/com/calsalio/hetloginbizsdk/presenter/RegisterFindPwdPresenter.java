/*
 * Relays the four verification-code requests from the model to the view. Registration and
 * password-reset sends share onSendResult, both checks share onCheckResult, and all four share
 * onError. Every subscription is added to the inherited mRxManage, so it can be tracked together
 * with the others.
 */
package com.calsalio.hetloginbizsdk.presenter;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.api.registerFindPwd.RegisterFindPwdContract;

/**
 * Description: 注册/找回密码的验证码Presenter</br>
 * 发送成功 → showMessage(开始倒计时)；校验成功 → showCode(返回的随机码，交给设置密码)；失败 → showError
 */
public class RegisterFindPwdPresenter extends RegisterFindPwdContract.Presenter {

    //  发送验证码(注册)
    @Override
    public void sendRegisterVeriCode(String message, String account) {
        // Registration and password reset differ only in the model method called; the result
        // handling is the same.
        mRxManage.add(mModel.sendRegisterVeriCode(message, account).subscribe(this::onSendResult, this::onError));
    }

    //    校验验证码(注册)
    @Override
    public void checkRegisterVeriCode(String message, String account, String code) {
        mRxManage.add(mModel.checkRegisterVeriCode(message, account, code).subscribe(this::onCheckResult, this::onError));
    }

    //    发送验证码(找回密码)
    @Override
    public void sendPasswordVeriCode(String message, String account) {
        mRxManage.add(mModel.sendPasswordVeriCode(message, account).subscribe(this::onSendResult, this::onError));
    }

    //    校验验证码(找回密码)
    @Override
    public void checkPasswordVeriCode(String message, String account, String code) {
        mRxManage.add(mModel.checkPasswordVeriCode(message, account, code).subscribe(this::onCheckResult, this::onError));
    }

    /**
     * A non-OK ApiResult arrives as a normal item, not an error, so this method routes it to
     * showError with the server's code and message.
     */
    private void onSendResult(ApiResult<String> result) {
        if (result.isOk()) {
            mView.showMessage(result.getData());
        } else {
            mView.showError(result.getCode(), result.getMsg());
        }
    }

    /**
     * Same split as onSendResult, except that success goes to showCode with the returned data.
     */
    private void onCheckResult(ApiResult<String> result) {
        if (result.isOk()) {
            mView.showCode(result.getData());
        } else {
            mView.showError(result.getCode(), result.getMsg());
        }
    }

    /**
     * Assumes every error coming from the model is an ApiException; the code and message shown are
     * read from it.
     */
    private void onError(Throwable e) {
        ApiException exception = (ApiException) e;
        mView.showError(exception.getCode(), exception.getMessage());
    }
}
