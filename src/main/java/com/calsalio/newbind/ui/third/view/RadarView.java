package com.calsalio.newbind.ui.third.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达扫描圆：几圈同心圆和一条旋转的扫描线。每个扫描项转一圈，进度交给 IScanningListener，
 * 转完 maxScanItemCount 圈后停止并回调 onScanFinished
 */
public class RadarView extends View {
    private static final int CIRCLE_COUNT = 4;
    /**
     * At 3 degrees per 20 ms frame, one turn takes 120 frames, or about 2.4 s.
     */
    private static final long FRAME_DELAY = 20;
    private static final float DEGREES_PER_FRAME = 3f;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IScanningListener scanningListener;
    /**
     * Zero or less still runs one full turn, because the count is checked only after a turn
     * completes.
     */
    private int maxScanItemCount = 1;
    private int scanLineIndex;
    private float degrees;
    private boolean scanning;
    private int mWidth;
    private int mDiameter;

    private final Runnable sweep = new Runnable() {
        @Override
        public void run() {
            if (!scanning) {
                return;
            }
            degrees += DEGREES_PER_FRAME;
            // A finished turn resets the angle and is counted. For example, with maxScanItemCount
            // 3, the scan ends when the third turn completes.
            if (degrees >= 360f) {
                degrees = 0;
                scanLineIndex++;
                if (scanLineIndex >= maxScanItemCount) {
                    scanning = false;
                    invalidate();
                    if (scanningListener != null) {
                        scanningListener.onScanFinished();
                    }
                    return;
                }
            }
            if (scanningListener != null) {
                // Progress goes from 0 up to just under 1 within a turn. After 60 frames it is
                // 180/360, which is 0.5.
                scanningListener.updateScanProgress(scanLineIndex, degrees / 360f);
            }
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.parseColor("#803B9AF2"));
        circlePaint.setStrokeWidth(2);
        linePaint.setColor(Color.parseColor("#3B9AF2"));
        linePaint.setStrokeWidth(4);
    }

    public void setScanningListener(IScanningListener scanningListener) {
        this.scanningListener = scanningListener;
    }

    public void setMaxScanItemCount(int maxScanItemCount) {
        this.maxScanItemCount = maxScanItemCount;
    }

    /**
     * 已在扫描时不重新开始
     */
    public void startScan() {
        // A second post would run two sweep loops at double speed; this check prevents that.
        if (scanning) {
            return;
        }
        scanning = true;
        scanLineIndex = 0;
        degrees = 0;
        post(sweep);
    }

    /**
     * 雷达圆的直径（宽高中较小的一边）
     */
    public int getDiameter() {
        return mDiameter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        // The circle uses the shorter side so that it fits. It is centred horizontally but sits at
        // the top, because cy is half the diameter.
        mDiameter = Math.min(mWidth, getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = mWidth / 2f;
        float cy = mDiameter / 2f;
        float radius = mDiameter / 2f;
        for (int i = 1; i <= CIRCLE_COUNT; i++) {
            canvas.drawCircle(cx, cy, radius * i / CIRCLE_COUNT, circlePaint);
        }
        if (scanning) {
            double rad = Math.toRadians(degrees);
            // Angle 0 points right, and because y grows downward the line turns clockwise.
            canvas.drawLine(cx, cy, (float) (cx + radius * Math.cos(rad)), (float) (cy + radius * Math.sin(rad)), linePaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flag also lets startScan begin again after the view is attached once more.
        scanning = false;
        removeCallbacks(sweep);
        super.onDetachedFromWindow();
    }

    public interface IScanningListener {
        void updateScanProgress(int scanLineIndex, float progress);

        void onScanFinished();
    }
}
