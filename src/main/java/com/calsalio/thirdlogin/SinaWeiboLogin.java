/*
 * Runs Sina Weibo authorization through the SDK's SsoHandler with this object as its auth
 * listener, then loads the user profile and asks the backend whether the account is already
 * linked. login stores the bind-only flag, and startAuthorize stores the callback and begins
 * authorization. The SDK later calls onComplete, onCancel or onWeiboException. A valid token in
 * onComplete leads to fetchUserInfo, whose result toLoginInfo maps before it is either reported
 * through onLoginFailure in bind-only mode or passed to queryLogin and handleQueryResult. Every
 * step shares the callback field, and only onApiError checks it for null, so login needs a
 * non-null callback.
 */
package com.calsalio.thirdlogin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.log.Logc;
import com.calsalio.share.model.ThirdPlatformKey;
import com.calsalio.thirdlogin.biz.HetThirdLoginApi;
import com.calsalio.thirdlogin.callback.AbsAPICallback;
import com.calsalio.thirdlogin.callback.IHetThirdLogin;
import com.calsalio.thirdlogin.constant.HetThirdLoginConstant;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;
import com.calsalio.thirdlogin.model.QueryResult;
import com.calsalio.thirdlogin.model.SinaUserInfo;
import com.calsalio.thirdlogin.model.exception.ApiException;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <li>类功能描述: 新浪微博登录认证</li>
 */
public class SinaWeiboLogin implements WeiboAuthListener {
    /**
     * Comma-separated permission list with no spaces, passed to AuthInfo in the constructor.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,invitation_write";
    /**
     * Identifies this platform in the backend bind query and is stored as the "loginType"
     * preference.
     */
    private static final String LOGIN_TYPE = "2";
    /**
     * Null when no Sina app key is configured; startAuthorize checks the key before calling
     * authorize, and setSsoHandler can replace the handler.
     */
    private SsoHandler ssoHandler;

    /**
     * 新浪微博登录参数
     */
    public String state = "clife_sina_login";
    /**
     * 授权API
     */
    private AuthInfo authInfo;

    /**
     * 获取个人信息的地址
     */
    public static final String USER_SHOW_URL = "https://api.weibo.com/2/users/show.json";

    private String uid;
    private String avatarUrl;
    private String screenName;
    private String location;
    private int sex = 1;
    private boolean bindOnly = false;
    private Activity activity;
    private IHetThirdLogin callback;
    private Oauth2AccessToken accessToken;
    private ThirdPlatformKey platformKey;

    /**
     * The AuthInfo, with the configured redirect URL and SCOPE, and the SsoHandler are built only
     * when an app key is configured. A null or empty login_state keeps the default state.
     */
    public SinaWeiboLogin(Activity activity, String login_state) {
        if (!TextUtils.isEmpty(login_state)) {
            this.state = login_state;
        }
        this.activity = activity;
        platformKey = ThirdPlatformKey.getInstance();
        if (!TextUtils.isEmpty(platformKey.getSinaAppKey())) {
            authInfo = new AuthInfo(this.activity, platformKey.getSinaAppKey(), platformKey.getSinaDirectUrl(), SCOPE);
            ssoHandler = new SsoHandler(this.activity, authInfo);
        }
    }

    /**
     * hetThirdLoginInfo
     *
     * @param userInfo
     * @return
     */
    private HetThirdLoginInfo toLoginInfo(SinaUserInfo userInfo) {
        HetThirdLoginInfo hetThirdLoginInfo = new HetThirdLoginInfo();

        // Gender "m" maps to "1" and "f" to "2"; any other value leaves sex unset on the info
        // object. The idstr serves as both openid and unionid.
        hetThirdLoginInfo.setType(LOGIN_TYPE);

        String gender = userInfo.getGender();
        if ("m".equals(gender))
            hetThirdLoginInfo.setSex("1");
        else if ("f".equals(gender))
            hetThirdLoginInfo.setSex("2");
        hetThirdLoginInfo.setCity(userInfo.getCity());
        hetThirdLoginInfo.setHeadimgurl(userInfo.getProfile_image_url());
        hetThirdLoginInfo.setNickname(userInfo.getScreen_name());
        hetThirdLoginInfo.setOpenid(userInfo.getIdstr());
        hetThirdLoginInfo.setProvince(userInfo.getProvince());
        hetThirdLoginInfo.setUnionid(userInfo.getIdstr());
        return hetThirdLoginInfo;
    }

