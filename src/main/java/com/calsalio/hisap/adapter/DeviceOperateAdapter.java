/*
 * Binds advertisement items (cover, bold title, summary) into item_smart_msg rows. The row count
 * depends on login state: a logged-in user with at least one item sees exactly one row, the first
 * item. Anyone else sees every item in the list.
 */
package com.calsalio.hisap.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.hisap.R;
import com.calsalio.hisap.model.AdvContentBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

public class DeviceOperateAdapter extends HelperRecyclerViewAdapter<AdvContentBean> {

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, AdvContentBean itemData) {
        bindAdvContent(viewHolder,position,itemData);
    }

    public DeviceOperateAdapter(Context cx) {
        super(cx, R.layout.item_smart_msg);
    }
    @Override
    public int getItemCount() {
        // A null list yields zero rows before TokenManager is queried.
        if (mList == null) return 0;
        int count = 0;
        // With 5 items a logged-in user gets a count of 1 and only position 0 is bound; logged
        // out, the count is 5.
        if (TokenManager.getInstance().isLogin() && mList.size() > 0) {
            count = 1;
        } else {
            count = mList.size();
        }
        return count;
    }

    protected void bindAdvContent(HelperRecyclerViewHolder holder, int position, AdvContentBean itembean) {
        // Both branches hide the header, so it stays gone whatever the position.
        if (0 == position) {
            holder.getView(R.id.title_header).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.title_header).setVisibility(View.GONE);
        }
        // The cover is set only when present, so a recycled row keeps its previous image if the
        // cover is null.
        if (itembean.getAdvCover() != null) {
            holder.setImageUrl(R.id.sdv_msg_icon, itembean.getAdvCover());
        }
        holder.setText(R.id.tv_title, itembean.getAdvTitle());
        ((TextView) (holder.getView(R.id.tv_title))).getPaint().setFakeBoldText(true);
        // The summary comes from the nested content, and is left unchanged when there is no
        // content.
        if (itembean.getContent() != null) {
            holder.setText(R.id.tv_desc, itembean.getContent().getSummary());
        }
    }
}
