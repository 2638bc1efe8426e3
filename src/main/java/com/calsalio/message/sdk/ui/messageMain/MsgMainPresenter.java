package com.calsalio.message.sdk.ui.messageMain;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.message.sdk.bean.MessageTypeBean;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class MsgMainPresenter extends MsgMainContract.Presenter {

    @Override
    public void fetchMessageTypes() {

        Subscription subscribe = mModel.getMessageTypeList()
                .subscribe(new Action1<ApiResult<List<MessageTypeBean>>>() {
                    @Override
                    public void call(ApiResult<List<MessageTypeBean>> apiResult) {
                        handleMessageTypesResult(apiResult);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }
                });

        // The subscription is kept in mRxManage together with the presenter's other subscriptions.
        mRxManage.add(subscribe);
    }

    private void handleMessageTypesResult(ApiResult<List<MessageTypeBean>> result) {
        // Any non-zero code counts as failure and passes the server message to showError. Code 0
        // passes the data on as it is.
        if (result.getCode() != 0) {
            mView.showError(result.getMsg());
        } else {
            List<MessageTypeBean> data = result.getData();
            mView.showMessageTypes(data);

        }
    }

    private void handleError(Throwable throwable) {
        // Request and parsing errors go to showError, the same as server failures.
        mView.showError(throwable.getMessage());

    }
}
