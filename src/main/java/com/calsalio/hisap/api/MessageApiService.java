package com.calsalio.hisap.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.MessageUnReadBean;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;
import com.calsalio.message.sdk.bean.MessageTypeBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * description: 消息中心接口
 */

interface MessageApiService {

    /**
     * 消息列表
     */
    @GET("{path}")
    Observable<ApiResult<MessageListByPageBean>>
    getMessageListByPage(@Path(value = "path", encoded = true) String url, @QueryMap Map<String, String> params);


    /**
     * 根据id获取消息
     */
    @GET("{path}")
    Observable<ApiResult<MessageBean>> getMessage(@Path(value = "path", encoded = true) String url, @QueryMap Map<String, String> params);

    /**
     * 未读消息
     */
    @GET("{path}")
    Observable<ApiResult<List<MessageUnReadBean>>> getUnreadMessages(@Path(value = "path", encoded = true) String url,
                                                                      @QueryMap Map<String, String> params);

    /**
     * 消息类别列表
     */
    @GET("{path}")
    Observable<ApiResult<List<MessageTypeBean>>> getMessageTypes(@Path(value = "path", encoded = true) String url,
                                                                 @QueryMap Map<String, String> params);

    /**
     * 标记消息已读
     */
    @GET("{path}")
    Observable<ApiResult<String>> markMessageRead(@Path(value = "path", encoded = true) String url,
                                                  @QueryMap Map<String, String> params);


}
