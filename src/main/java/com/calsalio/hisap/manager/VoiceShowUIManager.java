/*
 * Drives a hold-to-talk voice input screen. Pressing the bound button starts recognition through
 * VoiceManager and shows a popup above the anchor view with wave animations, volume icons and
 * tips. The final recognized text goes to the OnMoreListener. The class is one shared instance,
 * and init must run before any touch or popup call because it creates the popup and looks up every
 * view. Recognizer callbacks move UI work onto the main thread through RxJava. The touch handler,
 * those callbacks and a delayed runnable all share the flags idle, pressed, cancelled and
 * slideCancel. A switch button also turns speech playback on or off, and that choice is persisted
 * in shared preferences.
 */
package com.calsalio.hisap.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.hisap.R;
import com.calsalio.hisap.ui.widget.NoPaddingTextView;
import com.calsalio.hisap.ui.widget.WaveView;
import com.calsalio.hisap.utils.AnimHelper;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.avloading.util.DensityUtil;
import com.iflytek.cloud.SpeechError;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 语音UI管理类
 */
public class VoiceShowUIManager implements View.OnTouchListener {

    /**
     * Callbacks to the host: a tap on the popup's record button, and the final non-empty
     * recognition text.
     */
    public interface OnMoreListener {
        void onRecordClicked();

        void onVoiceResult(String result);
    }

    /**
     * Indices 0 to 9 are volume levels; onVolumeChanged2 clamps into that range, uses 11 while
     * slide-to-cancel is active, and handleErrorCode and showNoMatchTip show the none icon
     * directly.
     */
    static final int[] volumeIcons = new int[]{R.mipmap.ic_voice_volume_00, R.mipmap.ic_voice_volume_01, R.mipmap.ic_voice_volume_02, R.mipmap.ic_voice_volume_03, R.mipmap.ic_voice_volume_04, R.mipmap.ic_voice_volume_05, R.mipmap.ic_voice_volume_06, R.mipmap.ic_voice_volume_07, R.mipmap.ic_voice_volume_08, R.mipmap.ic_voice_volume_09, R.mipmap.ic_voice_volume_none, R.mipmap.ic_voice_volume_cancel};

    private static final int timeoutCode = 20002;

    private static final int noMatchCode = 10118;

    private static final int networkErrorCode = 10114;

    private View anchorView;

    private PopupWindow popupWindow;

    private WaveView waveViewTop;
    private WaveView waveViewBottom;

    ImageView volumeImage;

    private ImageView recordButton;

    NoPaddingTextView tipTopText;
    NoPaddingTextView tipCenterText;
    NoPaddingTextView tipBottomText;

    private ImageView switchView;
    private TextView pressButton;

    private VoiceManager voiceManager;

    private boolean voiceOpen = true;

    /**
     * Receives recognizer events, which may arrive off the main thread, so each event that touches
     * views is re-emitted on the main-thread scheduler.
     */
    private VoiceManager.SimpleOnSpeechRecognizerResultListener recognizerListener = new VoiceManager.SimpleOnSpeechRecognizerResultListener() {
        @Override
        public void onTextResult(String result, boolean isLast) {
            // Partial results are ignored; only the result flagged as last ends the session.
            if (isLast) {
                onRecognized(result);
            }
        }

        @Override
        public void onError2(SpeechError error) {
            // Marks the session finished and stops the spinner, so a pending loadingRunnable
            // neither starts nor keeps running.
            idle = true;
            AnimHelper.cancelAnimations(volumeImage);
            handler.removeCallbacks(loadingRunnable);

            if (error != null) {
                // With subscribeOn on the main-thread scheduler, the just emission and
                // handleErrorCode both run on the UI thread; errors in the subscriber are
                // swallowed.
                Observable.just(error.getErrorCode())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                code -> handleErrorCode(code),
                                throwable -> {
                                }
                        );
            }
        }

        private void handleErrorCode(Integer code) {
            // Codes other than the three named constants leave the popup as it was.
            switch (code) {
                case networkErrorCode:
                    volumeImage.setImageResource(R.mipmap.ic_voice_volume_none);
                    tipCenterText.setVisibility(View.INVISIBLE);
                    setTipText(tipTopText, R.string.network_error);
                    tipBottomText.setVisibility(View.GONE);
                    break;
                case timeoutCode:
                    volumeImage.setImageResource(R.mipmap.ic_voice_volume_none);
                    setTipText(tipTopText, R.string.voice_timeout);
                    tipCenterText.setVisibility(View.INVISIBLE);
                    tipBottomText.setVisibility(View.GONE);
                    break;

                case noMatchCode:
                    showNoMatchTip();
                    break;

            }
        }

