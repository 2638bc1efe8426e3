package com.calsalio.hetfriendlibrary.ui.share;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetfriendlibrary.bean.AuthDeviceBean;

import java.util.List;

import rx.Observable;

/**
 * Contract binding the share-device screens to their presenter and model.
 */
public interface ShareDeviceConstract {

    interface View extends BaseView {
        /**
         * The first argument is a request tag (1014, 1016, 1018 or 1020 in the screens), whatever
         * its name says.
         */
        void onSuccess(int errCode, Object o, int code);

        void onError(int code, String msg);
    }

    abstract class Presenter extends BasePresenter<Model, View> {

        public abstract void getAuthDevices(String friendId);

        /**
         * code is the row position that the screen later reads back in onSuccess.
         */
        public abstract void deleteAuthDevice(String deviceId, String userId, int code);

        /**
         * account receives the friend id from the invite screen.
         */
        public abstract void inviteDevices(String[] arrInviteDevices, String account);

        public abstract void getNotAuthDevices(String friend);

    }

    interface Model extends BaseModel {

        Observable<ApiResult<List<AuthDeviceBean>>> getAuthDevices(String friendId);

        Observable<ApiResult> deleteAuthDevice(String deviceId, String userId);

        Observable<ApiResult> inviteDevices(String[] arrInviteDevices, String name);

        Observable<ApiResult<List<AuthDeviceBean>>> getNotAuthDevices(String friend);

    }
}
