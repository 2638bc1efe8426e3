/*
 * Inflates a row with a top text, left and right texts and left and right images, and configures
 * them from the ItemView XML attributes. loadAttributes reads every attribute and sends each value
 * through its public setter. Those setters store the value in a field and update the child view,
 * so XML and code follow the same paths. The text getters read back what the TextView actually
 * shows, so text set on those views by any route is returned.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Description :自定义图文样式
 */

public class ItemView extends FrameLayout {
    private ImageView leftImage;

    private ImageView rightImage;
    private TextView topTextView;
    private TextView leftTextView;
    private TextView rightTextView;

    private boolean showTopText;
    private boolean showLeftImage;
    private boolean showRightImage;
    private boolean showRightText;

    private Drawable leftImageSrc;
    private Drawable rightImageSrc;
    private String topText;
    private String leftText;
    private String rightText;

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * The child views must be looked up before loadAttributes, because the setters it calls write
     * straight into them.
     */
    private void initView(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.common_item_view, this);
        topTextView = (TextView) findViewById(R.id.item_view_top_text);
        leftTextView = (TextView) findViewById(R.id.item_view_left_text);
        rightTextView = (TextView) findViewById(R.id.item_view_right_text);
        leftImage = (ImageView) findViewById(R.id.item_view_left_image);
        rightImage = (ImageView) findViewById(R.id.item_view_right_image);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ItemView);
        // All four visibility flags default to true, so every part is shown unless XML turns it
        // off.
        showTopText = typedArray.getBoolean(R.styleable.ItemView_ui_item_showTopText, true);
        showLeftImage = typedArray.getBoolean(R.styleable.ItemView_ui_item_showLeftImage, true);
        showRightImage = typedArray.getBoolean(R.styleable.ItemView_ui_item_showRightImage, true);
        showRightText = typedArray.getBoolean(R.styleable.ItemView_ui_item_showRightText, true);

        leftImageSrc = typedArray.getDrawable(R.styleable.ItemView_ui_item_leftImageSrc);
        rightImageSrc = typedArray.getDrawable(R.styleable.ItemView_ui_item_rightImageSrc);

        topText = typedArray.getString(R.styleable.ItemView_ui_item_topText);
        leftText = typedArray.getString(R.styleable.ItemView_ui_item_leftText);
        rightText = typedArray.getString(R.styleable.ItemView_ui_item_rightText);

        // Visibility is set first, then images, then texts; each setter works on its own view, so
        // the order does not change the result.
        setItem_showTopText(showTopText);
        setItem_showLeftImage(showLeftImage);
        setItem_showRightImage(showRightImage);
        setItem_showRightText(showRightText);
        setLeftDrawable(leftImageSrc);
        setRightDrawable(rightImageSrc);
        setTopText(topText);
        setLeftText(leftText);
        setRightText(rightText);
        // Recycled only after every read and setter call has finished with the TypedArray.
        typedArray.recycle();

    }

    public void setItem_showTopText(boolean showTopText) {
        this.showTopText = showTopText;
        // GONE removes the top text from the layout entirely instead of leaving a blank gap.
        this.topTextView.setVisibility(showTopText ? VISIBLE : GONE);

    }

    public void setItem_showLeftImage(boolean showLeftImage) {
        this.showLeftImage = showLeftImage;
        this.leftImage.setVisibility(showLeftImage ? VISIBLE : GONE);
    }

    /**
     * The right image uses INVISIBLE, unlike the other toggles, so it keeps its space in the
     * layout when hidden.
     */
    public void setItem_showRightImage(boolean showRightImage) {
        this.showRightImage = showRightImage;
        this.rightImage.setVisibility(showRightImage ? VISIBLE : INVISIBLE);
    }

    /**
     * A null drawable is stored but does not clear the ImageView, which keeps any image it already
     * had.
     */
    public void setLeftDrawable(Drawable leftImageSrc) {
        this.leftImageSrc = leftImageSrc;
        if (this.leftImageSrc != null) {
            this.leftImage.setImageDrawable(this.leftImageSrc);
        }
    }

    /**
     * Same null rule as setLeftDrawable: the field becomes null and the right image stays as it
     * was.
     */
    public void setRightDrawable(Drawable rightImageSrc) {
        this.rightImageSrc = rightImageSrc;
        if (this.rightImageSrc != null) {
            this.rightImage.setImageDrawable(this.rightImageSrc);
        }
    }

    /**
     * A null text leaves the TextView's current text, so the field and the shown text can differ
     * until getTopText runs.
     */
    public void setTopText(String topText) {
        this.topText = topText;
        if (this.topText != null) {
            this.topTextView.setText(this.topText);
        }
    }

    /**
     * Refreshes the field from the TextView's current text before returning it, so the displayed
     * text wins over the stored value.
     */
    public String getTopText() {
        if (this.topTextView.getText().toString() != null) {
            topText = this.topTextView.getText().toString();
        }
        return topText;
    }

    /**
     * As with setTopText, a null value updates only the field and not the view.
     */
    public void setLeftText(String leftText) {
        this.leftText = leftText;
        if (this.leftText != null) {
            this.leftTextView.setText(this.leftText);
        }
    }

    /**
     * Returns the left view's current text and copies it into the field first.
     */
    public String getLeftText() {
        if (leftTextView.getText().toString() != null) {
            this.leftText = this.leftTextView.getText().toString();
        }
        return leftText;
    }

    /**
     * As with setTopText, a null value updates only the field and not the view.
     */
    public void setRightText(String rightText) {
        this.rightText = rightText;
        if (this.rightText != null) {
            this.rightTextView.setText(this.rightText);
        }
    }

    /**
     * Returns the right view's current text and copies it into the field first.
     */
    public String getRightText() {
        if (this.rightTextView.getText().toString() != null) {
            this.rightText = this.rightTextView.getText().toString();
        }

        return rightText;
    }

    /**
     * The right text hides with GONE, while the right image next to it uses INVISIBLE.
     */
    public void setItem_showRightText(boolean showRightText) {
        this.showRightText = showRightText;
        this.rightTextView.setVisibility(showRightText ? VISIBLE : GONE);
    }
}
