/*
 * Charts one device's water and oil readings per skin part over a date range, with subclasses
 * supplying the period length, the chart views, the drawing strategy and the data request. The
 * chart views are built and added to their layouts, the part selector is filled, and the
 * previous/next buttons and part clicks are wired to abstract hooks. Subclasses keep startDate,
 * endDate and partType current and pass loaded data to showChartData. initListeners is run again
 * whenever a SKIN_TEST_SUCCESS event arrives on RxBus, which resets the part selection.
 */
package com.calsalio.audioskin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.common.BaseFragment;
import com.calsalio.audioskin.common.Constants;
import com.calsalio.audioskin.common.NotProguard;
import com.calsalio.audioskin.common.Utils;
import com.calsalio.audioskin.common.WeakHandler;
import com.calsalio.audioskin.common.baseadapter.absListView.HelperAdapter;
import com.calsalio.audioskin.common.baseadapter.absListView.HelperHolder;
import com.calsalio.audioskin.mode.PartData;
import com.calsalio.audioskin.widget.HorizontalLinearView;
import com.calsalio.audioskin.widget.chart.IWaterOilChart;
import com.calsalio.basic.base.RxBus;

import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.view.AbstractChartView;

import rx.functions.Action1;

/**
 * 水油弹性展示界面
 */
public abstract class WaterOilBaseFragment extends BaseFragment {

