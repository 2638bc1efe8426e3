/*
 * Binds an audio skin device to the user's account in two stages. AudioSkin.bind first returns a
 * product id through its callback. bindDevice then posts that id to /v1/device/bind along with the
 * time zone offset and fixed mac and version params. A non-null response shows a success toast,
 * posts BIND_SUCCESS on the RxBus and closes the screen. Every failure path ends in
 * showBindFailed, which re-enables the button and offers a retry dialog, and the pending request
 * is kept so onDestroy can cancel it.
 */
package com.calsalio.audioskin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.calsalio.audio.skin.AudioBindCallback;
import com.calsalio.audio.skin.AudioSkin;
import com.calsalio.audioskin.R;
import com.calsalio.audioskin.common.Constants;
import com.calsalio.audioskin.common.DateTime;
import com.calsalio.audioskin.mode.BindSuccessBean;
import com.calsalio.audioskin.widget.PromptDialog;
import com.calsalio.basic.base.HetBaseActivity;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.http.HetHttp;
import com.calsalio.http.callback.SimpleCallBack;
import com.calsalio.http.exception.ApiException;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonTopBar;

import rx.Subscription;

public class AudioSkinBindActivity extends HetBaseActivity {

    private CommonTopBar topBar;
    private Button startButton;
    /**
     * Stays null until bindDevice actually issues the request, and is the handle that onDestroy
     * passes to HetHttp.cancelSubscription.
     */
    private Subscription bindSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_skin_bind_layout);
        initView();
    }

    private void initView() {
        this.topBar = (CommonTopBar)findViewById(R.id.common_top_bar);
        this.topBar.setTitle(getString(R.string.audio_skin_bind));

        this.startButton = (Button)findViewById(R.id.audio_skin_bind_start);
        // The button starts disabled and labelled as binding because initView starts a bind right
        // away below; only showBindFailed makes it clickable again.
        this.startButton.setClickable(false);
        this.startButton.setText(getString(R.string.audio_skin_binding));
        this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBind();
            }
        });

        startBind();
    }

    /**
     * A hardware bind is attempted only when Constants.debugEnabled is true. Otherwise it just
     * shows the audio_skin_no_insert toast and leaves the button as it was, so after the first
     * call from initView the button stays unclickable.
     */
    private void startBind() {
        if (!Constants.debugEnabled) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.audio_skin_no_insert));
        } else {
            // Disabled again at the start of each attempt so taps are ignored while a bind is in
            // progress.
            startButton.setClickable(false);
            startButton.setText(getString(R.string.audio_skin_binding));
            AudioSkin.bind(new AudioBindCallback() {
                @Override
                public void onSuccess(String productId) {
                    bindDevice(productId);
                }

                @Override
                public void onFailure() {
                    showBindFailed();
                }
            });
        }
    }

    private void bindDevice(String productId) {
        // A null or empty product id returns silently: no failure dialog appears, and the button
        // keeps its disabled binding state.
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        bindSubscription = HetHttp.post("/v1/device/bind")
                .isBackUri(true)
                .params("timeZone", String.valueOf(DateTime.getTimeZoneOffset()))
                .params("mac", "FFFFFFFFFFFF")
                .params("productId", productId)
                .params("version", "1.1")
                .execute(new SimpleCallBack<BindSuccessBean>() {
                    @Override
                    public void onError(ApiException e) {
                        Logc.d("bindDevice onFailure:" + e);
                        showBindFailed();
                    }

                    @Override
                    public void onSuccess(BindSuccessBean response) {
                        Logc.d("bindDevice onSuccess:" + response);
                        // A null body counts as a failed bind even though the HTTP call itself
                        // succeeded.
                        if(null!=response){
                            ToastUtil.showToast(mContext, getString(R.string.bind_bindding_success));
                            // RxBus subscribers are notified with an empty payload before this
                            // screen finishes.
                            RxBus.getInstance().post("BIND_SUCCESS", "");
                            finish();
                        }else {
                            showBindFailed();
                        }
                    }
                });
    }

    /**
     * Shared failure handler for the AudioSkin callback, the HTTP error and the empty response.
     * Confirm restarts startBind, and cancel only closes the dialog, leaving the rebind button
     * available.
     */
    private void showBindFailed(){
        startButton.setClickable(true);
        startButton.setText(getString(R.string.bind_bindding_rebind));

        PromptDialog.getInstance().init(mContext)
                .setTitle(getString(R.string.bind_bindding_failed))
                .setMessage(getString(R.string.bind_bindding_do_rebind))
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.bind_bindding_rebind))
                .setDialogType(CommonDialog.DialogType.TitleWithMes)
                .show(new BaseAbstractDialog.CommonDialogCallBack() {
                    @Override
                    public void onCancelClick() {
                    }
                    @Override
                    public void onConfirmClick(String... value) {
                        startBind();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps a late response from showing dialogs or calling finish on a
        // destroyed activity.
        HetHttp.cancelSubscription(bindSubscription);
        super.onDestroy();
    }

}
