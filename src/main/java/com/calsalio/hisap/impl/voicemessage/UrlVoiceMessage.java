/*
 * Renders a robot reply that carries a link. The text is shown with a coloured open-link label,
 * and tapping the content area opens the message's URL in a single web page screen. Binding and
 * click handling match the news message and differ only in the screen that is opened.
 */
package com.calsalio.hisap.impl.voicemessage;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.VoiceRobotAdapter;
import com.calsalio.hisap.model.VoiceRobotBean;
import com.calsalio.hisap.ui.activity.SingleWebActivity;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.List;

public class UrlVoiceMessage extends BaseVoiceMessage {


    public UrlVoiceMessage(HelperRecyclerViewHolder viewHolder, VoiceRobotBean bean, Context context) {
        super(viewHolder, bean, context);
    }

    @Override
    public void bind(int position, List<VoiceRobotBean> list, String avatarUrl, VoiceRobotAdapter.OnItemClickListener listener) {
        super.bind(position,list,avatarUrl,listener);
        TextView tvText= viewHolder.getView(R.id.tv_item_voice_robot_text);
        // The colour resource is inserted as its int value inside a font tag, and the combined
        // string is parsed as HTML, so markup in the reply text is rendered too.
        String text=bean.getContent().getText()+"<font color='"+context.getResources().getColor(R.color.tab_text_color_press)+"'> "+context.getString(R.string.voice_robot_url_openurl)+"</font>";
        tvText.setText(Html.fromHtml(text));
    }


    @Override
    protected void bindClickListener(int position, final VoiceRobotAdapter.OnItemClickListener listener) {
        View mainContentView=getMainContentView();
        // If there is no content view, a warning is logged and the message stays unclickable.
        if (mainContentView == null){
            Logc.w("mainContentView is null");
        }else {
            mainContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(v);
                }
            });
        }

    }

    private void openUrl(View v){
        // An empty title string is passed, and the URL is forwarded exactly as stored in the
        // content, without any checks.
        SingleWebActivity.start(context,"", bean.getContent().getUrl());
    }

    @Override
    public View getMainContentView() {
        if (viewHolder != null){
            return viewHolder.getView(R.id.rl_item_voice_robot_content);
        }
        return null;
    }
}
