package com.calsalio.ui.sdk.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item views of a WheelView.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * View for the item at index, reusing convertView when it is not null.
     */
    View getItemView(int index, View convertView, ViewGroup parent);

    /**
     * View for a place above the first or below the last item; may be null for none.
     */
    View getItemView(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
