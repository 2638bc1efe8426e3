/*
 * Connects a WebView page to native Android code. The page calls the @JavascriptInterface methods,
 * which pass UI requests to an IH5BridgeInterface, BLE requests to an IGetBleDataInterface, and
 * HTTP requests to H5HttpRequestApi or Api. Each result goes back to the page through runJsMethod
 * or dispatchMethodWithArgs. Both post to the activity's UI thread and load a
 * javascript:webInterface.<method>(...) URL, with arguments escaped by toJsStringLiteral. Callback
 * ids from the page are echoed back as the second argument so the page can match each reply to its
 * request. setDeviceBean must run before getDeviceInfo or a history upload, and
 * setBleDataInterface before the BLE calls do anything.
 */
package com.calsalio.h5.sdk.biz;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.h5.sdk.callback.IGetBleDataInterface;
import com.calsalio.h5.sdk.callback.IH5BleCallBack;
import com.calsalio.h5.sdk.callback.IH5BleHistroyCallBack;
import com.calsalio.h5.sdk.callback.IH5BridgeInterface;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.h5.sdk.callback.IH5UiCallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.mvp.api.H5HttpRequestApi;
import com.calsalio.log.Logc;
import com.tencent.smtt.sdk.WebView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;

public class H5NativeBridge {
    /**
     * Log tag: the SDK manager's TAG prefix plus this class's simple name.
     */
    private final String tag = HetH5SdkBaseManager.TAG + this.getClass().getSimpleName();
    /**
     * Shared scratch value for h5SendDataToNative. It is reset to 10000 on each call and raised to
     * 10001 to 10004 when the request address matches a known path.
     */
    private int messageType = 10000;
    private IH5BridgeInterface bridgeInterface;


    private Activity activity;
    private WebView webView;
    private IGetBleDataInterface bleDataInterface;
    /**
     * Page callback ids saved by onNetworkStatusChange. notifyNetworkStatus reads them later, so
     * the page must register before native code pushes a network change; until then a reply
     * carries the text 'null' as its id.
     */
    private String successCallbackId;
    private String errorCallbackId;
    /**
     * Device whose id is used by getDeviceInfo and uploadHistoryData. Both call getDeviceId on it
     * directly, so it must be set first.
     */
    private DeviceBean deviceBean;
    /**
     * Page-side function names that sendToBridge calls with the result: success for code 0 and
     * error for everything else.
     */
    static final String successTag = "success";
    static final String errorTag = "error";


    /**
     * Holds the collaborators for the whole page session. The activity supplies the UI thread, the
     * webView runs the replies, and the bridge interface does the native UI work.
     */
    public H5NativeBridge(IH5BridgeInterface h5BridgeInterface, Activity activity, WebView webView) {
        this.bridgeInterface = h5BridgeInterface;
        this.activity = activity;
        this.webView = webView;
    }


    public void setBleDataInterface(IGetBleDataInterface bleDataInterface) {
        this.bleDataInterface = bleDataInterface;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }



