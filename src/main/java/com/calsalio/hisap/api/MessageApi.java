package com.calsalio.hisap.api;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.constant.AppConstant;
import com.calsalio.hisap.model.MessageUnReadBean;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;
import com.calsalio.message.sdk.bean.MessageTypeBean;

import java.util.List;

import rx.Observable;

/**
 * description: 消息中心api
 */

public class MessageApi {

    /**
     * One lazily built instance holds the single Retrofit service that all callers share.
     */
    private static volatile MessageApi instance = null;
    private MessageApiService service;

    /**
     * The OkHttp tag for this service is this class's name.
     */
    private MessageApi() {
        service = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(MessageApiService.class);
    }


    /**
     * The first check skips locking once the instance exists. The second check stops two threads
     * that both passed the first check from each building an instance.
     */
    public static MessageApi getInstance() {
        if (instance == null) {
            synchronized (MessageApi.class) {
                if (instance == null) {
                    instance = new MessageApi();
                }
            }
        }
        return instance;
    }

    /**
     * 消息列表
     */
    public Observable<ApiResult<MessageListByPageBean>> getMessageListByPage() {
        // The endpoint is passed twice, as the Retrofit path and to setPath, so the two strings
        // must stay equal. No pageIndex is sent, so the server picks the page. These calls are
        // unsigned but carry the access token and timestamp.
        return service.getMessageListByPage("/v1/app/cms/message/getListByPage", new HetParamsMerge()
                .add("appId", "YOUR_APP_ID")
                .add("pageRows", String.valueOf(AppConstant.PAGE_ROWS))
                .setPath("/v1/app/cms/message/getListByPage")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<MessageListByPageBean>>io_main());
    }

    /**
     * 根据id获取消息
     */
    public Observable<ApiResult<MessageBean>> getMessage(final int messageId) {
        // The int id is sent as its decimal string, for example 42 becomes "42".
        return service.getMessage("/v1/app/cms/message/get", new HetParamsMerge()
                .add("messageId", String.valueOf(messageId))
                .setPath("/v1/app/cms/message/get")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<MessageBean>>io_main());
    }


    /**
     * 未读消息
     */
    public Observable<ApiResult<List<MessageUnReadBean>>> getUnreadMessages() {
        return service.getUnreadMessages("/v1/app/cms/message/unReadedMessage", new HetParamsMerge()
                .setPath("/v1/app/cms/message/unReadedMessage")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<List<MessageUnReadBean>>>io_main());
    }


    /**
     * 消息类别列表
     */
    public Observable<ApiResult<List<MessageTypeBean>>> getMessageTypes() {
        return service.getMessageTypes("/v1/app/cms/message/getMsgTypeList", new HetParamsMerge()
                .add("appId", "YOUR_APP_ID")
                .setPath("/v1/app/cms/message/getMsgTypeList")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<List<MessageTypeBean>>>io_main());
    }

    /**
     * 标记消息已读
     */
    public Observable<ApiResult<String>> markMessageRead(final int messageId) {
        // Marking as read is a GET, so messageId travels in the query string.
        return service.markMessageRead("/v1/app/cms/message/msgReaded", new HetParamsMerge()
                .add("messageId", String.valueOf(messageId))
                .setPath("/v1/app/cms/message/msgReaded")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

}
