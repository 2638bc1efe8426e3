package com.calsalio.recyclerview.recycler;

import android.content.Context;

import java.util.List;

/**
 * Helper adapter for lists whose rows are swipe menus (SwipeMenuLayout roots).
 */
public abstract class HelpRecyclerViewDragAdapter<T> extends HelperRecyclerViewAdapter<T> {

    public HelpRecyclerViewDragAdapter(List<T> list, Context context, int... layoutIds) {
        super(list, context, layoutIds);
    }

    public HelpRecyclerViewDragAdapter(Context context, int... layoutIds) {
        super(context, layoutIds);
    }
}
