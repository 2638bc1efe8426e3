/*
 * Shows one feedback thread and lets the user reply to it. initData reads the FeedbackBean from
 * the intent, sets up the list and loads page 1 of replies. Each pull-down loads the next page
 * into the shared replies list, and the original feedback is kept as its first entry. Sending a
 * reply adds it to the list locally and broadcasts a "feedback_update" event. The fields
 * pageIndex, replyListBean and replies are shared by the loading, error and send callbacks.
 */
package com.calsalio.hisap.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hisap.R;
import com.calsalio.hisap.api.FeedbackApi;
import com.calsalio.hisap.constant.AppConstant;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.model.FeedbackBean;
import com.calsalio.hisap.model.FeedbackReplyBean;
import com.calsalio.hisap.model.FeedbackReplyListBean;
import com.calsalio.hisap.ui.widget.TitleView;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshHeader;
import com.calsalio.hisap.utils.DateUtil;
import com.calsalio.hisap.utils.StatusBarUtils;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.ui.sdk.CommonToast;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FeedbackDetailActivity extends BaseActivity {

    XRecyclerView recyclerView;

    /**
     * Incremented before each pull-down load and decremented in onLoadError, so a failed page is
     * requested again on the next pull.
     */
    int pageIndex = 1;
    private LinearLayout topLayout;
    private LinearLayout feedbackLayout;
    private HetUserInfoBean userInfo;
    private int feedbackId;
    private FeedbackBean feedbackBean;
    private MyAdapter adapter;
    private EditText contentEdit;
    FeedbackReplyListBean replyListBean;

    /**
     * With refreshType the list is rebuilt from the original feedback plus the page. With
     * loadMoreType the page is inserted after the first entry.
     */
    private final int refreshType = 1;
    private final int loadMoreType = 2;

    /**
     * The adapter is handed this same list through setListAll after every change. Index 0 holds
     * the original feedback once a load succeeds.
     */
    private List<FeedbackReplyBean> replies = new ArrayList<>();
    private FeedbackReplyBean replyBean;
    /**
     * Indexed by feedbackType - 1 in bindReply, except for type 2, which shows the product name
     * instead.
     */
    String[] labels;
    int feedbackType;

    @Override
    protected View initView(LayoutInflater layoutInflater) {
        return View.inflate(this, R.layout.activity_feedback_detail, null);
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setVisibility(View.GONE);
        TitleView titleView = findViewById(R.id.mtitle);
        titleView.setTitleText(getString(R.string.feedback_detail));

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.black));
        userInfo = HetUserManager.getInstance().getUserInfo();
        // The intent must carry this extra, because the next line dereferences it.
        feedbackBean = (FeedbackBean) getIntent().getSerializableExtra("feedbackBean");
        feedbackId = feedbackBean.getFeedbackId();
        labels = new String[]{getString(R.string.suggestion_desc), getString(R.string.hardware_device), getString(R.string.network_rel), getString(R.string.suggestion_), "     " + getString(R.string.others)};
        feedbackType = feedbackBean.getFeedbackType();

        contentEdit = findViewById(R.id.et_content);

        TextView sendTv = findViewById(R.id.tv_send);
        sendTv.setOnClickListener(this);
        topLayout = findViewById(R.id.ll_top);
        feedbackLayout = findViewById(R.id.ll_feedback);
        topLayout.setOnClickListener(v -> {
            onTopClick(v);
        });

        recyclerView = findViewById(R.id.feedback_detail_list);
        // The manager's return value replaces the view reference, and the adapter is set on that
        // returned view.
        recyclerView = new RecyclerViewManager().setupLinearXRecyclerView(this, recyclerView, true, false);
        adapter = new MyAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setListAll(replies);

        recyclerView.setRefreshHeader(new MyRefreshHeader(this));

        // Pull-down is used to page through replies rather than to reload them. The load-more
        // footer only closes itself.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // After a 1500 ms delay the next page is requested.
                new Handler().postDelayed(() -> {
                    loadNextPage();
                }, 1500);

            }

            void loadNextPage() {
                // A page is loaded when there is no result yet, no pager, or the pager reports
                // more pages; otherwise only the spinner is stopped. For example, after page 1
                // reports hasNextPage, a pull sets pageIndex to 2 and loads with loadMoreType.
                if (replyListBean == null || replyListBean.getPager() == null || replyListBean.getPager().isHasNextPage()) {
                    pageIndex++;
                    loadReplies(loadMoreType);
                } else {
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onLoadMore() {
                recyclerView.loadMoreComplete();
            }
        });
        adapter.setOnItemClickListener((itemView, object,
                                        position)
                -> onItemClick(itemView, object, position));

        View view = View.inflate(this, R.layout.item_divider, null);
        recyclerView.addHeaderView(view);

        // First load: page 1 with refreshType.
        loadReplies(refreshType);
    }

    private void onTopClick(View v) {
        hideKeyboard();
    }

    final void onItemClick(View itemView, Object object, int position) {
        hideKeyboard();

    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the reply input's window token, whichever view was tapped.
        inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    private void loadReplies(int loadType) {
        // The success path passes loadType through so onRepliesLoaded knows whether to rebuild the
        // list or insert into it. Failures go to onLoadError.
        FeedbackApi.getInstance().getReplyList(feedbackId, pageIndex, AppConstant.PAGE_ROWS).subscribe(apiResult -> {
            onRepliesLoaded(loadType, apiResult);
        }, throwable -> {
            onLoadError(throwable);
        });

    }

    private void onRepliesLoaded(int loadType, ApiResult apiResult) {
        // The dialog and the refresh spinner are cleared even when the result carries no data.
        hideDialog();
        recyclerView.refreshComplete();
        // Kept so that loadNextPage can check the pager on the next pull.
        replyListBean = (FeedbackReplyListBean) apiResult.getData();
        if (replyListBean != null) {
            List<FeedbackReplyBean> list = replyListBean.getList();
            if (list != null) {
                // Also runs for a load-more when nothing is listed yet, so the original feedback
                // is always the first entry.
                if (loadType == refreshType || replies.isEmpty()) {
                    // The original feedback is shown as the first entry
                    replies.clear();
                    replyBean = new FeedbackReplyBean();
                    replyBean.setReplyContent(feedbackBean.getContent());
                    replyBean.setReplyUser(feedbackBean.getUser());
                    replyBean.setReplyTime(feedbackBean.getFeedbackTime());
                    replies.add(replyBean);
                }
                if (loadType == refreshType) {
                    // The page is reversed in place, and the reversed page is appended after the
                    // original feedback.
                    Collections.reverse(list);

                    replies.addAll(list);
                    adapter.setListAll(replies);
                } else if (loadType == loadMoreType) {
                    // The page is inserted ahead of the entries already loaded. Example: [F, a, b]
                    // with page [d, c] becomes [F, c, d, a, b].
                    Collections.reverse(list);
                    replies.addAll(1, list);
                    adapter.setListAll(replies);
                }
                // The feedback layout is visible only while the list holds just the original
                // feedback.
                feedbackLayout.setVisibility((adapter.getList().size() > 1) ? View.GONE : View.VISIBLE);

                // Requests a position one past the adapter's item count so the list moves to its
                // end.
                recyclerView.scrollToPosition(adapter.getItemCount() + 1);
            }
        }
    }

    final void onLoadError(Throwable throwable) {
        hideDialog();
        --pageIndex;
        recyclerView.refreshComplete();
        if (throwable instanceof SocketTimeoutException) {
            // Only a socket timeout ends the screen; other errors just stop the spinner.
            timeOutFinish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String reply = contentEdit.getText().toString().trim();
        // Input that is empty after trimming shows a toast and sends nothing.
        if (TextUtils.isEmpty(reply)) {
            CommonToast.showMessage(this, getString(R.string.content_empty));
            return;
        }
        hideKeyboard();
        FeedbackApi.getInstance().replyFeedback(feedbackId, reply).subscribe(apiResult -> {
            onReplySent(reply, apiResult);
        }, throwable -> {
            onSendError(throwable);
        });
    }

    private void onReplySent(String reply, ApiResult apiResult) {
        // On success the input is cleared and the reply is added locally with the current user and
        // time instead of being reloaded from the server.
        contentEdit.setText("");
        FeedbackReplyBean sentReply = new FeedbackReplyBean();
        sentReply.setReplyContent(reply);
        sentReply.setReplyUser(userInfo);
        sentReply.setReplyTime(System.currentTimeMillis());
        replies.add(sentReply);
        adapter.setListAll(replies);
        recyclerView.scrollToPosition(adapter.getItemCount() + 1);
        // Other subscribers to "feedback_update" receive the server result.
        RxManage.getInstance().post("feedback_update", apiResult);
    }

    static void onSendError(Throwable throwable) {

    }

    /**
     * Binds item_feedback_detail rows, and each item is cast to FeedbackReplyBean.
     */
    class MyAdapter extends HelperRecyclerViewAdapter {

        @Override
        protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object item) {
            bindReply(viewHolder, position, (FeedbackReplyBean) item);

        }

        public MyAdapter(Context context) {
            super(context, R.layout.item_feedback_detail);
        }

        protected void bindReply(HelperRecyclerViewHolder viewHolder, int position, FeedbackReplyBean replyBean) {
            List<FeedbackReplyBean> list = getList();
            if (list != null && list.size() != 0) {
                // Entries whose reply user has a null id get no text or image set.
                String replayUserid = replyBean.getReplyUser().getUserId();
                if (replayUserid != null) {
                    // The current user's own entries show the category label, for example
                    // feedbackType 3 shows labels[2], or the product name for type 2, along with
                    // the user's avatar. Other users' entries show their name and a fixed icon.
                    if (replayUserid.equals(userInfo.getUserId())) {
                        viewHolder.setText(R.id.name, feedbackType != 2 ? labels[feedbackType - 1] : feedbackBean.getProduct().getProductName())
                                .setText(R.id.desc, replyBean.getReplyContent().trim())
                                .setImageUrl(R.id.icon, userInfo.getAvatar());

                    } else {
                        viewHolder.setText(R.id.name, replyBean.getReplyUser().getUserName())
                                .setText(R.id.desc, replyBean.getReplyContent().trim())
                                .setImageResource(R.id.icon, R.mipmap.xiaoc);
                    }
                    // Epoch millis are formatted to minute precision, which drops seconds. The
                    // text is then parsed back, passed through convertDate and formatted again
                    // with the same pattern.
                    viewHolder.setText(R.id.time, DateUtil.formatDate(DateUtil.convertDate(DateUtil.parseDate(DateUtil.formatDate(new Date(replyBean.getReplyTime()), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")), "yyyy-MM-dd HH:mm"));
                }
            }
        }
    }
}
