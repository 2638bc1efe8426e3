/*
 * Wires a device H5 page to native code. The constructor enables JavaScript and exposes an
 * AppJavaScriptsBridge to the page. Data pushed later from the app is handed to that same bridge
 * to redraw the page.
 */
package com.calsalio.h5.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.calsalio.h5.sdk.callback.IAppJavaScriptsInterface;
import com.tencent.smtt.sdk.WebView;

/**
 * 设备H5页面（AppJavaScriptsBridge 方式）：注入 "bindJavaScript"，加载页面，把设备数据推给页面重绘
 */
public class HtmlFiveManager {
    private final WebView webView;
    private final AppJavaScriptsBridge bridge;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public HtmlFiveManager(Activity activity, WebView webView, IAppJavaScriptsInterface appJavaScriptsInterface) {
        this.webView = webView;
        bridge = new AppJavaScriptsBridge(appJavaScriptsInterface, activity, webView);
        // JavaScript must be on, or the page cannot call the interface registered next.
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge as the global object bindJavaScript.
        webView.addJavascriptInterface(bridge, "bindJavaScript");
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Config and run data take the same repaint path, so the page gets the JSON unchanged either
     * way.
     */
    public void updateConfigData(String json) {
        bridge.repaint(json);
    }

    public void updateRunData(String json) {
        bridge.repaint(json);
    }
}
