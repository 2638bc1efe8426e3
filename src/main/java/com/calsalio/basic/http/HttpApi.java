package com.calsalio.basic.http;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.http.okhttp.interceptor.HeTLoggerInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

/**
 * Builds a new OkHttpClient and Retrofit for every request. Subclasses change headers, converters
 * or SSL by overriding newOkHttpBuilder and newRetrofitBuilder, because every call path goes
 * through them.
 */
public class HttpApi extends BaseHttp {

    protected Retrofit retrofit;

    public HttpApi() {
        this(READ_TIMEOUT, WRITE_TIMEOUT, CONNECT_TIMEOUT);
    }

    /**
     * 构造方法
     *
     * @param readTimeOut    读时间超时限制
     * @param writeTimeOut   写时间超时限制
     * @param connectTimeOut 网络连接超时限制
     */
    public HttpApi(long readTimeOut, long writeTimeOut, long connectTimeOut) {
        super(readTimeOut, writeTimeOut, connectTimeOut);
    }

    //////////// 上传文件操作 ////////////

    /**
     * 添加文件
     *
     * @param key
     * @param file
     * @return
     */
    public List<MultipartBody.Part> addFiles(String key, File file) {
        ArrayList<MultipartBody.Part> parts = new ArrayList<>();
        //普通文件
        RequestBody rb = RequestBody.create(MediaType.parse("text/*"), file);
        // The file's own name is sent as the part filename.
        parts.add(MultipartBody.Part.createFormData(key, file.getName(), rb));
        return parts;
    }

