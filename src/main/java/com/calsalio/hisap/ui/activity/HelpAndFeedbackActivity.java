/*
 * Shows a help-and-feedback screen: a paged list of common problems loaded from CommonProblemApi,
 * with a feedback form (type, device, content, contact) inflated as the list's header view so it
 * scrolls with the items. Paging state lives in pageNum: the first load asks for page 1, load-more
 * increments it before requesting, and a failed load decrements it. The type dialog writes
 * pendingTypeIndex while open and copies it into typeIndex on confirm; type index 1 shows the
 * device row, whose productId and name come back from BelongToActivity through onActivityResult.
 * submitFeedback validates the form, posts it through FeedbackApi, and on success resets the form
 * and opens the feedback record screen.
 */
package com.calsalio.hisap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.hisap.R;
import com.calsalio.hisap.api.CommonProblemApi;
import com.calsalio.hisap.api.FeedbackApi;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.model.CommonProblemBean;
import com.calsalio.hisap.model.CommonProblemListBean;
import com.calsalio.hisap.ui.widget.TitleView;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshFooter;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshHeader;
import com.calsalio.hisap.utils.StatusBarUtils;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.divider.HorizontalDividerItemDecoration;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.ui.sdk.CommonBottomDialog;
import com.calsalio.ui.sdk.CommonToast;

import java.util.Arrays;
import java.util.List;

/**
 * 帮助与反馈
 */

public class HelpAndFeedbackActivity extends BaseActivity {
    
    /**
     * Marks that no product has been chosen; it is also what gets sent to the API as the product
     * when the type is not index 1.
     */
    private static final int INVALID_ID = -1;
    private LinearLayout containerLayout;
    private XRecyclerView problemList;
    private LinearLayout emptyView;
    private Button submitButton;

    private LinearLayout feedbackTypeLayout;
    private TextView feedbackTypeText;
    private View lineView;
    private LinearLayout belongDeviceLayout;
    private TextView deviceNameText;
    private EditText contentEdit;
    private TextView contentCountText;
    private EditText contactEdit;

    private CommonProblemAdapter problemAdapter;
    private CommonProblemListBean problemListBean;
    private List<CommonProblemBean> problems;
    /**
     * Committed feedback type, 0 to 4, indexing both the five type strings and the five radio ids
     * built in showFeedbackTypeDialog; index 1 is the type that requires a device.
     */
    private int typeIndex = 0;
    private int productId = INVALID_ID;
    /**
     * Holds the radio choice while the type dialog is open; only the confirm button copies it into
     * typeIndex, so cancelling leaves the committed type unchanged.
     */
    private int pendingTypeIndex = typeIndex;
    /**
     * 1-based page number of the problem list; each request asks for 10 items.
     */
    int pageNum = 1;

    @Override
    protected View initView(LayoutInflater inflater) {
        mView = View.inflate(this, R.layout.activity_help_feedback, null);
        // Only views of the activity layout are looked up here; the form views belong to the
        // header layout inflated in initData.
        containerLayout = (LinearLayout) mView.findViewById(R.id.ll_container);
        problemList = (XRecyclerView) mView.findViewById(R.id.list_common_problem);
        emptyView = (LinearLayout) mView.findViewById(R.id.ll_no_record);
        submitButton = (Button) mView.findViewById(R.id.btn_submit);
        return mView;
    }

