/*
 * Implements the pull-to-refresh header by resizing an inner container. onMove adds the drag
 * distance to its height and switches between normal and armed at the measured full height.
 * releaseAction either starts a refresh and settles at full height, or animates back to 0.
 * refreshComplete shows done, then collapses 200 ms later. The state decides which of the arrow,
 * spinner and hint text show.
 */
package com.calsalio.recyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The list's own refresh header: an arrow, a spinner and a hint. It stays 0 high until pulled;
 * pulled past its full height it arms, and released then it refreshes.
 */
public class ArrowRefreshHeader extends LinearLayout implements BaseRefreshHeader {

    private static final int SCROLL_DURATION = 300;

    private final LinearLayout mContainer;
    private final ImageView mArrowImageView;
    private final ProgressBar mProgressBar;
    private final TextView mStatusTextView;
    private int mState = STATE_NORMAL;
    /**
     * The natural content height, measured once in the constructor. It is both the height needed
     * to arm and the height held while refreshing.
     */
    private final int mMeasuredHeight;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mContainer = new LinearLayout(context);
        mContainer.setGravity(Gravity.CENTER);
        // 12 dp converted to pixels; for example, at density 2 this is 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mContainer.setPadding(0, padding, 0, padding);
        mArrowImageView = new ImageView(context);
        mArrowImageView.setImageResource(R.drawable.recyclerview_arrow);
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(GONE);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        mStatusTextView = new TextView(context);
        mStatusTextView.setText(R.string.recyclerview_pull_to_refresh);
        mContainer.addView(mArrowImageView, new LayoutParams(size, size));
        mContainer.addView(mProgressBar, new LayoutParams(size, size));
        mContainer.addView(mStatusTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Measured before the container is collapsed, so mMeasuredHeight holds the full content
        // height.
        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mMeasuredHeight = getMeasuredHeight();
        // Starts hidden. The container's layout height set here is what getVisibleHeight reports.
        setVisibleHeight(0);
    }

    @Override
    public void setArrowImageView(int resId) {
        mArrowImageView.setImageResource(resId);
    }

    /**
     * One spinner serves every style.
     */
    @Override
    public void setProgressStyle(int style) {
    }

    @Override
    public void setState(int state) {
        // Setting the same state again does nothing, so calling onMove on every frame does not
        // reset the views each time.
        if (state == mState) {
            return;
        }
        boolean refreshing = state == STATE_REFRESHING;
        mProgressBar.setVisibility(refreshing ? VISIBLE : GONE);
        // The arrow shows in normal and armed, the spinner only while refreshing, and neither when
        // done.
        mArrowImageView.setVisibility(refreshing || state == STATE_DONE ? GONE : VISIBLE);
        mArrowImageView.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180 : 0);
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                mStatusTextView.setText(R.string.recyclerview_release_to_refresh);
                break;
            case STATE_REFRESHING:
                mStatusTextView.setText(R.string.recyclerview_refreshing);
                break;
            case STATE_DONE:
                mStatusTextView.setText(R.string.recyclerview_refresh_done);
                break;
            default:
                mStatusTextView.setText(R.string.recyclerview_pull_to_refresh);
                break;
        }
        mState = state;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public boolean isRefreshHreader() {
        return mState != STATE_NORMAL;
    }

    @Override
    public void refreshComplete() {
        setState(STATE_DONE);
        // a Handler, not the view's queue: a header scrolled off the list is detached and
        // would never run it
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0);
                // The state resets as soon as the animation starts, not when it ends, so the
                // header is already normal while it is still shrinking.
                setState(STATE_NORMAL);
            }
        }, 200);
    }

    @Override
    public View getHeaderView() {
        return this;
    }

    @Override
    public int getVisibleHeight() {
        // This is the container's layout height, not the view's measured height, so it always
        // equals the last value setVisibleHeight wrote.
        return mContainer.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Clamped at 0, so an upward drag larger than the visible part simply hides the header.
        lp.height = Math.max(height, 0);
        mContainer.setLayoutParams(lp);
    }

    @Override
    public void onMove(float delta) {
        // Upward moves are ignored while hidden. For example, delta 30 on a hidden header shows 30
        // px, and delta -30 does nothing.
        if (getVisibleHeight() > 0 || delta > 0) {
            // The fraction is dropped by the cast: delta 2.7 adds 2 px.
            setVisibleHeight((int) delta + getVisibleHeight());
            // Only normal or armed follow the drag. While refreshing or done, the height changes
            // but the state stays.
            if (mState <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > mMeasuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    @Override
    public boolean releaseAction() {
        boolean isOnRefresh = false;
        // Arms by height alone. For example, with a full height of 120, releasing at 150 starts a
        // refresh and releasing at 100 only collapses. A header that is refreshing or done is not
        // started again.
        if (getVisibleHeight() > mMeasuredHeight && mState < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            isOnRefresh = true;
        }
        // refreshing: settle at full height; otherwise hide again
        smoothScrollTo(mState == STATE_REFRESHING ? mMeasuredHeight : 0);
        return isOnRefresh;
    }

    private void smoothScrollTo(int destHeight) {
        // Animates from the current height, and each update writes the new height through
        // setVisibleHeight.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(SCROLL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
