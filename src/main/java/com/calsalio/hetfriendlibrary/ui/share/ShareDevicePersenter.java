/*
 * Runs the four device-sharing requests through the model and reports each to the view under its
 * own code: 1014 for the authorised list, 1016 for delete, 1018 for the unauthorised list and 1020
 * for invite. A nonzero result code and a stream error both go to onError with that code, passing
 * the server message or the exception message. Success calls onSuccess with the list or null, and
 * with -1 as the position except after a delete.
 */
package com.calsalio.hetfriendlibrary.ui.share;

import com.calsalio.basic.model.ApiResult;

import java.util.List;

/**
 * 描述：设备分享
 */

public class ShareDevicePersenter extends ShareDeviceConstract.Presenter {

    @Override
    public void onStart() {

    }

    @Override
    public void getAuthDevices(String friendId) {
        // Each subscription is handed to mRxManage rather than kept in a field of this presenter.
        mRxManage.add(mModel.getAuthDevices(friendId)
                .subscribe(this::handleDeviceListResult,
                        this::handleDeviceListError));
    }

    private void handleDeviceListResult(ApiResult response) {
        // Any code other than 0 counts as failure, and the body is never read.
        if (response.getCode() != 0) {
            mView.onError(1014, response.getMsg());
            return;
        }
        // The cast is unchecked, so element types are not verified here; a non-List body throws
        // ClassCastException, while a null body passes through as null.
        List data = (List) response.getData();

        mView.onSuccess(1014, data, -1);
    }

    private void handleDeviceListError(Throwable error) {
        mView.onError(1014, error.getMessage());
    }

    @Override
    public void deleteAuthDevice(String deviceId, String userId, int position) {
        // The lambda captures position so that the result can carry it back to the view.
        mRxManage.add(mModel.deleteAuthDevice(deviceId, userId)
                .subscribe(response -> handleOperationResult(position, response),
                        this::handleOperationError));
    }

    private void handleOperationResult(int pos, ApiResult response) {
        if (response.getCode() != 0) {
            mView.onError(1016, response.getMsg());
            return;
        }
        // This is the only callback here with a real position: it returns the caller's value
        // unchanged, so the view can match the result to the item it asked to delete.
        mView.onSuccess(1016, null, pos);
    }

    private void handleOperationError(Throwable error) {
        mView.onError(1016, error.getMessage());
    }

    @Override
    public void getNotAuthDevices(String friendId) {
        mRxManage.add(mModel.getNotAuthDevices(friendId)
                .subscribe(this::handleNotAuthListResult,
                        this::handleNotAuthListError));
    }

    private void handleNotAuthListResult(ApiResult response) {
        // This follows the same rule as the authorised list, but under code 1018 so that the view
        // can tell the two lists apart.
        if (response.getCode() != 0) {
            mView.onError(1018, response.getMsg());
            return;
        }
        List data = (List) response.getData();
        mView.onSuccess(1018, data, -1);
    }

    private void handleNotAuthListError(Throwable error) {
        mView.onError(1018, error.getMessage());
    }

    @Override
    public void inviteDevices(String[] deviceIds, String friendId) {
        // Invites report under code 1020.
        mRxManage.add(mModel.inviteDevices(deviceIds, friendId)
                .subscribe(response -> handleInviteResult(response),
                        error -> handleInviteError(error)));
    }

    private void handleInviteResult(ApiResult response) {
        if (response.getCode() != 0) {
            mView.onError(1020, response.getMsg());
            return;
        }
        // A successful invite returns no data, so the view receives only the code.
        mView.onSuccess(1020, null, -1);
    }

    private void handleInviteError(Throwable error) {
        mView.onError(1020, error.getMessage());
    }
}
