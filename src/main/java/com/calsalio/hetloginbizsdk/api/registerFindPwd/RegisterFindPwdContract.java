/*
 * Declares the MVP pieces for register and password-reset codes. It has a model with four
 * Observable calls, a view that shows errors, messages and codes, and an abstract presenter.
 * BasePresenter's type parameters tie the presenter to the model and the view, and
 * RegisterFindPwdApi implements the model.
 */
package com.calsalio.hetloginbizsdk.api.registerFindPwd;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;

public interface RegisterFindPwdContract {
    /**
     * Each call takes a progress message first, then the account, and for the checks the entered
     * code.
     */
    interface RegisterFindPwdModel extends BaseModel {
        Observable<ApiResult<String>> sendRegisterVeriCode(String message,String account);

        Observable<ApiResult<String>> checkRegisterVeriCode(String message,String account, String code);

        Observable<ApiResult<String>> sendPasswordVeriCode(String message,String account);

        Observable<ApiResult<String>> checkPasswordVeriCode(String message,String account, String code);
    }

    /**
     * showError carries the numeric errno beside its text.
     */
    interface IRegisterFindPwdView extends BaseView {
        void showError(int errno, String error);

        void showMessage(String msg);

        void showCode(String code);
    }

    abstract class Presenter extends BasePresenter<RegisterFindPwdModel, IRegisterFindPwdView> {

        /**
         * Empty, so starting the presenter does nothing unless a subclass overrides it.
         */
        @Override
        public void onStart() {

        }

         /**
          * Mirror the model's four calls with the same parameters but return void.
          */
         public abstract void sendRegisterVeriCode(String message,String account);

        public abstract void checkRegisterVeriCode(String message,String account, String code);

        public abstract void sendPasswordVeriCode(String message,String account);

        public abstract void checkPasswordVeriCode(String message,String account, String code);
    }
}
