/*
 * Circular loading indicator that draws an arc over an inflated image, inside a rectangle that
 * onLayout fits to the image and insets by OFFSET. Two Timer tasks step startAngle and sweepAngle
 * every 15 ms and call postInvalidate. The task from startAnim stops itself after ten seconds and
 * notifies the timeout listener, while the task from startAnimAllTime runs until stopAnim. onDraw
 * picks its look from two flags: a full ring when idle, the moving arc while isRefreshing, and a
 * nine-tick dial after refreshComplete until reset clears both flags. The timer thread writes the
 * angle fields and the UI thread reads them in onDraw.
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

public class RefreshView extends LinearLayout {


    /**
     * Shared colour of the arc and the dial ticks.
     */
    private int mArcColor = Color.parseColor("#ff4C91FC");

    /**
     * Every spin starts from these values, and the sweep bounces between 2 and 90 degrees.
     */
    private int minStartAngle = -91;
    private int minSweepAngle = 2;
    private int maxSweepAngle = 90;

    private int startAngle = minStartAngle;
    private int sweepAngle = minSweepAngle;
    /**
     * Sweep step per tick, whose sign flips at each limit; Math.abs restores it wherever it is
     * used as an inset.
     */
    private int OFFSET = 5;
    /**
     * Timer period in milliseconds.
     */
    private int ANIMATION_TIME = 15;


    private RelativeLayout mRlRoot;
    private ImageView mOutView;
    private Paint mArcPaint;
    private Paint mPlatePaint;
    private RectF mOutRectF; //外圆背景圆环
    private boolean drawPlate;
    private boolean isRefreshing;
    private Timer timer;
    private TimerTask timerTask;
    private LoadingTimeOutListener mLoadingTimeOutListener;

    private long startTimeMills;
    /**
     * Main-looper handler that lets the timer thread ask for stopAnim after a timeout.
     */
    Handler mThirdHandler;

    public RefreshView(Context context) {
        super(context);
        init(context);
    }

    public RefreshView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        setWillNotDraw(false);
        View inflate = View.inflate(context, R.layout.view_refresh, this);
        mRlRoot = (RelativeLayout) inflate.findViewById(R.id.root);
        mOutView = (ImageView) inflate.findViewById(R.id.iv_out);
        //圆环
        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setColor(mArcColor);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(2.5f);
        //刻度盘
        mPlatePaint = new Paint();
        mPlatePaint.setAntiAlias(true);
        mPlatePaint.setColor(mArcColor);
        mPlatePaint.setStyle(Paint.Style.STROKE);
        mPlatePaint.setStrokeWidth(2.8f);
        //圆弧绘制区域
        mOutRectF = new RectF();

        mThirdHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                stopAnim();
            }
        };
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The arc box is the image's box centred in the root and inset by OFFSET; a 100x80 root, a
        // 60x60 image and OFFSET 5 give left 25, top 15, right 75, bottom 65.
        if (mOutView != null) {
            int containviewWidth = mRlRoot.getMeasuredWidth();
            int containviewHeight = mRlRoot.getMeasuredHeight();
            int viewWidth = mOutView.getMeasuredWidth();
            int viewHeight = mOutView.getMeasuredHeight();
            OFFSET = Math.abs(OFFSET);
            mOutRectF.left = containviewWidth / 2 - viewWidth / 2 + OFFSET;
            mOutRectF.top = containviewHeight / 2 - viewHeight / 2 + OFFSET;
            mOutRectF.right = containviewWidth / 2 + viewWidth / 2 - OFFSET;
            mOutRectF.bottom = containviewHeight / 2 + viewHeight / 2 - OFFSET;

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawPlate) {
            // A zero sweep draws no arc, so only the dial ticks show.
            startAngle = 0;
            sweepAngle = 0;
            drawArc(canvas);
            drawPlate(canvas);
        } else {
            if (isRefreshing) {
                drawArc(canvas);
            } else {
                // Idle look: a closed ring.
                startAngle = 0;
                sweepAngle = 360;
                drawArc(canvas);
            }
        }
    }


    private void drawArc(Canvas canvas) {
        canvas.drawArc(mOutRectF, startAngle, sweepAngle, false, mArcPaint);
    }


    /**
     * Draws nine ticks 40 degrees apart (9 × 40 = 360), each 2.5 × OFFSET long and ending at the
     * image's half width; with OFFSET 5 each tick is 12.5 px. save and restore undo the rotations.
     */
    private void drawPlate(Canvas canvas) {
        if (canvas != null) {
            canvas.save();
            int centerX = (int) (mOutRectF.centerX());
            OFFSET = Math.abs(OFFSET);
            for (int i = 0; i < 9; i++) {
                canvas.drawLine(centerX + mOutView.getMeasuredWidth() / 2 - (2.5f * OFFSET),  //startx
                        mOutRectF.centerY(),    //starty
                        centerX + mOutView.getMeasuredWidth() / 2, //stopx
                        mOutRectF.centerY(),    //stopy
                        mPlatePaint);
                canvas.rotate(40, centerX, mOutRectF.centerY());
            }
            canvas.restore();
        }
    }


    //启动外圈动画
    private void startOutAnim() {
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                // Each tick turns the start by 10 degrees and changes the sweep by OFFSET. From 2
                // with step 5 the sweep goes 7, 12 … 87, then clamps to 90 and the step turns
                // negative.
                startAngle += 10;
                sweepAngle += OFFSET;
                if (sweepAngle >= maxSweepAngle) {
                    sweepAngle = maxSweepAngle;
                }
                if (sweepAngle <= minSweepAngle) {
                    sweepAngle = minSweepAngle;
                }

                if (sweepAngle == maxSweepAngle || sweepAngle == minSweepAngle) {
                    OFFSET = -OFFSET;
                }
                // Ten seconds after startAnim, the task cancels itself, calls the listener on this
                // timer thread and asks the main handler to stop the timer.
                if (System.currentTimeMillis() - startTimeMills >= 10000) {
                    cancel();
                    if (mLoadingTimeOutListener != null) {
                        mLoadingTimeOutListener.timeOut();
                    }
                    mThirdHandler.sendEmptyMessage(1);
                }
                postInvalidate();
            }
        };
        timer.schedule(timerTask, 0, ANIMATION_TIME);
    }

    public boolean getStatus() {
        return isRefreshing;
    }


    /**
     * Restarts the spin with no deadline; MyRefreshHeader calls this while a drag is under way.
     */
    public void startAnimAllTime() {
        stopAnim();

        startAngle = minStartAngle;
        sweepAngle = minSweepAngle;
        isRefreshing = true;

        startOutAnimAllTime();
    }

    //启动外圈动画
    private void startOutAnimAllTime() {
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                startAngle += 10;
                sweepAngle += OFFSET;
                if (sweepAngle >= maxSweepAngle) {
                    sweepAngle = maxSweepAngle;
                }
                if (sweepAngle <= minSweepAngle) {
                    sweepAngle = minSweepAngle;
                }

                if (sweepAngle == maxSweepAngle || sweepAngle == minSweepAngle) {
                    OFFSET = -OFFSET;
                }
                postInvalidate();
            }
        };
        timer.schedule(timerTask, 0, ANIMATION_TIME);
    }

    /**
     * Cancels the timer and the task, then nulls both so the next start creates fresh ones; it
     * does nothing when no timer is running.
     */
    private void stopOutAnim() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    //启动动画
    public void startAnim() {
        // The deadline is stamped first, then the old timer is stopped and a new one is scheduled.
        startTimeMills = System.currentTimeMillis();
        stopAnim();
        startAngle = minStartAngle;
        sweepAngle = minSweepAngle;
        isRefreshing = true;
        startOutAnim();
    }

    //结束动画
    public void stopAnim() {
        stopOutAnim();

    }

    /**
     * Clears both flags so the next draw shows the idle ring.
     */
    public void reset() {
        isRefreshing = false;
        drawPlate = false;
        invalidate();
    }

    /**
     * Switches to the dial; isRefreshing is left unchanged until reset.
     */
    public void refreshComplete() {
        drawPlate = true;
        invalidate();
    }

    public void setLoadingTimeOutListener(LoadingTimeOutListener mLoadingTimeOutListener) {
        this.mLoadingTimeOutListener = mLoadingTimeOutListener;
    }

    /**
     * Called from the timer thread when a timed spin passes ten seconds.
     */
    public interface LoadingTimeOutListener {
        void timeOut();
    }
}
