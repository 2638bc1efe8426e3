/*
 * Sets up the web view that device pages load into: JavaScript, DOM storage and file access are
 * on, and the cache mode follows the SDK flag.
 */
package com.calsalio.h5.sdk.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.tencent.smtt.sdk.WebView;

/**
 * 设备H5页面用的web view：开启js和本地存储，按 HetH5SdkManager 的设置使用缓存
 */
public class X5WebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // The flag is read once, here, so calling setWebviewCache later only affects views created
        // afterwards.
        settings.setCacheMode(HetH5SdkManager.getInstance().isWebviewCache()
                ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }
}
