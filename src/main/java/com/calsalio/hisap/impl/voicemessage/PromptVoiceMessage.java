/*
 * Renders the robot's greeting prompt addressed to the current user and supplies a second prompt
 * line through getText2. Both lines put the user's name in front of a string resource. getUserName
 * resolves that name from the login state and user info, and uses a default name resource when no
 * name is available.
 */
package com.calsalio.hisap.impl.voicemessage;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.VoiceRobotAdapter;
import com.calsalio.hisap.model.VoiceRobotBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.List;

public class PromptVoiceMessage extends BaseVoiceMessage {

    public PromptVoiceMessage(HelperRecyclerViewHolder viewHolder, VoiceRobotBean bean, Context context) {
        super(viewHolder, bean, context);
    }


    @Override
    public void bind(int position, List<VoiceRobotBean> list, String avatarUrl, VoiceRobotAdapter.OnItemClickListener listener) {
        super.bind(position,list,avatarUrl,listener);
        // The first prompt line is the resolved user name directly followed by the tip0 string,
        // with no separator added.
        viewHolder.setText(R.id.tv_item_voice_prompt_first,getUserName()+context.getString(R.string.voice_prompt_tip0));
    }

    @Override
    public View getMainContentView() {
        if (viewHolder != null){
            return viewHolder.getView(R.id.rl_item_voice_prompt_content);
        }
        return null;
    }

    @Override
    public String getText2() {
        // With no context attached this returns null instead of throwing, since both the name
        // fallback and the tip need string resources.
        if (context==null)return null;
        return getUserName()+context.getString(R.string.voice_prompt_tip1);
    }

    private String getUserName(){
        String userName=null;
        // User info is read only when the token manager reports a login; otherwise the name stays
        // null and falls back below.
        if(TokenManager.getInstance().isLogin()){
            HetUserInfoBean userInfo= HetUserManager.getInstance().getUserInfo();
            if (userInfo!=null){
                userName=userInfo.getUserName();
            }
        }
        // A null name and an empty name both fall back to the default name resource, so the prompt
        // never starts with an empty name.
        return TextUtils.isEmpty(userName) ?context.getString(R.string.voice_robot_name_default):userName;

    }
}
