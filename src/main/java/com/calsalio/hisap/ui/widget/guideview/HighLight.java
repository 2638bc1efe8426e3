/*
 * Steps are queued with addHighLight and nothing is drawn until show, which adds one full-window
 * overlay to the decor view and inflates tips into it. Each tip is placed from its target view's
 * window location through the step's callback; a missing target leaves the tip at the overlay's
 * top left. overlay doubles as the showing flag: show does nothing while it is set, and remove
 * clears it so the guide can be shown again.
 */
package com.calsalio.hisap.ui.widget.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导：在 Activity 窗口上盖一层半透明遮罩，把每个高亮控件的提示布局放在 OnBottomPosCallback
 * 给出的位置。enableNext 时一次只显示一条，next 换到下一条；intercept 时遮罩拦下触摸；
 * autoRemove 时点遮罩就移除
 */
public class HighLight {
    /**
     * Cast at construction, so the context passed in must be an Activity.
     */
    private final Activity activity;
    private final List<Step> steps = new ArrayList<>();
    private boolean autoRemove = true;
    private boolean intercept = true;
    private boolean enableNext;
    private FrameLayout overlay;
    /**
     * Index of the tip shown in one-at-a-time mode; each show resets it to 0.
     */
    private int position;

    public HighLight(Context context) {
        this.activity = (Activity) context;
    }

    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public HighLight intercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    public HighLight enableNext() {
        this.enableNext = true;
        return this;
    }

    public HighLight addHighLight(int viewId, int tipLayoutId, OnBottomPosCallback callback) {
        steps.add(new Step(viewId, tipLayoutId, callback));
        return this;
    }

    public void show() {
        if (overlay != null) {
            return;
        }
        overlay = new FrameLayout(activity);
        // Alpha 0xAA out of 255 over black dims the window beneath.
        overlay.setBackgroundColor(Color.argb(0xAA, 0, 0, 0));
        overlay.setOnClickListener(v -> {
            if (autoRemove) {
                remove();
            }
        });
        // after the listener, which makes a view clickable
        overlay.setClickable(intercept);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Added to the decor view so the overlay spans the whole window, above the activity's
        // content.
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        position = 0;
        // In step mode only the first tip is added; next adds the rest one by one.
        if (enableNext) {
            addTip(steps.get(0));
        } else {
            for (Step step : steps) {
                addTip(step);
            }
        }
    }

    public boolean isShowing() {
        return overlay != null;
    }

    /**
     * 还有下一条可显示
     */
    public boolean isNext() {
        // With 3 steps, isNext is true at positions 0 and 1 and false at 2.
        return enableNext && position < steps.size() - 1;
    }

    public void next() {
        if (overlay == null || !isNext()) {
            return;
        }
        // Clearing the overlay first keeps a single tip visible.
        overlay.removeAllViews();
        position++;
        addTip(steps.get(position));
    }

    /**
     * Does nothing when nothing is showing; a later show builds a fresh overlay.
     */
    public void remove() {
        if (overlay != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay = null;
        }
    }

    private void addTip(Step step) {
        // Looked up at call time, so the target must already be laid out for its location and size
        // to be real.
        View target = activity.findViewById(step.viewId);
        View tip = LayoutInflater.from(activity).inflate(step.tipLayoutId, overlay, false);
        // Wrap-content params with zero margins; only the callback moves the tip.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (target != null) {
            int[] location = new int[2];
            target.getLocationInWindow(location);
            // Target bounds in window coordinates, which line up with the overlay because it fills
            // the decor view.
            RectF rect = new RectF(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
            step.callback.place(rect, params);
        }
        overlay.addView(tip, params);
    }

    private static class Step {
        final int viewId;
        final int tipLayoutId;
        final OnBottomPosCallback callback;

        Step(int viewId, int tipLayoutId, OnBottomPosCallback callback) {
            this.viewId = viewId;
            this.tipLayoutId = tipLayoutId;
            this.callback = callback;
        }
    }
}
