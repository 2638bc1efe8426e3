package com.calsalio.message.sdk.ui.adapter;

import android.content.Context;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.language.HetMsgTransManager;
import com.calsalio.message.sdk.utils.MessageUtils;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.Date;

/**
 * Description :系统消息
 */
public class MsgSysAdapter extends HelperRecyclerViewAdapter {
    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int pos, Object itemData) {
        bindSysMessage(holder, pos, (MessageBean) itemData);
    }

    /**
     * The item's readonly value is returned as the view type. bindSysMessage handles only 0 and 1.
     */
    @Override
    public int checkLayout(Object itemData, int position) {
        return resolveLayout((MessageBean) itemData, position);
    }

    public MsgSysAdapter(Context context) {
        super(context, R.layout.het_message_item_message_sys_check, R.layout.het_message_item_message_sys_operation);
    }

    /**
     * 系统消息类型
     */
    protected void bindSysMessage(HelperRecyclerViewHolder holder, int position, MessageBean bean) {
        String title = HetMsgTransManager.getInstance().translate(bean.getTitle());//头部标题
        String summary = HetMsgTransManager.getInstance().translate(bean.getDescription());
        // The title is capped at 20, longer than the 16 used for operation messages.
        String titleMod = MessageUtils.truncate(title, 20);//ToDo: Hardcode
        Date date = new Date(Long.valueOf(bean.getCreateTime()));
        // Readonly values other than 0 and 1 leave every field of the row unset.
        switch (bean.getReadonly()) {
            case 0:
                //纯描述
                holder.setText(R.id.tv_title, titleMod);
                // If formatting fails, the current time is shown instead.
                try {
                    holder.setText(R.id.tv_datatime, MessageUtils.formatTime(mContext, date));
                } catch (Exception e) {
                    holder.setText(R.id.tv_datatime,MessageUtils.formatTime(mContext,new Date(System.currentTimeMillis())));
                }
                holder.setText(R.id.tv_content, summary);
                break;
            case 1:
                //跳转
                holder.setText(R.id.tv_title, titleMod);
                try {
                    holder.setText(R.id.tv_datatime, MessageUtils.formatTime(mContext, date));
                } catch (Exception e) {
                    holder.setText(R.id.tv_datatime,MessageUtils.formatTime(mContext,new Date(System.currentTimeMillis())));
                }
                // Jump rows cut the summary to 10 and read the button text from the
                // "sys_msg_operation_text" preference. A blank stored value leaves tv_operation
                // unchanged.
                holder.setText(R.id.tv_content, MessageUtils.truncate(summary, 10));
                if (!StringUtils.isBlank(SharePreferencesUtil.getString(mContext, "sys_msg_operation_text"))) {
                    holder.setText(R.id.tv_operation, SharePreferencesUtil.getString(mContext, "sys_msg_operation_text"));
                }
                break;
        }
    }

    public int resolveLayout(MessageBean itemData, int position) {
        return itemData.getReadonly();
    }
}
