package com.calsalio.audioskin.common.baseadapter.absListView;

import android.util.SparseArray;
import android.view.View;

/**
 * Holds a list item's view and the child views already looked up in it.
 */
public class BaseViewHolder {

    protected final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }
}
