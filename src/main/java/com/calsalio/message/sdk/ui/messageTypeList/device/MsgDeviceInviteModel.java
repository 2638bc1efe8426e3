/*
 * Builds the two HTTPS requests behind the invite flow. Each one puts its id parameter into
 * HetParamsMerge, sets the same path on the parameters as on the call, and asks for an access
 * token and a timestamp. Both Observables are composed with RxSchedulers.io_main before they are
 * returned to the presenter.
 */
package com.calsalio.message.sdk.ui.messageTypeList.device;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.message.sdk.api.MessageApi;

import rx.Observable;

public class MsgDeviceInviteModel extends BaseRetrofit<MessageApi> implements MsgDeviceContract.Model{

    @Override
    public Observable<ApiResult> requestAgreeDevice(String deviceId) {
        // Only the agree request sets a progress message; the message update runs without one.
        setProgressMessage(activity, "", "/v1/device/auth/agree");
        // Agree is sent through postCommand with a signature. The update below goes through
        // getCommon without one.
        return api.postCommand("/v1/device/auth/agree",
                new HetParamsMerge()
                        .add("deviceId", deviceId).setPath("/v1/device/auth/agree")
                        .isHttps(true)
                        .sign(true)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult>io_main());
    }

    @Override
    public Observable<ApiResult> requestUpdateMessage(String messageId) {
        return api.getCommon("/v1/app/cms/message/update",
                new HetParamsMerge()
                        .add("messageId",messageId).setPath("/v1/app/cms/message/update")
                        .isHttps(true) // 是否https协议
                        .sign(false)  //是否需要签名
                        .accessToken(true) //是否需要token
                        .timeStamp(true) //是否需要加时间戳
                        .getParams()
        ).compose(RxSchedulers.<ApiResult>io_main());
    }
}
