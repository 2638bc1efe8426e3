/*
 * Binds voice-robot conversation rows. The VoiceMessageFactory singleton chooses each row's view
 * type from the bean alone. On each bind the factory creates a BaseVoiceMessage around the holder,
 * and that object does the actual binding. It receives the position, the whole list, the avatar
 * URL and the click listener, and it reports user actions through OnItemClickListener.
 */
package com.calsalio.hisap.adapter;

import android.content.Context;

import com.calsalio.hisap.impl.voicemessage.BaseVoiceMessage;
import com.calsalio.hisap.manager.VoiceMessageFactory;
import com.calsalio.hisap.model.VoiceRobotBean;
import com.calsalio.hisap.model.VoiceRobotDeviceInfoBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.List;

public class VoiceRobotAdapter extends HelperRecyclerViewAdapter {

    public VoiceRobotAdapter(List<VoiceRobotBean> list, String avatarUrl, Context context, int... layoutResId) {
        super(list, context, layoutResId);
        // The avatar URL is stored once and handed to every message on bind.
        this.avatarUrl = avatarUrl;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
        bindData(holder, position, (VoiceRobotBean) item);
    }

    protected void bindData(HelperRecyclerViewHolder holder, int position, VoiceRobotBean bean) {
        // A new message object is created on every bind, with the holder, the bean and mContext.
        BaseVoiceMessage baseVoiceMessage = VoiceMessageFactory.getInstance().createMessage(holder, bean, mContext);
        // itemClickListener is passed as it is, so it is null if setOnItemClickListener has not
        // been called yet.
        baseVoiceMessage.bind(position, mList, avatarUrl, itemClickListener);
    }

    @Override
    public int checkLayout(Object object, int position) {
        //object 为数据源，position 当前的位置，可以根据这个来定布局。
        return getLayoutType((VoiceRobotBean) object, position);
    }

    @Override
    public long getItemId(int position) {
        // Delegates to the superclass without change.
        return super.getItemId(position);
    }

    /**
     * 根据数据源判断是什么样式的布局
     */
    public int getLayoutType(VoiceRobotBean o, int position) {
        // The view type depends only on the bean; position is ignored.
        return VoiceMessageFactory.getInstance().getItemViewType(o);
    }

    private String avatarUrl;

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The host implements this, and bind hands it to each BaseVoiceMessage, which passes itself
     * back with each event.
     */
    public interface OnItemClickListener {
        void onItemClick(BaseVoiceMessage baseVoiceMessage);

        void onItemClickAt(BaseVoiceMessage baseVoiceMessage, int actionIndex);

        void onDeviceInfoClick(BaseVoiceMessage baseVoiceMessage, VoiceRobotDeviceInfoBean infoBean);

        void onMessageAction(BaseVoiceMessage baseVoiceMessage);

        void onMessageReplay(BaseVoiceMessage baseVoiceMessage);
    }

}
