/*
 * Declares Retrofit calls for menu data in which the caller supplies both the relative URL and the
 * parameter map, so one method can serve many endpoints that share a response shape. The GET
 * methods append the map as a query string, and the POST methods send it as a form-encoded body.
 * Most methods return an RxJava Observable of an ApiResult wrapper typed to the expected payload.
 * getMenuString returns the body as a plain String instead. Nothing is sent until the returned
 * Observable is subscribed to.
 */
package com.calsalio.hisap.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.menu.ClockBean;
import com.calsalio.hisap.model.menu.MenuBean;
import com.calsalio.hisap.model.menu.MenuListBean;
import com.calsalio.hisap.model.menu.MenuTypeBean;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 菜谱api
 */
public interface MenuApi {



    /**
     * With encoded = true the path value is inserted without percent-encoding, so slashes in a
     * value such as "/v1/app/x" stay as path separators. With Retrofit, a leading slash resolves
     * from the host root of the base URL.
     */
    @GET("{path}")
    Observable<ApiResult<MenuListBean>> getMenuList(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);


	/**
	 * Returns the response body as a String with no ApiResult unwrapping, so the caller does any
	 * parsing.
	 */
	@GET("{path}")
    Observable<String> getMenuString(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    /**
     * 获取菜谱
     */
    @GET("{path}")
    Observable<ApiResult<ArrayList<MenuBean>>> getMenus(@Path(value = "path", encoded = true) String path,
                                                        @QueryMap Map<String, String> params);

    /**
     * 获取菜谱详情
     *
     */
    @GET("{path}")
    Observable<ApiResult<MenuListBean>> getMenuDetail(@Path(value = "path", encoded = true) String path,
                                                      @QueryMap Map<String, String> params);

    /**
     * 获取菜谱类型
     *
     */
    @GET("{path}")
    Observable<ApiResult<ArrayList<MenuTypeBean>>> getMenuTypes(@Path(value = "path", encoded = true) String path,
                                                                @QueryMap Map<String, String> params);

    /**
     * Same request shape as getMenus. Only the caller-chosen path and parameters tell the two
     * apart.
     */
    @GET("{path}")
    Observable<ApiResult<ArrayList<MenuBean>>> getMenuItems(@Path(value = "path", encoded = true) String path,
                                                         @QueryMap Map<String, String> params);

    /**
     * Expects the ApiResult payload to be a single integer.
     */
    @GET("{path}")
    Observable<ApiResult<Integer>> getMenuCount(@Path(value = "path", encoded = true) String path,
                                                @QueryMap Map<String, String> params);

    /**
     * Payload is read as a String. The caller's path decides what it means.
     */
    @GET("{path}")
    Observable<ApiResult<String>> getMenuText(@Path(value = "path", encoded = true) String path,
                                              @QueryMap Map<String, String> params);

    /**
     * Same String payload type as getMenuText. The two differ only by the path the caller passes.
     */
    @GET("{path}")
    Observable<ApiResult<String>> getMenuStatus(@Path(value = "path", encoded = true) String path,
                                                @QueryMap Map<String, String> params);

    /**
     * Shares the MenuListBean payload with getMenuList and getMenuDetail.
     */
    @GET("{path}")
    Observable<ApiResult<MenuListBean>> getMenuSummary(@Path(value = "path", encoded = true) String path,
                                                       @QueryMap Map<String, String> params);

    /**
     * Each map entry becomes a field of an application/x-www-form-urlencoded POST body rather than
     * part of the URL.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> postMenuForm(@Path(value = "path", encoded = true) String path,
                                               @FieldMap Map<String, String> params);


    /**
     * Form POST whose ApiResult payload is parsed as a ClockBean.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<ClockBean>> postMenuClock(@Path(value = "path", encoded = true) String path,
                                                   @FieldMap Map<String, String> params);

    /**
     * Form POST with a String payload, the same request shape as postMenuForm.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> postMenuResult(@Path(value = "path", encoded = true) String path,
                                                 @FieldMap Map<String, String> params);


    /**
     * Uses the raw ApiResult type, so any payload is untyped and the caller must cast it.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult> postMenuResponse(@Path(value = "path", encoded = true) String path,
                                           @FieldMap Map<String, String> params);

}
