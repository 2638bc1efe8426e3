package com.calsalio.message.sdk.ui.messageMain;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageTypeBean;

import java.util.List;

import rx.Observable;

/**
 * Binds the message center's model, view and presenter.
 */
public interface MsgMainContract {
    interface Model extends BaseModel {
        Observable<ApiResult<List<MessageTypeBean>>> getMessageTypeList();
        /**
         * The server returns the detail of one message by id.
         */
        Observable<ApiResult<MessageBean>> getMessageDetail(String messageId);
    }

    interface View extends BaseView {
        void showMessageTypes(List<MessageTypeBean> list);
        void showError(String error);
    }

    abstract class Presenter extends BasePresenter<Model, View> {
        /**
         * Starting does nothing; loading begins only with fetchMessageTypes.
         */
        @Override
        public void onStart() {
        }
        public abstract void fetchMessageTypes();
    }
}