    /**
     * Used by showChartData and must be non-null by then; set from createWaterOilChart in
     * initListeners, and subclass initListeners then replace it with their own instance.
     */
    protected IWaterOilChart chart;
    protected AbstractChartView waterChart;
    protected AbstractChartView oilChart;
    protected AbstractChartView elasticityChart;
    /**
     * Read in onCreate from the activity intent extra "device_id"; subclasses send it as the
     * deviceId request parameter.
     */
    protected String deviceId;
    /**
     * Range bounds as strings in dateFormat; the day subclass only reads startDate.
     */
    protected String startDate;
    protected String endDate;
    /**
     * Sent as the "part" request parameter; it is Utils.toAudioPartCode of the selector position,
     * and initListeners sets it to the code for position 0.
     */
    protected int partType;
    /**日历显示控件*/
    protected TextView dateText;
    /**部位选择控件*/
    private HorizontalLinearView partSelector;
    private SkinPartAdapter partAdapter;
    private LinearLayout waterLayout;
    private LinearLayout oilLayout;
    private LinearLayout elasticityLayout;
    /**进入下一页按钮*/
    private ImageView addButton;
    /**进入前一页按钮*/
    private ImageView reduceButton;
    protected final String dateFormat = "yyyy-M-d";
    /**
     * Position the part listener last acted on; initListeners sets it to -1 so that the first
     * click is handled even for position 0.
     */
    private int lastSelectedIndex = -1;
    private boolean firstStart = true;
    private WeakHandler handler = new WeakHandler();
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            loadData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceId = getActivity().getIntent().getStringExtra("device_id");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the first start hides the next-period button, because the screen opens on the
        // current period; later restarts keep whatever visibility navigation has set.
        if (firstStart) {
            setAddVisible(false);
            firstStart = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending refreshTask so loadData cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 设置日历显示的日期
     *
     * @param date
     */
    protected void setDateText(String date) {
        // Dashes become slashes before tildes become dashes; in the other order the new dashes
        // would also turn into slashes. For example "yyyy-M-d  ~  yyyy-M-d" shows as "yyyy/M/d  -
        // yyyy/M/d". dateText must already have been found in initViews.
        if (date.contains("-")) {
            date = date.replaceAll("-", "/");
        }
        if (date.contains("~")) {
            date = date.replaceAll("~", "-");
        }
        dateText.setText(date);
    }

    /**
     * 设置日历添加按钮的显示状态
     *
     * @param visible true：显示;false：不显示
     */
    protected void setAddVisible(boolean visible) {
        addButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.cb_wateroil_recod_layout;
    }

    @Override
    protected void initViews(View view) {
        dateText = (TextView) view.findViewById(R.id.day_current_time);
        reduceButton = (ImageView) view.findViewById(R.id.day_reduce);
        addButton = (ImageView) view.findViewById(R.id.day_add);
        partSelector = (HorizontalLinearView) findChildView(view, R.id.select_part_layout);
        waterLayout = (LinearLayout) findChildView(view, R.id.water_layout);
        oilLayout = (LinearLayout) findChildView(view, R.id.oil_layout);
        elasticityLayout = (LinearLayout) findChildView(view, R.id.elasticity_layout);
        // createChart may return null, and a null chart is simply not added to its layout.
        waterChart = createChart();
        oilChart = createChart();
        elasticityChart = createChart();
        if (waterChart != null) {
            waterLayout.addView(waterChart);
        }
        if (oilChart != null) {
            oilLayout.addView(oilChart);
        }
        if (elasticityChart != null) {
            elasticityLayout.addView(elasticityChart);
        }
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        // Every SKIN_TEST_SUCCESS event reruns initListeners, which resets the part selection; the
        // subclass overrides also go back to the current period and reload. The registration is
        // keyed by getClass().
        RxBus.getInstance().register("SKIN_TEST_SUCCESS",new Action1<Object>() {
            @Override
            public void call(Object o) {
                initListeners();
            }
        },getClass());
    }

    @Override
    protected void initListeners() {
        // The elasticity row is hidden each time, so elasticityChart is built but stays out of
        // view.
        findView(R.id.elasticity_rl).setVisibility(View.GONE);
        findView(R.id.elasticity_msg_txt).setVisibility(View.GONE);
        elasticityLayout.setVisibility(View.GONE);
        chart = createWaterOilChart();
        // Writes the shared static index back to 0, so setUserVisibleHint replays the first part
        // after a reset.
        Constants.selectedDeviceIndex = 0;
        lastSelectedIndex = -1;
        partType = Utils.toAudioPartCode(0);
        String[] arr = context.getResources().getStringArray(R.array.skin_part_arr);
        partAdapter = new SkinPartAdapter(context);
        partAdapter.setListAll(Arrays.asList(arr));
        // Highlights position 0 to match the partType set above.
        partAdapter.setSelectedIndex(0);
        partSelector.setAdapter(partAdapter);
    }

    @Override
    protected void initData() {
        reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrevious();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNext();
            }
        });
        partSelector.setOnItemClickListener(new HorizontalLinearView.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, String data, int position) {
                // The shared index is stored even on a repeat click; the reload below runs only
                // when the position changes.
                Constants.selectedDeviceIndex = position;
                if (lastSelectedIndex != position) {
                    partType = Utils.toAudioPartCode(position);
                    partAdapter.setSelectedIndex(position);
                    partSelector.refresh();
                    onPartSelected(data, position);
                    lastSelectedIndex = position;
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only when the fragment is resumed and becoming visible; it replays the part index
        // held in the shared static field, and -1 means there is nothing to replay.
        if (isResumed() && isVisibleToUser) {
            if (Constants.selectedDeviceIndex != -1)
                partSelector.clickItem(Constants.selectedDeviceIndex);
        }
    }

    protected abstract void onPartSelected(String partName, int position);

    protected abstract void showNext();

    protected abstract void showPrevious();

    protected abstract AbstractChartView createChart();

    @NotProguard
    protected abstract void loadData();

    protected abstract boolean isHistoryMode();

    protected abstract IWaterOilChart createWaterOilChart();

    /**
     * 部分选择适配器
     */
    private class SkinPartAdapter extends HelperAdapter<String> {

        private int selectedIndex = -1;

        public SkinPartAdapter(Context context) {
            super(context, R.layout.item_skin_part);
        }

        @Override
        public void convert(HelperHolder holder, int position, String mode) {
            holder.setText(R.id.skin_camera_part_name, mode);
            // Selected state is set on every bind, true only for selectedIndex; with the initial
            // -1 no row is highlighted.
            if (selectedIndex == position) {
                holder.getView(R.id.skin_camera_part_name).setSelected(true);
            } else {
                holder.getView(R.id.skin_camera_part_name).setSelected(false);
            }
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
    }

    protected void showChartData(List<PartData> partDataList) {
        // Fails loudly rather than drawing when no IWaterOilChart has been set.
        if (chart == null) {
            throw new RuntimeException("please create IWaterOilChart!!!");
        }
        // Water and oil are drawn from the same list, each into its own chart view, with startDate
        // as the reference date.
        chart.drawWater(waterChart, partDataList, startDate);
        chart.drawOil(oilChart, partDataList, startDate);
    }

    protected void scheduleRefresh() {
        // Removing the pending task first makes calls less than 300 ms apart collapse into a
        // single loadData, 300 ms after the last call.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 300);
    }
}
