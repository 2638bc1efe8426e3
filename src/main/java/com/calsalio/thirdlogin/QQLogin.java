/*
 * Signs a user in with QQ through the Tencent SDK, then asks the backend whether that QQ account
 * is already linked. login stores the callback and bind-only flag, builds loginListener and starts
 * the SDK login. The host activity must forward its results through onActivityResult so that the
 * SDK can deliver them to loginListener. A token response is stored on the tencent instance by
 * handleTokenResponse, and fetchUserInfo then reads the profile and buildLoginInfo maps it. The
 * result is either handed back as a bind-only openid or sent through queryLogin and
 * handleQueryResult, and every outcome reaches the caller only through the IHetThirdLogin
 * callback.
 */
package com.calsalio.thirdlogin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.log.Logc;
import com.calsalio.share.model.ThirdPlatformKey;
import com.calsalio.thirdlogin.biz.HetThirdLoginApi;
import com.calsalio.thirdlogin.callback.IHetThirdLogin;
import com.calsalio.thirdlogin.constant.HetThirdLoginConstant;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;
import com.calsalio.thirdlogin.model.QueryResult;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <li>类功能描述: QQ登录api类</li>
 */
public class QQLogin {
    /**
     * Set by login; when true, fetchUserInfo passes the openid to onLoginFailure instead of
     * querying the backend.
     */
    private boolean bindOnly = false;
    /**
     * Permission scope passed to tencent.login; it requests only the simple user info permission.
     */
    private String scope = "get_simple_userinfo";
    private IHetThirdLogin callback;
    /**
     * qq 登录回调
     */
    private IUiListener loginListener;
    /**
     * Created in the constructor only when a QQ app id is configured, so the token and user-info
     * steps may only run after login has passed its app id check.
     */
    public Tencent tencent;
    private Activity activity;
    private ThirdPlatformKey platformKey;

    public QQLogin(Activity activity) {
        platformKey = ThirdPlatformKey.getInstance();
        this.activity = activity;
        if (tencent == null) {
            if (!TextUtils.isEmpty(platformKey.getQQAppId())) {
                tencent = Tencent.createInstance(platformKey.getQQAppId(), this.activity);
            }
        }
    }


    /**
     * 查询此QQ账号在后台的关联关系
     *
     * @param hetThirdLoginInfo 第三方用户信息
     */
    private void queryLogin(final HetThirdLoginInfo hetThirdLoginInfo) {
        // Sends the openid with login type "3" to the bind query URL. Results go to
        // handleQueryResult with the same info object, and errors thrown by the stream go to
        // handleError.
        HetThirdLoginApi.getInstance()
                .queryThirdBind(HetThirdLoginConstant.RequestURL.QUERY_URL, hetThirdLoginInfo.getOpenid(), "3", activity.getResources().getString(R.string.common_third_qq_logining), activity).subscribe(result -> handleQueryResult(hetThirdLoginInfo, result), this::handleError);
    }

    /**
     * 处理查询关联结果
     *
     * @param hetThirdLoginInfo
     * @param result
     */
    private void handleQueryResult(HetThirdLoginInfo hetThirdLoginInfo, ApiResult result) {
        if (result.getCode() == 0) {//查询成功
            QueryResult queryResult = ((QueryResult) result.getData());
            if (queryResult != null) {
                hetThirdLoginInfo.setType("3");
                // Marks the info as type "3" and records "3" under the "loginType" preference
                // before the caller is notified.
                SharePreferencesUtil.putString(activity, "loginType", "3");
                // A first value of 0 routes to onLoginSuccess; any other value routes to
                // onBindSuccess.
                if (queryResult.getFirst() == 0) {//第一次
                    if (callback != null) {
                        callback.onLoginSuccess(hetThirdLoginInfo);
                    }
                } else {
                    if (callback != null) {
                        callback.onBindSuccess(hetThirdLoginInfo);
                    }
                }

            }


        } else {//验证不通过
            if (callback != null) {
                callback.onError(result.getCode(), result.getMsg());
            }
        }
    }

    /**
     * Stream failures are reported with code -1 and the throwable's message, which may be null.
     */
    private void handleError(Throwable e) {
        if (callback != null) {
            callback.onError(-1, e.getMessage());
        }
    }


