/*
 * Draws a filled wave band clipped to the view and animates it by sliding the wave sideways.
 * Attributes set the fill color, the number of waves across the width, the wave height and the
 * animation duration, and onSizeChanged derives one wave's width from the view width.
 * startAnimator drives setProgress from 0 to 1 in a linear endless loop, and each progress change
 * redraws the path at a matching horizontal offset.
 */
package com.calsalio.hisap.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.calsalio.hisap.R;

/**
 * 使用正弦波形实现
 */

public class WaveView extends View {

    //正弦波的个数
    private int mSinCount = 4;
    //单个正弦高度
    private float mSinHeight = 30;
    //正弦波横向范围百分比
    private float progress = 0.5f;
    //总宽度，高度
    private int mWidth,mHeight;

    //单个正弦宽度
    private float mSinWidth = 0;

    private ObjectAnimator mObjectAnimator;
    private int mBackgroundColor = Color.parseColor("#FF4081");
    private long mAnimatorDuration = 500;
    private Paint mPaint;

    public WaveView(Context context) {
        this(context,null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        initAttrs(context,attrs);
        initPaint();
    }

    /**
     * Every constructor reaches this, so the field defaults for count and height are always
     * replaced by these attribute defaults: 3 waves, 20 px height and 500 ms. The numeric indexes
     * follow the attribute order in the styleable.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WaveView);
        mBackgroundColor  = ta.getColor(0, Color.parseColor("#FF4081"));
        mSinCount = ta.getInteger(1,3);
        mSinHeight = ta.getDimensionPixelSize(2,20);
        mAnimatorDuration = ta.getInteger(3,500);
        ta.recycle();
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(mBackgroundColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth=w;mHeight=h;
        // The width is divided as an int before being stored, so a 400 px view with 4 waves gives
        // 100 px per wave and with 3 waves gives 133.
        mSinWidth = mWidth/mSinCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.clipRect(0, 0, mWidth, mHeight);
        Path path = new Path();

        //x向左偏移progress
        path.moveTo(-(1-progress)*mSinWidth, mSinHeight*0.5f);

        // The loop draws mSinCount+1 waves, one more than fits, so the sideways shift never leaves
        // a gap on the right; with 100 px waves, 4 waves and progress 0.5 the curve starts at x =
        // -50 and ends at x = 450, and clipping trims the overshoot.
        int waveIndex = 0;
        while (waveIndex <= mSinCount) {
            //第n个正弦完整波形 这里面顶点坐标根据终点所在坐标用相对位移来算
            path.rQuadTo(mSinWidth*0.25f, -mSinHeight*0.5f, mSinWidth*0.5f, 0);
            path.rQuadTo(mSinWidth*0.25f, mSinHeight*0.5f, mSinWidth*0.5f, 0);

            waveIndex++;
        }

        // The closing edges run along the bottom and back up the left side, so the fill is the
        // area under the wave.
        path.lineTo(mWidth, mHeight);
        path.lineTo(0,  mHeight);
        path.lineTo(0, 0);
        path.close();
        canvas.drawPath(path, mPaint);
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimator();
    }

    /**
     * ObjectAnimator finds this setter through the property name "progress"; at 0 the curve starts
     * one wave left of x = 0 and at 1 it starts at 0, two shapes that look the same, so each
     * restart continues smoothly.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    //开始动画
    public void startAnimator(){
        stopAnimator();
        mObjectAnimator = ObjectAnimator.ofFloat(this, "progress",0F, 1F);
        mObjectAnimator.setDuration(mAnimatorDuration);
        //设置动画重复模式,该模式表示从头播放
        mObjectAnimator.setRepeatMode(ValueAnimator.RESTART);
        //设置动画播放的次数
        mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.start();
    }

    //停止动画
    public void stopAnimator(){
        // Cancels only a running animator, so calling this before any start, or twice, does
        // nothing.
        if(mObjectAnimator != null && mObjectAnimator.isRunning()){
            mObjectAnimator.cancel();
        }
    }
}
