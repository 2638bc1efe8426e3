/*
 * Builds and holds the app's shared OkHttpClient. newClient assembles a builder with timeouts from
 * the static fields, an on-disk cache, a cache-header network interceptor and three application
 * interceptors. getClient lazily builds the shared client from that builder. Every setter or add
 * method replaces the shared client with a rebuilt copy of the current one, so changes accumulate
 * until release() clears it and the next getClient starts again from newClient. creater, create
 * and newOkHttp return separate builders or clients and never assign the shared one.
 */
package com.calsalio.basic.data.http.okhttp;

import android.os.Environment;
import android.util.Log;

import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.data.http.okhttp.interceptor.HeTInterceptor;
import com.calsalio.basic.data.http.okhttp.interceptor.HeTLoggerInterceptor;
import com.calsalio.basic.data.http.okhttp.interceptor.HeTNetworkLoadingInterceptor;
import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;
import com.calsalio.basic.data.http.ssl.HttpsUtils;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.basic.utils.SystemInfoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpManager {
    private static InputStream[] certificates;
    private static OkHttpClient client;

    public static String TAG = "uuok";
    /**
     * These are read only when newClient runs, so changing them affects clients built afterwards,
     * not the current shared one; 15 * 1000 ms is 15 seconds.
     */
    public static long readTimeOut = 15 * 1000;
    public static long writeTimeOut = 15 * 1000;
    public static long connectTimeOut = 15 * 1000;
    private static HeTNetworkLoadingInterceptor networkInterceptor = null;

    private OkHttpManager(){

    }

    /**
     * Works like create, but also adds the given interceptor as an application interceptor when it
     * is non-null; the parameter hides the static field of the same name.
     */
    public static OkHttpClient.Builder creater(HeTNetworkLoadingInterceptor networkInterceptor,InputStream... certificates) {
        // The socket factory is built from the certificates alone, with null passed for the key
        // store file and password.
        SSLSocketFactory socketFactory = HttpsUtils.getSslSocketFactory(certificates, null, null);
        OkHttpClient.Builder builder = newClient()
                .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .sslSocketFactory(socketFactory);
        if (networkInterceptor != null) {
            builder.addInterceptor(networkInterceptor);
        }
        return builder;
    }

    public static OkHttpClient.Builder create(InputStream... certificates) {
        SSLSocketFactory socketFactory = HttpsUtils.getSslSocketFactory(certificates, null, null);
        return newClient()
                .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .sslSocketFactory(socketFactory);
    }

    static class HttpCacheInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (!NetworkUtil.isNetworkAvailable(AppNetDelegate.getAppContext())) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)//不使用网络，直接使用缓存 noCache:使用网络不使用缓存
                        .build();
                Log.d("Okhttp","no network");
            }
            Response response = chain.proceed(request);
            // While connected, the request's own cache directives are copied onto the response.
            if (NetworkUtil.isConnected(AppNetDelegate.getAppContext())) {
                String cacheControl = request.cacheControl().toString();
                return response.newBuilder()
                        .header("Cache-Control",cacheControl)
                        .removeHeader("Pragma")
                        .build();
            }else{
                // 60 * 60 * 24 * 28 = 2,419,200 seconds, so while offline a cached response up to
                // 28 days stale may still be served.
                int maxStale = 60 * 60 * 24 * 28;
                return response.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .removeHeader("Pragma")
                        .build();
            }

        }
    }

    public static OkHttpClient.Builder newClient(){
        // addHeader appends rather than replaces, so a request that already carries a User-Agent
        // or cookie ends up with two of each.
        Interceptor headInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request().newBuilder()
                        .addHeader("User-Agent", SystemInfoUtils.getUserAgent(AppNetDelegate.getAppContext(), AppConstant.APPID))
                        .addHeader("cookie", SystemInfoUtils.getClifeStrategy())
                        .build();
                return chain.proceed(request);
            }
        };

        HeTLoggerInterceptor loggerInterceptor = new HeTLoggerInterceptor(TAG, true); // http 的body
        //设置缓存目录
        File cacheDirectory;
        // Prefers the app's internal cache directory; only when the context or its cache directory
        // is null does it fall back to a "het" folder under external storage.
        if(AppNetDelegate.getAppContext() != null && AppNetDelegate.getAppContext().getCacheDir() != null){
            cacheDirectory = AppNetDelegate.getAppContext().getCacheDir();
        }else{
            String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            cacheDirectory = new File(cacheDir+"/het");
        }
        // The cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes, and OkHttp evicts entries
        // beyond that.
        Cache cache = new Cache(cacheDirectory, 100 * 1024 * 1024);
        // Application interceptors run in the order added, so headInterceptor's headers are
        // already on the request when the logger and HeTInterceptor receive it;
        // HttpCacheInterceptor, as a network interceptor, is skipped for responses served straight
        // from cache.
        return  new OkHttpClient.Builder()
                .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)       //切记不要忘记，不然默认是10s
                .connectTimeout(connectTimeOut,TimeUnit.MILLISECONDS)      //切记不要忘记，不然默认是10s
                .writeTimeout(writeTimeOut,TimeUnit.MILLISECONDS)       //切记不要忘记，不然默认是10s
                .addNetworkInterceptor(new HttpCacheInterceptor())               //缓存
                .addInterceptor(headInterceptor)           // 公共header
                .addInterceptor(loggerInterceptor)         //调试信息
                .addInterceptor(new HeTInterceptor())    // 公参和 header中的信息
                .cache(cache);                    // 缓存信息
    }

    /**
     * Builds the shared client on first use or after release().
     */
    public static OkHttpClient getClient() {
        if(client == null){
            client = newClient().build();
        }
        return client;
    }

    /**
     * Each call appends another interceptor, so passing the same one twice registers it twice.
     */
    public static void addNetworkInterceptor(Interceptor interceptor) {
        client =getClient().newBuilder().addNetworkInterceptor(interceptor).build();
    }
    public static void addInterceptor(Interceptor interceptor){
        client =  getClient().newBuilder().addInterceptor(interceptor).build();
    }

    /**
     * Swaps the listener on an existing loading interceptor instead of adding a second one. That
     * instance is also used by the client being replaced, so the new listener applies there too.
     */
    public static void addNetworkLoadingListener(NetworkLoadingListener networkLoadingListener){
        OkHttpClient.Builder builder = getClient().newBuilder();
        boolean isHave =false;
        for(Interceptor tem:builder.interceptors()){
            if(tem !=null && tem instanceof HeTNetworkLoadingInterceptor){
                ((HeTNetworkLoadingInterceptor) tem).setLoadingListener(networkLoadingListener);//替换NetworkLoadingListener
                isHave=true;
                break;
            }
        }
        // On the first call there is no loading interceptor yet, so one is appended after the
        // three from newClient.
        if(!isHave){
            builder.addInterceptor(new HeTNetworkLoadingInterceptor(networkLoadingListener));
        }
        client = builder.build();
    }

    /**
     * Also sets the platform default hostname verifier alongside the new socket factory.
     */
    public static void setCertificates(InputStream... certificates) {
        OkHttpManager.certificates = certificates;
        SSLSocketFactory socketFactory = HttpsUtils.getSslSocketFactory(certificates, null, null);
        client = getClient().newBuilder()
                .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .sslSocketFactory(socketFactory)
                .build();
    }

    /**
     * Returns an independent client and leaves the shared one untouched, though the stored
     * certificates field is overwritten.
     */
    public static OkHttpClient newOkHttp(InputStream... certificates){
        OkHttpManager.certificates = certificates;
        SSLSocketFactory socketFactory = HttpsUtils.getSslSocketFactory(certificates, null, null);
        return newClient()
                .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .sslSocketFactory(socketFactory)
                .build();
    }


    /**
     * Unlike the one-argument form, this keeps the current hostname verifier and passes bksFile
     * and password to HttpsUtils along with the certificates.
     */
    public static void setCertificates(InputStream[] certificates, InputStream bksFile, String password) {
        client=getClient().newBuilder()
                .sslSocketFactory(HttpsUtils.getSslSocketFactory(certificates, bksFile, password))
                .build();
    }

    /**
     * Changes only the shared client, not connectTimeOut, so the value is lost after release();
     * the same holds for the read and write setters.
     */
    public static void setConnectTimeout(long timeout) {
        client = getClient().newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public static void setReadTimeout(long timeout) {
        client = getClient().newBuilder()
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public static void setWriteTimeout(long timeout) {
        client = getClient().newBuilder()
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * The next getClient rebuilds from newClient, discarding interceptors, certificates and
     * timeouts set through the methods above.
     */
    public static void release(){
        client = null;
    }



}
