/*
 * Retrofit declarations for the device detail screen, built like DeviceService. Each method is a
 * form-encoded POST to the full path the caller passes, kept unescaped because the path is marked
 * encoded, with params as the form fields. Payloads are a DeviceBean, firmware beans, room lists,
 * or plain strings for write calls.
 */
package com.calsalio.device.logic.detail;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.detail.bean.FirewareUpdateProgressBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.bean.RoomBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * 设备详情相关的云端接口；path为完整请求路径，如"/v1/device/unbind"
 */
public interface DeviceDetailApi {

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<DeviceBean>> getDeviceInfo(@Path(value = "path", encoded = true) String path,
                                                    @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> update(@Path(value = "path", encoded = true) String path,
                                         @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> unbind(@Path(value = "path", encoded = true) String path,
                                         @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> del(@Path(value = "path", encoded = true) String path,
                                      @FieldMap Map<String, String> params);

    /**
     * The returned FirmwareUpdateBean carries deviceVersionId, which keys the progress and confirm
     * calls of DeviceDetailContract.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<FirmwareUpdateBean>> checkFirewareVerion(@Path(value = "path", encoded = true) String path,
                                                                  @FieldMap Map<String, String> params);

    /**
     * One progress snapshot per call, so following an upgrade takes repeated calls.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<FirewareUpdateProgressBean>> firewareUpdateProgress(@Path(value = "path", encoded = true) String path,
                                                                             @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> firewareConfirmSuccess(@Path(value = "path", encoded = true) String path,
                                                         @FieldMap Map<String, String> params);

    /**
     * Returns families as RoomBean entries, each nesting houses and then rooms, so finding a room
     * takes two levels of iteration.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<List<RoomBean>>> getRoomList(@Path(value = "path", encoded = true) String path,
                                                      @FieldMap Map<String, String> params);

    /**
     * Room writes return plain string payloads.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> addRoom(@Path(value = "path", encoded = true) String path,
                                          @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> deleteRoom(@Path(value = "path", encoded = true) String path,
                                             @FieldMap Map<String, String> params);
}
