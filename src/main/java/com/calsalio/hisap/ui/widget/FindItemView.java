/*
 * Builds a row from an inflated icon and name. The two-argument constructor applies the name, a
 * colour string and an image resource read from the FindItemView styleable attributes.
 */
package com.calsalio.hisap.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.hisap.R;

public class FindItemView extends RelativeLayout {

    private ImageView itemImg;
    private TextView itemName;


    public FindItemView(Context context) {
        super(context);
        init(context);
    }

    public FindItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FindItemView);

        // Attributes are read by their index in the FindItemView styleable array.
        String name = a.getString(1);
        setItemName(name);

        String  nameColor = a.getString(2);
        if(!TextUtils.isEmpty(nameColor)) {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse.
            int  itemNameColor = Color.parseColor(nameColor);
            setItemNameColor(itemNameColor);
        }

        // -1 marks the attribute as absent, so the layout's own image stays.
        int  itemImgRes = a.getResourceId(3,-1);
        if(itemImgRes != -1){
            setItemImgRes(itemImgRes);
        }

        a.recycle();
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_find_view, this);
        itemName = (TextView) findViewById(R.id.item_name_tv);
        itemImg = (ImageView) findViewById(R.id.item_img);

    }

    /**
     * A null or empty name is ignored and leaves the previous text.
     */
    public void setItemName(String name){
        if(!TextUtils.isEmpty(name)) {
            itemName.setText(name);
        }
    }

    public void setItemNameColor(int color){
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        itemName.setTextColor(colorStateList);
    }

    public void setItemImgRes(int resId){
        itemImg.setImageResource(resId);
    }
}
