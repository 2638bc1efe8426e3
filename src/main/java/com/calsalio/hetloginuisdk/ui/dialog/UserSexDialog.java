/*
 * Presents a two-row wheel with the male and female labels from resources, preset to the user's
 * stored sex code, and hands a code back to the listener on confirm. Code "1" maps to the first
 * row and any other value to the second. Confirm maps back to "1" or "2". Unlike the height and
 * weight dialogs, it does not send the change to HetUserManager itself.
 */
package com.calsalio.hetloginuisdk.ui.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.ui.sdk.BaseWheelViewDialog;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.wheelview.SimpleWheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserSexDialog extends BaseWheelViewDialog {
    private HetUserInfoBean userInfo;

    private List<String> sexOptions;


    private Context context;

    public UserSexDialog(Context context) {
        super(context);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void initData() {
        setWheelViewType(WheelViewType.ONE);
        wheelViewText1.setVisibility(View.GONE);
        titleView.setText("");
        // selectSex relies on male being row 0 and female being row 1.
        sexOptions = new ArrayList<String>(2);
        sexOptions.add(getContext().getString(R.string.set_person_info_sexmale));
        sexOptions.add(getContext().getString(R.string.set_person_info_sexfemale));



        wheelView1.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView1,
                sexOptions));
        wheelViewText1.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        if (null != btnLeft) {
            btnLeft.setVisibility(View.GONE);
        }
    }

    public void selectSex(HetUserInfoBean userInfo) {
        this.userInfo = userInfo;
        if (userInfo != null) {
            // The stored sex must parse as an integer. For example, "1" selects row 0, while "2"
            // or "0" selects row 1.
            if (Integer.parseInt(userInfo.getSex()) == 1) {
                wheelView1.setCurrentItem(0);
            } else {
                wheelView1.setCurrentItem(1);
            }
        }
    }

    @Override
    protected void onCancelClick() {
        dismiss();
    }

    @Override
    protected void onConfirmClick() {


        String sex;
        // Decides by comparing the shown label with the male string rather than by row index, so
        // any other label yields "2".
        if (sexOptions.get(wheelView1.getCurrentItem()).equals(context.getString(R.string.set_person_info_sexmale))) {
            sex = "1";
        } else {
            sex = "2";
        }
        if (callBack != null) {
            callBack.onSexSelected(sex);
        }

        dismiss();
    }

    @Override
    protected void onRepeatClick() {
    }

    @Override
    protected void onEveryDayClick() {

    }

    private OnSexSelectCallBack callBack;

    public void setOnSexSelectCallBack(OnSexSelectCallBack callBack) {
        this.callBack = callBack;
    }

    public interface OnSexSelectCallBack {
        public void onSexSelected(String sex);
    }

    public void showToast(String msg) {
        CommonToast.showToast(context, msg);
    }
}
