/*
 * Declares the Retrofit endpoints the message module calls, and each one returns an RxJava 1
 * Observable that emits the server's ApiResult. Every method takes the full relative path as its
 * first argument, so the caller picks the endpoint at run time. The GET methods send the map as
 * query parameters, and the two POST methods send it as form-encoded body fields.
 */
package com.calsalio.message.sdk.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.message.sdk.bean.DeviceDetailBean;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;
import com.calsalio.message.sdk.bean.MessageTypeBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface MessageApi {

    /**
     * With encoded = true the path is inserted as given, so the slashes in a path such as a/b/list
     * are kept and not escaped.
     */
    @GET("{path}")
    Observable<ApiResult<List<MessageTypeBean>>> getMessageTypes(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> paramMap);

    @GET("{path}")
    Observable<ApiResult<MessageListByPageBean>> getMessageListByPage(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> paramMap);

    /**
     * The raw ApiResult leaves it to the caller to cast the payload type.
     */
    @GET("{path}")
    Observable<ApiResult> getUnread(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> paramMap);

    @GET("{path}")
    Observable<ApiResult> getAction(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> paramMap);

    @GET("{path}")
    Observable<ApiResult<DeviceDetailBean>> getDeviceDetail(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> paramMap);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult> postCommand(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> paramMap);

    @GET("{path}")
    Observable<ApiResult> getCommon(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> paramMap);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult> postCommon(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> paramMap);

    @GET("{path}")
    Observable<ApiResult<MessageBean>> getMessage(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> paramMap);

}
