/*
 * Declares the feedback endpoints as Retrofit calls, each emitting one ApiResult through an rx
 * Observable. Every method takes the full relative path as an encoded path parameter, so a value
 * such as a/b/list keeps its slashes instead of being escaped. The read calls send their map as a
 * query string, feedbackAction sends it as a form body, and uploadPicture sends parts the caller
 * has already built.
 */
package com.calsalio.hetsettingsdk.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetsettingsdk.bean.FeedbackListBean;
import com.calsalio.hetsettingsdk.bean.FeedbackPicUploadBean;
import com.calsalio.hetsettingsdk.bean.FeedbackReplyListBean;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 反馈接口：读为GET，写为表单POST，图片为分段POST
 */
public interface FeedbackService {

    @GET("{path}")
    Observable<ApiResult<FeedbackListBean>> getFeedbackList(@Path(value = "path", encoded = true) String path,
                                                            @QueryMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<FeedbackReplyListBean>> getReplyList(@Path(value = "path", encoded = true) String path,
                                                              @QueryMap Map<String, String> params);

    /**
     * Returns the pictures of one feedback in the same shape that uploadPicture returns.
     */
    @GET("{path}")
    Observable<ApiResult<FeedbackPicUploadBean>> getPictures(@Path(value = "path", encoded = true) String path,
                                                             @QueryMap Map<String, String> params);

    //添加反馈、回复、删除
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> feedbackAction(@Path(value = "path", encoded = true) String path,
                                                 @FieldMap Map<String, String> params);

    /**
     * The caller builds each MultipartBody.Part; the ids in the returned pictureList are what a
     * later feedbackAction carries.
     */
    @Multipart
    @POST("{path}")
    Observable<ApiResult<FeedbackPicUploadBean>> uploadPicture(@Path(value = "path", encoded = true) String path,
                                                               @Part List<MultipartBody.Part> parts);
}
