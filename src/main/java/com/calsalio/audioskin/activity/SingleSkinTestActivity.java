/*
 * Runs a single-area skin test screen that measures water, oil and elasticity. The user picks a
 * body part from a horizontal list, and the inherited presenter runs the test on the device. The
 * presenter reports back through callbacks: online/offline, battery, init, process, success,
 * upload and reset. Each callback sets the progress bar, scan view, offline icon and description
 * text to match that stage. clickEnabled stops a second part click until a callback releases it,
 * and selectedPart indexes partNames for every prompt. Result panels live in two ViewStubs that
 * are inflated on the first finished upload and only shown or hidden after that.
 */
package com.calsalio.audioskin.activity;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.adapter.SkinPartSelectAdapter;
import com.calsalio.audioskin.common.Constants;
import com.calsalio.audioskin.common.Utils;
import com.calsalio.audioskin.common.VibrateUtil;
import com.calsalio.audioskin.mode.PartSelectModel;
import com.calsalio.audioskin.mode.SkinAnalysisDataListModel;
import com.calsalio.audioskin.mode.SkinPartSelectModel;
import com.calsalio.audioskin.mode.WaterOilRunDataModel;
import com.calsalio.audioskin.widget.SkinScanView;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.ui.sdk.CommonTopBar;
import com.zhouyou.view.segmentedbar.Segment;
import com.zhouyou.view.segmentedbar.SegmentedBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * presenter, deviceId, deviceModel, mContext, findView and jumpToTarget are not declared here and
 * come from BaseSkinTestActivity; the overridden on* methods are the presenter's callbacks into
 * this screen.
 */
public class SingleSkinTestActivity extends BaseSkinTestActivity {
    private RecyclerView partSelectView;
    private ProgressBar progressBar;
    private SkinScanView scanView;
    private ImageView offlineIcon;
    private TextView processDescribe;
    private TextView processReset;
    private TextView lowPowerText;
    private ViewStub resultDataStub;
    private TextView resultTypePart, resultTypeName, resultReset;
    private LinearLayout resultSegmentedLayout;
    private TextView resultSegmentedDesc;
    private ViewStub resultBottomStub;
    private LinearLayout resultTypeLayout;
    private TextView   resultProblem;
    private TextView  resultGuide;

    /**
     * Stays true until inflateResultViews has run; while true, resultDataStub, resultBottomStub
     * and all result text views are still null.
     */
    private boolean resultStubsPending = true;
    private SkinPartSelectAdapter partAdapter;
    /**
     * Index of the clicked part, used both for the adapter highlight and as the index into
     * partNames for prompt and result texts; starts at 0 before any click.
     */
    private int selectedPart = 0;
    /**
     * Field copy of the part names so the callbacks can format prompts; the local array of the
     * same name in initSkin shadows it and is used only to build the list models.
     */
    private String[] partNames;

    /**
     * Gates part clicks: a click sets it false, and onDeviceInit, onDeviceOnline, onTestFail,
     * onUploadSuccess and onUploadFail set it true again; onReset sets it false.
     */
    private boolean clickEnabled = true;
    private List<SkinPartSelectModel> partModels = new ArrayList<>();

