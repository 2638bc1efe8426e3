/*
 * Retrofit interface for the feedback endpoints. Every method is a GET whose full relative URL
 * comes from the unencoded path argument, with params as the query string, so adding, replying to
 * and deleting feedback also travel as GET queries.
 */
package com.calsalio.hisap.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.FeedbackListBean;
import com.calsalio.hisap.model.FeedbackReplyListBean;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

interface FeedbackService {
    //获取反馈列表
    @GET("{path}")
    Observable<ApiResult<FeedbackListBean>> getFeedbackList(@Path(value = "path", encoded = true) String path,
                                                            @QueryMap Map<String, String> params);

    //添加反馈
    @GET("{path}")
    Observable<ApiResult<String>> addFeedback(@Path(value = "path", encoded = true) String path,
                                              @QueryMap Map<String, String> params);

    //反馈回复列表
    @GET("{path}")
    Observable<ApiResult<FeedbackReplyListBean>> getReplyList(@Path(value = "path", encoded = true) String path,
                                                              @QueryMap Map<String, String> params);

    //反馈回复、删除操作
    @GET("{path}")
    Observable<ApiResult<String>> feedbackAction(@Path(value = "path", encoded = true) String path,
                                                 @QueryMap Map<String, String> params);


    /**
     * It is declared like the others and returns the body as a String for whatever path the caller
     * supplies.
     */
    @GET("{path}")
    Observable<ApiResult<String>> getFeedbackInfo(@Path(value = "path", encoded = true) String path,
                                                  @QueryMap Map<String, String> params);
}
