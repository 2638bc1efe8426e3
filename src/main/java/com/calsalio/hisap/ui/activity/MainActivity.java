/*
 * Hosts the app's main screen: three tab fragments share one container and are swapped by hiding
 * the visible ones and then adding or showing the chosen one, and a right-side sliding menu
 * holding a voice message fragment is built the first time the My tab is shown. initData runs the
 * startup work: web SDK setup, push binding when already logged in, update check, share setup, a
 * single location fix, loading animations and the audio jack skin device watcher. Login, logout,
 * unbind and device events from two event buses drive the menu state, push binding and restarts of
 * this activity. Three fields carry state between callbacks: needShowTips, Constants.debugEnabled
 * and loginRequested.
 */
package com.calsalio.hisap.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calsalio.audio.skin.AudioSkin;
import com.calsalio.audio.skin.AudioStatusListener;
import com.calsalio.audio.skin.AudioStatusProxy;
import com.calsalio.audioskin.activity.AudioSkinBindActivity;
import com.calsalio.audioskin.activity.FaceSkinTestActivity;
import com.calsalio.audioskin.activity.SingleSkinTestActivity;
import com.calsalio.audioskin.activity.SkinDetectionActivity;
import com.calsalio.audioskin.activity.SkinTestRecodActivity;
import com.calsalio.audioskin.activity.WaterOilRecordActivity;
import com.calsalio.audioskin.common.Constants;
import com.calsalio.audioskin.widget.CommonPopDialog;
import com.calsalio.audioskin.widget.PromptDialog;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.h5.sdk.manager.HetH5SdkManager;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hisap.R;
import com.calsalio.hisap.api.JPushApi;
import com.calsalio.hisap.interf.OnVoiceRobotMessageListener;
import com.calsalio.hisap.manager.BeautyDeviceManager;
import com.calsalio.hisap.manager.CityLocationManager;
import com.calsalio.hisap.manager.DeviceManager;
import com.calsalio.hisap.manager.HostManager;
import com.calsalio.hisap.manager.JPushManager;
import com.calsalio.hisap.manager.ShareManager;
import com.calsalio.hisap.model.LocationModel;
import com.calsalio.hisap.model.ShareWebPageModel;
import com.calsalio.hisap.ui.fragment.BaseFragment;
import com.calsalio.hisap.ui.fragment.FindFragment;
import com.calsalio.hisap.ui.fragment.IntelligentSceneFragment;
import com.calsalio.hisap.ui.fragment.MyFragment;
import com.calsalio.hisap.ui.fragment.SmartFragment;
import com.calsalio.hisap.ui.fragment.VoiceMessageFragment;
import com.calsalio.hisap.ui.widget.refreshview.CHomePublicLoading;
import com.calsalio.hisap.ui.widget.refreshview.CusCommonLoading;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshPublicFooter;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshPublicHeader;
import com.calsalio.hisap.ui.widget.slidingmenu.SlidingMenu;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;
import com.calsalio.share.manager.CommonSharePlatform;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;
import com.calsalio.version.lib.manager.HetVersionUpdateManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {


    /**
     * Holds the insert-error dialog so a later timeout or an extraction can dismiss it before a
     * new one is built.
     */
    private CommonPopDialog popDialog;
    /**
     * Created in initData and stopped by MyLocationListener after its first result.
     */
    private LocationClient locationClient = null;
    private BDLocationListener locationListener = new MyLocationListener();

    private RadioGroup tabGroup;
    private RadioButton smartRadio;
    /**
     * Each stays null until its tab is first shown; null is what makes the show methods add the
     * fragment instead of showing it.
     */
    private BaseFragment smartFragment, myFragment, findFragment;
    /**
     * Null until the My tab is first shown, so every menu-related method checks for null first.
     */
    private SlidingMenu slidingMenu;
    /**
     * Taken from the menu layout in initSlidingMenu, so it is null while no menu exists.
     */
    private VoiceMessageFragment voiceFragment;

    /**
     * Set in initShare, and released and nulled in onDestroy; callers check for null.
     */
    public ShareManager shareManager;

    private AudioStatusProxy audioProxy;
    /**
     * Set by the login event and cleared by the next device-list event, so a device prompt can
     * follow only the first device list after a login.
     */
    private boolean needShowTips;

    @Override
    protected View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_main, null);
    }


    @Override
    protected void initData() {
        super.initData();
        hideTitle();
        // The web SDK is set up before the first tab fragment is added in the next steps.
        HetH5SdkManager.getInstance().inith5Sdk(MainActivity.this, "com.calsalio.household.common");
        HetH5SdkManager.getInstance().setWebviewCache(true);
        // The smart tab is the first screen; its radio button is the one reselected after a device
        // unbind.
        showSmartFragment();
        registerRxEvents();

        //开启push推送
        if (TokenManager.getInstance().isLogin()) {
            // Only an already logged-in user is bound here; a later login binds through
            // onLoginSuccess.
            bindJPush();
        }

        //检查更新
        HetVersionUpdateManager.getInstance().checkUpdate(this);
        //初始化分享
        initShare();
        // The listener is registered and the options are set before start, so the first result
        // reaches MyLocationListener with these settings.
        locationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        locationClient.registerLocationListener(locationListener);    //注册监听函数
        configureLocation();
        locationClient.start();
        // A missing network only shows a toast; startup goes on.
        if(!NetworkUtil.isNetworkAvailable(this)) {
            CommonToast.showToast(this, getString(R.string.network_error));
        }

        //初始化炫彩加载库
        RefreshLoadingManager.getInstance().setRefreshHeaderListener(new MyRefreshPublicHeader());
        RefreshLoadingManager.getInstance().setLoadingFooterListener(new MyRefreshPublicFooter());
        //初始化绑定的加载动画
        HetBindUiSdkManager.getInstance().setNetworkLoadingListener(CHomePublicLoading.getProgressDlg());
        CommonCusLoadingManager.getInstance().setLoadingListener(CusCommonLoading.getInstance());
        //初始化美容仪设备
        BeautyDeviceManager.getInstance().loadDevices(this);
        //开启音频线控器服务
        initAudioProxy();
    }


    /**
     * Sets a 1000 ms request interval, but MyLocationListener stops the client on its first
     * result, so in practice a single fix is taken per launch.
     */
    private void configureLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        int span = 1000;
        option.setScanSpan(span);//设置发起连续定位请求的间隔
        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setOpenGps(true);//设置是否使用gps
        option.setLocationNotify(true);//设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程
        locationClient.setLocOption(option);
    }

    /**
     * Builds the share model from the app name, a slogan, the home page URL (given twice) and the
     * logo URL, all resolved through HostManager.buildCmsUrl, and registers one listener for every
     * share result.
     */
    private void initShare() {
        ShareWebPageModel model = new ShareWebPageModel(getString(R.string.app_name),
                getString(R.string.you_life_manager), getString(R.string.app_name),
                HostManager.getInstance().buildCmsUrl("/manages/mobile/cHousehold/wiseHome/page/index.html"),
                HostManager.getInstance().buildCmsUrl("/manages/mobile/cHousehold/wiseHome/page/index.html"),
                HostManager.getInstance().buildCmsUrl("/manages/mobile/cHousehold/wiseHome/static/img/logo.png"));
        shareManager = new ShareManager(this);
        shareManager.share(new ShareManager.OnShareListener() {
            @Override
            public void onShareSuccess(CommonSharePlatform platform, String msg) {
                // Work is posted with runOnUiThread because it touches the dialog and shows a
                // toast.
                runOnUiThread(() -> {
                    shareManager.dismissShareDialog();
                    tips(msg);
                    if (platform != CommonSharePlatform.QQ_Friend && platform == CommonSharePlatform.QQ_Zone) {
                    }
                });
            }

            @Override
            public void onShareFailure(CommonSharePlatform platform, String msg) {
                runOnUiThread(() -> {
                    shareManager.dismissShareDialog();
                    tips(msg);
                });
            }

            @Override
            public void onShareCancel(CommonSharePlatform platform, String msg) {
                // A cancel closes the dialog without showing a message.
                runOnUiThread(() -> shareManager.dismissShareDialog());
            }
        }, model);
    }

    private void hideTitle() {
        // mTitleView comes from BaseActivity; this screen shows no title bar.
        mTitleView.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // mView is the root view returned by initView.
        tabGroup = (RadioGroup) mView.findViewById(R.id.rg_tab);
        smartRadio = (RadioButton) mView.findViewById(R.id.rb_smart);
        // Every tab change is routed through onTabChecked.
        tabGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId)-> onTabChecked(group, checkedId));
    }

    /**
     * The touch mode is set after the fragment is shown. setTouchMode does nothing while
     * slidingMenu is null, and the menu is only created inside showMyFragment, so for the My tab
     * the order decides whether TOUCHMODE_MARGIN is applied on its first visit.
     */
    final void onTabChecked(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_smart:
                // Set before the fragment is shown; once the menu exists, this stops it from being
                // dragged open on the smart and find tabs.
                setTouchMode(SlidingMenu.TOUCHMODE_NONE);
                // Checking the id that is already checked does not fire the change listener again,
                // so this does not recurse.
                tabGroup.check(R.id.rb_smart);
                showSmartFragment();
                break;
            case R.id.rb_find:
                setTouchMode(SlidingMenu.TOUCHMODE_NONE);
                tabGroup.check(R.id.rb_find);
                showFindFragment();
                break;
            case R.id.rb_my:
                tabGroup.check(R.id.rb_my);
                showMyFragment();
                setTouchMode(SlidingMenu.TOUCHMODE_MARGIN);
                break;
            default:
                break;
        }
    }

    private void showSmartFragment() {
        // hideFragments commits its own transaction first; this second transaction then adds the
        // fragment on first use or shows the existing instance.
        hideFragments();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (null == smartFragment) {
            smartFragment = SmartFragment.newInstance();
            transaction.add(R.id.layout, smartFragment);
        } else {
            transaction.show(smartFragment);
        }
        // commitAllowingStateLoss lets the switch go through even when it happens after the state
        // has been saved.
        transaction.commitAllowingStateLoss();
    }

    private void showFindFragment() {
        hideFragments();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (null == findFragment) {
            findFragment = FindFragment.newInstance();
            transaction.add(R.id.layout, findFragment);
        } else {
            transaction.show(findFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private void showMyFragment() {
        // Same pattern as the other tabs, except that the sliding menu is also created once the
        // fragment transaction is committed.
        hideFragments();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (null == myFragment) {
            myFragment = MyFragment.newInstance();
            transaction.add(R.id.layout, myFragment);
        } else {
            transaction.show(myFragment);
        }
        transaction.commitAllowingStateLoss();
        // Only this tab creates the menu; on later calls initSlidingMenu does nothing because
        // slidingMenu is no longer null.
        initSlidingMenu();
    }

    /**
     * Hides only the fragments that exist and report themselves visible, all in one transaction.
     */
    private void hideFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (null != smartFragment && smartFragment.isVisible()) {
            transaction.hide(smartFragment);
        }
        if (null != findFragment && findFragment.isVisible()) {
            transaction.hide(findFragment);
        }
        if (null != myFragment && myFragment.isVisible()) {
            transaction.hide(myFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * "login_success" is registered on both buses: the RxManage handler manages the menu, push and
     * voice history, and the RxBus handler arms the device prompt.
     */
    private void registerRxEvents(){
        RxManage rxManage = RxManage.getInstance();
        //登录成功
        rxManage.register("login_success", (Object o) -> onLoginSuccess(o));
        //注销成功
        rxManage.register("logout_success", (Object o) -> onLogoutSuccess(o));
        // 解绑设备
        rxManage.register("unbind", (Object o) -> onDeviceUnbind(o));
        //其他设备登录
        rxManage.register("loginout", (Object o) -> onOtherLogin(o));
        //设备不存在
        rxManage.register("device_not_exist", (Object o) -> onDeviceNotExist(o));

        RxBus.getInstance().register("login_success", (Object o) -> onLoginEvent(o), this.getClass());
        RxBus.getInstance().register("DEVICE_LIST_GET", (Object o) -> onDeviceListGet(o), this.getClass());
    }

    /**
     * restoreMenuState closes the menu if a login was requested from it; after that, finger
     * sliding is allowed, push is bound for the new user, and the voice history is reloaded only
     * when its fragment is attached.
     */
    final void onLoginSuccess(Object o) {
        restoreMenuState();
        if (slidingMenu != null) {
            slidingMenu.setStopSlidingWithFinger(false);
        }
        //开启push推送
        bindJPush();
        if (voiceFragment != null && voiceFragment.isAdded()) {
            voiceFragment.loadHistory();
        }
    }

    /**
     * Stops finger sliding so the menu can't be dragged while logged out, clears voice data and
     * refreshes the My tab.
     */
    final void onLogoutSuccess(Object o) {
        CommonToast.showToast(this, getString(R.string.logout_success));
        if (slidingMenu != null) {
            slidingMenu.setStopSlidingWithFinger(true);
        }
        if (voiceFragment != null) {
            voiceFragment.clearOnLogout();
        }
        if (myFragment != null) {
            ((MyFragment) myFragment).refresh();
        }
    }

    /**
     * Returns to this activity through restartActivity and then selects the smart tab, which goes
     * through onTabChecked if that tab was not already checked.
     */
    final void onDeviceUnbind(Object o) {
        Logc.e("---------------------DEVICE_UNBIND------------1111");
        restartActivity();
        smartRadio.setChecked(true);
    }

    /**
     * Clears the stored user, returns to this activity, toggles the menu if it is showing and
     * clears voice data.
     */
    final void onOtherLogin(Object o) {
        CommonToast.showToast(this, getString(R.string.other_login));
        HetUserManager.getInstance().clearUserInfo();
        restartActivity();
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.toggle(false);
        }
        if (voiceFragment != null) {
            voiceFragment.clearOnLogout();
        }
    }

    final void onDeviceNotExist(Object o) {
        restartActivity();
    }

    /**
     * Dismisses any prompt still on screen, so promptSkinDevice can choose its dialog again once
     * the device list shows whether the product is bound.
     */
    private void onLoginEvent(Object o) {
        needShowTips = true;

        if (PromptDialog.getInstance().isShowing()) {
            PromptDialog.getInstance().dismissDialog();
        }
    }

    /**
     * Prompts only when a login happened and a skin device is currently inserted; the flag is
     * reset either way. Example: login, device list arrives with the device inserted, so a prompt
     * shows; a second device list without a new login shows nothing.
     */
    private void onDeviceListGet(Object o) {
        if (needShowTips && Constants.debugEnabled) {
            promptSkinDevice();
        }
        needShowTips = false;
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, activities above an existing MainActivity in the task are
     * closed, and that instance receives the intent instead of a new one being created.
     */
    private void restartActivity() {
        Intent back = new Intent(this, MainActivity.class);
        back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        back.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(back);
    }

    /**
     * Sets the push alias to the user id; only after the alias succeeds is the cached registration
     * id sent to the server. Results are ignored, errors are printed, and an alias failure does
     * nothing. With no user info, nothing happens.
     */
    private void bindJPush() {
        HetUserInfoBean userInfo = HetUserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            JPushManager.getInstance(this).setAlias(userInfo.getUserId(), new JPushManager.SetAliasAndTagsCallBack() {
                @Override
                public void onAliasSet() {
                    JPushApi.getInstance().bindPush(ACache.get(MainActivity.this).getAsString(JPushInterface.EXTRA_REGISTRATION_ID))
                            .subscribe(MainActivity::handleApiResult,
                                    MainActivity::handleError);
                }

                @Override
                public void onAliasFailed() {

                }
            });
        }
    }

    /**
     * Clears the alias locally and then tells the server to unbind.
     */
    private void unbindJPush() {
        JPushManager.getInstance(this).clearAlias();
        JPushApi.getInstance().unbindPush()
                .subscribe(o -> handleApiResult(o),o -> handleError(o));
    }

    private static void handleError(Throwable e) {
        e.printStackTrace();
    }

    private static void handleApiResult(ApiResult result) {
    }

    /**
     * Time of the last back press that showed the toast; starting at 0 means the first press
     * always shows it.
     */
    private long preTime = 0;

    @Override
    public void onBackPressed() {
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            if (voiceFragment != null && voiceFragment.onBackPressed()) {
                slidingMenu.toggle();
            }
            return;
        }
        long curTime = System.currentTimeMillis();
        if (curTime - preTime > 2000) {
            Toast.makeText(this, getString(R.string.press_again), Toast.LENGTH_SHORT).show();
            preTime = curTime;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any share dialog still open when the user returns to this screen.
        if (shareManager != null) {
            shareManager.dismissShareDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxManage.getInstance().unregister("loginout");
        if (shareManager != null) {
            shareManager.release();
            shareManager = null;
        }
        HetH5SdkManager.getInstance().clearCache(this);
        if (audioProxy != null) {
            audioProxy.stop();
            audioProxy = null;
        }
        AudioSkin.disconnect();

        System.exit(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareManager != null) {
            shareManager.handleActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Runs once: it builds a right-side menu with sliding disabled, a 100 dp touch margin and the
     * menu layout. It then finds the voice fragment and wires the open, close and start-sliding
     * callbacks. Finger sliding is stopped while logged out.
     */
    private void initSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            slidingMenu.setMode(SlidingMenu.RIGHT);
            slidingMenu.setSlidingEnabled(false);
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            slidingMenu.setTouchmodeMarginThreshold(DensityUtils.dip2px(this, 100));
            slidingMenu.setFadeEnabled(false);
            slidingMenu.setFadeDegree(0.35f);
            slidingMenu.attachToActivity(this, 0);
            slidingMenu.setMenu(R.layout.layout_menu);
            // Must come after setMenu, because the voice fragment only exists once the menu layout
            // is inflated.
            voiceFragment = (VoiceMessageFragment) getSupportFragmentManager().findFragmentById(R.id.fl_layout_menu);
            slidingMenu.setOnCloseListener(() -> onMenuClosed());
            slidingMenu.setOnOpenListener(() -> onMenuOpened());
            slidingMenu.setStopSlidingWithFinger(!TokenManager.getInstance().isLogin());
            slidingMenu.setOnStartSlidingListener(() -> onMenuStartSliding());

            // One listener is shared by the My fragment and the voice fragment. A message start
            // opens the menu, and a message end sets loginRequested so the next login success
            // closes the menu.
            OnVoiceRobotMessageListener listener = new OnVoiceRobotMessageListener() {
                @Override
                public void onMessageStart() {
                    toggleMenu(true);
                }

                @Override
                public void onMessageEnd() {
                    loginRequested = true;
                }
            };

            if (smartFragment != null) {
                ((MyFragment) myFragment).setVoiceRobotListener(listener);
            }
            if (voiceFragment != null) {
                voiceFragment.setRobotMessageListener(listener);
            }
        }
    }

    /**
     * Voice input is turned off whenever the menu closes.
     */
    final void onMenuClosed() {
        //关闭菜单之前把之滑动无效
        if (voiceFragment != null) {
            voiceFragment.setVoiceEnabled(false);
        }
    }

    /**
     * Voice input is turned on while the menu is open, and the My tab's red point is hidden.
     */
    final void onMenuOpened() {
        if (voiceFragment != null) {
            voiceFragment.setVoiceEnabled(true);
            ((MyFragment) myFragment).hideRedPoint();
        }
    }

    /**
     * Starting a drag while logged out opens login and sets loginRequested, so onLoginSuccess
     * closes the menu afterwards.
     */
    final void onMenuStartSliding() {
        if (!TokenManager.getInstance().isLogin()) {
            loginRequested = true;
            HetLoginActivity.start( MainActivity.this, null, null, 0);
        }
    }

    public void toggleMenu(boolean open) {
        if (slidingMenu != null) {
            slidingMenu.toggle(open);
        }
    }

    /**
     * Does nothing before the menu exists or when the mode is already set.
     */
    private void setTouchMode(int mode) {
        if (slidingMenu != null && slidingMenu.getTouchModeAbove() != mode) {
            slidingMenu.setTouchModeAbove(mode);
        }
    }

    /**
     * Set when a login or message end should be followed by closing the menu; restoreMenuState
     * closes it once and clears the flag.
     */
    private boolean loginRequested= false;
    private void restoreMenuState() {
        if (loginRequested) {
            toggleMenu(false);
            loginRequested = false;
        }
    }


    /**
     * Each touch event is passed to every listener before normal dispatch, and listeners cannot
     * consume it. A listener added twice is called twice. Adding or removing a listener from
     * inside onTouch changes the list mid-iteration and throws ConcurrentModificationException.
     */
    private ArrayList<MyTouchListener> touchListeners = new ArrayList<>();

    public void addTouchListener(MyTouchListener listener) {
        touchListeners.add(listener);
    }

    public void removeTouchListener(MyTouchListener listener) {
        touchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyTouchListener listener : touchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface MyTouchListener {
        public void onTouch(MotionEvent event);
    }


    /**
     * Copies time, coordinates, address and city plus district into a LocationModel, stops the
     * client so only one fix is taken, caches the model under "LOCATION" and saves the raw
     * location. A null district adds nothing: city "A" with no district gives "A".
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            LocationModel locationModel = new LocationModel();
            locationModel.setTime(location.getTime());
            locationModel.setLatitude(location.getLatitude());
            locationModel.setLontitude(location.getLongitude());
            locationModel.setAddr(location.getAddrStr());
            locationModel.setCurrentLocationSubCity(location.getCity()+(location.getDistrict()==null?"":location.getDistrict()));

            locationClient.stop();

            ACache.get(MainActivity.this).put("LOCATION", locationModel);
            //存储到本地
            CityLocationManager.saveUserLocation(MainActivity.this, location);
            Logc.e(locationModel.toString());
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    /**
     * 点击一键清理“我知道了”
     *
     * @param view view
     */
    public void clickIKnown(View view) {
        if (IntelligentSceneFragment.guideHighLight != null) {
            if (IntelligentSceneFragment.guideHighLight.isShowing() && IntelligentSceneFragment.guideHighLight.isNext()) {
                IntelligentSceneFragment.guideHighLight.next();
            } else {
                IntelligentSceneFragment.guideHighLight.remove();
            }
        }
    }

    /**
     * Any earlier error dialog is dismissed first, so only one is open. The dialog is built on the
     * activity passed in, which is the current foreground one, and its button closes it.
     */
    private void showInsertErrorDialog(Activity act) {
        if (popDialog != null && popDialog.isShowing()) {
            popDialog.dismiss();
        }
        View view = LayoutInflater.from(act).inflate(R.layout.dialog_audio_device_insert_error_layout, null);
        Button mClickBtn = (Button) view.findViewById(R.id.dialog_audio_error_click);
        CommonPopDialog.Builder builder = new CommonPopDialog.Builder(act);
        builder.setContentView(view);
        popDialog = builder.create();
        popDialog.setCanceledOnTouchOutside(true);
        mClickBtn.setOnClickListener((View v)-> dismissErrorDialog(v));
        popDialog.show();
    }

    private void dismissErrorDialog(View v) {
        popDialog.dismiss();
    }

    /**
     * Does nothing while a prompt is showing. A logged-out user is asked to log in; a logged-in
     * user with a device of product "2139" goes to the face skin test with the first such device;
     * anyone else goes to device binding. Cancel does nothing in every case.
     */
    private void promptSkinDevice() {
        if (!PromptDialog.getInstance().isShowing()) {
            if (!LoginApi.isLoggedIn()) {
                PromptDialog.getInstance().init(mContext).setMessage(getString(R.string.audio_skin_found_new_device_no_login))
                        .setDialogType(CommonDialog.DialogType.OnlyMes).show(new BaseAbstractDialog.CommonDialogCallBack() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onConfirmClick(String... contents) {
                        HetLoginActivity.start((Activity) mContext, HetLoginActivity.LaunchMode.NORMAL, null, 0);
                    }
                });
            } else if (DeviceManager.getInstance().hasProduct("2139")) {
                Logc.d("This skin device is bind!");
                PromptDialog.getInstance().init(mContext).setMessage(getString(R.string.audio_skin_found_insert_device))
                        .setDialogType(CommonDialog.DialogType.OnlyMes).show(new BaseAbstractDialog.CommonDialogCallBack() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onConfirmClick(String... contents) {
                        List<DeviceBean> devices=DeviceManager.getInstance().getDevicesByProductId("2139");
                        DeviceBean device=devices.get(0);
                        Bundle bundle = new Bundle();
                        bundle.putString("device_id", device.getDeviceId());
                        bundle.putSerializable("deviceModel", device);
                        // Started from the current foreground activity, because the prompt can
                        // appear while another screen is on top.
                        AppTools.startForwardActivity(ActivityManager.getInstance().currentActivity(),
                                FaceSkinTestActivity.class, bundle, false);
                    }
                });
            } else {
                Logc.d("This skin device is not bind!");
                PromptDialog.getInstance().init(mContext).setMessage(getString(R.string.audio_skin_found_new_device))
                        .setDialogType(CommonDialog.DialogType.OnlyMes).show(new BaseAbstractDialog.CommonDialogCallBack() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onConfirmClick(String... contents) {
                        jumpToTarget(AudioSkinBindActivity.class);
                    }
                });
            }
        }
    }

    /**
     * Starts watching the audio jack skin device. Constants.debugEnabled is true only between an insert and
     * the next extract or timeout.
     */
    private void initAudioProxy() {
        // On insert, the event is posted and the flag set before the foreground check, so
        // listeners and onDeviceListGet see the insert even when the prompt is skipped on a skin
        // test page.
        audioProxy = new AudioStatusProxy(this, new AudioStatusListener() {
            @Override
            public void onDataAvailable() {
                Logc.d("This audio device is insert!");
                RxBus.getInstance().post("AUDIO_SKIN_INSERT", "");
                Constants.debugEnabled = true;
                for (String str: skinTestActivities) {
                    // Matches by class name against skinTestActivities; one match returns before
                    // any prompt.
                    if (str.equals(ActivityManager.getInstance().currentActivity().getClass().getName())) {
                        return;
                    }
                }
                promptSkinDevice();
            }

            @Override
            public void onDisconnected() {
                Logc.d("This audio device is extract!");
                RxBus.getInstance().post("AUDIO_SKIN_EXTRACT", "");
                Constants.debugEnabled = false;
                if (popDialog != null && popDialog.isShowing()) {
                    popDialog.dismiss();
                }
                if (PromptDialog.getInstance().isShowing()) {
                    PromptDialog.getInstance().dismissDialog();
                }
            }

            @Override
            public void onStatusError() {
                Logc.d("Insert audio device is timeout!");
                Constants.debugEnabled = false;
                String className = ActivityManager.getInstance().currentActivity().getClass().getName();
                if (MainActivity.class.getName().equals(className) ||
                        SingleSkinTestActivity.class.getName().equals(className) ||
                        FaceSkinTestActivity.class.getName().equals(className)) {
                    Logc.d("Insert timeout currentClassName:" + className);
                    showInsertErrorDialog(ActivityManager.getInstance().currentActivity());
                }
            }
        });
        // Watching starts only after the listener is in place.
        audioProxy.start();
    }

    // Pages that handle an inserted skin device themselves, so no prompt is shown there
    private final String[] skinTestActivities = {
            SingleSkinTestActivity.class.getName(),
            FaceSkinTestActivity.class.getName(),
            SkinTestRecodActivity.class.getName(),
            WaterOilRecordActivity.class.getName(),
            SkinDetectionActivity.class.getName(),
            AudioSkinBindActivity.class.getName(),
    };

}
