/*
 * Sends HTTP calls made on behalf of H5 pages and returns them as Rx observables. Each method
 * builds its parameters with HetParamsMerge, which combines the path, the caller's values and
 * flags for https, signing, access token and timestamp. request, requestWithMap and getDeviceInfo
 * go through a Retrofit H5httpService and compose onto RxSchedulers. requestString and
 * requestByParamBean create a fresh HeTHttpApi on each call. getInstance is the only way to get an
 * object, because the constructor is private, and it also creates the httpService that the
 * Retrofit-based methods use.
 */
package com.calsalio.h5.sdk.mvp.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.http.HeTHttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.bean.H5HttpParamBean;
import com.calsalio.h5.sdk.mvp.service.H5httpService;

import java.lang.reflect.Type;
import java.util.TreeMap;

import rx.Observable;

public class H5HttpRequestApi {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static H5HttpRequestApi instance = null;
    /**
     * Replaced each time getInstance runs, so callers always use the service built by the latest
     * call.
     */
    private H5httpService httpService;


    private final String defaultMethod = "GET";
    private final String defaultSign = "1";

    private void initService() {
        // Tags the Retrofit instance for this service with this class's name before the
        // H5httpService proxy is created.
        OkHttpTag okHttpTag = new OkHttpTag(getClass().getName());
        httpService = RetrofitManager.getRetrofit(okHttpTag).create(H5httpService.class);
    }

    private H5HttpRequestApi() {
    }

    public static H5HttpRequestApi getInstance() {
        if (instance == null) {
            synchronized (H5HttpRequestApi.class) {
                if (instance == null) {
                    instance = new H5HttpRequestApi();
                }
            }
        }
        // Runs on every call, not only the first, so each getInstance builds a new H5httpService
        // from RetrofitManager.
        instance.initService();
        return instance;
    }


    /**
     * paramJson is a JSON object of string values. A sign of "1" in any case requests a signature,
     * and any other value skips it. A method of "GET" in any case issues a GET, and anything else
     * issues a POST. Both sign and method must be non-null, because equalsIgnoreCase is called on
     * them.
     */
    public Observable<ApiResult<Object>> request(String path, String paramJson, String method, String sign) {

        if (AppNetDelegate.IS_OPEN_PLATFORM) {
            String host = AppGlobalHost.getHost();
            // Example: if getHttpVersion() returned v1, "/v1/device/list" becomes
            // "/v1/app/open/device/list". Paths that already contain "/v1/app/open" are left
            // alone. path must be non-null here.
            if ((host.contains("dp") || host.contains("50")) && (!path.contains("/" + AppDelegate.getHttpVersion() + "/app/open"))) {
                String end = path.replace("/" + AppDelegate.getHttpVersion(), "");
                path = "/" + AppDelegate.getHttpVersion() + "/app/open" + end;
            }
        }

        // sign=0; 不需要签名
        // sign=1; 需要签名
        Type type = new TypeToken<TreeMap<String, String>>() {
        }.getType();
        // A TreeMap keeps the keys sorted. Gson returns null for null or empty input.
        TreeMap<String, String> params = new Gson().fromJson(paramJson, type);

        HetParamsMerge paramsMap = null;
        // A value beginning with "http", which also matches "https", is passed whole to the
        // constructor. Anything else is treated as a relative path.
        if (path != null && path.startsWith("http")) {
            paramsMap = new HetParamsMerge(path);
        } else {
            paramsMap = new HetParamsMerge();
            paramsMap.setPath(path);
        }
        paramsMap.addMap(params)
                .isHttps(true)
                .sign(sign.equalsIgnoreCase("1"))
                .accessToken(true)
                .timeStamp(true);
        // The merged map, including the added token and timestamp fields, replaces the parsed map,
        // and only the merged map is sent.
        params = paramsMap.getParams();

        if (method.equalsIgnoreCase("GET")) {
            return httpService.get(path, params)
                    .compose(RxSchedulers.<ApiResult<Object>>io_main());
        } else {
            return httpService.post(path, params)
                    .compose(RxSchedulers.<ApiResult<Object>>io_main());
        }
    }

    /**
     * paramJson is parsed only when it is non-empty and not exactly "{}"; otherwise params stays
     * null. The response body is delivered as a raw String.
     */
    public Observable<String> requestString(String url, String paramJson, String method) {

        HeTHttpApi hetHttpApi = new HeTHttpApi();
        Type type = new TypeToken<TreeMap<String, String>>() {
        }.getType();
        TreeMap<String, String> params = null;
        if (!TextUtils.isEmpty(paramJson) && !paramJson.equals("{}")) {
            params = new Gson().fromJson(paramJson, type);
        }

        Type stringType = new TypeToken<String>() {
        }.getType();
        if (method.equalsIgnoreCase("GET")) {
            return hetHttpApi.getUrl(url, stringType);
        } else {
            return hetHttpApi.postUrl(url, params, stringType);
        }


    }


