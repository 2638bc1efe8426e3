/*
 * Ties the account-binding pieces together. The model returns Observables of ApiResult for the
 * code and bind requests. The presenter exposes the same two calls with no return value, and
 * reports back through the view's showError, showBindSuccess and showCodeSent callbacks.
 */
package com.calsalio.hetloginbizsdk.api.bind;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;

/**
 * 描述：账号绑定
 */

public interface AccountBindContract {
    interface AccountBindModel extends BaseModel {
        Observable<ApiResult<String>> requestBindCode(String progressMsg, String account);
        Observable<ApiResult<String>> bindAccount(String progressMsg, String account, String loginpw, String verify);
    }

    interface IAccountBindView extends BaseView {
        void showError(int type, String error);
        void showBindSuccess(String msg);
        void showCodeSent(String msg);

    }

    /**
     * Its type parameters bind it to this contract's model and view.
     */
    abstract class Presenter extends BasePresenter<AccountBindModel, IAccountBindView> {
        public abstract void requestBindCode(String progressMsg, String account);
        public abstract void bindAccount(String progressMsg, String account, String loginpw, String verify);
    }
}
