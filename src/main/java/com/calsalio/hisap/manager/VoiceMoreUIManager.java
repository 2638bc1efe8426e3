/*
 * Builds the voice assistant's "more" panel inside a given container and reports taps on its items
 * by position. init must run first, because toggle and setShown do nothing while no container is
 * held. detach clears the container and the shared instance, so the next getInstance call starts
 * fresh and needs init again.
 */
package com.calsalio.hisap.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calsalio.hisap.R;

/**
 * 语音助手的“更多”面板：面板布局放进容器，面板里的子项按顺序回调序号（0 起）；
 * toggle 切换显示，setShown 直接设定
 */
public class VoiceMoreUIManager {
    private static VoiceMoreUIManager instance;
    private LinearLayout container;
    private OnVoiceMoreListener onVoiceMoreListener;

    public static synchronized VoiceMoreUIManager getInstance() {
        if (instance == null) {
            instance = new VoiceMoreUIManager();
        }
        return instance;
    }

    /**
     * Clears the container first, so a repeat call still leaves one panel; only direct children of
     * the panel get a handler, e.g. the third child reports 2; the panel starts hidden.
     */
    public void init(LinearLayout container) {
        this.container = container;
        container.removeAllViews();
        ViewGroup panel = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.layout_voice_more, container, false);
        container.addView(panel);
        for (int i = 0; i < panel.getChildCount(); i++) {
            final int position = i;
            // The listener field is read at click time, so it may be set before or after init.
            panel.getChildAt(i).setOnClickListener(v -> {
                if (onVoiceMoreListener != null) {
                    onVoiceMoreListener.onItemClick(v, position);
                }
            });
        }
        container.setVisibility(View.GONE);
    }

    public void setOnVoiceMoreListener(OnVoiceMoreListener listener) {
        this.onVoiceMoreListener = listener;
    }

    public void toggle() {
        if (container != null) {
            // Any state other than VISIBLE, including INVISIBLE, counts as hidden and switches to
            // shown.
            setShown(container.getVisibility() != View.VISIBLE);
        }
    }

    public void setShown(boolean shown) {
        if (container != null) {
            container.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 面板离开容器，单例随之放下
     */
    public void detach() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        onVoiceMoreListener = null;
        instance = null;
    }

    public interface OnVoiceMoreListener {
        void onItemClick(View view, int position);
    }
}
