/*
 * Holds timeout values and TLS inputs in protected fields and leaves building the OkHttpClient,
 * Retrofit and service proxies to subclasses.
 */
package com.calsalio.basic.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * 请求基类：超时(毫秒)、https证书，以及子类构建OkHttpClient、Retrofit和接口的方法
 */
public abstract class BaseHttp {
    public static final long READ_TIMEOUT = 15 * 1000;
    public static final long WRITE_TIMEOUT = 15 * 1000;
    /**
     * The defaults are in milliseconds: 15 * 1000 = 15000, that is 15 seconds each.
     */
    public static final long CONNECT_TIMEOUT = 15 * 1000;

    protected long readTimeOut;
    protected long writeTimeOut;
    protected long connectTimeOut;
    protected InputStream[] certificates;
    protected InputStream bksFile;
    protected String password;

    public BaseHttp(long readTimeOut, long writeTimeOut, long connectTimeOut) {
        this.readTimeOut = readTimeOut;
        this.writeTimeOut = writeTimeOut;
        this.connectTimeOut = connectTimeOut;
    }

    public void setReadTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public void setWriteTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
    }

    public void setConnectTimeOut(long connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    /**
     * Calling this with no arguments stores an empty array, not null.
     */
    public void setCertificates(InputStream... certificates) {
        this.certificates = certificates;
    }

    public void setBksFile(InputStream bksFile) {
        this.bksFile = bksFile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Gson newGson() {
        // serializeNulls writes null fields as explicit JSON nulls instead of omitting them,
        // unlike the plain Gson in GsonUtil.
        return new GsonBuilder().serializeNulls().create();
    }

    /**
     * 完整地址的协议、主机和端口，以"/"结尾，作Retrofit的baseUrl
     */
    public String getHost(String url) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL. port() fills in the
        // scheme default, so an https address with a path and no port yields the scheme, host,
        // :443 and a slash, with path and query dropped.
        HttpUrl httpUrl = HttpUrl.get(url);
        return httpUrl.scheme() + "://" + httpUrl.host() + ":" + httpUrl.port() + "/";
    }

    public abstract OkHttpClient.Builder newOkHttpBuilder();

    public abstract Retrofit.Builder newRetrofitBuilder(String baseUrl, OkHttpClient client);

    /**
     * The overload below takes an explicit client; this one leaves the choice of client to the
     * subclass.
     */
    public abstract <T> T newApi(String baseUrl, Class<T> service);

    public abstract <T> T newApi(String baseUrl, Class<T> service, OkHttpClient client);
}
