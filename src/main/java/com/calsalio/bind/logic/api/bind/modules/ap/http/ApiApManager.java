/*
 * Sends form-encoded POSTs to the device hotspot's HTTP server and returns the raw response body
 * as an RxJava Observable. Every client built here shares one logging interceptor and uses
 * 60-second connect, read and write timeouts. postLeoData builds a fresh Retrofit instance and
 * OkHttp client on each call. It posts the caller's map to a fixed form endpoint under BASE_URL
 * and applies the shared io_main scheduler transformer.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.http;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.http.okhttp.interceptor.HeTLoggerInterceptor;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class ApiApManager {

    private static ApiApManager instance = null;
    /**
     * One interceptor object is shared by every OkHttp client in this class, including those built
     * per call in postLeoData.
     */
    private static HeTLoggerInterceptor logInterceptor = new HeTLoggerInterceptor("uuok",true);
    private static OkHttpClient okHttpClient= new OkHttpClient.Builder()
            .addInterceptor(logInterceptor)
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .build();
    // 设备热点地址，系统属性het.ap.host可改
    private static final String BASE_URL = System.getProperty("het.ap.host", "http://10.10.1.1");
    private static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build();

    private static final ApiApService apiService = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(new OkHttpClient.Builder()
                    .addInterceptor(logInterceptor)
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
            .create(ApiApService.class);


    /**
     * Lazy creation; the second null check inside the lock stops two threads that both passed the
     * first check from each creating an instance.
     */
    public static ApiApManager getInstance() {
        if(instance == null){
            synchronized (ApiApManager.class) {
                if(instance == null)
                    instance = new ApiApManager();
            }
        }
        return instance;
    }



    /**
     * 向设备热点提交表单数据
     */

    public Observable<ResponseBody> postLeoData(Map map) {

        // Each call builds a new Retrofit and client. The raw map is handed to the Map<String,
        // String> field map, so every key and value goes out as a form field, and Retrofit rejects
        // a null map or null keys or values. The leading "/" in the path makes it resolve against
        // the host root of BASE_URL.
        return  new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(new OkHttpClient.Builder()
                        .addInterceptor(logInterceptor)
                        .connectTimeout(60L, TimeUnit.SECONDS)
                        .readTimeout(60L, TimeUnit.SECONDS)
                        .writeTimeout(60L, TimeUnit.SECONDS)
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiApService.class).postForm("/boafrm/Xiaoluo_Receive_LEO",map).compose(RxSchedulers.<ResponseBody>io_main());



    }
}
