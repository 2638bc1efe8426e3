/*
 * Sends a webpage share to a WeChat chat, WeChat moments, QQ, Qzone or Weibo through their SDKs
 * and turns each asynchronous result into success, failure or cancel. The page given to
 * shareWebpage is kept so that a later result can be reported to that page's listener with its
 * platform. Results come back three ways: qqListener for QQ and Qzone, which also needs
 * onActivityResult forwarded from the host activity; weiboResponse; and onWeixinResp, which is
 * called from outside. The activity is used both to start the SDKs and to read result messages.
 */
package com.calsalio.share.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calsalio.share.R;
import com.calsalio.share.listener.ICommonShareListener;
import com.calsalio.share.model.CommonShareWebpage;
import com.calsalio.share.model.ThirdPlatformKey;
import com.calsalio.share.utils.HetShareBridge;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.TextObject;
import com.sina.weibo.sdk.api.share.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 把网页分享到微信好友/朋友圈、QQ/QQ空间、新浪微博，结果交给网页的uiListener
 */
public class CommonShareOperate {

    private Activity activity;
    /**
     * Only the last shared page is kept, so any result is reported against whichever page was
     * shared most recently.
     */
    private CommonShareWebpage webpage;
    /**
     * Created on first QQ or Qzone share and reused after that.
     */
    private Tencent tencent;

    /**
     * QQ和QQ空间的分享结果
     */
    private final IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            onSuccess();
        }

        @Override
        public void onError(UiError uiError) {
            // A null error still counts as a failure, and it then takes the default failure
            // message.
            onFailure(uiError != null ? uiError.errorMessage : null);
        }

        @Override
        public void onCancel() {
            onCancelled();
        }
    };

    /**
     * 微博的分享结果：0 成功，1 取消，其余为失败；分享页（HetShareActivity）在前台时交给它
     */
    private final IWeiboHandler.Response weiboResponse = new IWeiboHandler.Response() {
        @Override
        public void onResponse(BaseResponse response) {
            HetShareBridge.WXCallback shareActivity = HetShareBridge.init().getWXCallback();
            // While the bridge's share activity handles Weibo responses and is not finishing, it
            // gets the raw response and nothing is reported from here.
            if (shareActivity instanceof IWeiboHandler.Response
                    && !((Activity) shareActivity).isFinishing()) {
                ((IWeiboHandler.Response) shareActivity).onResponse(response);
                return;
            }
            // Weibo codes: 0 is success, 1 is cancel, and anything else is failure with the SDK's
            // message.
            if (response.errCode == 0) {
                onSuccess();
            } else if (response.errCode == 1) {
                onCancelled();
            } else {
                onFailure(response.errMsg);
            }
        }
    };

    public CommonShareOperate(Activity activity) {
        this.activity = activity;
    }

    public void shareWebpage(CommonShareWebpage webpage) {
        this.webpage = webpage;
        // Only five platforms have a branch; any other value sends nothing and no callback
        // follows.
        switch (webpage.getSharePlatform()) {
            case WeixinFriend:
                shareToWeixin(webpage, SendMessageToWX.Req.WXSceneSession);
                break;
            case WeixinFriendCircle:
                shareToWeixin(webpage, SendMessageToWX.Req.WXSceneTimeline);
                break;
            case QQ_Friend:
                shareToQQ(webpage);
                break;
            case QQ_Zone:
                shareToQzone(webpage);
                break;
            case SinaWeibo:
                shareToSina(webpage);
                break;
            default:
                break;
        }
    }

    private void shareToWeixin(CommonShareWebpage webpage, int scene) {
        String appId = ThirdPlatformKey.getInstance().getWeixinAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        // The app id is registered before the request is sent.
        api.registerApp(appId);
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = webpage.getWebpageUrl();
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = webpage.getTitle();
        message.description = webpage.getDescription();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp keeps each request's transaction distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // No result comes back here; it arrives later through onWeixinResp.
        api.sendReq(req);
    }

    private Tencent getTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(ThirdPlatformKey.getInstance().getQQAppId(), activity);
        }
        return tencent;
    }

    private void shareToQQ(CommonShareWebpage webpage) {
        Bundle params = new Bundle();
        // QQ links to getTargetUrl, while the WeChat and Weibo paths use getWebpageUrl.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, webpage.getTitle());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, webpage.getDescription());
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, webpage.getTargetUrl());
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, webpage.getImgUrl());
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, webpage.getAppName());
        getTencent().shareToQQ(activity, params, qqListener);
    }

    private void shareToQzone(CommonShareWebpage webpage) {
        Bundle params = new Bundle();
        // Qzone takes a list of image URLs; with no image URL the list is sent empty.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, webpage.getTitle());
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, webpage.getDescription());
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, webpage.getTargetUrl());
        ArrayList<String> images = new ArrayList<>();
        if (webpage.getImgUrl() != null) {
            images.add(webpage.getImgUrl());
        }
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
        getTencent().shareToQzone(activity, params, qqListener);
    }

    private void shareToSina(CommonShareWebpage webpage) {
        IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(activity, ThirdPlatformKey.getInstance().getSinaAppKey());
        api.registerApp();
        TextObject textObject = new TextObject();
        // Weibo gets plain text only. For example, title A, description B and a URL give "A B "
        // followed by the URL, and a null field appears as the word null.
        textObject.text = webpage.getTitle() + " " + webpage.getDescription() + " " + webpage.getWebpageUrl();
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = textObject;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        api.sendRequest(activity, request, weiboResponse);
    }

    /**
     * 微信分享回包（WXEntryActivity经CommonShareDialog.wxOnResp转来）：0 成功，-2 取消，其余为失败
     */
    public void onWeixinResp(BaseResp resp) {
        // WeChat codes: 0 is success, -2 is cancel, and anything else is failure with the SDK's
        // message.
        if (resp.errCode == 0) {
            onSuccess();
        } else if (resp.errCode == -2) {
            onCancelled();
        } else {
            onFailure(resp.errStr);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a QQ or Qzone share started by this instance has a pending result to route to
        // qqListener.
        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    public void release() {
        // Once webpage is null, listener() returns null, so any result arriving later is dropped
        // without touching the cleared activity.
        tencent = null;
        webpage = null;
        activity = null;
    }

    private ICommonShareListener listener() {
        // Both the listener and the platform come from the page currently held, so they always
        // refer to the same share.
        return webpage != null ? webpage.getUiListener() : null;
    }

    private CommonSharePlatform platform() {
        return webpage != null ? webpage.getSharePlatform() : null;
    }

    private void onSuccess() {
        ICommonShareListener listener = listener();
        if (listener != null) {
            listener.onShareSuccess(platform(), activity.getString(R.string.share_result_success));
        }
    }

    private void onFailure(String msg) {
        ICommonShareListener listener = listener();
        if (listener != null) {
            // Falls back to the stored failure text when the SDK gives no message.
            listener.onShareFialure(platform(), msg != null ? msg : activity.getString(R.string.share_result_failure));
        }
    }

    private void onCancelled() {
        ICommonShareListener listener = listener();
        if (listener != null) {
            listener.onShareCancel(platform(), activity.getString(R.string.share_result_cancel));
        }
    }
}
