/*
 * Keeps the signed-in user's state for the login SDK as a lazily created singleton. It calls the
 * server through HetLoginCommApi and hands results to ILoginCallback. A successful update or
 * avatar upload is copied into an ACache entry and an ActiveAndroid table, and an update event is
 * posted on RxManage. It also keeps a logged-in flag in SharedPreferences and push-registration
 * details in the cache. HetLoginSDKContext must already hold a context before the first
 * getInstance call.
 */
package com.calsalio.hetloginbizsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.HetLoginSDKContext;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.hetloginbizsdk.event.HetLoginSDKEvent;
import com.calsalio.log.Logc;

import java.io.File;

public class HetUserManager {

    /**
     * Created on first getInstance and shared by every caller from then on.
     */
    private static HetUserManager instance;

    private Context context;
    private ACache cache;
    private HetUserInfoBean userInfo;

    private static final String USER_MODEL_KEY = "userModel";

    /**
     * Fails fast with a NullPointerException if the SDK context is not set, so no instance ever
     * has a null context or cache.
     */
    private HetUserManager() {
        context = HetLoginSDKContext.getInstance().getContext();
        if (context == null) {
            throw new NullPointerException("make sure you have invoked the HetLoginSDKDelegate.init() in your application!");
        }
        cache = ACache.get(context);
    }

