/*
 * Profile tab that shows the logged-in user's name and an unread-message dot, and routes taps on
 * its rows. refresh runs when data loads and each time the fragment is shown again. It checks
 * login first, and only for a logged-in user asks MessageApi for unread counts, summing them to
 * toggle the dot. In onClick the voice row skips the login check and calls the host-set listener.
 * Every other row sends a logged-out user to the login screen before any target activity.
 */
package com.calsalio.hisap.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hisap.R;
import com.calsalio.hisap.api.MessageApi;
import com.calsalio.hisap.interf.OnVoiceRobotMessageListener;
import com.calsalio.hisap.model.MessageUnReadBean;
import com.calsalio.hisap.ui.activity.HelpAndFeedbackActivity;
import com.calsalio.hisap.ui.activity.MyCollectActivity;
import com.calsalio.hisap.ui.activity.MyDeviceActivity;
import com.calsalio.hisap.ui.activity.MyMsgActivity;
import com.calsalio.hisap.ui.activity.SettingActivity;
import com.calsalio.hisap.ui.activity.login.HetUserInfoActivity;

import java.util.List;

/**
 * 我的：用户头部（未登录时去登录），我的设备、收藏、消息（未读红点）、语音助手、帮助与反馈、设置
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    private TextView nameText;
    private View redPoint;
    private OnVoiceRobotMessageListener voiceRobotListener;

    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_my, null);
    }

    @Override
    protected void initViews() {
        nameText = (TextView) contentView.findViewById(R.id.tv_my_name);
        redPoint = contentView.findViewById(R.id.iv_my_msg_red_point);
        // Every row shares the one onClick; a row id missing from this array never reacts to taps.
        int[] items = {R.id.rl_my_user, R.id.rl_my_device, R.id.rl_my_collect, R.id.rl_my_msg,
                R.id.rl_my_voice, R.id.rl_my_feedback, R.id.rl_my_setting};
        for (int id : items) {
            contentView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a reveal triggers refresh, so showing the tab again rereads login state and unread
        // counts.
        if (!hidden) {
            refresh();
        }
    }

    public void refresh() {
        // User info is only read when the token says logged in; either check failing gives the
        // login prompt.
        HetUserInfoBean user = TokenManager.getInstance().isLogin() ? HetUserManager.getInstance().getUserInfo() : null;
        if (user == null) {
            nameText.setText(R.string.my_login_hint);
            // A logged-out user has no messages to fetch, so the dot is cleared instead of being
            // left over from an earlier session.
            hideRedPoint();
            return;
        }
        nameText.setText(user.getUserName());
        // A failed request hides the dot rather than keeping a stale one.
        MessageApi.getInstance().getUnreadMessages().subscribe(this::showUnread, throwable -> hideRedPoint());
    }

    private void showUnread(ApiResult<List<MessageUnReadBean>> result) {
        // Counts from all message groups are added, e.g. 0, 2 and 1 give 3 and show the dot; a
        // null result or null data list counts as 0 and hides it.
        int count = 0;
        if (result != null && result.getData() != null) {
            for (MessageUnReadBean bean : result.getData()) {
                count += bean.getUnreadCount();
            }
        }
        redPoint.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void hideRedPoint() {
        // Guards calls that arrive before initViews has found the view.
        if (redPoint != null) {
            redPoint.setVisibility(View.GONE);
        }
    }

    public void setVoiceRobotListener(OnVoiceRobotMessageListener listener) {
        this.voiceRobotListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_my_voice) {
            // 语音助手在侧滑菜单里
            if (voiceRobotListener != null) {
                voiceRobotListener.onMessageStart();
            }
            return;
        }
        // Every row handled below needs a logged-in user.
        if (!TokenManager.getInstance().isLogin()) {
            HetLoginActivity.start(activity, null, null, 0);
            return;
        }
        if (id == R.id.rl_my_user) {
            activity.jumpToTarget(HetUserInfoActivity.class);
        } else if (id == R.id.rl_my_device) {
            activity.jumpToTarget(MyDeviceActivity.class);
        } else if (id == R.id.rl_my_collect) {
            activity.jumpToTarget(MyCollectActivity.class);
        } else if (id == R.id.rl_my_msg) {
            // The dot is cleared on entering the message list without waiting for the server.
            hideRedPoint();
            activity.jumpToTarget(MyMsgActivity.class);
        } else if (id == R.id.rl_my_feedback) {
            activity.jumpToTarget(HelpAndFeedbackActivity.class);
        } else if (id == R.id.rl_my_setting) {
            activity.jumpToTarget(SettingActivity.class);
        }
    }
}