    /**
     * Returns null instead of an Observable when paramJson is empty, exactly "{}", or parses to
     * null, so callers must check for it. Each int flag in the bean turns its feature on when it
     * is non-zero.
     */
    public Observable<String> requestByParamBean(String url, String path, String paramJson) {
        HeTHttpApi hetHttpApi = new HeTHttpApi();
        Type type = new TypeToken<H5HttpParamBean>() {
        }.getType();
        H5HttpParamBean paramBean = null;

        if (!TextUtils.isEmpty(paramJson) && !paramJson.equals("{}")) {
            paramBean = new Gson().fromJson(paramJson, type);
        } else {
            return null;
        }

        if (paramBean == null) {
            return null;
        }

        Type stringType = new TypeToken<String>() {
        }.getType();
        HetParamsMerge paramsMerge = new HetParamsMerge(url);
        //可以不签名的判断条件
        paramsMerge.isHttps(paramBean.getIsHttps() != 0)
                .timeStamp(paramBean.getNeedTimeStamp() != 0)
                .accessToken(paramBean.getNeedAccessToken() != 0)
                .needAppId(paramBean.getNeedAppId() != 0)
                .setPath(path);


        // The data object is turned back into text with toString and parsed as a string map. It is
        // added only when that text is non-empty.
        Object paramMaps = paramBean.getData();
        if (paramMaps != null && !TextUtils.isEmpty(paramMaps.toString()) && !TextUtils.isEmpty(paramMaps.toString()) && !paramMaps.equals("{}")) {
            type = new TypeToken<TreeMap<String, String>>() {
            }.getType();
            TreeMap<String, String> treeMap = new Gson().fromJson(paramMaps.toString(), type);
            paramsMerge.addMap(treeMap);
        }


        // The method is upper-cased and compared with "POST". An empty or any other method falls
        // through to GET. POST signs with sign, while GET signs with signget.
        if (!TextUtils.isEmpty(paramBean.getMethod()) && paramBean.getMethod().toUpperCase().equals("POST")) {
            paramsMerge.sign(paramBean.getNeedSign() != 0);
            return hetHttpApi.post(url, path, paramsMerge.getParams(), stringType);
        } else {
            paramsMerge.signget(paramBean.getNeedSign() != 0);
            return hetHttpApi.get(url, path, paramsMerge.getParams(), stringType);
        }


    }

    /**
     * type=1 时用 GET 请求，否则用 POST；sign=1 时需要签名
     */
    public Observable<ApiResult<Object>> requestWithMap(String path,
                                                        TreeMap<String, String> paramsMap,
                                                        final int type,
                                                        final int sign) {

        // Applies the same open-platform path rewrite as request, so path must be non-null.
        if (AppNetDelegate.IS_OPEN_PLATFORM) {
            String host = AppGlobalHost.getHost();
            if ((host.contains("dp") || host.contains("50"))
                    && (!path.contains("/" + AppDelegate.getHttpVersion() + "/app/open"))) {
                String end = path.replace("/" + AppDelegate.getHttpVersion(), "");
                path = "/" + AppDelegate.getHttpVersion() + "/app/open" + end;
            }
        }


        // Both branches build identical parameters. Only the service call, get or post, differs.
        switch (type) {
            case 1:
                return httpService.get(path, new HetParamsMerge()
                                .addMap(paramsMap)
                                .setPath(path)
                                .isHttps(true)
                                .sign(sign == 1)
                                .accessToken(true)
                                .timeStamp(true)
                                .getParams())
                        .compose(RxSchedulers.<ApiResult<Object>>io_main());
            default:
                return httpService.post(path, new HetParamsMerge()
                                .addMap(paramsMap)
                                .setPath(path)
                                .isHttps(true)
                                .sign(sign == 1)
                                .accessToken(true)
                                .timeStamp(true)
                                .getParams())
                        .compose(RxSchedulers.<ApiResult<Object>>io_main());
        }
    }

    /**
     * 获取设备信息
     */
    public Observable<DeviceBean> getDeviceInfo(String deviceId) {
        // Sends fixed version and appType values with an access token and timestamp but no
        // signature. The result composes with _io_main, unlike the io_main used by the other
        // methods.
        String path = "/" + AppDelegate.getHttpVersion() + "/device/getDeviceInfo";
        return httpService.getDeviceInfo(path, new HetParamsMerge()
                        .add("deviceId", deviceId)
                        .add("version", "1.1")
                        .add("appType", "1")
                        .setPath(path)
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers.<DeviceBean>_io_main());
    }

}
