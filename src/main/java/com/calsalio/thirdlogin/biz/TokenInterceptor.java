/*
 * OkHttp interceptor that appends the access_token held by WXAccessTokenManager to the query
 * string of each request passing through it.
 */
package com.calsalio.thirdlogin.biz;

import android.text.TextUtils;

import com.calsalio.thirdlogin.constant.HetThirdLoginConstant;
import com.calsalio.thirdlogin.manager.WXAccessTokenManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 第三方接口的鉴权：请求地址未带access_token时加上保存的微信access_token
 */
public class TokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read on every request, so a token saved later is used without rebuilding the client.
        String token = WXAccessTokenManager.getInstance().getAuthModel().getAccess_token();
        HttpUrl url = request.url();
        // An empty token, or one the caller already put in the URL, leaves the request unchanged.
        if (TextUtils.isEmpty(token) || url.queryParameter(HetThirdLoginConstant.ACCESS_TOKEN) != null) {
            return chain.proceed(request);
        }
        HttpUrl newUrl = url.newBuilder().addQueryParameter(HetThirdLoginConstant.ACCESS_TOKEN, token).build();
        return chain.proceed(request.newBuilder().url(newUrl).build());
    }
}
