/*
 * Shows a chat with a voice robot in a reverse-laid-out list, where index 0 of `messages` is the
 * newest item and is drawn at the bottom. Messages come from several places: stored history copied
 * in pages, typed text, speech results, answers from the API, quick answers from the more panel,
 * and broken-device errors. Sending a question marks the user's bean as in progress and calls the
 * answer API. On success the reply is saved and inserted at index 0, and it is spoken only when
 * the question came from voice. The flags keyboardShown, moreShown, voiceMode and voiceInputMode
 * drive the bottom bar, and updateMoreIcon, updateInputViews and updateVoiceButtons are called
 * after each toggle to redraw it.
 */
package com.calsalio.hisap.ui.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.VoiceRobotAdapter;
import com.calsalio.hisap.api.VoiceRobotApi;
import com.calsalio.hisap.impl.RecyclerViewScrollListener;
import com.calsalio.hisap.impl.TextWatcherListener;
import com.calsalio.hisap.impl.voicemessage.BaseVoiceMessage;
import com.calsalio.hisap.interf.OnVoiceRobotMessageListener;
import com.calsalio.hisap.manager.BuildManager;
import com.calsalio.hisap.manager.DeleteBubblePopManager;
import com.calsalio.hisap.manager.InputManager;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.manager.VoiceMessageFactory;
import com.calsalio.hisap.manager.VoiceMoreUIManager;
import com.calsalio.hisap.manager.VoiceShowUIManager;
import com.calsalio.hisap.model.VoiceRobotBean;
import com.calsalio.hisap.model.VoiceRobotContentBean;
import com.calsalio.hisap.model.VoiceRobotDeviceInfoBean;
import com.calsalio.hisap.model.VoiceRobotErrorBean;
import com.calsalio.hisap.ui.widget.AddPopupWindow;
import com.calsalio.hisap.ui.widget.TitleView;
import com.calsalio.hisap.utils.AnimHelper;
import com.calsalio.hisap.utils.ClipboardUtils;
import com.calsalio.hisap.utils.DateUtil;
import com.calsalio.hisap.utils.VersionUtils;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Serves as the click listener for the more, voice, record and send buttons registered in
 * initData; onClick dispatches on the view id.
 */
