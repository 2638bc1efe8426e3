/*
 * Runs a device firmware upgrade screen that reads the device and firmware beans from the intent,
 * shows the target version, MAC and product code, and registers itself with the presenter as the
 * upgrade callback. Clicking the button starts the upgrade. A timeout message (MSG) is armed for
 * 120 s and re-armed for 60 s on each progress callback. If it ever fires, the upgrade is stopped
 * and the screen closes. isUpgrade is true only while an upgrade runs and is cleared by every exit
 * path. hasUpgradeSuccessFlag turns the button into a close button after success. A full wake lock
 * is held from initView until onDestroy.
 */
package com.calsalio.device.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.base.BaseDeviceActivity;
import com.calsalio.device.logic.detail.DeviceDetailContract;
import com.calsalio.device.logic.detail.DeviceDetailModel;
import com.calsalio.device.logic.detail.DeviceDetailPresent;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.upgrade.callback.IDeviceUpgrade;
import com.calsalio.ui.sdk.CommonToast;

public class DeviceFirewareUpgradeActivity extends BaseDeviceActivity<DeviceDetailPresent, DeviceDetailModel> implements DeviceDetailContract.View, IDeviceUpgrade {

    private ProgressBar upgrade_progress;

    private DeviceBean deviceBean;
    private FirmwareUpdateBean firmwareUpdateBean;
    private TextView device_mac, device_code;

    private ImageView xiaoc;
    private AnimationDrawable animationDrawableStatus;
    private TextView text1, text2, text3;

