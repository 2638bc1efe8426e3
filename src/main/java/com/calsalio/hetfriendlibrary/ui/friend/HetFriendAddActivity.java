/*
 * Screen for finding a user to add as a friend. The search button reads the text field, checks
 * that the text is non-blank and is an email or a mobile number, then asks the presenter to look
 * up the account. A flag blocks further searches until the presenter answers through showResult or
 * showError, both of which clear the block. A found user opens HetUserDetailActivity with an add
 * button, and a failed lookup opens the same screen with the typed text and an invite button.
 */
package com.calsalio.hetfriendlibrary.ui.friend;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.calsalio.basic.utils.StringUtils;
import com.calsalio.basic.utils.Validator;
import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.base.HetFriendBaseActivity;
import com.calsalio.hetfriendlibrary.bean.UserBean;
import com.calsalio.ui.sdk.CommonEditText;

public class HetFriendAddActivity extends HetFriendBaseActivity<FriendPersenter, FriendModel> implements FriendConstract.View {

    CommonEditText searchEditText;

    Button searchButton;

    /**
     * Set to false once a lookup is sent and back to true by either view callback, so clicks
     * during a request are ignored.
     */
    private boolean searchEnabled = true;

    @Override
    public int getLayoutId() {
        return R.layout.het_friend_activity_add_friend;
    }

    @Override
    public void initView() {
        super.initView();
        setTopBarTitle(getString(R.string.common_friend_add_friend));
        resetTopBar();
        searchButton = (Button) findViewById(R.id.btn_add_friend_search);
        searchEditText = (CommonEditText) findViewById(R.id.edt_add_friend);
        searchEditText.setmShowClearIcon(true);
        searchButton.setOnClickListener(this);

    }

    @Override
    public void loadData() {

    }


    private void searchUser(String searchText) {
        if (StringUtils.isBlank(searchText)) {
            tips(getString(R.string.common_friend_please_enter_info));
        }else{
            if (Validator.isEmail(searchText) || Validator.isMobile(searchText)) {
                mPresenter.getUserByAccount(searchText);
                // Searching is disabled only after a valid lookup is sent; blank or malformed
                // input leaves it enabled and shows a tip.
                searchEnabled = false;
            } else {
                tips(getString(R.string.common_friend_enter_error_info));
            }
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btn_add_friend_search) {
            if (searchEnabled)
                searchUser(searchEditText.getText().toString());
        }

    }

    @Override
    public void showResult(int tag, Object data, int position) {
        // Re-enabled before the tag check, so any response, whatever its tag, allows another
        // search.
        searchEnabled = true;
        if (tag == 1010) {
            UserBean userInfo = (UserBean) data;
            // A successful lookup with no data counts as user not found and opens no screen.
            if (userInfo == null) {
                tips(getString(R.string.common_friend_user_not_exist));
                return;
            }
            Intent intent = new Intent(this, HetUserDetailActivity.class);
            intent.putExtra("user", userInfo);
            intent.putExtra("button",getString( R.string.common_friend_add));
            startActivity(intent);
        }
    }

    @Override
    public void showError(int tag, String msg) {
        searchEnabled = true;
        // Any lookup failure, whether a nonzero server code or a stream error, leads to the invite
        // screen, which gets the raw typed text rather than the error message.
        if (tag == 1010) {
            // user lookup failed: offer to invite the entered account
            Intent intent = new Intent(this, HetUserDetailActivity.class);
            intent.putExtra("userName", searchEditText.getText().toString());
            intent.putExtra("button",getString( R.string.common_friend_user_invite));
            startActivity(intent);
        }
    }
}
