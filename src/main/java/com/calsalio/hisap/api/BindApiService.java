package com.calsalio.hisap.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 注册绑定设备服务
 */
interface BindApiService {

    /**
     * 注册绑定设备接口
     *
     * @param params
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<DeviceBean>> bindDevice(@Path(value = "path", encoded = true) String path,
                                                 @FieldMap Map<String, String> params);
}