    private static final int MSG = 1;
    /**
     * 1000 * 120 = 120000 ms: how long the first progress callback may take after the click before
     * the upgrade counts as failed.
     */
    private static final int DELAY_TIME = 1000 * 120; // millis
    private Button upgrade_btn;
    /**
     * Time of the last back press that showed the warning toast; starting at 0 makes the first
     * press during an upgrade always warn.
     */
    private long mPressedTime = 0;
    /**
     * Set only by upgradeSuccess; makes the next button click close the screen instead of starting
     * another upgrade.
     */
    private boolean hasUpgradeSuccessFlag;
    /**
     * Set when the upgrade starts, cleared by success, failure, the title-bar back and a confirmed
     * back press.
     */
    private boolean isUpgrade;
    //创建Handler对象
    private Handler handler = new Handler() {
        // A delivered MSG means the timeout passed with no progress: stop the upgrade, show the
        // failure toast and finish 3000 ms later. That delayed finish is a Runnable, so
        // removeMessages(MSG) does not cancel it.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler.removeMessages(MSG);
            mPresenter.stopUpgrade();
            CommonToast.showToast(DeviceFirewareUpgradeActivity.this, getString(R.string.device_fireware_upgrade_failed));
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000);
        }
    };
    private PowerManager.WakeLock wakeLock;

    @Override
    public void initView() {
        super.initView();

        // Acquired first so the screen stays on for the whole upgrade; released only in onDestroy.
        initPowerManager();

        setTopTitle(getString(R.string.device_fireware_top_title));
        tophead.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before stopUpgrade so any progress callback still arriving also sees the
                // upgrade as cancelled.
                isUpgrade = false;
                if(mPresenter != null) {
                    mPresenter.stopUpgrade();
                }
                finish();
            }
        });
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("DeviceBean");
        // The extra key is spelled "FirewareUpdateBean"; the caller must use the same spelling.
        firmwareUpdateBean = (FirmwareUpdateBean) getIntent().getSerializableExtra("FirewareUpdateBean");

        device_mac = (TextView) findViewById(R.id.device_prodect_mac);
        device_code = (TextView) findViewById(R.id.device_prodect_code);

        upgrade_progress = (ProgressBar) findViewById(R.id.upgrade_progress);

        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        xiaoc = (ImageView) findViewById(R.id.xiaoc);
        upgrade_btn = (Button) findViewById(R.id.device_upgrade_btn);

        // Without a DeviceBean the labels are left empty and the presenter is never initialised.
        if (deviceBean != null) {
            String text_2 = getResources().getString(R.string.device_upgrade_text2);
            // The %s placeholder in device_upgrade_text2 is filled with the board-specific version
            // from extraDisplayVersion.
            text_2 = String.format(text_2, extraDisplayVersion(firmwareUpdateBean));
            text2.setText(text_2);
            device_mac.setText(deviceBean.getMacAddress());
            device_code.setText(deviceBean.getProductCode());

            try {
                // The activity is passed for both of the first two arguments, along with the
                // device's module id.
                mPresenter.initUiUpgrade(this, this, deviceBean.getModuleId());
            } catch (Exception e) {
                e.printStackTrace();
                tips(e.getMessage());
                // An init failure goes through the same path as an upgrade failure, so the screen
                // closes at once.
                upgradeFailed(e);
            }
        }
    }

    private void initPowerManager() {
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on at full brightness. acquire() with no timeout holds
        // it until release().
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "TAG");
        wakeLock.acquire();
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_fireware_upgrade_activity;
    }

    @Override
    protected void onDestroy() {
        // Cancel the timeout and stop the upgrade before super.onDestroy so no timeout or
        // presenter work outlives the screen.
        handler.removeMessages(MSG);
        mPresenter.stopUpgrade();

        if(wakeLock != null){
            wakeLock.release();
        }

        super.onDestroy();
    }

    public void onUpgradeClick(View view) {
        if (hasUpgradeSuccessFlag) {
            closeActivity();
        } else {
            try {
                // Re-arming rather than adding keeps at most one pending timeout. Example: click
                // at t=0, with no progress, fires at t=120 s.
                handler.removeMessages(MSG);
                handler.sendEmptyMessageDelayed(MSG, DELAY_TIME);
                hasUpgradeSuccessFlag = false;
                isUpgrade = true;
                // If this throws, the "upgrading" texts and animation are never shown. The catch
                // then sends the error to upgradeFailed, which cancels the timeout and closes.
                mPresenter.startDeviceUpgrade(deviceBean, firmwareUpdateBean);
                text1.setText(getResources().getString(R.string.device_fireware_upgrade_text_ing));
                upgrade_btn.setText(getResources().getString(R.string.device_fireware_upgrade_text_ing));
                upgrade_btn.setEnabled(false);
                startUpgradeAnim();
            } catch (Exception e) {
                isUpgrade = false;
                e.printStackTrace();
                tips(e.getMessage());
                upgradeFailed(e);
            }
        }
    }

    private void startUpgradeAnim() {
        // The drawable resource must be an animation list, or the cast below throws
        // ClassCastException.
        xiaoc.setImageResource(R.drawable.device_upgrde_anim);//加载动画资源文件
        animationDrawableStatus = (AnimationDrawable) xiaoc.getDrawable();
        if (animationDrawableStatus != null && !animationDrawableStatus.isRunning()) {
            animationDrawableStatus.start();
        }
    }

    private void stopUpgradeAnim() {
        if (animationDrawableStatus != null) {
            animationDrawableStatus.stop();
        }
        // Re-enabling the button lets it serve as the close button after success.
        upgrade_btn.setEnabled(true);
    }

    /**
     * 设备开始升级进度回调接口
     *
     * @param progress
     */
    @Override
    public void upgradeProgress(final int progress) {
        // Each progress update pushes the timeout 60 s ahead. Callbacks at 0, 40 and 90 s never
        // trigger it. A gap longer than 60 s fires MSG.
        handler.removeMessages(MSG);
        handler.sendEmptyMessageDelayed(MSG, 1000 * 60);
        // The value is applied as given; its range is set by the ProgressBar's max in the layout.
        upgrade_progress.setProgress(progress);

        //用户中断了升级
        if (mPresenter != null && !isUpgrade) {
            mPresenter.stopUpgrade();
        }
    }

    @Override
    public void upgradeSuccess() {
        handler.removeMessages(MSG);

        // stopUpgradeAnim below re-enables the button, and this flag turns the next click into
        // closeActivity.
        hasUpgradeSuccessFlag = true;
        isUpgrade = false;
        stopUpgradeAnim();
        xiaoc.setImageResource(R.drawable.device_upgrade_sucess);
        text1.setText(getResources().getString(R.string.device_fireware_upgrade_sucess));
        if (upgrade_btn != null) {
            upgrade_btn.setText(getResources().getString(R.string.device_fireware_sure));
        }
        if (text2 != null) {
            text2.setText(getResources().getString(R.string.device_fireware_upgrade_sucess_message));
        }
    }

    @Override
    public void upgradeFailed(Throwable ex) {
        // The flags change on the calling thread. runOnUiThread runs the block at once on the main
        // thread, or queues it there otherwise, so views are only touched on the main thread.
        hasUpgradeSuccessFlag = false;
        isUpgrade = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopUpgradeAnim();
                xiaoc.setImageResource(R.drawable.device_upgrade_failed);
                handler.removeMessages(MSG);
                mPresenter.stopUpgrade();
                CommonToast.showToast(DeviceFirewareUpgradeActivity.this, getString(R.string.device_fireware_upgrade_failed));
                // Closes immediately, unlike the timeout path, which waits 3000 ms.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        long mNowTime = System.currentTimeMillis();
        // During an upgrade a press more than 2000 ms after the last warning only warns. Example:
        // press at t=10000 with mPressedTime=0 warns and stores 10000. A press at 11500 (gap 1500)
        // stops and exits, and one at 13000 warns again. When no upgrade runs, back exits at once.
        if ((mNowTime - mPressedTime) > 2000 && isUpgrade) {
            Toast.makeText(this, getString(R.string.press_again_exit_update), Toast.LENGTH_SHORT).show();
            mPressedTime = mNowTime;
        } else {
            isUpgrade = false;
            if(mPresenter != null) {
                mPresenter.stopUpgrade();
            }
            super.onBackPressed();
        }
    }

    /**
     * The version may hold two parts, "main(sub)". Only when both file paths are present is it
     * returned whole. With only the PCB path, "1.2(3.4)" becomes "1.2". With no PCB path it
     * becomes "3.4". A null version becomes "". With no parentheses, substring(0, -1) throws, the
     * catch only logs, and the text is kept unchanged.
     */
    private String extraDisplayVersion(FirmwareUpdateBean deviceVersionBean) {
        String deviceVersion = deviceVersionBean.getNewDeviceVersion();
        if (deviceVersion == null) {
            deviceVersion = "";
        }
        if(deviceVersionBean.getFilePath() == null || deviceVersionBean.getPcbFilePath() == null) {
            //主板版本号
            try {
                if (deviceVersionBean.getPcbFilePath() != null) {
                    if (deviceVersion.contains("(")) {
                        int end = deviceVersion.indexOf("(");
                        deviceVersion = deviceVersion.substring(0, end);
                    }
                } else {
                    //子板版本号
                    int start = deviceVersion.indexOf("(");
                    int end = deviceVersion.indexOf(")");
                    deviceVersion = deviceVersion.substring(start + 1, end);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deviceVersion;
    }
}
