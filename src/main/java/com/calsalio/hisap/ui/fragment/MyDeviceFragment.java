/*
 * Shows the user's devices in a grid capped at eight cells, recommended system scenes, and a list
 * of ads, all inside one pull-to-refresh XRecyclerView whose header views hold the device and
 * scene sections. initViews builds the headers, fills the ads from cache and then from the
 * network, and loads scenes once logged in. onResume, pull-to-refresh and the event-bus messages
 * all lead to loadDevices, which rebuilds the static allDevices list, turns the commonly used
 * devices into grid items, and marks broken ones from a second request. Touches from MainActivity
 * and from the ad list feed one GestureDetector, whose fling handler hides or shows the device
 * info header.
 */
package com.calsalio.hisap.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.audioskin.activity.SkinDetectionActivity;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.DeviceOperateAdapter;
import com.calsalio.hisap.adapter.SceneRecommendAdapter;
import com.calsalio.hisap.api.AdvApi;
import com.calsalio.hisap.api.DeviceApi;
import com.calsalio.hisap.api.VoiceRobotApi;
import com.calsalio.hisap.constant.AppConstant;
import com.calsalio.hisap.manager.BeautyDeviceManager;
import com.calsalio.hisap.manager.DeviceManager;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.model.AdvContentBean;
import com.calsalio.hisap.model.AdvListBean;
import com.calsalio.hisap.model.DeviceGroupBean;
import com.calsalio.hisap.model.MyDeviceBean;
import com.calsalio.hisap.model.VoiceRobotErrorBean;
import com.calsalio.hisap.ui.activity.H5IndexActivity;
import com.calsalio.hisap.ui.activity.H5IndexForBeautyActivity;
import com.calsalio.hisap.ui.activity.H5LocalActivity;
import com.calsalio.hisap.ui.activity.MainActivity;
import com.calsalio.hisap.ui.activity.MyDeviceActivity;
import com.calsalio.hisap.ui.activity.NewsDetailActivity;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshHeader;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;
import scene.api.SceneApi;
import scene.model.SystemSceneBean;
import scene.ui.activity.SceneDetailActivity;

/**
 * Implements OnGestureListener only so the fragment can be its own GestureDetector listener;
 * onFling is the only callback that does anything.
 */
public class MyDeviceFragment extends BaseFragment implements GestureDetector.OnGestureListener {

    private XRecyclerView operateList;//运营区
    private RecyclerView sceneList;
    private LinearLayout deviceLayout;
    private RecyclerView myDeviceList;
    private RelativeLayout noDeviceLayout;
    /**
     * Grid adapter for the header's device section; showDevices always ends its list with an empty
     * placeholder item.
     */
    private MyDeviceAdapter myDeviceAdapter;
    private SceneRecommendAdapter sceneAdapter;
    private LinearLayout deviceInfoLayout;
    private DeviceOperateAdapter operateAdapter;//运营区adapter
    /**
     * Created in initViews and fed both by MainActivity's touch listener and by the ad list's
     * touch listener, so it must exist before either can fire.
     */
    private GestureDetector gestureDetector;
    /**
     * Title view inside the ad title header; updateAddVisibility null-checks it because ad or
     * device results may arrive before initHeaderView has run.
     */
    private View titleHeader;
    private TextView unlockingTips;

    private ImageView scanImage;
    private int scanAnimationCount = 0;//扫描动画执行次数

    /**
     * Static, so every instance of this fragment shares it; parseDevices clears and refills it on
     * each device load.
     */
    private static List<DeviceBean> allDevices = new ArrayList<>();//总的设备列表

    /**
     * Told through onDeviceModeChanged whether the device section or the empty state is showing.
     */
    private SmartFragment.IMyDeviceCallBack callBack;

    /**
     * The callback is set through the setter right after construction, not passed in a Bundle.
     */
    public static MyDeviceFragment newInstance(SmartFragment.IMyDeviceCallBack callBack) {
        MyDeviceFragment myDeviceFragment = new MyDeviceFragment();
        myDeviceFragment.setCallBack(callBack);
        return myDeviceFragment;
    }

