/*
 * Covers feedback on the CMS endpoints: listing feedback, submitting new feedback, paging through
 * the replies to one item, replying to it and deleting it. Every method adds the same fixed appId
 * and builds the map through HetParamsMerge, with accessToken and timeStamp set and signing off.
 * Each passes its endpoint path both to setPath and to a FeedbackService GET call. replyFeedback
 * and deleteFeedback share the feedbackAction method and differ only in path and parameters.
 */
package com.calsalio.hisap.api;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.FeedbackListBean;
import com.calsalio.hisap.model.FeedbackReplyListBean;

import java.util.Map;

import rx.Observable;

/**
 * 反馈 API
 */
public class FeedbackApi {
    private static volatile FeedbackApi instance = null;
    private FeedbackService feedbackService;

    private FeedbackApi() {
        feedbackService = RetrofitManager.getRetrofit(new OkHttpTag(this.getClass().getName())).create(FeedbackService.class);
    }

    /**
     * Lazy singleton: the instance is built on first use with an OkHttpTag named after this class,
     * and double-checked locking on FeedbackApi.class keeps it to one.
     */
    public static FeedbackApi getInstance() {
        if (instance == null) {
            synchronized (FeedbackApi.class) {
                if (instance == null) {
                    instance = new FeedbackApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取反馈列表
     */
    public Observable<ApiResult<FeedbackListBean>> getFeedbackList(int pageIndex, int pageRows) {
        HetParamsMerge merge = new HetParamsMerge();
        Map<String, String> params = merge.add("appId", "YOUR_APP_ID")
                .add("pageIndex", String.valueOf(pageIndex))
                .add("pageRows", String.valueOf(pageRows))
                .setPath("/v1/app/cms/feedback/getList")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        return feedbackService.getFeedbackList("/v1/app/cms/feedback/getList", params)
                .compose(RxSchedulers.<ApiResult<FeedbackListBean>>io_main());
    }

    /**
     * 添加反馈 productId 为 -1 时传空
     */
    public Observable<ApiResult<String>> addFeedback(String contact, String content, Integer productId, int feedbackType) {
        HetParamsMerge merge = new HetParamsMerge();
        // productId must be non-null, because comparing it with -1 unboxes it. The ternary yields
        // an Object, so String.valueOf sends "" for -1 and the number otherwise; 12 becomes "12",
        // and the key is always present. source is fixed at "2", and the whole map travels as
        // query parameters of a GET.
        Map<String, String> params = merge.add("appId", "YOUR_APP_ID")
                .add("contact", contact)
                .add("content", content)
                .add("productId", String.valueOf(productId == -1 ? "" : productId))
                .add("feedbackType", String.valueOf(feedbackType))
                .add("source", String.valueOf(2))
                .setPath("/v1/app/cms/feedback/addFeedback")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        return feedbackService.addFeedback("/v1/app/cms/feedback/addFeedback", params)
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * 反馈回复列表
     */
    public Observable<ApiResult<FeedbackReplyListBean>> getReplyList(int feedbackId,
                                                                     int pageIndex,
                                                                     int pageRows) {

        HetParamsMerge merge = new HetParamsMerge();
        // feedbackId picks the item whose replies are listed, and paging is passed through
        // unchanged. For example, feedbackId 7, page 1 and 10 rows give "7", "1" and "10".
        Map<String, String> params = merge.add("appId", "YOUR_APP_ID")
                .add("feedbackId", String.valueOf(feedbackId))
                .add("pageIndex", String.valueOf(pageIndex))
                .add("pageRows", String.valueOf(pageRows))
                .setPath("/v1/app/cms/feedback/replylist")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        return feedbackService.getReplyList("/v1/app/cms/feedback/replylist", params)
                .compose(RxSchedulers.<ApiResult<FeedbackReplyListBean>>io_main());
    }


    /**
     * 反馈回复操作
     */
    public Observable<ApiResult<String>> replyFeedback(int feedbackId,
                                                       String replyContent) {

        HetParamsMerge merge = new HetParamsMerge();
        Map<String, String> params = merge.add("appId", "YOUR_APP_ID")
                .add("feedbackId", String.valueOf(feedbackId))
                .add("replyContent", replyContent)
                .setPath("/v1/app/cms/feedback/reply")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        // Replies and deletes both go through feedbackService.feedbackAction. Only the path and
        // the extra replyContent field distinguish the two requests.
        return feedbackService.feedbackAction("/v1/app/cms/feedback/reply", params)
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * 删除反馈
     */
    public Observable<ApiResult<String>> deleteFeedback(int feedbackId) {

        HetParamsMerge merge = new HetParamsMerge();
        Map<String, String> params = merge.add("appId", "YOUR_APP_ID")
                .add("feedbackId", String.valueOf(feedbackId))
                .setPath("/v1/app/cms/feedback/del")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        // This is the same call as replyFeedback, but with the delete path and no content field.
        return feedbackService.feedbackAction("/v1/app/cms/feedback/del", params)
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

}
