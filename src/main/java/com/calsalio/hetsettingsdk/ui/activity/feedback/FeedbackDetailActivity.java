/*
 * Shows one feedback thread: the original feedback passed in through the intent, its uploaded
 * pictures and the replies, and lets the user post a new reply. Start-up runs in sequence:
 * initView sets up the list, then loadPictures fetches picture URLs and, whether that succeeds or
 * fails, calls loadReplies for the first page. Each reply load lands in handleRepliesResult, which
 * rebuilds or extends the shared replies list and hands it to the adapter. Pull-to-refresh and a
 * successful reply submission both go back through loadReplies. The submitting flag blocks a
 * second send while one is in flight.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.adapter.FeedbackReplyAdapter;
import com.calsalio.hetsettingsdk.api.FeedbackApi;
import com.calsalio.hetsettingsdk.bean.FeedbackBean;
import com.calsalio.hetsettingsdk.bean.FeedbackPicUploadBean;
import com.calsalio.hetsettingsdk.bean.FeedbackPictureBean;
import com.calsalio.hetsettingsdk.bean.FeedbackReplyBean;
import com.calsalio.hetsettingsdk.bean.FeedbackReplyListBean;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingBaseActivity;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.BaseLoadingFooter;
import com.calsalio.recyclerview.BaseRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;
import com.calsalio.ui.sdk.CommonToast;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

public class FeedbackDetailActivity extends HetSettingBaseActivity {

    private final String TAG = FeedbackDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_setting_activity_feedback_detail;
    }

    /**
     * Read from the intent in initView; its id keys every picture, reply and submit request on
     * this screen.
     */
    private FeedbackBean feedback;
    private int feedbackId;
    private FeedbackReplyAdapter adapter;
    XRecyclerView recyclerView;
    FeedbackReplyListBean replyListBean;
    private EditText contentEdit;
    private LinearLayout topLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout noRecordLayout;
    /**
     * Stays null when the feedback has no pictures, so the synthetic first row then gets no
     * picture list.
     */
    private ArrayList<String> picUrls;
    /**
     * After a refresh, index 0 holds a row built from the original feedback, followed by the
     * server replies in reverse of the order they arrived.
     */
    List<FeedbackReplyBean> replies = new ArrayList<>();

    /**
     * Mode tags that tell handleRepliesResult whether to rebuild the list or insert into it; the
     * page number sent to the server travels separately as pageNum.
     */
    private final int pageRefresh = 1, pageLoadMore = 2;
    /**
     * Set just before a reply is sent and cleared in both submit handlers, so taps during a
     * request only show a notice.
     */
    private boolean submitting = false;

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.common_setting_feedback_detail));
        setupTopBar();
        HetUserInfoBean userInfoBean = HetUserManager.getInstance().getUserInfo();
        // The feedbackBean extra must be present, because its id is read on the next line.
        feedback = (FeedbackBean) getIntent().getSerializableExtra("feedbackBean");
        feedbackId = feedback.getFeedbackId();
        // Five labels handed to the adapter together with the user info and the feedback; the last
        // one gets leading spaces.
        String[] strings = {getString(R.string.common_setting_suggestion_desc),
                getString(R.string.common_setting_hardware_device),
                getString(R.string.common_setting_network_rel),
                getString(R.string.common_setting_suggestion_),
                "     " + getString(R.string.common_setting_others)};
        contentEdit = (EditText) findViewById(R.id.et_content);
        ((TextView) findViewById(R.id.tv_send)).setOnClickListener(this);
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        noRecordLayout = (LinearLayout) findViewById(R.id.ll_no_record);
        feedbackLayout = (LinearLayout) findViewById(R.id.ll_feedback);
        topLayout.setOnClickListener((View v)->{
            onTopLayoutClick(v);
        });
        recyclerView = (XRecyclerView) findViewById(R.id.feedback_detail_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayout.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Only pull-to-refresh is used; onLoadMore below just ends the footer state.
        recyclerView.setLoadingMoreEnabled(false);
        // A custom header or footer is set only when the manager supplies one; otherwise the
        // setter is not called.
        if (RefreshLoadingManager.getInstance().getRefreshHeader(this) != null) {
            recyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getInstance().getRefreshHeader(this));
        }
        if (RefreshLoadingManager.getInstance().getLoadingFooter(this) != null) {
            recyclerView.setLoadingMoreFooter((BaseLoadingFooter) RefreshLoadingManager.getInstance().getLoadingFooter(this));
        }

        adapter = new FeedbackReplyAdapter(context, userInfoBean, strings,feedback);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Waits 1500 ms, then loads on the looper of the thread that created this Handler.
                new Handler().postDelayed(()->{
                    loadLatestReplies();
                },1500);
            }

            private void loadLatestReplies(){
                // There is nothing to refresh from until a first load has set replyListBean with a
                // pager.
                if (replyListBean == null || replyListBean.getPager() == null){
                    return;
                }
                boolean hasMoreReplies = replyListBean.getPager().isHasNextPage();
                // With no next page, page 1 is fetched again and the whole list is rebuilt.
                if (!hasMoreReplies){  // 新回复全刷新
                    loadReplies(pageRefresh, "1","","");
                }else {
                    // Otherwise it asks for replies relative to the one at index 1, the first
                    // server reply after the synthetic row, with newer set to "0". The result is
                    // then inserted back at index 1.
                    String replyId = String.valueOf(replies.get(1).getReplyId());
                    loadReplies(pageLoadMore, null, replyId, "0");
                }
            }

            @Override
            public void onLoadMore() {
                recyclerView.loadMoreComplete();
            }
        });
        // The divider is added as a list header above the reply rows.
        View dividerView = View.inflate(this, R.layout.item_divider, null);
        recyclerView.addHeaderView(dividerView);

        // The no-network toast is only a notice; the picture load starts either way.
        loadPictures();
        if (!NetworkUtil.isNetworkAvailable(this)) {
            CommonToast.showToast(this,getString(R.string.cb_no_network));
        }
    }

    private void onTopLayoutClick(View v){
        hideKeyboard();
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        }
    }

    private void loadPictures(){
        FeedbackApi.getInstance().getFeedbackPictures(String.valueOf(feedbackId)).subscribe(new Action1<ApiResult<FeedbackPicUploadBean>>() {
            @Override
            public void call(ApiResult<FeedbackPicUploadBean> picUploadBeanApiResult) {
                FeedbackPicUploadBean result = picUploadBeanApiResult.getData();
                final List<FeedbackPictureBean> feedbackPictureBeans = result.getPictureList();
                if (feedbackPictureBeans != null && feedbackPictureBeans.size() > 0) {
                    Log.d("ddddddddd","feedbackPictureBeans.size()=="+feedbackPictureBeans.size());
                    picUrls = new ArrayList<>();
                    for (FeedbackPictureBean bean : feedbackPictureBeans) {
                        picUrls.add(bean.getPicUrl());
                    }
                }
                // Replies load only after the picture request settles, so picUrls is already set
                // when the first row is built.
                loadReplies(pageRefresh, "1", "", "");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the replies still load, and the original row simply has no pictures.
                loadReplies(pageRefresh, "1", "", "");
                CommonToast.showMessage(context, getString(R.string.common_get_uploaded_picture_failure));
            }
        });
    }

    /**
     * Each call asks for 10 replies. The page argument only chooses how the result is merged,
     * while pageNum, lastReplyId and newer go to the server.
     */
    private void loadReplies(final int page, String pageNum, String lastReplyId, String newer) {
        FeedbackApi.getInstance().getReplyList(feedbackId, pageNum, "10", lastReplyId, newer)
                .subscribe((ApiResult res) -> {
                    handleRepliesResult(page, res);
                }, (Throwable throwable) -> {
                    handleRepliesError(throwable);
                });
    }

    private void handleRepliesResult(int page, ApiResult res){
        hideLoading();
        // Any response shows the list and ends the refresh spinner before its data is checked.
        noRecordLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.refreshComplete();
        // Overwritten even when the data is null; a later pull-to-refresh then returns early until
        // a load succeeds.
        replyListBean = (FeedbackReplyListBean) res.getData();
        if (replyListBean != null) {
            List<FeedbackReplyBean> list = replyListBean.getList();
            // A null list leaves the displayed rows and feedbackLayout as they were.
            if (list == null) {
                return;
            }
            if (page == pageRefresh) {
                // A refresh rebuilds the list from scratch: the synthetic original row first, then
                // the replies.
                replies.clear();
                FeedbackReplyBean originalFeedback = new FeedbackReplyBean();
                originalFeedback.setReplyContent(feedback.getContent());
                originalFeedback.setReplyUser(feedback.getUser());
                originalFeedback.setReplyTime(feedback.getFeedbackTime());
                if (picUrls != null){
                    originalFeedback.setFeedbackPicUrls(picUrls);
                }
                replies.add(originalFeedback);
                // The list is reversed in place, then appended. For example, a server list [C, B,
                // A] gives replies [original, A, B, C].
                Collections.reverse(list);
                replies.addAll(list);
                adapter.setReplies(replies);
                // Targets one past the adapter's item count so the list lands at the bottom; an
                // adapter reporting 3 items scrolls to position 4.
                int scrollPosition = adapter.getItemCount() + 1;
                recyclerView.scrollToPosition(scrollPosition);
            }else if (page == pageLoadMore) {
                Collections.reverse(list);
                // The new replies go in just after the synthetic row. For example, with [original,
                // D, E] and a server list [B, A], the result is [original, A, B, D, E].
                replies.addAll(1, list);
                adapter.setReplies(replies);
            }

            // A size above 1 means at least one real reply exists besides the synthetic row.
            if (replies.size() > 1) {  // 有回复
                feedbackLayout.setVisibility(View.GONE);
            } else {  // 无回复
                feedbackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void handleRepliesError(Throwable throwable){
        hideLoading();
        noRecordLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        recyclerView.refreshComplete();
        // Only a socket timeout closes the screen; any other error leaves the no-record layout
        // showing.
        if (throwable instanceof SocketTimeoutException){
            showTimeoutAndFinish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Trimmed, so whitespace-only input counts as empty.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)){
            CommonToast.showMessage(this,getString(R.string.common_setting_content_empty));
            return;
        }
        // The checks run in order: empty content, then network, then an in-flight send. Each
        // failed check shows its own message and stops.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            CommonToast.showToast(this,getString(R.string.cb_no_network));
            return;
        }
        if (submitting){
            CommonToast.showMessage(this,getString(R.string.submitting));
            return;
        }
        submitting = true;
        hideKeyboard();
        // The typed text stays in the box until a successful result clears it.
        FeedbackApi.getInstance().submitReply(feedbackId, content)
                .subscribe((ApiResult result) -> {
                    handleSubmitResult(result);
                }, (Throwable e) -> {
                    handleSubmitError(e);
                });
    }

    private void handleSubmitResult(ApiResult result){
        // Runs for any emitted result without checking its code.
        submitting = false;
        contentEdit.setText("");
        loadReplies(pageRefresh, "1","","");
        // Broadcasts the result under "FEEDBACK_UPDATE" through RxManage, so other subscribers can
        // refresh.
        RxManage.getInstance().post("FEEDBACK_UPDATE", result);
    }

    private void handleSubmitError(Throwable e) {
        submitting = false;
        // Only ApiException is logged. Every error is shown to the user.
        if(e instanceof ApiException){
            Logc.e(TAG,e.getMessage());
        }
        // An ApiException with a non-empty message shows that message; every other error, such as
        // a timeout, shows the no-network text.
        String msg = (e instanceof ApiException && !TextUtils.isEmpty(e.getMessage()))
                ? e.getMessage() : getString(R.string.cb_no_network);
        CommonToast.showMessage(this, msg);
    }

}