public class VoiceMessageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Sent by the scroll listener with a 100 ms delay and handled by MyHandler, which calls
     * resetInputState.
     */
    private static final int MSG_RESET_INPUT = 1;

    // views
    private TitleView titleView;
    private ImageView soundButton;
    private ImageView voiceButton, recordButton, moreButton;
    private EditText inputEditText;
    private TextView sendButton, pressText;
    private LinearLayout inputLayout, moreContainer;
    private XRecyclerView recyclerView;
    private View sendContainer;

    // managers
    private VoiceShowUIManager voiceShowManager; // 语音播放管理
    private VoiceMoreUIManager moreUIManager;
    private DeleteBubblePopManager bubblePopManager; // 删除泡泡显示管理

    /**
     * Created in initViews and released and set to null in onDestroy, so code that can run late
     * checks it for null.
     */
    private MyHandler handler;
    private VoiceRobotAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * The adapter is given this same list, so every add or remove here must be followed by an
     * adapter notify call. New messages go in at index 0, which reverse layout shows at the
     * bottom.
     */
    private List<VoiceRobotBean> messages = new ArrayList<>();
    /**
     * Loaded by loadHistory; messages holds the first part of it, copied a page at a time. User
     * and robot replies are added only to messages, while error messages are added to both lists
     * at index 0.
     */
    private List<VoiceRobotBean> historyMessages;
    /**
     * Holds the error beans that addErrorMessage added. removePendingErrors takes them out of both
     * lists when a new non-empty device list arrives.
     */
    private List<VoiceRobotBean> pendingErrors = new ArrayList<>(); // 设备异常信息生成的消息

    /**
     * loadNextPage increments this once per copied page. The slice it copies comes from
     * messages.size() and pageSize, not from this counter.
     */
    private int page = 1;
    private int pageSize = 20;
    private OnVoiceRobotMessageListener robotListener;

    /**
     * requesting blocks onSendClick while an answer is pending. requestAnswer sets it, and both
     * the success handler and the error handler clear it.
     */
    private boolean voiceMode = false, requesting = false;

    /**
     * Holds what pauseSpeech returned in onPause; onResume then stops speech and clears the flag
     * rather than resuming it.
     */
    private boolean speechPaused = false; // 语音播报是否被暂停
    /**
     * Both start at -1, so the first layout pass that has items always scrolls to position 0 and
     * records the real values.
     */
    private int lastItemCount = -1, lastRecyclerHeight = -1;
    /**
     * Set when an answer has no data, so that the next layout change scrolls to position 0 even if
     * the item count and height are unchanged.
     */
    private boolean needsRefresh = false;
    private boolean voiceInputMode = false; // 按语音输入
    /**
     * True from the bubble's Delete tap until the confirmation popup closes. While it is true, the
     * bubble's onDismiss keeps the message selected.
     */
    private boolean deleting = false;

    // keyboard and more panel
    private boolean keyboardShown = false, moreShown = false;

    /**
     * @return 返回一个语音回复的fragment
     */
    public static VoiceMessageFragment newInstance() {
        return new VoiceMessageFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // The title gets status bar padding here, before bindViews looks it up into titleView.
        View rootView = inflater.inflate(R.layout.fragment_voice_message, null);
        BuildManager.applyStatusBarPadding(getActivity(), rootView.findViewById(R.id.title_fragment_voice_robot));
        bindViews(rootView);
        return rootView;
    }

    /**
     * All view fields are assigned here, and later code relies on them being non-null. The sound
     * button's selected state is read from the stored voice_switch_status preference.
     */
    private void bindViews(View rootView) {
        titleView = (TitleView) rootView.findViewById(R.id.title_fragment_voice_robot);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recycler_fragment_voice_robot_message);
        moreButton = (ImageView) rootView.findViewById(R.id.iv_fragment_voice_message_more);
        voiceButton = (ImageView) rootView.findViewById(R.id.iv_fragment_voice_message_voice);
        recordButton = (ImageView) rootView.findViewById(R.id.iv_fragment_voice_robot_record);
        soundButton = (ImageView) rootView.findViewById(R.id.iv_fragment_voice_robot_sound);
        inputEditText = (EditText) rootView.findViewById(R.id.et_fragment_voice_message_input);
        sendContainer = rootView.findViewById(R.id.rl_fragment_voice_robot_message_send);
        sendButton = (TextView) rootView.findViewById(R.id.tv_fragment_voice_message_send);
        inputLayout = (LinearLayout) rootView.findViewById(R.id.ll_fragment_voice_input);
        moreContainer = (LinearLayout) rootView.findViewById(R.id.rl_fragment_voice_robot_more);
        pressText = (TextView) rootView.findViewById(R.id.tv_fragment_message_press);

        // 设置标题
        setupTitle();

        // Starts in text input, with the edit text shown, the press-to-talk text hidden and the
        // voice icon on the record button.
        setVoiceInputMode(false);
        soundButton.setSelected(SharePreferencesUtil.getBoolean(activity, "voice_switch_status"));
    }

    @Override
    public void initViews() {
        // loadHistory runs before setupRecyclerView, so the adapter is still null there and the
        // notify step is skipped. The adapter is then built over the list that is already filled.
        handler = new MyHandler(this);
        loadHistory();
        setupRecyclerView();
        // Built only once, so a second initViews keeps the existing manager and its listener.
        if (moreUIManager == null) {
            moreUIManager = VoiceMoreUIManager.getInstance();
            moreUIManager.init(moreContainer);
            moreUIManager.setOnVoiceMoreListener((view1, position) -> handleMoreItem(view1, position));
        }
    }

    private void handleMoreItem(View view, int position) {
        // Position 2 adds the welcome prompt again. Any other position asks for quick answer
        // position + 1, so position 0 requests 1 and position 3 requests 4.
        if (position == 2) {
            addWelcomeMessage();
        } else {
            requestQuickAnswer(position + 1);
        }
    }

    /**
     * Creates the voice manager only once, and only after recording permission is granted or on a
     * device below API 23. A speech result is turned into a user message and sent the same way
     * typed text is.
     */
    private void initVoiceManager() {
        // 语音模块的初始化
        if (voiceShowManager == null) {
            voiceShowManager = VoiceShowUIManager.getInstance();
            voiceShowManager.init(getContext(), soundButton, pressText, inputLayout);
            voiceShowManager.setOnMoreListener(new VoiceShowUIManager.OnMoreListener() {
                @Override
                public void onVoiceResult(String result) {
                    //发送说话内容
                    VoiceRobotBean voiceRobotBean = addUserMessage(result);
                    // handleAnswerSuccess checks this flag and speaks the reply only for questions
                    // asked by voice.
                    voiceRobotBean.setFromVoice(true);
                    requestAnswer(result, null, null, voiceRobotBean);
                }

                @Override
                public void onRecordClicked() {
                    toggleRecordMode();
                }
            });
        }
    }

    @Override
    public void initData() {
        // 底部输入栏的相关按钮的监听事件
        moreButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Both listeners forward to fragment methods. The touch handler returns false, so the edit
        // text still handles the touch itself.
        inputEditText.setOnTouchListener((view, motionEvent) -> onInputTouch(view, motionEvent));
        inputEditText.setOnFocusChangeListener((view, hasFocus) -> onInputFocusChange(view, hasFocus));
        inputEditText.addTextChangedListener(new TextWatcherListener() {
            @Override
            public void onTextChanged(Editable editable, boolean isEdit) {
                // While there is text, the send button replaces the voice button;
                // updateVoiceButtons sets the same pair from the keyboard state instead.
                sendButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                voiceButton.setVisibility(isEdit ? View.GONE : View.VISIBLE);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerViewScrollListener() {
            @Override
            public void onScrollMoved(RecyclerView recyclerView, int newState, int previousState) {
                // True when a drag starts from the previous scroll state 0 (SCROLL_STATE_IDLE).
                // Such a drag dismisses the delete bubble, and 100 ms later MSG_RESET_INPUT clears
                // focus, hides the keyboard and leaves voice mode.
                boolean moved = previousState == 0 && newState == RecyclerView.SCROLL_STATE_DRAGGING;

                if (moved && bubblePopManager != null) {
                    bubblePopManager.dismiss();
                }

                if (moved && handler != null) {
                    handler.sendEmptyMessageDelayed(MSG_RESET_INPUT, 100);
                }
            }

            @Override
            public void onReachBottom(RecyclerView recyclerView, int dx, int dy, boolean canScrollVertically) {
                // The size is taken before loadNextPage grows the list, so the notified range
                // covers only the new items. For example, going from 20 to 40 items notifies 20
                // insertions starting at 20.
                int oldSize = messages.size();
                if (canScrollVertically && loadNextPage()) {
                    // scroll down to refresh
                    adapter.notifyItemRangeInserted(oldSize, messages.size() - oldSize);
                }
            }
        });

        recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
                -> onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));

    }

    /**
     * On ACTION_DOWN it shows the keyboard and redraws the more icon and bar. Returning false
     * leaves focus and cursor handling to the edit text.
     */
    private boolean onInputTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            toggleKeyboard(true);
            updateMoreIcon();
            updateInputViews();
        }
        return false;
    }

    private void onInputFocusChange(View view, boolean focused) {
        updateVoiceButtons();
    }

    /**
     * Scrolls to position 0 only when the item count or list height has changed since the last
     * scroll, or when needsRefresh is set. With no items, nothing is recorded, so the next layout
     * pass checks again.
     */
    final void onLayoutChanged(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Logc.e(lastItemCount + " ------------- " + adapter.getItemCount());
        if (lastItemCount != adapter.getItemCount() || lastRecyclerHeight != recyclerView.getHeight() || needsRefresh) {
            if (adapter.getItemCount() > 0) {
                // 清除刷新标志
                needsRefresh = false;
                // Posting the scroll delays it until the current layout pass has finished.
                recyclerView.post(() -> scrollToTopAfterLayout());
                lastItemCount = adapter.getItemCount();
                lastRecyclerHeight = recyclerView.getHeight();
            }
        }
    }

    /**
     * Position 0 is the newest message, which reverse layout draws at the bottom.
     */
    final void scrollToTopAfterLayout() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * 滚动到顶部
     */
    final void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * 设置recyclerView
     */
    private void setupRecyclerView() {
        // adapter
        recyclerView = new RecyclerViewManager().setupLinearXRecyclerView(getContext(), recyclerView, false, false);
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Reverse layout puts item 0 at the bottom, which matches the add(0, ...) calls used for
        // new messages.
        layoutManager.setReverseLayout(true); // 反转
        // The list's own load-more is off; older history is paged in by onReachBottom instead.
        recyclerView.setLoadingMoreEnabled(false);
        // The avatar is read once, here, and is null when the user is logged out or has no user
        // info.
        adapter = new VoiceRobotAdapter(messages, getUserAvatar(), activity, VoiceMessageFactory.getInstance().getLayoutIds());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new VoiceRobotAdapter.OnItemClickListener() {
            @Override
            public void onMessageReplay(BaseVoiceMessage message) {

                //让泡泡消失
                if (voiceShowManager != null) {
                    voiceShowManager.dismissPopup();
                }

                //隐藏键盘
                toggleKeyboard(false);

                //隐藏更多按钮
                if (moreShown) {
                    toggleMore(false, true);
                }

                updateInputViews();
                updateVoiceButtons();
                updateMoreIcon();
            }

            @Override
            public void onMessageAction(BaseVoiceMessage message) {
                VoiceRobotBean voiceRobotBean = message.getBean();
                // Asks again with the bean's own text and passes the same bean, so its ask status
                // moves through progress and success or error. This relies on getContent being
                // non-null.
                requestAnswer(voiceRobotBean.getContent().getText(), null, null, voiceRobotBean);
            }

            @Override
            public void onDeviceInfoClick(BaseVoiceMessage message, VoiceRobotDeviceInfoBean infoBean) {
                // Passes no user bean, so no ask status changes and the reply is never spoken.
                requestAnswer(null, infoBean.getDeviceId(), infoBean.getAction(), null);
            }

            @Override
            public void onItemClickAt(BaseVoiceMessage message, int position) {
                // showUp is false only when the last visible position is exactly position + 1. For
                // example, a click at 9 with last visible 10 gives false, and a click at 5 with
                // last visible 10 gives true.
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                boolean showUp = lastPosition != position + 1;
                message.setSelected(true);
                showDeleteBubble(message, showUp, position);
            }

            @Override
            public void onItemClick(BaseVoiceMessage message) {
            }
        });
    }

    /**
     * 加载历史记录
     */
    public void loadHistory() {
        // Loads the stored messages for the current user id, which is null when logged out, then
        // copies the first page. If nothing was copied, it adds the welcome prompt.
        historyMessages = VoiceRobotBean.getData(getUserId());
        loadNextPage();
        if (messages.size() == 0) { // if has no data, add welcome message
            addWelcomeMessage();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Call this method when user logout
     */
    public void clearOnLogout() {
        boolean login = TokenManager.getInstance().isLogin();
        if (!login) {
            VoiceRobotBean.clearData();
            messages.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            toggleKeyboard(false);
            inputEditText.clearFocus();
        }
    }

    /**
     * 设置标题栏的返回按钮和标题
     */
    private void setupTitle() {
        titleView.setLeftOnClickListener(view -> onBackClick(view), R.mipmap.ic_scece_back_gray);
        titleView.setTitleText(getString(R.string.str_voice_robot_title));
    }

    /**
     * Hides the keyboard, tells the robot listener through onMessageStart, and closes the speech
     * popup.
     */
    private void onBackClick(View view) {
        toggleKeyboard(false);
        inputEditText.clearFocus();
        if (robotListener != null) {
            robotListener.onMessageStart();
        }
        if (voiceShowManager != null) {
            voiceShowManager.dismissPopup();
        }
    }

    /**
     * Returns null when logged out or when no user info is available.
     */
    private String getUserAvatar() {
        String userAvatar = null;
        boolean login = TokenManager.getInstance().isLogin();
        if (login) {
            HetUserInfoBean userInfoBean = HetUserManager.getInstance().getUserInfo();
            Logc.i("--------------->userInfoBean: " + userInfoBean);
            if (userInfoBean != null) {
                userAvatar = userInfoBean.getAvatar();
            }
        }
        return userAvatar;
    }

    /**
     * Returns null when logged out or when there is no user info. That null is then passed to
     * getData and setUserId.
     */
    private String getUserId() {
        String userId = null;
        boolean login = TokenManager.getInstance().isLogin();
        if (login) {
            HetUserInfoBean userInfoBean = HetUserManager.getInstance().getUserInfo();
            if (userInfoBean != null) {
                userId = userInfoBean.getUserId();
            }
        }
        return userId;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_fragment_voice_message_more: // 更多按钮
                onMoreButtonClick();
                break;
            case R.id.iv_fragment_voice_message_voice: // 进入语音模式
                // Closes the more panel without animation, hides the keyboard, and switches to
                // voice input if it is not already on.
                resetVoiceMode(false);
                toggleKeyboard(false);
                if (!voiceInputMode) {
                    setVoiceInputMode(true);
                }
                updateInputViews();
                break;
            case R.id.tv_fragment_voice_message_send: // 发送按钮
                onSendClick();
                break;
            case R.id.iv_fragment_voice_robot_record:
                toggleRecordMode();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the speech popup, then flips between voice input and text input.
     */
    private void toggleRecordMode() {
        if (voiceShowManager != null) {
            voiceShowManager.dismissPopup(); // 关闭弹窗
        }

        setVoiceInputMode(!voiceInputMode);
    }

    private void onMoreButtonClick() { // 更多按钮
        // With the keyboard up, the panel is shown without animation, and the bottom padding that
        // handleKeyboardChanged set to the keyboard height is cleared. Only then is the keyboard
        // hidden, so the panel takes the keyboard's place.
        if (keyboardShown) {
            toggleMore(true, false); // switch to more mode
            if (inputLayout.getPaddingBottom() != 0) {
                inputLayout.setPadding(0, 0, 0, 0);
                inputLayout.requestLayout();
            }
            toggleKeyboard(false);
            updateMoreIcon();
            updateInputViews();
        } else {
            if (voiceShowManager != null) {
                voiceShowManager.dismissPopup(); // 关闭弹窗
            }
            // Without the keyboard, the panel opens or closes with animation, and voice input is
            // turned off so the edit text is visible.
            toggleMore(!moreShown, true);

            updateMoreIcon();
            if (voiceInputMode) {
                setVoiceInputMode(false);
            }
            updateInputViews();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (speechPaused && voiceShowManager != null) {
            voiceShowManager.stopSpeaking();
            speechPaused = false;
        }
        InputManager.getInstance().registerListener(activity, (shown, height) -> handleKeyboardChanged(shown, height));
    }

    /**
     * Stores any positive keyboard height. With the panel closed, it pads the input bar by that
     * height, which is 0 when the keyboard hides. With the panel open, a keyboard that appears
     * closes the panel and applies the padding after 100 ms; a keyboard that hides changes no
     * padding.
     */
    private void handleKeyboardChanged(boolean shown, int height) {
        if (height > 0) {
            SharePreferencesUtil.putInt(activity, "key_keyboard_height", height);
        }

        keyboardShown = shown;
        if (!moreShown) {
            inputLayout.setPadding(0, 0, 0, height);
            inputLayout.requestLayout();
        } else if (shown) {
            handler.postDelayed(() -> applyKeyboardPadding(height), 100);
        }
        updateMoreIcon();
        updateInputViews();
        updateVoiceButtons();
    }

    /**
     * Runs 100 ms after the keyboard appears while the panel is open. It hides the panel without
     * animation and lifts the bar by the keyboard height.
     */
    private void applyKeyboardPadding(int height) {
        toggleMore(false, false);
        inputLayout.setPadding(0, 0, 0, height);
        inputLayout.requestLayout();
    }

    @Override
    public void onPause() {
        // Remembers whether speech was paused so onResume can stop it, and closes the popup.
        super.onPause();
        InputManager.getInstance().unregisterListener();
        if (voiceShowManager != null) {
            speechPaused = voiceShowManager.pauseSpeech();
            voiceShowManager.dismissPopup();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the handler first, which drops pending delayed messages and posted callbacks.
        // Then the voice, bubble and more managers are released and nulled, and the list is
        // emptied.
        super.onDestroy();
        if (handler != null) {
            handler.release();
            handler = null;
        }
        if (voiceShowManager != null) {
            voiceShowManager.release();
            voiceShowManager = null;
        }
        if (bubblePopManager != null) {
            bubblePopManager.release();
            bubblePopManager = null;
        }

        if (moreUIManager != null) {
            moreUIManager.detach();
            moreUIManager = null;
        }
        messages.clear();
    }

    /**
     * Returns early while an answer is pending, when there is no network, or when the trimmed
     * input is empty.
     */
    private void onSendClick() {
        if (requesting) {
            Logc.i("now, there is getting answer");
            return; // 防止多次发送的问题，在当前结束之前不允许多次发送
        }

        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showShortToast(getContext(), activity.getResources().getString(R.string.network_error)); // 没网时给出提示
            return;
        }

        // Input of only spaces trims to an empty string and is dropped.
        String inputText = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(inputText)) {
            Logc.e("the input is null");
            return;
        }
        // The argument is evaluated first, so the user message is saved and shown before the
        // request starts.
        requestAnswer(inputText, null, null, addUserMessage(inputText));
    }

    /**
     * 发送发送的内容到recyclerView上
     *
     * @param content
     * @return
     */
    private VoiceRobotBean addUserMessage(String content) {
        VoiceRobotBean userVoiceRobotBean = new VoiceRobotBean();
        final boolean user = true;
        userVoiceRobotBean = fillMessage(userVoiceRobotBean, user, user, content);
        // fillMessage set TYPE_TEXT along with the content; this replaces that type.
        userVoiceRobotBean.setType(VoiceRobotBean.TYPE_USER_TEXT);
        userVoiceRobotBean.saveModel();
        messages.add(0, userVoiceRobotBean);
        adapter.notifyItemInserted(0);
        return userVoiceRobotBean;
    }

    /**
     * 请求网络自然语言处理后返回的相关内容，同时播报接口传回来的相关语音内容到page上面。
     *
     * @param text
     * @param deviceId
     * @param action
     * @param userVoiceRobotBean
     */
    private void requestAnswer(String text, String deviceId, String action, VoiceRobotBean userVoiceRobotBean) {
        requesting = true; // forbid request before this request is done

        // Clears the input before the request; the success handler clears it again.
        inputEditText.setText("");
        // userVoiceRobotBean is null for device-info actions, and updateAskStatus then does
        // nothing. ASK_STATUS_PROGRESS is set before the call, ASK_STATUS_SUCCESS on a response
        // and ASK_STATUS_ERROR on failure.
        updateAskStatus(userVoiceRobotBean, VoiceRobotBean.ASK_STATUS_PROGRESS);

        // The results go to handleAnswerSuccess or handleAnswerError, and both of them clear
        // requesting.
        VoiceRobotApi.getInstance().getAnswer(text, deviceId, action)
                .subscribe(apiResult -> handleAnswerSuccess(userVoiceRobotBean, apiResult)
                        , throwable -> handleAnswerError(userVoiceRobotBean, throwable));
    }

    /**
     * The ask status becomes success for any response code, but only code 0 adds a reply.
     * requesting is cleared for every code.
     */
    private void handleAnswerSuccess(VoiceRobotBean userVoiceRobotBean, ApiResult<VoiceRobotBean> apiResult) {
        updateAskStatus(userVoiceRobotBean, VoiceRobotBean.ASK_STATUS_SUCCESS);

        inputEditText.setText("");
        if (apiResult.getCode() == 0) {
            VoiceRobotBean voiceRobotBean = apiResult.getData();
            // Speaks only when there is a reply, a user bean marked as from voice, a voice manager
            // and content.
            if (voiceRobotBean != null
                    && userVoiceRobotBean != null
                    && userVoiceRobotBean.isFromVoice()
                    && voiceShowManager != null
                    && voiceRobotBean.getContent() != null) {
                //只有是语音输入时才播放语音
                voiceShowManager.speak(voiceRobotBean.getContent().getText());
            }
            // A null reply goes down the refresh path of addRobotMessage.
            addRobotMessage(voiceRobotBean);
        }
        requesting = false;
    }

    /**
     * Marks the question as failed and clears requesting. A toast is shown only when
     * getErrorMessage gives a message.
     */
    private void handleAnswerError(VoiceRobotBean userVoiceRobotBean, Throwable throwable) {
        updateAskStatus(userVoiceRobotBean, VoiceRobotBean.ASK_STATUS_ERROR);
        requesting = false;
        String errorMessage = getErrorMessage(activity, throwable); // 此处判断抛出来的异常信息
        if (errorMessage != null) {
            ToastUtil.showShortToast(activity.getApplicationContext(), errorMessage);
        }
        throwable.printStackTrace(); //服务器或网络异常
    }

    /**
     * Does nothing for a null bean. Otherwise the status is set on the bean, stored through the
     * bean's updateAskStatus, and the list is redrawn. On error, the list also scrolls to position
     * 0 after layout.
     */
    private void updateAskStatus(VoiceRobotBean userVoiceRobotBean, int askStatusType) {
        if (userVoiceRobotBean != null) {
            userVoiceRobotBean.setAskStatus(askStatusType);
            userVoiceRobotBean.updateAskStatus();
            adapter.notifyDataSetChanged();
            if (askStatusType == VoiceRobotBean.ASK_STATUS_ERROR) {
                recyclerView.post(() -> scrollToTop());
            }
        }
    }

    /**
     * Checks only the network; unlike requestAnswer it neither sets nor checks requesting.
     */
    private void requestQuickAnswer(int quick) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showShortToast(getContext(), activity.getResources().getString(R.string.network_error));
            return;
        }

        VoiceRobotApi.getInstance().getQuickAnswer(quick)
                .subscribe(apiResult -> handleQuickAnswerResult(apiResult)
                        , throwable -> handleQuickAnswerError(throwable));
    }

    private void handleQuickAnswerResult(ApiResult<VoiceRobotBean> apiResult) {
        // The response code is not checked, and null data takes the refresh path of
        // addRobotMessage.
        addRobotMessage(apiResult.getData());
    }

    private void handleQuickAnswerError(Throwable throwable) {
        String errorMessage = getErrorMessage(activity, throwable); // 此处判断抛出来的异常信息
        if (errorMessage != null) {
            ToastUtil.showShortToast(activity.getApplicationContext(), errorMessage);
        }
        throwable.printStackTrace(); //服务器或网络异常
    }

    /**
     * 判断抛出来的异常信息
     *
     * @param context
     * @param e
     * @return
     */
    public String getErrorMessage(Context context, Throwable e) {
        String errorMessage = null;
        // 此处判断抛出来的异常信息
        if (e != null && e instanceof ApiException) { // 接口返回的异常
            ApiException apiException = (ApiException) e;
            errorMessage = apiException.getMessage();
            if (apiException.getCode() == 500) { // 服务器内部错误
                errorMessage = context.getString(R.string.network_error);
            }
            if (errorMessage.length() > 30) {
                errorMessage = context.getString(R.string.voice_robot_error); // 防止返回错误信息太长
            }
        }
        return errorMessage;
    }

    /**
     * A null reply sets needsRefresh and redraws, so the next layout change scrolls to position 0.
     * A reply is marked as from the robot, keeps the type and content the server sent, is saved,
     * and is inserted at index 0.
     */
    private void addRobotMessage(VoiceRobotBean voiceRobotBean) {
        if (voiceRobotBean == null) { // 接口返回数据为空
            Logc.e("voiceRobotBean is null ");
            needsRefresh = true;
            adapter.notifyDataSetChanged(); // 刷新列表
        } else {
            voiceRobotBean = fillMessage(voiceRobotBean, false, false, null);
            voiceRobotBean.saveModel();
            messages.add(0, voiceRobotBean);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 填充消息的用户信息和时间戳，需要时设置文本内容
     *
     * @param voiceRobotBean
     * @param isUser
     * @param hasContent
     * @param text
     * @return
     */
    private VoiceRobotBean fillMessage(VoiceRobotBean voiceRobotBean, boolean isUser, boolean hasContent, String text) {
        // Sets the user flag, the current user id, which may be null, and the current time on
        // every message passed in.
        voiceRobotBean.setUser(isUser);
        voiceRobotBean.setUserId(getUserId());
        voiceRobotBean.setTimestamp(DateUtil.now().getTime());
        // Only messages that carry local text get TYPE_TEXT and a content bean. Callers may override
        // the type afterwards.
        if (hasContent) {
            voiceRobotBean.setType(VoiceRobotBean.TYPE_TEXT);
            voiceRobotBean.setContent(new VoiceRobotContentBean(text));
        }
        return voiceRobotBean;
    }

    /**
     * Works only when logged in, so an empty list stays empty for a logged-out user.
     */
    private void addWelcomeMessage() {
        boolean login = TokenManager.getInstance().isLogin();
        if (login) {
            VoiceRobotBean voiceRobotBean = new VoiceRobotBean();
            voiceRobotBean = fillMessage(voiceRobotBean, false, true, getString(R.string.voice_robot_first));
            // Replaces the TYPE_TEXT that fillMessage set with the content.
            voiceRobotBean.setType(VoiceRobotBean.TYPE_PROMPT);
            voiceRobotBean.saveModel();
            messages.add(0, voiceRobotBean);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears voiceMode and closes the panel without animation. With isAnim false, the record
     * button fades back in.
     */
    private void resetVoiceMode(boolean isAnim) {
        voiceMode = false;
        toggleMore(false, false);
        updateMoreIcon();
        animateRecordButton(isAnim);
    }

    /**
     * Shows the close icon only when the panel is open and the keyboard is hidden.
     */
    private void updateMoreIcon() {
        boolean shouldShowMore = !keyboardShown && moreShown;
        moreButton.setImageDrawable(getResources().getDrawable(shouldShowMore ? R.mipmap.ic_voice_more_close : R.mipmap.ic_voice_more_open));
    }

    /**
     * When the keyboard or the panel is up, the record button and spacer are GONE and the send
     * area is shown. Otherwise the spacer is INVISIBLE, so it keeps its space, and the send area
     * is INVISIBLE.
     */
    private void updateInputViews() {
        boolean shouldShowMore = keyboardShown || moreShown;
        recordButton.setVisibility(shouldShowMore ? View.GONE : View.VISIBLE);
        contentView.findViewById(R.id.v_fragment_voice_message_space).setVisibility(shouldShowMore ? View.GONE : View.INVISIBLE);
        sendContainer.setVisibility(shouldShowMore ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Chooses between the send button and the voice button from the keyboard state alone, whereas
     * the TextWatcher chooses from whether there is text.
     */
    private void updateVoiceButtons() {
        voiceButton.setVisibility(keyboardShown ? View.GONE : View.VISIBLE);
        sendButton.setVisibility(keyboardShown ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing if the mode is unchanged. Turning the mode on closes the panel with animation,
     * and turning it off opens it; the record button is then faded.
     */
    private void switchVoiceMode(boolean shouldAnim, boolean on) {
        if (voiceMode == on) return;
        voiceMode = on;
        toggleMore(!voiceMode, true);
        updateMoreIcon();
        animateRecordButton(shouldAnim);
    }

    private void animateRecordButton(boolean shouldAnim) {
        // When hideRecordButton is true, the button is set GONE at the end; otherwise it fades back
        // to 1. It is made VISIBLE at the start so either fade is seen.
        boolean hideRecordButton = voiceMode || shouldAnim;
        // skip the animation when the send area already matches the target state
        boolean isSame = hideRecordButton
                && sendContainer.getVisibility() == View.VISIBLE
                || !hideRecordButton
                && sendContainer.getVisibility() == View.INVISIBLE;
        if (isSame) return;

        AnimHelper.fadeTo(recordButton, 500, -1, hideRecordButton ? 0 : 1
                , new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        recordButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        recordButton.clearAnimation();
                        if (hideRecordButton) {
                            recordButton.setVisibility(View.GONE);
                        }
                    }
                });
    }


    /**
     * 显示删除泡泡
     *
     * @param voiceRobotBaseViewHolder
     */
    private void showDeleteBubble(BaseVoiceMessage voiceRobotBaseViewHolder, boolean isUp, int position) {
        if (bubblePopManager == null) {  //加载删除泡泡布局
            bubblePopManager = DeleteBubblePopManager.getInstance();
            bubblePopManager.init(activity);
        }
        bubblePopManager.show(voiceRobotBaseViewHolder.getMainContentView(), isUp, voiceRobotBaseViewHolder.isSelfMessage());

        bubblePopManager.setListener(new DeleteBubblePopManager.OnDeleteBubbleListener() {
            @Override
            public void onCopy(View v, PopupWindow popupWindow) {
                if (bubblePopManager != null) {
                    bubblePopManager.dismiss();
                }

                // Copies the text only when it is non-empty.
                String content = voiceRobotBaseViewHolder.getText2();
                if (!TextUtils.isEmpty(content)) {
                    ClipboardUtils.copyToClipboard(activity, content);
                }
            }

            @Override
            public void onDelete(View v, PopupWindow popupWindow) {
                // Set before dismiss so that the bubble's onDismiss leaves the message selected
                // while the confirmation popup is on screen.
                deleting = true;
                if (bubblePopManager != null) {
                    bubblePopManager.dismiss();
                }
                //隐藏键盘
                toggleKeyboard(false);
                showDeleteMenu(voiceRobotBaseViewHolder);
            }

            @Override
            public void onDismiss(PopupWindow popupWindow) {
                if (!deleting) {
                    voiceRobotBaseViewHolder.setSelected(false);
                }
            }
        });
    }

    /**
     * Called by MyHandler 100 ms after a drag starts in the list. It clears focus, hides the
     * keyboard and turns voice mode off.
     */
    private void resetInputState() {
        inputEditText.clearFocus();
        toggleKeyboard(false);
        switchVoiceMode(false, false);


    }

    /**
     * @param voiceInputMode true语音输入模式 false文本输入模式
     */
    private void setVoiceInputMode(boolean voiceInputMode) {
        // Voice input hides the edit text and shows the press-to-talk text, and the record icon
        // then shows a keyboard to switch back.
        this.voiceInputMode = voiceInputMode;
        recordButton.setImageResource(voiceInputMode ? R.mipmap.ic_voice_keyboard : R.mipmap.ic_voice);
        inputEditText.setVisibility(voiceInputMode ? View.GONE : View.VISIBLE);
        pressText.setVisibility(voiceInputMode ? View.VISIBLE : View.GONE);
    }

    /**
     * 加载下一页数据
     *
     * @return
     */
    private boolean loadNextPage() {
        boolean isLoaded = false;

        if (historyMessages != null && historyMessages.size() > messages.size()) {
            // Each call copies up to pageSize more. With 45 stored messages and pageSize 20, the
            // first call copies indices 0 to 19, the second 20 to 39 and the third 40 to 44. The
            // copy starts at messages.size(), so this assumes messages holds exactly the part of
            // history loaded so far.
            int toPosition = Math.min(messages.size() + pageSize, historyMessages.size());
            messages.addAll(historyMessages.subList(messages.size(), toPosition));
            page++;
            isLoaded = true;
        }
        return isLoaded;
    }

    /**
     * Returns false when it handled the back press by closing the more panel. Otherwise it closes
     * the speech popup and returns true.
     */
    public boolean onBackPressed() {
        boolean needsFinish = true;
        // 判断当前的page做相应的处理
        if (moreUIManager != null && moreShown) { // 如果显示了更多面板，则隐藏并还原
            resetVoiceMode(false);
            needsFinish = false;
        } else {
            // 如果显示了语音播报窗口，则关闭
            if (voiceShowManager != null) {
                voiceShowManager.dismissPopup();
            }
        }
        return needsFinish;
    }

    /**
     * 设置机器回复监听
     *
     * @param robotMessageListener
     */
    public void setRobotMessageListener(OnVoiceRobotMessageListener robotMessageListener) {
        this.robotListener = robotMessageListener;
    }

    /**
     * 显示删除指定消息的确认弹窗
     *
     * @param voiceRobotBaseViewHolder
     */
    private void showDeleteMenu(BaseVoiceMessage voiceRobotBaseViewHolder) {
        View view = View.inflate(activity, R.layout.popview_message_delete, null);

        // A full-screen, focusable popup. The blank area, Cancel and Confirm each close it, and
        // Confirm deletes the message first.
        final AddPopupWindow pop = new AddPopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        pop.setAnimationStyle(R.style.HetUi_AnimBottom);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        view.findViewById(R.id.v_space).setOnClickListener(v -> closeWindow(pop, v)); // 空白区域，点击后弹窗消失
        view.findViewById(R.id.tv_popview_message_delete_sure).setOnClickListener(v -> deleteMessage(voiceRobotBaseViewHolder, pop, v)); // 点击了确定，删除数据
        view.findViewById(R.id.tv_popview_message_delete_cancel).setOnClickListener(v -> cancelWindow(pop, v)); // 点击了取消，弹窗消掉

        // Dims the whole window to 0.7; onPopupDismissed restores it to 1.0.
        setWindowAlpha(0.7f);

        // Anchored below the title bar.
        pop.showAsDropDown(titleView);


        // Runs however the popup is closed, so alpha, selection and the deleting flag are always
        // reset.
        pop.setOnDismissListener(() -> onPopupDismissed(voiceRobotBaseViewHolder));
    }

    static void closeWindow(AddPopupWindow pop, View v) {
        pop.dismiss();
    }

    /**
     * Removes the bean from both lists using the lists' equality check, then closes the popup.
     */
    private void deleteMessage(BaseVoiceMessage voiceRobotBaseViewHolder, AddPopupWindow pop, View v) {
        VoiceRobotBean voiceRobotBean = voiceRobotBaseViewHolder.getBean();
        messages.remove(voiceRobotBean);
        historyMessages.remove(voiceRobotBean);
        // TYPE_ERROR messages come from toErrorMessage and are never saved, so there is nothing to
        // delete from storage.
        if (voiceRobotBean.getType() != VoiceRobotBean.TYPE_ERROR) {
            voiceRobotBean.delete();
        }
        adapter.notifyDataSetChanged();
        pop.dismiss();
    }

    static void cancelWindow(AddPopupWindow pop, View v) {
        pop.dismiss();
    }

    /**
     * Ends the delete flow by restoring the window, deselecting the message and clearing deleting.
     */
    private void onPopupDismissed(BaseVoiceMessage voiceRobotBaseViewHolder) {
        setWindowAlpha(1.0f);
        voiceRobotBaseViewHolder.setSelected(false);
        deleting = false;
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void setWindowAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, so values go from 0.0, fully
        // transparent, to 1.0, opaque.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    //  键盘的显示 隐藏
    private void toggleKeyboard(boolean isShow) {
        // Returns early when the state already matches, so a repeated call does not show or hide
        // the keyboard again. The keyboard listener can also change this flag.
        if (keyboardShown == isShow) {
            Logc.i("toggleKeyboard fail, isShowKeyboard: " + keyboardShown + ", isShow: " + isShow);
            return; // forbid this toggling
        }
        keyboardShown = isShow;
        if (keyboardShown) {
            InputManager.getInstance().showSoftInput2(activity, inputEditText);
        } else {
            InputManager.getInstance().hideSoftInput(activity);
        }
    }

    /**
     * An animated toggle flips the manager, so it relies on the manager's state matching
     * moreShown. A non-animated call sets the state explicitly.
     */
    private void toggleMore(boolean show, boolean isAnim) {
        if (moreShown == show) {
            Logc.i("toggleMore fail, this.isShowMore: " + moreShown + ", " + show);
            return; // forbid this toggling
        }
        moreShown = show;
        if (isAnim) {
            moreUIManager.toggle(); // 切换显示隐藏
        } else {
            moreUIManager.setShown(show); // 切换显示隐藏
        }
    }

    /**
     * Handler holding the fragment through a weak reference
     */
    private static class MyHandler extends Handler {
        private WeakReference<VoiceMessageFragment> fragmentRef;

        public MyHandler(VoiceMessageFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VoiceMessageFragment voiceRobotFragment = fragmentRef.get();
            if (voiceRobotFragment != null && !voiceRobotFragment.isRemoving()) {
                switch (msg.what) {
                    case MSG_RESET_INPUT:
                        voiceRobotFragment.resetInputState();
                        break;
                    default:
                        break;
                }
            } else {
                Logc.e("the voiceRobotFragment is null or isRemoving, voiceRobotFragment: " + voiceRobotFragment);
            }
        }

        /**
         * A null token removes every pending message and posted Runnable, including a pending
         * applyKeyboardPadding. The reference is then cleared.
         */
        public void release() {
            removeCallbacksAndMessages(null);
            if (fragmentRef != null) {
                fragmentRef.clear();
                fragmentRef = null;
            }
        }
    }

    /**
     * 加载异常的设备信息
     */
    private void loadBrokenDevices() {
        // Returns when logged out. The network state is not checked here.
        boolean login = TokenManager.getInstance().isLogin();
        if (!login) {
            Logc.e("getBrokenDeviceList, please login first");
            return;
        }

        // Null or empty results are filtered out, so the previous pending error messages stay
        // until a non-empty list arrives. A non-empty list first removes the previous ones and
        // caches the list. It then adds one TYPE_ERROR message per entry on the main thread.
        // Failures are only printed.
        VoiceRobotApi.getInstance().getBrokenDeviceList()
                .filter(apiResult -> hasBrokenDevices(apiResult))
                .doOnNext(apiResult -> onBrokenDevicesLoaded(apiResult))
                .flatMap(apiResult -> extractBrokenDevices(apiResult))
                .map(voiceRobotErrorBean -> toErrorMessage(voiceRobotErrorBean))
                .observeOn(AndroidSchedulers.mainThread())
                .forEach(voiceRobotBean -> addErrorMessage(voiceRobotBean), throwable -> logError(throwable));
    }

    /**
     * Passes only a result whose data list has at least one entry.
     */
    private static Boolean hasBrokenDevices(ApiResult<List<VoiceRobotErrorBean>> apiResult) {
        return apiResult != null && apiResult.getData() != null && apiResult.getData().size() > 0;
    }

    /**
     * Runs before observeOn, so it runs on the thread the API call emits on rather than the main
     * thread.
     */
    private void onBrokenDevicesLoaded(ApiResult<List<VoiceRobotErrorBean>> apiResult) {
        removePendingErrors();
    }

    /**
     * Stores the list as JSON under cache_voice_error_data, then emits each entry.
     */
    private Observable<VoiceRobotErrorBean> extractBrokenDevices(ApiResult<List<VoiceRobotErrorBean>> apiResult) {
        List<VoiceRobotErrorBean> voiceRobotErrorBeanList = apiResult.getData();
        cacheErrorData(voiceRobotErrorBeanList); // 报错内容，存本地缓存
        return Observable.from(voiceRobotErrorBeanList);
    }

    /**
     * Builds a message that has no user id and is never saved, only a type, the error entry and
     * the current time.
     */
    private static VoiceRobotBean toErrorMessage(VoiceRobotErrorBean voiceRobotErrorBean) {
        VoiceRobotBean voiceRobotBean = new VoiceRobotBean();
        voiceRobotBean.setType(VoiceRobotBean.TYPE_ERROR);
        voiceRobotBean.setErrorBean(voiceRobotErrorBean);
        voiceRobotBean.setTimestamp(DateUtil.now().getTime());
        return voiceRobotBean;
    }

    /**
     * Adding to index 0 of both lists keeps messages as the leading part of historyMessages, which
     * loadNextPage depends on. Each message is tracked so the next list can remove it.
     */
    private void addErrorMessage(VoiceRobotBean voiceRobotBean) {
        messages.add(0, voiceRobotBean);
        historyMessages.add(0, voiceRobotBean);
        adapter.notifyDataSetChanged();

        pendingErrors.add(voiceRobotBean);// 新的报错内容，等后继更新情况时检测是否要删除
    }

    private static void logError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * 寻求录音权限并初始化语音模块
     */
    private void requestRecordPermission() {
        // Below API 23, recording permission is granted at install time, so the voice manager is
        // set up at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(AppDelegate.getAppContext()).request("android.permission.RECORD_AUDIO")
                    .subscribe(granted -> onPermissionResult(granted));
        } else {
            initVoiceManager();
        }
    }

    /**
     * If permission is denied, tapping the press-to-talk text checks it again. If it is granted,
     * the voice manager is set up.
     */
    private void onPermissionResult(Boolean granted) {
        if (!granted) {
            bindPressClick();
        } else {
            initVoiceManager();
        }
    }

    private void bindPressClick() {
        pressText.setOnClickListener(v -> checkRecordPermission(v));
    }

    /**
     * Shows the no-permission toast when recording permission is still not granted.
     */
    private void checkRecordPermission(View v) {
        if (!RxPermissions.getInstance(AppDelegate.getAppContext()).isGranted("android.permission.RECORD_AUDIO")) {
            ToastUtil.showToast(activity, activity.getString(R.string.voice_no_permission));
            return;
        }
    }

    /**
     * 设置语音播报开关
     *
     * @param isOpen
     */
    public void setVoiceEnabled(boolean isOpen) {
        // Turning voice on asks for permission and stores the app version name under
        // latest_app_version. Turning it off pauses speech.
        if (isOpen) {
            requestRecordPermission();
            ACache.get(activity).put("latest_app_version", VersionUtils.getVersionName(activity));
        } else { // 只要关闭语音开关便处于非语音播报
            if (voiceShowManager != null) {
                voiceShowManager.pauseSpeech();
            }
        }
    }

    private void cacheErrorData(List<VoiceRobotErrorBean> voiceRobotErrorBeanList) {
        // A null list is skipped, and the cached entry is left as it was.
        if (voiceRobotErrorBeanList != null) {
            String data = GsonUtil.getInstance().toJson(voiceRobotErrorBeanList);
            ACache.get(activity).put("cache_voice_error_data", data);
        }
    }

    /**
     * Removes each tracked error from both lists, then forgets them all. No adapter notify is made
     * here; in loadBrokenDevices, each later addErrorMessage call redraws the list.
     */
    public void removePendingErrors() {
        for (VoiceRobotBean voiceRobotBean : pendingErrors) {
            if (messages.contains(voiceRobotBean)) {
                messages.remove(voiceRobotBean);
            }
            if (historyMessages.contains(voiceRobotBean)) {
                historyMessages.remove(voiceRobotBean);
            }
        }
        pendingErrors.clear();
    }
}
