/*
 * Abstract base for skin test screens that connects an AudioSkinProxy to an ISkinTestPresenter and
 * acts as that presenter's ITestView. onCreate reads the device id and DeviceBean from the intent
 * and inflates the subclass layout. initSkin then builds the proxy, whose callbacks forward start,
 * set, reading, error and battery events to the presenter, and RxBus insert and extract events are
 * routed to the presenter as well. The lifecycle methods keep the screen on while visible,
 * interrupt an unfinished test on pause and disconnect the proxy on destroy. A lazily created
 * progress dialog is shared by the show and dismiss helpers.
 */
package com.calsalio.audioskin.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.calsalio.audio.skin.AudioElectricityListener;
import com.calsalio.audio.skin.AudioSkinListener;
import com.calsalio.audio.skin.AudioSkinProxy;
import com.calsalio.audioskin.core.ISkinTestPresenter;
import com.calsalio.audioskin.core.ITestView;
import com.calsalio.audioskin.core.SingleSkinTestMode;
import com.calsalio.audioskin.core.SkinTestPresenter;
import com.calsalio.audioskin.widget.PromptDialog;
import com.calsalio.basic.base.HetBaseActivity;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonProgressDialog;

import rx.functions.Action1;

public abstract class BaseSkinTestActivity  extends HetBaseActivity implements ITestView {

    protected String deviceId;
    /**
     * Taken from the serializable deviceModel extra and handed to SingleSkinTestMode; it is null
     * if the launching intent omits it.
     */
    protected DeviceBean deviceModel;
    protected CommonProgressDialog progressDialog;

    protected AudioSkinProxy skinProxy;
    protected ISkinTestPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logc.d("Skin Test onCreate!");
        super.onCreate(savedInstanceState);
        deviceId = getIntent().getStringExtra("device_id");
        deviceModel = (DeviceBean) getIntent().getSerializableExtra("deviceModel");

        setContentView(getLayoutId());
        initSkin();
        registerRxBus();
    }

    private void initSkin() {
        // These callbacks call presenter, which is assigned only at the end of initSkin after
        // startListening, so they rely on it being set before any event is delivered.
        skinProxy = new AudioSkinProxy(this, new AudioSkinListener() {
            @Override
            public void onStarted() {
                presenter.onSkinStarted();
            }

            @Override
            public void onSetSuccess() {
                presenter.onSetSuccess();
            }

            @Override
            public void onAudioValue(float water, float oil) {
                presenter.showReadings(water, oil);
            }

            // A proxy error is handled the same way as a user interruption of the test.
            @Override
            public void onError() {
                presenter.interruptTest();
            }
        });
        skinProxy.setElectricityListener(new AudioElectricityListener() {
            @Override
            public void onLowElectricity() {
                presenter.onLowElectricity();
            }

            @Override
            public void onNormalElectricity() {
                presenter.onNormalElectricity();
            }
        });

        skinProxy.startListening();

        // The proxy is given to the presenter's mode object and also kept in skinProxy so
        // onDestroy can disconnect it.
        presenter = new SkinTestPresenter(this, new SingleSkinTestMode(mContext, deviceModel, skinProxy));
    }

    /**
     * Subclasses supply the layout that onCreate inflates before initSkin runs.
     */
    protected abstract int getLayoutId();

    /**
     * The keep-screen-on flag added here is cleared again in onStop, so the display stays awake
     * only while the screen is visible.
     */
    @Override
    protected void onResume() {
        Logc.d("Skin Test onResume!");
        super.onResume();
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        Logc.d("Skin Test onPause!");
        super.onPause();
        // The dialog is cancelled and dropped on pause, so the next showProgress builds a fresh
        // one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }

        // Only a test that is running and not yet finished is interrupted; a completed result is
        // left alone when the user leaves.
        if (!presenter.isTestFinished() && presenter.isTesting()) {
            presenter.interruptTest();
        }
    }

    @Override
    protected void onStop() {
        Logc.d("Skin Test onStop!");
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        Logc.d("Skin Test onDestroy!");
        super.onDestroy();
        // PromptDialog is a shared instance, so a dialog still showing from this screen is
        // dismissed here.
        if (PromptDialog.getInstance().isShowing()) {
            PromptDialog.getInstance().dismissDialog();
        }

        // Disconnecting ends the listening started in initSkin, and nulling the field makes a
        // repeated call skip this block.
        if (skinProxy != null) {
            skinProxy.disconnect();
            skinProxy = null;
        }
    }

    @Override
    public void showProgress() {
        // One cancelable dialog is created on demand and reused; showing is skipped while the
        // activity is finishing or the dialog is already visible.
        if (progressDialog == null) {
            progressDialog = new CommonProgressDialog(this);
            progressDialog.setCancelable(true);
        }

        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void showProgressWithMessage(String message) {
        if (progressDialog == null) {
            progressDialog = new CommonProgressDialog(this);
            progressDialog.setCancelable(true);
        }

        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.showWithMessage(message);
        }
    }

    @Override
    public void dismissProgress() {
        // Nothing happens once the activity is finishing, so the dialog reference is left in place
        // in that case.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.hide();
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Subscriptions are keyed by this concrete class. Each handler first calls the presenter's
     * event method and then records the new inserted state.
     */
    protected void registerRxBus() {
        RxBus.getInstance().register("AUDIO_SKIN_INSERT", new Action1<Object>() {
            @Override
            public void call(Object s) {
                presenter.onSkinInserted();
                presenter.setSkinInserted(true);
            }
        }, this.getClass());
        RxBus.getInstance().register("AUDIO_SKIN_EXTRACT", new Action1<Object>() {
            @Override
            public void call(Object s) {
                presenter.onSkinExtracted();
                presenter.setSkinInserted(false);
            }
        }, this.getClass());
    }
}
