package com.calsalio.ui.sdk.wheelview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calsalio.ui.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple implementation of the Wheel View adapter that lets you show a list
 * of string values in the Wheel View.
 */
public class SimpleWheelViewAdapter extends AbstractWheelTextAdapter {

    /**
     * The constructor copies the given list, so later changes to the caller's list do not reach
     * the wheel; passing null throws.
     */
    private List<String> items = new ArrayList<>();

    public SimpleWheelViewAdapter(Context context, WheelView wheelView, List<String> items) {
        // Each item inflates widget_wheelview_item and writes its text into the tempValue
        // TextView.
        super(context, R.layout.widget_wheelview_item, R.id.tempValue);
        this.items.clear();
        this.items.addAll(items);
        // Set the resource ID for the TextView that should show each item's
        // value in the Wheel View.
        setItemTextResource(R.id.tempValue);
    }

    @Override
    public View getItemView(int index, View cachedView, ViewGroup parent) {
        return super.getItemView(index, cachedView, parent);
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    /**
     * No bounds check here; the base getItemView only calls it for indexes below getItemsCount.
     */
    @Override
    protected CharSequence getItemText(int index) {
        return items.get(index);
    }
}
