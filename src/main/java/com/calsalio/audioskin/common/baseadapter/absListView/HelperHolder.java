/*
 * Adds chainable setters on top of BaseViewHolder's cached child lookup.
 */
package com.calsalio.audioskin.common.baseadapter.absListView;

import android.view.View;
import android.widget.TextView;

/**
 * Holder of a HelperAdapter item, with setters for its child views.
 */
public class HelperHolder extends BaseViewHolder {

    public HelperHolder(View convertView) {
        super(convertView);
    }

    /**
     * Returns the holder so calls can chain. The view must be a TextView, or the cast fails.
     */
    public HelperHolder setText(int viewId, String value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public HelperHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }
}
