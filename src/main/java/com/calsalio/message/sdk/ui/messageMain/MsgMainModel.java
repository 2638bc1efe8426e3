package com.calsalio.message.sdk.ui.messageMain;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.message.sdk.api.MessageApi;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageTypeBean;

import java.util.List;

import rx.Observable;

public class MsgMainModel extends BaseRetrofit<MessageApi> implements MsgMainContract.Model {

    @Override
    public Observable<ApiResult<List<MessageTypeBean>>> getMessageTypeList() {
        // The same path is used for the progress message, the request and setPath, and it must
        // match in all three.
        setProgressMessage(activity,"", "/v1/app/cms/message/getMsgTypeList");
        // Always sends an access token and a timestamp over HTTPS, unsigned. io_main delivers the
        // result on the main thread.
        return api
                .getMessageTypes("/v1/app/cms/message/getMsgTypeList",
                        new HetParamsMerge()
                        .setPath("/v1/app/cms/message/getMsgTypeList")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers.<ApiResult<List<MessageTypeBean>>>io_main());
    }

    @Override
    public Observable<ApiResult<MessageBean>> getMessageDetail(String messageId) {
        // A token is sent only when logged in, so the detail can be fetched while logged out. The
        // request asks for version "1.1".
        boolean loginState = TokenManager.getInstance().isLogin();
        return api
                .getMessage("/v1/app/cms/message/get",
                        new HetParamsMerge()
                        .add("messageId", messageId)
                        .add("version", "1.1")
                        .setPath("/v1/app/cms/message/get")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(loginState)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers.<ApiResult<MessageBean>>io_main());
    }
}
