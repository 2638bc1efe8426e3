/*
 * Turns each list action into a model request and routes the outcome back to the screen. Every
 * public method subscribes to the matching mModel Observable and registers the subscription with
 * mRxManage. The handlers then call mView with paired codes: showMessageList on success and
 * showMessage with the server or exception message on failure. The pairs are refresh 1001/1002,
 * load more 1003/1004, delete 1005/1006, agree friend 1007/1008 and update 1009/1010. A result
 * code of 0 counts as success. Device detail posts an event instead, and mark-as-read discards its
 * outcome.
 */
package com.calsalio.message.sdk.ui.messageTypeList;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.log.Logc;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageListByPageBean;

public class MsgListPresenter extends MsgListContract.Presenter {

    /**
     * refreshList and loadList send the same request. They differ only in the codes their handlers
     * report: 1001/1002 versus 1003/1004.
     */
    @Override
    public void refreshList(String messageId, String messageType, String pageRows) {
        //        messageId 不传表示获取最新数据。
        mRxManage.add(mModel.getMessageList(messageId, messageType, pageRows)
                .subscribe(this::handleRefreshListResult, this::handleRefreshListError));

    }

    private void handleRefreshListResult(ApiResult apiResult) {
        if (apiResult.getCode() != 0) {
            Logc.e("refreshList e =" + apiResult.getMsg());
            mView.showMessage(1002, apiResult.getMsg());

        } else {
            // The untyped ApiResult data is cast to MessageListByPageBean. Position is always 0
            // for list results.
            MessageListByPageBean listByPageBean = (MessageListByPageBean) apiResult.getData();
            mView.showMessageList(1001, listByPageBean, 0);
        }
    }

    /**
     * Exceptions from the request stream arrive here, so the view receives the same 1002 code for
     * a thrown error as for a non-zero server code.
     */
    void handleRefreshListError(Throwable throwable) {
        Logc.e("refreshList e =" + throwable.getMessage());
        mView.showMessage(1002, throwable.getMessage());

    }

    @Override
    public void loadList(String messageId, String messageType, String pageRows) {
        mRxManage.add(mModel.getMessageList(messageId, messageType, pageRows)
                .subscribe(this::handleLoadListResult, this::handleLoadListError));

    }

    private void handleLoadListResult(ApiResult apiResult) {
        // Unlike the refresh path, a non-zero code here is shown with 1004 but is not logged.
        if (apiResult.getCode() != 0) {
            mView.showMessage(1004, apiResult.getMsg());

        } else {
            MessageListByPageBean listByPageBean = (MessageListByPageBean) apiResult.getData();
            mView.showMessageList(1003, listByPageBean, 0);
        }
    }

    void handleLoadListError(Throwable throwable) {
        Logc.e("loadList e =" + throwable.getMessage());
        mView.showMessage(1004, throwable.getMessage());

    }

    @Override
    public void deleteMessage(String messageId, int position) {
        // The progress text is read through activity.getResources(), so activity must be non-null.
        // The lambda captures position so the success handler can tell the view which row changed.
        mRxManage.add(mModel.deleteMessage(activity.getResources().getString(R.string.commin_msg_deleting), messageId)
                .subscribe(result -> handleDeleteMessageResult(position, result), this::handleDeleteMessageError));
    }

    private void handleDeleteMessageResult(int position, ApiResult result) {
        if (result.getCode() != 0) {
            mView.showMessage(1006, result.getMsg());
        } else {
            // A delete returns no list, so the bean is null and only code 1005 and position
            // describe the change.
            mView.showMessageList(1005, null, position);

        }
    }

    void handleDeleteMessageError(Throwable throwable) {
        Logc.e("deleteMessage e =" + throwable.getMessage());
        mView.showMessage(1006, throwable.getMessage());

    }

    @Override
    public void markMessageRead(String messageId) {
        // Both handlers are empty, so the read result is discarded. Supplying an error handler
        // still keeps RxJava from raising its missing-onError exception when the request fails.
        mRxManage.add(mModel.markMessageRead(messageId)
                .subscribe(MsgListPresenter::handleMarkReadResult, MsgListPresenter::handleMarkReadError));
    }

    private static void handleMarkReadResult(ApiResult result) {
        if (result.getCode() != 0) {
        } else {

        }
    }

    private static void handleMarkReadError(Throwable throwable) {
    }

    @Override
    public void getDeviceDetail(String deviceId) {
        mRxManage.add(mModel.getDeviceDetail(deviceId).subscribe(this::handleDeviceDetailResult, this::handleDeviceDetailError));

    }

    private void handleDeviceDetailResult(ApiResult apiResult) {
        if (apiResult.getCode() != 0) {
            // The same event key carries a String on failure and the data object on success, so
            // subscribers must check the payload type.
            mRxManage.post("het_event_msg_get_device_detail", apiResult.getMsg());
        } else {
            mRxManage.post("het_event_msg_get_device_detail", apiResult.getData());
        }
    }

    private void handleDeviceDetailError(Throwable throwable) {
        Logc.e("getBydeviceId e =" + throwable.getMessage());
        mRxManage.post("het_event_msg_get_device_detail", throwable.getMessage());
    }

    @Override
    public void agreeFriend(String friendId, int position) {
        mRxManage.add(mModel.agreeFriend(friendId)
                .subscribe(result -> handleAgreeFriendResult(position, result), this::handleAgreeFriendError));
    }


    /**
     * As with delete, success reports 1007 with a null bean and the captured position.
     */
    private void handleAgreeFriendResult(int position, ApiResult result) {
        if (result.getCode() != 0) {
            mView.showMessage(1008,result.getMsg());
        } else {
            mView.showMessageList(1007,null,position);
        }
    }

    private void handleAgreeFriendError(Throwable t) {
        Logc.e("agreeFriend e =" + t.getMessage());
        mView.showMessage(1008,t.getMessage());

    }

    @Override
    public void updateMessage(String messageId, int position) {

        mRxManage.add(mModel.updateMessage(messageId).subscribe(apiResult -> handleUpdateMessageResult(position,apiResult),this::handleUpdateMessageError));
    }

    private void handleUpdateMessageResult(int position, ApiResult apiResult) {
        if (apiResult.getCode() != 0) {
            mView.showMessage(1010,apiResult.getMsg());
        } else {
            mView.showMessageList(1009,null,position);
        }
    }

    private void handleUpdateMessageError(Throwable throwable) {
        Logc.e("updateMsg e =" + throwable.getMessage());
        mView.showMessage(1010,throwable.getMessage());
    }

}