    public static HetUserManager getInstance() {
        // The outer null check skips the lock once the instance exists, and the inner check stops
        // two threads that both got past the outer one from each building an instance.
        if (instance == null) {
            synchronized (HetUserManager.class) {
                if (instance == null) {
                    instance = new HetUserManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取用户信息
     */
    public void fetchUserInfo(final Activity activity, final ILoginCallback<HetUserInfoBean> iLoginCallback) {
        // Success and failure both reach the caller only through iLoginCallback, never as a return
        // value.
        HetLoginCommApi loginCommApi = new HetLoginCommApi(activity);
        loginCommApi.getUserInfo().subscribe(apiResult -> handleUserInfoResult(iLoginCallback, apiResult), throwable -> handleUserInfoError(iLoginCallback, throwable));
    }

    private static void handleUserInfoResult(ILoginCallback iLoginCallback, ApiResult apiResult) {
        // A reply the server marks not-ok becomes onError with the server's code and message and
        // -1 as the last argument. A good reply goes to onSuccess with the payload and 0.
        if (!apiResult.isOk()) {
            iLoginCallback.onError(apiResult.getCode(), apiResult.getMsg(), -1);
            return;
        }
        iLoginCallback.onSuccess(apiResult.getData(), 0);
    }

    private static void handleUserInfoError(ILoginCallback iLoginCallback, Throwable throwable) {
        // Relies on every error in this stream being an ApiException, since that is where the code
        // passed to onError comes from.
        ApiException exception = (ApiException) throwable;
        iLoginCallback.onError(exception.getCode(), exception.getMessage(), -1);
    }

    /**
     * 更新用户信息
     */
    public void updateUserInfo(final Activity activity, final ILoginCallback iLoginCallback, final HetUserInfoBean model, final int requestCode) {
        HetLoginCommApi loginCommApi = new HetLoginCommApi(activity);
        loginCommApi.updateUserInfo(model, "").subscribe(apiResult -> handleUpdateResult(iLoginCallback, model, apiResult), throwable -> handleUpdateError(iLoginCallback, throwable));
    }

    private void handleUpdateResult(ILoginCallback iLoginCallback, HetUserInfoBean model, ApiResult apiResult) {
        // The local copy is saved only after the server accepts the change. On success the
        // callback gets the whole ApiResult, not just its data.
        if (!apiResult.isOk()) {
            iLoginCallback.onError(apiResult.getCode(), apiResult.getMsg(), -1);
            return;
        }
        saveUserInfo(model);
        iLoginCallback.onSuccess(apiResult, 0);
    }

    private static void handleUpdateError(ILoginCallback iLoginCallback, Throwable throwable) {
        ApiException exception = (ApiException) throwable;
        iLoginCallback.onError(exception.getCode(), exception.getMessage(), -1);
    }

    /**
     * 上传头像
     */

    public void uploadAvatar(final Activity activity, final ILoginCallback iLoginCallback, File avateImg, final int requestCode) {
        HetLoginCommApi loginCommApi = new HetLoginCommApi(activity);
        loginCommApi.uploadAvatar(avateImg, "").subscribe(apiResult -> handleAvatarResult(iLoginCallback, apiResult), throwable -> handleAvatarError(iLoginCallback, throwable));
    }

    /**
     * The payload is cast to String and stored as the new avatar. If getUserInfo returns null,
     * nothing is saved locally but the callback still succeeds, with the server's code instead of
     * 0.
     */
    final void handleAvatarResult(ILoginCallback iLoginCallback, ApiResult apiResult) {
        if (!apiResult.isOk()) {
            iLoginCallback.onError(apiResult.getCode(), apiResult.getMsg(), -1);
            return;
        }
        HetUserInfoBean userInfo = getUserInfo();
        if (userInfo != null) {
            userInfo.setAvatar((String) apiResult.getData());
            saveUserInfo(userInfo);
        }
        iLoginCallback.onSuccess(apiResult.getData(), apiResult.getCode());
    }

    private static void handleAvatarError(ILoginCallback iLoginCallback, Throwable throwable) {
        ApiException exception = (ApiException) throwable;
        iLoginCallback.onError(exception.getCode(), exception.getMessage(), -1);
    }

    /**
     * 登录凭证
     */
    private String SP_NAME = "SP_CLife";
    /**
     * The boolean flag is stored under the key "userName" in the SP_CLife preferences file.
     */
    private String LOGGED_IN_KEY = "userName";

    public void setLoggedIn(boolean LoggedIn) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(LOGGED_IN_KEY, LoggedIn);
        // apply() writes to disk in the background, but an isLoggedIn call made right afterwards
        // already sees the new value.
        editor.apply();
    }

    public boolean isLoggedIn() {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(LOGGED_IN_KEY, false);
    }

    /**
     * 用户信息保存管理
     */
    @Nullable
    public HetUserInfoBean getUserInfo() {
        HetUserInfoBean userInfoBean = null;
        // This is gated by LoginApi.isLoggedIn(), not by this class's own isLoggedIn flag. The
        // method returns null when logged out.
        if (LoginApi.isLoggedIn()) {
            // Reads the cache first and falls back to the first HetUserInfoBean row in the
            // database. Either way the userInfo field is refreshed.
            userInfo = (HetUserInfoBean) cache.getAsObject(USER_MODEL_KEY);
            if (userInfo == null) {
                userInfo = new Select().from(HetUserInfoBean.class).executeSingle();
            }
            userInfoBean = userInfo;
        }
        return userInfoBean;
    }

    @Nullable
    public HetUserInfoBean getCachedUserInfo() {
        HetUserInfoBean userInfoBean = null;
        // Same lookup as getUserInfo.
        if (LoginApi.isLoggedIn()) {
            userInfo = (HetUserInfoBean) cache.getAsObject(USER_MODEL_KEY);
            if (userInfo == null) {
                userInfo = new Select().from(HetUserInfoBean.class).executeSingle();
            }
            userInfoBean = userInfo;
        }
        return userInfoBean;
    }

    public void saveUserInfo(HetUserInfoBean userInfo) {
        // On non-null input it stamps the login time in epoch milliseconds, writes the cache entry
        // and the database row, and then posts the update event. A null input only clears the
        // field and leaves storage untouched.
        if (userInfo != null) {
            userInfo.setLoginTime(String.valueOf(System.currentTimeMillis()));
            this.userInfo = userInfo;
            cache.put(USER_MODEL_KEY, this.userInfo);
            this.userInfo.save();
            postUserUpdate();
        } else {
            this.userInfo = userInfo;
        }

    }

    /**
     * This does not reset the userInfo field or the logged-in flag.
     */
    public void clearUserInfo() {
        cache.remove(USER_MODEL_KEY);
        new Delete().from(HetUserInfoBean.class).execute();
    }

    /**
     * 设备注册
     */

    public void registerPush(Activity activity) {
        // push_available is true only after setPushInfo has accepted a device id and type, so
        // nothing is sent before that.
        if (SharePreferencesUtil.getBoolean(context, "push_available")) {
            HetLoginCommApi loginCommApi = new HetLoginCommApi(activity);
            loginCommApi.bindPushDevice(cache.getAsString("push_deviceId"), cache.getAsString("push_channel_id"), cache.getAsString("push_pattern")).subscribe(apiResult -> ignorePushResult(apiResult), throwable -> logPushError(throwable));
        }
    }

    /**
     * A bind result is discarded, and only failures are logged.
     */
    private static void ignorePushResult(ApiResult apiResult) {

    }

    private static void logPushError(Throwable throwable) {
        Logc.e(throwable.getMessage());
    }

    public void unregisterPush(Activity activity) {
        if (SharePreferencesUtil.getBoolean(context, "push_available")) {
            HetLoginCommApi loginCommApi = new HetLoginCommApi(activity);
            loginCommApi.unbindPushDevice(cache.getAsString("push_deviceId")).subscribe(apiResult -> ignoreUnregisterResult(apiResult), throwable -> logUnregisterError(throwable));
        }
    }

    private static void ignoreUnregisterResult(ApiResult apiResult) {

    }

    private static void logUnregisterError(Throwable throwable) {
        Logc.e(throwable.getMessage());
    }

    public void setPushInfo(String pushType, String pushDeviceId, String pushChannelId) {
        // Both a device id and a type are required. A channel id is optional only when the type is
        // "2". For example, ("1", "abc", "") is rejected, while ("2", "abc", "") is stored with an
        // empty channel id.
        if (TextUtils.isEmpty(pushDeviceId) || TextUtils.isEmpty(pushType)) {
            Logc.d(" pushDeviceId or  pushType is null !!!", false);
            return;
        }
        if (!(pushType.equals("2")) && TextUtils.isEmpty(pushChannelId)) {
            Logc.d("百度推送 或者apns推送 channelId 不能为空 !!!", false);
            return;
        }

        if (!TextUtils.isEmpty(pushType) && !TextUtils.isEmpty(pushDeviceId)) {
            cache.put("push_pattern", pushType);
            cache.put("push_deviceId", pushDeviceId);
            cache.put("push_channel_id", pushChannelId);
            SharePreferencesUtil.putBoolean(context, "push_available", true);
        }
    }

    /**
     * Setting push_available to false makes registerPush and unregisterPush do nothing until
     * setPushInfo is called again.
     */
    public void clearPushInfo() {
        cache.remove("push_deviceId");
        cache.remove("push_pattern");
        cache.remove("push_channel_id");
        SharePreferencesUtil.putBoolean(context, "push_available", false);

    }

    private void postUserUpdate() {
        // The payload is re-read through getUserInfo, so it is null when LoginApi reports no
        // login.
        RxManage.getInstance().post(HetLoginSDKEvent.UserInfo.UPDATE_SUCCESS, getUserInfo());
    }
}
