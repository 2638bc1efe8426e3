/*
 * Vertical LinearLayout holding a single horizontal, centered row, into which one view per adapter
 * item is built, with clicks forwarded to an optional listener. setAdapter and refresh clear the
 * row and rebuild every item from the adapter; the adapter is not observed, so data changes appear
 * only after refresh. The sizing mode is read while items are built, so it must be set before
 * setAdapter or refresh to take effect. clickItem replays a tap on an item that has already been
 * built.
 */
package com.calsalio.audioskin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 项目名：AudioSkin_Android
 * 包名：com.calsalio.audioskin.widget
 * 描述：详情页分类tab
 */
public class HorizontalLinearView extends LinearLayout {

    private OnItemClickListener onItemClickListener;
    private BaseAdapter adapter;
    private LinearLayout itemContainer;
    private Context context;

    public enum Model {
        AVG, WRAP;
    }

    private Model model = Model.AVG;

    public HorizontalLinearView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public HorizontalLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    // 初始化布局
    private void init() {
        // The row fills this view's width and wraps its height.
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setOrientation(LinearLayout.VERTICAL);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        itemContainer.setGravity(Gravity.CENTER);
        addView(itemContainer, p);
    }

    /**
     * Affects only items built after this call; existing items keep their layout params until
     * refresh or setAdapter.
     */
    public void setModel(Model model) {
        this.model = model;
    }

    public void setAdapter(BaseAdapter adapter) {
        // Clearing first keeps items from an earlier adapter out of the new row; a null adapter
        // leaves the row empty.
        itemContainer.removeAllViews();
        this.adapter = adapter;
        populateViews();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View child, T item, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void populateViews() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                final int position = i;
                // No recycled view is passed, so each rebuild asks the adapter for fresh item
                // views; the parent given is this view, not the row.
                View item = adapter.getView(i, null, this);
                // The item and position are captured per iteration so each handler reports its own
                // entry; the listener field is read at click time, so a listener set later still
                // gets clicks.
                final Object t = adapter.getItem(i);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(v, t, position);
                        }
                    }
                });
                switch (model) {
                    case WRAP:
                        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        break;
                    case AVG:
                    default:
                        // Width 0 with weight 1 makes items share the row equally, e.g. four items
                        // on a 400px row get 100px each, at full row height.
                        item.setLayoutParams(new LinearLayout.LayoutParams(0,
                                LinearLayout.LayoutParams.MATCH_PARENT, 1));
                        break;
                }
                item.setFocusable(false);
                itemContainer.addView(item);
            }
        }
    }

    /**
     * Click on the item index
     */
    public void clickItem(int index) {
        // Does nothing without a listener or when the index is outside the adapter's current
        // count; the index is matched against the adapter, so the row must have been rebuilt after
        // that count changed.
        if (onItemClickListener != null && index >= 0 && index < adapter.getCount()) {
            itemContainer.getChildAt(index).performClick();
        }
    }


    /**
     * Update the list item and refresh the data and view
     */
    public void refresh() {
        // Does nothing before an adapter is set; otherwise every item view is rebuilt, not only
        // the ones that changed.
        if (adapter != null) {
            itemContainer.removeAllViews();
            populateViews();
        }
    }

}
