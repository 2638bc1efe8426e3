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

        Observable<ApiResult<String>> getUserInfo();
    }

    interface ILoginView extends BaseView {
        
        void showSmsSent(String reasonBean);
        
        void showSmsError(int code, String tag);

        void showLoginSuccess(HetUserInfoBean reasonBean);

        void showLoginError(int code, String tag);
        
        void showUserInfo(HetUserInfoBean user);

        void showUserInfoError(int code, String tag);
        
        void showLoginResult(String result);
    }

    abstract class Presenter extends BasePresenter<LoginModel, ILoginView> {
        
        public abstract void requestSmsCode(String mobilePhone);
        
        public abstract void login(String account,
                                   String password,
                                   String tag);
        
        public abstract void loginBySms(String mobilePhone,
                                        String code,
                                        String tag);

        public abstract void loadUserInfo();
    }


}
