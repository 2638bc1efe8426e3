/*
 * Each model builds its Retrofit api when constructed, from a client tagged with its class name.
 * It finds the interface type from its own generic declaration.
 */
package com.calsalio.basic.base;

import android.app.Activity;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 用RetrofitManager创建接口api的model基类；setProgressMessage为一个请求路径设置加载框
 *
 * @param <T> Retrofit接口
 */
public abstract class BaseRetrofit<T> implements BaseModel {
    protected T api;
    protected Activity activity;

    public BaseRetrofit() {
        api = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(apiClass());
    }

    /**
     * Walks up from the runtime class to the class whose direct superclass is BaseRetrofit<X>, and
     * returns X. For B extends A and A extends BaseRetrofit<Api>, it stops at A and gives Api. X
     * must be a class, not a type variable, or the cast fails.
     */
    private Class<T> apiClass() {
        Class<?> cls = getClass();
        while (!(cls.getGenericSuperclass() instanceof ParameterizedType)
                || ((ParameterizedType) cls.getGenericSuperclass()).getRawType() != BaseRetrofit.class) {
            cls = cls.getSuperclass();
        }
        Type type = ((ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[0];
        return (Class<T>) type;
    }

    public void setContext(Activity activity) {
        this.activity = activity;
    }

    /**
     * 以http协议请求同一域名的api
     */
    protected T buildHttp() {
        String host = AppGlobalHost.getHost();
        int i = host.indexOf("://");
        String baseUrl = "http://" + (i >= 0 ? host.substring(i + 3) : host) + "/";
        return RetrofitManager.getRetrofitBuilder(OkHttpManager.getClient(), baseUrl).build().create(apiClass());
    }

    /**
     * 请求path时在当前界面上显示加载框
     */
    protected void needProgressBar(String path) {
        // Uses the activity given to setContext, with no message.
        setProgressMessage(activity, null, path);
    }

    /**
     * 请求path时在activity上显示msg加载框，请求结束时隐藏
     */
    protected void setProgressMessage(Activity activity, String msg, String path) {
        OkHttpTag tag = new OkHttpTag(path);
        tag.setActivity(activity);
        tag.setShowMsg(msg);
        RetrofitManager.getRetrofit(tag);
    }
}