        @Override
        public void onVolumeChanged2(int volumeLevel, byte[] data) {
            super.onVolumeChanged2(volumeLevel, data);
            // While the finger is in the cancel zone the cancel icon stays at index 11, whatever
            // the real level; otherwise a level of -3 becomes 0 and 14 becomes 9.
            if (slideCancel) {
                volumeLevel = 11;
            } else if (volumeLevel < 0) {
                volumeLevel = 0;
            } else if (volumeLevel > 9) {
                volumeLevel = 9;
            }

            Observable.just(volumeLevel)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            volume -> showVolumeIcon(volume),
                            throwable -> {
                            }
                    );
        }

        private void showVolumeIcon(Integer volume) {
            volumeImage.setImageResource(volumeIcons[volume]);
        }
    };

    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set false only when startListening actually starts the recognizer, and back to true on a
     * final result or an error; touch handling ignores moves and releases while it is true.
     */
    boolean idle = true;//识别是否停止

    /**
     * Posted one second after a normal release; if no result or error has arrived by then, it
     * replaces the volume icon with a spinner that turns once every 500 ms.
     */
    Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!idle) {
                volumeImage.setImageResource(R.mipmap.ic_voice_loading);
                animation = AnimHelper.rotate(volumeImage, 0f, 360f, 500L);
            }
        }
    };

    private float pressStartY = 0;//最初按下的Y坐标
    /**
     * Updated on each move and read by the volume callback; cancelled is the decision fixed at
     * release or cancel, and onRecognized checks it.
     */
    boolean slideCancel = false;//拖动后是否取消要转换的文字
    private boolean cancelled = false;

    private Animation animation;

    private OnMoreListener listener;

    private boolean pressed = false;//按钮是否按下

    private VoiceShowUIManager() {
    }

    /**
     * Holder class, so the instance is created on the first getInstance call.
     */
    private static class SingleInstance {
        final static private VoiceShowUIManager instance = new VoiceShowUIManager();
    }

    public static VoiceShowUIManager getInstance() {
        return SingleInstance.instance;
    }

    /**
     * Sets up recognizer and synthesizer listeners, builds the popup, and wires the switch and the
     * press button; the press button's click listener is cleared so only onTouch reacts to it.
     */
    public void init(Context context, ImageView switchButton, TextView pressButton, View anchorView) {
        this.anchorView = anchorView;
        voiceManager = VoiceManager.getInstance();
        voiceManager.initSynthesizerWithListener(context, new VoiceManager.SimpleSynthesizerResultListener());
        voiceManager.initRecognizerWithListener(context, recognizerListener);

        setupPopup(context);

        this.switchView = switchButton;
        this.switchView.setOnClickListener(v -> onSwitchClick(v));

        this.pressButton = pressButton;
        this.pressButton.setOnClickListener(null);
        this.pressButton.setOnTouchListener(this);

        // Only the stored flag is read here; the switch's selected state changes only in
        // toggleVoice.
        voiceOpen = SharePreferencesUtil.getBoolean(context, "voice_switch_status");
    }

    final void onSwitchClick(View v) {
        toggleVoice();
    }

    private void setupPopup(Context context) {

        // Not focusable and not outside-touchable, so the popup does not take touch events away
        // from the press button that keeps being held.
        View content = View.inflate(context, R.layout.layout_voice_input, null);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        waveViewTop = (WaveView) content.findViewById(R.id.waveViewTop);
        waveViewBottom = (WaveView) content.findViewById(R.id.waveViewBottom);

        volumeImage = (ImageView) content.findViewById(R.id.iv_fragment_voice_volume);

        tipTopText = (NoPaddingTextView) content.findViewById(R.id.tv_fragment_voice_tip_top);
        tipCenterText = (NoPaddingTextView) content.findViewById(R.id.tv_fragment_voice_tip_center);
        tipBottomText = (NoPaddingTextView) content.findViewById(R.id.tv_fragment_voice_tip_bottom);

        recordButton = (ImageView) content.findViewById(R.id.iv_pop_record);

        content.findViewById(R.id.rl_voice_content).setOnClickListener(v -> onPopupClick(v));
        recordButton.setOnClickListener(v -> onRecordClick(v));
        popupWindow.setOnDismissListener(() -> onPopupDismiss());

    }

    /**
     * A tap anywhere on the popup content closes it.
     */
    private void onPopupClick(View v) {
        if (popupWindow != null) {
            dismissPopup();
        }
    }

    private void onRecordClick(View v) {
        // The record button is hidden by updateRecordButton when no margin is known, so a tap on a
        // hidden button does nothing.
        if (listener != null && recordButton.getVisibility() == View.VISIBLE) {
            listener.onRecordClicked();
        }
    }

    /**
     * Dismissal by any path stops the spinner and drops every pending handler task, including a
     * queued loadingRunnable.
     */
    final void onPopupDismiss() {
        if (animation != null) {
            animation.cancel();
        }

        if (handler != null) {
            // 取消所有未处理的消息
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs on every final result, including one that arrives after a cancelled press; in that case
     * the text is dropped unless it is empty, which still shows the no-match tip.
     */
    private void onRecognized(String content) {
        idle = true;
        AnimHelper.cancelAnimations(volumeImage);
        handler.removeCallbacks(loadingRunnable);
        if (TextUtils.isEmpty(content)) {//空内容
            showNoMatchTip();
        } else if (!cancelled) {
            cancelled = false;
            // The popup closes here only when a listener is set; otherwise it stays open.
            if (listener != null) {
                listener.onVoiceResult(content);
                dismissPopup();
            }
        }
    }

    final void showNoMatchTip() {
        volumeImage.setImageResource(R.mipmap.ic_voice_volume_none);
        setTipText(tipTopText, R.string.voice_tip_no_catch1);
        setTipText(tipCenterText, R.string.voice_tip_no_catch2);
        tipBottomText.setVisibility(View.GONE);
    }

    /**
     * Pausing rather than stopping lets an utterance resume when voice is turned back on; the new
     * state is persisted and shown through the switch's selected state.
     */
    private void toggleVoice() {
        if (voiceOpen) {
            voiceManager.pauseSpeaking();
        } else {
            voiceManager.resumeSpeaking();
        }
        voiceOpen = !voiceOpen;
        SharePreferencesUtil.putBoolean(switchView.getContext(), "voice_switch_status", voiceOpen);
        switchView.setSelected(voiceOpen);
    }

    public void stopSpeaking() {
        if (voiceManager != null) {
            voiceManager.stopSpeaking();
        }
    }

    /**
     * Returns true only if it actually paused playing speech, which lets a caller tell whether
     * there was anything to pause.
     */
    public boolean pauseSpeech() {
        if (voiceManager != null && voiceManager.isSpeaking() && voiceOpen) {
            //语音暂停播放
            Logc.d("-------------->pause: doPauseSpeechSynthesizer, isOpenVoice: " + voiceOpen);
            voiceManager.pauseSpeaking();
            return true;
        }

        return false;
    }

    public void release() {
        if (voiceManager != null) {
            voiceManager.release();
            // 取消所有未处理的消息
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Does nothing, including not showing the popup, when the recognizer is not ready; idle then
     * stays true, so later release and move events are ignored.
     */
    public void startListening() {
        if (voiceManager != null && voiceManager.isRecognizerReady()) {
            voiceManager.startListening();

            showPopup();

            waveViewTop.startAnimator();
            waveViewBottom.startAnimator();

            idle = false;
        }
    }

    public void stopListening() {
        if (voiceManager != null) {
            voiceManager.stopListening();

            waveViewTop.stopAnimator();
            waveViewBottom.stopAnimator();
        }
    }

    /**
     * measure(0, 0) gives the content its unconstrained natural height. Subtracting it from the
     * anchor's top puts the popup right above the anchor; an anchor at y 1500 with content 600
     * high gives y 900.
     */
    public void showPopup() {
        // 获取anchor view在屏幕上的绝对坐标
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        popupWindow.getContentView().measure(0, 0);

        int y = location[1] - popupWindow.getContentView().getMeasuredHeight();

        // Runs after the measure above so that the record button has a measured height to use.
        updateRecordButton();

        popupWindow.showAtLocation(anchorView, Gravity.TOP, location[0], y);
    }

    private void updateRecordButton() {
        int anchorHeight = anchorView.getMeasuredHeight();
        int recordHeight = recordButton.getMeasuredHeight();

        // Both views must have been measured. The margin is 70dp minus both heights; at density 3
        // that is 210 - 150 - 45 = 15 px, and it can be negative.
        if (anchorHeight >= 1 && recordHeight >= 1) {
            recordButton.setVisibility(View.VISIBLE);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recordButton.getLayoutParams();
            params.bottomMargin = DensityUtil.dip2px(recordButton.getContext(), 70f) - anchorHeight - recordHeight;
            recordButton.setLayoutParams(params);
            //persist the latest margin for use after
            SharePreferencesUtil.putInt(recordButton.getContext(), "latest_record_height", params.bottomMargin);
        } else {
            // Before a first successful layout, the last margin stored in preferences is reused; a
            // stored value of -99999 hides the button.
            int marginBottom = SharePreferencesUtil.getInt(recordButton.getContext(), "latest_record_height");
            if (marginBottom == -99999) {
                recordButton.setVisibility(View.GONE);
            } else {
                recordButton.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recordButton.getLayoutParams();
                params.bottomMargin = marginBottom;
                recordButton.setLayoutParams(params);
            }
        }
    }

    public void dismissPopup() {
        if (isPopupShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void speak(String content) {
        // Speech is skipped while the talk button is held so that playback does not mix with
        // recording.
        if (voiceOpen && !TextUtils.isEmpty(content) && !pressed) {
            voiceManager.speak(content);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean retValue = false;

        float moveY = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:

                resetUi();

                // Returning false on ACTION_DOWN means the rest of this gesture is not delivered
                // to this listener.
                if (!NetworkUtil.isNetworkAvailable(anchorView.getContext())) {//网络不可用，直接返回
                    ToastUtil.showShortToast(anchorView.getContext(), anchorView.getContext().getResources().getString(R.string.network_error));
                    return retValue;
                }

                pressStartY = moveY;
                pressed = true;
                // Playback is stopped after listening starts so the recognizer does not pick up
                // the app's own speech.
                startListening();

                if (voiceManager.isSpeaking()) {
                    voiceManager.stopSpeaking();
                }
                break;
            case MotionEvent.ACTION_UP:
                pressButton.setText(R.string.voice_press);
                pressButton.setSelected(false);

                pressed = false;
                if (!idle) {
                    // moveY is relative to the button, so cancelling needs the finger above its
                    // top by more than its own height; starting at 40 with height 100, releasing
                    // at -70 gives -70 - 40 + 100 = -10, which cancels.
                    cancelled = moveY - pressStartY + pressButton.getMeasuredHeight() < 0;

                    if (cancelled) {
                        volumeImage.setImageResource(R.mipmap.ic_voice_volume_cancel);
                        // Dismissing also clears the handler, so no spinner appears for a
                        // cancelled press.
                        dismissPopup();
                    } else {
                        // The delay gives the recognizer a second to return before the loading
                        // spinner appears.
                        handler.postDelayed(loadingRunnable, 1000);
                    }
                    tipTopText.setVisibility(View.GONE);
                    tipCenterText.setVisibility(View.GONE);
                    setTipText(tipBottomText, cancelled ? R.string.voice_tip_cancel : R.string.voice_tip_cancel_slide);
                    stopListening();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressButton.setText(R.string.voice_press);
                pressButton.setSelected(false);

                pressed = false;
                if (!idle) {
                    // A system-cancelled gesture, for example when a parent takes over the touch,
                    // is always treated as a user cancel.
                    cancelled = true;
                    dismissPopup();
                    stopListening();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!idle) {
                    // Uses the same threshold as ACTION_UP, so the tip shown while moving matches
                    // what release will decide.
                    slideCancel = moveY - pressStartY + pressButton.getMeasuredHeight() < 0;
                    if (slideCancel) {
                        volumeImage.setImageResource(R.mipmap.ic_voice_volume_cancel);
                    }

                    setTipText(tipBottomText, slideCancel ? R.string.voice_tip_cancel : R.string.voice_tip_cancel_slide);

                    tipTopText.setVisibility(View.GONE);
                    tipCenterText.setVisibility(View.GONE);
                }
                break;
        }
        // Consuming every event after a successful down keeps the rest of the gesture coming to
        // this listener.
        return true;
    }

    /**
     * Clears the previous session's cancel flags and spinner before a new press, and shows only
     * the bottom tip.
     */
    private void resetUi() {
        cancelled = false;
        slideCancel = false;
        AnimHelper.cancelAnimations(volumeImage);
        AnimHelper.clearAnimation(volumeImage);
        pressButton.setText(R.string.voice_press_tip);
        pressButton.setSelected(true);
        tipTopText.setVisibility(View.GONE);
        tipCenterText.setVisibility(View.GONE);
        tipBottomText.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the view visible first because error and move handling hide these tips with GONE or
     * INVISIBLE.
     */
    final void setTipText(@NonNull TextView textView, @StringRes int text) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    public void setOnMoreListener(OnMoreListener listener) {
        this.listener = listener;
    }
}
