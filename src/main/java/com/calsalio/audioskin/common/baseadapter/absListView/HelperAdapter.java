/*
 * Backs a list view with a private copy of the data. setListAll replaces that copy and refreshes
 * the view. getView inflates the layout once per new row, reuses the holder tagged on a recycled
 * row, and passes the holder with the item to convert.
 */
package com.calsalio.audioskin.common.baseadapter.absListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one item layout: subclasses fill each item through its HelperHolder.
 */
public abstract class HelperAdapter<T> extends BaseAdapter {

    protected Context context;
    private final int layoutId;
    private final List<T> list = new ArrayList<>();

    public HelperAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public abstract void convert(HelperHolder holder, int position, T item);

    /**
     * Copies the entries into the adapter's own list; a null list empties it.
     */
    public void setListAll(List<T> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HelperHolder holder;
        // A recycled row already carries its HelperHolder as its tag, set by the BaseViewHolder
        // constructor.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new HelperHolder(convertView);
        } else {
            holder = (HelperHolder) convertView.getTag();
        }
        convert(holder, position, getItem(position));
        return convertView;
    }
}
