/*
 * Lets the user name, time and pick an alarm ringtone for a menu, then saves the alarm through the
 * presenter. start packs a MenuDetailBean and an optional ClockBean into the intent. initData
 * reads both, loads the phone's alarm ringtones, builds the ringtone and time bottom dialogs, and
 * fills the form from the clock or asks the presenter for one. selectedHour, selectedMinute and
 * selectedSound hold the form state shared by the dialogs, the labels and saveAlarm. showResult
 * and showMessage handle the load and save answers and close the screen once a save is answered.
 */
package com.calsalio.hisap.ui.activity.menu;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.menu.SoundListAdapter;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.model.menu.ClockBean;
import com.calsalio.hisap.model.menu.MenuDetailBean;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.hisap.ui.widget.CycleWheelView;
import com.calsalio.hisap.ui.widget.ItemAlarmSetting;
import com.calsalio.hisap.utils.TimeUtils;
import com.calsalio.ui.sdk.CommonBottomDialog;
import com.calsalio.ui.sdk.CommonToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * 闹钟设置页面
 */
public class AlarmSettingActivity extends BaseActivity<MenuPersenter, FindMenuModel> implements View.OnClickListener, MenuConstract.View {

    /**
     * 菜单信息
     */
    private static final String MENU_DETAIL_KEY = "menu_detail_model";
    /**
     * 闹钟设置数据
     */
    private static final String MENU_CLOCK_KEY = "menu_clock_model";

    private ItemAlarmSetting nameSetting;
    private ItemAlarmSetting timeSetting;
    private ItemAlarmSetting soundSetting;

    private MenuDetailBean menuDetail;
    private ClockBean clockBean;

    private RingtoneManager ringtoneManager;
    private List<Ringtone> ringtones = new ArrayList<>();
    private SoundListAdapter soundAdapter;
    /**
     * 默认选定的铃声
     */
    private int selectedSound = 0;
    /**
     * The row tapped in the open ringtone dialog. It is copied into selectedSound only on confirm
     * and reset to selectedSound each time the dialog opens.
     */
    private int tappedSound = 0;
    /**
     * 单独定义一个容器，用于清除EditText焦点
     */
    private LinearLayout container;
    /**
     * 默认两个滚轮0,30
     */
    private int selectedHour = 0;
    private int selectedMinute = 30;

    /**
     * clockBean may be null; initData then queries the presenter for the menu's clock.
     */
    public static void start(Activity context, MenuDetailBean menuDetail, ClockBean clockBean) {
        Intent intent = new Intent(context, AlarmSettingActivity.class);
        intent.putExtra(MENU_DETAIL_KEY, menuDetail);
        intent.putExtra(MENU_CLOCK_KEY, clockBean);
        context.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        mView = View.inflate(this, R.layout.activity_alarm_setting, null);
        container = (LinearLayout) mView.findViewById(R.id.ll_alarm_setting);
        nameSetting = (ItemAlarmSetting) mView.findViewById(R.id.item_name_setting);
        timeSetting = (ItemAlarmSetting) mView.findViewById(R.id.item_time_setting);
        soundSetting = (ItemAlarmSetting) mView.findViewById(R.id.item_sound_setting);
        return mView;
    }

    @Override
    protected void initData() {
        super.initData();
        // 初始化标题栏
        initTitle();
        // ringtoneManager must be set up before getRingtones, and ringtones must be filled before
        // initDialogs hands the list to the sound adapter.
        ringtoneManager = new RingtoneManager(this);
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);