    /**
     * Type codes for addSegmentedBar; being final with constant initialisers makes them constant
     * variables, which the switch needs for its case labels.
     */
    private final int waterType = 1;
    private final int oilType = 2;
    private final int elasticityType = 3;
    private CommonTopBar topBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and the adapter must exist before the presenter is configured and the device
        // initialised, because presenter callbacks write to these views.
        initSkin();
        // Single-test mode is set before initDevice so the device starts up in that mode.
        presenter.setSingleTest(true);
        presenter.initDevice();
    }

    protected void initSkin() {
        topBar = findViewById(R.id.common_top_bar);
        topBar.setTitle(getString(R.string.skin_detection_water_oil_test));
        topBar.setUpNavigateMode();
        topBar.setIsTint(true);
        // Opens the water/oil record list with the same "device_id" and "deviceModel" keys this
        // screen was started with.
        topBar.setRightImage(R.mipmap.skin_test_record, new View.OnClickListener() {
            @Override public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("device_id", deviceId);
                bundle.putSerializable("deviceModel", deviceModel);
                jumpToTarget(WaterOilRecordActivity.class, bundle);
            }
        });

        //ui
        partSelectView = findView(R.id.single_skin_test_part_select);
        progressBar = findView(R.id.single_skin_test_process_icon);
        scanView = findView(R.id.single_skin_test_testing_icon);
        scanView.setZOrderOnTop(true);
        offlineIcon = findView(R.id.single_skin_test_offline_icon);
        processDescribe = findView(R.id.single_skin_test_process_describe);
        processReset = findView(R.id.single_skin_test_process_reset);
        lowPowerText = findView(R.id.single_skin_test_low_power);
        lowPowerText.setText(getString(R.string.water_oil_audio_device_test_low_power));

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        partSelectView.setLayoutManager(manager);
        partSelectView.setItemAnimator(new DefaultItemAnimator());
        // Shadows the partNames field; the field is filled from the same array further down.
        String[] partNames =
                getResources().getStringArray(R.array.single_part_select_name);
        TypedArray partIcon =
                getResources().obtainTypedArray(R.array.single_part_select_icon);
        // Models are built only when the name and icon arrays have equal length; otherwise the
        // list stays empty and no part can be clicked. A missing icon id falls back to 0.
        if (partNames.length == partIcon.length()) {
            for (int i = 0; i < partNames.length; i++) {
                partModels.add(new SkinPartSelectModel().setPartIconId(
                        partIcon.getResourceId(i, 0)).setPartName(partNames[i]));
            }
        }
        // The TypedArray is recycled once all icon ids have been copied into the models.
        partIcon.recycle();

        partAdapter = new SkinPartSelectAdapter(mContext, partModels);
        partAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override public void onItemClick(View view, Object item, int position) {
                onPartClick(view, (SkinPartSelectModel) item, position);
            }

            // Starts a test only in debug-enabled builds and only while clickEnabled. It locks
            // further clicks, stores the position for the prompts, highlights the item, and passes
            // the presenter the part code that Utils.toAudioPartCode maps from the list position.
            public void onPartClick(View view, SkinPartSelectModel item, int position) {
                if (Constants.debugEnabled && clickEnabled) {
                    clickEnabled = false;
                    selectedPart = position;
                    partAdapter.setSelectedIndex(position);
                    presenter.startTest(Utils.toAudioPartCode(position));
                }
            }
        });
        partSelectView.setAdapter(partAdapter);

        this.partNames = getResources().getStringArray(R.array.single_part_select_name);
        // The reset button cancels the running test through the presenter.
        processReset.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                presenter.cancelTest();
            }
        });
        // The same debug flag that gates part clicks also decides whether the presenter's test is
        // enabled.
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
        return R.layout.activity_single_skin_test;
    }

    /**
     * Left empty: the part list is fixed from resources in initSkin.
     */
    @Override public void onPartListChanged(ArrayList<PartSelectModel> parts) {

    }

    /**
     * Idle state after device init; INVISIBLE keeps the progress bar's layout space, while GONE on
     * the other views removes theirs.
     */
    @Override public void onDeviceInit() {
        clickEnabled = true;
        progressBar.setVisibility(View.INVISIBLE);
        scanView.setVisibility(View.GONE);
        offlineIcon.setVisibility(View.GONE);
        processReset.setVisibility(View.GONE);

        processDescribe.setText(getString(R.string.water_oil_device_select_part));
    }

    @Override
    public void onDeviceOffline() {
        Logc.d("single skin test offline!");
        // Offline state: only the offline icon is shown, the highlight is cleared with -1, and a
        // cover view is shown over the part list.
        lowPowerText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        scanView.setVisibility(View.GONE);
        offlineIcon.setVisibility(View.VISIBLE);
        processReset.setVisibility(View.GONE);
        partAdapter.setSelectedIndex(-1);
        findView(R.id.single_skin_test_part_select_cover).setVisibility(View.VISIBLE);
        processDescribe.setText(getString(R.string.audio_skin_no_insert));
        offlineIcon.setImageResource(R.mipmap.audio_skin_single_extract);
        // The stubs are null until the first result is inflated, hence the checks; after
        // inflation, ViewStub.setVisibility applies to the inflated layout.
        if (resultBottomStub != null) {
            resultBottomStub.setVisibility(View.GONE);
        }
        if (resultDataStub != null) {
            resultDataStub.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeviceOnline() {
        Logc.d("single skin test online!");
        clickEnabled = true;
        // A test in progress keeps its progress bar and description; only the idle prompt is
        // restored when no test is running.
        if (!presenter.isTesting()) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        scanView.setVisibility(View.GONE);
        offlineIcon.setVisibility(View.GONE);
        findView(R.id.single_skin_test_part_select_cover).setVisibility(View.GONE);
        if (!presenter.isTesting()) {
            processDescribe.setText(getString(R.string.water_oil_device_select_part));
        }
    }

    @Override public void onNoBattery() {
        Logc.d("single skin test noBattery!");
        // The low-power warning is not shown once the test has finished.
        if (!presenter.isTestFinished()) {
            lowPowerText.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onBattery() {
        Logc.d("single skin test battery!");
        lowPowerText.setVisibility(View.GONE);
    }

    @Override
    public void onTestStart() {
        Logc.d("single skin test start!");
        // Old results are hidden only when the stubs were already inflated; before that the stub
        // fields are null.
        if (!resultStubsPending) {
            resultDataStub.setVisibility(View.GONE);
            resultBottomStub.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.VISIBLE);
        scanView.setVisibility(View.GONE);
        offlineIcon.setVisibility(View.GONE);
        processReset.setVisibility(View.GONE);
        processDescribe.setText(getString(R.string.water_oil_device_test_prepare));
    }

    @Override
    public void onInitFinish() {
        Logc.d("single skin test init finish!");
        progressBar.setVisibility(View.VISIBLE);
        scanView.setVisibility(View.GONE);
        offlineIcon.setVisibility(View.GONE);
        // Formats the start prompt with the stored part name, for example partNames[0] after a
        // click on the first item.
        processDescribe.setText(
                getString(R.string.water_oil_device_test_start, partNames[selectedPart]));
    }

    @Override
    public void onInitFail() {
        Logc.d("single skin test init fail!");
        progressBar.setVisibility(View.INVISIBLE);
        scanView.setVisibility(View.GONE);
        offlineIcon.setVisibility(View.GONE);
        processDescribe.setText(
                getString(R.string.water_oil_device_test_init_fail));
        // Clears the list highlight; clickEnabled is not changed here.
        partAdapter.setSelectedIndex(-1);
    }

    @Override
    public void onTestProcess() {
        Logc.d("single skin test process!");
        progressBar.setVisibility(View.GONE);
        scanView.setVisibility(View.VISIBLE);
        offlineIcon.setVisibility(View.GONE);
        processDescribe.setText(
                getString(R.string.water_oil_device_test_process, partNames[selectedPart]));
    }

    @Override
    public void onTestFail() {
        Logc.d("single skin test fail!");
        // Clicks are re-enabled in every build, but the UI is reset to the retry prompt only when
        // debug is enabled.
        clickEnabled = true;
        if (Constants.debugEnabled) {
            progressBar.setVisibility(View.INVISIBLE);
            scanView.setVisibility(View.GONE);
            offlineIcon.setVisibility(View.GONE);
            processDescribe.setText(
                    getString(R.string.water_oil_device_test_again));
            partAdapter.setSelectedIndex(-1);
        }
    }

    @Override public void onTestSuccess(WaterOilRunDataModel runData) {
        Logc.d("single skin test success!" + runData);
        // Feedback is given only when the network is available: the progress bar and offline icon
        // are hidden and a 300 ms vibration is sent through VibrateUtil.
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            progressBar.setVisibility(View.GONE);
            offlineIcon.setVisibility(View.GONE);
            VibrateUtil.vibrate2(mContext, 300L);
        }
    }

    @Override
    public void onUploadSuccess(SkinAnalysisDataListModel skinAnalysisData) {
        Logc.d("single skin test upload success!" + skinAnalysisData);
        clickEnabled = true;
        // Clicks are re-enabled before this early return, so a null result or a non-debug build
        // still unlocks the part list.
        if (skinAnalysisData == null || !Constants.debugEnabled) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        scanView.setVisibility(View.GONE);
        offlineIcon.setVisibility(View.GONE);
        if (presenter.isTestFinished()) {
            // The first finished upload inflates both stubs and clears the pending flag, so later
            // uploads take the else branch and only show the existing panels.
            if (resultStubsPending && resultDataStub == null && resultBottomStub == null) {
                resultStubsPending = false;
                inflateResultViews();
                resultDataStub.setVisibility(View.VISIBLE);
                resultBottomStub.setVisibility(View.VISIBLE);
            } else {
                resultDataStub.setVisibility(View.VISIBLE);
                resultBottomStub.setVisibility(View.VISIBLE);
            }
        }
        // Bars are rebuilt on each upload so that results do not stack up in the layout.
        resultSegmentedLayout.removeAllViews();
        if (!TextUtils.isEmpty(skinAnalysisData.getWater())) {
            addSegmentedBar(waterType, skinAnalysisData.getWater());
        }
        if (!TextUtils.isEmpty(skinAnalysisData.getOil())) {
            addSegmentedBar(oilType, skinAnalysisData.getOil());
        }

        if (!TextUtils.isEmpty(skinAnalysisData.getElasticity())) {
            // The elasticity bar is added only above 0.1: for example "0.05" is skipped and "4.2"
            // is shown. A non-numeric string makes parseFloat throw NumberFormatException.
            float elasticity = Float.parseFloat(skinAnalysisData.getElasticity());
            if (elasticity > 0.1f) {
                addSegmentedBar(elasticityType, skinAnalysisData.getElasticity());
            }
        }
        // The area rank is shown with "%" appended, for example 35 becomes "35%".
        resultSegmentedDesc.setText(getString(R.string.single_skin_test_result_desc,
                partNames[selectedPart], skinAnalysisData.getSkinAreaRank() + "%"));
        resultTypePart.setText(getString(R.string.skin_type_part_prompt, partNames[selectedPart]));
        // Empty fields leave the previous text in place, so a later result without a type name
        // still shows the earlier one.
        if (!TextUtils.isEmpty(skinAnalysisData.getSkinTypeName())) {
            resultTypeName.setText(skinAnalysisData.getSkinTypeName());
        }
        if (!TextUtils.isEmpty(skinAnalysisData.getSkinProblem())) {
            resultProblem.setText(skinAnalysisData.getSkinProblem());
        }
        if (!TextUtils.isEmpty(skinAnalysisData.getSkinGuide())) {
            resultGuide.setText(skinAnalysisData.getSkinGuide());
        }
    }

    @Override
    public void onUploadFail(WaterOilRunDataModel runData) {
        Logc.d("single skin test upload fail!" + runData);
        clickEnabled = true;
        if (!Constants.debugEnabled) {
            return;
        }
        // Upload failure shows the offline icon and the reset button so the user can cancel
        // through processReset.
        progressBar.setVisibility(View.GONE);
        scanView.setVisibility(View.GONE);
        offlineIcon.setVisibility(View.VISIBLE);
        processReset.setVisibility(View.VISIBLE);
        processDescribe.setText(getString(R.string.skin_test_upload_fail_prompt));
    }

    @Override
    public ArrayList<PartSelectModel> resetPartList() {
        // Returns null: this screen keeps no resettable part list.
        return null;
    }

    @Override
    public void onReset() {
        // Returns to the select-part prompt and hides both result panels; clicks stay locked until
        // a callback sets clickEnabled again.
        Logc.d("single skin test reset!");
        clickEnabled = false;
        progressBar.setVisibility(View.INVISIBLE);
        scanView.setVisibility(View.GONE);
        offlineIcon.setVisibility(View.GONE);
        processDescribe.setText(
                getString(R.string.water_oil_device_select_part));
        resultDataStub.setVisibility(View.GONE);
        resultBottomStub.setVisibility(View.GONE);
    }

    /**
     * Inflates both stubs, then looks up the result views from the activity, so the stubs must be
     * inflated before the finds. The skin-type row is hidden.
     */
    private void inflateResultViews() {
        resultDataStub = findView(R.id.layout_single_skin_test_result_data_show);
        resultDataStub.inflate();
        resultBottomStub = findView(R.id.layout_single_skin_test_result_bottom);
        resultBottomStub.inflate();

        resultTypePart = findView(R.id.single_skin_test_result_data_type_part);
        resultTypeName = findView(R.id.single_skin_test_result_data_type_name);
        resultReset = findView(R.id.single_skin_test_result_data_reset);
        resultSegmentedLayout = findView(R.id.single_skin_test_result_data_segmented);
        resultSegmentedDesc = findView(R.id.single_skin_test_result_data_segmented_desc);
        resultTypeLayout = findView(R.id.skin_test_result_type_lin);

        resultProblem= findView(R.id.skin_test_result_problem);

        resultGuide= findView(R.id.skin_test_result_guide);
        resultTypeLayout.setVisibility(View.GONE);

        // The reset link inside the result panel asks the presenter to reset the result.
        resultReset.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                presenter.resetResult();
            }
        });
    }

    @Override
    public void onDataChanged(SkinAnalysisDataListModel skinAnalysisData) {
        Logc.d("single skin test change!" + skinAnalysisData);
    }

    /**
     * Builds one result row for the given type code and value string and appends it to
     * resultSegmentedLayout; the row is inflated with no parent and then added.
     */
    private void addSegmentedBar(int type, String value) {
        View segmentedLayout = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_single_skin_test_result_segmented, null);
        // segmentedProgress and segmentedBar are looked up by the same id in the same row; the
        // value is set on the first and the segments on the second.
        SegmentedBarView segmentedProgress = findView(segmentedLayout,
                R.id.single_skin_test_result_segmented_bar);
        resultSegmentedLayout.addView(segmentedLayout);
        ImageView segmentedIcon = segmentedLayout.findViewById(
                R.id.single_skin_test_result_segmented_icon);
        TextView segmentedType = segmentedLayout.findViewById(
                R.id.single_skin_test_result_segmented_type);
        TextView segmentedTypeValue = segmentedLayout.findViewById(
                R.id.single_skin_test_result_segmented_type_value);
        SegmentedBarView segmentedBar =
                segmentedLayout.findViewById(R.id.single_skin_test_result_segmented_bar);

        // Each case parses the value, sets icon, label and text, then splits the 0 to 100 bar into
        // coloured segments with description texts.
        switch (type) {
            case waterType:
                float value0 = Float.parseFloat(value);
                segmentedProgress.setValue(value0);
                segmentedIcon.setImageResource(R.mipmap.single_skin_test_water_icon);
                segmentedType.setText(
                        getString(R.string.skin_analysis_water));
                // Example: "52" gives value 52, which lies in the 40 to 60 segment, and the text
                // reads "52%".
                segmentedTypeValue.setText(value + "%");

                int[] color0 = new int[]{Color.parseColor("#00e4ff"), Color.parseColor("#00aeff"),
                        Color.parseColor("#0172ff")};
                ArrayList<Segment> segments0 = new ArrayList<>();
                segments0.add(new Segment(0, 40, "", color0[0]).setTag("00")
                        .setDescriptionText(getString(R.string.skin_less_water)));
                segments0.add(new Segment(40, 60, "", color0[1]).setTag("40%&60%")
                        .setDescriptionText(getString(R.string.skin_normal)));
                segments0.add(new Segment(60, 100, "", color0[2]).setTag("99.9%")
                        .setDescriptionText(getString(R.string.skin_wet)));

                segmentedBar.setSegments(segments0);
                break;

            case oilType:
                float value1 = Float.parseFloat(value);
                segmentedProgress.setValue(value1);
                segmentedIcon.setImageResource(R.mipmap.single_skin_test_oil_icon);
                segmentedType.setText(
                        getString(R.string.skin_analysis_oil));
                // Example: "18" gives 18, which lies in the 15 to 25 segment, shown as "18%".
                segmentedTypeValue.setText(value + "%");
                int[] color1 = new int[]{Color.parseColor("#a8db62"), Color.parseColor("#8bc93a"),
                        Color.parseColor("#72ab2a")};
                ArrayList<Segment> segments1 = new ArrayList<>();
                segments1.add(new Segment(0, 15, "", color1[0]).setTag("00")
                        .setDescriptionText(getString(R.string.skin_less_oil)));
                segments1.add(new Segment(15, 25, "", color1[1]).setTag("15%&25%")
                        .setDescriptionText(getString(R.string.skin_normal)));
                segments1.add(new Segment(25, 100, "", color1[2]).setTag("99.9%")
                        .setDescriptionText(getString(R.string.skin_oil_prone)));
                segmentedBar.setSegments(segments1);

                break;
            case elasticityType:
                // elasticity is reported on a 0-10 scale, the bar runs 0-100
                float value2 = Float.parseFloat(value) * 10;
                // Example: "4.2" becomes 42 on the bar, inside the 37 to 100 segment, while the
                // text shows the raw "4.2" without "%".
                segmentedProgress.setValue(value2);
                segmentedIcon.setImageResource(R.mipmap.single_skin_test_elasticity_icon);
                segmentedType.setText(
                        getString(R.string.skin_analysis_elasticity));
                segmentedTypeValue.setText(value);

                int[] color2 = new int[]{Color.parseColor("#fa87d2"), Color.parseColor("#f05ca6")};
                ArrayList<Segment> segments2 = new ArrayList<>();
                segments2.add(new Segment(0, 37, "", color2[0]).setTag("00")
                        .setDescriptionText(getString(R.string.skin_less_elasticity)));
                segments2.add(new Segment(37, 100, "", color2[1]).setTag("3.7&9.9")
                        .setDescriptionText(getString(R.string.skin_elasticity_compact)));
                segmentedBar.setSegments(segments2);

                break;
            // An unknown type code leaves the row with its layout defaults, but the row has
            // already been added to the layout.
            default:
                break;
        }
    }
}
