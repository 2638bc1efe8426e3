package com.calsalio.basic.data.http.okhttp.interceptor;

import android.util.Log;

import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.utils.NetworkUtil;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 在线、离线缓存机制
 */
public class HttpCacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // This uses isNetworkAvailable before the call. The response branch below checks
        // isConnected separately after the call returns, so the two checks can disagree.
        if (!NetworkUtil.isNetworkAvailable(AppNetDelegate.getAppContext())) {
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
            Log.d("Okhttp", "no network");
        }
        Response originalResponse = chain.proceed(request);
        Response response=null;
        // Offline, cached responses may be stale for up to 60 * 60 * 24 * 28 = 2,419,200 seconds,
        // which is 28 days.
        if (NetworkUtil.isConnected(AppNetDelegate.getAppContext())) {
            //有网络时 使用请求中的缓存设置
            String cacheControl = request.cacheControl().toString();
            response = originalResponse.newBuilder()
                    .header("Cache-Control", cacheControl)
                    .removeHeader("Pragma")
                    .build();
        } else {
            //无网络时，设置超时为4周
            response = originalResponse.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28)
                    .removeHeader("Pragma")
                    .build();
        }
        return response;
    }
}
