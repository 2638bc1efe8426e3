/*
 * Builds the third-party login requests as RxJava Observables. The cloud bind query is a signed
 * form post through the service. The WeChat and Weibo calls are GETs whose raw body get parses: a
 * non-zero error code ends the stream with ResultException, otherwise the JSON is mapped to the
 * wanted model. Those GET results arrive on the main thread after running on the io scheduler.
 */
package com.calsalio.thirdlogin.biz;

import android.app.Activity;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.thirdlogin.constant.HetThirdLoginConstant;
import com.calsalio.thirdlogin.manager.SimpleServiceFactory;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;
import com.calsalio.thirdlogin.model.QueryResult;
import com.calsalio.thirdlogin.model.SinaUserInfo;
import com.calsalio.thirdlogin.model.WXAuthModel;
import com.calsalio.thirdlogin.model.exception.ResultException;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 第三方登录请求：云端查询第三方账号的关联，微信换取access_token和用户信息，微博用户信息。
 * 微信/微博接口返回errcode(微博error_code)时以ResultException结束。
 * 设置了系统属性het.weixin.host / het.weibo.host（如"http://127.0.0.1:8080"）时，微信/微博接口地址的域名换成它
 */
public class HetThirdLoginApi {
    /**
     * Created lazily by getInstance; the class keeps no other state.
     */
    private static HetThirdLoginApi instance;

    /**
     * Replaces only the apiHost prefix of url with the property's value. url comes back unchanged
     * when the property is unset or url starts with another host.
     */
    private static String host(String url, String apiHost, String setting) {
        String host = System.getProperty(setting);
        return host != null && url.startsWith(apiHost) ? host + url.substring(apiHost.length()) : url;
    }

    public static HetThirdLoginApi getInstance() {
        // Checked again inside the lock, so two threads passing the first test still create only
        // one instance.
        if (instance == null) {
            synchronized (HetThirdLoginApi.class) {
                if (instance == null) {
                    instance = new HetThirdLoginApi();
                }
            }
        }
        return instance;
    }

    /**
     * 查询第三方账号是否已关联：data.first 为0表示首次登录
     *
     * @param type 1微信 2新浪微博 3QQ
     */
    public Observable<ApiResult<QueryResult>> queryThirdBind(String url, String thirdId, String type, String msg, Activity activity) {
        // The map holds the third-party id and type. The https, sign and timestamp flags are set
        // on HetParamsMerge before getParams reads the map.
        HetParamsMerge params = new HetParamsMerge()
                .add(HetThirdLoginConstant.THIRD_ID, thirdId)
                .add(HetThirdLoginConstant.TYPE, type)
                .setPath(url)
                .isHttps(true)
                .sign(true)
                .timeStamp(true);
        // url is also the encoded @Path, so its slashes go through unescaped.
        return SimpleServiceFactory.getInstance().getService(HetThirdLoginService.class, url, msg, activity)
                .queryThirdBind(url, params.getParams())
                .compose(RxSchedulers.<ApiResult<QueryResult>>apply_io_main());
    }

    /**
     * 微信：以授权码换取access_token、openid、unionid
     */
    public Observable<WXAuthModel> getWeiXinAccessToken(String url, String appId, String appSecret, String code, String grantType, String msg, Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put(HetThirdLoginConstant.APP_ID, appId);
        params.put(HetThirdLoginConstant.SECRET, appSecret);
        params.put(HetThirdLoginConstant.CODE, code);
        params.put(HetThirdLoginConstant.GRANT_TYPE, grantType);
        // On success the body becomes a WXAuthModel; a non-zero errcode ends the stream with
        // errmsg as the message.
        return get(SimpleServiceFactory.getInstance().createService(HetThirdLoginService.class, url, msg, activity)
                .get(host(url, HetThirdLoginConstant.WEIXIN_API_HOST, "het.weixin.host"), params), WXAuthModel.class, "errcode", "errmsg");
    }

    /**
     * 微信：用户信息
     *
     * @param lang 语言，null时用微信默认
     */
    public Observable<HetThirdLoginInfo> getWeiXinUserInfo(String url, String accessToken, String openId, String lang, String msg, Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put(HetThirdLoginConstant.ACCESS_TOKEN, accessToken);
        params.put(HetThirdLoginConstant.OPEN_ID, openId);
        // A null lang is left out of the query rather than sent empty.
        if (lang != null) {
            params.put("lang", lang);
        }
        return get(SimpleServiceFactory.getInstance().createService(HetThirdLoginService.class, url, msg, activity)
                .get(host(url, HetThirdLoginConstant.WEIXIN_API_HOST, "het.weixin.host"), params), HetThirdLoginInfo.class, "errcode", "errmsg");
    }

    /**
     * 新浪微博：用户信息
     */
    public Observable<SinaUserInfo> getSinaUserInfo(String url, String accessToken, String uid, String msg, Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put(HetThirdLoginConstant.ACCESS_TOKEN, accessToken);
        params.put(HetThirdLoginConstant.UID, uid);
        // Weibo reports failures under error_code and error instead of errcode and errmsg.
        return get(SimpleServiceFactory.getInstance().createWeiboService(HetThirdLoginService.class, url, msg, activity)
                .get(host(url, HetThirdLoginConstant.WEIBO_API_HOST, "het.weibo.host"), params), SinaUserInfo.class, "error_code", "error");
    }

    /**
     * The body can be read only once, so this is its sole consumer. subscribeOn placed here also
     * moves the request itself onto the io scheduler.
     */
    private <T> Observable<T> get(Observable<ResponseBody> request, final Class<T> cls, final String codeKey, final String msgKey) {
        return request.flatMap(new Func1<ResponseBody, Observable<T>>() {
            @Override
            public Observable<T> call(ResponseBody body) {
                try {
                    // Parsed to a JsonObject first so the code can be checked before mapping to
                    // cls.
                    JsonObject json = GsonUtil.getInstance().toObject(body.string(), JsonObject.class);
                    // A missing code key or a code of 0 counts as success. e.g. {"errcode":5} ends
                    // with ResultException(5, null) because the message key is absent.
                    if (json.has(codeKey) && json.get(codeKey).getAsInt() != 0) {
                        return Observable.error(new ResultException(json.get(codeKey).getAsInt(),
                                json.has(msgKey) ? json.get(msgKey).getAsString() : null));
                    }
                    return Observable.just(GsonUtil.getInstance().getGson().fromJson(json, cls));
                } catch (java.io.IOException e) {
                    // A read failure ends the stream as an error instead of being thrown out of
                    // flatMap.
                    return Observable.error(e);
                } finally {
                    // Closed on every path, including the early error return.
                    body.close();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
