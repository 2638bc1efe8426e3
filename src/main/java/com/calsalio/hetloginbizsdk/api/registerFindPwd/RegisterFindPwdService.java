/*
 * Retrofit interface for the register and password-reset code calls. Each method form-encodes the
 * map as the POST body and puts the caller's path into the URL unescaped.
 */
package com.calsalio.hetloginbizsdk.api.registerFindPwd;

import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface RegisterFindPwdService {
    /**
     * The four methods are identical apart from their names. The URL comes wholly from the path
     * argument, so calling one with another's path reaches that other endpoint.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> postRegisterVeriCode(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> postCheckRegisterVeriCode(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> postPasswordVeriCode(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> postCheckPasswordVeriCode(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> map);
}