    /**
     * 设置数据
     */
    @Override
    protected void initData() {
        super.initData();
        // The base title bar is hidden and the TitleView inside this screen's layout is configured
        // instead.
        mTitleView.setVisibility(View.GONE);
        TitleView title = (TitleView) findViewById(R.id.mtitle);
        title.setTitleText(getString(R.string.help_feedback));
        title.setRightTextColor(ContextCompat.getColor(mContext, R.color.color_5e));
        title.setRightTextSize(14f);
        title.setRightText(getString(R.string.feedback_record), (v) -> onFeedbackRecordClick(v));
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.black));
        // The activity itself is the click listener; onClick dispatches on the view id.
        submitButton.setOnClickListener(this);
        View headerView = View.inflate(this, R.layout.view_help_feedback_header, null);
        feedbackTypeLayout = (LinearLayout) headerView.findViewById(R.id.ll_feedback_type);
        feedbackTypeText = (TextView) headerView.findViewById(R.id.tv_feedback_type);
        lineView = headerView.findViewById(R.id.view_line);
        belongDeviceLayout = (LinearLayout) headerView.findViewById(R.id.ll_belong_device);
        deviceNameText =  (TextView) headerView.findViewById(R.id.tv_device_name);
        contentEdit = (EditText) headerView.findViewById(R.id.ed_feedback_content);
        contentCountText = (TextView) headerView.findViewById(R.id.tv_content_count);
        // Starts the counter at the value for an empty field; afterTextChanged keeps it in step
        // with each edit.
        contentCountText.setText("0/500");
        contactEdit = (EditText) headerView.findViewById(R.id.ed_contact);
        feedbackTypeLayout.setOnClickListener((v) -> onFeedbackTypeClick(v));
        belongDeviceLayout.setOnClickListener((v) -> onBelongDeviceClick(v));
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable.toString();
                contentCountText.setText(content.length() + "/500");
                // Submit is enabled only for 10 to 500 characters; for example 9 characters shows
                // "9/500" with a grey disabled button, and 10 characters turns it on.
                if (!TextUtils.isEmpty(content) && content.length() >= 10 && content.length() <= 500) {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.btn_scene);
                    submitButton.setTextColor(ContextCompat.getColor(HelpAndFeedbackActivity.this,
                            R.color.blue_text_color));
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundColor(ContextCompat.getColor(HelpAndFeedbackActivity.this,
                            R.color.color_d4));
                    submitButton.setTextColor(ContextCompat.getColor(HelpAndFeedbackActivity.this,
                            R.color.white));
                }
            }
        });

        // The helper returns the configured view, which replaces the field looked up in initView.
        problemList = new RecyclerViewManager().setupLinearXRecyclerView(this, problemList,
                false, true);
        problemList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
                .color(ContextCompat.getColor(mContext, R.color.color_e2)).size(2).margin(1).build());
        MyRefreshHeader refreshHeader = new MyRefreshHeader(this);
        problemList.setRefreshHeader(refreshHeader);
        problemList.setLoadingMoreFooter(new MyRefreshFooter(this));
        // Adding the form as a header makes it the first row of the list, so it scrolls together
        // with the problems.
        problemList.addHeaderView(headerView);
        problemList.setLoadingListener(new XRecyclerView.LoadingListener() {
            // Pull-to-refresh starts no reload here; refreshComplete is only called from the load
            // callbacks.
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Waits 1500 ms before requesting the next page; with the 750 ms delay in
                // onProblemsLoaded, new rows appear about 2.25 s after load-more is triggered.
                new Handler().postDelayed(() -> loadNextPage(), 1500);
            }

            void loadNextPage() {
                // Incremented before the request so loadProblems asks for the next page;
                // onProblemsLoadFailed undoes it.
                pageNum++;
                loadProblems();
            }
            
        });
        problemAdapter = new CommonProblemAdapter(this);
        problemList.setAdapter(problemAdapter);
        problemAdapter.setListAll(problems);
        problemAdapter.setOnItemClickListener((v,item,position) -> onProblemItemClick
                (v,item, position));
        // Without a network, neither the request nor the loading dialog is started.
        if (NetworkUtil.isNetworkAvailable(this)) {
            loadProblems();
            // The dialog opened here is hidden by both load callbacks.
            showDialog();
        }

    }

    final void onFeedbackRecordClick(View v) {
        toActivity(FeedBackRecordActivity.class);
    }

    private void onFeedbackTypeClick(View v) {
        showFeedbackTypeDialog();
    }

    private void onBelongDeviceClick(View v) {
        Intent intent = new Intent(this, BelongToActivity.class);
        intent.putExtra("productId", productId);
        // Request code 0 is not checked in onActivityResult, which reads any returned data.
        startActivityForResult(intent, 0);
    }
    private void onProblemItemClick(View view,Object item, int position) {
        // The row's bean is read back from the adapter by position and only its faqId is passed
        // on.
        CommonProblemBean bean = (CommonProblemBean) problemAdapter.getData(position);
        Intent intent = new Intent(this, CommonProblemDetailActivity.class);
        intent.putExtra("faqId", bean.getFaqId());
        startActivity(intent);
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_submit:
                submitFeedback();
            break;
        }
    }

    private void showFeedbackTypeDialog() {
        CommonBottomDialog purposeDialog = new CommonBottomDialog(this);
        String[] types = {
                getString(R.string.suggestion_desc),
                getString(R.string.hardware_device),
                getString(R.string.network_rel),
                getString(R.string.suggestion_),
                getString(R.string.others)};
        // The order must match the types array, because the index of a checked radio id selects
        // the label shown on confirm.
        List<Integer> typeIds = Arrays.asList( R.id.type0, R.id.type1, R.id.type2, R.id.type3, R.id.type4 );
        View view = View.inflate(this, R.layout.pop_feedback_question_type, null);
        view.findViewById(R.id.tv_cancel).setOnClickListener((v) -> dismissDialog2(purposeDialog, v));
        view.findViewById(R.id.tv_confirm).setOnClickListener((v) -> onFeedbackTypeConfirm
                (types,purposeDialog, v));
        RadioGroup group = (RadioGroup) view.findViewById(R.id.rg_type);
        // The dialog opens on the committed type, and pendingTypeIndex is reset so a choice from a
        // cancelled dialog does not carry over.
        group.check(typeIds.get(typeIndex));
        pendingTypeIndex = typeIndex;
        group.setOnCheckedChangeListener((group1, checkedId) -> onFeedbackTypeChecked(typeIds, group1, checkedId));
        purposeDialog.setContentView(view);
        purposeDialog.show();
    }

    /**
     * Closes the dialog for the cancel button; the clicked view is not used.
     */
    static void dismissDialog2(CommonBottomDialog purposeDialog, View v) {
        purposeDialog.dismiss();
    }

    private void onFeedbackTypeConfirm(String[] types,CommonBottomDialog purposeDialog, View
            view) {
        typeIndex = pendingTypeIndex;
        feedbackTypeText.setText("");
        feedbackTypeText.setText(types[pendingTypeIndex]);
        // The device row is shown only for type index 1 (the hardware-device label) and hidden for
        // the others.
        lineView.setVisibility(typeIndex == 1 ? View.VISIBLE : View.GONE);
        belongDeviceLayout.setVisibility(typeIndex == 1 ? View.VISIBLE : View.GONE);
        purposeDialog.dismiss();
    }

    private void onFeedbackTypeChecked(List<Integer> typeIds, RadioGroup group, int checkedId) {
        // Maps the checked radio id to its position in typeIds, for example R.id.type2 gives 2.
        pendingTypeIndex = typeIds.indexOf(checkedId);
        // Visibility here is computed from the committed typeIndex, so the device row keeps its
        // state while radios are checked.
        lineView.setVisibility(typeIndex == 1 ? View.VISIBLE : View.GONE);
        belongDeviceLayout.setVisibility(typeIndex == 1 ? View.VISIBLE : View.GONE);
    }

    final void loadProblems() {
        // Requests the current pageNum with 10 items per page; results arrive in onProblemsLoaded
        // or onProblemsLoadFailed.
        CommonProblemApi.getInstance().getHelpList(pageNum,10)
                .subscribe((result) -> onProblemsLoaded(result), (e) -> onProblemsLoadFailed(e));
    }

    private void onProblemsLoaded(ApiResult result) {
        hideDialog();
        problemList.refreshComplete();
        // When the result carries no data, the list, pager and empty view are left as they were.
        problemListBean = (CommonProblemListBean) result.getData();
        if (problemListBean != null) {
            problems = problemListBean.getList();
            // Page 1 replaces the whole list and sets load-more from its pager; later pages are
            // appended after a delay.
            if (pageNum == 1) {
                problemAdapter.setListAll(problems);
                problemList.setLoadingMoreEnabled(problemListBean.getPager().isHasNextPage());
            } else {
                // Later pages are appended after 750 ms, from this response.
                final CommonProblemListBean pageBean = problemListBean;
                new Handler().postDelayed(() -> appendProblems(pageBean), 750);
            }
            // For later pages this check runs before the delayed append, so it counts only the
            // rows already shown.
            if (problemAdapter.getList().size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
    final void appendProblems(CommonProblemListBean pageBean) {
        problemAdapter.addItemsToLast(pageBean.getList());
        // Load-more stays available only while the appended page reports a next page.
        problemList.setLoadingMoreEnabled(pageBean.getPager().isHasNextPage());
    }
    private void onProblemsLoadFailed(Throwable e) {
        hideDialog();
        // Undoes the increment so the next load-more retries the same page; for example, a failed
        // page 3 sets pageNum back to 2, and load-more asks for 3 again.
        --pageNum;
        problemList.refreshComplete();
        // The empty view is shown on any failure, even when rows from earlier pages are listed.
        emptyView.setVisibility(View.VISIBLE);
    }
    /**
     * Binds each problem to one item_common_problem row, showing only its title.
     */
    class CommonProblemAdapter extends HelperRecyclerViewAdapter {
        @Override
        protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
            bindProblem(holder, position, (CommonProblemBean) item);
        }

        public CommonProblemAdapter(Context context) {
            super(context, R.layout.item_common_problem);
        }

        /**
         * 填充具体数据
         * @param position
         * @param item
         */
        protected void bindProblem(HelperRecyclerViewHolder viewHolder, int position, CommonProblemBean item) {
            // With a null item or empty title nothing is set, so the row keeps whatever text its
            // view already held.
            if (item!= null && !TextUtils.isEmpty(item.getTitle())) {
                viewHolder.setText(R.id.tv_problem_content, item.getTitle());
            }
        }
    }


    private void submitFeedback() {
        String content = contentEdit.getText().toString();
        String contact = contactEdit.getText().toString();
        // The button is normally disabled under 10 characters; this guard covers a click on an
        // empty field.
        if (TextUtils.isEmpty(content)) {
            CommonToast.showToast(this,getResources().getString(R.string.suggestion_question_input));
            return;
        }
        // Contact is optional; when given, it must match either the phone pattern or the email
        // pattern.
        if (!TextUtils.isEmpty(contact)) {
            // Accepts eleven digits: a prefix such as 13x, 15x, 17x, 18x, 145 or 147, followed by
            // exactly eight digits.
            boolean checkPhoneNum = contact.matches("^((17[0-9])|(13[0-9])|(15[0-3,5-9])|" +
                    "(18[0-9])|(145)|(147))\\d{8}$");
            // Accepts a local part of 1 to 44 characters starting with a letter or digit, then
            // "@", one to four domain labels, and a final run of 2 to 4 letters.
            boolean checkEmail = contact.matches("^[0-9a-zA-Z][_.0-9a-zA-Z-]{0,43}@([0-9a-zA-Z]" +
                    "[0-9a-zA-Z-]{0,30}[0-9a-zA-Z].){1,4}[a-zA-Z]{2,4}$");
            if (!checkPhoneNum && !checkEmail) {
                CommonToast.showToast(this,getResources().getString(R.string.common_account_format_wrong));
                return;
            }
        }
        // Type index 1 cannot be sent until a device has been chosen through BelongToActivity.
        if (typeIndex == 1 && productId == INVALID_ID) {
            CommonToast.showMessage(this,getString(R.string.please_choose));
        } else {
            showDialog(getString(R.string.submit_now));
            // The type is sent 1-based (indices 0 to 4 become 1 to 5), and productId is sent only
            // for type index 1.
            FeedbackApi.getInstance().addFeedback(contact, content, typeIndex == 1 ? productId : INVALID_ID,
                    typeIndex + 1).subscribe((result) -> onSubmitSucceeded(result),
                    (e) -> onSubmitFailed(e));
        }
    }

    private void onSubmitSucceeded(ApiResult result) {
        hideDialog();
        // The record screen is opened first; the form behind it is then reset.
        toActivity(FeedBackRecordActivity.class);
        // The label and typeIndex go back to the first type. productId is not changed
        // here.
        typeIndex = 0;
        pendingTypeIndex = typeIndex;
        feedbackTypeText.setText(getString(R.string.suggestion_desc));
        lineView.setVisibility(View.GONE);
        belongDeviceLayout.setVisibility(View.GONE);
        contentEdit.setText("");
        contactEdit.setText("");
        // Moving focus to the container takes it away from the cleared edit fields.
        containerLayout.requestFocus();
        // Scrolls back to the top so the reset form in the header is visible.
        problemList.smoothScrollToPosition(0);
    }

    private void onSubmitFailed(Throwable throwable) {
        // The form is left filled so the same feedback can be submitted again.
        CommonToast.showToast(this,getString(R.string.submit_fail));
        hideDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // A result without a productId extra resets the choice to INVALID_ID, which blocks
            // submitting type index 1.
            productId = data.getIntExtra("productId", INVALID_ID);
            String name = data.getStringExtra("deviceName");
            deviceNameText.setText(name);
        }
    }
}
