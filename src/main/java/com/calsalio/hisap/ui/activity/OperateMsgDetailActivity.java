/*
 * Shows one message as a web page in a WebView and offers to share it. launch passes the message
 * id as an extra, and initData reads it, wires the title bar, loads the page and then fetches the
 * message bean. shareUrl is built in loadWebPage before the fetch is subscribed, so it is already
 * set whenever onMessageLoaded calls share. The ShareManager exists only after a successful fetch;
 * until then, the share button shows a failure toast. onDestroy cancels the fetch and releases the
 * manager.
 */
package com.calsalio.hisap.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.R;
import com.calsalio.hisap.api.MessageApi;
import com.calsalio.hisap.manager.HostManager;
import com.calsalio.hisap.manager.ShareManager;
import com.calsalio.hisap.model.ShareWebPageModel;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.share.manager.CommonSharePlatform;
import com.calsalio.ui.sdk.CommonToast;

import rx.Subscription;

public class OperateMsgDetailActivity extends BaseActivity {
    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(OperateMsgDetailActivity.this, R.layout.activity_operatemsg_detail, null);
    }

    private int messageId;
    private MessageBean message;
    private Subscription messageSubscription;


    public static final String EXTRA_MESSAGE_ID = "message_id";

    /**
     * @param cxt  上下文
     * @param data extra携带的参数
     */
    public static void launch(Context cxt, int data) {
        Intent intent = new Intent(cxt, OperateMsgDetailActivity.class);
        Bundle bundle = new Bundle();
        // The int is boxed to an Integer, which getIntExtra reads back in initData.
        bundle.putSerializable(EXTRA_MESSAGE_ID, data);
        intent.putExtras(bundle);
        cxt.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing extra yields id 0.
        messageId = getIntent().getIntExtra(EXTRA_MESSAGE_ID, 0);
        mTitleView.setTitleText(getString(R.string.msgDetail));
        mTitleView.setRightOnClickListener(this::onShareClick, R.mipmap.ic_title_share);
        mTitleView.setLeftOnClickListener(this::onBackClick);
        loadWebPage();
        messageSubscription = MessageApi.getInstance().getMessage(messageId)
                .subscribe(this::onMessageLoaded, OperateMsgDetailActivity::onLoadError);
    }

    private void onShareClick(View view) {
        if (shareManager != null) {
            shareManager.showShareDialog();
        }else {
            CommonToast.showMessage(OperateMsgDetailActivity.this, getString(R.string.share_fail));
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onMessageLoaded(ApiResult apiResult) {
        // Only code 0 with non-null data enables sharing; any other result leaves shareManager
        // null.
        if (apiResult != null && apiResult.getCode() == 0) {
            message = (MessageBean) apiResult.getData();
            if (message != null) {
                share();
            }
        }
    }

    private static void onLoadError(Throwable error) {
        // Errors are only printed, with no retry, so sharing stays unavailable.
        error.printStackTrace();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage() {
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setJavaScriptEnabled(true);
        // Mixed content mode is available from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // shareUrl is kept without the access token; the token is appended only to the URL loaded
        // here, so the shared links do not carry it.
        shareUrl = HostManager.getInstance().buildCmsUrl("/manages/mobile/cHousehold/cOperation/page/index.html?") +
                "messageId=" + messageId + "&appId=YOUR_APP_ID";
        webview.loadUrl(shareUrl
                + "&accessToken=" + TokenManager.getInstance().getAuthModel().getAccessToken());
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load.
                handler.cancel();
            }
        });
    }

    private ShareManager shareManager;
    private String shareUrl;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only after share has created the manager.
        if (shareManager != null) {
            shareManager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops onMessageLoaded from running after the activity is destroyed.
        if (messageSubscription != null) {
            messageSubscription.unsubscribe();
        }
        if (shareManager != null) {
            shareManager.release();
            // Nulled so that a later onActivityResult or share click sees no manager.
            shareManager = null;
        }
    }

    private void share() {
        shareManager = new ShareManager(this);

        // Both link fields get shareUrl with the appSchemes suffix; an empty picture URL falls
        // back to the logo path on the CMS host.
        ShareWebPageModel model = new ShareWebPageModel(
                message.getTitle(),
                message.getSummary(),
                getString(R.string.app_name),
                shareUrl + "&appSchemes=examplecappliances",
                shareUrl + "&appSchemes=examplecappliances",
                (TextUtils.isEmpty(message.getPictureUrl()) ? HostManager.getInstance().buildCmsUrl("/manages/mobile/cHousehold/wiseHome/static/img/logo.png") : message.getPictureUrl()));

        shareManager.share(new ShareManager.OnShareListener() {
            @Override
            public void onShareSuccess(CommonSharePlatform type, String msg) {
                // Success and failure both dismiss the dialog and toast the returned message,
                // while cancel only dismisses.
                shareManager.dismissShareDialog();
                tips(msg);
            }

            @Override
            public void onShareFailure(CommonSharePlatform type, String msg) {
                shareManager.dismissShareDialog();
                tips(msg);
            }

            @Override
            public void onShareCancel(CommonSharePlatform type, String msg) {
                shareManager.dismissShareDialog();
            }
        }, model);
    }

}
