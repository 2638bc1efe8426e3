/*
 * Declares the Retrofit endpoints that HttpApi builds per call through newApi(baseUrl). Each
 * request comes as a blocking Call, which HttpApi runs with execute(), and as an Observable. Path
 * variants resolve against the base URL. The @Url variants take a full address. Form posts send a
 * field map, JSON posts a ready-made RequestBody, GETs a query map, and uploads a list of
 * multipart parts.
 */
package com.calsalio.basic.http;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * The Observable return types work only because HttpApi.newRetrofitBuilder registers
 * RxJavaCallAdapterFactory.
 */
public interface HttpService {

    //////////////同步请求方式/////////////

    @FormUrlEncoded
    @POST("{path}")
    Call<ResponseBody> doPostSync(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> options);

    /**
     * 同步post提交,携带json到后台
     *
     * @param path
     * @param json
     * @return
     */
    @Headers("Content-Type: application/json")
    @POST("{path}")
    Call<ResponseBody> doPostJsonSync(@Path(value = "path", encoded = true) String path, @Body RequestBody json);

    /**
     * With encoded = true, query keys and values are not percent-encoded again, so callers must
     * pass text that is already encoded.
     */
    @GET("{path}")
    Call<ResponseBody> doGetSync(@Path(value = "path", encoded = true) String path, @QueryMap(encoded = true) Map<String, String> options);

    //全路径表单方式提交;
    @FormUrlEncoded
    @POST
    Call<ResponseBody> doPostUrlSync(@Url String url, @FieldMap Map<String, String> options);

    //全路径get请求;
    @GET
    Call<ResponseBody> doGetUrlSync(@Url String url);

    ///////////异步请求方法//////////


    //@FormUrlEncoded 表单方式;
    @FormUrlEncoded
    @POST("{path}")
    Observable<ResponseBody> doPost(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> options);

    /**
     * post提交,携带json到服务端
     *
     * @param path
     * @param json
     * @return
     */
    @Headers("Content-Type: application/json")
    @POST("{path}")
    Observable<ResponseBody> doPostJson(@Path(value = "path", encoded = true) String path, @Body RequestBody json);

    @GET("{path}")
    Observable<ResponseBody> doGet(@Path(value = "path", encoded = true) String path, @QueryMap(encoded = true) Map<String, String> options);

    //全路径表单方式提交;
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> doPostUrl(@Url String url, @FieldMap Map<String, String> options);

    /**
     * An absolute url here overrides the base URL, so the host that HttpApi passes through getHost
     * only has to build the Retrofit instance.
     */
    @GET
    Observable<ResponseBody> doGetUrl(@Url String url);


    ///////////上传文件///////////
    @Multipart
    @POST("{path}")
    Call<ResponseBody> uploadFilesWithParts(@Path(value = "path", encoded = true) String path,
                                            @Part List<MultipartBody.Part> partList);

    /**
     * The path is sent as given, as in uploadFilesWithParts above: "v1/up" keeps its slash.
     */
    @Multipart
    @POST("{path}")
    Observable<ResponseBody> uploadFilesWithPartsAsync(@Path(value = "path", encoded = true) String path,
                                                       @Part List<MultipartBody.Part> partList);

}
