/*
 * Drives the account-binding screen: it asks the model for a verification code for an account,
 * then submits account, password and code to bind it, and sends each outcome to the view. Each
 * request's subscription is added to mRxManage. Each request has two handlers: one checks the
 * returned ApiResult with isOk, the other receives a thrown error.
 */
package com.calsalio.hetloginbizsdk.presenter;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.api.bind.AccountBindContract;

/**
 * Description: 绑定手机或邮箱Presenter</br>
 */
public class AccountBindPresenter extends AccountBindContract.Presenter{

    @Override
    public void onStart() {

    }

    /**
     * 获取绑定验证码
     * @param progressMsg
     * @param account
     */
    @Override
    public void requestBindCode(String progressMsg, String account) {
        mRxManage.add(mModel.requestBindCode(progressMsg,account ).subscribe(this::onVerifyCodeResult, this::onVerifyCodeError));
    }

    private void onVerifyCodeResult(ApiResult<String> smsResult) {
        if (!smsResult.isOk()) {
            mView.showError(smsResult.getCode(), smsResult.getMsg());
        } else {
            // The event is posted under the key bind_getVeryCodeSuccess before the view is told,
            // and it carries the same data the view receives.
            mRxManage.post("bind_getVeryCodeSuccess",smsResult.getData());
            mView.showCodeSent(smsResult.getData());
        }
    }

    private void onVerifyCodeError(Throwable e) {
        // Request failures carry their code and message in the ApiException and reach the view
        // through the same showError as a non-ok result.
        ApiException exception = (ApiException) e;
        mView.showError(exception.getCode(), exception.getMessage());
    }

    /**
     * 绑定手机或邮箱
     * @param progressMsg 加载提示文字
     * @param account
     * @param loginpw 密码
     * @param verify 验证码
     */
    @Override
    public void bindAccount(String progressMsg,String account,String loginpw,String verify) {
        mRxManage.add(mModel.bindAccount(progressMsg,account ,loginpw,verify).subscribe(this::onBindResult, this::onBindError));
    }

    private void onBindResult(ApiResult<String> bindResult) {
        if (!bindResult.isOk()) {
            mView.showError(bindResult.getCode(), bindResult.getMsg());
        } else {
            mView.showBindSuccess(bindResult.getData());
        }
    }

    private void onBindError(Throwable e) {
        ApiException exception = (ApiException) e;
        mView.showError(exception.getCode(), exception.getMessage());
    }
}
