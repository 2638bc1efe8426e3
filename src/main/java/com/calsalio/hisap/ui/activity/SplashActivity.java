/*
 * Runs the launch screen. Unless the activity was only brought to the front, it hides the title,
 * asks for phone-state and storage permissions on API 23 and up, and meanwhile fetches the advert
 * list. Once permissions pass, a 1000 ms animation acts as the display timer, and at its end
 * cached values choose the next screen. The advert fetch writes its first entry into that cache,
 * or clears it when the list is empty.
 */
package com.calsalio.hisap.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.hisap.R;
import com.calsalio.hisap.api.AdvApi;
import com.calsalio.hisap.model.AdvContentBean;
import com.calsalio.hisap.model.AdvListBean;

/**
 * 启动页
 *
 */
public class SplashActivity extends BaseActivity {

    /**
     * 动画时间
     */
    private static final int ANIMATION_DURATION = 1000;

    @Override
    protected View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_splash, null);
    }

    private void hideTitle() {
        mTitleView.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // When an existing task is brought forward this flag is set, and the splash closes at once
        // so the launch sequence does not run again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            hideTitle();
            requestPermissions();
            loadAdvert();
        }
    }

    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(AppDelegate.getAppContext()).request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(aBoolean -> onPermissionResult(aBoolean));
        } else {
            startSplashAnimation();
        }
    }

    private void onPermissionResult(Boolean aBoolean) {
        // A false result closes the splash without opening any other screen.
        if (false == aBoolean) {
            finish();
        } else {
            startSplashAnimation();
        }
    }

    private void startSplashAnimation() {
        //用动画时长控制启动画面的停留时间
        final RelativeLayout splash_pic = (RelativeLayout) findViewById(R.id.splash);
        // Opacity goes from 1 to 1, so nothing visibly changes; the animation only provides the
        // delay.
        AlphaAnimation p_alpha = new AlphaAnimation(1, 1);
        p_alpha.setDuration(ANIMATION_DURATION);
        p_alpha.setInterpolator(new LinearInterpolator());
        p_alpha.setFillAfter(true);
        // 开始动画
        splash_pic.startAnimation(p_alpha);
        p_alpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
//                    判断是否启动或跳过
                String isStarted = ACache.get(SplashActivity.this).getAsString("isStarted");
                // An empty isStarted entry routes to ConceptActivity. Otherwise a cached advert
                // routes to AdvertisementActivity, and no advert routes to MainActivity.
                if (TextUtils.isEmpty(isStarted)) {
                    toActivity(ConceptActivity.class);
                } else {
                    // Reads whatever cacheAdvert last stored. That may date from an earlier launch
                    // if this launch's fetch has not finished within the 1000 ms delay.
                    AdvContentBean bean = (AdvContentBean) ACache.get(SplashActivity.this).getAsObject("advContentBean");
                    if (null == bean) {
                        toActivity(MainActivity.class);
                    } else {
                        toActivity(AdvertisementActivity.class);
                    }
                }
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 加载广告消息
     */
    private void loadAdvert() {
        AdvApi.getInstance().getAdvListByIds("110")
                .subscribe(apiResult -> cacheAdvert(apiResult), throwable -> onLoadError(throwable));
    }

    private void cacheAdvert(ApiResult apiResult) {
        AdvListBean data = (AdvListBean) apiResult.getData();
        // A missing or empty list removes the cached advert, so the next decision with isStarted
        // set goes to MainActivity.
        if (null == data || null == data.getAdvList() || data.getAdvList().size() <= 0) {
            ACache.get(SplashActivity.this).remove("advContentBean");
            return;
        }
//        可以有多个，暂取第一个
        AdvContentBean advContentBean = data.getAdvList().get(0);
        ACache.get(SplashActivity.this).put("advContentBean", advContentBean);
    }

    /**
     * A failed fetch leaves the cached advert as it was.
     */
    static void onLoadError(Throwable throwable) {
    }
}
