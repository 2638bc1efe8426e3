/*
 * A dialog that shows a grid of missing devices with cancel and confirm buttons. setListAndClick
 * provides the devices and the callback, caps the list at ten, hands it to the adapter and shows
 * the dialog. Confirm calls the callback's no-argument onConfirmClick and then dismisses, and
 * cancel only dismisses.
 */
package scene.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calsalio.ap.R;
import com.calsalio.ui.sdk.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import scene.adapter.MissingDeviceAdapter;
import scene.impl.SceneDialogCallBack;
import scene.model.SystemSceneDevicesBean;

/**
 * <p>Description: 缺少设备提示对话框 </p>
 */

public class MissingDeviceDialog extends BaseDialog implements View.OnClickListener {
    private TextView mTvCancle, mTvConfirm;
    private RecyclerView mListMissingDevice;
    private SceneDialogCallBack mSceneDialogCallBack;

    private MissingDeviceAdapter mMissingDeviceAdapter;
    private List<SystemSceneDevicesBean> mDevicesBeanList = new ArrayList<>();

    public MissingDeviceDialog(Context context) {
        this(context, R.style.HetUi_Style_Dialog);
        initView(context);
    }

    public MissingDeviceDialog(Context context, int resTheme) {
        super(context, resTheme);
        initView(context);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(com.calsalio.hisap.R.layout.dialog_missing_device, null);
        mTvCancle = (TextView) rootView.findViewById(R.id.tv_common_dialog_cancel);
        mTvConfirm = (TextView) rootView.findViewById(R.id.tv_common_dialog_confirm);

        // The button ids come from a different R class than the layout, so each listener is
        // attached only if that view was found.
        if (mTvCancle != null) {
            mTvCancle.setOnClickListener(this);
        }

        if (mTvConfirm != null) {
            mTvConfirm.setOnClickListener(this);
        }

        mListMissingDevice = (RecyclerView) rootView.findViewById(com.calsalio.hisap.R.id.list_missing_device);
        // The grid has five columns, so the capped list of ten devices fills at most two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context,5);
        mListMissingDevice.setLayoutManager(gridLayoutManager);
        mMissingDeviceAdapter = new MissingDeviceAdapter(context);
        mListMissingDevice.setAdapter(mMissingDeviceAdapter);
        setContentView(rootView);
        setCanceledOnTouchOutside(true);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_common_dialog_cancel:
                dismiss();
                break;
            case R.id.tv_common_dialog_confirm:
                if (mSceneDialogCallBack != null) {
                    // Unlike EnvironmentConditionDialog, this dialog calls the no-argument
                    // onConfirmClick, because there is no selection to report.
                    mSceneDialogCallBack.onConfirmClick();
                }
                dismiss();
                break;
        }
    }

    public void setListAndClick(ArrayList<SystemSceneDevicesBean> list, SceneDialogCallBack callBack) {
        this.mDevicesBeanList = list;
        this.mSceneDialogCallBack = callBack;

        // Lists longer than ten are cut to their first ten entries. For example, 14 devices show
        // 10. subList returns a view of the caller's list rather than a copy. A null list is
        // passed to the adapter unchanged.
        if(mDevicesBeanList!=null&& mDevicesBeanList.size()>10){
            mDevicesBeanList = mDevicesBeanList.subList(0,10);
        }

        mMissingDeviceAdapter.setListAll(mDevicesBeanList);

        show();
    }
}
