/*
 * Renders a plain text message from the user. The text goes into the text view, which also serves
 * as the main content view, and isSelfMessage reports the message as the user's own.
 */
package com.calsalio.hisap.impl.voicemessage;

import android.content.Context;
import android.view.View;

import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.VoiceRobotAdapter;
import com.calsalio.hisap.model.VoiceRobotBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.List;

public class TextVoiceMessage extends BaseVoiceMessage {


    public TextVoiceMessage(HelperRecyclerViewHolder viewHolder, VoiceRobotBean bean, Context context) {
        super(viewHolder, bean, context);
    }

    @Override
    public void bind(int position, List<VoiceRobotBean> list, String avatarUrl, VoiceRobotAdapter.OnItemClickListener listener) {
        super.bind(position,list,avatarUrl,listener);
        viewHolder.setText(R.id.tv_item_voice_robot_text, bean.getContent().getText());
    }

    @Override
    public View getMainContentView() {
        if (viewHolder != null){
            // Here the text view itself is the content area, not a surrounding layout.
            return viewHolder.getView(R.id.tv_item_voice_robot_text);
        }
        return null;
    }

    @Override
    public boolean isSelfMessage() {
        // Marks this bubble as sent by the user rather than the robot.
        return true;
    }
}