    /**
     * 构造hetThirdLoginInfo
     *
     * @param jsonObject
     * @return
     */
    private HetThirdLoginInfo buildLoginInfo(JSONObject jsonObject) {
        // Fields are read in the order nickname, gender, figureurl_qq_2, and getString throws on
        // the first missing key. The later fields then keep their "" defaults: with no "gender",
        // headUrl stays "" even if figureurl_qq_2 is present.
        HetThirdLoginInfo hetThirdLoginInfo = new HetThirdLoginInfo();
        String gender = "";
        String nickname_tx = "";
        String headUrl = "";
        try {
            nickname_tx = jsonObject.getString("nickname");
            gender = jsonObject.getString("gender");
            headUrl = jsonObject.getString("figureurl_qq_2");

        } catch (JSONException e) {
            Logc.e(e.getMessage());
        }

        hetThirdLoginInfo.setHeadimgurl(headUrl);
        hetThirdLoginInfo.setNickname(nickname_tx);
        // Sex defaults to "1"; only "女" changes it to "2", so an empty or unknown gender yields
        // "1".
        hetThirdLoginInfo.setSex("1");
        if (gender.equals("男")) {
            hetThirdLoginInfo.setSex("1");
        } else if (gender.equals("女")) {
            hetThirdLoginInfo.setSex("2");
        }
        // Both openid and unionid come from the SDK's openid, stored earlier by
        // handleTokenResponse, not from the profile JSON.
        hetThirdLoginInfo.setOpenid(tencent.getOpenId());
        hetThirdLoginInfo.setUnionid(tencent.getOpenId());
        return hetThirdLoginInfo;
    }

    /**
     * 获取用户信息
     */
    public void fetchUserInfo() {
        //使用SDK提供的方法，获取qq用户信息

        new UserInfo(activity, tencent.getQQToken()).getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                Logc.d(jsonObject.toString(), false);
                HetThirdLoginInfo hetThirdLoginInfo = buildLoginInfo(jsonObject);
                // In bind-only mode the openid is reported with type "3" and no backend query
                // runs; otherwise queryLogin continues the chain.
                if (bindOnly) {
                    if (callback != null) {
                        callback.onLoginFailure(hetThirdLoginInfo.getOpenid(), "3");
                    }

                } else {
                    queryLogin(hetThirdLoginInfo);

                }
            }

            @Override
            public void onError(UiError e) {
                if (callback != null) {
                    callback.onError(e.errorCode, e.errorMessage);
                }

            }

            @Override
            public void onCancel() {

                if (callback != null) {
                    // A cancelled profile request is reported as onError with code 0 and the
                    // cancel text, the same way loginListener reports a cancelled login.
                    callback.onError(0, activity.getResources().getString(R.string.three_login_cancel));
                }

            }
        });
    }

    /**
     * 功能描述：activity相关的回调，需要在三方中的回调activity添加
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 11101 is handed to the SDK, with the listener built by the latest
        // login call; any other request code is ignored.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }

    }

    /**
     * 功能描述：qq登录接口
     *
     * @param callback 授权结果的回调
     * @param bindOnly 是否是仅仅绑定操作
     */
    public void login(final IHetThirdLogin callback, boolean bindOnly) {
        // Without an app id, login reports -1 and returns, leaving callback, bindOnly and tencent
        // untouched.
        if (TextUtils.isEmpty(platformKey.getQQAppId())) {
            if (callback != null) {
                callback.onError(-1, "the QQAppId  cannot be null!");
            }
            Logc.d("the QQAppId  cannot be null!!!", false);

        } else {
            this.callback = callback;
            this.bindOnly = bindOnly;
            // A new listener is built on each login and replaces the previous one, so
            // onActivityResult always delivers to the most recent call.
            loginListener = new IUiListener() {
                @Override
                public void onComplete(Object o) {

                    if (o == null) {
                        if (QQLogin.this.callback != null) {
                            QQLogin.this.callback.onError(0, activity.getResources().getString(R.string.three_login_failure));
                        }

                        return;
                    } else {
                        JSONObject jsonObject = (JSONObject) o;

                        // An empty JSON object is treated like a null response, because
                        // handleTokenResponse needs the token fields inside it.
                        if (jsonObject != null && jsonObject.length() == 0) {
                            if (QQLogin.this.callback != null) {
                                QQLogin.this.callback.onError(0, activity.getResources().getString(R.string.three_login_failure));
                            }

                            return;
                        }

                        handleTokenResponse((JSONObject) o);

                    }


                }

                @Override
                public void onError(UiError e) {
                    if (QQLogin.this.callback != null) {
                        QQLogin.this.callback.onError(e.errorCode, e.errorMessage);
                    }
                }

                @Override
                public void onCancel() {
                    if (QQLogin.this.callback != null) {
                        QQLogin.this.callback.onError(0, activity.getResources().getString(R.string.three_login_cancel));
                    }
                }
            };

            tencent.login(activity, scope, loginListener);
        }
    }

    /**
     * 获取openId using data obtained by execution of tencent.login
     */
    public void handleTokenResponse(JSONObject response) {
        try {


            // getString throws if access_token, expires_in or openid is missing, and the catch
            // below turns that into onError(-1, message).
            String token = response.getString("access_token");
            String expires = response.getString("expires_in");
            String openId = response.getString("openid");

            //mTencent对象中保存access_token及openid信息
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }
            // Runs inside the try, so an exception thrown while starting the profile request is
            // also reported as onError(-1).
            fetchUserInfo();


        } catch (Exception e) {
            if(callback!=null){
                callback.onError(-1,e.getMessage());
            }
        }
    }
}