    /**
     * Returns the shared list itself, so callers see later clears and refills made by
     * parseDevices.
     */
    public static List<DeviceBean> getAllDevices() {
        return allDevices;
    }

    public void setCallBack(SmartFragment.IMyDeviceCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Inflated with a null parent, so the layout's root layout params are not applied against
        // a container.
        return inflater.inflate(R.layout.fragment_my_device, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Events are registered before any view exists, so their handlers can later run against
        // fields set further down in this method.
        registerRxEvents();

        gestureDetector = new GestureDetector(getActivity(), this);

        ((MainActivity) getActivity()).addTouchListener(new MainActivity.MyTouchListener() {
            @Override
            public void onTouch(MotionEvent ev) {
                dispatchTouchEvent(ev);
            }
        });

        //添加header
        initHeaderView();

        //获取缓存的广告
        loadCachedAdvs();

        //请求广告数据
        requestAdvs();
        // Ads are requested for everyone, but scenes only for a logged-in user; devices are not
        // loaded here, since onResume does that.
        if (TokenManager.getInstance().isLogin()) {
            loadSceneList();
        }
    }

    private void dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
    }

    /**
     * Builds the header holding the fingerprint area, the device grid, the no-device layout and
     * the scene list, then sets up the ad list and adds this header plus an ad title header to it.
     * operateList is looked up in contentView, so the content view must already be inflated when
     * this runs.
     */
    private void initHeaderView() {
        /**添加顶部提示设备的ui*/
        View headerView = View.inflate(getActivity(), R.layout.view_device_header, null);
        deviceInfoLayout = (LinearLayout) headerView.findViewById(R.id.ll_device_info);
        noDeviceLayout = (RelativeLayout) headerView.findViewById(R.id.include_no_device);

        RelativeLayout rel_fingerprint = (RelativeLayout) headerView.findViewById(R.id.rel_fingerprint);
        scanImage = (ImageView) headerView.findViewById(R.id.iv_scan);
        unlockingTips = (TextView) headerView.findViewById(R.id.tv_unlocking_tips);
        /**长按指纹图标，开始解锁动画*/
        rel_fingerprint.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Resetting the counter makes each long press start with the same image order in
                // onAnimationRepeat.
                scanAnimationCount = 0;
                startScanAnimation();
                return true;
            }
        });

        /*********我的设备的展示UI ids:rel_add_device  list_my_device*/
        deviceLayout = (LinearLayout) headerView.findViewById(R.id.include_device);
        myDeviceList = (RecyclerView) headerView.findViewById(R.id.list_my_device);
        //设置 list布局为网格状态
        RecyclerViewManager recyclerViewManager = new RecyclerViewManager();
        // Two columns; the adapter's eight-item cap makes at most four rows.
        myDeviceList = recyclerViewManager.setupGridRecyclerView(getActivity(), myDeviceList, 2);
        myDeviceAdapter = new MyDeviceAdapter(activity);
        myDeviceAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object o, int position) {
                onDeviceItemClick(v, o, position);
            }
        });
        myDeviceList.setAdapter(myDeviceAdapter);

        RelativeLayout rel_add_device = (RelativeLayout) headerView.findViewById(R.id.rel_add_device);

        rel_add_device.setOnClickListener(new View.OnClickListener() {
            /**添加设备的回调函数*/
            @Override
            public void onClick(View v) {
                onAddDeviceClick(v);
            }
        });

        sceneList = (RecyclerView) headerView.findViewById(R.id.list_scene);
        sceneList.setLayoutManager(new LinearLayoutManager(activity));
        sceneAdapter = new SceneRecommendAdapter(activity);
        sceneList.setAdapter(sceneAdapter);
        sceneAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object o, int position) {
                onSceneItemClick(v, o, position);
            }
        });


        /******************* 运营区以及事件的滑动*/
        operateList = (XRecyclerView) contentView.findViewById(R.id.list_operate);
        RecyclerViewManager recyclerViewManager1 = new RecyclerViewManager();
        // The XRecyclerView gets its headers in the order added: the device and scene header
        // first, then the ad title header.
        operateList = recyclerViewManager1.setupLinearXRecyclerView(getActivity(), operateList, true, false);
        operateList.setRefreshHeader(new MyRefreshHeader(activity));
        operateList.addHeaderView(headerView);
        /**添加标题布局*/

        View title_header = View.inflate(activity, R.layout.layout_smart_ad_title, null);
        titleHeader = title_header.findViewById(R.id.title_header);
        operateList.addHeaderView(title_header);
        operateList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //延迟1.5秒刷新
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        refreshData();
                    }
                }, 1500);
            }

            @Override
            public void onLoadMore() {

            }

            private void refreshData() {
                refreshAll();
            }
        });

        operateList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onOperateTouch(view, motionEvent);
            }
        });
        operateAdapter = new DeviceOperateAdapter(activity);
        operateAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object o, int position) {
                onAdvItemClick(v, o, position);
            }
        });
        operateList.setAdapter(operateAdapter);
    }

    /**
     * The last visible cell is the placeholder or the eighth item. With eight cells it opens the
     * full device list; otherwise it starts binding. For example, 3 devices plus the placeholder
     * give 4 cells, so a tap on position 3 starts binding; 10 devices give 11 items capped at 8,
     * so a tap on position 7 opens MyDeviceActivity.
     */
    final void onDeviceItemClick(View v, Object o, int position) {
        // getItemCount returns at most 8, so this comparison is against the capped count, not the
        // real list size.
        if (position == myDeviceAdapter.getItemCount() - 1) {
            //添加设备或者查看更多
            if (myDeviceAdapter.getItemCount() == 8) {
                ((MainActivity) getActivity()).toActivity(MyDeviceActivity.class);
            } else {
                startDeviceBind();
            }

        } else {
            // Devices with type id 31 open skin detection with the id and the whole bean as
            // extras; the rest go to one of two H5 pages.
            MyDeviceBean myDeviceBean = (MyDeviceBean) o;
            if (myDeviceBean != null && myDeviceBean.getDeviceBean() != null
                    && myDeviceBean.getDeviceBean().getDeviceTypeId() == 31) {
                Bundle bundle = new Bundle();
                bundle.putString("device_id", myDeviceBean.getDeviceBean().getDeviceId());
                bundle.putSerializable("deviceModel", myDeviceBean.getDeviceBean());
                AppTools.startForwardActivity(getActivity(), SkinDetectionActivity.class, bundle, false);
            } else if (BeautyDeviceManager.getInstance().containsDevice(myDeviceBean.getDeviceBean())) {
                H5IndexForBeautyActivity.launch(activity, myDeviceBean.getDeviceBean());
            } else {
                H5IndexActivity.start(activity, myDeviceBean.getDeviceBean());
            }

        }
    }

    private void onAddDeviceClick(View v) {
        startDeviceBind();
    }

    final void onSceneItemClick(View v, Object o, int position) {
        // The clicked item is passed straight to the scene detail screen as a system scene.
        SystemSceneBean systemSceneBean = (SystemSceneBean) o;
        SceneDetailActivity.startSystemSceneDetailActivity(getActivity(), systemSceneBean);
    }

    /**
     * 运营区的触摸事件，交给手势检测处理，不拦截
     */
    private boolean onOperateTouch(View view, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    final void onAdvItemClick(View v, Object o, int position) {
        // Only the news id of the ad content is used, sent as a string and tagged as coming from
        // an ad.
        AdvContentBean adv = (AdvContentBean) o;
        if (adv != null && adv.getContent() != null) {
            int newsId = adv.getContent().getNewsId();
            NewsDetailActivity.startWithFrom(activity, String.valueOf(newsId), AppConstant.FROM_ADV);
        }
    }

    /**
     * After a successful bind this posts "device_bind", which registerRxEvents routes to
     * onDeviceBind and a device reload. A failed bind changes nothing here.
     */
    private void startDeviceBind() {
        DeviceManager.startBind(getActivity(), new IBindCallBack() {
            @Override
            public void onSucess(DeviceBean bindDeviceBean, int deviceNum) {
                RxManage.getInstance().post("device_bind", 1);
            }

            @Override
            public void onFaild(Throwable throwable) {

            }
        });
    }

    /**
     * 指纹解锁展示
     */

    private void startScanAnimation() {
        scanImage.setVisibility(View.VISIBLE);
        // The tip text shows the unlocking message only while the animation runs; onAnimationEnd
        // puts the normal tip back.
        unlockingTips.setText(getString(R.string.fingerprint_unlocking));
        AnimationSet animationSet = new AnimationSet(true);//新建一个动画
        TranslateAnimation translate = new TranslateAnimation(0f, 0f, 0f, DensityUtils.dp2px(getActivity(), 62.0f)); //X轴左端点，X轴右端点，Y轴左端点，Y轴右端点
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Resets the scan image to the upward one so the next long press starts from the
                // same state.
                scanImage.setImageResource(R.mipmap.ic_scan_up);
                scanImage.setVisibility(View.GONE);
                unlockingTips.setText(getString(R.string.unlocking_tips));
                activity.toActivity(H5LocalActivity.class);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // With a repeat count of 1 this runs once, moving the counter from 0 to 1, so the
                // reverse pass always shows the downward image.
                scanAnimationCount++;
                if (scanAnimationCount % 2 == 1) {
                    scanImage.setImageResource(R.mipmap.ic_scan_down);
                } else {
                    scanImage.setImageResource(R.mipmap.ic_scan_up);
                }

            }
        });
        // REVERSE with one repeat plays down then back up; setFillAfter keeps the final frame
        // until the view is hidden.
        translate.setRepeatMode(Animation.REVERSE);
        translate.setRepeatCount(1);
        translate.setFillAfter(true);
        animationSet.addAnimation(translate);//添加到集合中
        animationSet.setInterpolator(new LinearInterpolator());//使用插值器：线性插值器
        // Duration on the set applies to the translate inside it, so each pass is 750 ms.
        animationSet.setDuration(750);//时间
        animationSet.setFillBefore(true);//动画开始前应用初始帧
        scanImage.startAnimation(animationSet);

    }


    /**
     * 下拉刷新 刷新所有数据
     */

    public void refreshAll() {
        requestAdvs();
        if (TokenManager.getInstance().isLogin()) {
            loadSceneList();
        }
        loadDevices();
    }

    /**
     * 加载缓存的广告数据
     */
    private void loadCachedAdvs() {
        // This cache key must match the one onAdvsLoaded writes, or the cached ads are never
        // found.
        AdvListBean advBean = (AdvListBean) ACache.get(activity).getAsObject("advListBean9");
        if (advBean != null && advBean.getAdvList() != null) {
            List<AdvContentBean> advContentBeans = advBean.getAdvList();
            // Collections.sort needs AdvContentBean to be Comparable, so display order comes from
            // its compareTo, both here and for fresh results.
            Collections.sort(advContentBeans);
            operateAdapter.setListAll(advContentBeans);
            operateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据Ids获取广告
     */
    private void requestAdvs() {
        // The two ad ids are sent as one comma-joined string.
        String ids = "111" + "," + "118";
        AdvApi.getInstance().getAdvListByIds(ids).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onAdvsLoaded((ApiResult<AdvListBean>) o);
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onAdvError((Throwable) o);
            }
        });
    }

    private void onAdvsLoaded(ApiResult<AdvListBean> advApiResult) {
        // If the data or its list is null, nothing changes and the earlier cached ads stay on
        // screen and in the cache.
        AdvListBean advListBean = advApiResult.getData();
        if (advListBean != null && advListBean.getAdvList() != null) {
            List<AdvContentBean> advContentBeans = advListBean.getAdvList();
            Collections.sort(advContentBeans);
            operateAdapter.setListAll(advContentBeans);
            operateAdapter.notifyDataSetChanged();
            //缓存数据
            ACache.get(activity).put("advListBean9", advListBean);
            // Rechecked here because the title header depends on whether any ads exist.
            updateAddVisibility();
        }
    }

    /**
     * Ad errors only print a stack trace, so the cached or earlier list stays on screen.
     */
    private static void onAdvError(Throwable throwable) {
        throwable.printStackTrace();
    }

    private void loadSceneList() {
        // Requests scenes with argument 0, and hands the result or the error to the handlers
        // below.
        SceneApi.getInstance().sceneList(0).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onSceneListLoaded((ApiResult<List<SystemSceneBean>>) o);
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onSceneListError((Throwable) o);
            }
        });
    }

    private void onSceneListLoaded(ApiResult<List<SystemSceneBean>> apiResult) {
        List<SystemSceneBean> systemSceneBeanList;
        // Only code 0 with a non-empty list replaces the scenes; an empty or failed response keeps
        // the earlier ones.
        if (apiResult.getCode() == 0) {
            systemSceneBeanList = apiResult.getData();
            if (systemSceneBeanList != null && systemSceneBeanList.size() > 0) {
                sceneAdapter.setListAll(systemSceneBeanList);
            }

        }

    }

    private static void onSceneListError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * 是否是同一个语音机器人错误列表
     *
     * @return true 错误列表是同一个  false 错误列表不是同一个
     */
    private static boolean isSameErrorList(List<VoiceRobotErrorBean> oldErrors, @NonNull List<VoiceRobotErrorBean> newErrors) {
        if (oldErrors == null || oldErrors.size() == 0 || oldErrors.size() != newErrors.size()) {
            return false;
        }
        //遍历旧的错误列表，查看每一项 是否包含在 新的  错误列表中，如果每一项都在 新的 错误列表中  说明两个列表是同一个
        boolean isCotains;
        // Each old item needs an equals match somewhere in the new list; the inner loop stops at
        // the first match.
        for (VoiceRobotErrorBean errorBean : oldErrors) {
            isCotains = false;
            for (VoiceRobotErrorBean _errorBean : newErrors) {
                if (errorBean.equals(_errorBean)) {
                    isCotains = true;
                    break;
                }
            }

            if (!isCotains) {  //只要遇到一个 旧列表中的项 不包含在新的列表 就说明不是同一个列表
                return false;
            }
        }
        return true;
    }

    /**
     * 检查语音机器人的错误
     */
    private void checkVoiceRobotErrors(final List deviceBeans) {

        VoiceRobotApi.getInstance().getBrokenDeviceList().subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onVoiceErrorsLoaded(deviceBeans, (ApiResult<List<VoiceRobotErrorBean>>) o);
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                // A failed request leaves every device with its default error status.
                ignoreError((Throwable) o);
            }
        });
    }

    /**
     * When the call reports ok, a device whose id appears in the broken list gets error status 2,
     * which bindItem shows as the error label in red. Items without a DeviceBean, such as the
     * placeholder, are skipped.
     */
    private void onVoiceErrorsLoaded(List deviceBeans, ApiResult<List<VoiceRobotErrorBean>> apiResult) {
        if (apiResult.isOk()) {
            List<VoiceRobotErrorBean> list = apiResult.getData();

            //把出错的设备标记为故障状态
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < deviceBeans.size(); j++) {
                    if (((MyDeviceBean) deviceBeans.get(j)).getDeviceBean() != null
                            && list.get(i).getDeviceId().equals(((MyDeviceBean) deviceBeans.get(j)).getDeviceBean().getDeviceId())) {
                        ((MyDeviceBean) deviceBeans.get(j)).setErrorStatus(2);
                    }
                }
            }
            // Redraws the grid so the error labels appear, even if the list was shown before this
            // response arrived.
            myDeviceAdapter.notifyDataSetChanged();
        }
    }

    private static void ignoreError(Throwable throwable) {
        //忽略错误
    }

    /**
     * Guarded because device results can arrive before initHeaderView has set the list up.
     */
    private void finishRefresh() {
        if (operateList != null)
            operateList.refreshComplete();
    }

    /**
     * Returns null, not an empty list, when there are no devices, and onDevicesLoaded treats null
     * as the empty state. Only a non-empty list triggers the voice robot error check.
     */
    private List<MyDeviceBean> toMyDeviceBeans(List<DeviceBean> deviceBeans) {
        int size;
        List<MyDeviceBean> myDeviceBeans = null;
        if (deviceBeans != null && deviceBeans.size() != 0) {
            myDeviceBeans = new ArrayList<>();
            size = deviceBeans.size();
            for (int i = 0; i < size; i++) {
                MyDeviceBean myDeviceBean = new MyDeviceBean();
                DeviceBean deviceBean = deviceBeans.get(i);
                myDeviceBean.setDeviceBean(deviceBean);
                myDeviceBeans.add(myDeviceBean);
            }
            checkVoiceRobotErrors(myDeviceBeans);
        }
        return myDeviceBeans;
    }

    public void loadDevices() {
        // A logged-out user skips the request and gets the empty state at once, which also ends
        // any pull-to-refresh in progress.
        if (TokenManager.getInstance().isLogin()) {
            // parseDevices runs inside map, so the conversion and the start of the error check
            // happen before the subscriber gets the list.
            DeviceApi.getInstance().getDeviceList().map(new Func1() {
                @Override
                public Object call(Object o) {
                    return parseDevices((ApiResult<DeviceGroupBean>) o);
                }
            }).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    onDevicesLoaded((List<MyDeviceBean>) o);
                }
            }, new Action1() {
                @Override
                public void call(Object o) {
                    onDevicesError((Throwable) o);
                }
            });
        } else {
            finishRefresh();
            showDevices(null);
        }

    }

    /**
     * The grid uses only the commonly used devices, while allDevices holds both the commonly used
     * and the full device lists. For example, 0 commonly used and 3 other devices give allDevices
     * 3 entries, but toMyDeviceBeans returns null, so the empty state shows.
     */
    private List parseDevices(ApiResult<DeviceGroupBean> deviceGroupBeanApiResult) {
        List<DeviceBean> deviceBeanList = new ArrayList<>();
        // Cleared before the code check, so a failed response leaves allDevices empty.
        allDevices.clear();
        if (deviceGroupBeanApiResult.getCode() == 0) {
            DeviceGroupBean deviceGroupBean = deviceGroupBeanApiResult.getData();
            if (deviceGroupBean != null) {
                deviceBeanList.addAll(deviceGroupBean.getCommonlyUsedList());
                allDevices.addAll(deviceGroupBean.getCommonlyUsedList());
                allDevices.addAll(deviceGroupBean.getDeviceList());
            }
        }
        // The event and the DeviceManager update are sent whatever the response code, so listeners
        // may get an empty list.
        RxBus.getInstance().post("DEVICE_LIST_GET", "");
        DeviceManager.getInstance().setDeviceList(allDevices);
        return toMyDeviceBeans(deviceBeanList);
    }

    /**
     * Both a null and an empty list lead to the empty state.
     */
    private void onDevicesLoaded(List<MyDeviceBean> myDeviceBeanList) {
        finishRefresh();
        if (myDeviceBeanList != null && myDeviceBeanList.size() > 0) {
            showDevices(myDeviceBeanList);
        } else {
            showDevices(null);
        }
    }

    /**
     * A failed request is shown as the empty state, like having no devices.
     */
    private void onDevicesError(Throwable throwable) {
        finishRefresh();
        showDevices(null);
        throwable.printStackTrace();
    }


    /**
     * Appends an empty MyDeviceBean to the list it is given, so the grid's last cell becomes the
     * add or see-more cell. The caller's list is changed, not copied. Null shows the no-device
     * layout, hides the grid and scenes, and tells the callback false.
     */
    public void showDevices(List<MyDeviceBean> deviceBeans) {
        if (operateAdapter != null) {
            // Redraws the ads too, since the header above them may change height.
            operateAdapter.notifyDataSetChanged();
        }

        if (deviceBeans != null) {
            deviceBeans.add(new MyDeviceBean());
            myDeviceAdapter.setListAll(deviceBeans);
            myDeviceAdapter.notifyDataSetChanged();
            deviceLayout.setVisibility(View.VISIBLE);
            noDeviceLayout.setVisibility(View.GONE);

            if (callBack != null) {
                callBack.onDeviceModeChanged(true);
            }
            sceneList.setVisibility(View.VISIBLE);

        } else {
            noDeviceLayout.setVisibility(View.VISIBLE);
            if (callBack != null) {
                callBack.onDeviceModeChanged(false);
            }
            deviceLayout.setVisibility(View.GONE);
            sceneList.setVisibility(View.GONE);

        }
        // Runs after both branches, because the title header depends on login, ads and the device
        // list.
        updateAddVisibility();
    }


    /**
     * The ad title header shows when the user is logged out, when there are ads, or when the
     * device adapter holds an empty list; in all other cases it is hidden.
     */
    private void updateAddVisibility() {
        if (titleHeader != null) {
            boolean isLogin = TokenManager.getInstance().isLogin();
            boolean hasAd = operateAdapter != null && operateAdapter.getList() != null && operateAdapter.getList().size() > 0;
            boolean noDevice = myDeviceAdapter != null && myDeviceAdapter.getList() != null && myDeviceAdapter.getList().size() == 0;
            titleHeader.setVisibility(!isLogin || hasAd || noDevice ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {


    }


    /**
     * 手势事件由子view传递进来
     *
     * @param e1        子view  down的事件
     * @param e2        子view  move 或者 up的事件
     * @param velocityX X轴方向速度
     * @param velocityY Y轴方向速度
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 != null && e2 != null) {
            float y1 = e1.getY();
            float y2 = e2.getY();

            // The else branch is taken for any move of 40 px or less, so small upward moves reach
            // the downward check and fail it there.
            if ((Math.abs(velocityY) > Math.abs(velocityX))) {//竖直方向滑动的时候
                if (y1 - y2 > 40 && Math.abs(velocityY) > 0) {
                    // canScrollVertically(1) is false once the list is at its end, so a fling
                    // there leaves the header as it is.
                    if (operateList.canScrollVertically(1)) {
                        if (deviceInfoLayout.getVisibility() == View.VISIBLE) {
                            deviceInfoLayout.setVisibility(View.GONE);
                            //这里添加延时是因为在切换切换顶部View可见性，是需要耗时的，需要等View测量完成后，才能滚动recyclerView;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollToTop();
                                }
                            }, 100);
                        }

                    }


                } else {
                    if (y2 - y1 > 40 && Math.abs(velocityY) > 0) {
                        if (deviceInfoLayout.getVisibility() == View.GONE) {
                            deviceInfoLayout.setVisibility(View.VISIBLE);
                            // Jumping to position 0 with no offset brings the header into view
                            // right away; stack-from-end is then set on the same layout manager.
                            LinearLayoutManager manager = (LinearLayoutManager) operateList.getLayoutManager();
                            manager.scrollToPositionWithOffset(0, 0);
                            manager.setStackFromEnd(true);
                        }
                    }
                }
            }
        }
        // Returns false so the fling is never consumed and normal scrolling goes on.
        return false;
    }


    final void scrollToTop() {
        operateList.smoothScrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads devices each time the fragment resumes, so binds or unbinds made on other
        // screens show up on return.
        loadDevices();
    }

    private void registerRxEvents() {
        RxManage rxManage = RxManage.getInstance();
        // Login runs a full refresh; "logout_success" and "loginout" both show the empty state;
        // the rest reload devices.
        rxManage.register("login_success", new Action1() {

            @Override
            public void call(Object o) {
                onLoginSuccess(o);
            }
        });

        rxManage.register("logout_success", new Action1() {
            @Override
            public void call(Object o) {
                onLogoutSuccess(o);
            }
        });

        rxManage.register("BIND_SUCCESS", new Action1() {
            @Override
            public void call(Object o) {
                onBindSuccess(o);
            }
        });

        rxManage.register("device_bind", new Action1() {
            @Override
            public void call(Object o) {
                onDeviceBind(o);
            }
        });

        rxManage.register("unbind", new Action1() {
            @Override
            public void call(final Object o) {
                onDeviceUnbind(o);
            }
        });
        rxManage.register("loginout", new Action1() {
            @Override
            public void call(Object o) {
                onLoginOut(o);
            }
        });

        rxManage.register("device_not_exist", new Action1() {
            @Override
            public void call(Object o) {
                onDeviceNotExist(o);
            }
        });

        //设备数据更新
        RxManage.getInstance().register("device_update", new Action1() {
            @Override
            public void call(Object o) {
                onDeviceUpdate(o);
            }
        });
    }

    final void onLoginSuccess(Object o) {
        refreshAll();
    }

    private void onLogoutSuccess(Object o) {
        showDevices(null);
    }

    private void onBindSuccess(Object o) {
        loadDevices();
    }

    private void onDeviceUnbind(Object o) {
        loadDevices();
    }

    private void onDeviceBind(Object o) {
        // Logged on the "device_bind" event posted by startDeviceBind, just before the reload.
        Logc.e("---------------------DEVICE_UNBIND------------3333");
        loadDevices();
    }

    private void onLoginOut(Object o) {
        showDevices(null);
    }

    private void onDeviceNotExist(Object o) {
        loadDevices();
    }

    private void onDeviceUpdate(Object o) {
        loadDevices();
    }

    /**
     * Device grid adapter whose last visible cell is drawn as an add or see-more cell instead of a
     * device.
     */
    class MyDeviceAdapter extends HelperRecyclerViewAdapter<MyDeviceBean> {
        /**
         * Used for status strings; the colors come from the base class's mContext.
         */
        private Context context;


        public MyDeviceAdapter(Context context) {
            super(context, R.layout.item_my_device);
            this.context = context;
        }

        /**
         * Caps the count at 8, so items past the eighth are never bound or shown and the eighth
         * cell becomes the see-more cell.
         */
        @Override
        public int getItemCount() {
            if (mList == null) {
                return 0;
            } else if (mList.size() > 8) {
                return 8;
            } else {
                return mList.size();
            }

        }

        @Override
        protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, MyDeviceBean itemData) {
            bindItem(viewHolder, position, itemData);
        }

        protected void bindItem(HelperRecyclerViewHolder viewHolder, int postion, MyDeviceBean myDeviceBean) {
            SimpleDraweeView ic_device_head = (SimpleDraweeView) viewHolder.getView(R.id.device_icon);
            TextView tv_device_name = (TextView) viewHolder.getView(R.id.device_name);
            TextView tv_device_status = (TextView) viewHolder.getView(R.id.device_status);
            // The last visible cell never shows a status. With 8 cells it shows see-more; with
            // fewer it shows add-device.
            if (postion == getItemCount() - 1) {
                tv_device_status.setVisibility(View.GONE);
                if (getItemCount() == 8) {
                    // Builds a res-scheme URI from the drawable id so the Fresco view can show a
                    // local image.
                    ic_device_head.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.mipmap.ic_device_more)).build());
                    tv_device_name.setText(getString(R.string.see_more));
                } else {
                    ic_device_head.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.mipmap.ic_add_device_item)).build());
                    tv_device_name.setText(getString(R.string.add_device));
                }
            } else {
                tv_device_status.setVisibility(View.VISIBLE);
                DeviceBean deviceBean = myDeviceBean.getDeviceBean();
                // A null icon URL skips setImageURI, so the view keeps whatever image it had
                // before.
                if (deviceBean.getProductIcon() != null) {
                    ic_device_head.setImageURI(Uri.parse(deviceBean.getProductIcon()));
                }
                tv_device_name.setText(deviceBean.getDeviceName());

                // Error status 2 comes from onVoiceErrorsLoaded and takes priority over online
                // status.
                if (myDeviceBean.getErrorStatus() == 2) {
                    tv_device_status.setText(context.getString(R.string.device_error));
                    tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_f76e6e));
                } else {
                    // An online status of 2 means offline; any other value is shown as online.
                    tv_device_status.setText(deviceBean.getOnlineStatus() == 2 ? context.getString(R.string.device_offline) : context.getString(R.string.device_online));
                    tv_device_status.setTextColor(mContext.getResources().getColor(R.color.color_91));
                }


            }

        }


    }


}
