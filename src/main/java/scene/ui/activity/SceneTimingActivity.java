/*
 * Lets the user choose a time of day on an hour wheel and a minute wheel and tick weekdays in a
 * list, then hands both back to the calling screen as an activity result. The caller passes a time
 * as "HH:mm" and the days as a comma-separated list of weekday indexes, and the result uses the
 * same two formats. initData reads the extras, fills the wheels and selects the passed or current
 * time. initEvent uses weekdayArr and the list view that initData sets up, so it must run after
 * initData. The Save title button then builds the result from the wheel selections and repeatList.
 */
package scene.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.calsalio.hisap.R;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.divider.HorizontalDividerItemDecoration;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.ui.sdk.CommonToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import scene.adapter.SelectListAdapter;
import scene.ui.widget.wheelview.ArrayWheelAdapter;
import scene.ui.widget.wheelview.WheelView;

public class SceneTimingActivity extends BaseActivity {

    private WheelView mWheelHour;
    private WheelView mWheelMins;

    /**
     * One flag per weekday at the same index as weekdayArr, where 1 means ticked and 0 means not;
     * initEvent fills it with zeros first so that later set calls have an index to write to.
     */
    private List<Integer> repeatList = new ArrayList<>();
    private String[] weekdayArr;

    private XRecyclerView mListRepetition;
    private SelectListAdapter mRepeatAdapter;

    /**
     * Time as "HH:mm", e.g. "07:30"; it is replaced on Save by the wheel selections.
     */
    private String timePoint;
    /**
     * Weekday indexes joined by commas, e.g. "0,2,", matching positions in weekdayArr.
     */
    private String repetition;
    private int mPosition;//在当前列表的位置
    /**
     * Like mPosition, read from the extras and put back unchanged into the result so the caller
     * can tell which entry was edited.
     */
    private int mChildPosition;

    /**
     * Sends no position extras, so initData falls back to 0 for both; request code 4 matches the
     * result code set on Save.
     */
    public static void startSceneTimingActivity(Activity activity,String timePoint, String repetition){
        Intent intent = new Intent(activity, SceneTimingActivity.class);
        intent.putExtra("timePoint",timePoint);
        intent.putExtra("repetition",repetition);
        activity.startActivityForResult(intent,4);
    }

