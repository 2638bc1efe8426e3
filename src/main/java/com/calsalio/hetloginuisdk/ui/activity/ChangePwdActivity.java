/*
 * Screen for changing the password, with an old and a new password field, each paired with a
 * checkbox that shows or hides its text. Submitting checks that both fields are filled and that
 * the new password matches a pattern, then calls HetLoginCommApi.changePassword. Success with isOk
 * shows a tip and closes the screen. Error code 100021500 appears inline in the result view, and
 * any other error appears as a toast. The result view hides again whenever either field becomes
 * empty.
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
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.ui.sdk.CommonEditText;
import com.calsalio.ui.sdk.CommonToast;

public class ChangePwdActivity extends GeneralBaseActivity {

    public static final String TAG = ChangePwdActivity.class.getSimpleName();
    private CommonEditText oldPwdInput;
    private CommonEditText newPwdInput;
    private String oldPassword;
    private String newPassword;
    private CheckBox oldPwdToggle;
    private CheckBox newPwdToggle;
    private TextView resultView;
    private Button submitButton;
    /**
     * Saves the cursor position across setInputType so the cursor returns to the same place after
     * the toggle.
     */
    private int selectionStart;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        context.startActivity(intent);

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    public void initView() {
        super.initView();
        initTopBar();

        this.oldPwdInput = (CommonEditText) findViewById(R.id.change_pwd_older);
        this.newPwdInput = (CommonEditText) findViewById(R.id.change_pwd_newpwd);
        this.oldPwdToggle = (CheckBox) findViewById(R.id.iv_change_pwd_older);
        this.newPwdToggle = (CheckBox) findViewById(R.id.iv_change_pwd_newpwd);
        this.resultView = (TextView) findViewById(R.id.change_pwd_result);
        this.submitButton = (Button) findViewById(R.id.change_pwd_submit);

        bindListeners();
    }

    private void bindListeners(){
        watchInput(oldPwdInput);
        watchInput(newPwdInput);
        bindToggle(oldPwdToggle);
        bindToggle(newPwdToggle);
        submitButton.setOnClickListener(this);
    }

    /**
     * The checkbox is passed along so the handler can pick the field by the checkbox's id.
     */
    private void bindToggle(final CheckBox checkBox) {
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onToggleChanged(checkBox, buttonView, isChecked));
    }

    /**
     * Only the two toggles get this handler, so one id branch always matches and targetInput is
     * set.
     */
    private void onToggleChanged(CheckBox checkBox, CompoundButton buttonView, boolean isChecked) {
        int i = checkBox.getId();
        CommonEditText targetInput = null;

        if (i == R.id.iv_change_pwd_older) {
            targetInput = oldPwdInput;
        } else if (i == R.id.iv_change_pwd_newpwd) {
            targetInput = newPwdInput;
        }

        // A checked box shows the text in plain form; an unchecked box masks it again.
        selectionStart = targetInput.getSelectionStart();
        if (isChecked) {
            targetInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            targetInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        targetInput.setSelection(selectionStart);
    }

    private void watchInput(final CommonEditText commonEditText) {
        commonEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the result view only when the field becomes empty; other edits leave it as
                // it is.
                if (TextUtils.isEmpty(commonEditText.getText().toString())) {
                    resultView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void initTopBar() {
        setupTopBar();
    }

    /**
     * submitButton is the only view this class registers with this listener, so every click here
     * starts a submission.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        oldPassword = oldPwdInput.getText().toString();
        newPassword = newPwdInput.getText().toString();
        if (TextUtils.isEmpty(oldPassword )) {
            CommonToast.showToast(this, getString(R.string.login_currentpwd_nonull));
            return;
        } else if (TextUtils.isEmpty(newPassword)) {
            CommonToast.showToast(this, getString(R.string.login_newpwd_nonull));
            return;
        } else if (!newPassword.matches( "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$")) {
            showResult(getString(R.string.login_static_newpwd_error));
            return;
        } else {
            // The request takes the old and new password as typed, untrimmed, plus an empty third
            // argument. Its result goes to onChangeSuccess and any error to onChangeError.
            HetLoginCommApi hetLoginsdkCommApi = new HetLoginCommApi(this);
            hetLoginsdkCommApi.changePassword(oldPassword , newPassword,"").subscribe(result ->
                    onChangeSuccess(result), (Throwable throwable) -> onChangeError(throwable));
        }
    }

    /**
     * When isOk is false, nothing is shown and the screen stays open.
     */
    private void onChangeSuccess(ApiResult result){
        if (result.isOk()) {
            tips(getString(R.string.login_pwd_change_success));
            finish();
        }
    }

    private void onChangeError(Throwable throwable){
        // Errors that are not an ApiException count as code 0, so they fall through to the toast
        // with the throwable's message.
        int errorCode = throwable instanceof ApiException ? ((ApiException)throwable).getCode() : 0;
        if (errorCode == 100021500) {
            showResult(getString(R.string.login_error_code_100021500));
        } else {
            tips(throwable.getMessage());
        }
    }

    private void showResult(String errorMsg) {
        resultView.setText(errorMsg);
        resultView.setVisibility(View.VISIBLE);
    }


    /**
     * Does nothing when there is no topBar. Otherwise it styles the bar, clears its title and
     * makes the back image finish the screen.
     */
    protected void setupTopBar() {
        if (this.topBar != null) {
            topBar.setBackground(ContextCompat.getColor(this.context, R.color.common_login_topbar_background));
            topBar.setTitleColor(ContextCompat.getColor(this.context, R.color.common_login_topbar_text));
            topBar.setTitle("");
            topBar.setLeftImage(R.drawable.login_topbar_back, new View.OnClickListener() {
                public void onClick(View view) {
                    finish();
                }
            });

        }
    }
}
