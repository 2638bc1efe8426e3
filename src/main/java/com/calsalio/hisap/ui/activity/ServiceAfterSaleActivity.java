/*
 * Shows the after-sales web page for the device passed in the intent, building the page address
 * from the device's product id. A transparent title bar from the layout replaces the base one. Any
 * SSL error cancels loading, and tel: links are sent to the phone dialer instead of the page. The
 * WebView is destroyed and its reference cleared when the activity is destroyed.
 */
package com.calsalio.hisap.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.hisap.R;
import com.calsalio.hisap.manager.BuildManager;
import com.calsalio.hisap.manager.HostManager;
import com.calsalio.hisap.ui.widget.TitleView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class ServiceAfterSaleActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected View initView(LayoutInflater layoutInflater) {
        return View.inflate(this, R.layout.activity_after_sale, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData() {
        super.initData();
        // The base title is hidden so the layout's own transparent title can sit over the page.
        // That title is padded to clear the status bar.
        mTitleView.setVisibility(View.GONE);
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        titleView.setTitleText(getString(R.string.service_after_sale));
        BuildManager.applyStatusBarPadding(this, titleView);

        webView = (WebView) findViewById(R.id.service_webview);
        DeviceBean device = (DeviceBean) getIntent().getSerializableExtra("device_bean");
        int productId = device.getProductId();
        // The product id is appended as the productID query value. For example, product 12 ends
        // the path with "&productID=12".
        String url = HostManager
                .getInstance()
                .buildCmsUrl("/manages/mobile/cHousehold/after-sales/index.html?appId=YOUR_APP_ID&productID=" + productId);

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Mixed content mode can only be set on API 21 and later. Compatibility mode lets a secure
        // page load some insecure resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.loadUrl(url);

        WebViewClient client = new WebViewClient() {
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load on any certificate error instead of proceeding, so the page
                // stays unloaded.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true stops the WebView from trying to open tel: links itself. All
                // other URLs use the default handling.
                if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                    callPhone(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            }
        };
        webView.setWebViewClient(client);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
            webView.destroy();
            webView = null;
        }

    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. It places no call and needs no
     * call permission.
     */
    private void callPhone(String telUri) {
        Intent call = new Intent();
        call.setAction(Intent.ACTION_DIAL);
        call.setData(Uri.parse(telUri));
        startActivity(call);
    }
}
