/*
 * Shows a share picker as an activity. It reads per-platform switches and order ids from the share
 * database and builds one grid item for each enabled WeChat, QQ and Weibo target. A tap is passed
 * to the listeners registered on the shared HetShareBridge. Sina Weibo items go through OAuth
 * first, reusing a stored token while it is still valid. The platform picked last is kept in
 * mSharePlatform so later result callbacks can say which target they belong to. Each result method
 * dismisses the loading dialog, finishes the activity and then notifies every listener.
 */
package com.calsalio.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.calsalio.share.R;
import com.calsalio.share.adapter.CommoShareViewAdapter;
import com.calsalio.share.db.HetShareDBHelper;
import com.calsalio.share.listener.ICommonShareListener;
import com.calsalio.share.manager.CommonSharePlatform;
import com.calsalio.share.manager.HetThirdDelegate;
import com.calsalio.share.model.CommonShareItemModel;
import com.calsalio.share.model.config.QQShareModel;
import com.calsalio.share.model.config.SinaShareModel;
import com.calsalio.share.model.config.WXShareModel;
import com.calsalio.share.utils.AccessTokenKeeper;
import com.calsalio.share.utils.CommonShareProxy;
import com.calsalio.share.utils.HetShareBridge;
import com.calsalio.share.widget.CircleFlowIndicator;
import com.calsalio.share.widget.ViewFlow;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the cancel button, as the WeChat callback target set on the
 * bridge in initParams, and as the Weibo response handler whose onResponse maps result codes to
 * outcomes.
 */
public class HetShareActivity extends Activity implements View.OnClickListener, HetShareBridge.WXCallback, IWeiboHandler.Response {

    public static final String TAG = "HetShareActivity";
    private HetThirdDelegate mShareManager;
    /**
     * Taken from the bridge in initParams; start, success, failure and cancel events are broadcast
     * to every entry, and a null or empty list means nobody is told.
     */
    private List<ICommonShareListener> mShareListener;
    private HetShareBridge mShareBridge;
    private CommonShareProxy mShareProxy;
    private List<GridView> shareViewList = new ArrayList<>();
    private ViewFlow shareViewPager;
    private Button mBtnCancel;
    private Context mContext;
    private SsoHandler mSsoHandler;
    private CommoShareViewAdapter mShareViewAdapter;
    private CircleFlowIndicator mIndicator;
    /**
     * Grid items in display order; readConfigModels rebuilds it from scratch and gives it to the
     * adapter, so afterwards it holds only enabled platforms.
     */
    private List<CommonShareItemModel> shareItemModels = new ArrayList<>();
    private int mAnimIn;
    private int mAnimOut;
    /**
     * Target of the most recent startShare call, read by the result callbacks; it stays null until
     * startShare runs once in this activity.
     */
    private CommonSharePlatform mSharePlatform;
    /**
     * Loading dialog currently shown, or null; set by showLoading and cleared by dismissLoading.
     */
    private Dialog mLoading;

