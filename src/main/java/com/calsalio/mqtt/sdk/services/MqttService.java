package com.calsalio.mqtt.sdk.services;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.mqtt.sdk.bean.MqttConnBean;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Cloud calls of the MQTT module; the path is the whole request path, e.g. "/v1/mqtt/getConfig".
 */
public interface MqttService {

    /**
     * 获取mqtt连接配置
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<MqttConnBean>> getConfig(@Path(value = "path", encoded = true) String path,
                                                  @FieldMap Map<String, String> params);

    /**
     * 转发集合申请
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> transferRequire(@Path(value = "path", encoded = true) String path,
                                                  @FieldMap Map<String, String> params);
}
