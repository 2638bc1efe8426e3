/*
 * Inflates a row with an icon, a title, one or two message texts and a right-side image, and fills
 * them from the ItemIconMesView XML attributes. The item_mes_type attribute decides once, at
 * inflation, whether the second message view is visible. Each setter stores its value in a field
 * and writes it to the matching child view. A null text or icon leaves the view's current content
 * in place.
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
 *  Description : 带图标和信息的条目
 */

public class ItemIconMesView extends FrameLayout {
    private ImageView icon;
    private TextView titleView;//标题
    private TextView mesView;//信息
    private TextView mes2View;//信息2
    private ImageView rightImage;//右边图片

    private final int modeSingle=0;//单模式
    private final int modeDouble=1;//双模式
    /**
     * Read only during initView; no setter changes the second message's visibility afterwards.
     */
    private int mesType=modeSingle;//根据这个值来改变信息 一个还是两个

    private Drawable itemIcon;
    private String itemTitle;
    private String itemMes;
    private String itemMes2;
    private boolean showRightImage;

    public ItemIconMesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ItemIconMesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.common_item_icon_view, this);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ItemIconMesView);
        // Falls back to modeSingle when the attribute is absent.
        mesType=typedArray.getInt(R.styleable.ItemIconMesView_item_mes_type,mesType);
        icon = (ImageView) findViewById(R.id.item_icon_view_icon);
        titleView = (TextView) findViewById(R.id.item_icon_view_title);
        mesView = (TextView) findViewById(R.id.item_icon_view_mes);
        mes2View = (TextView) findViewById(R.id.item_icon_view_mes2);
        rightImage=(ImageView)findViewById(R.id.item_icon_view_right_image);
        // Only the value 1 shows the second message; 0 or any other integer hides it with GONE.
        mes2View.setVisibility(mesType==modeDouble?VISIBLE:GONE);
        // The TypedArray is still open here and is recycled only after loadAttributes has read
        // from it.
        loadAttributes(typedArray);
        typedArray.recycle();
    }

    private void loadAttributes(TypedArray typedArray) {
        itemIcon=typedArray.getDrawable(R.styleable.ItemIconMesView_item_icon);
        itemTitle=typedArray.getString(R.styleable.ItemIconMesView_item_title);
        itemMes=typedArray.getString(R.styleable.ItemIconMesView_item_mes);
        itemMes2=typedArray.getString(R.styleable.ItemIconMesView_item_mes2);
        // The right image is shown when the attribute is absent.
        showRightImage=typedArray.getBoolean(R.styleable.ItemIconMesView_item_show_right_image,true);
        setItem_icon(itemIcon);
        setItem_title(itemTitle);
        setItem_mes1(itemMes);
        setItem_mes2(itemMes2);
        // Every setter runs once at creation, so XML values reach the child views through the same
        // paths that code later uses.
        setItem_show_right_image(showRightImage);

    }

    /**
     * A null drawable is stored in the field but leaves the ImageView showing its previous image.
     */
    public void setItem_icon(Drawable icon) {
        this.itemIcon = icon;
        if(this.itemIcon!=null){
            this.icon.setImageDrawable(this.itemIcon);
        }

    }

    public void setItem_title(String itemTitle) {
        this.itemTitle = itemTitle;
        if(this.itemTitle!=null){
            this.titleView.setText(itemTitle);
        }
    }

    public void setItem_mes1(String itemMes) {
        this.itemMes = itemMes;
        if(this.itemMes!=null)   {
            this.mesView.setText(itemMes);
        }
    }

    public void setItem_mes2(String itemMes2) {
        this.itemMes2 = itemMes2;
        if( this.itemMes2!=null){
            this.mes2View.setText(itemMes2);
        }
    }

    /**
     * Unlike the text setters this one always updates the view, hiding the image with GONE so it
     * frees its space.
     */
    public void setItem_show_right_image(boolean showRightImage) {
        this.showRightImage = showRightImage;
        this.rightImage.setVisibility(this.showRightImage?VISIBLE:GONE);
    }
}
