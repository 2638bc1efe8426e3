/*
 * Wraps the voice-robot endpoints. Each method assembles a HetParamsMerge map, posts it through a
 * VoiceRobotService created from RetrofitManager, and applies the apply_io_main transformer before
 * returning the Observable. getAnswer builds its map step by step so that blank inputs are left
 * out. The other two methods build theirs in a single chain.
 */
package com.calsalio.hisap.api;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.hisap.model.VoiceRobotBean;
import com.calsalio.hisap.model.VoiceRobotErrorBean;

import java.util.List;

import rx.Observable;

/**
 * 获取小智语音信息api
 */
public class VoiceRobotApi {

	/**
	 * volatile ensures the instance published by getInstance is seen fully built by other threads.
	 */
	private static volatile VoiceRobotApi instance = null;
	private VoiceRobotService service;

	/**
	 * The constructor is public. Callers can therefore create separate instances, each with its
	 * own service, besides the shared one returned by getInstance.
	 */
	public VoiceRobotApi() {
		service = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(VoiceRobotService.class);
	}


	/**
	 * Double-checked locking creates the shared instance at most once, even under concurrent first
	 * calls.
	 */
	public static VoiceRobotApi getInstance() {
		if (instance == null) {
			synchronized (VoiceRobotApi.class) {
				if (instance == null) {
					instance = new VoiceRobotApi();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取小智的回答信息
	 */
	public Observable<ApiResult<VoiceRobotBean>> getAnswer(String question, String deviceId, String action) {
		// Each optional field is added only when StringUtils.isNull rejects it. For example,
		// getAnswer(null, "d1", null) sends deviceId=d1 and appId but no question or action key.
		HetParamsMerge mergeApi = new HetParamsMerge();
		if (!StringUtils.isNull(question)) {
			mergeApi.add("question", question);
		}
		if (!StringUtils.isNull(deviceId)) {
			mergeApi.add("deviceId", deviceId);
		}
		if (!StringUtils.isNull(action)) {
			mergeApi.add("action", action);
		}
		// appId is added last and always, whatever the optional fields were.
		return service.getAnswer("/v1/app/manage/robot/getAnswer", mergeApi.add("appId", "YOUR_APP_ID")
				.setPath("/v1/app/manage/robot/getAnswer").isHttps(true).sign(true)
				.accessToken(true).timeStamp(true).getParams())
				.compose(RxSchedulers.<ApiResult<VoiceRobotBean>>apply_io_main());
	}

	/**
	 * 获取小智快捷回答信息
	 */
	public Observable<ApiResult<VoiceRobotBean>> getQuickAnswer(int type) {
		// The int type is converted with String.valueOf, so 3 is sent as "3". No appId is included
		// here, unlike getAnswer.
		return service.getQuickAnswer("/v1/app/manage/robot/getQuickAnswer", new HetParamsMerge()
				.add("type", String.valueOf(type))
				.setPath("/v1/app/manage/robot/getQuickAnswer")
				.isHttps(true)
				.sign(true)
				.accessToken(true)
				.timeStamp(true)
				.getParams())
				.compose(RxSchedulers.<ApiResult<VoiceRobotBean>>apply_io_main());
	}

	/**
	 * 获取故障列表
	 */
	public Observable<ApiResult<List<VoiceRobotErrorBean>>> getBrokenDeviceList() {
		// No business fields are sent, only what the HetParamsMerge options add.
		return service.getBrokenDeviceList("/v1/app/manage/robot/getBrokenDeviceList", new HetParamsMerge()
				.setPath("/v1/app/manage/robot/getBrokenDeviceList")
				.isHttps(true)
				.sign(true)
				.accessToken(true)
				.timeStamp(true)
				.getParams())
				.compose(RxSchedulers.<ApiResult<List<VoiceRobotErrorBean>>>apply_io_main());
	}
}
