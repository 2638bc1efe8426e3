/*
 * Collects a suggestion and a contact, either a phone number or an email, validates them and hands
 * them to FeedBackPresenter. The presenter reports back through onSubmitSuccess or showMessage.
 * The presenter and model types are bound through the base activity's generic parameters.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calsalio.hetloginbizsdk.utils.HetLoginSDKStringUtils;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingBaseActivity;
import com.calsalio.ui.sdk.CommonEditText;

public class HetFeedBackActivity extends HetSettingBaseActivity<FeedBackPresenter, FeedBackModel>
        implements FeedBackContract.View {

    public static void start(Context context) {
        Intent intent = new Intent(context, HetFeedBackActivity.class);
        // If an instance is already in the task, the activities above it are cleared instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_setting_activity_feedback;
    }

    EditText suggestionEdit;
    CommonEditText contactEdit;
    Button submitButton;

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.suggestion_feedback));
        setupTopBar();

        suggestionEdit = (EditText) findViewById(R.id.edt_suggestion);
        contactEdit = (CommonEditText) findViewById(R.id.edt_contact);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    /**
     * Validation stops at the first failure: empty suggestion, then empty contact, then a contact
     * that is neither an email nor a phone number. The suggestion is not trimmed, unlike the reply
     * box on the detail screen.
     */
    private void submit() {
        String content = suggestionEdit.getText().toString();
        String contact = contactEdit.getText().toString();

        if (TextUtils.isEmpty(content)) {
            tips(getString(R.string.suggestion_question_input));
            return;
        }

        if (TextUtils.isEmpty(contact)) {
            tips(getString(R.string.login_input_phone_email));
            return;
        } else {
            boolean isEmail = HetLoginSDKStringUtils.isEmail(contact);
            boolean isPhone = HetLoginSDKStringUtils.isPhoneNumber(contact);
            // The contact passes if either check accepts it.
            if (!isEmail && !isPhone) {
                tips(getString(R.string.common_account_format_wrong));
                return;
            }
        }
        mPresenter.submitFeedback(content,contact);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_submit) {
            submit();
        }
    }


    @Override
    public void onSubmitSuccess() {
        tips(getString(R.string.suggestion_success));
        // The form closes only on success; on failure the typed text stays for another try.
        closeActivity();
    }

    @Override
    public void showMessage(String message) {
        tips(message);
    }
}
