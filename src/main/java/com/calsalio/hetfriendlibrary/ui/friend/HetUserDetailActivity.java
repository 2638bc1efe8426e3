/*
 * Shows one user's profile with a single button whose action depends on the "button" extra. With
 * the add-friend label, initView fills the avatar, name, sex icon and city from the "user" extra,
 * and a tap sends an add-friend request. With the invite label, it shows only the "userName"
 * extra, and a tap sends an invite. onClick tells the modes apart by comparing the button's text
 * with the same string resources, so initView must set that text first. Tags 1012 and 1008 each
 * show a tip and forward to the friend list.
 */
package com.calsalio.hetfriendlibrary.ui.friend;

import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.base.HetFriendBaseActivity;
import com.calsalio.hetfriendlibrary.bean.UserBean;

public class HetUserDetailActivity extends HetFriendBaseActivity<FriendPersenter, FriendModel> implements FriendConstract.View {
    private SimpleDraweeView avatar;
    private ImageView sexView;
    private TextView nicknameView, addrView;
    private Button addButton;
    /**
     * Null in invite mode or when the extra is missing; every use checks it first.
     */
    private UserBean user;
    private String userName;

    @Override
    public int getLayoutId() {
        return R.layout.het_friend_activity_user_detail;
    }

    @Override
    public void initView() {
        super.initView();
        setTopBarTitle(getString(R.string.common_friend_user_detail));
        resetTopBar();
        avatar = (SimpleDraweeView) findViewById(R.id.user_center_avatar);
        nicknameView = (TextView) findViewById(R.id.friend_detail_nickname);
        sexView = (ImageView) findViewById(R.id.imageView_UserDetailSex);
        addrView = (TextView) findViewById(R.id.friend_detail_addr);
        addButton = (Button) findViewById(R.id.friend_detail_add);
        addButton.setOnClickListener(this);

        user = (UserBean) getIntent().getSerializableExtra("user");
        // The label string decides the mode. A value that matches neither resource leaves the
        // views unfilled and the button with its layout text.
        String tag = getIntent().getStringExtra("button");
        userName = getIntent().getStringExtra("userName");

        /**
         * 判断是显示 添加好友 还是 邀请
         */
        if (tag.equals(getString(R.string.common_friend_add))) {
            if (user != null) {
                addButton.setText(R.string.common_friend_add);
                avatar.setImageURI(Uri.parse(user.getAvatar()));
                nicknameView.setText(user.getUserName());
                if (user.getSex().equals("1")) { // male
                    sexView.setImageResource(R.drawable.friend_add_male);
                } else if (user.getSex().equals("2")) { // female
                    sexView.setImageResource(R.drawable.friend_add_female);
                }else {
                    // 其他情况下不显示图片
                    sexView.setVisibility(View.INVISIBLE);
                }
                addrView.setText(getString(R.string.common_friend_location) + " " + user.getCity());
            }
        } else if (tag.equals(getString(R.string.common_friend_user_invite))) {
            nicknameView.setText(userName);
            addButton.setText(R.string.common_friend_user_invite);
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void showResult(int tag, Object result, int position) {
        if (tag == 1012) {
            tips(getString(R.string.common_friend_invite_success));
            // Both success tags return to HetFriendListActivity, which refetches its list in
            // onResume.
            AppTools.startForwardActivity(this, HetFriendListActivity.class, true);
        } else if (tag == 1008) {
            tips(getString(R.string.common_friend_invite_send));
            AppTools.startForwardActivity(this, HetFriendListActivity.class, true);
        }
    }

    @Override
    public void showError(int errorCode, String msg) {
        // Only the message is shown; the button keeps its label so the user can tap again.
        tips(msg);
    }

    /*
        点击添加 或者 邀请
     */
    @Override
    public void onClick(View v) {
        // Calls the base handler first, then acts only on the add button.
        super.onClick(v);
        if (v.getId() == R.id.friend_detail_add) {
            if (addButton.getText().equals(getString(R.string.common_friend_user_invite))) {
                // A blank name sends nothing and shows no tip.
                if (!StringUtils.isBlank(userName)) {
                    mPresenter.inviteFriend(userName);
                }
            } else if (addButton.getText().equals(getString(R.string.common_friend_add))) {
                if (user != null) {
                    // A null user id is sent as an empty string, never as null.
                    mPresenter.addFriend(user.getUserId() == null ? "" : user.getUserId());
                }
            }
        }
    }
}
