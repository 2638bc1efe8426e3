/*
 * Keeps one Retrofit instance for the app and rebuilds it only when OkHttpManager's client object
 * or AppGlobalHost's host has changed since the last build. getRetrofit checks both on every call
 * under the class lock. It then passes the given tag to the client's loading interceptor before
 * returning the instance. release drops the cached instance, so the next call builds a new one.
 */
package com.calsalio.basic.data.http.retrofit2;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.okhttp.interceptor.HeTNetworkLoadingInterceptor;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 共用的Retrofit：域名为AppGlobalHost.getHost()，客户端为OkHttpManager.getClient()；
 * 域名或客户端换了就重建。请求的OkHttpTag交给客户端的加载框拦截器
 */
public class RetrofitManager {
    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofit(OkHttpTag tag) {
        OkHttpClient client = OkHttpManager.getClient();
        String baseUrl = AppGlobalHost.getHost() + "/";
        // The client is compared by identity, so a new OkHttpClient forces a rebuild even if it is
        // configured the same way; the host is compared as text with the trailing slash added.
        if (retrofit == null || retrofit.callFactory() != client || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = getRetrofitBuilder(client, baseUrl).build();
        }
        return createRetrofit(retrofit, tag);
    }

    public static Retrofit.Builder getRetrofitBuilder(OkHttpClient client, String host) {
        return new Retrofit.Builder()
                .baseUrl(host)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
    }

    /**
     * 把tag交给retrofit所用客户端的加载框拦截器
     */
    public static Retrofit createRetrofit(Retrofit retrofit, OkHttpTag tag) {
        // The tag is stored on the interceptor instance, which every Retrofit sharing this client
        // uses, so it applies to later requests through that client; a null tag leaves the
        // previous tag in place.
        if (tag != null && retrofit.callFactory() instanceof OkHttpClient) {
            for (Interceptor interceptor : ((OkHttpClient) retrofit.callFactory()).interceptors()) {
                if (interceptor instanceof HeTNetworkLoadingInterceptor) {
                    ((HeTNetworkLoadingInterceptor) interceptor).setOkHttpTag(tag);
                }
            }
        }
        return retrofit;
    }

    public static synchronized void release() {
        retrofit = null;
    }
}
