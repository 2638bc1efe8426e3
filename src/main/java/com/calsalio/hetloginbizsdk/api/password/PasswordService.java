/*
 * Retrofit interface behind PasswordApi, and each of its six methods sends a form-encoded POST
 * with the parameter map as form fields. The path is marked encoded = true, so Retrofit inserts it
 * as is. Its slashes therefore survive, and the caller must supply it already URL-safe.
 */
package com.calsalio.hetloginbizsdk.api.password;

import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface PasswordService {
	/**
	 * Only registerAccount parses its reply as ApiResult<AuthModel>; every other method here
	 * returns ApiResult<String>.
	 */
	@FormUrlEncoded
	@POST("{path}")
	Observable<ApiResult<AuthModel>> registerAccount(
			@Path(value = "path", encoded = true) String path,
			@FieldMap Map<String, String> requestData);

	@FormUrlEncoded
	@POST("{path}")
	Observable<ApiResult<String>> resetPassword(
			@Path(value = "path", encoded = true) String path,
			@FieldMap Map<String, String> requestData);

	@FormUrlEncoded
	@POST("{path}")
	Observable<ApiResult<String>> changePassword(
			@Path(value = "path", encoded = true) String path,
			@FieldMap Map<String, String> requestData);

	@FormUrlEncoded
	@POST("{path}")
	Observable<ApiResult<String>> setAccountPassword(
			@Path(value = "path", encoded = true) String path,
			@FieldMap Map<String, String> requestData);

	@FormUrlEncoded
	@POST("{path}")
	Observable<ApiResult<String>> bindAccount(
			@Path(value = "path", encoded = true) String path,
			@FieldMap Map<String, String> requestData);

	@FormUrlEncoded
	@POST("{path}")
	Observable<ApiResult<String>> checkAccountBind(
			@Path(value = "path", encoded = true) String path,
			@FieldMap Map<String, String> requestData);

}
