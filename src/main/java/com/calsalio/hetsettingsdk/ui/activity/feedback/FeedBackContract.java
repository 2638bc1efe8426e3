/*
 * Defines the parts that submit a general feedback message: a presenter, the view it reports to,
 * and a model that calls the server. The presenter's submitFeedback takes the message and a
 * contact, and the model's method with the same arguments returns an Observable of ApiResult. The
 * view then gets onSubmitSuccess or showMessage.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;

/**
 * 问题反馈
 *
 */
public interface FeedBackContract {
    /**
     * The presenter is typed to this contract's Model and View.
     */
    abstract class Presenter extends BasePresenter<Model, View> {


        /**
         * 提交意见反馈信息
         *
         * @param feedBackMsg   反馈信息
         * @param contactTel    联系方式
         */
        public abstract void submitFeedback(String feedBackMsg, String contactTel);

    }

    interface View extends BaseView {
        /**
         * 提交意见反馈成功
         */
        void onSubmitSuccess();


        /**
         * Receives text to show the user, such as an error from a failed submit.
         */
        void showMessage(String message);
    }

    interface Model extends BaseModel {
        /**
         * 提交意见反馈
         *
         * @param feedBackMsg   反馈信息
         * @param contactTel    联系方式
         */
        Observable<ApiResult> submitFeedback(String feedBackMsg, String contactTel);
    }
}
