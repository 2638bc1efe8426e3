/*
 * A screen that lists a scene's devices so the user can pick actions for each one, and returns the
 * chosen actions to the caller. The starter passes a position, the device list and the scene in
 * the intent. initData reads them and builds a map from device id to that device's existing delay
 * times. Tapping a device opens DeviceActionItemActivity with that device's delays, and a result
 * from it replaces the device in the list. When the user leaves through the title's left button or
 * the back key, back() turns devices that have action items into UserActionsesBean entries and
 * sets them as the result with code 3.
 */
package scene.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.hisap.R;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.divider.HorizontalDividerItemDecoration;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import scene.adapter.DeviceListAdapter;
import scene.model.SceneDeviceBean;
import scene.model.UserActionsesBean;
import scene.model.UserCustomSceneBean;

/**
 * 选择执行设备动作
 */
public class DeviceActionActivity extends BaseActivity {

    private XRecyclerView mListAction;

    private DeviceListAdapter mDeviceListAdapter;
    private ArrayList<SceneDeviceBean> mSceneDeviceList = new ArrayList<>();
    /**
     * Scene position given by the caller, sent back unchanged in the result so the caller can tell
     * which entry the actions belong to.
     */
    private int mPosition;
    private UserCustomSceneBean mUserCustomSceneBean;
    /**
     * Keys are device ids and values are the delay times of all the scene's existing actions for
     * that device, kept in scene order with duplicates. For example, two actions on device "a"
     * with delays 0 and 5 give "a" -> [0, 5].
     */
    private HashMap<String, ArrayList<Integer>> mDelayedTimeList = new HashMap<>();

    /**
     * 启动
     *
     * @param activity
     */
    public static void startDeviceActionActivity(Activity activity, int position, ArrayList<SceneDeviceBean> list, UserCustomSceneBean userCustomSceneBean) {
        Intent intent = new Intent(activity, DeviceActionActivity.class);
        intent.putExtra("Position", position);
        intent.putExtra("SceneDeviceList", list);
        intent.putExtra("userCustomScene", userCustomSceneBean);
        // Request code 3 tags this screen's result for the caller; back() also sets its result
        // with code 3.
        activity.startActivityForResult(intent, 3);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.activity_recyclerview, null);
        rootView.findViewById(R.id.ll_content_container).
                setBackgroundColor(ContextCompat.getColor(this, R.color.color_f2));
        mListAction = (XRecyclerView) rootView.findViewById(R.id.list_recyclerview);
        return rootView;
    }

    @Override
    protected void initData() {
        super.initData();
        // Falls back to 0 when the extra is absent.
        mPosition = getIntent().getIntExtra("Position", 0);
        mSceneDeviceList = (ArrayList<SceneDeviceBean>) getIntent().getSerializableExtra("SceneDeviceList");
        mUserCustomSceneBean = (UserCustomSceneBean) getIntent().getSerializableExtra("userCustomScene");
        initTitle();
        View headerView = View.inflate(this, R.layout.view_select_action_header, null);
        mListAction = new RecyclerViewManager().setupLinearXRecyclerView(this, mListAction, false, false);
        mListAction.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).
                color(ContextCompat.getColor(mContext, R.color.color_e2)).size(2).margin(1).build());
        mListAction.addHeaderView(headerView);

        // With no scene or no actions the map stays empty, so every device later opens with an
        // empty delay list.
        if (null != mUserCustomSceneBean && mUserCustomSceneBean.getUserActionses() != null) {
            for (UserActionsesBean item : mUserCustomSceneBean.getUserActionses()) {
                ArrayList<Integer> delayList = new ArrayList<>();
                // An id already in the map reuses its list, so a later action on the same device
                // appends to it rather than replacing it.
                if (mDelayedTimeList.containsKey(item.getDeviceId())) {
                    delayList = mDelayedTimeList.get(item.getDeviceId());
                }
                delayList.add(item.getDelayTime());
                mDelayedTimeList.put(item.getDeviceId(), delayList);
            }
        }
        Logc.e("-----------" + GsonUtil.getInstance().toJson(mSceneDeviceList));
        Logc.e("-----------" + GsonUtil.getInstance().toJson(mDelayedTimeList));

        mDeviceListAdapter = new DeviceListAdapter(mContext);
        mDeviceListAdapter.setListAll(mSceneDeviceList);
        mListAction.setAdapter(mDeviceListAdapter);

        mDeviceListAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o, int position) {
                SceneDeviceBean bean = (SceneDeviceBean) o;
                // A device with no earlier actions gets a new empty list; otherwise the list held
                // in the map is passed itself.
                ArrayList<Integer> delayList = new ArrayList<>();
                if (mDelayedTimeList.containsKey(bean.getDeviceId())) {
                    delayList = mDelayedTimeList.get(bean.getDeviceId());
                }
                DeviceActionItemActivity.startDeviceActionItemActivity(DeviceActionActivity.this, position, delayList, bean);
            }
        });
        // Only a toast is shown here; the list is still built and stays usable.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showShortToast(this, getString(R.string.network_error));
        }
    }

    private void initTitle() {
        mTitleView.setTitleText(getString(R.string.select_action));
        mTitleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back() must run before finish() so the result intent is set before the screen
                // closes, the same order onBackPressed uses.
                back();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with data is applied; any other code, such as a cancel, leaves the
        // list unchanged.
        if (resultCode != 1 || data == null) {
            return;
        }
        int position = data.getIntExtra("Position", 0);
        SceneDeviceBean bean = (SceneDeviceBean) data.getSerializableExtra("SceneDeviceBean");
        Logc.e(position + "--------------" + GsonUtil.getInstance().toJson(bean));
        // Replaces the device at the position the child screen reports, then hands the whole list
        // to the adapter again to refresh the rows.
        mSceneDeviceList.set(position, bean);
        Logc.e("--------------" + GsonUtil.getInstance().toJson(mSceneDeviceList));
        mDeviceListAdapter.setListAll(mSceneDeviceList);
    }

    @Override
    public void onBackPressed() {
        back();
        super.onBackPressed();
    }

    private void back() {
        // With a null or empty list no result is set, so the caller gets the default result.
        if (mSceneDeviceList == null || mSceneDeviceList.size() <= 0) {
            return;
        }
        ArrayList<UserActionsesBean> userActionsesList = new ArrayList<>();
        for (int i = 0; i < mSceneDeviceList.size(); i++) {
            SceneDeviceBean sceneDeviceBean = mSceneDeviceList.get(i);
            // Only devices with at least one action item go into the result. For example, with
            // three devices where only the second has items, the list has one entry.
            if (sceneDeviceBean.getUserActionsItems() != null && sceneDeviceBean.getUserActionsItems().size() > 0) {
                UserActionsesBean userActionsesItem = new UserActionsesBean(null, sceneDeviceBean.getDeviceId(), sceneDeviceBean.getDeviceName(), sceneDeviceBean.getDelayTime(), sceneDeviceBean.getPictureUrl(), sceneDeviceBean.getUserActionsItems());
                userActionsesList.add(userActionsesItem);
            }
        }
        // If no device has items, no result is set, as in the empty-list case.
        if (userActionsesList.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("Position", mPosition);
            intent.putExtra("UserActionsList", userActionsesList);
            setResult(3, intent);
        }
    }
}
