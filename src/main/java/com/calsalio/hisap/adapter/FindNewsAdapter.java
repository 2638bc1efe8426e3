/*
 * Binds news list rows from caller-chosen item layouts, showing the cover image, title, summary
 * and the collect and view counts. Any layout passed in must contain the list_icon, list_title,
 * list_content, list_collect_num and list_browse_num views.
 */
package com.calsalio.hisap.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hisap.R;
import com.calsalio.hisap.model.FindNewsBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

public class FindNewsAdapter extends HelperRecyclerViewAdapter<FindNewsBean> {

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, FindNewsBean itemData) {
        bindNews(viewHolder,position,itemData);
    }

    public FindNewsAdapter(Context cx, int itemLayout) {
        super(cx, itemLayout);
    }

    /**
     * The image is set from a non-empty cover URL and cleared otherwise.
     */
    protected void bindNews(HelperRecyclerViewHolder holder, int position, FindNewsBean news) {
        String imgUrl = news.getCover();
        SimpleDraweeView img = holder.getView(R.id.list_icon);
        if (!TextUtils.isEmpty(imgUrl)) {
            img.setImageURI(Uri.parse(imgUrl));
        } else {
            // The Uri cast selects the Uri overload and clears the image, so a recycled row does
            // not keep showing the previous cover.
            img.setImageURI((Uri) null);
        }
        holder.setText(R.id.list_title, news.getTitle());
        holder.setText(R.id.list_content, news.getSummary());
        // Prefixing an empty string turns the counts into text, so setText shows the number
        // itself.
        holder.setText(R.id.list_collect_num, ""+news.getCollectCount());
        holder.setText(R.id.list_browse_num, ""+news.getViewsCount());

    }

}
