/*
 * Pull-to-refresh header whose visible height is the height of an inner container: drag deltas
 * change it directly, and ValueAnimator tweens change it after release. onMove switches between
 * state 0 and state 1 around mMeasuredHeight. releaseAction either moves to state 2 and parks the
 * header at that height, or scrolls the header shut. setState drives the RefreshView spinner, and
 * the spinner's ten-second timeout collapses the header and runs refreshComplete. refreshComplete
 * sets state 3, then reset collapses the header and returns it to state 0 after another 300 ms.
 */
package com.calsalio.hisap.ui.widget.refreshview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.calsalio.recyclerview.BaseRefreshHeader;

public class MyRefreshHeader extends LinearLayout implements
        BaseRefreshHeader {

    /**
     * Height from the measure pass in initView; it is the pull threshold for state 1 and the
     * height the header holds while refreshing.
     */
    public int mMeasuredHeight;
    private RefreshView mRefreshView;
    private LinearLayout mContainer;

    // 0 normal, 1 release to refresh, 2 refreshing, 3 done
    private int mState = 0;

    /**
     * Left empty; RefreshView draws the spinner itself.
     */
    @Override
    public void setArrowImageView(int resId) {

    }

    @Override
    public void setProgressStyle(int style) {

    }

    public MyRefreshHeader(Context context) {
        super(context);
        initView();
    }

    public MyRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mRefreshView = new RefreshView(getContext());
        // The timeout arrives on the spinner's Timer thread, so post moves the collapse and the
        // completion onto the UI thread.
        mRefreshView.setLoadingTimeOutListener(() -> post(() -> {
            smoothScrollTo(0);
            refreshComplete();
        }));
        mContainer = new LinearLayout(getContext());

        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);
        mContainer.addView(mRefreshView);
        mContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The container starts at height 0, so the header stays hidden until a drag or
        // setVisibleHeight grows it.
        LinearLayout.LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        addView(mContainer, lp1);
        setGravity(Gravity.CENTER);
        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mMeasuredHeight = getMeasuredHeight();
    }

    @Override
    public void setState(int state) {
        // Past 30 px, the endless spin starts if none is running, even when the call repeats the
        // current state.
        if (getVisibleHeight() > 30 && !mRefreshView.getStatus()) {
            mRefreshView.startAnimAllTime();
        }

        if (state == mState) {
            return;
        }

        // State 2 starts the timed spin and state 3 stops the spinner; states 0 and 1 are only
        // recorded.
        if (state == 2) {
            mRefreshView.startAnim();
        } else if (state == 3) {
            mRefreshView.stopAnim();
        }

        mState = state;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public boolean isRefreshHreader() {
        return mState != 0;
    }

    @Override
    public void refreshComplete() {
        setState(3);
        // Handler() binds to the calling thread's looper, so this must run on a looper thread such
        // as the UI thread.
        new Handler().postDelayed(() -> reset(), 300);
    }

    public void setVisibleHeight(int height) {
        // Negative heights clamp to 0; dragging up by 50 from a height of 20 gives 0, not -30.
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    @Override
    public View getHeaderView() {
        return this;
    }

    @Override
    public int getVisibleHeight() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        return lp.height;
    }

    @Override
    public void onMove(float delta) {
        // Upward moves are ignored while the header is fully hidden; otherwise the delta is added,
        // so 40 + 15 gives 55.
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());

            // Drags only toggle between 0 and 1; states 2 and 3 are left alone.
            if (mState <= 1) {
                if (getVisibleHeight() > mMeasuredHeight) {
                    setState(1);
                } else {
                    setState(0);
                }
            }
        }
    }

    @Override
    public boolean releaseAction() {
        boolean isOnRefresh = false;
        int height = getVisibleHeight();
        // Releasing past the threshold from state 0 or 1 starts a refresh and returns true; a
        // release during a refresh returns false.
        if (getVisibleHeight() > mMeasuredHeight && mState < 2) {
            setState(2);
            isOnRefresh = true;
        }
        if (mState == 2 && height <= mMeasuredHeight) {
        }
        int destHeight = 0; // default: scroll back to dismiss header.
        // State 2 settles at mMeasuredHeight, states 0 and 1 clear the spinner and then shut, and
        // state 3 just shuts.
        if (mState == 2) {
            destHeight = mMeasuredHeight;
        } else if (mState < 2) {
            mRefreshView.stopAnim();
            mRefreshView.reset();
        }
        smoothScrollTo(destHeight);

        return isOnRefresh;
    }

    public void reset() {
        mRefreshView.refreshComplete();
        smoothScrollTo(0);
        new Handler().postDelayed(() -> {
            mRefreshView.reset();
            setState(0);
        }, 300);
    }


    private void smoothScrollTo(int destHeight) {
        // Tweens from the current height to destHeight over 300 ms, applying each frame through
        // setVisibleHeight.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300).start();
        animator.addUpdateListener(animation -> {
            setVisibleHeight((int) animation.getAnimatedValue());

        });
        animator.start();
    }


}
