/*
 * Handles WeChat sign-in in two halves joined by state held on the instance. login or
 * loginWithMode stores the callback and bind-only flag, registers the app and sends a SendAuth
 * request, and WeChat's reply must then be passed to onAuthResponse on the same instance, such as
 * the one from getInstance. On success the returned code is exchanged for the access token, openid
 * and unionid, the auth model is saved, and the profile is fetched. The profile then goes either
 * to onLoginFailure in bind-only mode or through queryLogin to handleQueryResult. Most terminal
 * paths after the reply call finishActivity on the activity that was given to onAuthResponse.
 */
package com.calsalio.thirdlogin;

import android.app.Activity;
import android.text.TextUtils;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.log.Logc;
import com.calsalio.share.model.ThirdPlatformKey;
import com.calsalio.thirdlogin.biz.HetThirdLoginApi;
import com.calsalio.thirdlogin.callback.AbsAPICallback;
import com.calsalio.thirdlogin.callback.IHetThirdLogin;
import com.calsalio.thirdlogin.constant.HetThirdLoginConstant;
import com.calsalio.thirdlogin.manager.WXAccessTokenManager;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;
import com.calsalio.thirdlogin.model.QueryResult;
import com.calsalio.thirdlogin.model.WXAuthModel;
import com.calsalio.thirdlogin.model.exception.ApiException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <li>类功能描述: 微信登录及绑定的处理</li>
 */
public class WeiXinLogin {


    /**
     * Created once by getInstance, using the value of the static state at that moment.
     */
    private static WeiXinLogin instance;
    /**
     * 获取微信access_token和openId地址
     */
    public static final String TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
    /**
     * 拉取用户信息接口
     */
    public static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo";
    /**
     * wx state
     */
    public static String state = "clife_wx_login";


    /**
     * WeChat OAuth scope that grants access to the user's profile.
     */
    public static final String SCOPE_USERINFO = "snsapi_userinfo";
    private String appId;
    private String appSecret;
    /**
     * openId, unionId and accessToken are filled from the token response in requestAccessToken.
     */
    protected String openId;
    protected String unionId;
    private int sex = 1;

    protected String accessToken;
    private String headImgUrl;
    private String nickname;
    private String city;
    private IWXAPI wxApi;
    private IHetThirdLogin callback;
    /**
     * Kept across logins on the shared instance until loginWithMode or setBindOnly changes it;
     * login by itself does not reset it.
     */
    private boolean bindOnly = false;
    private ThirdPlatformKey platformKey;


    /**
     * state is static, so a non-empty argument changes the state sent by every later auth request
     * from any instance.
     */
    public WeiXinLogin(String state) {
        if (!TextUtils.isEmpty(state)) {
            WeiXinLogin.state = state;

        }
        platformKey = ThirdPlatformKey.getInstance();

    }

