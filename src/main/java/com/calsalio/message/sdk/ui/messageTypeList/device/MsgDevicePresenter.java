/*
 * Runs the two invite requests from the model and reports each outcome to the view as an action
 * code. Each subscription is added to mRxManage. Both a non-zero result code and a thrown error
 * give the same error code, so the view cannot tell a server refusal from a failed call.
 */
package com.calsalio.message.sdk.ui.messageTypeList.device;

import com.calsalio.basic.model.ApiResult;

public class MsgDevicePresenter extends MsgDeviceContract.Presenter{

    @Override
    public void agreeDeviceInvite(String deviceId) {
        // The returned subscription is kept in mRxManage rather than held by this presenter.
        mRxManage.add(mModel.requestAgreeDevice(deviceId)
                .subscribe(
                        result -> handleAgreeResult(result),
                        throwable -> handleAgreeError(throwable)
                ));
    }

    /**
     * Any non-zero code counts as failure. Success reports ACTION_AGREE_SUCCESS; the view then calls
     * updateMessage.
     */
    private void handleAgreeResult(ApiResult result){
        if(result.getCode() != 0){
            mView.onActionError(MsgDeviceContract.ACTION_AGREE_ERROR);
        } else {
            mView.onActionSuccess(MsgDeviceContract.ACTION_AGREE_SUCCESS);
        }
    }

    /**
     * The throwable is not passed on; only ACTION_AGREE_ERROR reaches the view.
     */
    private void handleAgreeError(Throwable throwable){
        mView.onActionError(MsgDeviceContract.ACTION_AGREE_ERROR);
    }

    @Override
    public void updateMessage(String messageId) {
        mRxManage.add(mModel.requestUpdateMessage(messageId)
                .subscribe(
                        result -> handleUpdateResult(result),
                        throwable -> handleUpdateError(throwable)
                ));
    }

    /**
     * Success reports ACTION_UPDATE_SUCCESS, the end of the flow.
     */
    private void handleUpdateResult(ApiResult result){
        // As with agree, only code 0 counts as success.
        if(result.getCode() != 0){
            mView.onActionError(MsgDeviceContract.ACTION_UPDATE_ERROR);
        } else {
            mView.onActionSuccess(MsgDeviceContract.ACTION_UPDATE_SUCCESS);
        }
    }

    /**
     * The throwable is dropped here as well, and the view gets only ACTION_UPDATE_ERROR.
     */
    private void handleUpdateError(Throwable throwable){
        mView.onActionError(MsgDeviceContract.ACTION_UPDATE_ERROR);
    }
}
