/*
 * Declares the Retrofit endpoints for friend and shared-device requests, each returning an RxJava
 * Observable that emits an ApiResult wrapper. Every method takes the full relative request path
 * from the caller as an encoded @Path, so the string is inserted without percent-encoding and may
 * contain slashes. The friend list and friend detail reads are GET calls with query parameters.
 * Every other call is a form-encoded POST whose map entries become form fields.
 */
package com.calsalio.hetfriendlibrary.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetfriendlibrary.bean.AuthDeviceBean;
import com.calsalio.hetfriendlibrary.bean.FriendBean;
import com.calsalio.hetfriendlibrary.bean.UserBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface FriendApi {
    /**
     * 获取好友列表
     */
    @GET("{path}")
    Observable<ApiResult<List<FriendBean>>> getFriends(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    /**
     * 获取好友的详情
     */
    @GET("{path}")
    Observable<ApiResult<FriendBean>> getFriend(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    /**
     * 添加好友
     */
    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult> addFriend(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 删除好友
     */
    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult> removeFriend(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * Fetches user data with a form POST rather than a GET, and the payload is read into a
     * UserBean.
     */
    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<UserBean>> getUserInfo(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * Sends the changed fields as form data, and the response payload is read back as a UserBean.
     */
    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<UserBean>> updateUserInfo(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 修改好友信息
     */
    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult> updateFriend(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * Lists devices shared with a friend, using the same AuthDeviceBean element type as
     * getAuthDevices.
     */
    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<List<AuthDeviceBean>>> getShareDevices(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 获取已绑定设备
     */
    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<List<AuthDeviceBean>>> getAuthDevices(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * Returns a raw ApiResult with no typed payload, so callers see only the wrapper.
     */
    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult> removeAuthDevice(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

}
