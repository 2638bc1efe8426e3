/*
 * Shared string constants for the third-party login module: API hosts and paths for Weibo and
 * WeChat, server endpoints for querying, binding, relating and unbinding third-party accounts, and
 * the parameter names used in requests and user profiles. Everything here is a plain value except
 * the RequestURL paths, which are built from the app's HTTP version.
 */
package com.calsalio.thirdlogin.constant;

import com.calsalio.basic.AppDelegate;

/**
 * 请求/常量
 */
public final class HetThirdLoginConstant {

    /**
     * sina 获取用户信息地址
     */
    public static final String WEIBO_API_HOST = "https://api.weibo.com";
    /**
     * weixin 获取用户信息地址
     */
    public static final String WEIXIN_API_HOST = "https://api.weixin.qq.com";
    /**
     * Request and response field names; these are keys, not values.
     */
    public static final String UID = "uid";
    public static final String WEIGHT = "weight";
    public static final String ACCOUNT = "account";
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_MSG = "errorMsg";

    /**
     * Paths appended to WEIBO_API_HOST.
     */
    public static class Sina {
        public static final String SHOW_USER_PATH = "/2/users/show.json";

    }

    /**
     * Paths appended to WEIXIN_API_HOST. Each endpoint takes the query parameters shown in its
     * comment, named by the constants further down.
     */
    public static class WeiXin {
        public static final String AUTH_PATH = "/sns/auth";

        //使用code获取access_token
        //http请求方式: GET
        //https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code
        public static final String ACCESS_TOKEN_PATH = "/sns/oauth2/access_token";

        //使用access_token 刷新access_token
        //http请求方式: GET
        //https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=APPID&grant_type=refresh_token&refresh_token=REFRESH_TOKEN
        public static final String REFRESH_TOKEN_PATH = "/sns/oauth2/refresh_token";

        //http请求方式: GET
        //https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID
        public static final String USER_INFO_PATH = "/sns/userinfo";
    }

    /**
     * These paths are computed once, when RequestURL is first loaded, as "/" + version + path, so
     * AppDelegate must already report the HTTP version by then. They are not final, so they can be
     * reassigned at run time.
     */
    public static class RequestURL {
        //验证用户是否绑定了第三方账号
        public static String QUERY_URL=  "/" + AppDelegate.getHttpVersion()+"/user/third/query";
        //绑定第三方
        public static String BIND_URL=  "/" + AppDelegate.getHttpVersion() +"/user/third/bind";
        //关联第三方
        public static String RELATE_URL=  "/" + AppDelegate.getHttpVersion() +"/user/third/relate";
        //取消第三方关联
        public static String UNBIND_URL= "/" + AppDelegate.getHttpVersion() +"/user/third/unbind";

    }

    //请求公共参数
    public static final String APP_ID = "appid";
    public static final String SECRET = "secret";
    public static final String GRANT_TYPE = "grant_type";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String OPEN_ID = "openid";
    /**
     * A value for the grant_type parameter, not a parameter name.
     */
    public static final String AUTHORIZATION_CODE = "authorization_code";

    /**
     * Keys that identify the third-party account and its platform type in server requests.
     */
    public static final String THIRD_ID = "thirdId";
    public static final String TYPE = "type";

    public static final String SYNC = "sync";
    //用户资料
    public static final String SEX = "sex";
    public static final String NICKNAME = "nickname";
    public static final String CITY = "city";
    public static final String USER_NAME = "userName";
    public static final String AVATAR = "avatar";
    public static final String BIRTHDAY = "birthday";

    public static final String HEIGHT = "height";

    public static final String PASSWORD   = "password";
    public static final String CODE = "code";

    /**
     * Used by WXAccessTokenManager as the key of the stored WXAuthModel inside its disk cache.
     */
    public static final String AUTH_MODEL = "authmodel";

    /**
     * The key and its three allowed values for the login type parameter, all sent as strings.
     */
    public static class LoginType {
        public static final String LOGIN_TYPE_KEY = "loginType";
        public static final String LOGIN_TYPE_1 = "1";
        public static final String LOGIN_TYPE_2 = "2";
        public static final String LOGIN_TYPE_3 = "3";
    }

}
