/*
 * Draws four balls in a 2x2 grid with a pulse that travels round them: one ball shrinks and fades
 * while the next grows and changes colour, then the pair moves on by one. The animators from
 * onCreateAnimators write into the shared scales and colors arrays and into currentIndex, and each
 * update posts an invalidate so draw reads the new values. Slot 0 of each array belongs to the
 * ball at currentIndex and slot 1 to the ball after it, and the other two are drawn at START_COLOR
 * and normal size.
 */
package com.calsalio.ui.sdk.avloading;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Iterator;

public class BallGridPulseIndicator extends Indicator {

    public final static int ANIMATION_DURATION = 500;

    public final static float DEFAULT_SCALE = 1.0f;

    /**
     * Index into points of the ball that is shrinking. It runs from 0 to 3 and moves on at each
     * repeat of the shrinking scale animator.
     */
    private int currentIndex = 0;

    private int radius = 15;//圆球的半径

    /**
     * Filled once by initPoints in clockwise order (top-left, top-right, bottom-right,
     * bottom-left), so adding one to currentIndex moves the pulse round the square.
     */
    private ArrayList<FloatPoint> points = new ArrayList<>(4);

    //间距
    private int gap = 21;

    int[] colors = new int[]{FIRST_COLOR, FIRST_COLOR, FIRST_COLOR, FIRST_COLOR};

    float[] scales = new float[]{DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE};


    /**
     * Builds the grid only while points is empty, so positions come from the first draw and are
     * not recomputed later. Both top and left are half of getWidth() minus (radius + gap / 2) in
     * integer division: with width 100 that is 50 - (15 + 10) = 25. Centres sit 2 * radius + gap =
     * 51 apart, giving (25,25), (76,25), (76,76) and (25,76).
     */
    private void initPoints() {
        if (points.isEmpty()) {
            float top = getWidth() / 2 - (radius + gap / 2);
            float left = getWidth() / 2 - (radius + gap / 2);

            //第一排
            for (int i = 0; i < 2; i++) {
                float positionX = left + 2 * radius * i + gap * i;
                FloatPoint point = new FloatPoint(positionX, top);
                points.add(point);
            }

            //第二排
            for (int i = 1; i >= 0; i--) {
                float positionX = left + 2 * radius * i + gap * i;
                float positionY = top + 2 * radius + gap;
                FloatPoint point = new FloatPoint(positionX, positionY);
                points.add(point);
            }

        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        initPoints();

        int nextIndex = currentIndex + 1;
        if (nextIndex > 3) {
            nextIndex = 0;
        }

        Iterator<FloatPoint> iterator = points.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            canvas.save();
            FloatPoint point = iterator.next();
            // Translating to the centre and drawing at (0,0) makes the scale below grow or shrink
            // the ball about its own centre. save and restore undo both before the next ball.
            canvas.translate(point.getX(), point.getY());
            if (index == currentIndex) {
                paint.setColor(colors[0]);
                canvas.scale(scales[0], scales[0]);
            } else if (index == nextIndex) {
                paint.setColor(colors[1]);
                canvas.scale(scales[1], scales[1]);
            } else {
                paint.setColor(START_COLOR);
            }

            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
            index++;


        }
    }


    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();


        //Scale的缩放动画(缩小)
        ValueAnimator scaleAnimator1 = ValueAnimator.ofFloat(1.5f, 1.0f);
        scaleAnimator1.setDuration(ANIMATION_DURATION);
        scaleAnimator1.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimator1.setStartDelay(0);
        addUpdateListener(scaleAnimator1, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scales[0] = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        //Scale的缩放动画(放大)
        ValueAnimator scaleAnimator2 = ValueAnimator.ofFloat(1.0f, 1.5f);
        scaleAnimator2.setDuration(ANIMATION_DURATION);
        scaleAnimator2.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimator2.setStartDelay(0);
        addUpdateListener(scaleAnimator2, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scales[1] = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });


        scaleAnimator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // At each repeat, the ball that has just grown to 1.5 becomes the current one and
                // begins its shrink from 1.5, so its size carries on without a jump.
                currentIndex++;
                if (currentIndex > 3) {
                    currentIndex = 0;
                }
            }
        });

        //color的变化
        float downScale = (float) (Color.red(FIRST_COLOR) * 1.0 / Color.red(START_COLOR));
        // The current ball goes from the FIRST_COLOR level to the START_COLOR level, and
        // colorAnimator2 takes the next ball the opposite way.
        ValueAnimator colorAnimator1 = ValueAnimator.ofFloat(downScale, 1.0f);
        colorAnimator1.setDuration(ANIMATION_DURATION);
        colorAnimator1.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimator1.setStartDelay(0);
        addUpdateListener(colorAnimator1, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                int red = (int) (scale * Color.red(START_COLOR));
                // Only the red channel drives the colour: it is copied into red, green and blue,
                // which gives an opaque grey.
                colors[0] = Color.argb(255, red, red, red);
                postInvalidate();
            }
        });

        //color的变化
        ValueAnimator colorAnimator2 = ValueAnimator.ofFloat(1.0f, downScale);
        colorAnimator2.setDuration(ANIMATION_DURATION);
        colorAnimator2.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimator2.setStartDelay(0);
        addUpdateListener(colorAnimator2, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                int red = (int) (scale * Color.red(START_COLOR));
                colors[1] = Color.argb(255, red, red, red);
                postInvalidate();
            }
        });


        animators.add(scaleAnimator2);
        animators.add(scaleAnimator1);
        animators.add(colorAnimator1);
        animators.add(colorAnimator2);


        return animators;
    }


    class FloatPoint {
        float x;

        float y;

        public FloatPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public void setPosition(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
