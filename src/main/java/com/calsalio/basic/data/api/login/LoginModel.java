/*
 * Sends the logout request for the current account as a signed form post carrying accessToken and
 * timestamp, and delivers the raw ApiResult on the main thread.
 */
package com.calsalio.basic.data.api.login;

import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * 账号退出登录
 */
public class LoginModel {

    interface LoginService {
        @FormUrlEncoded
        @POST("{path}")
        Observable<ApiResult<String>> logout(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);
    }

    public Observable<ApiResult<String>> logout() {
        // With http version v1 the path is "/v1/account/logout". The same string is both the
        // Retrofit path and the path HetParamsMerge signs, so the two must stay equal.
        String path = "/" + AppNetDelegate.getHttpVersion() + "/account/logout";
        return RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(LoginService.class)
                .logout(path, new HetParamsMerge().setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }
}
