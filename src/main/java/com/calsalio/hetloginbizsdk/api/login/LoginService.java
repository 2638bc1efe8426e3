/*
 * Retrofit interface behind LoginApi, and every method sends a form-encoded POST. The parameter
 * map goes into the body as form fields. The path is marked encoded = true, so it is inserted
 * unescaped and its slashes are kept.
 */
package com.calsalio.hetloginbizsdk.api.login;

import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface LoginService {

    /**
     * login and loginBySms decode the reply as ApiResult<AuthModel>, while sendCode and postSigned
     * return ApiResult<String>.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<AuthModel>> login(@Path(value = "path", encoded = true) String path,
            @FieldMap Map<String, String> requestData);
    
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> sendCode(@Path(value = "path", encoded = true) String path,
            @FieldMap Map<String, String> requestData);
    
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> postSigned(@Path(value = "path", encoded = true) String path,
                                       @FieldMap Map<String, String> requestData);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<AuthModel>> loginBySms(@Path(value = "path", encoded = true) String path,
            @FieldMap Map<String, String> requestData);
}
