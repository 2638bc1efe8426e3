/*
 * Wraps an inflated title-bar layout and exposes setters that show, hide, recolor and wire the
 * left back area, the centered title, a search icon, a right icon or right text, a red dot and a
 * bottom divider. The constructors inflate the layout into this view and look up every child once,
 * so all other methods rely on init having run. The right icon and right text sit in one shared
 * container, so they share one click listener. Setting a transparent or white background switches
 * the icons and text colors to a matching preset and records which preset is active.
 */
package com.calsalio.hisap.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.hisap.R;

public class TitleView extends RelativeLayout {
    private RelativeLayout relTitle;

    private RelativeLayout relLeft;
    private RelativeLayout relSearch;

    private LinearLayout llRight;
    private Context mContext;

    private ImageView titleLeft;
    private TextView titleText;
    private ImageView titleRight;
    private TextView tvRight;
    private ImageView titleSearch;
    private ImageView mIvRedPointLeft;
    private View bottomLine;

    /**
     * Starts true and changes only when setBackgroundColor receives exactly the transparent or the
     * white resource color; any other color leaves it as it was.
     */
    private boolean isWhite= true;

    public TitleView(Context context) {
        super(context);
        init(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflating with this view as root attaches the layout's children here, so the lookups
        // below find them; the default left-area listener casts the context to Activity and
        // finishes it, so the view needs an Activity context until setLeftOnClickListener replaces
        // that listener.
        LayoutInflater.from(context).inflate(R.layout.view_title, this);
        relTitle = (RelativeLayout) findViewById(R.id.rel_title);
        relLeft = (RelativeLayout) findViewById(R.id.rl_left);
        relSearch = (RelativeLayout) findViewById(R.id.rl_search);
        llRight =  (LinearLayout) findViewById(R.id.ll_right);
        //默认关闭事件
        relLeft.setOnClickListener((view) -> {
            ((Activity) getContext()).finish();
        });
        titleLeft = (ImageView) findViewById(R.id.title_left);
        titleText = (TextView) findViewById(R.id.title_text);
        titleSearch = (ImageView) findViewById(R.id.title_search);
        titleRight = (ImageView) findViewById(R.id.title_right);
        tvRight = (TextView) findViewById(R.id.tv_right);
        //left red circle
        mIvRedPointLeft = (ImageView) findViewById(R.id.iv_red_point_left);
        bottomLine = findViewById(R.id.view_bottom_line);
    }



    /**
     * Only an exact integer match against the transparent or white resource switches presets; a
     * white with a different alpha, for example, gets the background change alone. The color goes
     * to the inner title layout, not to this view's own background.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (color==ContextCompat.getColor(mContext, R.color.transparent)){
            // 背景透明时候的颜色
            setLeftImageView(R.mipmap.ic_scece_back_white);
            setTextColor(ContextCompat.getColor(mContext, R.color.white));
            bottomLine.setVisibility(View.GONE);
            isWhite=false;
        } else if (color==ContextCompat.getColor(mContext, R.color.white)){
            //背景颜色为白色
            setLeftImageView(R.mipmap.ic_scece_back_gray);
            // 背景为白色时候设置TextView颜色
            setTitleTextColor(ContextCompat.getColor(mContext, R.color.color_30));
            // In this branch title and right text get separate colors, while the transparent
            // branch colors both at once through setTextColor.
            setRightTextColor(ContextCompat.getColor(mContext, R.color.color_5e));
            bottomLine.setVisibility(View.VISIBLE);
            isWhite=true;
        }
        relTitle.setBackgroundColor(color);
    }

    public boolean backgroundColorIsWhite(){
        return isWhite;
    }
    /**
     * Null and empty text both clear the title.
     */
    public void setTitleText(String text) {
        if (!TextUtils.isEmpty(text)) {
            titleText.setText(text);
        } else {
            titleText.setText("");
        }
    }

    /**
     * Accepts a hex string with or without a leading '#', so "FF0000" becomes "#FF0000"; a null
     * string, or a format Color.parseColor rejects, throws.
     */
    public void setTitleTextColor(String color) {
        titleText.setTextColor(color.startsWith("#") ? Color.parseColor(color) : Color.parseColor("#" + color));
    }

    /**
     * Replaces the default finish-the-Activity listener; the icon is shown again only if it was
     * GONE, not if it was INVISIBLE.
     */
    public void setLeftOnClickListener(View.OnClickListener listener) {
        if (titleLeft.getVisibility() == View.GONE) {
            titleLeft.setVisibility(View.VISIBLE);
            relLeft.setClickable(true);
        }
        relLeft.setOnClickListener(listener);
    }

    public void setLeftImageView(int resId) {
        titleLeft.setImageResource(resId);
    }

    /**
     * Colors both the title and the right text, unlike setTitleTextColor and setRightTextColor.
     */
    public void setTextColor(int color) {
        titleText.setTextColor(color);
        tvRight.setTextColor(color);
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public void setLeftOnClickListener(View.OnClickListener listener, int resId) {
        titleLeft.setImageResource(resId);
        setLeftOnClickListener(listener);
    }

    /**
     * Always shows the search area first, then sets its icon and listener.
     */
    public void setSearchOnClickListener(View.OnClickListener listener, int resId) {
        relSearch.setVisibility(View.VISIBLE);
        titleSearch.setImageResource(resId);
        setSearchOnClickListener(listener);
    }

    public void setSearchResId(int resId) {
        titleSearch.setImageResource(resId);
    }

    private void setSearchOnClickListener(View.OnClickListener listener) {
        if (relSearch.getVisibility() == View.GONE) {
            relSearch.setVisibility(View.VISIBLE);
            relSearch.setClickable(true);
        }
        relSearch.setOnClickListener(listener);
    }

    /**
     * Clickability follows visibility, so INVISIBLE and GONE both stop the area from taking taps.
     */
    public void setSearchVisible(int visible) {
        relSearch.setVisibility(visible);
        relSearch.setClickable(visible == VISIBLE);
    }

    /**
     * Only the right icon's visibility changes, but the clickability of the shared right
     * container, which also holds the right text, changes with it.
     */
    public void setRightVisible(int visible) {
        titleRight.setVisibility(visible);
        llRight.setClickable(visible == VISIBLE);
    }

    public void setLeftVisible(int visible) {
        titleLeft.setVisibility(visible);
        relLeft.setClickable(visible == VISIBLE);
    }

    private void setRightOnClickListener(View.OnClickListener listener) {
        if (titleRight.getVisibility() == View.GONE) {
            titleRight.setVisibility(View.VISIBLE);
            llRight.setClickable(true);
        }
        llRight.setOnClickListener(listener);
    }

    /**
     * Sets the icon first, then shows it if it was GONE and installs the listener on the shared
     * right container.
     */
    public void setRightOnClickListener(View.OnClickListener listener, int resId) {
        titleRight.setImageResource(resId);
        setRightOnClickListener(listener);
    }

    public void setRightResId(int resId) {
        titleRight.setImageResource(resId);
    }

    /**
     * Switches the right slot from icon to text; the listener replaces any one installed earlier
     * for the right icon.
     */
    public void setRightText(String text, View.OnClickListener listener) {
        titleRight.setVisibility(View.GONE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(text);

        llRight.setClickable(true);
        llRight.setOnClickListener(listener);
    }

    public void setRightTextColor(int color) {
        tvRight.setTextColor(color);
    }

    public void setRightTextSize(float size) {
        tvRight.setTextSize(size);
    }

    public TextView getTitleTextView(){
        return titleText;
    }

    public void setTitleViewVisible(int visible){
        titleText.setVisibility(visible);
    }

    public ImageView getLeftImageView(){
        return titleLeft;
    }

    /**
     * Reports true only for VISIBLE; showRedPointLeft hides the dot with GONE.
     */
    public boolean isShowingRedPointLeft() {
        return mIvRedPointLeft.getVisibility() == View.VISIBLE;
    }

    public void showRedPointLeft(boolean showRedPoint) {
        mIvRedPointLeft.setVisibility(showRedPoint ? View.VISIBLE : View.GONE);
    }

    /**
     * A later setBackgroundColor with the transparent or white color overrides the visibility set
     * here.
     */
    public void showBottomLine(int visibility){
        bottomLine.setVisibility(visibility);
    }

}
