/*
 * Extends VideoView with a fullscreen flag and a callback for start, pause, buffering and scale
 * changes, and keeps a linked UniversalMediaController's icons in step. The MediaPlayer handed to
 * callbacks is captured when playback is prepared. start, pause and setFullscreen each notify the
 * callback first and then refresh the controller.
 */
package com.calsalio.hisap.ui.widget.vedioview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 视频播放：在 VideoView 上加全屏切换与播放状态回调（开始、暂停、缓冲开始/结束、全屏切换）
 */
public class UniversalVideoView extends VideoView {
    private VideoViewCallback callback;
    private UniversalMediaController mediaController;
    /**
     * Null until the first prepare, so onStart or onPause called before that receive null.
     */
    private MediaPlayer player;
    private boolean fullscreen;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting another OnPreparedListener on this view replaces this one, and the buffering
        // callbacks go with it.
        setOnPreparedListener(mp -> {
            player = mp;
            // Replaces the player's info listener, and only buffering start and end are forwarded
            // to the callback.
            mp.setOnInfoListener((p, what, extra) -> {
                if (callback != null) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        callback.onBufferingStart(p);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        callback.onBufferingEnd(p);
                    }
                }
                return false;
            });
        });
    }

    public void setMediaController(UniversalMediaController controller) {
        this.mediaController = controller;
        if (controller != null) {
            // Links back so the controller can drive this view and read its state.
            controller.setVideoView(this);
        }
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        super.start();
        if (callback != null) {
            callback.onStart(player);
        }
        if (mediaController != null) {
            mediaController.updateState();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (callback != null) {
            callback.onPause(player);
        }
        if (mediaController != null) {
            mediaController.updateState();
        }
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        // Setting the same value again returns early, so the callback fires only on a real change.
        if (this.fullscreen == fullscreen) {
            return;
        }
        this.fullscreen = fullscreen;
        if (callback != null) {
            callback.onScaleChange(fullscreen);
        }
        if (mediaController != null) {
            mediaController.updateState();
        }
    }

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }
}