    /**
     * new sina AccessToken
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * 微博授权信息
     */
    private AuthInfo mAuthInfo;
    /**
     * Permission scope sent to Weibo when authToSina builds its AuthInfo.
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";


    /**
     * Launches the picker with no extras, because all configuration comes from the database and
     * the bridge.
     */
    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, HetShareActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.common_share_dialog);
        // initView must run before initParams, because readConfigModels ends in initGridView,
        // which uses the pager and indicator looked up here.
        initView();
        initParams(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still showing so it does not outlive the activity's window, which
        // Android reports as a leaked window.
        dismissLoading();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed, such as those on the area around the panel, close
        // the picker.
        finish();
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from third-party screens started for sharing are passed on to the proxy, which
        // handles them.
        mShareProxy.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 微博分享结果：0 成功，1 取消，其余为失败
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Each branch reports against mSharePlatform, the target recorded by the last startShare
        // call.
        switch (baseResp.errCode) {
            case 0:
                shareSuccess(mSharePlatform, getString(R.string.share_result_success));
                break;
            case 1:
                cancelShare(mSharePlatform, getString(R.string.share_result_cancel));
                break;
            default:
                shareFailure(mSharePlatform, getString(R.string.share_result_failure));
                break;
        }
    }
    private void initParams(Bundle savedInstanceState) {
        mShareBridge = HetShareBridge.init();
        mShareBridge.setWXCallback(this);
        mShareManager = mShareBridge.getShareManager();
        mShareListener = mShareBridge.getShareListeners();
        mShareProxy = new CommonShareProxy(this);
        shareViewList.clear();
        readConfigModels();
    }

    private void initView() {
        mBtnCancel = (Button) findViewById(R.id.cancel_share);
        mBtnCancel.setOnClickListener(this);
        shareViewPager = (ViewFlow) findViewById(R.id.share_viewpager);
        mIndicator = (CircleFlowIndicator) findViewById(R.id.share_flow_indicator);
    }


    public void onClick(View v) {
        if (v.getId() == R.id.cancel_share) {
            finish();
        }
    }
    private void readConfigModels() {
        // Each model holds the enable switches and order ids for one vendor; all three are read
        // before the item list is touched.
        WXShareModel wxShare = HetShareDBHelper.select(mContext, WXShareModel.class);
        QQShareModel qqShare = HetShareDBHelper.select(mContext, QQShareModel.class);
        SinaShareModel sinaShare = HetShareDBHelper.select(mContext, SinaShareModel.class);
        CommonShareItemModel wxShareModel = new CommonShareItemModel();
        CommonShareItemModel wxMomentShareModel = new CommonShareItemModel();
        CommonShareItemModel qqShareModel = new CommonShareItemModel();
        CommonShareItemModel qqzoneShareModel = new CommonShareItemModel();
        CommonShareItemModel sinaShareModel = new CommonShareItemModel();

        // Seeds the list with all five items in a fixed default order, so each later remove finds
        // its item.
        initSharePlatform(wxShareModel, wxMomentShareModel, qqShareModel, qqzoneShareModel, sinaShareModel);

        if (wxShare.isDoShare()) {
            wxShareModel.setmShareTitle(getString(R.string.share_plat_wechat));
            wxShareModel.setmShareDrawable(getItemDrawable(R.drawable.common_share_logo_wechat));
            wxShareModel.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startShare(CommonSharePlatform.WeixinFriend);
                }
            });
            // Removing and then inserting moves the item to its configured index; List.add(index)
            // throws IndexOutOfBoundsException for an id below zero or above the current size.
            // Example with order id 0: [moments, wx, zone, qq, sina] becomes [moments, zone, qq,
            // sina], then [wx, moments, zone, qq, sina].
            shareItemModels.remove(wxShareModel);
            shareItemModels.add(Integer.valueOf(wxShare.getWxOrderId()), wxShareModel);
        } else {
            // A disabled platform is dropped, which also shifts the indices that later insertions
            // are counted against.
            shareItemModels.remove(wxShareModel);
        }

        if (wxShare.isDoMomentsShare()) {
            wxMomentShareModel.setmShareTitle(getString(R.string.share_plat_wechatmoments));
            wxMomentShareModel.setmShareDrawable(getItemDrawable(R.drawable.common_share_logo_wechatmoments));
            wxMomentShareModel.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startShare(CommonSharePlatform.WeixinFriendCircle);
                }
            });
            shareItemModels.remove(wxMomentShareModel);
            // Moments is placed using the WeChat order id as well, not an id of its own.
            shareItemModels.add(Integer.valueOf(wxShare.getWxOrderId()), wxMomentShareModel);
        } else {
            shareItemModels.remove(wxMomentShareModel);
        }

        if (qqShare.isDoShare()) {
            qqShareModel.setmShareTitle(getString(R.string.share_plat_qq));
            qqShareModel.setmShareDrawable(getItemDrawable(R.drawable.common_share_logo_qq));
            qqShareModel.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startShare(CommonSharePlatform.QQ_Friend);
                }
            });

            shareItemModels.remove(qqShareModel);
            shareItemModels.add(Integer.valueOf(qqShare.getQqOrderId()), qqShareModel);
        } else {
            shareItemModels.remove(qqShareModel);
        }

        if (qqShare.isDoQQZoneShare()) {
            qqzoneShareModel.setmShareTitle(getString(R.string.share_plat_qqzone));
            qqzoneShareModel.setmShareDrawable(getItemDrawable(R.drawable.common_share_logo_qzone));
            qqzoneShareModel.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startShare(CommonSharePlatform.QQ_Zone);
                }
            });
            shareItemModels.remove(qqzoneShareModel);
            shareItemModels.add(Integer.valueOf(qqShare.getQqZoneOrderId()), qqzoneShareModel);
        } else {
            shareItemModels.remove(qqzoneShareModel);
        }
        // Weibo is placed by getShareId, and its click runs authorization before any share starts.
        if (sinaShare.isDoShare()) {
            sinaShareModel.setmShareTitle(getString(R.string.share_plat_sina));
            sinaShareModel.setmShareDrawable(getItemDrawable(R.drawable.common_share_logo_sinaweibo));
            sinaShareModel.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    authToSina();
                }
            });
            shareItemModels.remove(sinaShareModel);
            shareItemModels.add(Integer.valueOf(sinaShare.getShareId()), sinaShareModel);
        } else {
            shareItemModels.remove(sinaShareModel);
        }
        // The grid is built only after every insert and removal, so the adapter sees the final
        // order.
        initGridView();
    }
    private void authToSina() {
        /**
         * 微博OAuth直接授权和 SSOAuth授权
         */
        mAuthInfo = new AuthInfo(mContext, mShareManager.getSinaAppKey(),
                mShareManager.getSinaRedirectUrl(), SCOPE);
        // 单点授权放到onclick事件中
        mSsoHandler = new SsoHandler((Activity) mContext, mAuthInfo);
        mShareManager.setSsoHandler(mSsoHandler);
        // A stored token that is still valid skips the OAuth round trip and shares at once;
        // otherwise authorize asks the user, and sharing starts only after a valid token comes
        // back.
        if (AccessTokenKeeper.readAccessToken(mContext).isSessionValid()) {
            startShare(CommonSharePlatform.SinaWeibo);
        } else {
            mSsoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle bundle) {
                    // 通过 Bundle 解析 Token
                    mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                    if (mAccessToken.isSessionValid()) {
                        // 保存 Token
                        AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
                        // 触发分享事件
                        startShare(CommonSharePlatform.SinaWeibo);
                    } else {
                        // 获取错误 CODE
                        String errorCode = bundle.getString("code");
                        // The message is the Weibo cancel text with the returned code appended;
                        // mSharePlatform is whatever the last startShare set, so on a first
                        // attempt it can be null.
                        shareFailure(mSharePlatform, getString(R.string.share_result_sina_canel)
                                + errorCode);
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    shareFailure(mSharePlatform, e.getMessage());
                }

                @Override
                public void onCancel() {
                    Log.e("sinaShare", "ssoHandler,,onCancel");
                    cancelShare(mSharePlatform, getString(R.string.share_result_sina_canel));
                }
            });
        }
    }

    private void initGridView() {
        mShareViewAdapter = new CommoShareViewAdapter(mContext, shareItemModels);
        shareViewPager.setAdapter(mShareViewAdapter);
        // With four or fewer items the pager height is set to 200; LayoutParams heights are raw
        // pixels, so the size on screen varies with display density.
        if (shareItemModels.size() <= 4) {
            ViewGroup.LayoutParams layoutParams = shareViewPager.getLayoutParams();
            layoutParams.height = 200;
            shareViewPager.setLayoutParams(layoutParams);
        }
        // The page indicator is shown only when there are more than eight items; for example, five
        // items keep it hidden and nine make it visible.
        if (shareItemModels.size() <= 8) {
            mIndicator.setVisibility(View.GONE);
        } else {
            mIndicator.setVisibility(View.VISIBLE);
        }

    }

    private void initSharePlatform(CommonShareItemModel wxShareModel,
                                   CommonShareItemModel wxMomentShareModel, CommonShareItemModel qqShareModel,
                                   CommonShareItemModel qqzoneShareModel, CommonShareItemModel sinaShareModel) {

        // Clearing first keeps a repeat call from leaving duplicate entries.
        shareItemModels.clear();
        shareItemModels.add(wxMomentShareModel);
        shareItemModels.add(wxShareModel);
        shareItemModels.add(qqzoneShareModel);
        shareItemModels.add(qqShareModel);
        shareItemModels.add(sinaShareModel);
    }

    /**
     * Only records the platform and notifies listeners; the send itself is left to them. The
     * loading dialog appears only when the bridge asks for it.
     */
    private void startShare(CommonSharePlatform type) {
        if (mShareBridge.isShowLoading()) {
            showLoading("startShare……");
        }
        // Set before the listeners run, so results reported back to this activity refer to this
        // platform.
        mSharePlatform = type;
        if(mShareListener != null && mShareListener.size() > 0) {
            for (ICommonShareListener listener : mShareListener) {
                listener.onStartShare(type);
            }
        }
    }

    private void shareSuccess(CommonSharePlatform type, String msg) {
        // All three result methods share this order: dismiss, finish, notify. Calling finish only
        // schedules teardown, so the listeners below still run.
        dismissLoading();
        finish();
        if(mShareListener != null && mShareListener.size() > 0) {
            for (ICommonShareListener listener : mShareListener) {
                listener.onShareSuccess(type, msg);
            }
        }
    }

    private void shareFailure(CommonSharePlatform type, String msg) {
        dismissLoading();
        finish();
        if(mShareListener != null && mShareListener.size() > 0) {
            for (ICommonShareListener listener : mShareListener) {
                listener.onShareFialure(type, msg);
            }
        }
    }
    private void cancelShare(CommonSharePlatform type, String msg) {
        dismissLoading();
        finish();
        if(mShareListener != null && mShareListener.size() > 0) {
            for (ICommonShareListener listener : mShareListener) {
                listener.onShareCancel(type, msg);
            }
        }
    }
    private Drawable getItemDrawable(@DrawableRes int src) {
        return mContext.getResources().getDrawable(src);
    }

    private void showLoading(String msg) {
        // A dialog supplied by the bridge is used first; a plain ProgressDialog is created only
        // when the bridge returns null.
        mLoading = mShareBridge.getLoadingDialog();
        if (mLoading == null) {
            mLoading = new ProgressDialog(this);
        }
        // The check keeps repeated startShare calls from showing the same dialog twice.
        if (!mLoading.isShowing()) {
            mLoading.show();
        }
    }

    private void dismissLoading() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
            // Clearing the field makes the next showLoading fetch the dialog from the bridge
            // again; a dialog that is not showing keeps its reference.
            mLoading = null;
        }
    }

    public void finishActivity() {
        // The isFinishing check skips a second finish while the activity is already closing.
        if (!this.isFinishing())
            finish();
    }
}
