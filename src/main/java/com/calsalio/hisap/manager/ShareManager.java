/*
 * Wraps a third-party share dialog. A caller passes a web page model and a listener, and receives
 * success, failure or cancel on the UI thread. share stores the callback and builds the delegate,
 * an inner ICommonShareListener, the dialog and a proxy. showShareDialog needs the listener and
 * delegate built there, so share must come first. Picking a platform dismisses the dialog, copies
 * the model into a CommonShareWebpage and hands it to the delegate.
 */
package com.calsalio.hisap.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.hisap.model.ShareWebPageModel;
import com.calsalio.share.dialog.CommonShareDialog;
import com.calsalio.share.listener.ICommonShareListener;
import com.calsalio.share.manager.CommonShareOperate;
import com.calsalio.share.manager.CommonSharePlatform;
import com.calsalio.share.manager.HetThirdDelegate;
import com.calsalio.share.model.CommonShareWebpage;
import com.calsalio.share.utils.CommonShareProxy;
import com.calsalio.share.widget.ViewFlow;

import java.lang.reflect.Field;

/**
 * <p>描述：第三方分享管理</p>
 * 封装dialog，使用时只需要传递内容即可<br>
 * <p>
 */

public class ShareManager {

    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null.
     */
    Activity activity;
    /**
     * Replaced on every share call. After release sets it to null, outcomes are no longer
     * delivered.
     */
    OnShareListener callback;
    /**
     * Fetched from HetThirdDelegate.getInstance on each setupShare. release also uses it to tell
     * whether share has run.
     */
    HetThirdDelegate thirdDelegate;
    private CommonShareProxy shareProxy;
    private ICommonShareListener shareListener;
    private CommonShareDialog shareDialog;

    public ShareManager() {
    }

    public ShareManager(Activity activity) {
        this.activity = activity;
    }

    public CommonShareProxy getShareProxy() {
        return shareProxy;
    }

    /**
     * Forward the host Activity's onActivityResult here. Before share, or after release, the proxy
     * is null and the result is ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareProxy != null) {
            shareProxy.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void share(OnShareListener callback, ShareWebPageModel shareModel) {
        this.callback = callback;
        setupShare(shareModel);
    }

    private void setupShare(final ShareWebPageModel model) {
        thirdDelegate = HetThirdDelegate.getInstance();
        // Each share binds a new CommonShareOperate for the current activity to the delegate.
        thirdDelegate.setShareOperate(new CommonShareOperate(activity));
        // The listener captures model as final, so picking a platform shares the model from the
        // share call that built this listener.
        shareListener = new ICommonShareListener() {
            @Override
            public void onStartShare(CommonSharePlatform platform) {
                // Closing the dialog also sets shareDialog to null, so the next showShareDialog
                // builds a fresh one.
                dismissShareDialog();
                CommonShareWebpage shareWebpage = new CommonShareWebpage(platform);
                // This listener is set on the web page itself, so the share outcome comes back to
                // the callbacks below.
                shareWebpage.setUiListener(this);
                shareWebpage.setTitle(model.getTitle());
                shareWebpage.setDescription(model.getDescription());
                shareWebpage.setAppName(model.getAppName());
                shareWebpage.setTargetUrl(model.getTargetUrl());
                shareWebpage.setWebpageUrl(model.getWebpageUrl());
                shareWebpage.setImgUrl(model.getImgUrl());
                shareWebpage.setSharePlatform(platform);
                thirdDelegate.shareWebpage(shareWebpage);
            }

            @Override
            public void onShareSuccess(final CommonSharePlatform platform, final String msg) {
                // An outcome that arrives after the activity is gone or finishing is dropped
                // rather than posted.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Posting to the UI thread means the callback runs there whatever thread reports
                // the outcome. The callback field is read only when the runnable runs, so a
                // release in between suppresses it.
                activity.runOnUiThread(() -> notifyShareSuccess(platform, msg));
            }

            final void notifyShareSuccess(CommonSharePlatform platform, String msg) {
                if (callback != null) {
                    callback.onShareSuccess(platform, msg);
                }
            }

            @Override
            public void onShareFialure(final CommonSharePlatform platform, final String msg) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(() -> notifyShareFailure(platform, msg));
            }

            final void notifyShareFailure(CommonSharePlatform platform, String msg) {
                if (callback != null) {
                    callback.onShareFailure(platform, msg);
                }
            }

            @Override
            public void onShareCancel(final CommonSharePlatform platform, final String msg) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(() -> notifyShareCancel(platform, msg));
            }

            final void notifyShareCancel(CommonSharePlatform platform, String msg) {
                if (callback != null) {
                    callback.onShareCancel(platform, msg);
                }
            }
        };

        // The dialog is built after the listener exists, so it receives a non-null listener.
        shareDialog = new CommonShareDialog(activity, shareListener);
        shareProxy = new CommonShareProxy(activity);
        // Runs for each dialog built here or in showShareDialog, after that dialog exists.
        adjustViewFlowHeight();
    }

    /**
     * 展示分享弹框
     */
    public void showShareDialog() {
        // A fresh dialog is built only when none is currently held.
        if (shareDialog == null) {
            shareDialog = new CommonShareDialog(activity, shareListener);
            adjustViewFlowHeight();
        }
        // The delegate is set on each show, including when the dialog was built in setupShare.
        shareDialog.setShareManager(thirdDelegate);
        // An already visible dialog is not shown again.
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    public void dismissShareDialog() {
        // Dismisses only a visible dialog. A dialog that is held but hidden stays and is reused by
        // showShareDialog.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            shareDialog = null;
        }
    }

    /**
     * 通过反射将分享弹框中的shareViewPager强制设置为152dp高度
     */
    private void adjustViewFlowHeight() {
        // Needs a non-null shareDialog; both callers assign it just before calling.
        Class dialogClass = shareDialog.getClass();
        try {
            // getDeclaredField searches only the dialog's own runtime class, not its superclasses.
            // When the field is absent it throws NoSuchFieldException, which is caught below,
            // rather than returning null.
            Field shareViewPager = dialogClass.getDeclaredField("shareViewPager");
            if (shareViewPager != null) {
                shareViewPager.setAccessible(true);
                ViewFlow shareViewPagerObj = (ViewFlow) shareViewPager.get(shareDialog);
                ViewGroup.LayoutParams layoutParams = shareViewPagerObj.getLayoutParams();
                // The height is given in dp and converted to pixels for the activity's density
                // before it is set.
                layoutParams.height = DensityUtils.dp2px(activity, 152.0F);
                shareViewPagerObj.setLayoutParams(layoutParams);
                shareViewPager.set(shareDialog, shareViewPagerObj);
            }
        } catch (NoSuchFieldException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
    }

    public void release() {
        // Nothing to release when share was never called or release has already run.
        if (thirdDelegate == null)
            return;

        // Resources are released through the delegate before the references are cleared below.
        thirdDelegate.releaseResource();
        activity = null;
        shareListener = null;
        callback = null;
        shareDialog = null;
        thirdDelegate = null;
        shareProxy = null;
    }


    /**
     * Implemented by the caller of share. Methods are invoked on the UI thread, and only while the
     * activity is not finishing.
     */
    public interface OnShareListener {
        void onShareSuccess(CommonSharePlatform platform, String message);

        void onShareFailure(CommonSharePlatform platform, String message);

        void onShareCancel(CommonSharePlatform platform, String message);
    }

}