    /**
     * 解析用户信息
     *
     * @param response 用户信息响应
     */
    private HetThirdLoginInfo parseUserInfo(String response) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // optString returns "" for absent keys, so missing fields become empty strings rather than
        // null.
        uid = jsonObj.optString("idstr");
        screenName = jsonObj.optString("name");
        avatarUrl = jsonObj.optString("avatar_hd");
        // 头像地址以0/0或0/1结尾时置空
        if (avatarUrl.endsWith("0/0"))
            avatarUrl = "";
        if (avatarUrl.endsWith("0/1"))
            avatarUrl = "";
        String genderStr = jsonObj.optString("gender");
        location = jsonObj.optString("location");
        // Unlike toLoginInfo, this maps every gender other than "m", including a missing one, to
        // 2.
        if ("m".equals(genderStr))
            sex = 1;
        else
            sex = 2;
        Logc.i("新浪微博：response:" + response);

        HetThirdLoginInfo hetThirdLoginInfo = new HetThirdLoginInfo();
        hetThirdLoginInfo.setOpenid(uid);
        hetThirdLoginInfo.setType(LOGIN_TYPE);
        hetThirdLoginInfo.setNickname(screenName);
        hetThirdLoginInfo.setHeadimgurl(avatarUrl);
        hetThirdLoginInfo.setCity(location);
        hetThirdLoginInfo.setSex("" + sex);
        // In bind-only mode the uid is reported through onLoginFailure, and the built info is
        // still returned.
        if (bindOnly) {//仅仅绑定操作,不需要查询绑定

            callback.onLoginFailure(uid, LOGIN_TYPE);

        }
        return hetThirdLoginInfo;
    }

    /**
     * @param hetThirdLoginInfo
     */
    private void queryLogin(final HetThirdLoginInfo hetThirdLoginInfo) {
        // Sends the openid with LOGIN_TYPE to the bind query URL; replies go to handleQueryResult
        // and stream errors to handleError.
        HetThirdLoginApi.getInstance()
                .queryThirdBind(HetThirdLoginConstant.RequestURL.QUERY_URL, hetThirdLoginInfo.getOpenid(), LOGIN_TYPE, activity.getResources().getString(R.string.common_third_sina_logining), activity).subscribe(result -> handleQueryResult(hetThirdLoginInfo, result), this::handleError);
    }


    /**
     * 处理查询关联结果
     *
     * @param hetThirdLoginInfo
     * @param result
     */
    private void handleQueryResult(HetThirdLoginInfo hetThirdLoginInfo, ApiResult result) {
        if (result.getCode() == 0) {//查询成功
            QueryResult queryResult = (QueryResult) result.getData();
            if (queryResult != null) {
                hetThirdLoginInfo.setType(LOGIN_TYPE);
                // The preference is written before the callback, and first == 0 then selects
                // onLoginSuccess while any other value selects onBindSuccess.
                SharePreferencesUtil.putString(activity, "loginType", LOGIN_TYPE);
                if (queryResult.getFirst() == 0) {//第一次
                    callback.onLoginSuccess(hetThirdLoginInfo);
                } else {

                    callback.onBindSuccess(hetThirdLoginInfo);
                }

            }


        } else {//验证不通过
            Logc.d("*********sina query error*********", false);
            callback.onError(result.getCode(), result.getMsg());
        }
    }

    /**
     * 获取用户信息
     *
     * @param token
     * @param uid
     */
    private void fetchUserInfo(String token, String uid) {

        // Requests the users/show endpoint with the token and uid taken from the auth bundle.
        // AbsAPICallback delivers the profile to onNext and API failures to onApiError.
        HetThirdLoginApi.getInstance()
                .getSinaUserInfo(USER_SHOW_URL, token, uid, activity.getResources().getString(R.string.common_third_sina_logining), activity).subscribe(new AbsAPICallback() {
            @Override
            public void onNext(Object o) {
                handleUserInfo((SinaUserInfo) o);
            }

            public void handleUserInfo(SinaUserInfo sinaUserInfo) {
                if (sinaUserInfo != null) {
                    Logc.d("==========onNext", false);
                    HetThirdLoginInfo hetThirdLoginInfo = toLoginInfo(sinaUserInfo);

                    // The bind-only branch reports the uid argument from the auth bundle, not the
                    // profile's idstr.
                    if (bindOnly) {

                        callback.onLoginFailure(uid, LOGIN_TYPE);


                    } else {
                        queryLogin(hetThirdLoginInfo);
                    }
                }
            }

            @Override
            protected void onApiError(ApiException e) {
                Logc.d("===========" + e.getDisplayMessage(), false);
                if (callback != null) {

                    callback.onError(e.getCode(), e.getDisplayMessage());
                }

            }
        });

    }

    /**
     * 处理登录返回的错误码
     *
     * @param e 异常
     */
    private void handleError(Throwable e) {
        Logc.d("*********sina query error*********", false);
        callback.onError(-1, e.getMessage());
    }

    private void noop(String token, String uid) {

    }

    public SsoHandler getSsoHandler() {
        return ssoHandler;
    }

    /**
     * With no app key this only logs; the callback is neither stored nor called, so the caller
     * gets no result.
     */
    public void startAuthorize(IHetThirdLogin callback) {
        if (TextUtils.isEmpty(platformKey.getSinaAppKey())) {
            Logc.d("the sinaWeibo AppId  cannot be null!!!", false);
        } else {
            this.callback = callback;
            ssoHandler.authorize(this);
        }
    }

    /**
     * @param callback 授权结果的回调
     * @param bindOnly 是否是仅仅绑定操作
     */
    public void login(IHetThirdLogin callback, boolean bindOnly) {
        // bindOnly must be set before authorization starts, because the chain that onComplete
        // triggers reads it later.
        this.bindOnly = bindOnly;
        startAuthorize(callback);

    }

    public void setSsoHandler(SsoHandler ssoHandler) {
        this.ssoHandler = ssoHandler;
    }

    @Override
    public void onCancel() {
        callback.onError(0, activity.getResources().getString(R.string.three_login_cancel_auth));
    }

    @Override
    public void onComplete(Bundle bundle) {
        // The SDK builds the token object from the bundle, while uid and access_token are read
        // separately from the same bundle for the profile request.
        accessToken = Oauth2AccessToken.parseAccessToken(bundle);
        String uid = bundle.getString("uid");
        final String token = bundle.getString("access_token");
        // 若已经成功获得Token
        if (accessToken.isSessionValid()) {
            fetchUserInfo(token, uid);
        } else {
            // 授权失败，返回的 code 附加到错误信息中
            String code = bundle.getString("code");
            String message = activity.getResources().getString(R.string.sina_auth_failure);
            // The returned code, when present, is appended to the localized failure text.
            if (!TextUtils.isEmpty(code)) {
                message = message
                        + "Obtained the code: " + code;
            }

            // Falls back to -1 when the code is missing or not numeric, since parseInt(null) also
            // throws NumberFormatException; for example, "abc" gives -1 and "5" gives 5.
            int errorCode = -1;
            try {
                errorCode = Integer.parseInt(code);
            } catch (NumberFormatException ignored) {
            }
            callback.onError(errorCode, message);
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        // SDK exceptions are reported with code 0 and the exception's message.
        callback.onError(0, e.getMessage());

    }


}
