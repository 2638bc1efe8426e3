/*
 * Creates Retrofit service proxies whose calls carry an OkHttpTag, used for debug logging and,
 * through the loading interceptor, an optional Activity. createService adds the params and token
 * interceptors to a copy of OkHttpManager's client and targets the WeChat API host.
 * createWeiboService targets the Weibo host through OkHttpManager's client. getService uses
 * RetrofitManager's default Retrofit.
 */
package com.calsalio.thirdlogin.manager;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.okhttp.interceptor.HeTNetworkLoadingInterceptor;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.thirdlogin.biz.ParamsInterceptor;
import com.calsalio.thirdlogin.biz.TokenInterceptor;
import com.calsalio.thirdlogin.constant.HetThirdLoginConstant;

import java.util.List;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * service工厂，处理高耦合
 * 接口公共参数&鉴权拦截器
 */

public class SimpleServiceFactory {

    private static SimpleServiceFactory instance;

    /**
     * Creates the single instance under the class lock on first access; later calls skip the lock.
     */
    public static SimpleServiceFactory getInstance() {
        //双重检查的单例
        if (instance == null) {
            synchronized (SimpleServiceFactory.class) {
                if (instance == null) {
                    instance = new SimpleServiceFactory();
                }
            }
        }
        return instance;
    }

    /**
     * @param retrofit
     * @param tag
     * @return
     */
    public static Retrofit attachTag(Retrofit retrofit, OkHttpTag tag) {
        // Changes nothing unless the call factory is an OkHttpClient that has interceptors. It
        // sets the tag on the first HeTNetworkLoadingInterceptor found, and that interceptor
        // object is shared by every client holding it, so the last tag set wins. The same Retrofit
        // is returned in every case.
        Call.Factory factory = retrofit.callFactory();
        if (factory instanceof OkHttpClient) {
            List<Interceptor> interceptors = ((OkHttpClient) factory).interceptors();
            if (interceptors == null || interceptors.isEmpty()) {
                return retrofit;
            }

            for (Interceptor i : interceptors) {
                if (i != null && (i instanceof HeTNetworkLoadingInterceptor)) {
                    HeTNetworkLoadingInterceptor h = (HeTNetworkLoadingInterceptor) i;
                    if (h != null) {
                        h.setOkHttpTag(tag);
                    }
                    break;
                }
            }


        }
        return retrofit;
    }

    /**
     * 添加本地调试信息提示以及自定义公共参数
     *
     * @param clazz
     * @param msg
     * @param context
     * @param <T>
     * @return
     */
    public <T> T createService(@NonNull Class<T> clazz, String tag, String msg, Activity context) {
        OkHttpTag okHttpTag = new OkHttpTag(tag);//用于调试看LOG
        okHttpTag.setShowMsg(msg);
        // The Activity is attached to the tag only when one is given; a null context is allowed.
        if (context != null && (context instanceof Activity)) {
            okHttpTag.setActivity(context);
        }


        //鉴权 增加固定公共参数拦截器
        OkHttpClient.Builder builder = OkHttpManager.getClient().newBuilder().addInterceptor(new ParamsInterceptor());
        //鉴权 ，增加accessToken拦截器
        builder.addInterceptor(new TokenInterceptor());
        //添加TAG
        return RetrofitManager.createRetrofit(RetrofitManager.getRetrofitBuilder(
                builder.build(), HetThirdLoginConstant.WEIXIN_API_HOST).build(), okHttpTag).create(clazz);//动态代理

    }

    public <T> T getService(@NonNull Class<T> clazz, String tag, String msg, Activity context) {
        OkHttpTag okHttpTag = new OkHttpTag(tag);//用于调试看LOG
        okHttpTag.setShowMsg(msg);
        if (context != null && (context instanceof Activity)) {
            okHttpTag.setActivity(context);
        }
        //添加TAG
        return RetrofitManager.getRetrofit(okHttpTag).create(clazz);//动态代理

    }

    public <T> T createWeiboService(@NonNull Class<T> clazz, String tag, String msg, Activity context) {
        OkHttpTag okHttpTag = new OkHttpTag(tag);//用于调试看LOG
        okHttpTag.setShowMsg(msg);
        if (context != null && (context instanceof Activity)) {
            okHttpTag.setActivity(context);
        }


        //鉴权 增加固定公共参数拦截器
        OkHttpManager.getClient().newBuilder().addInterceptor(new ParamsInterceptor());
        //鉴权 ，增加accessToken拦截器
        OkHttpManager.getClient().newBuilder().addInterceptor(new TokenInterceptor());
        //添加TAG
        return RetrofitManager.createRetrofit(RetrofitManager.getRetrofitBuilder(
                OkHttpManager.getClient(), HetThirdLoginConstant.WEIBO_API_HOST).build(), okHttpTag).create(clazz);//动态代理

    }

}
