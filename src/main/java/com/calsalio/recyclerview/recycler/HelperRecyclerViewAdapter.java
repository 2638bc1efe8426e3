package com.calsalio.recyclerview.recycler;

import android.content.Context;

import java.util.List;

/**
 * Helper adapter: subclasses bind each item through the holder's setters in HelperBindData.
 */
public abstract class HelperRecyclerViewAdapter<T> extends BaseRecyclerViewAdapter<T> {

    public HelperRecyclerViewAdapter(List<T> list, Context context, int... layoutIds) {
        super(list, context, layoutIds);
    }

    public HelperRecyclerViewAdapter(Context context, int... layoutIds) {
        super(context, layoutIds);
    }

    @Override
    protected void onBindData(HelperRecyclerViewHolder holder, int position, T item) {
        HelperBindData(holder, position, item);
        setListener(holder, position, item);
    }

    /** Sets the item's own listeners, after its data is bound. */
    protected void setListener(HelperRecyclerViewHolder holder, int position, T item) {
    }

    protected abstract void HelperBindData(HelperRecyclerViewHolder holder, int position, T item);
}