    /**
     * 解析用户信息
     *
     * @param response 用户信息
     */
    private HetThirdLoginInfo parseUserInfo(String response) {

        JSONObject jsonObj = null;
        try {
            // Encoding as ISO-8859-1 percent-escapes each character as one byte, and decoding
            // those bytes as UTF-8 rebuilds multi-byte characters, which repairs UTF-8 text that
            // had been read as Latin-1.
            response = URLDecoder.decode(URLEncoder.encode(response, "ISO8859-1"), "UTF-8");
            jsonObj = new JSONObject(response);
        } catch (JSONException e) {

            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        headImgUrl = jsonObj.optString("headimgurl");
        nickname = jsonObj.optString("nickname");
        city = jsonObj.optString("city");
        // optInt yields 0 when "sex" is missing, giving the sex string "0"; the openid is taken
        // from the stored unionId rather than the profile.
        sex = jsonObj.optInt("sex");

        HetThirdLoginInfo hetThirdLoginInfo = new HetThirdLoginInfo();
        hetThirdLoginInfo.setOpenid(unionId);
        hetThirdLoginInfo.setNickname(nickname);
        hetThirdLoginInfo.setHeadimgurl(headImgUrl);
        hetThirdLoginInfo.setCity(city);
        hetThirdLoginInfo.setSex("" + sex);
        Logc.d("***********", "微信用户信息：" + headImgUrl + "\n" + "nickName:" + nickname + "\n" + "city:" + city + "\n" + "sex:" + sex, false);
        return hetThirdLoginInfo;
    }

    /**
     * Skips a null or already finishing activity, so the several failure and success paths can
     * each call it.
     */
    private void finishActivity(Activity context) {
        if (context != null && !context.isFinishing()) {
            context.finish();
        }

    }

    /**
     * Builds and registers a new IWXAPI on every call. If WeChat is not installed, the caller gets
     * onError with code 0 and no auth request is sent.
     */
    private void startWxLogin(Activity context, IHetThirdLogin callback, String appId, String appSecret) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            throw new UnsupportedOperationException("the WeixinAppId or weixinAppSecret cannot be null");
        }
        this.appId = appId;
        this.appSecret = appSecret;
        wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        wxApi.registerApp(appId);
        this.callback = callback;
        if (!wxApi.isWXAppInstalled()) {
            if (callback != null) {
                callback.onError(0, "系统检测到您未安装微信");
            }
            Logc.d("系统检测到您未安装微信", false);
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = SCOPE_USERINFO;
            // The current static state is sent with the request.
            req.state = state;
            wxApi.sendReq(req);

        }

    }

    /**
     * 查询后台此登陆方式关联的关系
     */
    private void queryLogin(final Activity activity, final HetThirdLoginInfo hetThirdLoginInfo) {
        // Queries the backend with login type "1"; both the reply and error handlers receive the
        // activity so that they can finish it.
        HetThirdLoginApi.getInstance()
                .queryThirdBind(HetThirdLoginConstant.RequestURL.QUERY_URL, hetThirdLoginInfo.getOpenid(), "1", activity.getResources().getString(R.string.common_third_wx_logining), activity).subscribe(result -> handleQueryResult(hetThirdLoginInfo, activity, result), throwable -> handleError(activity, throwable));
    }

    /*
     * 通过 wechatToken，获取 AccessToken,OpenId, UnionId
     */
    private void requestAccessToken(final Activity activity, String wechatToken) {
        // Exchanges the one-time auth code, together with the configured app id and secret and the
        // "authorization_code" grant type, for tokens at TOKEN_URL.
        HetThirdLoginApi.getInstance()
                .getWeiXinAccessToken(TOKEN_URL, platformKey.getWeixinAppId(),
                        platformKey.getWeixinAppSecret(), wechatToken, "authorization_code", activity.getResources().getString(R.string.common_third_wx_logining), activity)
                .subscribe(new AbsAPICallback() {
                    @Override
                    public void onNext(Object o) {
                        handleAuthModel((WXAuthModel) o);
                    }

                    public void handleAuthModel(WXAuthModel wxAuthModel) {
                        super.onNext(wxAuthModel);
                        if (wxAuthModel != null) {
                            WXAccessTokenManager wxAccessTokenManager = WXAccessTokenManager.getInstance();
                            // The auth model is saved through the token manager before the fields
                            // are updated and the profile is requested.
                            wxAccessTokenManager.saveAuthModel(wxAuthModel);
                            openId = wxAuthModel.getOpenid();
                            accessToken = wxAuthModel.getAccess_token();
                            unionId = wxAuthModel.getUnionid();
                            Logc.d("WXAuthModel:" + wxAuthModel.toString(), false);
                            // The profile is requested by openId; unionId is passed along only for
                            // the bind-only report.
                            fetchUserInfo(accessToken, unionId, openId, activity);
                        } else {
                            if (callback != null) {
                                callback.onError(-1, "authModel is null");
                            }

                            // A null auth model ends the flow with code -1 and closes the
                            // activity.
                            finishActivity(activity);

                        }
                    }


                    @Override
                    protected void onApiError(ApiException e) {


                        if (callback != null) {
                            callback.onError(e.getCode(), e.getDisplayMessage());
                        }

                        finishActivity(activity);
                    }


                });
    }

    /**
     * 处理登录返回的错误码
     *
     * @param e 异常
     */
    private void handleError(Activity activity, Throwable e) {
        callback.onError(-1, e.getMessage());

        finishActivity(activity);


    }

    /**
     * 处理关联查询结果
     *
     * @param hetThirdLoginInfo 第三方信息
     * @param activity
     * @param result
     */
    private void handleQueryResult(HetThirdLoginInfo hetThirdLoginInfo, Activity activity, ApiResult result) {
        // Code 0 with data records "1" under "loginType" and picks onLoginSuccess when first is 0,
        // otherwise onBindSuccess. The activity is finished on every path of this method.
        if (result.getCode() == 0) {//查询成功
            QueryResult queryResult = (QueryResult) result.getData();
            if (queryResult != null) {
                hetThirdLoginInfo.setType("1");
                SharePreferencesUtil.putString(activity, "loginType", "1");
                if (queryResult.getFirst() == 0) {//第一次
                    callback.onLoginSuccess(hetThirdLoginInfo);
                } else {
                    callback.onBindSuccess(hetThirdLoginInfo);
                }
            }
            finishActivity(activity);

        } else {//验证不通过
            callback.onError(result.getCode(), result.getMsg());

            finishActivity(activity);

        }
    }

    /**
     * 获取用户信息
     *
     * @param token    token
     * @param unionId  unionId
     * @param openId   openId
     * @param activity activity
     */
    private void fetchUserInfo(String token, final String unionId, final String openId, final Activity activity) {

        // The request passes null as the fourth argument, and its result arrives already typed as
        // HetThirdLoginInfo.
        HetThirdLoginApi.getInstance()
                .getWeiXinUserInfo(USER_INFO_URL, token, openId, null, activity.getResources().getString(R.string.common_third_wx_logining), activity)
                .subscribe(new AbsAPICallback() {
                    @Override
                    public void onNext(Object o) {
                        handleUserInfo((HetThirdLoginInfo) o);
                    }

                    @Override
                    protected void onApiError(ApiException e) {
                        if (callback != null) {
                            callback.onError(e.getCode(), e.getDisplayMessage());
                        }

                        finishActivity(activity);
                    }

                    public void handleUserInfo(HetThirdLoginInfo hetThirdLoginInfo) {
                        if (hetThirdLoginInfo != null) {
                            Logc.d("***********", "微信用户信息：" + hetThirdLoginInfo.toString(), false);

                            // Bind-only mode reports the unionId, not the openId, with type "1"
                            // and finishes without a backend query; otherwise the query runs only
                            // when a callback is set.
                            if (isBindOnly()) {
                                callback.onLoginFailure(unionId, "1");
                                finishActivity(activity);


                            } else {
                                if (callback != null && hetThirdLoginInfo != null) {
                                    queryLogin(activity, hetThirdLoginInfo);
                                }
                            }

                        }


                    }
                });

    }


    /**
     * Double-checked creation under the class lock, so concurrent first calls share one instance.
     */
    public static WeiXinLogin getInstance() {
        if (instance == null) {
            synchronized (WeiXinLogin.class) {
                if (instance == null) {
                    instance = new WeiXinLogin(state);
                }
            }
        }
        return instance;
    }


    /**
     * 功能描述：授权成功后用返回的 code 获取 access_token
     *
     * @param activity
     * @param resp     授权返回的结果
     */

    private void handleAuthResp(Activity activity, SendAuth.Resp resp) {
        // resp.code is the one-time authorization code that requestAccessToken exchanges for
        // tokens.
        requestAccessToken(activity, resp.code);
    }

    /**
     * 用户登录的统一入口
     *
     * @param activity 需要activity的页码
     * @param callback 登录结果的回调
     */
    public void login(Activity activity, IHetThirdLogin callback) {
        // The activity is checked first and the credentials second, and both failures report -1.
        // startWxLogin then reads the credentials from platformKey again.
        String appId = platformKey.getWeixinAppId();
        String appSecret = platformKey.getWeixinAppSecret();

        if (activity == null) {
            if (callback != null) {
                callback.onError(-1, "context cannot be null ！");
            }
            Logc.d("context cannot be null ！！！", false);

        } else if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            if (callback != null) {
                callback.onError(-1, "context cannot be null ！");
            }
            Logc.d("the WXAppId and WXAppSecret cannot be null!!!", false);
        } else {
            startWxLogin(activity, callback, platformKey.getWeixinAppId(), platformKey.getWeixinAppSecret());


        }

    }

    /**
     * The flag is set before login so that it is already in place when the later auth response
     * chain reads it.
     */
    public void loginWithMode(Activity activity, IHetThirdLogin callback, boolean bindOnly) {
        this.bindOnly = bindOnly;

        login(activity, callback);


    }

    /**
     * 功能描述：监听微信授权的返回结果
     *
     * @param activity
     * @param response
     */
    public void onAuthResponse(Activity activity, SendAuth.Resp response) {


        // Every non-success branch reports code 0 with its own text and then finishes the
        // activity; the default branch appends the raw code, so errCode -1 produces the failure
        // text followed by " errCode = -1".
        switch (response.errCode) {
            case -4://授权被拒绝
                if (callback != null && activity != null) {
                    callback.onError(0, activity.getResources().getString(R.string.three_login_auth_failure));
                }

                finishActivity(activity);

                break;
            case -2://用户取消

                if (callback != null && activity != null) {
                    callback.onError(0, activity.getResources().getString(R.string.three_login_cancel));
                }
                finishActivity(activity);


                break;
            case 0://授权成功
                Logc.d("*******", "========ERR_OK,requestWeiXinToken===========", false);
                // With a null activity, success only logs, and finishActivity ignores null, so the
                // flow stops without any callback.
                if (activity == null) {
                    Logc.d("context is not null", false);
                    finishActivity(activity);
                } else {
                    handleAuthResp(activity, response);
                }


                break;

            default:
                if (callback != null && activity != null) {
                    callback.onError(0, activity.getResources().getString(R.string.three_login_failure) + " errCode = " + Integer.toString(response.errCode));
                }
                finishActivity(activity);


                break;

        }


    }


    public void setBindOnly(boolean bindOnly) {
        this.bindOnly = bindOnly;
    }

    public boolean isBindOnly() {
        return bindOnly;
    }

    /**
     * Null until startWxLogin has run, and replaced by a fresh instance on each login.
     */
    public IWXAPI getWxApi() {
        return wxApi;
    }


}
