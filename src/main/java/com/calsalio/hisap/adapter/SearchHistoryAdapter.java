/*
 * Fills the name text of each search-history row with the bean's search description;
 * HelperBindData casts each item to SearchHistoryBean, and the caller supplies the row layout.
 */
package com.calsalio.hisap.adapter;

import android.content.Context;

import com.calsalio.hisap.R;
import com.calsalio.hisap.model.SearchHistoryBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

public class SearchHistoryAdapter extends HelperRecyclerViewAdapter {

    public SearchHistoryAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    protected void bindData(HelperRecyclerViewHolder holder, int position, SearchHistoryBean history) {
        holder.setText(R.id.search_history_name, history.getSearchDesc());
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
        bindData(holder, position, (SearchHistoryBean) item);
    }


}
