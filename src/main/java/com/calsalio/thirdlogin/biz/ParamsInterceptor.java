/*
 * OkHttp interceptor that appends the stored WeChat appid to each request's query string. The
 * request is left as it is when no appid is stored or the URL already has one.
 */
package com.calsalio.thirdlogin.biz;

import android.text.TextUtils;

import com.calsalio.share.model.ThirdPlatformKey;
import com.calsalio.thirdlogin.constant.HetThirdLoginConstant;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 第三方接口的固定公共参数：请求地址未带appid时加上微信appid
 */
public class ParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String appId = ThirdPlatformKey.getInstance().getWeixinAppId();
        HttpUrl url = request.url();
        // An appid already on the URL wins, so the parameter is never added twice; e.g. ?appid=x
        // passes through unchanged.
        if (TextUtils.isEmpty(appId) || url.queryParameter(HetThirdLoginConstant.APP_ID) != null) {
            return chain.proceed(request);
        }
        HttpUrl newUrl = url.newBuilder().addQueryParameter(HetThirdLoginConstant.APP_ID, appId).build();
        return chain.proceed(request.newBuilder().url(newUrl).build());
    }
}
