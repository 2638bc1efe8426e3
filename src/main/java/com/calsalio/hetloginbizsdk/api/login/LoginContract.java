/*
 * Declares the model-view-presenter contract for login. LoginModel returns Observables of
 * ApiResult for each server call, and LoginApi implements it. ILoginView receives outcomes through
 * paired success and error callbacks, and each error callback takes an int code and a tag.
 * Presenter is an abstract BasePresenter over LoginModel and ILoginView, with one trigger method
 * for each model call.
 */
package com.calsalio.hetloginbizsdk.api.login;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;

import rx.Observable;

public interface LoginContract {

    interface LoginModel extends BaseModel {
        Observable<ApiResult<String>> requestSmsCode(String mobilePhone);
        
        Observable<ApiResult<AuthModel>> login(String tag,
                                               String userName,
                                               String password);
        
        Observable<ApiResult<AuthModel>> loginBySms(String tag,
                String mobilePhone,
                String code);

        /**
         * Takes neither arguments nor a tag, so LoginApi shows no progress message for it.
         */
        Observable<ApiResult<String>> getPhonePattern();
    }

    interface ILoginView extends BaseView {
        
        void showPhonePattern(String pattern);
        
        void showSmsError(int code, String tag);

        void showLoginSuccess(HetUserInfoBean reasonBean);

        void showLoginError(int code, String tag);
        
        void showUserInfo(HetUserInfoBean user);

        void showUserInfoError(int code, String tag);
        
        void showSmsCodeSent(String result);
    }

    /**
     * Unlike the location contract's Presenter, this one does not override onStart.
     */
    abstract class Presenter extends BasePresenter<LoginModel, ILoginView> {
        
        public abstract void requestSmsCode(String mobilePhone);
        
        public abstract void login(String tag,
                                   String account,
                                   String password);
        
        public abstract void loginBySms(String tag,
                                        String mobilePhone,
                                        String code);

        public abstract void loadPhonePattern();
    }


}
