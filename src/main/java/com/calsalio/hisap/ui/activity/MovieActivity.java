/*
 * Plays one fixed promotional video in a box sized to the screen width, with an advertisement
 * cover below it that opens a news article when tapped. initData wires the views and posts the
 * sizing step so it runs after layout. It then starts playback at once on Wi-Fi, or shows a
 * warning whose continue button starts it. seekPosition carries the playback point across pause,
 * resume, and instance-state save and restore, and startPlayback seeks to it before starting. The
 * video view's scale callback switches between full screen and the stored inline height.
 */
package com.calsalio.hisap.ui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.hisap.R;
import com.calsalio.hisap.api.AdvApi;
import com.calsalio.hisap.constant.AppConstant;
import com.calsalio.hisap.manager.BuildManager;
import com.calsalio.hisap.model.AdvContentBean;
import com.calsalio.hisap.model.AdvListBean;
import com.calsalio.hisap.ui.widget.TitleView;
import com.calsalio.hisap.ui.widget.vedioview.UniversalMediaController;
import com.calsalio.hisap.ui.widget.vedioview.UniversalVideoView;

import rx.functions.Action1;

public class MovieActivity extends BaseActivity implements UniversalVideoView.VideoViewCallback {
    private static final String VIDEO_URL = "http://video.example/宣传片_家电_AWE2017（小）.mp4";
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";

    private UniversalVideoView videoView;
    private UniversalMediaController mediaController;
    private View videoLayout;
    /**
     * Playback point in milliseconds as reported by the video view; zero means start from the
     * beginning, since only values above zero cause a seek.
     */
    private int seekPosition;
    /**
     * Inline height computed in prepareVideo and restored by onScaleChange when leaving full
     * screen; it stays zero until the posted sizing step has run.
     */
    private int videoHeight;
    /**
     * Set from onScaleChange; onBackPressed reads it to choose between leaving full screen and
     * finishing.
     */
    private boolean fullscreen;
    private View bottomLayout;
    private LinearLayout warningLayout;
    private Button continueButton;

    private SimpleDraweeView coverImage;
    /**
     * First entry of the loaded advertisement list; it stays null until the request succeeds, so
     * taps on the cover do nothing before then.
     */
    private AdvContentBean advContent;

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(this, R.layout.activity_movie, null);
    }

    @Override
    protected void initData() {
        // The base title bar is hidden in favour of the layout's own title view, which is made
        // transparent and padded for the status bar.
        mTitleView.setVisibility(View.GONE);
        TitleView titleView = findViewById(R.id.titleView);
        titleView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick(view);
            }
        }, R.mipmap.x);
        BuildManager.applyStatusBarPadding(this, titleView);
        warningLayout = (LinearLayout) findViewById(R.id.ll_warning);
        continueButton = findViewById(R.id.continue_play);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContinuePlay(view);
            }
        });
        videoLayout = findViewById(R.id.video_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        coverImage = findViewById(R.id.iv_img);
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               openNews(view);
            }
        });

        videoView = (UniversalVideoView) findViewById(R.id.videoView);
        mediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);
        // The box cannot be sized here because its width is not measured yet; the video path is
        // also set only in that posted step, after this method returns.
        scheduleVideoLayout();
        videoView.setVideoViewCallback(this);

        // On Wi-Fi playback starts immediately; on other networks the warning stays visible until
        // the continue button is pressed.
        if (NetworkUtil.isWifi(this)) {
            warningLayout.setVisibility(View.GONE);
            startPlayback();
        } else {
            warningLayout.setVisibility(View.VISIBLE);
        }

        // The advertisement request runs whatever the network type and independently of playback.
        loadAdvertisement();
    }

    final void onBackClick(View v) {
        this.finish();
    }

    private void onContinuePlay(View v) {
        warningLayout.setVisibility(View.GONE);
        startPlayback();
    }

    private void openNews(View v) {
        // Both checks are needed because the advertisement may not have loaded yet or may carry no
        // content; the news id is passed as a string together with the advertisement origin flag.
        if (advContent != null && advContent.getContent() != null) {
            NewsDetailActivity.startWithFrom(this, String.valueOf(advContent.getContent().getNewsId()), AppConstant.FROM_ADV);
        }
    }

    private void startPlayback() {
        // A zero position, as on a fresh start, skips the seek entirely.
        if (seekPosition > 0) {
            videoView.seekTo(seekPosition);
        }
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved only while playing; if the video is already paused, the earlier
        // value is kept, for example one restored from saved state.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This only seeks; playback is not restarted here, so after resuming the video waits to be
        // played again.
        if (videoView != null && seekPosition > 0) {
            videoView.seekTo(seekPosition);
        }
    }

    /**
     * Sizes the video area once the layout has been measured.
     */
    private void scheduleVideoLayout() {
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                prepareVideo();
            }
        });
    }

    final void prepareVideo() {
        // Keeps a 720 by 405 frame: a 1080 pixel wide layout gets a height of 1080 * 405 / 720 =
        // 607.5, truncated to 607.
        int height = (int) (videoLayout.getWidth() * 405f / 720f);
        videoHeight = height;
        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = height;
        videoLayout.setLayoutParams(layoutParams);
        videoView.setVideoPath(VIDEO_URL);
        videoView.requestFocus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated activity gets the value back through onRestoreInstanceState and
        // continues from it in startPlayback.
        outState.putInt(SEEK_POSITION_KEY, seekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        seekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.fullscreen = isFullscreen;
        // Full screen lets the video box fill its parent and hides the bottom layout; leaving full
        // screen restores the height computed in prepareVideo.
        if (isFullscreen) {

            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(layoutParams);
            bottomLayout.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = this.videoHeight;
            videoLayout.setLayoutParams(layoutParams);
            bottomLayout.setVisibility(View.VISIBLE);
        }

        // When there is no support action bar, setActionBarVisible does nothing.
        setActionBarVisible(!isFullscreen);
    }

    private void setActionBarVisible(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (show) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) { // Video pause
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) { // Video start/resume to play
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
        // start buffering
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
        // end buffering
    }

    @Override
    public void onBackPressed() {
        // Back while in full screen only asks the video view to leave full screen instead of
        // closing the activity.
        if (this.fullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    private void loadAdvertisement() {
        // The listeners use raw Action1, so the result and the error arrive as Object and are cast
        // here; errors go to onLoadError and leave the cover unset.
        AdvApi.getInstance().getAdvListByIds("112").subscribe(new Action1() {
            @Override
            public void call(Object o) {
                showAdvertisement((ApiResult) o);
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onLoadError((Throwable) o);
            }
        });
    }

    private void showAdvertisement(ApiResult apiResult) {
        // Only the first advertisement in the list is used; a null or empty list leaves advContent
        // unchanged and the cover unset.
        AdvListBean advListBean = (AdvListBean) apiResult.getData();
        if (advListBean != null && advListBean.getAdvList() != null && advListBean.getAdvList().size() > 0) {
            advContent = advListBean.getAdvList().get(0);
            // advContent is stored even when it has no cover address; a blank address is skipped
            // so no empty URI is parsed.
            if (advContent != null && !TextUtils.isEmpty(advContent.getAdvCover())) {
                coverImage.setImageURI(Uri.parse(advContent.getAdvCover()));
            }
        }
    }

    private static void onLoadError(Throwable throwable) {
    }
}
