/*
 * Retrofit interface for scan login: both methods POST a form-encoded field map to a path the
 * caller supplies. The path is inserted without escaping, so its slashes stay intact.
 */
package com.calsalio.hetloginbizsdk.api.qrcode;

import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface QrLoginService {
    //    扫描二维码
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> postScanQrcode(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> Map);

    //    扫码登录
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> postLogin(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> Map);
}
