package com.calsalio.basic.http;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.data.http.okhttp.interceptor.HeTInterceptor;
import com.calsalio.basic.data.http.okhttp.interceptor.HttpCacheInterceptor;
import com.calsalio.basic.data.http.retrofit2.converter.GsonConverterFactory;
import com.calsalio.basic.data.http.ssl.HttpsUtils;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.SystemInfoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Facade over an HttpApi that adds request headers, a disk cache and SSL settings to every client
 * it builds, and turns response bodies into typed results through decode.
 */
public class HeTHttpApi {

    /**
     * These overrides build new builders on every call and keep nothing, so each request made
     * through httpApi gets its own client configuration.
     */
    private HttpApi httpApi = new HttpApi() {

        @Override
        public Retrofit.Builder newRetrofitBuilder(String baseUrl, OkHttpClient client) {
            // The superclass has already added its own Gson converter factory. Retrofit asks
            // factories in the order they were added and uses the first that accepts a type, so
            // this one is asked second. ResponseBody and RequestBody are handled by Retrofit's
            // built-in converters before either of them.
            Retrofit.Builder builder = super.newRetrofitBuilder(baseUrl, client);
            //设置自定义Gson解析器;
            builder.addConverterFactory(GsonConverterFactory.create
                    (newGson()));
            return builder;
        }

        @Override
        public OkHttpClient.Builder newOkHttpBuilder() {
            // The superclass builder already carries the timeouts and its logging interceptor;
            // everything below is added on top of it.
            OkHttpClient.Builder builder = super.newOkHttpBuilder();
            //user-agent
            Interceptor interceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // The header values are computed inside intercept, so they are read again for
                    // every request rather than fixed when the client is built.
                    Request request = chain.request();
                    Request build = request.newBuilder().addHeader("User-Agent", SystemInfoUtils.getUserAgent(AppNetDelegate.getAppContext(),
                            AppConstant.APPID)).addHeader("cookie", SystemInfoUtils.getClifeStrategy()).build();
                    return chain.proceed(build);
                }
            };
            File cacheFile;
            // The app cache directory is preferred; the external-storage path is used only when
            // there is no context or no cache directory. The cache limit is 100 * 1024 * 1024 =
            // 104,857,600 bytes.
            if (AppNetDelegate.getAppContext() != null && AppNetDelegate.getAppContext().getCacheDir() != null) {
                cacheFile = AppNetDelegate.getAppContext().getCacheDir();
            } else {
                cacheFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/het");
            }
            //Cache 缓存路径;
            Cache cache = getCache(cacheFile);
            //设置缓存 拦截器;
            builder.addNetworkInterceptor(new HttpCacheInterceptor());
            //请求头中添加"User-Agent";
            builder.addInterceptor(interceptor);
            //http 请求记录日志拦截器;
            builder.addInterceptor(new HeTInterceptor());
            //设置缓存;
            builder.cache(cache);

