/*
 * Declares the Retrofit endpoints used by Api: generic form posts and query gets in both
 * Observable and Call form, token refresh, strategy, multipart upload and streamed download.
 */
package com.calsalio.basic.data.api.utils;

import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.StrategyBean;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;

/**
 * basic自身的接口
 */
public interface ApiService {

    /**
     * encoded = true keeps the slashes in a path like "/v1/x" as they are instead of escaping
     * them, so the whole path can be passed as one value.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ResponseBody> doPost(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    @GET("{path}")
    Observable<ResponseBody> doGet(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    @GET("{path}")
    Call<ResponseBody> doSyncGet(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Call<ResponseBody> doSyncPost(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Call<ApiResult<AuthModel>> refreshToken(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<StrategyBean>> strategy(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * Each part is sent as given, so callers build the complete list, including appId and token.
     */
    @Multipart
    @POST("{path}")
    Observable<ApiResult<String>> upload(@Path(value = "path", encoded = true) String path, @Part List<MultipartBody.Part> parts);

    /**
     * Streaming hands the body over unread instead of buffered in memory, and Url takes a full
     * address that replaces the base url.
     */
    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);
}
