/*
 * A RelativeLayout slot inflated from R.layout.item with an image and a title. It also carries its
 * slot index and a top-left offset, disX and disY, that RadarViewGroup computes and then reads
 * back when laying it out.
 */
package com.calsalio.newbind.ui.third.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.newbind.ui.R;

public class TargetView extends RelativeLayout {
    private ImageView circleView;
    private TextView titleView;
    /**
     * Slot number 0 to 15 assigned by RadarViewGroup.initTargets; it selects both the position and
     * the infoMap entry.
     */
    private int index;
    /**
     * Offset from the parent's top-left in pixels.
     */
    private float disX;
    private float disY;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public TargetView(Context context) {
        super(context);
        initView(context);
    }

    public TargetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TargetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor inflates the same layout into this view.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item, this);
        circleView = (ImageView) findViewById(R.id.cicle);
        titleView = (TextView) findViewById(R.id.title);

    }

    public void setText(String text) {
        // Setting text does nothing if the inflated layout has no title view.
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public float getDisX() {
        return disX;
    }

    public void setDisX(float disX) {
        this.disX = disX;
    }

    public float getDisY() {
        return disY;
    }

    public void setDisY(float disY) {
        this.disY = disY;
    }
}