            //添加ssl证书
            builder.sslSocketFactory(HttpsUtils.getSslSocketFactory(certificates, bksFile, password));
            return builder;
        }
    };



    private static Cache sCache;

    private static synchronized Cache getCache(File cacheFile) {
        if (sCache == null) {
            sCache = new Cache(cacheFile, 100 * 1024 * 1024);
        }
        return sCache;
    }

    /**
     * Uses HttpApi's default timeouts and no certificates.
     */
    public HeTHttpApi() {
        this(HttpApi.READ_TIMEOUT, HttpApi.WRITE_TIMEOUT, HttpApi.CONNECT_TIMEOUT);
    }

    private void test() {
        new HeTHttpApi();
    }

    /**
     * Passing null here binds it to the varargs parameter itself, so certificates becomes a null
     * array, not an array holding one null.
     */
    public HeTHttpApi(long readTimeOut, long writeTimeOut, long connectTimeOut) {
        this(readTimeOut, writeTimeOut, connectTimeOut, null);
    }

    /**
     * 构造方法
     *
     * @param readTimeOut    读时间超时限制
     * @param writeTimeOut   写时间超时限制
     * @param connectTimeOut 网络连接超时限制
     * @param certificates   https 证书文件
     */
    public HeTHttpApi(long readTimeOut, long writeTimeOut, long connectTimeOut, InputStream... certificates) {
        // No BKS file and no password, so only the given certificates reach the SSL setup.
        this(readTimeOut, writeTimeOut, connectTimeOut, null, null, certificates);
    }

    /**
     * 构造方法
     *
     * @param readTimeOut    读时间超时限制
     * @param writeTimeOut   写时间超时限制
     * @param connectTimeOut 网络连接超时限制
     * @param certificates   证书文件
     * @param bksFile        bks证书文件流
     * @param password       证书密码
     */
    public HeTHttpApi(long readTimeOut, long writeTimeOut, long connectTimeOut, InputStream bksFile, String password, InputStream... certificates) {
        // Field initializers run before this body, so httpApi already exists with default
        // timeouts; these setters replace them before any client is built.
        httpApi.setReadTimeOut(readTimeOut);
        httpApi.setWriteTimeOut(writeTimeOut);
        httpApi.setConnectTimeOut(connectTimeOut);
        httpApi.setBksFile(bksFile);
        httpApi.setPassword(password);
        httpApi.setCertificates(certificates);
    }

    //上传文件;

    /**
     * 同步上传文件
     *
     * @param baseUrl   请求地址
     * @param path      具体路径
     * @param files     要上传的文件地址;
     * @param resultipe 解析类型;
     * @return
     * @throws IOException
     */
    public <T> T postFileSync(String baseUrl, String path, List<MultipartBody.Part> files, Type resultipe) throws IOException {
        // Retrofit gives a null body for non-2xx responses, so an HTTP error status yields null
        // here rather than an exception.
        retrofit2.Response<ResponseBody> response = httpApi.doPostFile(baseUrl, path, files);

        return decode(response.body(), resultipe);

    }

    /**
     * 异步上传文件
     *
     * @param baseUrl    请求地址
     * @param path       具体路径
     * @param files      要上传的文件地址;
     * @param resultType 解析类型;
     * @return
     */
    public <T> Observable<T> postFile(String baseUrl, String path, List<MultipartBody.Part> files, Type resultType) {
        // The request is not sent until the returned Observable is subscribed.
        return httpApi.doPostFileAsync(baseUrl, path, files).compose(this.<T>transformer(resultType));
    }

    //异步请求;

    /**
     * 异步表单post 提交方式
     *
     * @param baseUrl    请求地址
     * @param path       具体路径
     * @param paramMap   请求参数
     * @param resultType 解析类型;
     * @return
     */
    public <T> Observable<T> post(String baseUrl, String path, Map paramMap, Type resultType) {
        return httpApi.doPost(baseUrl, path, paramMap).compose(this.<T>transformer(resultType));
    }

    /**
     * 异步json提交方式
     *
     * @param baseUrl    请求地址
     * @param path       具体路径
     * @param json       json格式{"username":"tom","password":"u4o3m"}
     * @param resultType 解析类型;
     * @return
     */
    public <T> Observable<T> postJson(String baseUrl, String path, String json, Type resultType) {
        return httpApi.doPostJson(baseUrl, path, json).compose(this.<T>transformer(resultType));
    }

    /**
     * 异步表单post 提交方式
     *
     * @param baseUrl    请求地址
     * @param paramMap   请求参数
     * @param resultType 解析类型;
     * @return
     */
    public <T> Observable<T> postUrl(String baseUrl, Map paramMap, Type resultType) {
        return httpApi.doPostUrl(baseUrl, paramMap).compose(this.<T>transformer(resultType));
    }

    //异步get 请求

    /**
     * 异步get请求方式
     *
     * @param baseUrl    请求地址
     * @param path       具体路径
     * @param paramMap   请求参数
     * @param resultType 解析类型;
     * @return
     */
    public <T> Observable<T> get(String baseUrl, String path, Map paramMap, Type resultType) {
        return httpApi.doGet(baseUrl, path, paramMap).compose(this.<T>transformer(resultType));
    }

    /**
     * 异步get请求方式
     *
     * @param url        请求地址
     * @param resultType 解析类型;
     * @return
     */
    public <T> Observable<T> getUrl(String url, Type resultType) {
        return httpApi.doGetUrl(url).compose(this.<T>transformer(resultType));
    }

    /**
     * 同步表单post 提交方式
     *
     * @param baseUrl    请求地址
     * @param path       具体路径
     * @param paramMap   请求参数
     * @param resultType 解析类型;
     * @return
     */
    public <T> T postSync(String baseUrl, String path, Map paramMap, Type resultType) throws IOException {
        retrofit2.Response<ResponseBody> bodyResponse = httpApi.doPostSync(baseUrl, path, paramMap);
        return decode(bodyResponse.body(), resultType);
    }

    /**
     * 同步json提交方式
     *
     * @param baseUrl    请求地址
     * @param path       具体路径
     * @param json       json格式{"username":"tom","password":"u4o3m"}
     * @param resultType 解析类型;
     * @return
     */
    public <T> T postJsonSync(String baseUrl, String path, String json, Type resultType) throws IOException {
        retrofit2.Response<ResponseBody> bodyResponse = httpApi.doPostJsonSync(baseUrl, path, json);
        return decode(bodyResponse.body(), resultType);
    }

    /**
     * 同步表单post 提交方式
     *
     * @param url        请求地址
     * @param paramMap   请求参数
     * @param resultType 解析类型;
     * @return
     */
    public <T> T postUrlSync(String url, Map paramMap, Type resultType) throws IOException {
        // This sends paramMap as form fields to the full url; no JSON body is built.
        retrofit2.Response<ResponseBody> bodyResponse = httpApi.doPostUrlSync(url, paramMap);
        return decode(bodyResponse.body(), resultType);
    }

    /**
     * 同步get 请求方式
     *
     * @param baseUrl    请求地址
     * @param path       具体路径
     * @param paramMap   请求参数
     * @param resultType 解析类型;
     * @return
     */
    public <T> T getSync(String baseUrl, String path, Map paramMap, Type resultType) throws IOException {
        retrofit2.Response<ResponseBody> bodyResponse = httpApi.doGetSync(baseUrl, path, paramMap);
        return decode(bodyResponse.body(), resultType);
    }

    /**
     * 同步get 请求方式
     *
     * @param url        请求地址
     * @param resultType 解析类型;
     * @return
     */
    public <T> T getUrlSync(String url, Type resultType) throws IOException {
        retrofit2.Response<ResponseBody> bodyResponse = httpApi.doGetUrlSync(url);
        return decode(bodyResponse.body(), resultType);
    }


    //生成API接口实例;

    public OkHttpClient.Builder newOkHttpBuilder() {
        return httpApi.newOkHttpBuilder();
    }

    public Retrofit.Builder newRetrofitBuilder(String baseUrl, OkHttpClient client) {
        return httpApi.newRetrofitBuilder(baseUrl, client);
    }

    /**
     * @param baseUrl
     * @param service 非单例构建的api,自入实现;
     * @param <T>
     * @return
     */
    public <T> T newApi(String baseUrl, final Class<T> service) {
        // Builds a fresh client carrying this instance's headers, cache and SSL settings.
        return newApi(baseUrl, service, newOkHttpBuilder().build());
    }

    //构建api接口
    public <T> T newApi(String baseUrl, final Class<T> service, OkHttpClient client) {
        return httpApi.newApi(baseUrl, service, client);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 装载类解析;
     *
     * @param returnType
     * @param <T>
     * @return
     */
    private <T> Observable.Transformer<ResponseBody, T> transformer(final Type returnType) {
        return new Observable.Transformer<ResponseBody, T>() {
            @Override
            public Observable<T> call(Observable<ResponseBody> responseBodyObservable) {
                // decode runs inside map, so parsing happens on whatever thread emits the body.
                return responseBodyObservable.subscribeOn(Schedulers.io())
                        .map(new Decode<T>(returnType))
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }


    /**
     * 解析方法;
     *
     * @param response
     * @param returnType
     * @return
     */
    private <T> T decode(ResponseBody response, Type returnType) {
        // A null body, such as one from a non-2xx response, decodes to null.
        if (response == null) {
            return null;
        }
        try {
            // string() reads the body to the end and closes it, so one ResponseBody can be decoded
            // only once.
            String json = response.string();
            Gson gson = httpApi.newGson();
            T data;
            // Dispatch by requested type: String gets the raw body, ApiResult gets the outer
            // envelope with data left as text, and AuthModel and any other class get only the
            // parsed "data" field.
            if (returnType instanceof Class<?>) {
                if (returnType.equals(String.class)) {
                    return (T) json;
                } else if (returnType.equals(AuthModel.class)) {
                    // 登录结果需保存授权信息
                    data = gson.fromJson(parseData(json), returnType);
                    // Parsing alone does not store the token; this call puts it into TokenManager.
                    interceptLogin(data);
                    return data;
                } else if (returnType.equals(ApiResult.class)) {
                    return (T) parseApiResult(json);
                } else {
                    // Example: the body {"code":0,"data":{"id":1},"msg":"ok"} yields the data text
                    // {"id":1}, which Gson reads into returnType. An empty body, or one without
                    // "data", yields null.
                    data = gson.fromJson(parseData(json), returnType);
                    return data;
                }
            } else if (returnType != null) {
                // 非Class类型按泛型类型处理
                if (((ParameterizedType) returnType).getRawType().equals(ApiResult.class)) {
                    // A non-Class type must be a ParameterizedType, or the cast throws. An
                    // ApiResult<X> is read from the whole body, so its data is parsed as X rather
                    // than kept as text.
                    data = gson.fromJson(json, returnType);
                    interceptLogin(data);
                } else {
                    // Any other parameterized type, for example List<Foo>, is read from the "data"
                    // field only.
                    data = gson.fromJson(parseData(json), returnType);
                    interceptLogin(data);
                }
                return data;
            }
        } catch (IOException e) {
            // Read errors and outer-JSON errors end in null. Gson's own parse errors are unchecked
            // and reach the caller.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached when returnType is null, after the body has already been consumed.
        return null;
    }

    /**
     * 登录拦截
     *
     * @param data
     */
    private void interceptLogin(Object data) {
        // Only an AuthModel instance is stored; any other value, including null, is ignored.
        if (data != null && data instanceof AuthModel) {
            TokenManager.getInstance().setAuthModel((AuthModel) data);
        }
    }

    /**
     * 解析最外层，判断状态码等
     *
     * @param json
     * @return
     * @throws JSONException
     */
    private ApiResult parseApiResult(String json) throws JSONException {
        // Null or empty text gives null rather than an empty ApiResult.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(json);
        ApiResult apiResult = new ApiResult();
        // A missing key leaves that field at ApiResult's default. A "code" that is not numeric
        // throws JSONException, which decode turns into null.
        if (jsonObject.has("code")) {
            apiResult.setCode(jsonObject.getInt("code"));
        }
        if (jsonObject.has("data")) {
            // getString turns a nested object or array into its JSON text, so Gson can parse the
            // data again later.
            apiResult.setData(jsonObject.getString("data"));
        }
        if (jsonObject.has("msg")) {
            apiResult.setMsg(jsonObject.getString("msg"));
        }
        return apiResult;
    }

    private String parseData(String json) throws JSONException {
        ApiResult apiResult = parseApiResult(json);
        if (apiResult == null || apiResult.getData() == null) {
            return null;
        }
        return apiResult.getData().toString();
    }

    /**
     * 内部解析类;
     *
     * @param <T>
     */
    class Decode<T> implements Func1<ResponseBody, T> {
        /**
         * The constructor always replaces this default, so a null type stays null and decode
         * returns null.
         */
        private Type type = new TypeToken<String>() {
        }.getType();

        public Decode(Type type) {
            this.type = type;
        }

        @Override
        public T call(ResponseBody responseBody) {
            return decode(responseBody, type);
        }
    }

}
