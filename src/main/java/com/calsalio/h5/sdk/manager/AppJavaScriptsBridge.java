/*
 * Exposes native methods to the page in a WebView and sends results back to it. Page calls land on
 * the @JavascriptInterface methods. Each one either runs an HTTP request through H5HttpRequestApi
 * or moves to the UI thread and passes the request to the IAppJavaScriptsInterface host or to a
 * location provider. Every answer goes back through invokeJsMethod or invokeJsCallbackMethod.
 * These escape the text and load a javascript: URL that calls webInterface.<method> with the
 * payload and the page's callback id. All calls share the activity, webView and host given to the
 * constructor; while the activity is null, no callback reaches the page.
 */
package com.calsalio.h5.sdk.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.h5.sdk.bean.LocationBean;
import com.calsalio.h5.sdk.bean.UserLocationBean;
import com.calsalio.h5.sdk.callback.IAppJavaScriptsInterface;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.h5.sdk.callback.ILocationCallback;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.mvp.api.H5HttpRequestApi;
import com.calsalio.log.Logc;
import com.tencent.smtt.sdk.WebView;

import rx.Observable;
import rx.functions.Action1;

public class AppJavaScriptsBridge {
    private final String TAG = getClass().getSimpleName();
    private IAppJavaScriptsInterface appJavaScriptsInterface;
    private Activity activity;
    private WebView webView;
    /**
     * Action code for h5SendDataToNative. Each call with a non-empty action resets it to 10000 and
     * then sets it from the first matching route, so it only holds the latest call's value.
     */
    private int code = 10000;

    /**
     * These are names of page-side webInterface functions used by send, not status values.
     */
    static final String SUCCESS_CALLBACK = "success";
    static final String ERROR_CALLBACK = "error";


    /**
     * Stores the three references as given; later methods skip their UI work when activity or
     * webView is null.
     */
    public AppJavaScriptsBridge(IAppJavaScriptsInterface appJavaScriptsInterface, Activity activity, WebView webView) {
        this.appJavaScriptsInterface = appJavaScriptsInterface;
        this.activity = activity;
        this.webView = webView;
    }


    /**
     * http请求
     *
     */
    @JavascriptInterface
    public void proxyHttpWithHet(String host, String path, String paramJson, final String sucessCallbackId, final String errorCallbackId) {
        Logc.d("AppJavaScriptsBridge", "proxyHttpWithHet."
                + "host:" + host
                + " path:" + path
                + " paramJson:" + paramJson
                + " sucessCallbackId:" + sucessCallbackId
                + " errorCallbackId:" + errorCallbackId);
        // The result depends on host and path; a null observable is handled in the else branch
        // below.
        Observable<String> observable = H5HttpRequestApi.getInstance().requestByParamBean(host, path, paramJson);
        if (observable != null) {
            observable.subscribe(new Action1<String>() {
                @Override
                public void call(String data) {
                    // Gson turns the String body into a JSON string literal. For example, {"a":1}
                    // becomes "{\"a\":1}", then escapeJsString doubles the backslashes so the page
                    // receives that quoted JSON text.
                    String resultJson = GsonUtil.getInstance().toJson(data);
                    // invokeJsCallbackMethod posts to the UI thread itself, so this works on
                    // whatever thread the observable emits on.
                    invokeJsCallbackMethod("httpResponseSuccess", resultJson, sucessCallbackId);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Only an ApiException is serialised and sent to the error callback id; other
                    // throwable types lead to no call to the page.
                    if (throwable instanceof ApiException) {
                        String error = GsonUtil.getInstance().toJson(throwable);
                        Logc.e("h5 from http get message", throwable.getMessage());
                        invokeJsCallbackMethod("httpResponseError", error, errorCallbackId);
                    }
                }
            });
        } else {
            Logc.e("h5 from http get message", "method not found");
            // This reply is plain text, not JSON, unlike the ApiException path.
            invokeJsCallbackMethod("httpResponseError", "method not found", errorCallbackId);
        }
    }


