/*
 * Keeps one shared OkHttpClient for third-party login calls and creates it lazily with default
 * settings. The default builder uses 60-second timeouts, a 100 MB response cache in the app cache
 * directory, an offline-aware cache interceptor and application interceptors for the user agent,
 * common parameters, token and logging. Each setter builds a new client from the current one and
 * stores it in the static field, so changes apply to calls made afterwards. Extra builders produce
 * SSL clients from certificate streams.
 */
package com.calsalio.thirdlogin.manager;

import android.util.Log;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.data.http.okhttp.interceptor.HeTLoggerInterceptor;
import com.calsalio.basic.data.http.okhttp.interceptor.HeTNetworkLoadingInterceptor;
import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;
import com.calsalio.basic.data.http.ssl.HttpsUtils;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.thirdlogin.biz.ParamsInterceptor;
import com.calsalio.thirdlogin.biz.TokenInterceptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HetThirdOkHttpManager {
    /**
     * 开发TAG
     */
    public static final String LOG_TAG = "uuok";
    /**
     * 60 * 1000 = 60000 ms, so each timeout is 60 seconds.
     */
    private static final long CONNECT_TIMEOUT_MS = 60 * 1000;
    private static final long READ_TIMEOUT_MS = 60 * 1000;
    private static final long WRITE_TIMEOUT_MS = 60 * 1000;
    private static final String WEIXIN_HOST = "https://api.weixin.qq.com";

    /**
     * Read and replaced only through getClient and the setters, never changed in place.
     */
    private static OkHttpClient client;

    /**
     * Application interceptors run in the order added: user agent, params, token, then the logger,
     * so the logger sees the request with all headers added. HttpCacheInterceptor is a network
     * interceptor and runs closer to the network, after cache lookup. 100 * 1024 * 1024 =
     * 104857600 bytes of cache.
     */
    public static OkHttpClient.Builder newClientBuilder() {

        Interceptor interceptor = chain -> addUserAgent(chain);
        HeTLoggerInterceptor loggingInterceptor = new HeTLoggerInterceptor(LOG_TAG, true);
        Cache cache = new Cache(AppDelegate.getAppContext().getCacheDir(), 100 * 1024 * 1024);
        return new OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new HttpCacheInterceptor())
                .addInterceptor(interceptor)
                .addInterceptor(new ParamsInterceptor())
                .addInterceptor(new TokenInterceptor())
                .addInterceptor(loggingInterceptor)
                .cache(cache);

    }

    /**
     * Starts from a bare builder, so none of the defaults from newClientBuilder (timeouts, cache,
     * interceptors) apply; only the SSL factory and, when not null, the loading interceptor are
     * set.
     */
    public static OkHttpClient.Builder newSslClientBuilder(HeTNetworkLoadingInterceptor interceptor, InputStream... cer) {
        SSLSocketFactory sslSocketFactory = HttpsUtils.getSslSocketFactory(cer, null, null);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .sslSocketFactory(sslSocketFactory);
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        return builder;
    }

    /**
     * Same as newClientBuilder but with a socket factory built from the given certificates.
     */
    public static OkHttpClient.Builder newSslClientBuilderForHost(String host, InputStream... certificates) {
        SSLSocketFactory sslSocketFactory = HttpsUtils.getSslSocketFactory(
                certificates, null, null);
        return newClientBuilder().sslSocketFactory(sslSocketFactory);
    }

    /**
     * Like every setter, this goes through getClient, so it first builds the default client if
     * none exists, then replaces it with a copy that differs only in this setting.
     */
    public static void setReadTimeout(long timeout) {
        client = getClient().newBuilder().readTimeout(timeout, TimeUnit.MILLISECONDS).build();
    }

    /**
     * Reuses the first HeTNetworkLoadingInterceptor found and only swaps its listener; a new one
     * is appended only when none exists. Repeated calls therefore never stack loading
     * interceptors.
     */
    public static void setLoadingListener(NetworkLoadingListener listener) {
        OkHttpClient.Builder builder = getClient().newBuilder();
        List<Interceptor> interceptors = builder.interceptors();
        boolean isLoading = false;
        for (Interceptor i : interceptors) {
            if (i != null && (i instanceof HeTNetworkLoadingInterceptor)) {
                isLoading = true;
                HeTNetworkLoadingInterceptor h = (HeTNetworkLoadingInterceptor) i;
                if (h != null) {
                    h.setLoadingListener(listener);
                }
                break;
            }
        }
        if (!isLoading)
            builder.addInterceptor(new HeTNetworkLoadingInterceptor(listener));
        client = builder.build();
    }

    /**
     * Appends to the end of the application chain; adding the same interceptor twice runs it
     * twice.
     */
    public static void addInterceptor(Interceptor interceptor) {
        client = getClient().newBuilder().addInterceptor(interceptor).build();
    }

    public static void setSslCertificates(InputStream... certificates) {
        SSLSocketFactory sslSocketFactory = HttpsUtils.getSslSocketFactory(
                certificates, null, null);

        client = getClient().newBuilder().sslSocketFactory(sslSocketFactory).build();
    }

    /**
     * Same as setSslCertificates, but also passes a BKS keystore and its password to HttpsUtils.
     */
    public static void setSslWithKeystore(InputStream[] certificates, InputStream bksFile, String password) {
        client = getClient().newBuilder().sslSocketFactory(
                HttpsUtils.getSslSocketFactory(certificates, bksFile, password)
        ).build();
    }

    /**
     * Builds the default client on the first call; after that it returns whatever client the
     * setters last stored.
     */
    public static OkHttpClient getClient() {
        // undo concurrency for init.
        if (client == null) {
            client = newClientBuilder().build();
        }
        return client;
    }

    /**
     * addHeader appends rather than replaces, so a User-Agent already on the request is kept next
     * to this one. The value is built from the app context and APPID.
     */
    private static Response addUserAgent(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request requestWithUserAgent = originalRequest.newBuilder().addHeader("User-Agent", SystemInfoUtils.getUserAgent(AppDelegate.getAppContext(), AppConstant.APPID)).build();
        return chain.proceed(requestWithUserAgent);
    }

    public static void setWriteTimeout(long timeout) {
        client = getClient().newBuilder().writeTimeout(timeout, TimeUnit.MILLISECONDS).build();
    }

    public static void setConnectTimeout(long timeout) {

        client = getClient().newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS).build();
    }


    /**
     * Lets cached responses serve requests while offline. With no network the request is forced to
     * the cache, which in OkHttp gives a 504 when nothing is cached. The response's Cache-Control
     * is then rewritten so the cache stores it under the right policy.
     */
    static class HttpCacheInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            if (!NetworkUtil.isNetworkAvailable(AppDelegate.getAppContext())) {
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                Log.d("Okhttp", "no network");
            }

            // Network state is checked again after the call, so the branch below follows the state
            // at response time, not at request time.
            Response originalResponse = chain.proceed(request);
            if (NetworkUtil.isNetworkAvailable(AppDelegate.getAppContext())) {
                //有网络时 使用请求的缓存策略
                String cacheControl = request.cacheControl().toString();
                return originalResponse.newBuilder()
                        .header("Cache-Control", cacheControl)
                        .removeHeader("Pragma")
                        .build();
            } else {
                //无网络时，设置超时为4周
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=2419200")
                        .removeHeader("Pragma")
                        .build();
            }
        }
    }
}
