/*
 * Shows a full-screen alarm for one ClockBean passed in the "clock_bean" intent extra. onCreate
 * plays the alarm ringtone whose title matches the bean's bell, shows the bean's name and a
 * countdown text, and wires the two buttons. onResume wakes the screen with a wake lock and
 * disables the keyguard, and onPause releases both, so they are held only while the activity is in
 * front. Either button stops the ringtone and finishes, but only the cancel button also asks the
 * presenter to cancel the clock and opens the menu detail screen.
 */
package com.calsalio.hisap.ui.activity.menu;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calsalio.basic.base.util.TUtil;
import com.calsalio.hisap.R;
import com.calsalio.hisap.model.menu.ClockBean;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 闹钟序列模态弹窗
 */

public class AlarmActivity extends FragmentActivity implements View.OnClickListener, MenuConstract.View {

    /**
     * Null when the intent lacks the extra; onCreate then plays nothing and leaves both buttons
     * without listeners.
     */
    private ClockBean clockBean = null;
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;
    private Ringtone ringtone = null;
    private RingtoneManager ringtoneManager;
    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alarm_view);
        clockBean = (ClockBean) getIntent().getSerializableExtra("clock_bean");
        // presenter and model must exist before initPresenter, which does nothing for a null
        // presenter and skips setVM for a null model.
        presenter = new MenuPersenter();
        model = new FindMenuModel();
        initPresenter();
        // The manager and its alarm type must be set before getRingtones, which reads the
        // manager's cursor.
        ringtoneManager = new RingtoneManager(this);
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
        List<Ringtone> ringtones = getRingtones();
        try {
            if (clockBean != null) {
                if (ringtones != null && ringtones.size() > 0) {
                    int position = 0;
                    // The first alarm ringtone is the default. The loop has no break, so when
                    // several titles equal the bell the last one wins, and with no match the first
                    // stays.
                    ringtone = ringtones.get(position);
                    if (clockBean.getBell() != null) {
                        for (int i = 0; i < ringtones.size(); i++) {
                            if (clockBean.getBell().equals(ringtones.get(i).getTitle(this))) {
                                position = i;
                                ringtone = ringtones.get(position);
                            }
                        }
                    }
                }
                if (ringtone != null) {
                    ringtone.play();
                }
                TextView titleText = (TextView) findViewById(R.id.alarm_title_tv);
                // contentText must be found before showCountdown, which writes into it.
                contentText = (TextView) findViewById(R.id.alarm_content_tv);
                Button cancel = (Button) findViewById(R.id.sound_cancel);
                Button comfirm = (Button) findViewById(R.id.sound_comfrim);
                titleText.setText(clockBean.getName());
                showCountdown(clockBean.getMinutes());
                cancel.setOnClickListener(this);
                comfirm.setOnClickListener(this);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化Presenter
     */
    private void initPresenter() {
        if (presenter != null) {
            presenter.setActivity(this);
            if (model != null) {
                presenter.setVM(this, model);
            }
        }
    }

    /**
     * 以小时分钟的格式来显示倒计时
     *
     * @param minutes 总分钟数
     */
    private void showCountdown(int minutes) {
        // Splits the total and builds text only when it is non-zero. For example, 125 gives hour 2
        // and min 5, so the text is 2, hours, 5, mins, then countdown_finish. 60 gives only 1 and
        // hours before the suffix, and 0 leaves the layout's text unchanged.
        int hour = minutes / 60;
        int min = minutes - hour * 60;
        if (hour != 0 || min != 0) {
            StringBuilder sb = new StringBuilder();
            if (hour != 0) {
                sb.append(hour);
                sb.append(getString(R.string.hours));
            }
            if (min != 0) {
                sb.append(min);
                sb.append(getString(R.string.mins));
            }
            sb.append(getString(R.string.countdown_finish));
            contentText.setText(sb.toString());
        }
    }

    public MenuPersenter presenter;
    public FindMenuModel model;

    /**
     * 获得手机所有闹钟铃声
     */
    public List<Ringtone> getRingtones() {
        List<Ringtone> list = new ArrayList<Ringtone>();
        // Adds one ringtone per cursor row in cursor order, so list indexes match the manager's
        // positions; an empty cursor gives an empty list.
        int max = ringtoneManager.getCursor().getCount();
        for (int i = 0; i < max; i++) {
            list.add(ringtoneManager.getRingtone(i));
        }
        return list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取电源管理器对象
        if (wakeLock == null) {
            // Created only while null; onPause releases it and nulls it, so each resume acquires a
            // fresh lock. ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is acquired.
            PowerManager pm = (PowerManager) AlarmActivity.this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP), AlarmActivity.this.getClass().getCanonicalName());
            // 点亮屏幕
            wakeLock.acquire();
        }

        KeyguardManager km = (KeyguardManager) AlarmActivity.this.getSystemService(Context.KEYGUARD_SERVICE);
        // A keyguard lock is made and disabled only while the keyguard restricts input; onPause
        // re-enables it and drops the reference.
        if (km.inKeyguardRestrictedInputMode()) {
            keyguardLock = km.newKeyguardLock(getLocalClassName());
            keyguardLock.disableKeyguard();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        TUtil.setActivity(this, 1);
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ringtone != null) {
            ringtone.stop();
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    /**
     * Presenter results are ignored here; the screen reacts only to its buttons.
     */
    @Override
    public void showResult(int type, int code, Object result, int action) {
    }

    @Override
    public void showMessage(int msgType, int action, String msg) {
    }

    @Override
    public void onClick(View v) {
        // Only cancel has an extra step. Both buttons then fall through to stopping the ringtone
        // and finishing.
        switch (v.getId()) {
            case R.id.sound_cancel:
                cancelAlarm();
                break;
            default:
                break;
        }
        if (ringtone != null) {
            ringtone.stop();
        }
        this.finish();
    }

    /**
     * 取消闹钟，跳转到闹钟对应的菜单
     */
    private void cancelAlarm() {
        // Needs both presenter and clock; without either, a cancel click only stops the sound and
        // closes. MenuDetailActivity.start receives the clock's menu id and false.
        if (presenter != null) {
            if (clockBean != null) {
                presenter.cancelClock(this, clockBean.getMenuId());
                MenuDetailActivity.start(this, clockBean.getMenuId(), false);
            }
        }
    }
}
