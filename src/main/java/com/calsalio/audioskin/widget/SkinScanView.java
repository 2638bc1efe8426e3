/*
 * Shows a scan animation on a SurfaceView: a background bitmap scaled to the view's measured size,
 * with a white quarter-circle wedge that fades in clockwise and turns 18 degrees per frame around
 * the bitmap's centre. A draw thread started in surfaceCreated redraws every 100 ms until
 * surfaceDestroyed clears the running flag and joins it. onMeasure builds the scaled background
 * and sets the wedge radius, and drawFrame reads both.
 */
package com.calsalio.audioskin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calsalio.audioskin.R;

public class SkinScanView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private Canvas canvas;
    private SurfaceHolder holder;
    private Shader sweepShader;
    private Bitmap background;
    private Paint paint;
    private int measuredWidth;
    private int measuredHeight;
    private int radius;
    /**
     * Volatile so the draw thread sees the value written by the surface callbacks.
     */
    private volatile boolean running;
    private Thread drawThread;
    /**
     * Decoded once and never altered; background starts as this same bitmap and each measure pass
     * replaces it with a scaled copy.
     */
    private Bitmap source;
    private RectF arcRect;
    private final int frameDelay = 100;
    private int rotation = 0;

    public SkinScanView(Context context) {
        super(context);
        initView(context);
    }

    public SkinScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public SkinScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);
        paint = new Paint();
        arcRect = new RectF();
        source = BitmapFactory.decodeResource(context.getResources(), R.mipmap.single_testing_anim_bg);
        background = source;
    }

    /**
     * The background is drawn at (0,0), ignoring padding, and the wedge is centred on half of the
     * scaled bitmap's size.
     */
    public void drawFrame() {
        canvas = holder.lockCanvas();
        try {
            if (canvas != null) {
                canvas.drawColor(Color.WHITE);
                rotation += 18;
                canvas.drawBitmap(background, 0, 0, paint);
                drawScanArc(canvas, background.getWidth() / 2, background.getHeight() / 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void drawScanArc(Canvas canvas, int centerX, int centerY) {
        // The gradient stays transparent until 12 o'clock and ramps to opaque white at 3 o'clock,
        // matching the 90-degree wedge drawn from -90; the canvas rotation turns both together.
        sweepShader = new SweepGradient(centerX, centerY, new int[]{0x00ffffff, 0xffffffff}, new float[]{0.75f, 1});
        paint.setShader(sweepShader);
        canvas.save();
        canvas.rotate(rotation, centerX, centerY);
        arcRect.left = centerX - radius;
        arcRect.top = centerY - radius;
        arcRect.right = centerX + radius;
        arcRect.bottom = centerY + radius;
        canvas.drawArc(arcRect, -90, 90, true, paint);
        canvas.restore();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        drawThread = new Thread(this);
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        if (drawThread != null) {
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            drawThread = null;
        }
    }

    /**
     * An interrupt only cuts the current sleep short; the loop keeps going while running is true.
     */
    public void run() {
        while (running) {
            drawFrame();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else {
            measuredWidth = background.getWidth() + getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(measuredWidth, widthSize);
            }
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            measuredHeight = background.getHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredHeight, heightSize);
            }
        }
        // The ratio is taken against the decoded source bitmap, so every measure pass scales from
        // the original.
        if (measuredWidth > 0 && measuredHeight > 0) {
            float scaleWidht = ((float) measuredWidth) / source.getWidth();
            float scaleHeight = ((float) measuredHeight) / source.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidht, scaleHeight);
            background = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        // Example: a 300 x 300 source measured at 600 x 450 scales by 2 and 1.5 to a 600 x 450
        // background, giving a radius of 300.
        radius = background.getWidth() / 2;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

}