    public static void startSceneTimingActivity(Activity activity,int Position,int ChildPosition, String timePoint, String repetition){
        Intent intent = new Intent(activity, SceneTimingActivity.class);
        intent.putExtra("Position",Position);
        intent.putExtra("ChildPosition",ChildPosition);
        intent.putExtra("timePoint",timePoint);
        intent.putExtra("repetition",repetition);
        activity.startActivityForResult(intent,4);
    }
    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_recyclerview,null);
        view.findViewById(R.id.ll_content_container).setBackgroundColor(ContextCompat.getColor(this,R.color.color_f2));
        // Placeholder reference; initData replaces it with the list returned by
        // setupLinearXRecyclerView.
        mListRepetition = (XRecyclerView) view.findViewById(R.id.list_recyclerview);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        mPosition = getIntent().getIntExtra("Position",0);
        mChildPosition = getIntent().getIntExtra("ChildPosition",0);
        timePoint = getIntent().getStringExtra("timePoint");
        repetition = getIntent().getStringExtra("repetition");
        Logc.d("------timePoint-------"+timePoint+"---repetition---"+repetition);
        initTitle();

        View timingHeaderView = View.inflate(this, R.layout.view_timing_header, null);
        mWheelHour = (WheelView) timingHeaderView.findViewById(R.id.wheel_view_hour);
        mWheelMins = (WheelView) timingHeaderView.findViewById(R.id.wheel_view_mins);
        weekdayArr = getResources().getStringArray(R.array.scene_weekday);

        // With no time passed in, the wheels start at the current clock time, e.g. 14:05 gives
        // "14:05".
        if(TextUtils.isEmpty(timePoint)){
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间

            timePoint = formatter.format(curDate);
        }
        Logc.e("----------"+ timePoint);
        // Builds "00" to "59", so each entry's index equals its numeric value; the hour wheel
        // takes the first 24 entries, "00" to "23", which lets a parsed number be used directly as
        // a wheel selection.
        List<String> minsList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minsList.add("0" + i);
            } else {
                minsList.add(i + "");
            }
        }
        mWheelHour.setWheelAdapter(new ArrayWheelAdapter(mContext));
        mWheelHour.setWheelData(minsList.subList(0, 24));
        mWheelHour.setExtraText(mContext.getString(R.string.hour));

        mWheelMins.setWheelAdapter(new ArrayWheelAdapter(mContext));
        mWheelMins.setWheelData(minsList);
        mWheelMins.setExtraText(mContext.getString(R.string.min));

        //解析时间
        int hour = 0;
        int mins = 0;
        // "07:30" splits into hour 7 and minute 30, and those become selection indexes 7 and 30. A
        // string without exactly one colon leaves 0:00, and a part that is not a number makes
        // Integer.valueOf throw NumberFormatException.
        String[] timePoints = timePoint.split(":");
        if (timePoints.length == 2) {
            hour = Integer.valueOf(timePoints[0]);
            mins = Integer.valueOf(timePoints[1]);
        }

        mWheelHour.setSelection(hour);
        mWheelMins.setSelection(mins);

        mListRepetition = new RecyclerViewManager().setupLinearXRecyclerView(this,
                mListRepetition,
                false,
                false);
        mListRepetition.addHeaderView(timingHeaderView);
        mListRepetition.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
                .skipFirst(2)
                .color(ContextCompat.getColor(mContext, R.color.color_e2))
                .size(1)
                .build());
    }

    private void initTitle() {
        mTitleView.setTitleText(getString(R.string.scene_timing));
        mTitleView.setRightText(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectionItem gives the entry text, so the zero padding is kept: "07" and
                // "05" give "07:05".
                timePoint = mWheelHour.getSelectionItem() +":"+mWheelMins.getSelectionItem();
                repetition = "";
                // Collects the indexes of ticked days, e.g. flags [1,0,1,0,0,0,0] give "0,2,".
                // String.split drops the trailing empty piece, so handleRepeatData can read this
                // string back.
                for (int i = 0; i < repeatList.size(); i++) {
                    if (repeatList.get(i) == 1) {
                        repetition += i + ",";
                    }
                }
                // With no day ticked the screen stays open and shows a hint instead of returning.
                if (TextUtils.isEmpty(repetition)) {
                    CommonToast.showToast(mContext, getString(R.string.select_week_tips));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("Position",mPosition);
                    intent.putExtra("ChildPosition",mChildPosition);
                    intent.putExtra("timePoint",timePoint);
                    intent.putExtra("repetition",repetition);
                    setResult(4,intent);
                    finish();
                }

            }
        });
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Needs one zero per weekday before handleRepeatData, because List.set throws on an index
        // that does not exist yet.
        for (int i = 0; i < weekdayArr.length; i++) {
            repeatList.add(0);
        }

        handleRepeatData();

        mRepeatAdapter = new SelectListAdapter(this, weekdayArr);
        mListRepetition.setAdapter(mRepeatAdapter);
        mRepeatAdapter.setListAll(repeatList);
        mRepeatAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                // data is the current flag for the tapped row; it is flipped and the whole list is
                // pushed back to the adapter to redraw.
                int select = (Integer) data;
                if (select == 0) {
                    repeatList.set(position, 1);
                } else {
                    repeatList.set(position, 0);
                }
                mRepeatAdapter.setListAll(repeatList);
            }
        });
    }

    private void handleRepeatData() {
        if (TextUtils.isEmpty(repetition)) {
            return;
        }
        // Each piece is taken as a weekday index. A piece that is not a number throws
        // NumberFormatException, and an index outside 0 to weekdayArr.length - 1 throws
        // IndexOutOfBoundsException.
        String[] repeatArr = repetition.split(",");
        for (String repeat : repeatArr) {
            repeatList.set(Integer.valueOf(repeat), 1);
        }
    }
}
