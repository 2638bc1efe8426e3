/*
 * A singleton that builds feedback requests. Each method starts from an unsigned parameter set
 * with access token and timestamp, then adds its own fields. It gets a FeedbackService from a
 * Retrofit looked up for that path and composes RxSchedulers.io_main. The path constants serve
 * both as the lookup tag and as the relative URL. Several optional arguments are left out of the
 * request instead of being sent empty.
 */
package com.calsalio.hetsettingsdk.api;

import android.text.TextUtils;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetsettingsdk.bean.FeedbackListBean;
import com.calsalio.hetsettingsdk.bean.FeedbackPicUploadBean;
import com.calsalio.hetsettingsdk.bean.FeedbackReplyListBean;

import java.io.File;

import rx.Observable;

/**
 * 反馈 API：参数带appId、accessToken和时间戳；结果在主线程交出，错误原样交出(如超时)
 */
public class FeedbackApi {

    /**
     * Each path is passed twice per call: once to service() for the Retrofit lookup and once as
     * the URL path.
     */
    public static final String LIST = "/v1/app/cms/feedback/getList";
    public static final String ADD = "/v1/app/cms/feedback/addFeedback";
    public static final String REPLY_LIST = "/v1/app/cms/feedback/replylist";
    public static final String REPLY = "/v1/app/cms/feedback/reply";
    public static final String DELETE = "/v1/app/cms/feedback/del";
    public static final String UPLOAD_PICTURE = "/v1/app/cms/feedback/uploadPicture";
    public static final String PICTURES = "/v1/app/cms/feedback/getPictures";

    /**
     * The instance holds no fields; all state lives in each request.
     */
    private static FeedbackApi instance;

    private FeedbackApi() {
    }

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
     * 每次请求按当前域名取接口
     */
    private FeedbackService service(String path) {
        // Asks RetrofitManager for a Retrofit keyed by an OkHttpTag of the path, then creates a
        // new FeedbackService proxy on each call.
        return RetrofitManager.getRetrofit(new OkHttpTag(path)).create(FeedbackService.class);
    }

    private HetParamsMerge params(String path) {
        // sign(false) means these requests carry only the token and timestamp, unlike the signed
        // calls in HetLoginCommApi.
        return new HetParamsMerge().setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true);
    }

    /**
     * 获取反馈列表，pageIndex从1开始
     */
    public Observable<ApiResult<FeedbackListBean>> getFeedbackList(int pageIndex, int pageRows) {
        // Numbers are sent as decimal strings, because the parameter map holds only Strings.
        HetParamsMerge merge = params(LIST)
                .add("pageIndex", String.valueOf(pageIndex))
                .add("pageRows", String.valueOf(pageRows));
        return service(LIST).getFeedbackList(LIST, merge.getParams())
                .compose(RxSchedulers.<ApiResult<FeedbackListBean>>io_main());
    }

    /**
     * 添加反馈
     *
     * @param productId    所属产品，-1时不传
     * @param feedbackType 1 建议，2 硬件设备，3 网络，4 意见，5 其他
     * @param pictureIds   已上传图片的id，逗号分隔，空时不传
     */
    public Observable<ApiResult<String>> addFeedback(String contact, String content, int productId,
                                                     int feedbackType, String pictureIds) {
        // source is fixed at "2" for every feedback added here, and feedbackType is sent as its
        // number.
        HetParamsMerge merge = params(ADD)
                .add("contact", contact)
                .add("content", content)
                .add("feedbackType", String.valueOf(feedbackType))
                .add("source", "2");
        // -1 is the marker for no product, so a real productId of -1 can never be sent.
        if (productId != -1) {
            merge.add("productId", String.valueOf(productId));
        }
        // Null or empty means no pictures are attached; the field is then left out.
        if (!TextUtils.isEmpty(pictureIds)) {
            merge.add("pictureIds", pictureIds);
        }
        return service(ADD).feedbackAction(ADD, merge.getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * 删除反馈
     */
    public Observable<ApiResult<String>> deleteFeedback(int feedbackId) {
        // Uses the same generic action call as adding and replying, so only the path and fields
        // differ.
        HetParamsMerge merge = params(DELETE).add("feedbackId", String.valueOf(feedbackId));
        return service(DELETE).feedbackAction(DELETE, merge.getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * 反馈回复列表。pageIndex给出时按页取；replyId给出时取该回复之前(newer为"0")或之后(newer为"1")的一页
     */
    public Observable<ApiResult<FeedbackReplyListBean>> getReplyList(int feedbackId, String pageIndex, String pageRows,
                                                                     String replyId, String newer) {
        // pageRows is always sent, while the other three are added only when non-empty. Passing
        // replyId and newer with a null pageIndex therefore selects the page relative to that
        // reply.
        HetParamsMerge merge = params(REPLY_LIST)
                .add("feedbackId", String.valueOf(feedbackId))
                .add("pageRows", pageRows);
        if (!TextUtils.isEmpty(pageIndex)) {
            merge.add("pageIndex", pageIndex);
        }
        if (!TextUtils.isEmpty(replyId)) {
            merge.add("replyId", replyId);
        }
        if (!TextUtils.isEmpty(newer)) {
            merge.add("newer", newer);
        }
        return service(REPLY_LIST).getReplyList(REPLY_LIST, merge.getParams())
                .compose(RxSchedulers.<ApiResult<FeedbackReplyListBean>>io_main());
    }

    /**
     * 回复反馈
     */
    public Observable<ApiResult<String>> submitReply(int feedbackId, String replyContent) {
        // Reply text is sent as given; no length or emptiness check happens here.
        HetParamsMerge merge = params(REPLY)
                .add("feedbackId", String.valueOf(feedbackId))
                .add("replyContent", replyContent);
        return service(REPLY).feedbackAction(REPLY, merge.getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * 上传一张反馈图片，返回的pictureList第一项为它
     *
     * @param feedbackId 图片所属的反馈；新反馈还没有id时为null
     */
    public Observable<ApiResult<FeedbackPicUploadBean>> uploadFile(File file, String feedbackId) {
        // feedbackId is added even when null; HetParamsMerge decides how a null value is sent. The
        // file goes as an image/jpeg part, and buildParts turns the fields and file into multipart
        // parts.
        HetParamsMerge merge = params(UPLOAD_PICTURE)
                .add("feedbackId", feedbackId)
                .addFile("file", file, "image/jpeg");
        return service(UPLOAD_PICTURE).uploadPicture(UPLOAD_PICTURE, merge.buildParts())
                .compose(RxSchedulers.<ApiResult<FeedbackPicUploadBean>>io_main());
    }

    /**
     * 一条反馈的图片
     */
    public Observable<ApiResult<FeedbackPicUploadBean>> getFeedbackPictures(String feedbackId) {
        // The result reuses FeedbackPicUploadBean, the same shape that an upload returns.
        HetParamsMerge merge = params(PICTURES).add("feedbackId", feedbackId);
        return service(PICTURES).getPictures(PICTURES, merge.getParams())
                .compose(RxSchedulers.<ApiResult<FeedbackPicUploadBean>>io_main());
    }
}
