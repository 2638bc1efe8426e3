/*
 * Static helpers that adjust the layout around the status bar on KitKat (API 19) and later, and do
 * nothing on older versions. Most set the translucent-status flag so the window draws under the
 * status bar. They then either push the content view down by the status bar height with a top
 * margin, or colour a view that sits in that area. Each passed view must have MarginLayoutParams,
 * because its layout params are cast to that type.
 */
package com.calsalio.hisap.manager;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.hisap.R;

/**
 * 安卓设置总控制类 ===
 */
public class BuildManager {
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * True on API 18 and later.
     */
    public static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    @NonNull
    public static void applyStatusBarPadding(Activity activity, View parentView) {
        //判断安卓版本是否为KitKat(19)及以上
        if (isKitKatOrLater()) {
            Window window = activity.getWindow(); //设置透明状态栏
            // With a translucent status bar, content starts at the top of the screen; the margin
            // below keeps it from sitting under the status bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //height between transparent layer and status bar
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parentView.getLayoutParams();
            // The top margin equals the status bar height, e.g. a 72px bar gives a 72px margin.
            params.setMargins(0, ScreenUtils.getStatusBarHeight(activity), 0, 0); //上边距与状态栏高度一致
        }
    }

    /**
     * 若使用透明状态栏，给背景View设置黑色背景，并让内容留出状态栏高度
     *
     * @param activity
     */
    @NonNull
    public static void applyStatusBarPaddingWithBackground(Activity activity, View parentView, View backgroundView) {
        //判断安卓版本是否为KitKat(19)及以上
        if (isKitKatOrLater()) {
            Window window = activity.getWindow(); //设置透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The background view is optional; when it is null the margin is still applied.
            if (backgroundView != null) {
                backgroundView.setBackgroundResource(R.color.black);
            }
            //height between transparent layer and status bar
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parentView.getLayoutParams();
            params.setMargins(0, ScreenUtils.getStatusBarHeight(activity), 0, 0); //上边距与状态栏高度一致
        }
    }

    /**
     * 若使用透明状态栏，给状态栏添加颜色
     *
     * @param activity
     */
    @NonNull
    public static void addStatusBarView(Activity activity) {
        //判断安卓版本是否为KitKat(19)及以上
        if (isKitKatOrLater()) {
            Window window = activity.getWindow(); //设置透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
            View statusBarView = new View(window.getContext());
            int statusBarHeight = ScreenUtils.getStatusBarHeight(window.getContext());
            // FrameLayout params with TOP gravity place the new view over the status bar area at
            // the top of the decor view.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight);
            layoutParams.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.setBackgroundColor(activity.getResources().getColor(R.color.black));
            // A new view is added on every call, so calling twice stacks two bars.
            decorViewGroup.addView(statusBarView);
        }
    }


    @NonNull
    public static void applyStatusBarColor(Activity activity, View transparentLayer, View parentView, int colorId) {
        //判断安卓版本是否为KitKat(19)及以上
        if (isKitKatOrLater()) {
            // Unlike the other helpers, this one does not set the translucent flag and relies on
            // the caller having done so.
            transparentLayer.setBackgroundColor(activity.getResources().getColor(colorId));//设置状态栏背景颜色
            // For black, the coloured layer is moved below the status bar and the content gets no
            // margin; for any other colour, the layer stays at the top and the content is pushed
            // down by the status bar height.
            if (R.color.black == colorId) {
                //透明层留出状态栏高度
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) transparentLayer.getLayoutParams();
                params.setMargins(0, ScreenUtils.getStatusBarHeight(activity), 0, 0);
                //内容区域不留间隙
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) parentView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                //透明层不留间隙
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) transparentLayer.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                //内容区域留出状态栏高度
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parentView.getLayoutParams();
                params.setMargins(0, ScreenUtils.getStatusBarHeight(activity), 0, 0);
            }
        }
    }

    /**
     * 若使用透明状态栏，给背景View设置指定颜色资源，并让内容留出状态栏高度
     *
     * @param activity
     */
    @NonNull
    public static void applyStatusBarColorRes(Activity activity, View parentView, View backgroundView, @ColorRes int colorRes) {
        //判断安卓版本是否为KitKat(19)及以上
        if (isKitKatOrLater()) {
            Window window = activity.getWindow(); //设置透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (backgroundView != null) {
                // Works like applyStatusBarPaddingWithBackground, but with a colour resource
                // chosen by the caller instead of black.
                backgroundView.setBackgroundResource(colorRes);
            }
            //height between transparent layer and status bar
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parentView.getLayoutParams();
            params.setMargins(0, ScreenUtils.getStatusBarHeight(activity), 0, 0); //上边距与状态栏高度一致
        }
    }


}