        menuDetail = (MenuDetailBean) getIntent().getSerializableExtra(MENU_DETAIL_KEY);
        clockBean = (ClockBean) getIntent().getSerializableExtra(MENU_CLOCK_KEY);
        ringtones = getRingtones();
        initDialogs();
        // The loaded clock comes back through showResult type 1026, which refills the form. Until
        // then, fillClockData below shows the menu's defaults.
        if (clockBean == null) {
            submitMenuRequest();
        }
        fillClockData();
        // Labels the ringtone item with the title at selectedSound, which fillClockData may have
        // moved to the clock's bell.
        soundSetting.setContentText(ringtones.get(selectedSound).getTitle(this));
    }

    private void initTitle() {
        mTitleView.setTitleText(getString(R.string.alarm_setting));
        mTitleView.setRightText(getString(R.string.setting_finish), v -> onSaveClick(v));
    }

    final void onSaveClick(View v) {
        String name = nameSetting.getContent();
        // The name is trimmed only for this check, so a name of only spaces is rejected with a
        // toast. The untrimmed name is what gets saved.
        if (TextUtils.isEmpty(name.trim())) {
            CommonToast.showToast(this, getString(R.string.alarm_name_empty_hint));
        } else {
            saveAlarm(name, ringtones.get(selectedSound).getTitle(this));
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        nameSetting.setOnClickListener(this);
        timeSetting.setOnClickListener(this);
        soundSetting.setOnClickListener(this);
    }

    /**
     * 填充闹钟内容
     */
    private void fillClockData() {
        if (clockBean != null) {
            // 显示已有设置
            nameSetting.setContentText(clockBean.getName());
            try {
                // 剩余时间 = 预设闹钟的时间戳 + 设定的分钟值 - 当前时间戳
                long startMills = TimeUtils.stringToMillis(clockBean.getStartTime(), "yyyy-MM-dd HH:mm:ss");
                long remainMills = clockBean.getMinutes() * 60 * 1000 + startMills - System.currentTimeMillis();
                if (remainMills > 0) {
                    // The remainder is rounded up to whole minutes and then split. For example, 90
                    // minutes set 30 minutes ago leaves 3,600,000 ms, which is 60.0 minutes,
                    // giving 1 hour 0 minutes; 59.2 minutes also rounds up to 60. An expired clock
                    // falls back to the menu defaults.
                    double remainMinutes = (double) remainMills / 1000 / 60;
                    int totalMinutes = (int) Math.ceil(remainMinutes);
                    selectedHour = totalMinutes / 60;
                    selectedMinute = totalMinutes % 60;
                    updateTimeText();
                } else {
                    fillMenuData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the time parse above threw. The last ringtone whose title equals the
            // bell wins; with no match, selectedSound keeps its previous value.
            if (ringtones != null && ringtones.size() > 0) {
                for (int i = 0; i < ringtones.size(); i++) {
                    if (ringtones.get(i).getTitle(this).equals(clockBean.getBell())) {
                        selectedSound = i;
                    }
                }
            }
        } else {
            // 填入默认值
            fillMenuData();
        }
    }

    /**
     * 填充菜单内容
     */
    private void fillMenuData() {
        // Without menu details nothing is filled. Otherwise the name comes from the menu and the
        // time label from the current selectedHour and selectedMinute, which default to 0 and 30.
        if (menuDetail != null) {
            nameSetting.setContentText(menuDetail.getName());
            updateTimeText();
        }
    }

    private CommonBottomDialog soundDialog;
    private CommonBottomDialog timeDialog;
    private CycleWheelView hourWheel;
    private CycleWheelView minuteWheel;

    /**
     * Both dialogs reuse the dialog_alarm_setting frame with their own title, content and
     * sound_cancel/sound_comfrim buttons. Each dialog object is created once, but its view is
     * rebuilt on every call.
     */
    private void initDialogs() {
        // 铃声选择弹窗
        if (soundDialog == null) {
            soundDialog = new CommonBottomDialog(this);
        }
        View soundView = LayoutInflater.from(this).inflate(R.layout.dialog_alarm_setting, null);
        TextView dialogTitle = (TextView) soundView.findViewById(R.id.dialog_alarm_title);
        dialogTitle.setText(getString(R.string.sound_select));
        FrameLayout soundListContainer = (FrameLayout) soundView.findViewById(R.id.content_view);
        View soundListView = LayoutInflater.from(this).inflate(R.layout.view_sound_list, null);
        soundListContainer.addView(soundListView);
        RecyclerView soundRecyclerView = (RecyclerView) soundListView.findViewById(R.id.sound_list);
        RecyclerView list = new RecyclerViewManager().setupVerticalRecyclerView(this, soundRecyclerView);
        soundAdapter = new SoundListAdapter(this, R.layout.item_sound);
        list.setAdapter(soundAdapter);
        soundAdapter.setListAll(ringtones);
        soundAdapter.setOnItemClickListener((view, obj, position) -> onSoundSelected(view, obj, position));
        soundView.findViewById(R.id.sound_cancel).setOnClickListener(v -> onSoundCancel(v));
        soundView.findViewById(R.id.sound_comfrim).setOnClickListener(v -> onSoundConfirm(v));
        soundDialog.setViewContent(soundView);

        // 时间选择弹窗
        if (timeDialog == null) {
            timeDialog = new CommonBottomDialog(this);
        }
        View timeView = LayoutInflater.from(this).inflate(R.layout.dialog_alarm_setting, null);
        TextView timeTitle = (TextView) timeView.findViewById(R.id.dialog_alarm_title);
        timeTitle.setText(getString(R.string.time_select));
        FrameLayout timeContainer = (FrameLayout) timeView.findViewById(R.id.content_view);
        View timeWheelView = LayoutInflater.from(this).inflate(R.layout.view_time_wheel, null);
        timeContainer.addView(timeWheelView);
        hourWheel = (CycleWheelView) timeWheelView.findViewById(R.id.hourWv);
        minuteWheel = (CycleWheelView) timeWheelView.findViewById(R.id.minuteWv);
        List<String> hours = new ArrayList<String>();
        // Hour labels run from "0" to "23", so a wheel position equals its hour.
        for (int i = 0; i < 24; i++) {
            hours.add("" + i);
        }
        List<String> minutes = new ArrayList<String>();
        // Minute labels run from "1" to "59", so minute m sits at position m - 1. Minute 0 has no
        // label and maps to position 0, which shows "1".
        for (int i = 1; i < 60; i++) {
            minutes.add("" + i);
        }

        hourWheel.setLabels(hours);
        hourWheel.setCycleEnable(true);
        hourWheel.setSelection(selectedHour);
        hourWheel.setOnWheelItemSelectedListener((position, label) -> onHourSelected(position, label));

        minuteWheel.setLabels(minutes);
        minuteWheel.setVerb(RelativeLayout.ALIGN_PARENT_LEFT);
        minuteWheel.setCycleEnable(true);
        // For example, the default 30 selects position 29, which shows "30".
        minuteWheel.setSelection(selectedMinute > 0 ? selectedMinute - 1 : selectedMinute);
        minuteWheel.setUnitText(getString(R.string.min));
        minuteWheel.setOnWheelItemSelectedListener((position, label) -> onMinuteSelected(position, label));
        timeView.findViewById(R.id.sound_cancel).setOnClickListener(v -> onTimeCancel(v));
        timeView.findViewById(R.id.sound_comfrim).setOnClickListener(v -> onTimeConfirm(v));
        timeDialog.setViewContent(timeView);
    }

    /**
     * Only highlights the tapped row; selectedSound and the item label keep their values until
     * confirm.
     */
    private void onSoundSelected(View v, Object obj, int position) {
        tappedSound = position;
        soundAdapter.setSelectedPosition(tappedSound);
    }

    final void onSoundCancel(View v) {
        if (soundDialog != null && soundDialog.isShowing()) {
            soundDialog.dismiss();
        }
    }

    final void onSoundConfirm(View v) {
        if (soundDialog != null && soundDialog.isShowing()) {
            soundDialog.dismiss();
        }
        // The label and the index change only on confirm.
        selectedSound = tappedSound;
        soundSetting.setContentText(ringtones.get(selectedSound).getTitle(this));
    }

    final void onHourSelected(int position, String label) {
        // Parsed from the label rather than the position, so the field holds the shown number. It
        // changes as the wheel turns, before confirm.
        selectedHour = Integer.parseInt(label);
    }

    private void onMinuteSelected(int position, String label) {
        selectedMinute = Integer.parseInt(label);
    }

    /**
     * Only dismisses the dialog, without touching selectedHour, selectedMinute or the time label.
     */
    final void onTimeCancel(View v) {
        if (timeDialog != null && timeDialog.isShowing()) {
            timeDialog.dismiss();
        }
    }

    final void onTimeConfirm(View v) {
        if (timeDialog != null && timeDialog.isShowing()) {
            timeDialog.dismiss();
        }
        updateTimeText();
    }

    /**
     * 更新时间显示
     */
    private void updateTimeText() {
        // With both values zero the else branch would leave only the suffix, so this case writes
        // "0" with the minutes unit. In the else branch, 1 and 5 give 1, hours, 5, mins, after,
        // and 2 and 0 give 2, hours, after.
        if (selectedHour == 0 && selectedMinute == 0) {
            timeSetting.setContentText(selectedMinute + getString(R.string.mins) + getString(R.string.after));
        } else {
            StringBuilder sb = new StringBuilder();
            if (selectedHour != 0) {
                sb.append(selectedHour);
                sb.append(getString(R.string.hours));
            }
            if (selectedMinute != 0) {
                sb.append(selectedMinute);
                sb.append(getString(R.string.mins));
            }
            sb.append(getString(R.string.after));
            timeSetting.setContentText(sb.toString());
        }
    }

    /**
     * 设置并保存闹钟
     */
    private void saveAlarm(String name, String bell) {
        if (menuDetail != null) {
            // The start time is the current minute with ":00" appended, which matches the
            // "yyyy-MM-dd HH:mm:ss" pattern fillClockData parses. The length is hours times 60
            // plus minutes, so 1 hour 30 gives 90. Nothing is saved without menu details.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            String time = sdf.format(calendar.getTime());
            mPresenter.saveClock(this, menuDetail.getMenuId(), name, time + ":00", selectedHour * 60 + selectedMinute, bell);
        }
    }

    /**
     * 获得手机铃声
     */
    public List<Ringtone> getRingtones() {
        List<Ringtone> list = new ArrayList<Ringtone>();
        // Adds one ringtone per cursor row in order, so an index here matches the adapter position
        // and selectedSound.
        int max = ringtoneManager.getCursor().getCount();
        for (int i = 0; i < max; i++) {
            list.add(ringtoneManager.getRingtone(i));
        }
        return list;
    }

    /**
     * 清除EditText焦点
     */
    private void clearInputFocus() {
        nameSetting.clearFocus();
        // Moving focus to the container takes it off the name field before a dialog opens.
        container.requestFocus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 设置闹钟名称
            case R.id.item_name_setting:
                nameSetting.setContentEdit();
                break;
            // 设置定时时间
            case R.id.item_time_setting:
                // 先清除输入焦点
                clearInputFocus();
                if (timeDialog != null && !timeDialog.isShowing()) {
                    // The wheels are re-synced from the fields on every open, so the dialog always
                    // starts from the current selectedHour and selectedMinute.
                    hourWheel.setSelection(selectedHour);
                    minuteWheel.setSelection(selectedMinute > 0 ? selectedMinute - 1 : selectedMinute);
                    timeDialog.show();
                }
                break;
            // 设置铃声
            case R.id.item_sound_setting:
                // 先清除输入焦点
                clearInputFocus();
                if (soundDialog != null && !soundDialog.isShowing()) {
                    // Resetting tappedSound drops any tap left over from a cancelled dialog.
                    tappedSound = selectedSound;
                    soundAdapter.setSelectedPosition(selectedSound);
                    soundDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 查询菜单的闹钟设置
     */
    private void submitMenuRequest() {
        if (menuDetail != null) {
            // The presenter's answer arrives in showResult with type 1026.
            mPresenter.loadClock(this, menuDetail.getMenuId());
        }
    }

    @Override
    public void showResult(int type, int code, Object result, int action) {
        // 1024: 设置闹钟
        if (1024 == type) {
            // 设置闹钟成功
            Toast.makeText(this, getString(R.string.alarm_setting_success), Toast.LENGTH_LONG).show();
            finish();
        }
        // 1026: 查询闹钟
        if (1026 == type) {
            clockBean = (ClockBean) result;
            // A null result leaves the defaults already shown. The sound label is set again
            // because fillClockData moves selectedSound without updating the label.
            if (clockBean != null) {
                fillClockData();
                soundSetting.setContentText(ringtones.get(selectedSound).getTitle(this));
            }
        }
    }

    @Override
    public void showMessage(int msgType, int action, String msg) {
        // Only the save's message type 1024 is handled, as a failure toast before closing; any
        // other message is ignored.
        if (1024 == msgType) {
            Toast.makeText(this, getString(R.string.alarm_setting_failed), Toast.LENGTH_LONG).show();
            finish();
        }
    }

}