    /**
     * 关于http请求--相对于服务器地址进行http请求
     *
     * @param url
     * @param data
     * @param type
     * @param sucessCallbackId
     * @param errorCallbackId
     */
    @JavascriptInterface
    public void relProxyHttp(String url, String data, String type, final String sucessCallbackId, final String errorCallbackId, String needSign) {
        Logc.d("AppJavaScriptsBridge", "relProxyHttp."
                + "url:" + url + " data" + data
                + " type:" + type
                + " sucessCallbackId:" + sucessCallbackId
                + " errorCallbackId:" + errorCallbackId
                + " needSign" + needSign);
        // Unlike the String-based calls, success here serialises the whole ApiResult object, so
        // the page gets JSON object text rather than a quoted string; needSign is passed through
        // unchanged.
        H5HttpRequestApi.getInstance().request(url, data, type, needSign).subscribe(new Action1<ApiResult>() {
                                                                                        @Override
                                                                                        public void call(ApiResult apiResult) {
                                                                                            String resultJson = GsonUtil.getInstance().toJson(apiResult);
                                                                                            invokeJsCallbackMethod("httpResponseSuccess", resultJson, sucessCallbackId);
                                                                                        }
                                                                                    }, new
                Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof ApiException) {
                            String error = GsonUtil.getInstance().toJson(throwable);
                            Logc.e("h5 from http get message", throwable.getMessage());
                            invokeJsCallbackMethod("httpResponseError", error, errorCallbackId);
                        }
                    }
                });
    }


    /**
     * 关于http请求--相对于绝对网络请求
     *
     * @param data
     */
    @JavascriptInterface
    public void absProxyHttp(String url, String data, String type, final String sucessCallbackId, final String errorCallbackId) {
        Logc.i("AppJavaScriptsBridge", "absProxyHttp."
                + "url:" + url + " data" + data
                + " type:" + type
                + " sucessCallbackId:" + sucessCallbackId
                + " errorCallbackId:" + errorCallbackId);
        // The String body is wrapped as a JSON string literal, exactly as in proxyHttpWithHet.
        H5HttpRequestApi.getInstance().requestString(url, data, type).subscribe(new Action1<String>() {
                                                                                    @Override
                                                                                    public void call(String data) {
                                                                                        String resultJson = GsonUtil.getInstance().toJson(data);
                                                                                        invokeJsCallbackMethod("httpResponseSuccess", resultJson, sucessCallbackId);
                                                                                    }
                                                                                }, new
                Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof ApiException) {
                            String error = GsonUtil.getInstance().toJson(throwable);
                            Logc.e("h5 from http get message", throwable.getMessage());
                            invokeJsCallbackMethod("httpResponseError", error, errorCallbackId);
                        }
                    }
                });
    }


    /**
     * H5为Native设置标题
     *
     * @param title
     */
    @JavascriptInterface
    public void setTitle(final String title) {
        // The host is called on the UI thread. A null title or a null host is dropped without any
        // reply to the page.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (title != null && appJavaScriptsInterface != null) {
                        appJavaScriptsInterface.setTitle(title);
                    }
                }
            });
        }
    }


    /**
     * Native在H5初始化失败后给H5设置一个默认的H5页面加载失败的标记
     */
    @JavascriptInterface
    public void onLoadH5Failed(final int errorCode, final String message) {
        // Passes the page-reported code and message straight to the host on the UI thread; nothing
        // is sent back to the page.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (appJavaScriptsInterface != null) {
                        appJavaScriptsInterface.onLoadH5Failed(errorCode, message);
                    }
                }
            });
        }

    }

    /**
     * 向Native提供交互接口，显示基本的操作结果
     *
     * @param title
     */
    @JavascriptInterface
    public void tips(final String title) {
        // Besides page calls, invokeJsMethod and invokeJsCallbackMethod call this to report an
        // empty method name to the host.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (title != null && appJavaScriptsInterface != null) {
                        appJavaScriptsInterface.tips(title);
                    }

                }
            });
        }

    }


    /**
     * js的初始化
     *
     * @param json
     */
    @JavascriptInterface
    public void config(String json) {
        // Sends the host's mode JSON to webInterface.ready before queuing onWebViewCreate. Both go
        // through runOnUiThread in that order, so ready's loadUrl runs before the host hears of
        // creation.
        ready(appJavaScriptsInterface.getModeJson());
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appJavaScriptsInterface.onWebViewCreate();
                }
            });
        }

    }


    /**
     * 交互接口，native端提供接口给H5
     *
     * @param data
     * @param sucessCallbackId
     * @param errorCallbackId
     */
    @JavascriptInterface
    public void send(final String data, final String sucessCallbackId, final String errorCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The host replies through IMethodCallBack. onSucess with action 0 goes to
                    // webInterface.success and any other action goes to webInterface.error. A
                    // non-String payload is replaced by the action number as text; for example,
                    // onSucess(3, someMap) sends '3' to the error callback id.
                    appJavaScriptsInterface.send(data, new IMethodCallBack() {
                        @Override
                        public void onSucess(int action, Object succesJson) {
                            if (action == 0) {
                                if (succesJson != null && succesJson instanceof String) {
                                    String result = (String) succesJson;
                                    invokeJsCallbackMethod(SUCCESS_CALLBACK, result, sucessCallbackId);
                                } else {
                                    invokeJsCallbackMethod(SUCCESS_CALLBACK, String.valueOf(action), sucessCallbackId);
                                }
                            } else {
                                if (succesJson != null && succesJson instanceof String) {
                                    String result = (String) succesJson;
                                    invokeJsCallbackMethod(ERROR_CALLBACK, result, errorCallbackId);
                                } else {
                                    invokeJsCallbackMethod(ERROR_CALLBACK, String.valueOf(action), errorCallbackId);
                                }
                            }
                        }

                        @Override
                        public void onFailed(int code, Object errorJson) {
                            // onFailed always routes to the error callback id; for example,
                            // onFailed(500, null) sends the text 500.
                            if (errorJson != null && errorJson instanceof String) {
                                String result = (String) errorJson;
                                invokeJsCallbackMethod(ERROR_CALLBACK, result, errorCallbackId);
                            } else {
                                invokeJsCallbackMethod(ERROR_CALLBACK, String.valueOf(code), errorCallbackId);
                            }
                        }
                    });
                }
            });
        }


    }

    /**
     * 提供js给js添加相应对应的方法
     *
     * @param methodName
     * @param json
     */
    public void setExtensionMethods(String methodName, String json) {
        // Native-side entry, not exposed to the page, that calls any webInterface function by name
        // with one escaped string argument.
        invokeJsMethod(methodName, json);
    }


    /**
     * Calls webInterface.ready(json); config also goes through here with the host's mode JSON.
     */
    public void ready(String json) {
        invokeJsMethod("ready", json);
    }

    /**
     * Calls webInterface.repaint(json) through the same escaping and UI-thread path.
     */
    public void repaint(String json) {
        invokeJsMethod("repaint", json);
    }


    /**
     * 需要调用javascript的方法
     *
     * @param methodName
     * @param json
     */
    private void invokeJsMethod(final String methodName, final String json) {
        // An empty name would build a call to webInterface.() with no function name, so the empty
        // name is reported through tips and nothing is loaded.
        if (TextUtils.isEmpty(methodName)) {
            tips("methodName is null");
            return;
        }
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // For example, methodName repaint with json {"a":1} loads
                        // javascript:webInterface.repaint('{"a":1}') on the UI thread.
                        webView.loadUrl("javascript:webInterface." + methodName + "('" + escapeJsString(json) + "')");
                    }
                }
            });
        }

    }


    /**
     * 为javascript回调函数方法
     *
     * @param methodName
     * @param response
     * @param callbackId
     */
    private void invokeJsCallbackMethod(final String methodName, final String response, final String callbackId) {
        // This applies the same empty-name guard as invokeJsMethod.
        if (TextUtils.isEmpty(methodName)) {
            tips("methodName is null");
            return;
        }
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // Both arguments are escaped separately. For example, methodName success,
                        // response it's and callbackId cb1 give
                        // javascript:webInterface.success('it\'s','cb1').
                        webView.loadUrl("javascript:webInterface." + methodName + "('" + escapeJsString(response) + "','" + escapeJsString(callbackId) + "')");
                    }
                }
            });
        }
    }


    /**
     * 转义后放入javascript单引号字符串中，避免数据改变脚本
     *
     * @param value
     */
    private static String escapeJsString(String value) {
        // A null value becomes the word null inside the quotes, so the page receives the string
        // 'null', not a JavaScript null.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first; doing it after the quote step would double the escapes
        // just added. Example: a'b\c becomes a\'b\\c, and a line break becomes \n.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }


    /**
     * 从H5获取数据
     *
     * @param action 动作
     * @param param  动作参数
     */
    @JavascriptInterface
    public void h5SendDataToNative(final String action, final String param, final String sucessCallbackId, final String failedCallbackId) {
        // A null or empty action does nothing, and neither callback id is ever answered.
        if (!TextUtils.isEmpty(action)) {
            code = 10000;
            // The first matching substring wins, checked in this order. For example,
            // x/common/dialog/open gives 10004, common/title/set gives 10001, and any other action
            // keeps 10000.
            if (action.contains("common/title")) {
                code = 10001;
            } else if (action.contains("common/right")) {
                code = 10002;
            } else if (action.contains("common/left")) {
                code = 10003;
            } else if (action.contains("common/dialog")) {
                code = 10004;
            }
            // Copied into a final local because the Runnable runs later on the UI thread, and
            // another call may overwrite the shared field before then.
            final int actionCode = code;

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (appJavaScriptsInterface != null) {
                            // Both outcomes call webInterface.nativeResponse and differ only in
                            // the callback id passed.
                            appJavaScriptsInterface.h5SendDataToNative(actionCode, action, param, new IH5CallBack() {
                                @Override
                                public void onSucess(String json) {
                                    invokeJsCallbackMethod("nativeResponse", json, sucessCallbackId);
                                }

                                @Override
                                public void onFailed(String error) {
                                    invokeJsCallbackMethod("nativeResponse", error, failedCallbackId);
                                }
                            });
                        }
                    }
                });
            }
        }
    }


    /**
     * H5从Native获取数据
     *
     * @param action 动作
     */
    @JavascriptInterface
    public void h5GetDataFromNative(final String action, final String sucessCallbackId, final String failedCallbackId) {
        // Same shape as h5SendDataToNative, but the host always gets action code 0 and no param.
        if (!TextUtils.isEmpty(action)) {
            Logc.d(TAG, action + sucessCallbackId);
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (appJavaScriptsInterface != null) {
                            appJavaScriptsInterface.h5GetDataFromNative(0, action, new IH5CallBack() {
                                @Override
                                public void onSucess(String json) {
                                    invokeJsCallbackMethod("nativeResponse", json, sucessCallbackId);
                                }

                                @Override
                                public void onFailed(String error) {
                                    invokeJsCallbackMethod("nativeResponse", error, failedCallbackId);
                                }
                            });
                        }
                    }
                });
            }
        }
    }


    /**
     * 用于获取用户当前的经纬度坐标
     *
     * @param successCallbackId 接口调用成功的回调函数
     * @param failCallbackId    接口调用失败的回调函数
     * @param completeCallbackId 接口调用结束后的回调函数（成功或失败均会执行）
     */
    @JavascriptInterface
    public void userLocation(final String type,final boolean altitude,final String successCallbackId, final String failCallbackId, final String completeCallbackId) {
        // Each outcome sends two callbacks through webInterface.userLocationResponse: first to the
        // success or fail id, then to the complete id with the same payload.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //如果没有回调,需要自动定位
                    if(AppJsNativeManager.getInstance().getUserLocationInterface()==null){
                        // Used when no provider is registered in AppJsNativeManager; type and
                        // altitude are not passed on this path.
                        IpLocationApi.getLocationForIpAddress(new Action1<UserLocationBean>() {
                            @Override
                            public void call(UserLocationBean result) {
                                if(result!=null){
                                    // LocationBean wraps the UserLocationBean before Gson
                                    // serialises it for the page.
                                    String json = GsonUtil.getInstance().toJson(new LocationBean(result));
                                    invokeJsCallbackMethod("userLocationResponse", json, successCallbackId);
                                    invokeJsCallbackMethod("userLocationResponse", json, completeCallbackId);
                                }else{
                                    // A null result and an error both send the same plain text to
                                    // the fail id and the complete id.
                                    invokeJsCallbackMethod("userLocationResponse", "no found method", failCallbackId);
                                    invokeJsCallbackMethod("userLocationResponse", "no found method", completeCallbackId);
                                }

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                invokeJsCallbackMethod("userLocationResponse", "no found method", failCallbackId);
                                invokeJsCallbackMethod("userLocationResponse", "no found method", completeCallbackId);
                            }
                        });
                        //如果需要实现定位接口，需要App界面实现
                    }else if(AppJsNativeManager.getInstance().getUserLocationInterface()!=null){
                        // type and altitude are handed to the registered provider unchanged.
                        AppJsNativeManager.getInstance().getUserLocationInterface().onUserLocation(type, altitude, new ILocationCallback() {
                            @Override
                            public void onSucess(UserLocationBean locationBean) {
                                if(locationBean!=null){
                                    String json = GsonUtil.getInstance().toJson(new LocationBean(locationBean));
                                    invokeJsCallbackMethod("userLocationResponse", json, successCallbackId);
                                    invokeJsCallbackMethod("userLocationResponse", json, completeCallbackId);
                                }else{
                                    // A success with a null bean answers only the complete id, and
                                    // escapeJsString turns null into the string 'null'.
                                    invokeJsCallbackMethod("userLocationResponse", null, completeCallbackId);
                                }
                            }

                            @Override
                            public void onFailed(String json) {
                                invokeJsCallbackMethod("userLocationResponse", json, failCallbackId);
                                invokeJsCallbackMethod("userLocationResponse", json, completeCallbackId);
                            }
                        });
                    }
                }
            });
        }
    }





}
