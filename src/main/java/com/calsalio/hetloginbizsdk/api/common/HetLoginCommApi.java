/*
 * Wraps the login SDK's user endpoints. Each public method takes a path constant and builds an
 * HetParamsMerge with HTTPS, signing and timestamp. It then calls the matching HetLoginCommService
 * method on the inherited api field and composes RxSchedulers.apply_io_main. All calls except
 * thirdLogin add the access token through signedParams. Progress messages are registered through
 * setProgressMessage for every call that takes a message; getUserInfo and the two push calls take
 * none. Only changePassword turns a non-OK ApiResult into an error; the others pass it on as a
 * normal item.
 */
package com.calsalio.hetloginbizsdk.api.common;

import android.app.Activity;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.MD5;
import com.calsalio.hetloginbizsdk.bean.AccountsBindedBean;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;

import java.io.File;
import java.util.List;

import rx.Observable;

/**
 * 登录SDK公共接口：用户信息获取/修改、头像上传、第三方登录、已绑定账号、修改/设置密码、推送绑定/解绑
 */
public class HetLoginCommApi extends BaseRetrofit<HetLoginCommService> {

    /**
     * Hands the activity to the base class through setContext before any request is built.
     */
    public HetLoginCommApi(Activity activity) {
        setContext(activity);
    }

    /**
     * 带accessToken、时间戳并签名的参数
     */
    private HetParamsMerge signedParams(String path) {
        // Shared base for calls made as a logged-in user: HTTPS, signed, with access token and
        // timestamp. A new instance is built on every call, so fields added for one request never
        // carry into another.
        return new HetParamsMerge().setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true);
    }

    //    获取用户信息
    public Observable<ApiResult<HetUserInfoBean>> getUserInfo() {
        String path = HetLoginSDKRequestURL.User.GET;
        // Sends only the signed base parameters and registers no progress message.
        return api.getUserInfo(path, signedParams(path).getParams())
                .compose(RxSchedulers.<ApiResult<HetUserInfoBean>>apply_io_main());
    }

    //    修改用户信息
    public Observable<ApiResult<String>> updateUserInfo(HetUserInfoBean userInfo, String message) {
        String path = HetLoginSDKRequestURL.User.UPDATE;
        // Registers the progress message for this path before the request is built.
        setProgressMessage(activity, message, path);
        // All six editable profile fields are read from the bean and sent each time, not only the
        // ones that changed.
        HetParamsMerge params = signedParams(path)
                .add("userName", userInfo.getUserName())
                .add("sex", userInfo.getSex())
                .add("birthday", userInfo.getBirthday())
                .add("weight", userInfo.getWeight())
                .add("height", userInfo.getHeight())
                .add("city", userInfo.getCity());
        // postSigned is the shared form post used by the calls here whose result data is a plain
        // String.
        return api.postSigned(path, params.getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    //    上传头像，data为头像地址
    public Observable<ApiResult<String>> uploadAvatar(File avatar, String message) {
        String path = HetLoginSDKRequestURL.User.UPLOAD_AVATAR;
        setProgressMessage(activity, message, path);
        // The file is always labelled image/jpeg. buildParts turns the signed fields and the file
        // into multipart parts instead of a form map.
        HetParamsMerge params = signedParams(path).addFile("avatar", avatar, "image/jpeg");
        return api.uploadAvatar(path, params.buildParts())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    //    第三方登录：以第三方id和类型登录(首次即注册)，返回登录凭证
    public Observable<ApiResult<AuthModel>> thirdLogin(HetUserInfoBean userInfo, String message) {
        String path = HetLoginSDKRequestURL.ThirdAccount.BIND;
        setProgressMessage(activity, message, path);
        // Built by hand rather than with signedParams, so no access token is added: this call
        // produces the AuthModel instead of needing one. Signature and timestamp are still
        // included.
        HetParamsMerge params = new HetParamsMerge().setPath(path).isHttps(true).sign(true).timeStamp(true)
                .add("thirdId", userInfo.getThirdId())
                .add("type", userInfo.getType())
                .add("userName", userInfo.getUserName())
                .add("avatar", userInfo.getAvatar())
                .add("sex", userInfo.getSex());
        // The first login with a given thirdId and type also registers the account, so the same
        // call serves both cases.
        return api.thirdLogin(path, params.getParams())
                .compose(RxSchedulers.<ApiResult<AuthModel>>apply_io_main());
    }

    //    已绑定的账号(手机、邮箱)
    public Observable<ApiResult<List<AccountsBindedBean>>> getBindedAccounts(String message) {
        String path = HetLoginSDKRequestURL.ThirdAccount.LIST_BIND;
        setProgressMessage(activity, message, path);
        // Each item carries a type code and the account name, as described on AccountsBindedBean.
        return api.getBindedAccounts(path, signedParams(path).getParams())
                .compose(RxSchedulers.<ApiResult<List<AccountsBindedBean>>>apply_io_main());
    }

    //    修改密码
    public Observable<ApiResult<String>> changePassword(String oldPassword, String newPassword, String message) {
        String path = HetLoginSDKRequestURL.Password.UPDATE;
        setProgressMessage(activity, message, path);
        // Both passwords are MD5-hashed before sending, the same way setPassword hashes its
        // password. The doOnNext below runs before the scheduler transformer. It turns a non-OK
        // ApiResult into an ApiException carrying the server's code and message, so a rejection
        // reaches onError instead of onNext.
        HetParamsMerge params = signedParams(path)
                .add("oldPassword", MD5.encrypt(oldPassword))
                .add("password", MD5.encrypt(newPassword));
        // 拒绝的结果(如原密码错误100021500)走错误流，界面据code提示
        return api.postSigned(path, params.getParams())
                .doOnNext(result -> { if (!result.isOk()) throw new ApiException(result.getCode(), result.getMsg()); })
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    //    设置密码(第三方或短信登录后未设置密码的账号)
    public Observable<ApiResult<String>> setPassword(String account, String password, String message) {
        String path = HetLoginSDKRequestURL.Password.SET_PWD;
        setProgressMessage(activity, message, path);
        // Only the new password is hashed; account names the account that receives it.
        HetParamsMerge params = signedParams(path)
                .add("account", account)
                .add("password", MD5.encrypt(password));
        return api.postSigned(path, params.getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    //    推送绑定
    public Observable<ApiResult<String>> bindPushDevice(String deviceId, String channelId, String pattern) {
        // Takes no message, so setProgressMessage is not called for this request.
        String path = HetLoginSDKRequestURL.Push.BIND;
        HetParamsMerge params = signedParams(path)
                .add("deviceId", deviceId)
                .add("channelId", channelId)
                .add("pattern", pattern);
        return api.postSigned(path, params.getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    //    推送解绑
    public Observable<ApiResult<String>> unbindPushDevice(String deviceId) {
        String path = HetLoginSDKRequestURL.Push.UNBIND;
        // Only the device id is needed to undo a binding made by bindPushDevice.
        HetParamsMerge params = signedParams(path).add("deviceId", deviceId);
        return api.postSigned(path, params.getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }
}
