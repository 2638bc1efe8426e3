/*
 * Declares the contract that ties the device-sharing screens to their presenter and model: the
 * view receives success data or an error message keyed by an integer tag, the presenter exposes
 * four actions, and the model returns each request as an RxJava Observable of ApiResult.
 */
package com.calsalio.hetfriendlibrary.ui.share;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetfriendlibrary.bean.AuthDeviceBean;

import java.util.List;

import rx.Observable;

public interface ShareDeviceConstract {

    interface View extends BaseView {
        /**
         * tag is 1014, 1016, 1018 or 1020.
         */
        void onSuccess(int tag, Object data, int position);

        /**
         * The tag identifies which request failed. HetShareDeviceInviteActivity uses 1020 to allow
         * invites again.
         */
        void onError(int tag, String msg);
    }

    abstract class Presenter extends BasePresenter<Model, View> {

        public abstract void getAuthDevices(String friendId);

        /**
         * The model's version has no position, so position only travels back to the view to pick
         * the row to remove.
         */
        public abstract void deleteAuthDevice(String deviceId, String userId, int position);

        public abstract void inviteDevices(String[] arrInviteDevices, String friendId);

        public abstract void getNotAuthDevices(String friend);

    }

    interface Model extends BaseModel {

        Observable<ApiResult<List<AuthDeviceBean>>> getAuthDevices(String friendId);

        Observable<ApiResult> deleteAuthDevice(String deviceId, String userId);

        Observable<ApiResult> inviteDevices(String[] arrInviteDevices, String friendId);

        Observable<ApiResult<List<AuthDeviceBean>>> getNotAuthDevices(String friend);

    }
}