    /**
     * 添加文件，参数
     *
     * @param filekey
     * @param file
     * @param map     额外的表单参数
     * @return
     */
    public List<MultipartBody.Part> addFiles(String filekey, File file, Map map) {
        ArrayList<MultipartBody.Part> parts = new ArrayList<>();

        RequestBody rb = RequestBody.create(MediaType.parse("text/*"), file);
        parts.add(MultipartBody.Part.createFormData(filekey, file.getName(), rb));

        // A null or empty map adds only the file part.
        if (map != null && map.size() > 0) {
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) it.next();
                // Keys and values are sent through toString(), so neither may be null. Their order
                // follows the map's iteration order.
                parts.add(MultipartBody.Part.createFormData(mapEntry.getKey().toString(), mapEntry.getValue().toString()));
            }
        }
        return parts;
    }

    /**
     * 同步上传文件；
     *
     * @param baseUrl
     * @param path
     * @param file
     * @return
     * @throws IOException
     */
    public Response<ResponseBody> uploadFile(String baseUrl, String path, File file) throws IOException {
        // The part name is fixed to "avatar"; use the overload that takes filekey to send another
        // name.
        List<MultipartBody.Part> parts = addFiles("avatar", file);
        // execute() blocks the calling thread, so the sync methods must not run on the Android
        // main thread.
        return newApi(baseUrl).uploadFilesWithParts(path, parts).execute();
    }

    /**
     * /同步上传图片或文件
     *
     * @param baseUrl
     * @param filekey 图片对应的key
     * @param path
     * @param file
     * @return
     * @throws IOException
     */
    public Response<ResponseBody> uploadFile(String baseUrl, String path, String filekey, File file) throws IOException {
        List<MultipartBody.Part> parts = addFiles(filekey, file);
        return newApi(baseUrl).uploadFilesWithParts(path, parts).execute();
    }

    /**
     * 异步上传文件；
     *
     * @param baseUrl
     * @param path
     * @param filekey
     * @param file
     * @return
     */
    public Observable<ResponseBody> uploadFileAsync(String baseUrl, String path, String filekey, File file) {
        List<MultipartBody.Part> parts = addFiles(filekey, file);
        return newApi(baseUrl).uploadFilesWithPartsAsync(path, parts).compose(RxSchedulers.<ResponseBody>io_main());
    }

    /**
     * 异步带参数上传
     *
     * @param baseUrl
     * @param path
     * @param filekey
     * @param file
     * @param map
     * @return
     */
    public Observable<ResponseBody> uploadFileAndParamsAsync(String baseUrl, String path, String filekey, File file, Map map) {
        List<MultipartBody.Part> parts = addFiles(filekey, file, map);
        return newApi(baseUrl).uploadFilesWithPartsAsync(path, parts).compose(RxSchedulers.<ResponseBody>io_main());
    }

    /**
     * 同步带参数上传
     *
     * @param baseUrl
     * @param path
     * @param filekey
     * @param file
     * @param map
     * @return
     * @throws IOException
     */
    public Response<ResponseBody> uploadFileAndParams(String baseUrl, String path, String filekey, File file, Map map) throws IOException {
        List<MultipartBody.Part> parts = addFiles(filekey, file, map);
        return newApi(baseUrl).uploadFilesWithParts(path, parts).execute();
    }

    /**
     * 异步上传文件，表单模式
     *
     * @param baseUrl
     * @param path
     * @param parts
     * @return
     */
    public Observable<ResponseBody> doPostFileAsync(String baseUrl, String path, List<MultipartBody.Part> parts) {
        return newApi(baseUrl).uploadFilesWithPartsAsync(path, parts).compose(RxSchedulers.<ResponseBody>io_main());
    }

    /**
     * 同步上传文集，表单模式
     *
     * @param baseUrl
     * @param path
     * @param parts
     * @return
     * @throws IOException
     */
    public Response<ResponseBody> doPostFile(String baseUrl, String path, List<MultipartBody.Part> parts) throws IOException {
        return newApi(baseUrl).uploadFilesWithParts(path, parts).execute();
    }

    //////////// 同步请求操作 ////////////

    /**
     * 同步post
     *
     * @param baseUrl
     * @param path
     * @param paramMap
     * @return
     * @throws IOException
     */
    public Response<ResponseBody> doPostSync(String baseUrl, String path, Map paramMap) throws IOException {
        return newApi(baseUrl).doPostSync(path, paramMap).execute();
    }

    /**
     * 带url的同步参数post请求;
     *
     * @param url
     * @param paramMap
     * @return
     * @throws IOException
     */
    public Response<ResponseBody> doPostUrlSync(String url, Map paramMap) throws IOException {
        // An absolute url passed through @Url replaces the base completely; the base is only
        // needed to build the service.
        return newApi(getHost(url)).doPostUrlSync(url, paramMap).execute();
    }

    /**
     * 同步提交Json;
     *
     * @param baseurl url 路径;
     * @param path 具体路径;
     * @param json  json 对象字符串
     *
     * @return
     * @throws IOException
     */
    public Response<ResponseBody> doPostJsonSync(String baseurl, String path, String json) throws IOException {
        // RequestBody encodes the string with this charset, so non-ASCII JSON is sent as UTF-8.
        RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json);
        return newApi(baseurl).doPostJsonSync(path, rb).execute();
    }

    /**
     * 同步Get 请求;
     *
     * @param url
     * @return
     * @throws IOException
     */
    public Response<ResponseBody> doGetUrlSync(String url) throws IOException {
        return newApi(getHost(url)).doGetUrlSync(url).execute();
    }

    /**
     * 同步get请求
     *
     * @param baseUrl
     * @param path
     * @param paramMap
     * @return
     * @throws IOException
     */
    public Response<ResponseBody> doGetSync(String baseUrl, String path, Map paramMap) throws IOException {
        return newApi(baseUrl).doGetSync(path, paramMap).execute();
    }

    //////////// 异步请求操作 ////////////

    /**
     * 异步json Post请求;
     *
     * @param baseurl
     * @param path
     * @param json
     * @return
     */
    public Observable<ResponseBody> doPostJson(String baseurl, String path, String json) {
        RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json);
        return newApi(baseurl).doPostJson(path, rb).compose(RxSchedulers.<ResponseBody>io_main());
    }

    /**
     * 异步带参数post请求;
     *
     * @param baseUrl
     * @param path
     * @param paramMap
     * @return
     */
    public Observable<ResponseBody> doPost(String baseUrl, String path, Map paramMap) {
        return newApi(baseUrl).doPost(path, paramMap).compose(RxSchedulers.<ResponseBody>io_main());
    }

    /**
     * 异步携带参数post 请求;
     *
     * @param url 完整的定位符
     * @param paramMap 请求参数
     *
     * @return
     */
    public Observable<ResponseBody> doPostUrl(String url, Map paramMap) {
        return newApi(getHost(url)).doPostUrl(url, paramMap).compose(RxSchedulers.<ResponseBody>io_main());
    }

    /**
     * 异步get请求;
     *
     * @param baseUrl
     * @param path
     * @param paramMap
     * @return
     */
    public Observable<ResponseBody> doGet(String baseUrl, String path, Map paramMap) {
        return newApi(baseUrl).doGet(path, paramMap).compose(RxSchedulers.<ResponseBody>io_main());
    }

    /**
     * 携带地址的异步get请求;
     *
     * @param url
     * @return
     */
    public Observable<ResponseBody> doGetUrl(String url) {
        return newApi(getHost(url)).doGetUrl(url).compose(RxSchedulers.<ResponseBody>io_main());
    }

    //////////// OkHttpClient,Retrofit 构建操作 ////////////

    @Override
    public OkHttpClient.Builder newOkHttpBuilder() {
        // All three timeouts are in milliseconds; for example, 15000 means 15 seconds.
        return new OkHttpClient.Builder()
                .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
                .connectTimeout(connectTimeOut, TimeUnit.MILLISECONDS)
                .addInterceptor(new HeTLoggerInterceptor("uuok", true));
    }

    //可以重写该方法，对重要参数进行调整,及进行调整retrofit;
    @Override
    public Retrofit.Builder newRetrofitBuilder(String baseUrl, OkHttpClient client) {
        // baseUrl throws IllegalArgumentException unless its path ends with "/". Relative {path}
        // values are resolved against it.
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);//设置远程地址
        builder.client(client);

        //添加Rx适配器
        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());

        //添加Gson转换器;
        builder.addConverterFactory(GsonConverterFactory.create());
        return builder;
    }

    /**
     * 非单例构建的api,自入实现;
     *
     * @param baseUrl
     * @return
     */
    protected HttpService newApi(String baseUrl) {
        // The service type is always HttpService.
        return newApi(baseUrl, HttpService.class, newOkHttpBuilder().build());
    }

    /**
     * 构建对象,
     *
     * @param baseUrl
     * @param <T>
     * @return
     */
    @Override
    public <T> T newApi(String baseUrl, final Class<T> service) {
        return newApi(baseUrl, service, newOkHttpBuilder().build());
    }

    @Override
    public <T> T newApi(String baseUrl, final Class<T> service, OkHttpClient client) {
        // retrofit is overwritten on every call and holds only the instance built last.
        retrofit = newRetrofitBuilder(baseUrl, client).build();
        return retrofit.create(service);
    }

}
