/*
 * Declares both binding calls as form-encoded POSTs to a path given on each call. encoded = true
 * inserts that path without escaping.
 */
package com.calsalio.hetloginbizsdk.api.bind;

import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface AccountBindService {

    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<String>> postBindCode(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> map);

    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<String>> postBindAccount(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> map);

}
