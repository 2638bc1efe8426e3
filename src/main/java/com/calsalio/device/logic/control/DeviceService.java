/*
 * Retrofit declarations for device control calls, each returning an RxJava 1 Observable of
 * ApiResult. Every method is a form-encoded POST whose whole relative URL comes from the path
 * argument; because that path is marked encoded, its slashes reach the URL as slashes, not as %2F.
 * The params map becomes the form fields, so each caller picks both the endpoint and the body.
 * Only the typed payload inside ApiResult differs: device lists and details, protocol json, plain
 * strings for write calls, or untyped Object data.
 */
package com.calsalio.device.logic.control;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.bean.DeviceAuthUserBean;
import com.calsalio.device.logic.bean.DeviceShareUserBean;
import com.calsalio.device.logic.bean.DigitalBean;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * 设备控制相关的云端接口；path为完整请求路径，如"/v1/device/config/get"
 */
public interface DeviceService {

    /**
     * Device list; each payload entry is deserialized into a DeviceBean.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<List<DeviceBean>>> getDeviceList(@Path(value = "path", encoded = true) String path,
                                                          @FieldMap Map<String, String> params);

    /**
     * data为协议列表（ProtocolManager.saveProtocol读取的json）
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<JsonElement>> getProtocolListByProductId(@Path(value = "path", encoded = true) String path,
                                                                  @FieldMap Map<String, String> params);

    /**
     * Write call; its payload is a plain string rather than a bean.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> setConfig(@Path(value = "path", encoded = true) String path,
                                            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<DeviceBean>> getDeviceInfo(@Path(value = "path", encoded = true) String path,
                                                    @FieldMap Map<String, String> params);

    /**
     * Config, run and error reads return untyped Object payloads, so the caller has to work out
     * their shape.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<Object>> getConfig(@Path(value = "path", encoded = true) String path,
                                            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<Object>> getRun(@Path(value = "path", encoded = true) String path,
                                         @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<Object>> getErrorData(@Path(value = "path", encoded = true) String path,
                                               @FieldMap Map<String, String> params);

    /**
     * Named for BLE data; that data travels in the params form fields, like every other call here.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> uploadBleData(@Path(value = "path", encoded = true) String path,
                                                @FieldMap Map<String, String> params);

    /**
     * Returns a list with one DeviceAuthUserBean per authorized user.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<List<DeviceAuthUserBean>>> getDeviceAuthUser(@Path(value = "path", encoded = true) String path,
                                                                      @FieldMap Map<String, String> params);

    /**
     * A single lookup result whose share field tells whether the account can receive the device.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<DeviceShareUserBean>> getUserByAccount(@Path(value = "path", encoded = true) String path,
                                                                @FieldMap Map<String, String> params);

    /**
     * invite and del both return plain string payloads.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> invite(@Path(value = "path", encoded = true) String path,
                                         @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> del(@Path(value = "path", encoded = true) String path,
                                      @FieldMap Map<String, String> params);

    /**
     * Returns one named config value; its value text is json.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<DigitalBean>> getDigitalValue(@Path(value = "path", encoded = true) String path,
                                                       @FieldMap Map<String, String> params);
}
