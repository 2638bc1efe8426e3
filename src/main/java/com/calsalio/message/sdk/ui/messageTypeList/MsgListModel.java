/*
 * Builds the HTTPS requests behind the message list screen and returns them as Observables for the
 * presenter to subscribe to. Each method fills a HetParamsMerge with its fields and flags, then
 * passes the same path string and the built params to one MessageApi call, composed through
 * RxSchedulers.io_main(). Every method except updateMessage first calls setProgressMessage with
 * the inherited activity and the request path.
 */
package com.calsalio.message.sdk.ui.messageTypeList;

import android.text.TextUtils;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.message.sdk.api.MessageApi;
import com.calsalio.message.sdk.bean.DeviceDetailBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;

import rx.Observable;

public class MsgListModel extends BaseRetrofit<MessageApi> implements MsgListContract.Model {
    // 列表请求的结果码（见MsgListContract.View）：刷新、加载更多、删除的成功与失败
    public static final int REFRESH_SUCCESS = 1001;
    public static final int REFRESH_FAIL = 1002;
    public static final int LOAD_MORE_SUCCESS = 1003;
    public static final int LOAD_MORE_FAIL = 1004;
    public static final int DELETE_SUCCESS = 1005;


    @Override
    public Observable<ApiResult<MessageListByPageBean>> getMessageList(String messageId, String messageType, String pageRows) {
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        // TextUtils.isEmpty is true for both null and "", so either value leaves messageId out of
        // the query. messageType and pageRows are always added.
        if (!TextUtils.isEmpty(messageId)) {
            hetParamsMerge.add("messageId", messageId);
        }
        hetParamsMerge.add("messageType", messageType);
        hetParamsMerge.add("pageRows", pageRows);
        // The path appears twice, once in setPath and once in the api call, and every method
        // repeats this pattern. Changing a path means editing both places.
        hetParamsMerge.setPath("/v1/app/cms/message/getListByPage").isHttps(true).sign(false).accessToken(true).timeStamp(true);
        return api.getMessageListByPage("/v1/app/cms/message/getListByPage", hetParamsMerge.getParams()).compose(RxSchedulers.<ApiResult<MessageListByPageBean>>io_main());
    }

    @Override
    public Observable<ApiResult> deleteMessage(String progess, String messageId) {
        // Only this method forwards progress text from the caller. The others pass an empty string
        // with their path, and updateMessage makes no such call.
        this.setProgressMessage(activity, progess, "/v1/app/cms/message/delete");

        HetParamsMerge hetParamsMerge = new HetParamsMerge().add("messageId", messageId)
                .setPath("/v1/app/cms/message/delete")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);
        return api.getUnread("/v1/app/cms/message/delete", hetParamsMerge.getParams()).compose(RxSchedulers.<ApiResult>io_main());
    }

    @Override
    public Observable<ApiResult> markMessageRead(String messageId) {
        this.setProgressMessage(activity, "", "/v1/app/cms/message/msgReaded");

        // accessToken(false) here differs from every other request in this class, which all pass
        // true.
        HetParamsMerge hetParamsMerge = new HetParamsMerge().add("messageId", messageId)
                .setPath("/v1/app/cms/message/msgReaded")
                .isHttps(true)
                .sign(false)
                .accessToken(false)
                .timeStamp(true);
        return api.getAction("/v1/app/cms/message/msgReaded", hetParamsMerge.getParams()).compose(RxSchedulers.<ApiResult>io_main());
    }

    @Override
    public Observable<ApiResult<DeviceDetailBean>> getDeviceDetail(String deviceId) {
        this.setProgressMessage(activity, "", "/v1/device/product/getBydeviceId");
        HetParamsMerge hetParamsMerge = new HetParamsMerge().add("deviceId", deviceId)
                .setPath("/v1/device/product/getBydeviceId")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);
        return api.getDeviceDetail("/v1/device/product/getBydeviceId", hetParamsMerge.getParams()).compose(RxSchedulers.<ApiResult<DeviceDetailBean>>io_main());
    }

    @Override
    public Observable<ApiResult> agreeFriend(String friendId) {
        this.setProgressMessage(activity, "", "/v1/friend/agree");
        // This is the only request in the class built with sign(true), and it is sent through
        // api.postCommon.
        HetParamsMerge hetParamsMerge = new HetParamsMerge().add("friendId", friendId)
                .setPath("/v1/friend/agree")
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true);
        return api.postCommon("/v1/friend/agree", hetParamsMerge.getParams()).compose(RxSchedulers.<ApiResult>io_main());
    }

    @Override
    public Observable<ApiResult> updateMessage(String messageId) {
        HetParamsMerge hetParamsMerge = new HetParamsMerge().add("messageId", messageId)
                .setPath("/v1/app/cms/message/update")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);
        return api.getCommon("/v1/app/cms/message/update", hetParamsMerge.getParams()).compose(RxSchedulers.<ApiResult>io_main());
    }
}
