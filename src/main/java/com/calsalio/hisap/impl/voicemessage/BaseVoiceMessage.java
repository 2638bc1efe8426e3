/*
 * Binds one voice robot message to a recycled row holder. Subclasses supply the main content view
 * and may extend bind with content of their own. The base bind checks the bean and holder, then
 * shows or hides the time label based on the gap to the next list item. It then wires click,
 * long-click and touch listeners that report this object to the adapter's listener, and clears the
 * selection. The holder, bean and context come from the constructor or setters and must be set
 * before bind.
 */
package com.calsalio.hisap.impl.voicemessage;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.VoiceRobotAdapter;
import com.calsalio.hisap.model.VoiceRobotBean;
import com.calsalio.hisap.model.VoiceRobotContentBean;
import com.calsalio.hisap.utils.DateUtil;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.Date;
import java.util.List;

public abstract class BaseVoiceMessage {

    protected HelperRecyclerViewHolder viewHolder;
    protected VoiceRobotBean bean;
    protected Context context;

    public BaseVoiceMessage() {
    }

    public BaseVoiceMessage(HelperRecyclerViewHolder viewHolder, VoiceRobotBean bean, Context context) {

        this.viewHolder = viewHolder;
        this.bean = bean;
        this.context = context;
    }

    public abstract View getMainContentView();

    /**
     * position must be a valid index into voiceRobotBeanList, and the item at position + 1 is read
     * when one exists. The null check only ends this method; a subclass that calls super.bind
     * still runs its own code afterwards.
     */
    public void bind(int position, List<VoiceRobotBean> voiceRobotBeanList, String avatarUrl, VoiceRobotAdapter.OnItemClickListener listener) {
        if (bean == null || viewHolder == null) {
            Logc.d("voiceRobotBean or viewHolder is null, bean: " + bean + ", viewHolder: " + viewHolder);
            return;
        }
        updateTimeVisibility(position, voiceRobotBeanList);
        bindListeners(position, listener);
        // Resets the selected state so a recycled view does not keep the highlight of an earlier
        // message.
        setSelected(false);
    }

    public void setSelected(boolean isShow) {
        View mainView = getMainContentView();
        if (mainView != null) {
            mainView.setSelected(isShow);
        }
    }

    /**
     * Returns null when the bean or its content is missing, and otherwise the content text.
     */
    public String getText2() {
        if (bean == null) {
            return null;
        }
        VoiceRobotContentBean contentBean = bean.getContent();
        if (contentBean != null) {
            return contentBean.getText();
        }
        return null;
    }

    public boolean isSelfMessage() {
        return false;
    }

    public VoiceRobotBean getBean() {
        return bean;
    }

    public void setBean(VoiceRobotBean bean) {
        this.bean = bean;
    }

    public HelperRecyclerViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(HelperRecyclerViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected void bindClickListener(int position, VoiceRobotAdapter.OnItemClickListener listener) {
        View itemView = getMainContentView();
        if (itemView == null) {
            Logc.d("mainContentView is null");
            return;
        }
        // The listener is checked when the click happens, so a null listener makes the click a
        // no-op.
        itemView.setOnClickListener(view -> notifyItemClick(listener, view));
    }

    private void notifyItemClick(VoiceRobotAdapter.OnItemClickListener listener, View view) {
        if (listener != null) {
            listener.onItemClick(this);
        }
    }

    protected void bindLongClickListener(int position, VoiceRobotAdapter.OnItemClickListener listener) {
        View itemView = getMainContentView();
        if (itemView == null) {
            Logc.d("mainContentView is null");
            return;
        }
        // The long click returns true only when there is a listener, and Android then treats the
        // long press as handled.
        itemView.setOnLongClickListener(view -> notifyItemLongClick(listener, position, view));
    }

    private boolean notifyItemLongClick(VoiceRobotAdapter.OnItemClickListener listener, int position, View view) {
        boolean result = false;
        if (listener != null) {
            result = true;
            listener.onItemClickAt(this, position);
        }
        return result;
    }

    protected void bindTouchListener(VoiceRobotAdapter.OnItemClickListener listener) {
        // A touch down on the whole row and a touch up on the main content view both call
        // onMessageReplay. Both handlers return false, so the events still reach normal click and
        // long-click handling.
        viewHolder.itemView.setOnTouchListener((view, event) -> notifyTouchDown(listener, view, event));
        View touchView = getMainContentView();
        if (touchView == null) {
            Logc.d("mainContentView is null");
            return;
        }
        touchView.setOnTouchListener((view, motionEvent) -> notifyTouchUp(listener, view, motionEvent));
    }

    final boolean notifyTouchDown(VoiceRobotAdapter.OnItemClickListener listener, View view, MotionEvent event) {
        boolean retValue = false;
        if (listener != null) {
            retValue = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onMessageReplay(this);
            }
        }

        return retValue;
    }

    private boolean notifyTouchUp(VoiceRobotAdapter.OnItemClickListener listener, View view, MotionEvent event) {
        boolean retValue = false;
        if (listener != null) {
            retValue = false;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                listener.onMessageReplay(this);
            }
        }

        return retValue;
    }

    /**
     * The last item always shows its time. Any other item shows it only when its timestamp is more
     * than 60000 ms greater than the next item's. For example, 1,000,000 against 930,000 gives
     * 70,000, so the time is shown; against 950,000 it gives 50,000, so it is hidden.
     */
    private void updateTimeVisibility(int position, List<VoiceRobotBean> voiceRobotBeanList) {
        if (position == voiceRobotBeanList.size() - 1) {
            // 最后一条
            viewHolder.setVisible(R.id.tv_item_voice_robot_time, true);
        } else {
            VoiceRobotBean nextBean = voiceRobotBeanList.get(position + 1);
            boolean isShow = (nextBean != null && (bean.getTimestamp() - nextBean.getTimestamp()) > 60000L);
            viewHolder.setVisible(R.id.tv_item_voice_robot_time, isShow);
        }
        // The text is set even when the label is hidden.
        viewHolder.setText(R.id.tv_item_voice_robot_time, formatTime(bean.getTimestamp()));
    }

    private String formatTime(long timeStamp) {
        final boolean isToday = DateUtil.isToday(timeStamp);
        // Today's messages show only hour and minute; older ones add year, month and day using
        // Chinese unit characters.
        final String pattern = isToday ? "HH:mm" : "yyyy年MM月dd日 HH:mm";
        return DateUtil.formatDate(DateUtil.convertDate(new Date(timeStamp)), pattern);
    }

    private void bindListeners(int position, VoiceRobotAdapter.OnItemClickListener listener) {
        bindClickListener(position, listener);
        bindLongClickListener(position, listener);
        bindTouchListener(listener);
    }

}
