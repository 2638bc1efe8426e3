/*
 * Implements the register and password-reset code model with Retrofit: two calls send a
 * verification code to an account, and two check a code the user entered. Each method shows a
 * progress message for its URL and builds a HetParamsMerge with the fields and flags that endpoint
 * needs. It then returns the service's Observable composed with apply_io_main. The four methods
 * differ in endpoint, fields and flags.
 */
package com.calsalio.hetloginbizsdk.api.registerFindPwd;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;

import rx.Observable;

/**
 * activity, used below, is not declared in this class and comes from a supertype.
 */
public class RegisterFindPwdApi extends BaseRetrofit<RegisterFindPwdService> implements RegisterFindPwdContract.RegisterFindPwdModel {
    public RegisterFindPwdApi() {
    }

    //  发送验证码(注册)
    @Override
    public Observable<ApiResult<String>> sendRegisterVeriCode(String message,final String account) {
        String url = HetLoginSDKRequestURL.Register.GET_VERI_CODE;
        setProgressMessage(activity,message,url);
        // Sends the account plus a fixed version "1.1", with https, access token, sign and
        // timestamp all on. getParams is called last in each chain, after every field and flag is
        // set.
        return api.postRegisterVeriCode(url,
                new HetParamsMerge()
                        .add("account", account)
                        .add("version", "1.1")
                        .setPath(url)
                        .isHttps(true)
                        .accessToken(true)
                        .sign(true)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    //    校验验证码(注册)
    @Override
    public Observable<ApiResult<String>> checkRegisterVeriCode(String message,final String account,final String code) {
        String url = HetLoginSDKRequestURL.Register.CHECK_VERI_CODE;
        setProgressMessage(activity,message,url);
        // Adds the entered code and turns sign off. accessToken is never called, so that flag
        // keeps whatever HetParamsMerge defaults to.
        return api.postCheckRegisterVeriCode(url,
                new HetParamsMerge()
                        .add("account", account)
                        .add("code", code)
                        .setPath(url)
                        .isHttps(true)
                        .sign(false)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    //    发送验证码
    @Override
    public Observable<ApiResult<String>> sendPasswordVeriCode(String message,final String account) {
        String url = HetLoginSDKRequestURL.Password.GET_VERI_CODE;
        setProgressMessage(activity,message,url);
        // Same fields as the register send, but accessToken is not called here, unlike in
        // sendRegisterVeriCode.
        return api.postPasswordVeriCode(url,
                new HetParamsMerge()
                        .add("account", account)
                        .add("version", "1.1")
                        .setPath(url)
                        .isHttps(true)
                        .sign(true)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    //    校验验证码
    @Override
    public Observable<ApiResult<String>> checkPasswordVeriCode(String message,final String account,final String code) {
        String url = HetLoginSDKRequestURL.Password.CHECK_VERI_CODE;
        setProgressMessage(activity,message,url);
        // Same shape as checkRegisterVeriCode, aimed at the password endpoint.
        return api.postCheckPasswordVeriCode(url,
                new HetParamsMerge()
                        .add("account", account)
                        .add("code", code)
                        .setPath(url)
                        .isHttps(true)
                        .sign(false)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }
}
