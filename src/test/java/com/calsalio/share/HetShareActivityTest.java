/*
 * Sets up the share delegate with WeChat, QQ and Weibo, a plain activity as the share host, and a
 * listener that builds a web page share when a platform is picked and appends each outcome to a
 * list. Each test opens the share screen through show, builds the activity from the intent show
 * started, and taps grid items by title; idling the main looper runs the share before the checks.
 * tearDown removes the listener and releases the delegate's resources.
 */
package com.calsalio.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calsalio.share.dialog.CommonShareDialog;
import com.calsalio.share.dialog.HetShareActivity;
import com.calsalio.share.listener.ICommonShareListener;
import com.calsalio.share.manager.CommonShareOperate;
import com.calsalio.share.manager.CommonSharePlatform;
import com.calsalio.share.manager.HetThirdDelegate;
import com.calsalio.share.model.CommonShareWebpage;
import com.calsalio.share.utils.HetShareBridge;
import com.calsalio.share.widget.ViewFlow;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share screen lists the registered platforms; a tap hands the app's web page to the
 * WeChat, QQ or Weibo stand-in, which reports it shared, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class HetShareActivityTest {
    Activity host;
    /**
     * Each outcome is appended as the platform followed by its message, so tests compare the whole
     * list as one string.
     */
    final List<String> results = new ArrayList<>();

    /** the app's share listener: builds the page when a platform is picked, hears the result */
    final ICommonShareListener app = new ICommonShareListener() {
        @Override
        public void onStartShare(CommonSharePlatform platform) {
            // The page is tied to the picked platform, and setting this listener on it sends the
            // outcome back into results.
            CommonShareWebpage page = new CommonShareWebpage(platform);
            page.setUiListener(this);
            page.setTitle("News");
            page.setDescription("Today");
            page.setAppName("hisap");
            page.setTargetUrl("http://127.0.0.1/news/1");
            page.setWebpageUrl("http://127.0.0.1/news/1");
            HetThirdDelegate.getInstance().shareWebpage(page);
        }

        @Override
        public void onShareSuccess(CommonSharePlatform platform, String msg) {
            results.add(platform + " " + msg);
        }

        @Override
        public void onShareFialure(CommonSharePlatform platform, String msg) {
            results.add(platform + " failed " + msg);
        }

        @Override
        public void onShareCancel(CommonSharePlatform platform, String msg) {
            results.add(platform + " cancelled");
        }
    };

    @Before
    public void setUp() {
        // The three platforms registered here decide which items the share screen lists.
        new HetThirdDelegate.Builder(RuntimeEnvironment.getApplication())
                .registerWeixin("wx0001", "wx-secret")
                .registerQQ("1105000001", "qq-secret")
                .registerSina("3000000001", "http://127.0.0.1/callback")
                .create();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        HetThirdDelegate.getInstance().setShareOperate(new CommonShareOperate(host));
        HetShareBridge.init().addShareListener(app);
    }

    @After
    public void tearDown() {
        HetShareBridge.init().removeShareListener(app);
        HetThirdDelegate.getInstance().releaseResource();
    }

    HetShareActivity openShareScreen() {
        // show only starts the screen from host; the started intent is recorded, so the test
        // builds the activity from it and idles for its posted work.
        HetShareActivity.show(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        HetShareActivity screen = Robolectric.buildActivity(HetShareActivity.class, started).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static List<String> itemTitles(HetShareActivity screen) {
        // Titles come from the grid the ViewFlow currently shows, in child order.
        GridView page = (GridView) ((ViewFlow) screen.findViewById(R.id.share_viewpager)).getSelectedView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            titles.add(((TextView) page.getChildAt(i).findViewById(R.id.share_item_title)).getText().toString());
        }
        return titles;
    }

    static void tap(HetShareActivity screen, String title) {
        GridView page = (GridView) ((ViewFlow) screen.findViewById(R.id.share_viewpager)).getSelectedView();
        // The item is found by the index of its title on the shown page, then clicked.
        View item = page.getChildAt(itemTitles(screen).indexOf(title));
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeredPlatformsAreListedInOrder() {
        HetShareActivity screen = openShareScreen();
        // All five titles sit on the shown page in this order, and the page indicator stays
        // hidden.
        assertEquals("[朋友圈, 微信, QQ, QQ空间, 新浪微博]", itemTitles(screen).toString());
        assertEquals(View.GONE, screen.findViewById(R.id.share_flow_indicator).getVisibility());
    }

    @Test
    public void weixinShareIsAnsweredThroughTheEntryActivityAndCloses() {
        HetShareActivity screen = openShareScreen();
        tap(screen, "朋友圈");

        // The recorded WeChat request carries the page's title and URL, with scene 1.
        assertEquals("News", WXAPIFactory.lastShared.title);
        assertEquals("http://127.0.0.1/news/1", WXAPIFactory.lastShared.mediaObject.webpageUrl);
        assertEquals(1, WXAPIFactory.lastSharedScene);
        // WeChat answers through the app's WXEntryActivity, which hands the answer to the share dialog
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only responses matter here, so onReq is left empty and onResp passes the answer to the
        // share dialog.
        WXAPIFactory.createWXAPI(host, "wx0001", true).handleIntent(answer, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                CommonShareDialog.wxOnResp(resp);
            }
        });
        // One success is recorded for WeixinFriendCircle, and the share screen finishes
        // afterwards.
        assertEquals("[WeixinFriendCircle 分享成功]", results.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void qqAndWeiboReportShared() {
        // The first screen is left open while a second is opened for Weibo; results keep both
        // outcomes in tap order.
        tap(openShareScreen(), "QQ");
        assertEquals("News", Tencent.lastShared.getString("title"));

        HetShareActivity screen = openShareScreen();
        tap(screen, "新浪微博");
        // Weibo's text starts with title, description and URL joined by single spaces.
        assertTrue(IWeiboShareAPI.lastShared.startsWith("News Today http://127.0.0.1/news/1"));
        assertEquals("[QQ_Friend 分享成功, SinaWeibo 分享成功]", results.toString());
        assertTrue(screen.isFinishing());
    }
}
