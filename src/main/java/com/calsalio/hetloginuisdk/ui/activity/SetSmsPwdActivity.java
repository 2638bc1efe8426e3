/*
 * Lets a user who signed in by SMS set a login password for the account stored under
 * "loginAccount". The launch flag setFinish decides whether a finish link is shown, and whether
 * leaving through that link or the back arrow shows a success toast first. Submitting checks the
 * password for 6 to 20 letters and digits with at least one of each, then sends it through
 * HetLoginCommApi. The screen closes only when the result is OK, and request errors are shown as
 * the exception's message.
 */
package com.calsalio.hetloginuisdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.ui.sdk.CommonEditText;
import com.calsalio.ui.sdk.CommonToast;

/**
 * 短信登录（设置登录密码）
 */

public class SetSmsPwdActivity extends GeneralBaseActivity {
    public static final String TAG = SetSmsPwdActivity.class.getSimpleName();

    private CommonEditText newPasswordEdit; // 新密码

    private String newPassword; // 新密码
    private String account;

    /**
     * Comes from the launch extra "isSetFinish" and defaults to false when the extra is missing.
     */
    private boolean setFinish;

    private CheckBox showPasswordBox;

    private Button submitButton;
    private TextView finishText;

    private int selectionPos;      //选择位置


    public static void launch(Context context, boolean setFinish) {
        Intent intent = new Intent(context, SetSmsPwdActivity.class);
        intent.putExtra("isSetFinish", setFinish);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_set_sms_pwd;
    }

    @Override
    public void initView() {
        super.initView();
        setupToolbar();

        newPasswordEdit = (CommonEditText) findViewById(R.id.change_pwd_newpwd);

        showPasswordBox = (CheckBox) findViewById(R.id.iv_change_pwd_newpwd);

        submitButton = (Button) findViewById(R.id.change_pwd_submit);
        finishText = (TextView) findViewById(R.id.tv_sms_finish);
        // Read here, before initListeners, because that method uses it to decide whether the
        // finish link is visible.
        setFinish = getIntent().getBooleanExtra("isSetFinish", false);

        // The account comes from stored preferences, not from the launch intent.
        account = SharePreferencesUtil.getString(context, "loginAccount");

        initListeners();
    }

    private void initListeners() {
        watchInput(newPasswordEdit);
        setPasswordToggle(showPasswordBox);
        submitButton.setOnClickListener(this);
        finishText.setOnClickListener(this);
        if (setFinish) {
            finishText.setVisibility(View.VISIBLE);
        } else {
            finishText.setVisibility(View.GONE);
        }
    }


    //显示密码
    private void setPasswordToggle(CheckBox checkBox) {
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            togglePasswordVisibility(compoundButton, b);
        });

    }

    /**
     * The caret position is saved before the input type changes and restored afterwards, so
     * toggling visibility does not move it.
     */
    private void togglePasswordVisibility(CompoundButton compoundButton, boolean b) {
        selectionPos = newPasswordEdit.getSelectionStart();
        if (b) {
            //选择状态 显示明文
            newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            //默认状态显示密码
            newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        newPasswordEdit.setSelection(selectionPos);

    }

    private void watchInput(final CommonEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newPassword = editText.getText().toString();
                if (TextUtils.isEmpty(newPassword)) {
                }

            }
        });


    }

    public void setupToolbar() {
        initTopBar();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.change_pwd_submit) {
            newPassword = newPasswordEdit.getText().toString();

            if (TextUtils.isEmpty(newPassword)) {
                CommonToast.showToast(this, getString(R.string.login_pwd_nonull));
                return;
            }
            // Requires at least one letter and one digit: "abc123" passes, while "123456" and
            // "abcdef" are rejected with the format toast.
            if (!newPassword.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$")) {
                CommonToast.showToast(context, getResources().getString(R.string.login_static_pwd_format));
                return;
            }

            // Sends the account, the new password and an empty third argument. The screen closes
            // only when the result is OK; otherwise it stays open with no message.
            new HetLoginCommApi(this)
                    .setPassword(account, newPassword, "")
                    .subscribe(apiResult -> finishIfOk(apiResult),
                            throwable -> showError(throwable));

        } else if (i == R.id.tv_sms_finish) {
            // Leaving through the finish link shows a success toast only when the screen was
            // launched with setFinish.
            if (setFinish) {
                showToastResource(R.string.login_success);
            }
            finish();
        }
    }

    private void finishIfOk(ApiResult apiResult) {
        if (apiResult.isOk()) {
            finish();
        }
    }

    private void showError(Throwable throwable) {
        ApiException apiExcption = (ApiException) throwable;
        tips(apiExcption.getMessage());
    }


    @Override
    protected void initTopBar() {
        if(topBar!=null){
            topBar.setBackground(ContextCompat.getColor(context, R.color.common_login_topbar_background));
            topBar.setLeftImage(R.drawable.login_topbar_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow behaves like the finish link: it shows a toast when setFinish
                    // is true, then closes.
                    if (setFinish) {
                        showToastResource(R.string.login_success);
                    }
                    SetSmsPwdActivity.this.finish();
                }
            });
        }

    }

}
