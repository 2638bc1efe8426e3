/*
 * Binds collected-news rows in the same way as the plain news list: cover, title, summary and the
 * collect and view counts. Each row also routes its delete button and its content area to an
 * ISwipeMenuClickListener. The listener comes from setListener and is read only when a click
 * happens, so it must be set before any row can be tapped.
 */
package com.calsalio.hisap.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hisap.R;
import com.calsalio.hisap.interf.ISwipeMenuClickListener;
import com.calsalio.hisap.model.FindNewsBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

public class FindNewsCollectAdapter extends HelperRecyclerViewAdapter<FindNewsBean> {
    /**
     * The delete and content click handlers call this listener directly, with no null check.
     */
    private ISwipeMenuClickListener listener;

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, FindNewsBean itemData) {
        bindNews(viewHolder,position,itemData);
    }

    public FindNewsCollectAdapter(Context cx, int itemLayout) {
        super(cx, itemLayout);
    }

    protected void bindNews(HelperRecyclerViewHolder holder, final int position, final FindNewsBean news) {
        String imgUrl = news.getCover();
        // The image is set from a non-empty cover URL and cleared otherwise.
        SimpleDraweeView img = holder.getView(R.id.list_icon);
        if (!TextUtils.isEmpty(imgUrl)) {
            img.setImageURI(Uri.parse(imgUrl));
        } else {
            img.setImageURI((Uri) null);
        }
        holder.setText(R.id.list_title, news.getTitle());
        holder.setText(R.id.list_content, news.getSummary());
        // Counts become text through string concatenation, so setText displays the number.
        holder.setText(R.id.list_collect_num, ""+news.getCollectCount());
        holder.setText(R.id.list_browse_num, ""+news.getViewsCount());

        // The final position and news captured at bind time are what the listener receives.
        holder.setOnClickListener(R.id.btDelete, v -> {
          onDelete(news, position, v);
        });

        holder.setOnClickListener(R.id.smContentView, v -> {
          onContentClick(news, position, v);
        });

    }

    /**
     * Delete maps to onMenuClick(news, position), while a content tap maps to
     * onMenuItemClick(view, news, position).
     */
    final void onDelete(FindNewsBean news, int position, View v) {
        listener.onMenuClick(news, position);
    }

    private void onContentClick(FindNewsBean news, int position, View v){
        listener.onMenuItemClick(v,news,position);
    }

    public void setListener(ISwipeMenuClickListener listener) {
        this.listener = listener;
    }
}