    /**
     * @param host          http host
     * @param path         http request path
     * @param paramJson      http request param (json)
     * @param successCallbackId 请求成功后执行的回调方法
     * @param errorCallbackId   请求失败后执行的回调方法
     */
    @JavascriptInterface
    public void proxyHttpWithHet(String host, String path, String paramJson, final String successCallbackId, final String errorCallbackId) {
        Logc.d("AppJavaScriptsBridge","proxyHttpWithHet.host:"+host+" path:"+path+" paramJson:"+paramJson+" sucessCallbackId:"+successCallbackId+" errorCallbackId:"+errorCallbackId);
        // The page names the request by host and path; requestByParamBean returns null when it
        // cannot map that pair to a request, which is reported as "method not found".
        Observable<String> observable = H5HttpRequestApi.getInstance().requestByParamBean(host, path, paramJson);
        if(observable != null){
            observable.subscribe(new Action1<String>() {
                      @Override
                      public void call(String result) {
                          // Gson serialises the String body as a JSON string literal, so a body ok
                          // reaches the page as "ok" with quotes, unlike absProxyHttp, which
                          // passes the raw text.
                          String resultStr = GsonUtil.getInstance().toJson(result);
                          H5NativeBridge.this.dispatchMethodWithArgs("httpResponseSuccess", resultStr, successCallbackId);
                      }
                  },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Only ApiException failures are serialised and sent to the error
                            // callback; other throwables produce no reply to the page.
                            if (throwable instanceof ApiException) {
                                String errorJson = GsonUtil.getInstance().toJson(throwable);
                                Logc.e("h5 from http get message", throwable.getMessage());
                                H5NativeBridge.this.dispatchMethodWithArgs("httpResponseError", errorJson, errorCallbackId);
                            }
                        }
                    });
        }else{
            Logc.e("h5 from http get message", "method not found");
            dispatchMethodWithArgs("httpResponseError","method not found", errorCallbackId);
        }
    }

    /**
     * @param url               请求地址
     * @param data              请求数据
     * @param type              请求类型
     * @param successCallbackId 回调js方法
     * @param errorCallbackId   回调js方法
     * @param needSign          是否需要sign标识
     */
    @JavascriptInterface
    public void relProxyHttp(String url, String data, String type, final String successCallbackId, final String errorCallbackId, String needSign) {
        Logc.d(tag, "relProxyHttp.url:" + url + " data" + data + " type:" + type + " sucessCallbackId:" + successCallbackId + " errorCallbackId:" + errorCallbackId + " needSign" + needSign);
        // Same round trip as proxyHttpWithHet, but the caller gives the full url, verb type and
        // needSign flag, and the reply is the whole ApiResult serialised by Gson.
        H5HttpRequestApi.getInstance().request(url, data, type, needSign)
                .subscribe(result -> sendHttpSuccess(successCallbackId, result),
                        throwable -> sendHttpError(errorCallbackId, throwable));
    }

    /**
     * Serialises the whole ApiResult, so the page receives the result wrapper as JSON rather than
     * only its payload.
     */
    private void sendHttpSuccess(String successCallbackId, ApiResult result) {
        String resultStr = GsonUtil.getInstance().toJson(result);
        dispatchMethodWithArgs("httpResponseSuccess", resultStr, successCallbackId);
    }

    /**
     * Only ApiException failures get a reply; any other throwable is dropped without calling the
     * page.
     */
    private void sendHttpError(String errorCallbackId, Throwable throwable) {
        if (throwable instanceof ApiException) {
            String errorJson = GsonUtil.getInstance().toJson(throwable);
            Logc.e("h5 from http get message", throwable.getMessage());
            dispatchMethodWithArgs("httpResponseError", errorJson, errorCallbackId);
        }
    }

    /**
     * 直接返回原始返回体
     *
     * @param url               请求地址
     * @param data              请求数据
     * @param type              请求类型
     * @param successCallbackId 回调js方法
     * @param errorCallbackId   回调js方法
     */
    @JavascriptInterface
    public void absProxyHttp(String url, String data, String type, final String successCallbackId, final String errorCallbackId) {
        Logc.d(tag, "absProxyHttp.url:" + url + " data" + data + " type:" + type + " sucessCallbackId:" + successCallbackId + " errorCallbackId:" + errorCallbackId);
        H5HttpRequestApi.getInstance().requestString(url, data, type)
                .subscribe(result -> respondHttpResult(successCallbackId, errorCallbackId, result),
                        throwable -> handleHttpError(errorCallbackId, throwable));
    }

    /**
     * An empty or null body counts as failure: the error callback runs with a null argument, which
     * toJsStringLiteral turns into the text 'null'.
     */
    final void respondHttpResult(String successCallbackId, String errorCallbackId, String result) {
        if (!TextUtils.isEmpty(result)) {
            dispatchMethodWithArgs("httpResponseSuccess", result, successCallbackId);
        } else {
            dispatchMethodWithArgs("httpResponseError", null, errorCallbackId);
        }
    }

    /**
     * Same rule as sendHttpError: only ApiException failures are sent to the page as JSON.
     */
    private void handleHttpError(String errorCallbackId, Throwable throwable) {
        if (throwable instanceof ApiException) {
            String errorJson = GsonUtil.getInstance().toJson(throwable);
            Logc.e("h5 from http get message", throwable.getMessage());
            dispatchMethodWithArgs("httpResponseError", errorJson, errorCallbackId);
        }
    }

    /**
     * @param title 标题
     */
    @JavascriptInterface
    public void setTitle(final String title) {
        // JavaScript interface calls arrive on a WebView background thread, so each UI change is
        // posted to the activity's UI thread. Without an activity the request is silently ignored.
        if (activity != null) {
            activity.runOnUiThread(() -> setNavBarTitleOnly(title));
        }
    }

    /**
     * Sends only the title; the other navigation bar arguments are null, and the UI callback
     * results are not reported back to the page.
     */
    final void setNavBarTitleOnly(String title) {
        if (bridgeInterface != null) {
            bridgeInterface.setNavigationBarTitle(title, null, null, null, new IH5UiCallBack() {
                @Override
                public void onSucess(String msg) {

                }

                @Override
                public void onFailed(String msg) {

                }

                @Override
                public void onComplete(String msg) {

                }
            });
        }
    }

    /**
     * 页面加载失败 返回
     */
    @JavascriptInterface
    public void onLoadH5Failed(final int errorCode, final String errorMsg) {
        // Runs the failure hand-off on the UI thread so the bridge interface can change views, for
        // example to show an error page.
        if (activity != null) {
            activity.runOnUiThread(() -> loadH5Failed(errorCode, errorMsg));
        }
    }

    private void loadH5Failed(int errorCode, String errorMsg) {
        if (bridgeInterface != null) {
            bridgeInterface.onLoadH5Failed(errorCode, errorMsg);
        }
    }

    /**
     * 显示tip弹窗
     *
     * @param msg 提示信息
     */
    @JavascriptInterface
    public void tips(final String msg) {
        if (activity != null) {
            activity.runOnUiThread(() -> showToastNative(msg));

        }
    }

    /**
     * A null message shows nothing. The text is passed to the shared showToast with no image, icon
     * or callback.
     */
    final void showToastNative(String msg) {
        if (msg != null) {
            if (bridgeInterface != null) {
                bridgeInterface.showToast(msg, null, null, null, null, new IH5UiCallBack() {
                    @Override
                    public void onSucess(String msg) {

                    }

                    @Override
                    public void onFailed(String msg) {

                    }

                    @Override
                    public void onComplete(String msg) {

                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void config(String msg) {
        // Order matters: ready is queued to the page with the bridge's mode JSON before
        // onWebViewCreate is posted. Both land on the UI thread in that order. bridgeInterface is
        // used without a null check here.
        notifyReady(bridgeInterface.getModeJson());
        if (activity != null) {
            activity.runOnUiThread(this::notifyWebViewCreate);
        }
    }

    final void notifyWebViewCreate() {
        bridgeInterface.onWebViewCreate();
    }

    @JavascriptInterface
    public void send(final String message, final String successCallbackId, final String errorCallbackId) {
        // Generic message channel: the raw message is logged and then handed to the bridge
        // interface on the UI thread.
        Logc.d(tag, message);
        if (activity != null) {
            activity.runOnUiThread(() -> sendToBridge(message, successCallbackId, errorCallbackId));
        }
    }

    /**
     * Maps the bridge result onto the page callbacks. Code 0 goes to success, any other code or
     * onFailed goes to error. A String msg is sent as-is; otherwise the code itself is sent, so
     * code 0 with a non-String msg replies '0'.
     */
    final void sendToBridge(String message, String successCallbackId, String errorCallbackId) {
        if (bridgeInterface != null) {
            bridgeInterface.send(message, new IMethodCallBack() {
                @Override
                public void onSucess(int code, Object msg) {

                    if (code == 0) {
                        if (msg != null && msg instanceof String) {
                            String infoStr = (String) msg;
                            dispatchMethodWithArgs(H5NativeBridge.successTag, infoStr, successCallbackId);
                        } else {
                            dispatchMethodWithArgs(H5NativeBridge.successTag, String.valueOf(code), successCallbackId);
                        }
                    } else {
                        if (msg != null && msg instanceof String) {
                            String infoStr = (String) msg;
                            dispatchMethodWithArgs(H5NativeBridge.errorTag, infoStr, errorCallbackId);
                        } else {
                            dispatchMethodWithArgs(H5NativeBridge.errorTag, String.valueOf(code), errorCallbackId);
                        }
                    }
                }

                @Override
                public void onFailed(int code, Object msg) {
                    if (msg != null && msg instanceof String) {
                        String infoStr = (String) msg;
                        dispatchMethodWithArgs(H5NativeBridge.errorTag, infoStr, errorCallbackId);
                    } else {
                        dispatchMethodWithArgs(H5NativeBridge.errorTag, String.valueOf(code), errorCallbackId);
                    }
                }
            });

        }
    }


    /**
     * 无回调函数
     *
     * @param methodName javascript中实际的方法名称，本质是调用{@link WebView#loadUrl(String)}方法。
     * @param args       javascript中方法传入的参数
     */
    public void invokeMethod(String methodName, String args) {
        // No callback id is sent; the page function receives a single escaped string argument.
        runJsMethod(methodName, args);
    }


    /**
     * ready 初始化
     */
    public void notifyReady(String args) {
        // Tells the page that native is ready by calling webInterface.ready with args; config
        // calls this with the bridge's mode JSON.
        runJsMethod("ready", args);
    }

    public void notifyRepaint(String args) {
        runJsMethod("repaint", args);
    }


    /**
     * Public entry for native code to reply to a page callback; it locks this bridge, then
     * delegates to dispatchMethodWithArgs.
     */
    public synchronized void invokeMethodWithArgs(String methodName, String args, String callbackId) {
        dispatchMethodWithArgs(methodName, args, callbackId);
    }

    /**
     * 调用h5方法
     */
    public void dispatchMethod(final String evenName, final String args) {
        runJsMethod(evenName, args);
    }

    /**
     * An empty method name shows a "methodName is null" toast through showToast instead of running
     * any script. Without an activity nothing is posted.
     */
    private synchronized void runJsMethod(final String methodName, final String args) {

        if (TextUtils.isEmpty(methodName)) {
            showToast("methodName is null", null, null, null, null, null, null, null);
        } else {
            if (activity != null) {
                activity.runOnUiThread(() -> executeJs(methodName, args));
            }
        }

    }

    final void executeJs(String methodName, String args) {
        if (webView != null) {
            // Builds a call on the page's global webInterface object, for example
            // webInterface.ready('...'), and runs it by loading it as a javascript: URL.
            String methodcall = "javascript:webInterface." + methodName + "(" + toJsStringLiteral(args) + ")";
            webView.loadUrl(methodcall);
        }
    }

    private static String toJsStringLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length() + 2);
        builder.append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                builder.append(c);
            } else {
                builder.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        builder.append('\'');
        return builder.toString();
    }

    /**
     * @param methodName 方法名
     * @param args       方法参数
     * @param callbackId 回调的Id
     */
    private synchronized void dispatchMethodWithArgs(final String methodName, final String args, final String callbackId) {
        // Same guard as runJsMethod. The actual script runs later on the UI thread, so the
        // synchronized lock covers only the posting, not the execution.
        if (TextUtils.isEmpty(methodName)) {
            showToast("methodName is null", null, null, null, null, null, null, null);
        } else {
            if (activity != null) {
                activity.runOnUiThread(() -> executeJsWithArgs(methodName, args, callbackId));
            }
        }
    }


    final void executeJsWithArgs(String methodName, String args, String callbackId) {
        if (webView != null) {
            // Two-argument form, webInterface.<name>('<args>','<callbackId>'). Both parts are
            // escaped separately, so the page receives the payload first and its own callback id
            // second.
            String methodcall = "javascript:webInterface." + methodName + "(" + toJsStringLiteral(args) + "," + toJsStringLiteral(callbackId) + ")";
            webView.loadUrl(methodcall);
        }
    }

    /**
     * Registers the page's callbacks for later network change pushes. Only the ids are stored;
     * nothing is sent until notifyNetworkStatus runs.
     */
    @JavascriptInterface
    public void onNetworkStatusChange(String success, String error) {
//        成功回调
        this.successCallbackId = success;
//        失败回调
        this.errorCallbackId = error;
    }


    /**
     * 在JS 发送数据从H5->native层。
     *
     * @param requestAddress    H5 本次调用的功能ID
     * @param message           传输的数据 Json
     * @param successCallbackId 成功时回调的标识ID
     * @param errorCallbackId   失败时回调的标识ID
     */
    @JavascriptInterface
    public void h5SendDataToNative(String requestAddress, final String message, final String successCallbackId, final String errorCallbackId) {
        // An empty address is ignored. Otherwise the first matching path wins, so an address
        // containing both common/title and common/right gets 10001, and one with none of the four
        // paths keeps the default 10000.
        if (!TextUtils.isEmpty(requestAddress)) {
            messageType = 10000;
            if (requestAddress.contains("common/title")) {
                messageType = 10001;
            } else if (requestAddress.contains("common/right")) {
                messageType = 10002;
            } else if (requestAddress.contains("common/left")) {
                messageType = 10003;
            } else if (requestAddress.contains("common/dialog")) {
                messageType = 10004;
            }

            // Copies the shared field into a local before posting, so a later call that changes
            // messageType cannot alter the type seen by this queued task.
            final int type = messageType;
            if (activity != null) {
                activity.runOnUiThread(()
                        -> forwardH5Data(type, requestAddress, message, successCallbackId, errorCallbackId));
            }
        }
    }


    /**
     * Both outcomes call the same page function nativeResponse and differ only in which callback
     * id is passed, so the page tells success from failure by id.
     */
    final void forwardH5Data(int type, final String requestAddress, String message, final String successCallbackId, final String errorCallbackId) {
        if (bridgeInterface == null) {
            return;
        }
        bridgeInterface.h5SendDataToNative(type, requestAddress, message, new IH5CallBack() {
            @Override
            public void onSucess(final String message) {
                dispatchMethodWithArgs("nativeResponse", message, successCallbackId);
            }

            @Override
            public void onFailed(String message) {
                dispatchMethodWithArgs("nativeResponse", message, errorCallbackId);
            }
        });
    }

    /**
     * 在JS 发送数据 获取数据从H5->native层
     *
     * @param requestAddress    H5 本次调用的功能ID
     * @param successCallbackId 成功时回调的标识ID
     * @param errorCallbackId   失败时回调的标识ID
     */
    @JavascriptInterface
    public void h5GetDataFromNative(String requestAddress, final String successCallbackId, final String errorCallbackId) {
        // An empty address is ignored. Otherwise the request is forwarded on the UI thread with
        // type 0, and the reply comes through nativeResponse as in forwardH5Data.
        if (!TextUtils.isEmpty(requestAddress)) {
            Logc.d(tag, requestAddress + successCallbackId);
            if (activity != null) {
                activity.runOnUiThread(() -> requestNativeData(requestAddress, successCallbackId, errorCallbackId));
            }
        }
    }

    final void requestNativeData(final String requestAddress, final String successCallbackId, final String errorCallbackId) {
        if (bridgeInterface == null) {
            return;
        }
        bridgeInterface.h5GetDataFromNative(0, requestAddress, new IH5CallBack() {
            @Override
            public void onSucess(String message) {
                dispatchMethodWithArgs("nativeResponse", message, successCallbackId);
            }

            @Override
            public void onFailed(String message) {
                dispatchMethodWithArgs("nativeResponse", message, errorCallbackId);
            }
        });
    }


    /**
     * 获取h5传过来的支持JSBridge版本
     */
    @JavascriptInterface
    public void getAPPJSBridgeVersion(String callbackId) {
        // The callback id is only checked for being non-empty and is not sent back; the version
        // string goes to the fixed page function sendAPPJSBridegeVersion.
        if (!TextUtils.isEmpty(callbackId)) {
//            传递给H5当前的版本
            dispatchMethod("sendAPPJSBridegeVersion", "2.0.0");
        }
    }

    /**
     * 传递APP 当前语言设置
     */
    @JavascriptInterface
    public void getAPPLanguage() {
        if (activity != null) {
            // Reports language and country joined by a hyphen, for example zh and CN give zh-CN. A
            // locale without a country gives a trailing hyphen, such as en-.
            Locale locale = activity.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            String country = locale.getCountry();
            dispatchMethod("sendAPPLanguage", language + "-" + country);
        }
    }

    @JavascriptInterface
    public void showToast(String title, String imageUrl, String iconfont, String iconUrl, String callback, String color, String bgImg, String bgColor) {
        if (activity != null) {
            // Only the title, image, icon font, icon url and callback are forwarded; the color and
            // background arguments are accepted but unused.
            activity.runOnUiThread(() -> showToastWithCallback(title, imageUrl, iconfont, iconUrl, callback));
        }
    }

    final void showToastWithCallback(String title, String imageUrl, String iconfont, String iconUrl, String callback) {
        // An empty title shows nothing, which also covers the runJsMethod guard when it passes a
        // null image and callback.
        if (!TextUtils.isEmpty(title) && bridgeInterface != null) {
            bridgeInterface.showToast(title, imageUrl, iconfont, iconUrl, callback, new IH5UiCallBack() {
                @Override
                public void onSucess(String msg) {

                }

                @Override
                public void onFailed(String msg) {

                }

                @Override
                public void onComplete(String msg) {

                }
            });
        }

    }

    @JavascriptInterface
    public void hideToast() {
        if (activity != null) {
            activity.runOnUiThread(this::hideToastNative);
        }
    }

    final void hideToastNative() {
        if (bridgeInterface != null) {
            bridgeInterface.hideToast();
        }

    }

    @JavascriptInterface
    public void showAlertView(final String title, String content, String leftText, String rightText, final String leftTextColor, final String rightTextColor, final String callback, final String back, String stat1, String setStat2) {
        if (activity != null) {
            activity.runOnUiThread(
                    () -> showAlertViewNative(title, content, leftText, rightText, leftTextColor, rightTextColor,
                            callback, back));
        }
    }

    final void showAlertViewNative(final String title, String content, String leftText, String rightText, final String leftTextColor, final String rightTextColor, final String callback, final String back) {
        if (bridgeInterface != null) {
            // Only a successful choice is reported, to showAlertViewResponse with the back id;
            // failure and completion send nothing to the page.
            bridgeInterface.showAlertView(title, content, leftText, rightText, leftTextColor, rightTextColor, callback, new IH5UiCallBack() {
                @Override
                public void onSucess(String msg) {
                    invokeMethodWithArgs("showAlertViewResponse", msg, back);
                }

                @Override
                public void onFailed(String msg) {

                }

                @Override
                public void onComplete(String msg) {

                }
            });
        }
    }


    /**
     * Pushes the current network state to the ids saved by onNetworkStatusChange, so that method
     * must have been called by the page first.
     */
    public void notifyNetworkStatus() {
        String jsonData = buildNetworkStatusJson();

        if (!TextUtils.isEmpty(jsonData)) {
            invokeMethodWithArgs("onNetworkStatusChangeResponse", jsonData, successCallbackId);
        } else {
            invokeMethodWithArgs("onNetworkStatusChangeResponse", null, errorCallbackId);
        }
    }

    @JavascriptInterface
    public void getNetworkType(String success, String error) {
        String jsonData = buildNetworkStatusJson();
        if (!TextUtils.isEmpty(jsonData)) {
            invokeMethodWithArgs("getNetworkTypeResponse", jsonData, success);
        } else {
            invokeMethodWithArgs("getNetworkTypeResponse", null, error);
        }
    }

    /**
     * Returns the network state wrapped under data. For example, a WIFI net type gives
     * {"data":{"isConnected":"1","networkType":"wifi"}}, any other non-empty type gives mobile,
     * and an empty type gives {"data":{"isConnected":"0"}}. A JSONException is logged, and
     * whatever was built so far is returned.
     */
    public String buildNetworkStatusJson() {

        JSONObject jsonObject = new JSONObject();
        JSONObject fatherObject = new JSONObject();
        String networkInfo = SystemInfoUtils.getNetType(activity);
        try {
            if (!TextUtils.isEmpty(networkInfo)) {
                jsonObject.put("isConnected", "1");
                if (networkInfo.contains("WIFI")) {
                    jsonObject.put("networkType", "wifi");
                } else {
                    jsonObject.put("networkType", "mobile");
                }
            } else {
                jsonObject.put("isConnected", "0");
            }
            fatherObject.put("data", jsonObject);
        } catch (JSONException e) {
            Logc.e(tag, e.toString());
        }
        return fatherObject.toString();
    }

    @JavascriptInterface
    public void getBLERealTimeData(String success, String error) {
        Logc.e(tag+"getBLERealTimeData","test");
        // Without a BLE data interface the page gets no reply at all.
        if (bleDataInterface != null) {

            bleDataInterface.getBLERealTimeData(new IH5BleCallBack() {
                @Override
                public void onSucess(String message) {
                    Logc.e(tag+"getBLERealTimeData",message);
                    invokeMethodWithArgs("getBLERealTimeDataResponse", message, success);
                }

                @Override
                public void onFailed(String message) {
                    Logc.e(tag+"getBLERealTimeData",message);
                    invokeMethodWithArgs("getBLERealTimeDataResponse", message, error);
                }
            });
        }
    }


    @JavascriptInterface
    public void getBLEHistoryData(String success, String error,String progress) {
        if (bleDataInterface != null) {
            bleDataInterface.getBLEHistoryData(new IH5BleHistroyCallBack() {
                @Override
                public void onSucess(byte[] data) {
                    // Non-null history bytes are uploaded first, and success is reported only
                    // after the server accepts them. A null array reports success at once with a
                    // 'null' argument.
                    if (data != null) {
                        uploadHistoryData(data, success, error);
                    } else {
                        invokeMethodWithArgs("getBLEHistoryDataResponse", null, success);
                    }
                }

                @Override
                public void onFailed(String message) {
                    // An empty failure message sends nothing. Otherwise the page receives
                    // {"error":"<message>"} on the error id.
                    if (!TextUtils.isEmpty(message)) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("error", message);
                        } catch (JSONException e)
                        {
                            Logc.e(tag, e.toString());
                        }
                        invokeMethodWithArgs("getBLEHistoryDataResponse", object.toString(), error);
                    }
                }

                @Override
                public void onProgess(int progess) {
                    // Throttles progress to multiples of ten: 0, 10 and 20 are sent, while 15 or
                    // any negative value is skipped.
                    if (progess >= 0) {
                        if (progess % 10 == 0) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("progress", progess);
                            } catch (JSONException e) {
                                Logc.e(tag, e.toString());
                            }
                            invokeMethodWithArgs("getBLEHistoryDataResponse", object.toString(), progress);
                        }
                    }
                }
            });
        }
    }


    @JavascriptInterface
    public void getBLETimeData(String success, String error) {
        if (bleDataInterface != null) {
            // Reads the device time through the BLE interface and returns the text result or
            // failure message to the matching page callback.
            bleDataInterface.getBLETimeData(new IH5BleCallBack() {
                @Override
                public void onSucess(String stringBuffer) {
                    invokeMethodWithArgs("getBLETimeDataResponse", stringBuffer, success);
                }

                @Override
                public void onFailed(String message) {
                    invokeMethodWithArgs("getBLETimeDataResponse", message, error);
                }
            });
        }
    }

    @JavascriptInterface
    public void setBLETimeData(String success, String error) {
        if (bleDataInterface != null) {
            // Asks the BLE interface to set the device time; the page only supplies callback ids,
            // not a time value.
            bleDataInterface.setBLETimeData(new IH5BleCallBack() {
                @Override
                public void onSucess(String stringBuffer) {
                    invokeMethodWithArgs("setBLETimeDataResponse", stringBuffer, success);
                }

                @Override
                public void onFailed(String message) {
                    invokeMethodWithArgs("setBLETimeDataResponse", message, error);
                }
            });
        }
    }


    @JavascriptInterface
    public void onBluetoothAdapterStateChange(String success, String callback, String error) {
        // Subscribes to "ble_available" events on the shared RxManage bus. Each event's value,
        // turned into text, is sent to both the success and the callback ids. The subscription
        // lasts until unregisterBleStateListener runs.
        RxManage.getInstance().register("ble_available", new Action1<Object>() {
            @Override
            public void call(Object o) {
                invokeMethodWithArgs("onBluetoothAdapterStateChangeResponse", String.valueOf(o), success);
                invokeMethodWithArgs("onBluetoothAdapterStateChangeResponse", String.valueOf(o), callback);
            }
        });
    }

    /**
     * Removes the "ble_available" subscription made by onBluetoothAdapterStateChange; call it when
     * the page goes away so events stop reaching this bridge.
     */
    public void unregisterBleStateListener() {
        RxManage.getInstance().unregister("ble_available");

    }

    @JavascriptInterface
    public void getBluetoothAdapterState(String success, String callback, String error) {
        if (activity != null) {
            String msg = "0";
            // Bluetooth on is reported as "1" and off as "0". The same value is sent to both the
            // success and callback ids; error is never used.
            if (BleUtil.isBluetoothEnabled(activity)) {
                msg = "1";
            }

            invokeMethodWithArgs("getBluetoothAdapterStateResponse", msg, success);
            invokeMethodWithArgs("getBluetoothAdapterStateResponse", msg, callback);
        }
    }


    @JavascriptInterface
    public void getDeviceInfo(final String success, final String error) {
//        此处需要去后台访问接口 如果接口访问失败 还是回调以前的值吧
        H5HttpRequestApi.getInstance().getDeviceInfo(deviceBean.getDeviceId()).subscribe(new Action1<DeviceBean>() {
            @Override
            public void call(DeviceBean result) {
                // A null result from the server goes to the error callback with a fixed message,
                // while a thrown error falls back to the locally held device as a success.
                if (result != null) {
                    String resultStr = GsonUtil.getInstance().toJson(result);
                    invokeMethodWithArgs("getDeviceInfoResponse", resultStr, success);
                } else {
                    invokeMethodWithArgs("getDeviceInfoResponse", "no device info message", error);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logc.e("h5 from http get message", throwable.getMessage());
                String resultStr = GsonUtil.getInstance().toJson(deviceBean);
                invokeMethodWithArgs("getDeviceInfoResponse", resultStr, success);
            }
        });


    }


    @JavascriptInterface
    public void getDeviceMcuUpgrade(String success, String error) {
    }

    //share action sheet
    @JavascriptInterface
    public void showShareActionSheet(final String itemList, String callbackId, final boolean withShareTicket, String successCallbackId, String errorCallbackId, String completeCallbackId, String context) {
        if (activity != null) {
            activity.runOnUiThread(
                    () -> showShareActionSheetNative(itemList, callbackId, withShareTicket, successCallbackId));
        }
    }

    private void showShareActionSheetNative(final String itemList, String callbackId
            , final boolean withShareTicket, String successCallbackId) {
        if (bridgeInterface != null) {
            bridgeInterface.showShareActionSheet(itemList, callbackId, withShareTicket, successCallbackId, new IH5UiCallBack() {
                @Override
                public void onSucess(String msg) {

                }

                @Override
                public void onFailed(String msg) {

                }

                @Override
                public void onComplete(String msg) {

                }
            });
        }
    }

    //system action sheet
    @JavascriptInterface
    public void showActionSheet(String itemList, String imageUrl, String iconfont , String callbackId , String errorCallbackId , String completeCallbackId ) {
        if (activity != null) {
            activity.runOnUiThread(
                    () -> showActionSheetNative(itemList, imageUrl, iconfont));
        }
    }

    final void showActionSheetNative(final String itemList
            , final String imageUrl
            , final String iconfont) {
        if (bridgeInterface != null) {
            bridgeInterface.showActionSheet(itemList, imageUrl, iconfont, new IH5UiCallBack() {
                @Override
                public void onSucess(String msg) {

                }

                @Override
                public void onFailed(String msg) {

                }

                @Override
                public void onComplete(String msg) {

                }
            });
        }
    }

    //设置导航栏按钮
    @JavascriptInterface
    public void setNavigationBarButton(String iconUrl, String callbackId, String successCallbackId, String errorCallbackId, String completeCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(() -> setNavBarButtonNative(iconUrl, callbackId));
        }
    }

    final void setNavBarButtonNative(String iconUrl, String callbackId) {
        if (bridgeInterface != null) {
            bridgeInterface.setNavigationBarButton(iconUrl, callbackId, new IH5UiCallBack() {
                @Override
                public void onSucess(String msg) {

                }

                @Override
                public void onFailed(String msg) {

                }

                @Override
                public void onComplete(String msg) {

                }
            });
        }
    }

    //设置导航栏标题
    @JavascriptInterface
    public void setNavigationBarTitle(String imageUrl, String callbackId, String successCallbackId, String errorCallbackId, String titleText, String completeCallbackId, String context) {
        if (activity != null) {
            activity.runOnUiThread(() ->setNavBarTitleNative(imageUrl, callbackId, successCallbackId, errorCallbackId));
        }
    }

    private void setNavBarTitleNative(String imageUrl, String callbackId, String successCallbackId, String errorCallbackId) {
        if (bridgeInterface != null) {
            bridgeInterface.setNavigationBarTitle(imageUrl, callbackId, successCallbackId, errorCallbackId, new IH5UiCallBack() {
                @Override
                public void onSucess(String msg) {

                }

                @Override
                public void onFailed(String msg) {

                }

                @Override
                public void onComplete(String msg) {

                }
            });
        }
    }

    //设置导航栏左上角按钮
    @JavascriptInterface
    public void setNavigationBarLeftBarButtonItems(String jsonList, String callbackId, String successCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(() -> setLeftBarButtonItemsNative(jsonList));
        }
    }

    final void setLeftBarButtonItemsNative(String jsonList) {
        if (bridgeInterface != null) {
            bridgeInterface.setNavigationBarLeftBarButtonItems(jsonList, new IH5UiCallBack() {
                @Override
                public void onSucess(String msg) {

                }

                @Override
                public void onFailed(String msg) {

                }

                @Override
                public void onComplete(String msg) {

                }
            });
        }
    }

    //设置导航栏右上角按钮
    @JavascriptInterface
    public void setNavigationBarRightBarButtonItems(String jsonList, String callbackId, String successCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(() -> setRightBarButtonItemsNative(jsonList));
        }
    }

    final void setRightBarButtonItemsNative(String jsonList) {
        if (bridgeInterface != null) {
            bridgeInterface.setNavigationBarRightBarButtonItems(jsonList, new IH5UiCallBack() {
                @Override
                public void onSucess(String msg) {

                }

                @Override
                public void onFailed(String msg) {

                }

                @Override
                public void onComplete(String msg) {

                }
            });
        }
    }

    //设置导航栏menu按钮
    @JavascriptInterface
    public void setNavigationBarMenuItem(String jsonList, String callbackId, String successCallbackId, String errorCallbackId, String completeCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(() -> setMenuItemNative(jsonList, callbackId));
        }
    }

    final void setMenuItemNative(String jsonList, String callbackId) {
        if (bridgeInterface != null) {
            bridgeInterface.setNavigationBarMenuItem(jsonList, callbackId, new IH5UiCallBack() {
                @Override
                public void onSucess(String msg) {

                }

                @Override
                public void onFailed(String msg) {

                }

                @Override
                public void onComplete(String msg) {

                }
            });
        }
    }

    public void uploadHistoryData(byte[] data, String success, String error) {

        // Builds the upload path from the app's HTTP version, for example a version v1 gives
        // /v1/device/data/upload.
        String url = "/" + AppDelegate.getHttpVersion() + "/device/data/upload";
        String deviceId = deviceBean.getDeviceId();
        Api.getInstance().uploadDeviceFiles(url, deviceId, data)
                .subscribe(new Action1<ApiResult<String>>() {
                    @Override
                    public void call(ApiResult<String> result) {
                        Logc.d(tag, "upload success");
                        // The page is told first, and the BLE history is cleared only after the
                        // server accepted the upload, so a failed upload leaves the data on the
                        // device for a retry.
                        invokeMethodWithArgs("getBLEHistoryDataResponse", null, success);
                        if (bleDataInterface != null)
                            bleDataInterface.clearBleHistroyDate();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable exception) {
                        Logc.e(tag, "upload failed");
                        // Only ApiException failures reach the page. The error text is the code
                        // followed directly by the message, for example code 100 with message fail
                        // gives "100fail".
                        if (exception instanceof ApiException) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("error", (((ApiException) exception).getCode() + exception.getMessage()));
                            } catch (JSONException e) {
                                Logc.e(tag, e.toString());
                            }
                            invokeMethodWithArgs("getBLEHistoryDataResponse", object.toString(), error);
                        }
                    }
                });
    }


}
