/*
 * Sends the two account-binding requests through Retrofit. Each method takes its URL constant and
 * registers a progress message for that URL. It then builds HTTPS form parameters through
 * HetParamsMerge, with signing, timestamp and access token enabled. Finally it composes the call
 * with RxSchedulers.apply_io_main before returning the Observable.
 */
package com.calsalio.hetloginbizsdk.api.bind;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;

import rx.Observable;

/**
 * 描述：账号绑定
 */

public class AccountBindApi extends BaseRetrofit<AccountBindService> implements AccountBindContract.AccountBindModel {

    @Override
    public Observable<ApiResult<String>> requestBindCode(String progressMsg, String account) {
        String url = HetLoginSDKRequestURL.AccountBind.GET_VERI_CODE;
        // The progress message is keyed by the same url that the request posts to.
        setProgressMessage(activity, progressMsg, url);
        // setPath receives that same url, and "version" is fixed at "1.1" for code requests only.
        return api.postBindCode(url, new HetParamsMerge().add("account", account)
                .add("version", "1.1")
                .setPath(url).isHttps(true).sign(true).timeStamp(true).accessToken(true).getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    @Override
    public Observable<ApiResult<String>> bindAccount(String progressMsg, String account, String password, String validCode) {
        String url = HetLoginSDKRequestURL.AccountBind.SET_ACCOUNT;
        setProgressMessage(activity, progressMsg, url);
        // Account, password and code go into the parameters here, with no version field.
        return api.postBindAccount(url, new HetParamsMerge().add("account", account)
                .add("password", password)
                .add("code", validCode)
                .isHttps(true).sign(true).setPath(url).timeStamp(true).accessToken(true).getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }
}
