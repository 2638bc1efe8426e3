/*
 * Retrofit form-POST declarations for the voice-robot endpoints. The caller gives each request's
 * path, and every map entry becomes a field of the request body.
 */
package com.calsalio.hisap.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.VoiceRobotBean;
import com.calsalio.hisap.model.VoiceRobotErrorBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 获取小智语音信息
 */
interface VoiceRobotService {


	/**
	 * Answer payload is parsed as a VoiceRobotBean.
	 */
	@FormUrlEncoded
	@POST("{path}")
	Observable<ApiResult<VoiceRobotBean>> getAnswer(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);


	/**
	 * Uses the same VoiceRobotBean payload type as getAnswer.
	 */
	@FormUrlEncoded
	@POST("{path}")
	Observable<ApiResult<VoiceRobotBean>> getQuickAnswer(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);


	/**
	 * Payload is a list of VoiceRobotErrorBean items.
	 */
	@FormUrlEncoded
	@POST("{path}")
	Observable<ApiResult<List<VoiceRobotErrorBean>>> getBrokenDeviceList(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

}
