/*
 * Draws a play/pause button and a fullscreen button over a UniversalVideoView and forwards their
 * clicks to it. UniversalVideoView.setMediaController links the two through setVideoView. The
 * video view calls updateState after start, pause and fullscreen changes, so the icons follow its
 * state.
 */
package com.calsalio.hisap.ui.widget.vedioview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * 播放控制条：左下播放/暂停，右下全屏切换
 */
public class UniversalMediaController extends FrameLayout {
    private final ImageButton playButton;
    private final ImageButton scaleButton;
    private UniversalVideoView videoView;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        playButton = new ImageButton(context);
        scaleButton = new ImageButton(context);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        addView(scaleButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        playButton.setOnClickListener(v -> {
            if (videoView == null) {
                return;
            }
            // start and pause are the video view's overrides, and they call updateState, so the
            // icon changes without any work here.
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        });
        scaleButton.setOnClickListener(v -> {
            if (videoView != null) {
                // This only flips the flag; resizing is left to the video view's onScaleChange
                // callback.
                videoView.setFullscreen(!videoView.isFullscreen());
            }
        });
        // With no video view linked yet, this shows the play and crop icons.
        updateState();
    }

    void setVideoView(UniversalVideoView videoView) {
        this.videoView = videoView;
        updateState();
    }

    void updateState() {
        boolean playing = videoView != null && videoView.isPlaying();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        boolean full = videoView != null && videoView.isFullscreen();
        scaleButton.setImageResource(full ? android.R.drawable.ic_menu_close_clear_cancel : android.R.drawable.ic_menu_crop);
    }
}
