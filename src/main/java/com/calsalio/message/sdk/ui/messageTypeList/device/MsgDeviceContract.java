/*
 * MVP contract for the invite screen. The model returns the raw ApiResult Observables for the
 * agree and update requests. The presenter turns their outcomes into the four action codes below
 * and reports them to the view through onActionSuccess or onActionError.
 */
package com.calsalio.message.sdk.ui.messageTypeList.device;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;

public interface MsgDeviceContract {
    /**
     * Each request has its own success and error code: update uses 1009 and 1010, agree uses 1011
     * and 1012.
     */
    public static final int ACTION_UPDATE_SUCCESS=1009;
    public static final int ACTION_AGREE_SUCCESS=1011;
    public static final int ACTION_AGREE_ERROR=1012;
    public static final int ACTION_UPDATE_ERROR=1010;
    interface View extends BaseView {

        void onActionSuccess(int action);

        void onActionError(int action);
    }


    interface Model extends BaseModel {
        Observable<ApiResult> requestAgreeDevice(String deviceId);

        Observable<ApiResult> requestUpdateMessage(String messageId);
    }


    abstract class Presenter extends BasePresenter<Model, View> {


        public abstract void agreeDeviceInvite(String deviceId);

        public abstract void updateMessage(String messageId);

        /**
         * Nothing is loaded when the presenter starts; work begins only when the view calls
         * agreeDeviceInvite.
         */
        @Override
        public void onStart() {

        }
    }
}
