/*
 * A custom view that draws a single horizontal divider line along its top edge, across its full
 * measured width. The color starts as a fixed ARGB value, and either setColor overload replaces it
 * and calls invalidate so the next onDraw uses the new color.
 */
package scene.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DividerLine extends View {



    private int mWidth,mHeight;

    private int color = 0xffe2e2e2;

    public DividerLine(Context context) {
        super(context);
    }

    public DividerLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The width and height are cached only for a positive size, so before the first real
        // layout mWidth stays 0 and onDraw draws a zero-length line.
        if (w > 0 && h > 0) {
            mWidth=getMeasuredWidth();
            mHeight=getMeasuredHeight();
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(2);


        // The line runs at y = 0 with a 2-pixel stroke, so about half of its thickness lies above
        // the view's top edge.
        canvas.drawLine(0,0,mWidth,0,paint);

    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse, and in that
     * case the stored color is left unchanged.
     */
    public void setColor(String color) {
        this.color = Color.parseColor(color);
        invalidate();
    }

}
