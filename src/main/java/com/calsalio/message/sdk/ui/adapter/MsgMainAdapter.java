/*
 * Binds MessageTypeBean items into the list of message types. Each row takes its name and icon
 * from the stored per-type configuration when one is present, and from the bean otherwise. It also
 * shows the translated description, an unread badge and a formatted creation time.
 */
package com.calsalio.message.sdk.ui.adapter;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.log.Logc;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageTypeBean;
import com.calsalio.message.sdk.language.HetMsgTransManager;
import com.calsalio.message.sdk.utils.MessageUtils;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.Date;

public class MsgMainAdapter extends HelperRecyclerViewAdapter {

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helper, int position, Object item) {
        bindMainItem(helper, position, (MessageTypeBean)item);
    }

    public MsgMainAdapter(Context context) {
        super(context, R.layout.het_message_item_message_main);
    }

    protected void bindMainItem(HelperRecyclerViewHolder holder, final int position, final MessageTypeBean bean) {
        try{

            // 1 取配置的标题，2 取配置的图标；未配置时使用消息自带的
            String name = MessageUtils.getTypeConfig(mContext, bean.getMessageType(), 1);
            // A configured value is used when it is not blank, and it is fetched a second time
            // instead of reusing name.
            name = StringUtils.isBlank(name) ? bean.getTitle() : MessageUtils.getTypeConfig(mContext, bean.getMessageType(), 1);

            String icon = MessageUtils.getTypeConfig(mContext, bean.getMessageType(), 2);
            icon = StringUtils.isBlank(icon) ? bean.getIcon() : MessageUtils.getTypeConfig(mContext, bean.getMessageType(), 2);

            String title = HetMsgTransManager.getInstance().translate(name);
            String description = HetMsgTransManager.getInstance().translate(bean.getDescription());
            // The title is not truncated here, but the description is shortened with limit 16.
            holder.setText(R.id.tv_title, title).setText(R.id.tv_description, MessageUtils.truncate(description, 16));

            SimpleDraweeView iv=(SimpleDraweeView) holder.getView(R.id.sv_msg_item);
            // Uri.parse throws on a null icon. The outer catch then logs the error, and the fields
            // below keep what the recycled row showed last.
            iv.setImageURI(Uri.parse(icon));

            // A count of zero or less hides the badge, and a count of 3 is shown as the text 3.
            if(bean.getUnreadCount() <= 0) {
                holder.setVisible(R.id.tv_unread, false);
            } else {
                holder.setVisible(R.id.tv_unread, true);
                holder.setText(R.id.tv_unread, bean.getUnreadCount() + "");
            }

            Date date=new Date(Long.valueOf(bean.getCreateTime()));
            try {
                holder.setText(R.id.tv_createtime, MessageUtils.formatDate(mContext, date));
            } catch (Exception e) {
                holder.setText(R.id.tv_createtime, MessageUtils.formatDate(mContext, new Date(System.currentTimeMillis())));
            }

        } catch (Exception e) {
            // Any failure while binding is logged instead of crashing the list, which leaves the
            // row only partly bound.
            Logc.e(e.getMessage());
            e.printStackTrace();
        }
    }
}
