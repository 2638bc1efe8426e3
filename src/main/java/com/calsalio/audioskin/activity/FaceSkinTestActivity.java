/*
 * Runs a face skin test across several face parts. It reacts to device, test and upload callbacks
 * from the inherited presenter by updating a part-selection widget, a status line, a progress bar
 * and a result panel. The part list is shared state: the presenter hands it over through
 * onPartListChanged or resetPartList, and the helpers mark the first part without a successful
 * test as the next one to guide or test. Automatic starts run on a main-looper Handler two seconds
 * after creation, reset, each success or a device-insert bus event, and only while
 * Constants.debugEnabled is true. Pending posts are dropped in onDestroy.
 */
package com.calsalio.audioskin.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.common.Constants;
import com.calsalio.audioskin.common.Utils;
import com.calsalio.audioskin.common.VibrateUtil;
import com.calsalio.audioskin.mode.PartSelectModel;
import com.calsalio.audioskin.mode.SkinAnalysisDataListModel;
import com.calsalio.audioskin.mode.WaterOilRunDataModel;
import com.calsalio.audioskin.widget.SkinPartSelectView;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.log.Logc;
import com.calsalio.smooth.progress.SmoothProgressBar;
import com.calsalio.ui.sdk.CommonTopBar;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Multi-part variant of the skin test screen. onCreate turns off single-test mode on the
 * presenter, so each part is measured in sequence.
 */
public class FaceSkinTestActivity extends BaseSkinTestActivity {
    /**
     * Delay before each automatic start, whether it follows creation, reset, device insertion or a
     * successful part.
     */
    private static final int DELAY_MILLIS = 2000;
    private CommonTopBar topBar;

    private SkinPartSelectView partSelectView;
    private TextView lowPowerText;

    private TextView resultDataDesc;
    private TextView resultDataSkinType;
    private TextView resultDataReset;

    private FrameLayout resultFrame;
    private LinearLayout processResetLayout;

    private View partOverlayView;
    private SmoothProgressBar topLine;
    private ImageView offlineIcon;
    private TextView partSelectDescribe;

    private ViewStub resultBottomStub;
    private TextView skinTestResultType;
    private TextView skinTestResultTypeOpen;
    private TextView skinTestResultProblem;
    private TextView skinTestResultGuide;

