/*
 * Draws a white stroked arc inside the outer image, and spins it while refreshing. startAnim
 * starts a java.util.Timer whose task runs every 15 ms: it turns the arc 10 degrees, widens or
 * narrows its sweep between 2 and 90 degrees, and requests a redraw, so onDraw paints the arc and
 * fades the eye image. The timer thread writes the angles and OFFSET, and onDraw reads them on the
 * UI thread. Fifteen seconds after startAnim the task cancels itself and messages a main-looper
 * Handler, which calls the timeout listener and then stops the timer. reset clears the refreshing
 * flag so the next draw shows a full circle.
 */
package com.calsalio.hisap.ui.widget.refreshview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calsalio.hisap.R;

import java.util.Timer;
import java.util.TimerTask;

public class ControlView extends RelativeLayout {
    private   Timer timer;
    private   TimerTask timerTask;
    private Paint mArcPaint;
    private int mArcColor = Color.parseColor("#FFFFFFFF");
    private RectF mOutRectF;
    private int minStartAngle = -91;
    private int minSweepAngle = 2;
    private int maxSweepAngle = 90;
    /**
     * Canvas angles run clockwise from three o'clock, so -91 starts the thin arc just past the
     * top.
     */
    private int startAngle = minStartAngle;
    private int sweepAngle = minSweepAngle;
    private RelativeLayout mRlRoot;
    private ImageView mOutView;
    /**
     * Step added to the sweep on each tick; its sign flips at each bound, so it also records
     * whether the arc is growing or shrinking.
     */
    private int OFFSET = 5;
    private boolean isRefreshing;
    private ImageView mIvEye;
    private int ANIMATION_TIME = 15;
    /**
     * Set by startAnim and compared by the timer task to detect the timeout.
     */
    private long startTimeMills;
    Handler mThirdHandler;
    private LoadingTimeOutListener mLoadingTimeOutListener;

    public ControlView(Context context) {
        super(context);
        init(context);
    }

    public ControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        // ViewGroups skip onDraw by default; clearing this flag lets the arc be painted.
        this.setWillNotDraw(false);
        View view = View.inflate(context, R.layout.view_control, this);
        mRlRoot = view.findViewById(R.id.root);
        mIvEye = view.findViewById(R.id.iv_eye);
        mOutView = view.findViewById(R.id.iv_out);
        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setColor(mArcColor);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(3);
        mOutRectF = new RectF();
        // Bound to the main looper so the timeout, raised on the timer thread, reaches the
        // listener and stopAnim on the UI thread; every message it gets is treated as a timeout.
        mThirdHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mLoadingTimeOutListener != null) {
                    mLoadingTimeOutListener.timeOut();
                }
                stopAnim();
            }
        };
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (null != mOutView) {
            int rootWidth = mRlRoot.getMeasuredWidth();
            int rootHeight = mRlRoot.getMeasuredHeight();
            int outWidth = mOutView.getMeasuredWidth();
            int outHeight = mOutView.getMeasuredHeight();
            // Centres the arc's box on the root and sizes it to the outer image, inset 5 on each
            // side; abs keeps the inset at 5 while OFFSET is negative. Example: root 100x100 and
            // image 60x60 give left 50-30+5=25 and right 50+30-5=75.
            mOutRectF.left = rootWidth / 2 - outWidth / 2 + Math.abs(OFFSET);
            mOutRectF.top = rootHeight / 2 - outHeight / 2 + Math.abs(OFFSET);
            mOutRectF.right = rootWidth / 2 + outWidth / 2 - Math.abs(OFFSET);
            mOutRectF.bottom = rootHeight / 2 + outHeight / 2 - Math.abs(OFFSET);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isRefreshing) {
                drawArc(canvas);
                // The eye fades as the arc widens: sweep 2 gives alpha about 0.98, sweep 90 gives
                // 1-0.7=0.3.
                mIvEye.setAlpha(1 - (sweepAngle * 1.0f / maxSweepAngle) * 0.7f);
        } else {
            // Replaces the spinning angles with a full circle; startAnim restores the starting
            // values before the next spin.
            startAngle = 0;
            sweepAngle = 360;
            drawArc(canvas);
        }
    }

    private void drawArc(Canvas canvas) {
        canvas.drawArc(mOutRectF, startAngle, sweepAngle, false, mArcPaint);
    }

    private void startOutAnim() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                startAngle = startAngle + 10;
                sweepAngle += OFFSET;
                // Clamps the sweep, then flips the step at either bound. From 2 it runs 7, 12 and
                // so on up to 87, then 92 is clamped to 90 and the sweep shrinks by 5. A restart
                // with OFFSET still negative first reaches -3, which is clamped to 2 and flips
                // back to growing.
                if (sweepAngle >= maxSweepAngle) {
                    sweepAngle = maxSweepAngle;
                }
                if (sweepAngle <= minSweepAngle) {
                    sweepAngle = minSweepAngle;
                }
                if (sweepAngle == maxSweepAngle || sweepAngle == minSweepAngle) {
                    OFFSET = -OFFSET;
                }
                //如果整个刷新过程超过15秒钟则对外发送超时回调
                if (System.currentTimeMillis() - startTimeMills >= 15*1000) {
                    // This is TimerTask.cancel, so this run is the last; the Timer itself is
                    // cancelled afterwards by stopAnim on the main thread.
                    cancel();
                    mThirdHandler.sendEmptyMessage(1);
                }
                postInvalidate();
            }
        };
        // No initial delay, so the first step runs at once.
        timer.schedule(timerTask, 0, ANIMATION_TIME);
    }

    private void stopOutAnim() {
        // Nulling both lets stopAnim run again, or before any start, with no effect.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void startAnim() {
        // The timestamp is taken before stopAnim so the new run's timeout counts from this call;
        // stopping first keeps only one timer alive.
        startTimeMills = System.currentTimeMillis();
        stopAnim();
        startAngle = minStartAngle;
        sweepAngle = minSweepAngle;
        isRefreshing = true;
        startOutAnim();
    }

    public void stopAnim() {
        stopOutAnim();
    }

    public void reset() {
        // Changes only what onDraw paints; a running timer is left as it is.
        isRefreshing = false;
        invalidate();
    }

    public void setLoadingTimeOutListener(LoadingTimeOutListener loadingTimeOutListener) {
        this.mLoadingTimeOutListener = loadingTimeOutListener;
    }

    public interface LoadingTimeOutListener {
        void timeOut();
    }
}
