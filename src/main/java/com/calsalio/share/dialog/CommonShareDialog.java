/*
 * Shows a bottom share sheet whose entries depend on the platform configs stored through
 * HetShareDBHelper. The entries are paged by CommoShareViewAdapter inside a ViewFlow, and tapping
 * one passes its platform to the listener's onStartShare; the cancel button only dismisses. The
 * static wxOnResp sends a WeChat response to the share operation held by the HetThirdDelegate
 * singleton and then closes the bridge's share activity.
 */
package com.calsalio.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.calsalio.share.R;
import com.calsalio.share.adapter.CommoShareViewAdapter;
import com.calsalio.share.db.HetShareDBHelper;
import com.calsalio.share.listener.ICommonShareListener;
import com.calsalio.share.manager.CommonShareOperate;
import com.calsalio.share.manager.CommonSharePlatform;
import com.calsalio.share.manager.HetThirdDelegate;
import com.calsalio.share.model.CommonShareItemModel;
import com.calsalio.share.model.config.QQShareModel;
import com.calsalio.share.model.config.SinaShareModel;
import com.calsalio.share.model.config.WXShareModel;
import com.calsalio.share.utils.HetShareBridge;
import com.calsalio.share.widget.CircleFlowIndicator;
import com.calsalio.share.widget.ViewFlow;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部分享弹框：列出已注册的平台，点击后交给ICommonShareListener.onStartShare
 */
public class CommonShareDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private ICommonShareListener shareListener;
    private HetThirdDelegate shareManager;
    private ViewFlow shareViewPager;
    private CircleFlowIndicator mIndicator;

    public CommonShareDialog(Activity activity, ICommonShareListener shareListener) {
        super(activity, R.style.share_dialog_style);
        this.activity = activity;
        this.shareListener = shareListener;
        // 视图在构造时建好，调用者可在show之前调整（ShareManager改shareViewPager的高度）
        setContentView(R.layout.common_share_dialog);
        // The views are found before initItems runs, because it fills them.
        shareViewPager = (ViewFlow) findViewById(R.id.share_viewpager);
        mIndicator = (CircleFlowIndicator) findViewById(R.id.share_flow_indicator);
        ((Button) findViewById(R.id.cancel_share)).setOnClickListener(this);
        initItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show, so the window is placed at the bottom, full width and
        // as tall as its content.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setShareManager(HetThirdDelegate shareManager) {
        this.shareManager = shareManager;
    }

    /**
     * 微信回包（WXEntryActivity）：交给当前分享的结果回调，并关闭分享页
     */
    public static void wxOnResp(BaseResp baseResp) {
        CommonShareOperate operate = HetThirdDelegate.getInstance().getShareOperate();
        // The null check means a response that arrives with no operation registered is dropped,
        // but the activity is still closed below.
        if (operate != null) {
            operate.onWeixinResp(baseResp);
        }
        HetShareBridge.WXCallback callback = HetShareBridge.init().getWXCallback();
        if (callback != null) {
            // Closes the bridge's share page whether or not an operation got the response.
            callback.finishActivity();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_share) {
            dismiss();
        }
    }

    private void initItems() {
        List<CommonShareItemModel> items = new ArrayList<>();
        // A missing config leaves out that platform's entries; entries are added in a fixed order,
        // five ifs giving at most five of them.
        WXShareModel wx = HetShareDBHelper.select(activity, WXShareModel.class);
        QQShareModel qq = HetShareDBHelper.select(activity, QQShareModel.class);
        SinaShareModel sina = HetShareDBHelper.select(activity, SinaShareModel.class);
        // One WeChat or QQ config yields two separate entries, each with its own flag.
        if (wx != null && wx.isDoShare()) {
            items.add(item(R.string.share_plat_wechat, R.drawable.common_share_logo_wechat, CommonSharePlatform.WeixinFriend));
        }
        if (wx != null && wx.isDoMomentsShare()) {
            items.add(item(R.string.share_plat_wechatmoments, R.drawable.common_share_logo_wechatmoments, CommonSharePlatform.WeixinFriendCircle));
        }
        if (qq != null && qq.isDoShare()) {
            items.add(item(R.string.share_plat_qq, R.drawable.common_share_logo_qq, CommonSharePlatform.QQ_Friend));
        }
        if (qq != null && qq.isDoQQZoneShare()) {
            items.add(item(R.string.share_plat_qqzone, R.drawable.common_share_logo_qzone, CommonSharePlatform.QQ_Zone));
        }
        if (sina != null && sina.isDoShare()) {
            items.add(item(R.string.share_plat_sina, R.drawable.common_share_logo_sinaweibo, CommonSharePlatform.SinaWeibo));
        }
        shareViewPager.setAdapter(new CommoShareViewAdapter(activity, items));
        // The indicator shows only for more than one page of eight; with at most five entries here
        // it stays GONE.
        mIndicator.setVisibility(items.size() > 8 ? View.VISIBLE : View.GONE);
    }

    /**
     * The platform is final so the anonymous click listener can capture it.
     */
    private CommonShareItemModel item(int title, int icon, final CommonSharePlatform platform) {
        CommonShareItemModel model = new CommonShareItemModel();
        model.setmShareTitle(activity.getString(title));
        model.setmShareDrawable(activity.getResources().getDrawable(icon));
        model.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a click does nothing, and the dialog is not dismissed here in
                // either case.
                if (shareListener != null) {
                    shareListener.onStartShare(platform);
                }
            }
        });
        return model;
    }
}
