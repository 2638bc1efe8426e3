/*
 * Bottom dialog for choosing a delay as minutes plus seconds in steps of five, reported to the
 * callback as a total number of seconds in text form. The first wheel starts with a "run now"
 * entry at index 0, so index i stands for i - 1 minutes, and the seconds wheel is hidden while
 * "run now" is selected. setSelection converts a stored number of seconds into the two wheel
 * positions and shows the dialog. Confirm converts the positions back into seconds.
 */
package scene.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calsalio.hisap.R;
import com.calsalio.ui.sdk.CommonBottomDialog;

import java.util.ArrayList;
import java.util.List;

import scene.impl.SceneDialogCallBack;
import scene.ui.widget.wheelview.ArrayWheelAdapter;
import scene.ui.widget.wheelview.WheelView;

public class DelayedTimeDialog extends CommonBottomDialog implements View.OnClickListener {

    private TextView mTvCancle, mTvTitle, mTvConfirm;
    private Context mContext;
    private SceneDialogCallBack mSceneDialogCallBack;

    private WheelView wheelView1;
    private WheelView wheelView2;
    private View rootView;

    /**
     * The views and both wheel lists are built in the constructor, so setSelection can be called
     * straight after it.
     */
    public DelayedTimeDialog(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView(){
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_base_wheelview, null,false);
        setViewContent(rootView);
        setCanceledOnTouchOutside(true);
        initDialog();
    }

    private void initDialog(){
        mTvCancle = (TextView) rootView.findViewById(R.id.tv_cancel);
        mTvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        mTvConfirm = (TextView) rootView.findViewById(R.id.tv_confirm);

        if (mTvCancle != null) {
            mTvCancle.setOnClickListener(this);
        }
        if (mTvConfirm != null) {
            mTvConfirm.setOnClickListener(this);
        }
        wheelView1 = (WheelView) rootView.findViewById(com.calsalio.ap.R.id.base_wheel_view_1);
        wheelView2 = (WheelView) rootView.findViewById(com.calsalio.ap.R.id.base_wheel_view_2);

        wheelView1.setWidth(62, 2);
        wheelView2.setWidth(62, 2);

        mTvTitle.setText(mContext.getString(R.string.delayed));
        //第一个wheelview
        wheelView1.setVisibility(View.VISIBLE);
        wheelView1.setWheelAdapter(new ArrayWheelAdapter<String>(mContext)); // 文本数据源
        wheelView1.setWheelData(createMinDatas()); // 数据集合
        wheelView1.setExtraText(mContext.getString(R.string.min));
        // Index 0 is "run now", which takes no seconds, so the seconds wheel is hidden for it and
        // shown for any minute value.
        wheelView1.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                if(position != 0){
                    wheelView2.setVisibility(View.VISIBLE);
                }else{
                    wheelView2.setVisibility(View.INVISIBLE);
                }

            }
        });

        //第二个wheelview
        wheelView2.setVisibility(View.INVISIBLE);
        wheelView2.setWheelAdapter(new ArrayWheelAdapter<String>(mContext)); // 文本数据源
        wheelView2.setWheelData(createSecondDatas()); // 数据集合
        wheelView2.setExtraText(mContext.getString(R.string.second));
    }

    public void setSelection(Integer second){
        int first = 0;
        int end = 0;
        if(second != null){
            // 125 seconds gives first = 2 + 1 = 3 (entry "02") and end = 5 / 5 = 1 (entry "05").
            // Zero seconds gives first = 1, i.e. "00" minutes, not "run now".
            first = second / 60 +1;//去掉0 选项，需要偏移一位
            end = (second % 60) / 5;
        }
        wheelView1.setSelection(first);
        // Any non-null value makes first at least 1, so only a null argument reaches the branch
        // that hides the seconds wheel.
        if(first > 0 || end > 0){
            wheelView2.setSelection(end);
        }else{
            wheelView2.setVisibility(View.INVISIBLE);
        }
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                if (mSceneDialogCallBack != null) {
                    int position1 = wheelView1.getCurrentPosition();
                    int position2 = wheelView2.getCurrentPosition();

                    int second = 0;
                    if(position1 != 0){
                        // Positions 3 and 1 give (3 - 1) * 60 + 1 * 5 = 125 seconds, the reverse
                        // of setSelection. Position 0 on the first wheel gives 0 whatever the
                        // second wheel shows.
                        second = (position1 - 1) * 60 + position2 * 5;
                    }
                    // Like CommonSceneDialog, confirm does not dismiss the dialog; the callback
                    // receives the seconds as a string.
                    mSceneDialogCallBack.onConfirmClick(second + "");
                }
                break;
            default:
                break;
        }
    }

    public void setSceneDialogCallBack(SceneDialogCallBack sceneDialogCallBack) {
        this.mSceneDialogCallBack = sceneDialogCallBack;
    }


    /** * 初始化范围
     *  * */
    private List<String> createMinDatas() {
        List<String> datas = new ArrayList<>();
        for (int i = 0; i <= 60; i++) {
            if (i == 0){
                datas.add(mContext.getString(R.string.run_now));
            }else if (i < 11) {
                datas.add("0" + (i - 1));
            } else {
                datas.add((i - 1) + "");
            }
        }

        return datas;
    }

    /**
     * Builds 12 entries, "00", "05" up to "55", so position × 5 gives the seconds.
     */
    private List<String> createSecondDatas() {
        List<String> datas = new ArrayList<>();
        for (int i = 0; i < 60; i += 5) {
            if (i < 10) {
                datas.add( "0" + i);
            } else {
                datas.add(i + "");
            }
        }
        return datas;
    }
}
