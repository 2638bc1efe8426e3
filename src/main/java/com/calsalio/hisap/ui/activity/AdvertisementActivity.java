/*
 * Shows a splash advertisement read from the ACache entry "advContentBean" and moves on to
 * MainActivity. The cover image comes from Fresco's disk cache when present, set as a placeholder;
 * otherwise Fresco loads it from the URI. A java.util.Timer counts the bean's stay time down once
 * per second and navigates automatically. The skip button does the same at once, and the jumped
 * flag makes sure MainActivity is opened only once.
 */
package com.calsalio.hisap.ui.activity;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.utils.ACache;
import com.calsalio.hisap.R;
import com.calsalio.hisap.constant.AppConstant;
import com.calsalio.hisap.model.AdvContentBean;
import com.calsalio.log.Logc;

import java.util.Timer;
import java.util.TimerTask;

public class AdvertisementActivity extends BaseActivity {

    private SimpleDraweeView adImage;
    private AdvContentBean adContent;
    private Timer timer;
    private TimerTask timerTask;
    Button jumpButton;



    long time;


    @Override
    protected View initView(LayoutInflater inflater) {
        mView = View.inflate(this, R.layout.activity_advertisement, null);

        adImage = (SimpleDraweeView) mView.findViewById(R.id.sdv_adv);
        jumpButton = (Button) mView.findViewById(R.id.btn_jump);

        return mView;

    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setVisibility(View.GONE);

        ACache aCache = ACache.get(this);
        // With no cached bean, time stays 0, no countdown starts, and the screen stays until the
        // user taps.
        adContent = (AdvContentBean) aCache.getAsObject("advContentBean");
        if (adContent != null) {
            String advCover = adContent.getAdvCover();
            if (!TextUtils.isEmpty(advCover)) {
                // A cache hit is decoded directly and shown as the placeholder, so the image can
                // appear without a network load.
                Drawable drawable = loadCachedDrawable(Uri.parse(advCover));
                if ( drawable == null) {
                    adImage.setImageURI(Uri.parse(advCover));
                } else {
                    showPlaceholder(adImage, drawable);
                }
            }
            time = adContent.getStayTime();

            if (time == 0) {
                time = 0;
                jumpButton.setText(getString(R.string.jump));
            } else {
                jumpButton.setText(getString(R.string.jump) + " " + String.valueOf(time));
            }
        }
        if (time > 0) {
            startCountdown();
        }
    }

    /**
     * 设置占位图
     */
    private void showPlaceholder(SimpleDraweeView view, Drawable placeholderImage) {
        if (placeholderImage == null) {
            Logc.e("placeholderImage is null");
            return;
        }
        Logc.i("placeholderImage: " + placeholderImage);
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        hierarchy.setPlaceholderImage(placeholderImage, ScalingUtils.ScaleType.FIT_XY);
        view.setHierarchy(hierarchy);
    }

    private Drawable loadCachedDrawable(Uri uri) {
        // The lookup key is the full URI string; a miss returns null and sends the caller to
        // setImageURI.
        FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache()
                .getResource(new SimpleCacheKey(uri.toString()));
        if (resource != null) {
            return new BitmapDrawable(getResources(), BitmapFactory.decodeFile(resource.getFile().getPath()));
        } else {
            return null;
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        adImage.setOnClickListener(this);
        jumpButton.setOnClickListener(this);
    }

    private void startCountdown() {
        timer = new Timer();
        // With a stay time of 5, the label reads 5 at first, then 4, 3, 2, 1 one second apart. At
        // 1 the timer stops and MainActivity opens, about four seconds in. A stay time of 1 goes
        // to 0 on the first tick and navigates after one second.
        timerTask = new TimerTask() {


            @Override
            public void run() {
                // Runs on the Timer thread. The label update and the navigation are posted to the UI thread.
                time--;

                runOnUiThread(() -> updateJumpText());

                if (time <= 1) {
                    cancelTimers();
                    runOnUiThread(() -> {
                        // The UI-thread check catches a skip tap or image tap that already
                        // navigated or called finish() before this posted block runs.
                        if (!jumped && !isFinishing()) {
                            jumped = true;
                            toActivity(MainActivity.class);
                            finish();
                        }
                    });
                }
            }

            void updateJumpText() {
                jumpButton.setText(getString(R.string.jump) + " " + String.valueOf(time));
            }
        };


        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Shared by the timer's posted block and the skip button; both run on the UI thread, so
     * checking and setting it there guards against opening MainActivity twice.
     */
    private boolean jumped = false;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sdv_adv:
                // Opening the news detail cancels the countdown and finishes; finishing makes any
                // pending timer block skip navigation through the isFinishing() check.
                if (adContent != null && adContent.getContent() != null) {
                    NewsDetailActivity.startWithFrom(this, String.valueOf(adContent.getContent().getNewsId()), AppConstant.FROM_ADV);
                    cancelTimers();
                    finish();
                }
                break;
            case R.id.btn_jump:
                if (!jumped) {
                    jumped = true;


                    cancelTimers();
                    toActivity(MainActivity.class);
                    finish();
                }


                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimers();
    }

    /**
     * Both are null-checked because the countdown is never started when time is 0. Timer.cancel
     * drops future runs but lets a run already in progress finish.
     */
    final void cancelTimers() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }
}
