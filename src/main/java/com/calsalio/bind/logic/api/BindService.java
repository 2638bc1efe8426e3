/*
 * Declares the Retrofit endpoints used by ApiBind. Every method targets "{path}" with encoded set
 * to true, so the path string passed in is placed into the URL without further encoding, relative
 * to the Retrofit base URL. GET methods send the map as query parameters. The three POST methods,
 * postBind, postBindDevice and postRouter, are form-url-encoded and send the map as form fields.
 * Every method returns an RxJava 1 Observable of ApiResult, which ApiBind then either unwraps or
 * passes on.
 */
package com.calsalio.bind.logic.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.bean.BindSucessBean;
import com.calsalio.bind.logic.bean.ParamValueBean;
import com.calsalio.bind.logic.bean.RouterBean;
import com.calsalio.bind.logic.bean.ServerInfoBean;
import com.calsalio.bind.logic.bean.UserInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceAllDataBean;
import com.calsalio.bind.logic.bean.device.DeviceHotProductBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * postBind and postBindDevice have the same annotations and parameters, so they build identical
 * requests for the same path. ApiBind uses postBindDevice only in bindDevice's zero product id
 * branch. getDevice backs three ApiBind methods and getParamValue backs another three, so changing
 * either signature affects all of those callers. getFirmwareUpdate returns a raw ApiResult, so its
 * payload has no declared type.
 */
public interface BindService {

    /**
     * 获取wifi配网或蓝牙回调的RSA或md5秘钥key
     *
     * @param serverUrl
     * @param params
     * @return
     */
    @GET("{path}")
    Observable<ApiResult<ServerInfoBean>> getServerInfo(@Path(value = "path", encoded = true) String serverUrl,
                                                        @QueryMap Map<String, String> params);

    /**
     * 普通绑定流程
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<BindSucessBean>> postBind(@Path(value = "path", encoded = true) String serverUrl,
                                                   @FieldMap Map<String, String> params);


    /**
     * 一级绑定流程
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<BindSucessBean>> postBindDevice(@Path(value = "path", encoded = true) String serverUrl,
                                                         @FieldMap Map<String, String> params);

    /**
     * 获取用户信息
     *
     * @return
     */
    @GET("{path}")
    Observable<ApiResult<UserInfoBean>> getUserInfo(@Path(value = "path", encoded = true) String serverUrl,
                                                    @QueryMap Map<String, String> params);


    /**
     * 创建路由器
     *
     * @return
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<RouterBean>> postRouter(@Path(value = "path", encoded = true) String serverUrl,
                                                 @FieldMap Map<String, String> params);

    /**
     * 绑定成功后 获取该设备信息（包含deviceId,productId）
     *
     * @param path
     * @param map
     * @return
     */
    @GET("{path}")
    Observable<ApiResult<DeviceBean>> getDevice(@Path(value = "path", encoded = true) String path,
                                                @QueryMap Map<String, String> map);

    /**
     * 获取设备的树结构数据
     *
     * @param path
     * @param map
     * @return
     */
    @GET("{path}")
    Observable<ApiResult<DeviceAllDataBean>> getAllData(@Path(value = "path", encoded = true) String path,
                                                        @QueryMap Map<String, String> map);

    /**
     * 获取热门产品
     *
     * @param path
     * @param map
     * @return
     */
    @GET("{path}")
    Observable<ApiResult<List<DeviceHotProductBean>>> getHotProducts(@Path(value = "path", encoded = true) String path,
                                                                     @QueryMap Map<String, String> map);

    /**
     * 判断当前蓝牙是否已经是被绑定
     *
     * @param path
     * @param map
     * @return
     */
    @GET("{path}")
    Observable<ApiResult<Integer>> getBindState(@Path(value = "path", encoded = true) String path,
                                                @QueryMap Map<String, String> map);

    /**
     * 获取绑定之后的跳转外链地址
     *
     * @param serverUrl
     * @param params
     * @return
     */
    @GET("{path}")
    Observable<ApiResult<ParamValueBean>> getParamValue(@Path(value = "path", encoded = true) String serverUrl,
                                                        @QueryMap Map<String, String> params);

    /**
     * //根据产品code或者ID来获取产品信息
     *
     * @param path
     * @param map
     * @return
     */
    @GET("{path}")
    Observable<ApiResult<DeviceProductBean>> getProductInfo(@Path(value = "path", encoded = true) String path,
                                                            @QueryMap Map<String, String> map);

    /**
     * @param serverUrl
     * @param params
     * @return //根据mac获取获取产品状态信息
     */
    @GET("{path}")
    Observable<ApiResult<Map>> getDevicesStatus(@Path(value = "path", encoded = true) String serverUrl,
                                                @QueryMap Map<String, String> params);

    /**
     * @param serverUrl
     * @param params
     * @return //检查更新
     */
    @GET("{path}")
    Observable<ApiResult> getFirmwareUpdate(@Path(value = "path", encoded = true) String serverUrl,
                                            @QueryMap Map<String, String> params);


}
