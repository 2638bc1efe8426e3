/*
 * Lets a logged-in user edit their nickname and save it through the user manager. The field is
 * prefilled from the stored user info when the token manager reports a login, and a text watcher
 * caps the trimmed text at 20 characters. The top bar's save button sends the updated info and
 * closes the screen on success.
 */
package com.calsalio.hetloginuisdk.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hetloginuisdk.utils.NameLengthFilter;
import com.calsalio.ui.sdk.CommonEditText;
import com.calsalio.ui.sdk.CommonToast;

public class UserNicknameActivity extends GeneralBaseActivity implements View.OnClickListener {

    public static final String TAG = HetUserInfoActivity.class.getSimpleName();

    private CommonEditText nicknameEdit;
    private HetUserInfoBean userInfo;

    /**
     * Starts this screen only when LoginApi reports a login; otherwise it opens the login screen.
     */
    public static void launch(Activity activity){
        boolean isLogin = LoginApi.isLoggedIn();
        if(isLogin){
            activity.startActivity(new Intent(activity, UserNicknameActivity.class));
        }else{
            HetLoginActivity.startWithAccount(activity, null);
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_usercenter_set_nickname;
    }

    @Override
    public void initView() {
        super.initView();
        nicknameEdit = (CommonEditText) findViewById(R.id.et_set_nickname);
        // Input passes through a NameLengthFilter with limit 20 before the watcher's own check.
        nicknameEdit.setFilters(new InputFilter[]{new NameLengthFilter(20)});
        setTopBarTitle(getString(R.string.set_person_nfo_nickname));
        // The button uses this activity as its listener, and onClick matches it by the top bar's
        // right-text id.
        addTopBarTextButton(getString(R.string.btn_save), this);
        initTopBar();
        addLengthWatcher();
    }

    @Override
    public void initData() {
        super.initData();
        loadNickname();
    }

    public void loadNickname() {
        // userInfo stays null without a login or stored info, and then the save button does
        // nothing.
        if(TokenManager.getInstance().isLogin()){
            userInfo = HetUserManager.getInstance().getUserInfo();
            if(userInfo != null) {
                String nickname = userInfo.getUserName();
                nicknameEdit.setText(nickname);
                // Places the cursor after the prefilled text.
                nicknameEdit.setSelection(nicknameEdit.length());
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ui_top_bar_right_text) {
            saveNickname();
        }
    }


    private void addLengthWatcher() {
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Past 20 trimmed characters, it deletes the last character of the whole text,
                // which is not always the one just typed; e.g. 21 characters lose the one at index
                // 20. The deletion fires this watcher again, and that stops once the trimmed
                // length is back to 20.
                if (str.trim().length() > 20) {
                    int selItem = s.length() - 1;
                    s.delete(selItem, selItem + 1);
                    tips(UserNicknameActivity.this.getString(R.string.user_info_nickname_error));
                }

            }
        });

    }

    private void saveNickname() {
        String nickname = nicknameEdit.getText().toString();
        // A blank or whitespace-only nickname is rejected, but a non-blank one is saved untrimmed.
        if (TextUtils.isEmpty(nickname.trim())) {
            CommonToast.showToast(this, getString(R.string.user_info_nackname_empty));
        } else {
            if(userInfo != null) {
                // Sets the name on the loaded user info before the request; the screen closes only
                // on success, and an error shows the server message.
                userInfo.setUserName(nickname);
                HetUserManager.getInstance().updateUserInfo(this, new ILoginCallback() {
                    @Override
                    public void onSuccess(Object t, int rspCode) {
                        finish();
                    }

                    @Override
                    public void onError(int rspCode, String rspMsg, int id) {
                        tips(rspMsg);
                    }
                }, userInfo,-1);
            }
        }
    }

}