    /**
     * Null until onPartListChanged or resetPartList runs, and every helper does nothing while it
     * is null. Helpers change its entries in place and then push the same list back to
     * partSelectView.
     */
    private ArrayList<PartSelectModel> partList;
    /**
     * Status strings index this array with currentPartIndex, so that index must stay below the
     * array length.
     */
    private String[] partNames;
    /**
     * Bound to the main looper, so delayed runnables may touch views directly. onDestroy clears
     * it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set whenever a part test starts. onInitFinish and onTestProcess read it to name the part
     * being measured.
     */
    private int currentPartIndex = 0;
    /**
     * Guards the one-time inflation of the result ViewStub, because a stub can be inflated only
     * once.
     */
    private boolean firstUpload = true;
    /**
     * Collapsed height, in lines, of the skin-type description. Longer text shows the expand
     * control.
     */
    private final int maxLines = 3;
    /**
     * Mirrors the read-only state pushed to partSelectView. It is true after an automatic start or
     * a success, and false after a failure in debug mode.
     */
    private boolean tested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initSkin must run before the presenter calls because it binds every view that the
        // callbacks later use.
        initSkin();
        presenter.setSingleTest(false);
        presenter.initDevice();
        partSelectView.setReadOnly(true); // 锁定位置选择
        // The first start is posted DELAY_MILLIS later. If partList is still null at that point,
        // startFirstPendingPart does nothing.
        autoStartTest();
    }

    @Override
    protected void onResume() {
        partOverlayView.setVisibility(View.VISIBLE);
        // Before the first layout pass getHeight() returns 0, so on that first resume the
        // overlay's minimum height is just the 20dp margin.
        partOverlayView.setMinimumHeight(partSelectView.getHeight() + DensityUtils.dip2px(mContext, 20));
        // The overlay covers the part selector for only 300 ms after each resume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                partOverlayView.setVisibility(View.GONE);
            }
        }, 300L);
        super.onResume();
    }

    protected void initSkin() {
        topBar = (CommonTopBar) findViewById(R.id.common_top_bar);
        topBar.setTitle(getString(R.string.skin_detection_test));
        topBar.setTitleColor(ContextCompat.getColor(mContext, R.color.white));
        topBar.setBackground(ContextCompat.getColor(mContext, R.color.color_f45a50));
        topBar.setLeftImage(R.mipmap.ic_scece_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.setRightImage(R.mipmap.skin_test_record, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("device_id", deviceId);
                bundle.putSerializable("deviceModel", deviceModel);
                jumpToTarget(SkinTestRecodActivity.class, bundle);
            }
        });
        partSelectView = (SkinPartSelectView) findView(R.id.face_skin_test_part_select_icon);
        partOverlayView = findView(R.id.face_skin_test_part_overlay_view);
        offlineIcon = (ImageView) findView(R.id.face_skin_test_offline_icon);
        partSelectDescribe = (TextView) findView(R.id.face_skin_test_part_select_describe);
        lowPowerText = (TextView) findView(R.id.face_skin_test_low_power);
        lowPowerText.setText(getString(R.string.water_oil_audio_device_test_low_power));
        processResetLayout = (LinearLayout) findView(R.id.face_skin_test_process_reset);
        topLine = (SmoothProgressBar) findView(R.id.face_skin_top_line);
        // view result
        resultDataDesc = (TextView) findView(R.id.face_skin_test_result_data_desc);
        resultDataSkinType = (TextView) findView(R.id.face_skin_test_result_data_skin_type);
        resultDataReset = (TextView) findView(R.id.face_skin_test_result_data_reset);
        resultFrame = (FrameLayout) findView(R.id.face_skin_test_result_frame);

        // Localized part names in the same order as the widget's part indices.
        partNames = getResources().getStringArray(R.array.part_select);
        partSelectView.setPartSelectListener(new SkinPartSelectView.OnPartSelectListener() {
            @Override
            public void onPartSelect(ArrayList<PartSelectModel> mPartList) {
                // Manual selection is ignored entirely unless debug is enabled.
                if (mPartList == null || !Constants.debugEnabled) {
                    return;
                }
                for (int i = 0; i < mPartList.size(); i++) { // 点击更新当前的position
                    // A part qualifies when it is selected, has not succeeded and is not already
                    // testing. If several parts qualify, each one starts a test in index order,
                    // and the last one leaves its flags and currentPartIndex in place.
                    if (mPartList.get(i).isPartSelect() && !mPartList.get(i).isTestSuccess() && !mPartList.get(i).isTesting()) {
                        // Makes the chosen part the only one flagged as initialising and testing,
                        // and clears those flags on every other part.
                        for (int j = 0; j < mPartList.size(); j++) {
                            if (i == j) {
                                mPartList.get(i).setDeviceInit(true);
                                mPartList.get(i).setDeviceTesting(false);
                                mPartList.get(i).setTesting(true);
                            } else {
                                mPartList.get(j).setDeviceInit(false);
                                mPartList.get(j).setDeviceTesting(false);
                                mPartList.get(j).setTesting(false);
                            }
                        }
                        // 开始部位测试
                        currentPartIndex = i;
                        presenter.startTest(Utils.toAudioPartCode(i));
                    }
                    // The guide flag is cleared on every part, whether or not that part started a
                    // test.
                    mPartList.get(i).setGuideInit(false);
                }
                // Pushes the changed flags back so the widget redraws.
                partSelectView.setPartList(mPartList);
            }
        });
        resultDataReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.resetResult();
            }
        });
        processResetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancelTest();
            }
        });

        // The same debug flag decides whether the presenter's test path is enabled at all.
        if (Constants.debugEnabled) {
            presenter.enableTest();
            presenter.setEnabled(true);
        } else {
            presenter.disableTest();
            presenter.setEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_skin_test;
    }

    @Override
    public void onDeviceInit() {
        Logc.d("face skin test init!");
        partSelectDescribe.setText(getString(R.string.water_oil_device_select_part));
    }

    @Override
    public void onDeviceOffline() {
        Logc.d("face skin test offline!");
        lowPowerText.setVisibility(View.GONE);

        if (partList != null) {
            for (int i = 0; i < partList.size(); i++) {
                // Checked for each part. When the whole test is finished, every part shows offline
                // and loses its success flag. Otherwise only parts without a success go offline,
                // so completed parts keep their results.
                if (presenter.isTestFinished()) {
                    // 全部显示离线
                    partList.get(i).setDeviceOffline(true);
                    partList.get(i).setTestSuccess(false);
                } else {
                    // 设置未测试成功的为离线
                    partList.get(i).setDeviceOffline(!partList.get(i).isTestSuccess());
                }
                // 其他状态清空
                partList.get(i).setGuideInit(false);
                partList.get(i).setDeviceInit(false);
                partList.get(i).setDeviceTesting(false);
            }
            partSelectView.setPartList(partList);
        }
        offlineIcon.setVisibility(View.VISIBLE);
        partSelectDescribe.setText(getString(R.string.audio_skin_no_insert));
        showPartLayout();
        resultDataDesc.setVisibility(View.GONE);
        resultDataSkinType.setVisibility(View.GONE);
        resultDataReset.setVisibility(View.GONE);

        processResetLayout.setVisibility(View.GONE);

        // The progress line stays visible mid-test so partial progress remains shown while the
        // device is unplugged.
        if (presenter.isTestFinished()) {
            topLine.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDeviceOnline() {
        Logc.d("face skin test online!");
        // While a test is running, the in-progress status text is left untouched.
        if (!presenter.isTesting()) {
            partSelectDescribe.setText(getString(R.string.water_oil_device_select_part));
            showGuideOnFirstPending(); // 显示引导
        }
        offlineIcon.setVisibility(View.GONE);
    }

    @Override
    public void onNoBattery() {
        Logc.d("face skin test noBattery!");
        // The low-power warning is suppressed once every part has finished.
        if (!presenter.isTestFinished()) {
            lowPowerText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBattery() {
        Logc.d("face skin test battery!");
        lowPowerText.setVisibility(View.GONE);
    }

    @Override
    public void onTestStart() {
        Logc.d("face skin test start!");
        partSelectDescribe.setText(getString(R.string.water_oil_device_test_prepare));
    }

    @Override
    public void onInitFinish() {
        Logc.d("face skin test init finish!");
        // Names the part being measured, using the index set when its test started.
        partSelectDescribe.setText(getString(R.string.water_oil_device_test_start, partNames[currentPartIndex]));
    }

    @Override
    public void onInitFail() {
        Logc.d("face skin test init fail!");
        partSelectDescribe.setText(getString(R.string.water_oil_device_test_init_fail));
        showGuideOnFirstPending();
    }

    @Override
    public void onTestProcess() {
        Logc.d("face skin test process!");
        partSelectDescribe.setText(getString(R.string.water_oil_device_test_process, partNames[currentPartIndex]));
    }

    @Override
    public void onTestFail() {
        Logc.d("face skin test fail!");
        // In debug mode a failure unlocks manual part selection and moves the guide to the first
        // part without a success.
        if (Constants.debugEnabled) {
            partSelectDescribe.setText(getString(R.string.water_oil_device_test_again));
            showGuideOnFirstPending();
            updateProgress();
            tested = false;
            partSelectView.setReadOnly(tested);
        }
    }

    @Override
    public void onTestSuccess(WaterOilRunDataModel dataModel) {
        Logc.d("face skin test success!" + dataModel);
        if (!presenter.isTestFinished()) {
            partSelectDescribe.setText(getString(R.string.water_oil_device_test_success));
        }
        if (!tested) {
            tested = true;
            partSelectView.setReadOnly(tested);
        }

        // tested was set just above, so this branch always schedules the next part. Once every
        // part has succeeded, startFirstPendingPart finds no pending index and only refreshes the
        // widget.
        if (tested) { // 后续自动开始
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Constants.debugEnabled) {
                        startFirstPendingPart();
                    }
                }
            }, DELAY_MILLIS);
        } else {
            showGuideOnFirstPending();
        }
        // Recomputed from the success flags in partList, not from dataModel.
        updateProgress();
        VibrateUtil.vibrate2(mContext, 300L);
    }

    @Override
    public void onUploadSuccess(SkinAnalysisDataListModel responseDataModel) {
        Logc.d("face skin test upload success!" + responseDataModel);
        // A null response or disabled debug leaves the screen unchanged.
        if (responseDataModel != null && Constants.debugEnabled) {
            processResetLayout.setVisibility(View.GONE);
            resultDataDesc.setVisibility(View.VISIBLE);
            resultDataSkinType.setVisibility(View.VISIBLE);
            resultDataReset.setVisibility(View.VISIBLE);
            lowPowerText.setVisibility(View.GONE);
            // The result panel appears only after the presenter reports every part finished. The
            // first time, the bottom stub is inflated before it is shown.
            if (presenter.isTestFinished()) {
                if (firstUpload) {
                    firstUpload = false;
                    inflateResultBottom();
                    showResultLayout();
                } else {
                    showResultLayout();
                }
            }
            if (!TextUtils.isEmpty(responseDataModel.getSkinTypeName())) {
                resultDataSkinType.setText(responseDataModel.getSkinTypeName());
            }
            // Joins the dry/oil description and the tightness description, with a line break
            // before the second.
            StringBuilder sb = new StringBuilder();
            if (responseDataModel.getSkinTypeDesc() != null && !TextUtils.isEmpty(responseDataModel.getSkinTypeDesc().getDryOilTypeDesc())) {
                sb.append(responseDataModel.getSkinTypeDesc().getDryOilTypeDesc());
            }
            if (responseDataModel.getSkinTypeDesc() != null && !TextUtils.isEmpty(responseDataModel.getSkinTypeDesc().getTightTypeDesc())) {
                sb.append("\n");
                sb.append(responseDataModel.getSkinTypeDesc().getTightTypeDesc());
            }
            if (!TextUtils.isEmpty(sb.toString())) {
                skinTestResultType.setText(sb);
                skinTestResultType.setVisibility(View.VISIBLE);
                // The height is fixed to three lines before layout. The posted check then runs
                // after layout, when getLineCount() reflects the full text. For example, five
                // lines shows the expand control and truncates the text to three.
                skinTestResultType.setHeight(skinTestResultType.getLineHeight() * maxLines);
                skinTestResultType.post(new Runnable() {
                    @Override
                    public void run() {
                        int lineCount = skinTestResultType.getLineCount();
                        skinTestResultTypeOpen.setVisibility(lineCount > maxLines ? View.VISIBLE : View.GONE);
                        skinTestResultType.setMaxLines(maxLines);
                    }
                });
            } else {
                skinTestResultTypeOpen.setVisibility(View.GONE);
                skinTestResultType.setVisibility(View.GONE);
            }
            // Empty problem or guide text leaves the previous text in place instead of blanking
            // it.
            if (!TextUtils.isEmpty(responseDataModel.getSkinProblem())) {
                skinTestResultProblem.setText(responseDataModel.getSkinProblem());
            }
            if (!TextUtils.isEmpty(responseDataModel.getSkinGuide())) {
                skinTestResultGuide.setText(responseDataModel.getSkinGuide());
            }
        }
    }

    @Override
    public void onUploadFail(WaterOilRunDataModel errorDataModel) {
        Logc.d("face skin test upload fail!" + errorDataModel);
        if (Constants.debugEnabled) {
            // Shows the cancel layout and the reset action. INVISIBLE, rather than GONE, keeps the
            // space of the hidden result texts.
            processResetLayout.setVisibility(View.VISIBLE);
            partSelectDescribe.setText(getString(R.string.skin_test_upload_fail_prompt));
            resultDataDesc.setVisibility(View.INVISIBLE);
            resultDataSkinType.setVisibility(View.INVISIBLE);
            resultDataReset.setVisibility(View.VISIBLE);
            lowPowerText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReset() {
        Logc.d("face skin test reset!");
        partSelectDescribe.setText(getString(R.string.water_oil_device_select_part));
        topLine.setVisibility(View.INVISIBLE);
        processResetLayout.setVisibility(View.GONE);
        resultDataDesc.setVisibility(View.INVISIBLE);
        resultDataSkinType.setVisibility(View.INVISIBLE);
        resultDataReset.setVisibility(View.INVISIBLE);
        // Returns to the part layout and schedules a fresh automatic start after DELAY_MILLIS.
        showPartLayout();
        autoStartTest();
    }

    @Override
    public void onPartListChanged(ArrayList<PartSelectModel> list) {
        Logc.d("face skin test change status!");
        if (list != null) {
            // Keeps the presenter's list by reference. Later helper edits change this same list.
            partList = list;
            partSelectView.setPartList(list);
        }
    }

    @Override
    public void onDataChanged(SkinAnalysisDataListModel responseDataModel) {
        Logc.d("face skin test change!" + responseDataModel);
    }

    @Override
    public ArrayList<PartSelectModel> resetPartList() {
        // Works on the widget's current list. Every flag and reading is cleared, test data is
        // marked to show, and only the first part gets the guide. The same list is stored and
        // returned to the caller.
        ArrayList<PartSelectModel> partList = partSelectView.getPartList();
        for (int i = 0; i < partList.size(); i++) {
            partList.get(i).setGuideInit(false);
            partList.get(i).setDeviceInit(false);
            partList.get(i).setDeviceOffline(false);
            partList.get(i).setDeviceTesting(false);
            partList.get(i).setPartSelect(false);
            partList.get(i).setElasticityStatus(false);
            partList.get(i).setTesting(false);
            partList.get(i).setShowTestData(true);
            partList.get(i).setShowElasticityData(false);
            partList.get(i).setTestSuccess(false);
            partList.get(i).setWaterData(0);
            partList.get(i).setOilData(0);
            partList.get(i).setElasticityData(0);
            if (i == 0) {
                partList.get(i).setGuideInit(true);
            }
        }
        partSelectView.setPartList(partList);
        this.partList = partList;
        return partList;
    }

    private void autoStartTest() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Constants.debugEnabled) {
                    // Locks manual selection before starting, so a tap cannot start a second part
                    // during the automatic run.
                    tested = true;
                    partSelectView.setReadOnly(tested);
                    startFirstPendingPart();
                }
            }
        }, DELAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // A null token removes every pending runnable, so no delayed start touches views or
            // the presenter after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void startFirstPendingPart() {
        if (partList != null) {
            // The list size acts as a "none found" marker. For example, success flags [true,
            // false, false] give pos 1, and all true leave pos at the size, so no test starts.
            int pos = partList.size();
            for (int i = 0; i < partList.size(); i++) {
                // Offline flags are cleared on every part, not only the part chosen.
                partList.get(i).setDeviceOffline(false);
                if (!partList.get(i).isTestSuccess() && i < pos) {
                    pos = i;
                }
            }
            if (pos != partList.size()) {
                partList.get(pos).setGuideInit(false);
                partList.get(pos).setDeviceInit(true);
                partList.get(pos).setDeviceTesting(false);
                partList.get(pos).setTesting(true);
                currentPartIndex = pos;
                presenter.startTest(Utils.toAudioPartCode(pos));
            }
            partSelectView.setPartList(partList);
        }
    }

    /**
     * Runs the same search as startFirstPendingPart but only sets the guide flag. Guide flags
     * already set on other parts are left as they are.
     */
    private void showGuideOnFirstPending() {
        if (partList != null) {
            int pos = partList.size();
            for (int i = 0; i < partList.size(); i++) {
                partList.get(i).setDeviceOffline(false);
                if (!partList.get(i).isTestSuccess() && i < pos) {
                    pos = i;
                }
            }
            if (pos != partList.size()) {
                partList.get(pos).setGuideInit(true);
            }
            partSelectView.setPartList(partList);
        }
    }

    private void updateProgress() {
        if (partList != null) {
            int count = 0;
            for (int i = 0; i < partList.size(); i++) {
                if (partList.get(i).isTestSuccess()) {
                    count++;
                }
            }
            // Each successful part adds 0.2, so three successes animate to 0.6. With no successes
            // the bar is left unchanged.
            if (count != 0) {
                topLine.animateToPercent(0.2f * count, 300L);
                topLine.setVisibility(View.VISIBLE);
            }
        }
    }

    private void inflateResultBottom() {
        resultBottomStub = (ViewStub) findView(R.id.layout_face_skin_test_result_bottom);
        // Inflation replaces the stub in the hierarchy, so the child views can be looked up only
        // after this call.
        resultBottomStub.inflate();
        skinTestResultType = (TextView) findView(R.id.skin_test_result_type);
        skinTestResultTypeOpen = (TextView) findView(R.id.skin_test_result_type_open);
        skinTestResultProblem = (TextView) findView(R.id.skin_test_result_problem);
        skinTestResultGuide = (TextView) findView(R.id.skin_test_result_guide);

        skinTestResultTypeOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the three-line cap and hides the control, so the text stays expanded
                // until the cap is applied again.
                skinTestResultType.setMaxLines(Integer.MAX_VALUE);
                skinTestResultTypeOpen.setVisibility(View.GONE);
            }
        });
    }

    private void showResultLayout() {
        partSelectDescribe.setVisibility(View.GONE);
        if (resultBottomStub != null) {
            // After inflation, ViewStub.setVisibility applies to the inflated layout.
            resultBottomStub.setVisibility(View.VISIBLE);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) resultFrame.getLayoutParams();
        // Places the result frame below the part-select layout.
        params.addRule(RelativeLayout.BELOW, R.id.layout_face_skin_test_part_select);
        resultFrame.setLayoutParams(params);
        resultFrame.setVisibility(View.VISIBLE);
    }

    private void showPartLayout() {
        partSelectDescribe.setVisibility(View.VISIBLE);
        if (resultBottomStub != null) {
            resultBottomStub.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) resultFrame.getLayoutParams();
        // removeRule exists only from API 17. On older versions the BELOW rule set by
        // showResultLayout stays in place.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            params.removeRule(RelativeLayout.BELOW);
        }
        resultFrame.setLayoutParams(params);
        resultFrame.setVisibility(View.VISIBLE);
    }

    @Override
    protected void registerRxBus() {
        super.registerRxBus();
        // A device-insert event on the bus schedules the same delayed automatic start used after
        // creation and reset.
        RxBus.getInstance().register("AUDIO_SKIN_INSERT", new Action1<Object>() {
            @Override
            public void call(Object o) {
                autoStartTest();
            }
        }, getClass());
    }
}
