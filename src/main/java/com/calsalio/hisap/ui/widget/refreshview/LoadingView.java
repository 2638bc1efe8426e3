/*
 * Shows a blue loading ring that spins while a load runs. startAnim records the start time,
 * cancels any earlier timer and starts a java.util.Timer. Its task fires every 15 ms, adds 10
 * degrees to the start angle, moves the sweep between 2 and 90 degrees, and posts a redraw; onDraw
 * then draws the arc and dims the eye image by the current sweep. The timer thread and the UI
 * thread share the angle fields and OFFSET. Ten seconds after startAnim the task stops itself and
 * sends TIMEOUT_EVENT to a main-thread Handler, which notifies the listener and cancels the timer.
 * reset switches drawing to a full static circle.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calsalio.hisap.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingView extends LinearLayout {
    private Timer timer;
    private TimerTask timerTask;
    private Paint mArcPaint;
    private int mArcColor = Color.parseColor("#ff4C91FC");
    private RectF mOutRectF;
    private int minStartAngle = -91;
    private int minSweepAngle = 2;
    private int maxSweepAngle = 90;
    private int startAngle = minStartAngle;
    private int sweepAngle = minSweepAngle;
    private RelativeLayout mRlRoot;
    private ImageView mOutView;
    /**
     * Per-tick sweep change; the timer negates it at each bound to reverse the sweep.
     */
    private int OFFSET = 5;
    private boolean isRefreshing;
    private ImageView mIvEye;
    private int ANIMATION_TIME = 15;
    private long startTimeMills;
    Handler mThirdHandler;
    private LoadingTimeOutListener mLoadingTimeOutListener;
    /**
     * Only a message with this code triggers the timeout handling.
     */
    private static final int TIMEOUT_EVENT = 1;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        // Without this a ViewGroup's onDraw is not called and no ring appears.
        this.setWillNotDraw(false);
        View view = View.inflate(context, R.layout.view_refresh, this);
        mRlRoot = view.findViewById(R.id.root);
        mIvEye = view.findViewById(R.id.iv_eye);
        mOutView = view.findViewById(R.id.iv_out);
        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setColor(mArcColor);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(2.5f);
        mOutRectF = new RectF();
        // Runs on the main looper, so the listener and stopAnim are called on the UI thread even
        // though the timeout is detected on the timer thread.
        mThirdHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == TIMEOUT_EVENT){
                    if (mLoadingTimeOutListener != null) {
                        mLoadingTimeOutListener.timeOut();
                    }
                    stopAnim();
                }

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
            // Forcing the step positive keeps the inset at 5 and makes the next sweep change a
            // growth, even when layout happens while the arc shrinks. For a 120x120 root and an
            // 80x80 image, left = 60-40+5 = 25 and right = 60+40-5 = 95.
            OFFSET = Math.abs(OFFSET);
            mOutRectF.left = rootWidth / 2 - outWidth / 2 + OFFSET;
            mOutRectF.top = rootHeight / 2 - outHeight / 2 + OFFSET;
            mOutRectF.right = rootWidth / 2 + outWidth / 2 - OFFSET;
            mOutRectF.bottom = rootHeight / 2 + outHeight / 2 - OFFSET;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isRefreshing) {
            drawArc(canvas);
            // Alpha falls from about 0.98 at sweep 2 to 0.3 at sweep 90.
            mIvEye.setAlpha(1 - (sweepAngle * 1.0f / maxSweepAngle) * 0.7f);
        } else {
            // Overwrites the animated angles; startAnim puts back -91 and 2 when the next load
            // begins.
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
                // After the clamp, a sweep at either bound negates OFFSET: growing by 5 from 2
                // gives 87, then 92 is clamped to 90, and the sweep shrinks back to 2.
                if (sweepAngle >= maxSweepAngle) {
                    sweepAngle = maxSweepAngle;
                }
                if (sweepAngle <= minSweepAngle) {
                    sweepAngle = minSweepAngle;
                }
                if (sweepAngle == maxSweepAngle || sweepAngle == minSweepAngle) {
                    OFFSET = -OFFSET;
                }
                //如果整个刷新过程超过10秒钟则对外发送超时回调
                if (System.currentTimeMillis() - startTimeMills >= 10*1000) {
                    // TimerTask.cancel prevents later runs of this task; this run still posts its
                    // redraw below.
                    cancel();
                    mThirdHandler.sendEmptyMessage(TIMEOUT_EVENT);
                }
                postInvalidate();
            }
        };
        // Period 15 ms with no initial delay.
        timer.schedule(timerTask, 0, ANIMATION_TIME);
    }

    private void stopOutAnim() {
        // Cancels the timer thread and clears both references, so repeated calls are harmless.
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
        // Taken before stopAnim so the 10 second limit counts from this call; only one timer runs
        // at a time.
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
        // The running timer, if any, is not stopped here.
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
