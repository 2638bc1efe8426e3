/*
 * Shows one news article: the article's CMS page is loaded into a WebView, with share, save and
 * like controls below it whose state comes from a separate detail request. initData builds the
 * page URL, adding the access token when logged in, and loads it once. Each onResume re-queries
 * the detail, which refreshes the save and like icons and the like count, and rebuilds the share
 * setup. Taps on save or like pass a shared one-second throttle, a login check and the clickable
 * flag before requestToggle sends an operation code; onToggleResult then applies the state the
 * server confirmed. A "from" value of 1 hides the page header, titles the bar with the article
 * title and returns to MainActivity on exit.
 */
package com.calsalio.hisap.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.h5.sdk.callback.IAppJavaScriptsInterface;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.manager.AppJavaScriptsBridge;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hisap.R;
import com.calsalio.hisap.api.FindApi;
import com.calsalio.hisap.manager.HostManager;
import com.calsalio.hisap.manager.ShareManager;
import com.calsalio.hisap.model.FindNewsDetailBean;
import com.calsalio.hisap.model.ShareWebPageModel;
import com.calsalio.share.manager.CommonSharePlatform;
import com.calsalio.ui.sdk.CommonToast;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;

import rx.Subscription;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener, IAppJavaScriptsInterface {
    /**
     * Extra key read by initData; startWithFrom writes the same literal "newsId" directly.
     */
    private static final String NEWS_ID_KEY = "newsId";
    private LinearLayout shareLayout;
    private LinearLayout saveLayout;
    private ImageView saveImage;
    private TextView saveText;
    private LinearLayout supportLayout;
    private ImageView supportImage;
    private TextView supportText;
    /**
     * Stays null until a detail request succeeds with data; sharing and requestToggle do nothing
     * useful until then.
     */
    private FindNewsDetailBean newsDetail; //资讯详情
    private WebView webView;
    private Subscription detailSubscription;
    private String url = "";
    private String newsId;
    /**
     * Defaults to 0 when the extra is absent, so only startWithFrom(…, 1) turns on the
     * header-less, back-to-main behaviour.
     */
    private int from;

    /**
     * One timestamp shared by the save and like buttons, so the one-second throttle spans both of
     * them, not each separately.
     */
    private long lastClickTime = 0;
    /**
     * These state values are also the operation codes passed to operateNews, so a toggle just
     * sends the opposite of the current value.
     */
    private int collectState = -1;   //-1是未收藏 1是收藏
    private int supportState = -3;   //-3是取消点赞 3是支持
    private int supportCount = 0; //支持的数量
    /**
     * Cleared while an operateNews request is in flight and set again on its result or error, so a
     * second tap during a request is ignored.
     */
    private boolean clickable = true;

    /**
     * Rebuilt by shareNews after every successful detail load; it is null before the first load
     * and after onDestroy.
     */
    ShareManager shareManager;

    public static void start(Context context, String newsId) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(NEWS_ID_KEY, newsId);
        context.startActivity(intent);
    }

    /**
     * The values go in through putSerializable as a String and an Integer, which getStringExtra
     * and getIntExtra in initData still read back.
     */
    public static void startWithFrom(Context context, String newsId, int from) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("newsId", newsId);
        bundle.putSerializable("from", from);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        mView = View.inflate(this, R.layout.activity_news_detail, null);
        shareLayout = mView.findViewById(R.id.share_ll);
        saveLayout = mView.findViewById(R.id.save_ll);
        saveImage = mView.findViewById(R.id.save_iv);
        saveText = mView.findViewById(R.id.save_tv);
        supportLayout = mView.findViewById(R.id.support_ll);
        supportImage = mView.findViewById(R.id.support_iv);
        supportText = mView.findViewById(R.id.support_tv);
        return mView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData() {
        super.initData();
        newsId = this.getIntent().getStringExtra(NEWS_ID_KEY);
        from = this.getIntent().getIntExtra("from", 0);
        setupTitleBar();

        // Without a network the WebView is never set up and webView stays null, which
        // onBackPressed checks for.
        if (NetworkUtil.isNetworkAvailable(this)) {
            webView = (WebView) findViewById(R.id.webview);
            webView.requestFocus();
            webView.getSettings().setJavaScriptEnabled(true);
            // MIXED_CONTENT_COMPATIBILITY_MODE exists only from API 21, so older devices keep
            // their default mixed-content handling.
            if (Build.VERSION.SDK_INT >= 21) {
                webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // The loading dialog is shown before the load starts and is hidden only in
            // onPageFinished.
            showDialog();
            String accessToken = "";
            final AuthModel authModel = TokenManager.getInstance().getAuthModel();
            if (authModel != null) {
                accessToken = authModel.getAccessToken();
            }
            // Example: newsId 42 with token "abc" gives
            // "...index.html?appId=31111&newsId=42&accessToken=abc"; when there is no token,
            // nothing is appended.
            url = buildPageUrl() + (TextUtils.isEmpty(accessToken) ? "" : "&accessToken=" + accessToken);

            AppJavaScriptsBridge appJavaScriptsBridge = new AppJavaScriptsBridge(this, this, webView);
            // Page scripts reach the bridge under the global name bindJavaScript; the bridge calls
            // back into this activity's IAppJavaScriptsInterface methods.
            webView.addJavascriptInterface(appJavaScriptsBridge, "bindJavaScript");
            webView.setWebViewClient(new WebViewClient() {
                /**
                 * 页面加载完成才会调用
                 * @param view
                 * @param url
                 */
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    hideDialog();
                }

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                    // Cancelling stops the load whenever the certificate check fails.
                    handler.cancel();
                }
            });
            //显示在webView中
            webView.loadUrl(url);
        } else {
            CommonToast.showToast(this, getString(R.string.network_error));
        }
    }

    /**
     * Example: newsId 42 and from 1 give "<cms
     * host>/.../index.html?appId=31111&newsId=42&hideHeader=true"; the share URL reuses this
     * result.
     */
    private String buildPageUrl() {
        return HostManager.getInstance().buildCmsUrl(
                "/manages/mobile/cHousehold/cHouse/page/index.html") + "?appId=" + "31111"
                + "&newsId=" + newsId + (from == 1 ? "&hideHeader=true" : "");
    }

    @Override
    public void onWebViewCreate() {

    }

    @Override
    public void send(String data, IMethodCallBack callBack) {

    }

    @Override
    public void setTitle(String data) {

    }

    @Override
    public String getModeJson() {
        return null;
    }

    @Override
    public void onLoadH5Failed(int errorCode, String des) {

    }

    @Override
    public void h5SendDataToNative(int actionId, String data, String cbId, IH5CallBack iH5CallBack) {

    }

    @Override
    public void h5GetDataFromNative(int actionId, String cbId, IH5CallBack iH5CallBack) {

    }

    private void setupTitleBar() {
        // With from 1 the bar title is set later from the loaded article title in onDetailLoaded.
        if (from != 1) {
            mTitleView.setTitleText(getString(R.string.find_news_detail));
        }
        mTitleView.setLeftOnClickListener(v -> onBackClicked(v));
    }

    private void onBackClicked(View view) {
        exitPage();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        shareLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        supportLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back from the login screen re-reads the save
        // and like state.
        loadNewsDetail();  //查询收藏，点赞状态并赋值
    }

    @Override
    public void onClick(View v) {
        // Without a network every button only shows the network toast.
        if (NetworkUtil.isNetworkAvailable(this)) {
            long time = Calendar.getInstance().getTimeInMillis();
            switch (v.getId()) {
                case R.id.share_ll:   //分享
                    // Share depends on a loaded detail, because shareManager is created only in
                    // shareNews, after a detail load.
                    if (newsDetail != null) {
                        if (shareManager != null) {
                            shareManager.showShareDialog();
                        }
                    } else {
                        CommonToast.showToast(this, getString(R.string.share_fail));
                    }
                    break;
                case R.id.save_ll:
                    // Example: save at 5000 ms, then like at 5800 ms gives 800, which is not over
                    // 1000, so the toast shows. A tap at 6100 ms passes.
                    if (time - lastClickTime > 1000) {
                        lastClickTime = time;
                        if (TokenManager.getInstance().isLogin()) {
                            if (clickable) {
                                // Example: collectState 1 sends -1 (uncollect); any other value
                                // sends 1.
                                requestToggle(true, collectState == 1 ? -1 : 1);  //state 1是收藏 -1是取消收藏
                            }
                        } else {
                            // The tap is not remembered; after login the user must tap again. The
                            // throttle time has already been updated.
                            HetLoginActivity.start(this, null, null, 0);
                        }
                    } else {
                        CommonToast.showToast(this, getString(R.string.operating_too_fast));
                    }
                    break;
                case R.id.support_ll:
                    if (time - lastClickTime > 1000) {
                        lastClickTime = time;
                        if (TokenManager.getInstance().isLogin()) {
                            if (clickable) {
                                requestToggle(false, supportState == 3 ? -3 : 3);  //state 3是对资讯进行点赞 -3是对资讯进行，取消点赞
                            }
                        } else {
                            HetLoginActivity.start(this, null, null, 0);
                        }
                    } else {
                        CommonToast.showToast(this, getString(R.string.operating_too_fast));
                    }
                    break;
                default:
                    break;
            }
        } else {
            CommonToast.showToast(this, getString(R.string.network_error));
        }
    }

    private void exitPage() {
        if (from == 1) {
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and removes the
            // activities above it, instead of stacking a new one.
            startActivityClear(MainActivity.class);
        }
        finish();
    }

    public void startActivityClear(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        //清空目标activity之上的栈
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * 分享
     */
    private void shareNews() {
        if (newsDetail == null) {
            CommonToast.showToast(this, getString(R.string.share_fail));
            return;
        }
        // A new manager replaces the previous one on every detail load.
        shareManager = new ShareManager(this);

        // The share link is the page URL without the access token, plus the appSchemes parameter.
        String shareUrl = buildPageUrl() + "&appSchemes=HETcappliances";
        // Link and web URL are both shareUrl. When the article has no cover, a fixed logo on the
        // CMS host is used as the image.
        ShareWebPageModel shareModel = new ShareWebPageModel(newsDetail.getTitle(), newsDetail.getSummary(), getString(R.string.app_name),
                shareUrl, shareUrl, TextUtils.isEmpty(newsDetail.getCover()) ? HostManager.getInstance().buildCmsUrl("/manages/mobile/cHousehold/wiseHome/static/img/logo.png") : newsDetail.getCover());
        shareManager.share(new ShareManager.OnShareListener() {
            @Override
            public void onShareSuccess(CommonSharePlatform platform, String msg) {
                // Runs before the UI thread hop; the share report does not wait on the dialog.
                reportShare();
                // Share callbacks may arrive off the main thread, so dialog and toast work is
                // posted to the UI thread.
                runOnUiThread(() -> {
                    shareManager.dismissShareDialog();
                    tips(msg);
                });
            }

            @Override
            public void onShareFailure(CommonSharePlatform platform, String msg) {
                runOnUiThread(() -> {
                    shareManager.dismissShareDialog();
                    tips(msg);
                });
            }

            @Override
            public void onShareCancel(CommonSharePlatform platform, String msg) {
                runOnUiThread(() -> {
                    shareManager.dismissShareDialog();
                });
            }
        }, shareModel);
    }

    /**
     * 分享成功后通知服务器
     */
    private void reportShare() {
        // The result is dropped and errors are only printed; a failed report does not affect the
        // UI.
        FindApi.getInstance().shareNews(newsId).subscribe(
                result -> ignoreResult(result), throwable -> logError(throwable));
    }

    private static void ignoreResult(ApiResult result) {

    }

    private static void logError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * 查询资讯详情及收藏、点赞状态
     */
    private void loadNewsDetail() {
        // The detail result also carries isCollect, isSupport and supportCount, which drive all
        // three controls.
        detailSubscription = FindApi.getInstance().isDoEvent(newsId).subscribe(
                result -> onDetailLoaded(result), throwable -> logDetailError(throwable));
    }

    private void onDetailLoaded(ApiResult result) {
        // Only code 0 with non-null data updates anything; other codes leave the previous state
        // and icons in place.
        if (result.getCode() == 0) {
            FindNewsDetailBean newsDetail = (FindNewsDetailBean) result.getData();
            if (newsDetail != null) {
                this.newsDetail = newsDetail;

                // The title is applied only for from 1, matching setupTitleBar, which sets a fixed
                // title in every other case.
                if (this.newsDetail != null && this.newsDetail.getTitle() != null && from == 1) {
                    mTitleView.setTitleText(this.newsDetail.getTitle());
                }
                // Sharing is set up here because it needs the title, summary and cover of the
                // loaded article.
                shareNews();

                // Any value other than 0 counts as collected.
                if (this.newsDetail.getIsCollect() == 0) {  //0为没收藏，1为收藏了
                    collectState = -1;
                    saveImage.setImageResource(R.mipmap.unsaved);
                    saveText.setText(getString(R.string.my_save));
                } else {
                    collectState = 1;
                    saveImage.setImageResource(R.mipmap.saved);
                    saveText.setText(getString(R.string.saved));
                }

                // Any value other than 0 counts as liked.
                if (this.newsDetail.getIsSupport() == 0) {  //0为未支持，1为支持
                    supportState = -3;
                    supportImage.setImageResource(R.mipmap.news_no_support_icon);
                } else {
                    supportState = 3;
                    supportImage.setImageResource(R.mipmap.news_support_icon);
                }

                // The server count replaces the local one on each load, undoing earlier local
                // increments and decrements.
                supportCount = this.newsDetail.getSupportCount();
                updateSupportCount();
            }
        }
    }

    private static void logDetailError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * 请求操作
     *
     * @param isCollect true为收藏操作，false为点赞操作
     * @param state  -3是对资讯进行，取消点赞，1是对资讯进行收藏，-1 是取消收藏，3是对资讯进行点赞
     */
    private void requestToggle(final boolean isCollect, final int state) {
        // With no detail loaded the request is skipped and clickable stays true.
        if (newsDetail != null) {
            clickable = false;
            FindApi.getInstance().operateNews(state, newsId).subscribe(
                    result -> onToggleResult(isCollect, state, result), throwable -> onToggleError(throwable));
        }
    }

    private void onToggleResult(boolean isCollect, int state, ApiResult result) {
        // The state fields change only after the server confirms with code 0, so a failed request
        // leaves both the icon and the state as they were.
        if (result.getCode() == 0) {
            if (isCollect) {
                collectState = state;
            } else {
                supportState = state;
            }
            // The code says which control to update: 1 and -1 affect save, 3 and -3 affect like.
            switch (state) {
                case 1:
                    saveImage.setImageResource(R.mipmap.saved);
                    saveText.setText(getString(R.string.saved));
                    CommonToast.showMessage(this, getString(R.string.collect_suc));
                    break;
                case -1:
                    saveImage.setImageResource(R.mipmap.unsaved);
                    saveText.setText(getString(R.string.my_save));
                    CommonToast.showMessage(this, getString(R.string.un_collect_suc));
                    break;
                case 3:
                    // The count is adjusted locally rather than re-queried; the next onResume
                    // replaces it with the server value.
                    supportCount++;
                    updateSupportCount();
                    supportImage.setImageResource(R.mipmap.news_support_icon);
                    CommonToast.showMessage(this, getString(R.string.support_suc));
                    break;
                case -3:
                    supportCount--;
                    updateSupportCount();
                    supportImage.setImageResource(R.mipmap.news_no_support_icon);
                    CommonToast.showMessage(this, getString(R.string.un_support_suc));
                    break;
                default:
                    break;
            }
        }
        // Reset after any response, success or not, so the buttons unlock again.
        clickable = true;
    }

    private void onToggleError(Throwable throwable) {
        clickable = true;
        throwable.printStackTrace();
    }

    //更新资讯详情的支持(supportCount)数量
    private void updateSupportCount() {
        // Example: a count of 0 followed by an unlike gives -1, which is clamped to 0 and shown as
        // "(0)".
        if (supportCount < 0) {
            supportCount = 0;
        }
        supportText.setText(getString(R.string.support) + "(" + supportCount + ")");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results to the share SDK callbacks that shareManager handles; this does nothing
        // before a detail has loaded.
        if (shareManager != null)
            shareManager.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the latest detail request so that its callbacks do not touch views after destroy.
        if (detailSubscription != null) {
            detailSubscription.unsubscribe();
        }
        if (shareManager != null) {
            // Released and cleared so a late onActivityResult skips it.
            shareManager.release();
            shareManager = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history, and leaves the page only when there is
        // none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            exitPage();
        }
    }

    @Override
    public void finish() {
        // Every exit, through back or the title bar, reports RESULT_OK with an empty Intent to a
        // caller that started this page for a result.
        setResult(RESULT_OK, new Intent());
        super.finish();
    }
}
