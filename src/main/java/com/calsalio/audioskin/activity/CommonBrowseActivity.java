/*
 * Generic in-app browser screen built on a WebView and meant to be extended: subclasses fill in
 * the empty hooks onUrlStarted, onPageLoaded, showErrorPage and onProgressUpdated. initViews
 * configures the WebView through initWebView2 and sets the top bar title. It installs a
 * WebChromeClient for titles, progress and fullscreen video, and a WebViewClient for error
 * detection and custom schemes. It then takes the URL from a deep-link Uri query parameter or from
 * intent extras. The hasError flag links the callbacks: page start clears it, error callbacks set
 * it, and onPageFinished uses it to choose between showErrorPage and onPageLoaded.
 */
package com.calsalio.audioskin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.common.NotProguard;
import com.calsalio.basic.base.HetBaseActivity;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonTopBar;

public class CommonBrowseActivity extends HetBaseActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_AUTO_TITLE = "auto_title";
    /**
     * Defaults to true when absent. While true, a URL loads only if NetworkUtil reports a
     * connection; false lets it load offline, where initWebView2 has switched the cache mode to
     * cache-else-network.
     */
    protected static final String EXTRA_FORCE_NETWORK = "forcenetwork";
    /**
     * Appended to the app's files directory to form the shared database and app cache path.
     */
    private static final String CACHE_DIR_NAME = "/webcache";

    /**
     * Public so subclasses can reach the WebView and the current page title; destroyWebView sets
     * webView to null.
     */
    public WebView webView;
    public String title;

    private LinearLayout rootLayout;
    private CommonTopBar topBar;
    private String url;

    private WebSettings webSettings;
    /**
     * When true, onReceivedTitle copies each page title into both the top bar and title; start
     * sets it to true and startWithTitle to false.
     */
    private boolean autoTitle = true;//是否自动  获取 标题
    /**
     * Set by the title, HTTP and load error callbacks, and cleared at each page start and by
     * reload.
     */
    private boolean hasError = false;
    /**
     * Only assigned here, so the Logc.d calls in the callbacks stay off.
     */
    private boolean debugLog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);

        initViews();
    }


    private void initViews() {
        rootLayout = (LinearLayout) findView(R.id.root_layout);
        topBar = (CommonTopBar) findView(R.id.common_top_bar);
        webView = (WebView) findView(R.id.user_webbrowser);
        // Must run before the clients are installed, because it assigns webSettings, which
        // onPageFinished reads.
        initWebView2(webView);

        autoTitle = getIntent().getBooleanExtra(EXTRA_AUTO_TITLE, true);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        // An explicit title extra wins at start; without one the app name is shown until a page
        // title arrives with autoTitle on.
        if (!TextUtils.isEmpty(title)) {
            topBar.setTitle(title);
        } else {
            topBar.setTitle(getString(R.string.app_name));
        }

        topBar.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在 webview 中后退,当webView 没有地址时  直接finish 关闭,
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        if (webView == null)
            throw new RuntimeException(" WebView object is null,plase invoke initWebView() !!!!");
        webView.setWebChromeClient(new WebChromeClient() {

            // Held between onShowCustomView and onHideCustomView so the fullscreen view is
            // released exactly once.
            CustomViewCallback customViewCallback;

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if (autoTitle) {
                    CommonBrowseActivity.this.title = title;
                    topBar.setTitle(title);
                }

                if (!TextUtils.isEmpty(title)) {
                    // Titles are matched by substring, so a title such as "Error 404", or any
                    // title containing "500", marks the page as failed regardless of the HTTP
                    // status.
                    if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                        hasError = true;
                        showErrorPage();
                    }

                    if (debugLog) {
                        Logc.d(">>onReceivedTitle:" + title);

                    }
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Fullscreen video goes into the full_video container in landscape, with the web
                // view and top bar hidden until onHideCustomView restores portrait.
                customViewCallback = callback;
                ((FrameLayout) findViewById(R.id.full_video)).addView(view);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                webView.setVisibility(View.GONE);
                topBar.setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                ((FrameLayout) findViewById(R.id.full_video)).removeAllViews();

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                webView.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                onProgressUpdated(newProgress);
                if (debugLog) {
                    Logc.d(">>onProgressChanged:" + newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Below SDK 19, initWebView2 starts with automatic image loading off, so images
                // are switched on once the page has finished.
                if (!webSettings.getLoadsImagesAutomatically()) {
                    webSettings.setLoadsImagesAutomatically(true);
                }

                if (debugLog)
                    Logc.d(">>onPageFinished: " + url);

                // The error flag gathered during this load decides which subclass hook runs.
                if (hasError) {
                    showErrorPage();
                } else {
                    onPageLoaded();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest webrequest, WebResourceResponse response) {
                super.onReceivedHttpError(view, webrequest, response);

                // The status is inspected only above SDK 21. A 5xx status counts only for the main
                // frame, so a failing sub-resource such as an image does not trigger the error
                // page.
                if (Build.VERSION.SDK_INT > 21) {
                    int code = response.getStatusCode();
                    if (debugLog)
                        Logc.d(">>onReceivedHttpError:" + code);

                    if (code >= 500 && webrequest.isForMainFrame()) {
                        showErrorPage();
                        hasError = true;
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (debugLog)
                    Logc.d(">>onReceivedError:" + errorCode);

                // Any load error shows the error page immediately and also marks the load as
                // failed for onPageFinished.
                showErrorPage();
                hasError = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Cleared at every page start so an earlier failure does not carry over to a new
                // navigation.
                hasError = false;
                onUrlStarted(url);

                if (debugLog)
                    Logc.d(">>onPageStarted:" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // cbeauty: links leave the WebView as an ACTION_VIEW intent, and a failure to
                // start it is only printed. tel: links open the dialer, and everything else gets
                // the default WebViewClient handling.
                if (url.startsWith("cbeauty:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);

                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (debugLog)
                    Logc.d(">>onReceivedSslError:" + error.getPrimaryError());

                // Every SSL error cancels the load rather than proceeding.
                handler.cancel();
            }
        });

        if (webView == null)
            throw new RuntimeException(" WebView object is null,plase invoke initWebView() !!!!");


        // A deep-link Uri takes priority over extras. Its url parameter must pass
        // URLUtil.isNetworkUrl, while the extras path checks only URLUtil.isValidUrl. For example,
        // forcenetwork=false in the query lets the page load with no connection, while the default
        // of true requires one.
        Uri uri = getIntent().getData();
        if (uri != null) {
            url = uri.getQueryParameter(EXTRA_URL);
            boolean forceNetwork = uri.getBooleanQueryParameter(EXTRA_FORCE_NETWORK, true);
            if (URLUtil.isNetworkUrl(url) && (NetworkUtil.isNetworkAvailable(mContext) || forceNetwork == false)) {
                webView.loadUrl(url);
            } else {
                showErrorPage();
            }
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && !TextUtils.isEmpty(bundle.getString(EXTRA_URL))) {
                url = bundle.getString(EXTRA_URL);
                boolean forceNetwork = bundle.getBoolean(EXTRA_FORCE_NETWORK, true);
                if (URLUtil.isValidUrl(url) && (NetworkUtil.isNetworkAvailable(mContext) || forceNetwork == false)) {
                    webView.loadUrl(url);
                } else {
                    showErrorPage();
                }
            } else {
                // With neither a Uri nor a url extra, a local placeholder page titled with the app
                // name is loaded instead.
                webView.loadDataWithBaseURL(null, buildHtml(getString(R.string.app_name), "\n" + "Current link unavailable"), "text/html", "utf-8", null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView == null)
            throw new RuntimeException(" WebView object is null,plase invoke initWebView() !!!!");
        // Forwarding the lifecycle lets the WebView pause and resume its work along with the
        // activity.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView == null)
            throw new RuntimeException(" WebView object is not null,plase invoke initWebView() !!!!");
        webView.onPause();
    }

    public void openScheme(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("cbeauty://cbeauty_browser?url=" + Uri.encode(path)));
        context.startActivity(intent);
    }

    public static void start(Context mContext, Class<? extends CommonBrowseActivity> clazz, String path) {
        // Page titles drive the top bar here, and forceNetwork defaults to true.
        start(mContext, clazz, path, true);
    }

    public static void start(Context mContext, Class<? extends CommonBrowseActivity> clazz, String path, boolean forceNetwork) {
        Intent intent = new Intent(mContext, clazz);
        intent.putExtra(EXTRA_URL, path);
        intent.putExtra(EXTRA_AUTO_TITLE, true);
        intent.putExtra(EXTRA_FORCE_NETWORK, forceNetwork);
        mContext.startActivity(intent);
    }

    public static void startWithTitle(Context mContext, Class<? extends CommonBrowseActivity> clazz, String title, String path) {
        // The given title stays fixed, because autoTitle false keeps onReceivedTitle from
        // replacing it.
        startWithTitle(mContext, clazz, title, path, true);
    }

    public static void startWithTitle(Context mContext, Class<? extends CommonBrowseActivity> clazz, String title, String path, boolean forceNetwork) {
        Intent intent = new Intent(mContext, clazz);
        intent.putExtra(EXTRA_URL, path);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_AUTO_TITLE, false);
        intent.putExtra(EXTRA_FORCE_NETWORK, forceNetwork);
        mContext.startActivity(intent);
    }

    /**
     * 初始化
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView2(WebView wv) {
        if (wv == null)
            throw new RuntimeException(" WebView object is not null,plase invoke initWebView() !!!!");
        webView = wv;
        webSettings = webView.getSettings();

        // Below SDK 19, automatic image loading stays off until onPageFinished turns it on.
        if (Build.VERSION.SDK_INT >= 19) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // From SDK 21, compatibility mode lets an HTTPS page load some HTTP content instead of
            // blocking all of it.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSaveFormData(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAllowFileAccess(true);
        wv.setVerticalScrollBarEnabled(false);
        wv.setVerticalScrollbarOverlay(false);
        wv.setHorizontalScrollBarEnabled(false);
        wv.setHorizontalScrollbarOverlay(false);
        webSettings.setSupportZoom(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // The cache mode is chosen once, when the view is set up: online, pages load normally;
        // offline, the WebView prefers cached copies.
        if (NetworkUtil.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // The database and the app cache share one directory under the app's files folder, and the
        // app cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes.
        String cacheDirPath = getFilesDir().getAbsolutePath() + CACHE_DIR_NAME;
        webView.getSettings().setDatabasePath(cacheDirPath);

        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); // 8M

    }

    public String buildHtml(String _title, String content) {
        // The content is placed inside a centered body, with a no-zoom viewport, a UTF-8 meta tag
        // and the style from buildStyle; a null title becomes an empty title element.
        String html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" "
                + "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
                + "<head>"
                + "<meta name=\"viewport\" "
                + "content=\"width=device-width,target-densitydpi=high-dpi,initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width,user-scalable=no\"/>"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" />" + "<title>"
                + (_title == null ? "" : _title) + "</title>" + buildStyle() + "</head>" + "<body><center>" + content
                + "</center></body>" + "</html>";
        return html;
    }

    public String buildStyle() {
        return "<style type=\"text/css\">" + ".borderImage { -webkit-tap-highlight-color:rgba(0,0,0,0); }"
                + " </style>";
    }

    @Override
    public void onBackPressed() {
        // Back navigates the WebView history first and leaves the screen only when there is
        // nothing to go back to, the same as the top bar's left button.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void setError(boolean flag) {
        // Lets subclasses force the flag that the next onPageFinished reads.
        hasError = flag;
    }

    @NotProguard
    protected void reload() {
        // Nothing happens without a stored url or without a network, so an error page stays until
        // connectivity returns; otherwise the error flag is cleared before reloading.
        if (!TextUtils.isEmpty(url) && NetworkUtil.isNetworkAvailable(mContext)) {
            hasError = false;
            webView.loadUrl(url);
        }
    }

    protected void destroyWebView(ViewGroup parent) {
        try {
            // The WebView is detached from its parent before it is destroyed, and any exception is
            // printed and swallowed.
            if (parent != null) parent.removeView(webView);
            webView.destroy();
            webView = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the next three are empty hooks for subclasses, called at page start, after an
     * error-free finish, on any detected error and with each progress percent.
     */
    public void onUrlStarted(String url) {
    }

    public void onPageLoaded() {
    }

    public void showErrorPage() {
    }

    public void onProgressUpdated(int percent) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // rootLayout is passed as the parent the WebView is removed from before it is destroyed.
        destroyWebView(rootLayout);
    }
}
