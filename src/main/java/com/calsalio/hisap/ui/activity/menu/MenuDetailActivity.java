/*
 * Shows one recipe's detail screen, loaded by menu id through the presenter, and lets the user
 * favourite it, share it, set a cooking alarm and send it to a linked device. start packs the id
 * and a cloud flag into the Intent; initData reads them back, and initEvent wires the adapters,
 * asks for the favourite state when logged in and requests the detail. Presenter replies arrive in
 * showResult or showMessage, keyed by task code. The detail reply fills the views, builds the
 * share manager and decides whether the one-key-make button shows. onResume fetches the alarm for
 * logged-in cloud menus, and a Handler ticks its remaining time down once a minute.
 */
package com.calsalio.hisap.ui.activity.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.menu.MenuStepAdapter;
import com.calsalio.hisap.adapter.menu.MenuStuffAdapter;
import com.calsalio.hisap.manager.BeautyDeviceManager;
import com.calsalio.hisap.manager.BuildManager;
import com.calsalio.hisap.manager.HostManager;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.manager.ShareManager;
import com.calsalio.hisap.model.ShareWebPageModel;
import com.calsalio.hisap.model.menu.ClockBean;
import com.calsalio.hisap.model.menu.MenuDetailBean;
import com.calsalio.hisap.model.menu.MenuStuffBean;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.hisap.ui.activity.H5IndexActivity;
import com.calsalio.hisap.ui.activity.H5IndexForBeautyActivity;
import com.calsalio.hisap.ui.widget.TitleView;
import com.calsalio.hisap.utils.TimeUtils;
import com.calsalio.share.manager.CommonSharePlatform;
import com.calsalio.ui.sdk.CommonBottomDialog;
import com.calsalio.ui.sdk.CommonToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import scene.ui.widget.ObservableScrollView;

public class MenuDetailActivity extends BaseActivity<MenuPersenter, FindMenuModel> implements MenuConstract.View {

    /**
     * Intent extra key for the cloud flag, shared by start and initData so both sides use the same
     * name.
     */
    private static final String CLOUD_MENU_KEY = "is_cloud_menu";
    private LinearLayout noMenuLayout;
    private TitleView titleView;
    private SimpleDraweeView iconView;
    private TextView nameTv;
    private TextView collectNumTv;
    private TextView scanNumTv;
    private TextView describeTv;
    private RecyclerView marinadeList;
    private LinearLayout ingredientsLayout;
    private RecyclerView ingredientsList;
    private LinearLayout alarmLayout;
    private TextView makingTimeTv;
    private TextView alarmTimeTv;
    private RecyclerView stepList;
    private LinearLayout tipsLayout;
    private TextView tipsTv;
    /**
     * Recipe id from the Intent, -1 when absent; every presenter request and the device launch
     * send it.
     */
    int menuId;
    /**
     * Alarm features (the alarm row click and the clock request in onResume) work only when this
     * is true and the user is logged in.
     */
    private boolean isCloudMenu = false;
    private TextView tvOneKeyMake;
    /**
     * Devices taken from the loaded detail; the one-key-make button is visible only when this
     * holds at least one entry.
     */
    private List<DeviceBean> deviceList;

    /**
     * Builds the Intent read back in initData; the "menu_id" key here must match the one read
     * there.
     */
    public static void start(Context context, int menuId, boolean isCloudMenu) {
        Intent intent = new Intent(context, MenuDetailActivity.class);
        intent.putExtra("menu_id", menuId);
        intent.putExtra(CLOUD_MENU_KEY, isCloudMenu);
        context.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        mView = View.inflate(this, R.layout.activity_menu_detail, null);
        scrollContainer = (ObservableScrollView) mView.findViewById(R.id.scroll_container);
        noMenuLayout = (LinearLayout) mView.findViewById(R.id.ll_no_menu);
        titleView = (TitleView) mView.findViewById(R.id.title_menu_detail);
        iconView = (SimpleDraweeView) mView.findViewById(R.id.menu_detail_icon);
        nameTv = (TextView) mView.findViewById(R.id.detail_name_tv);
        collectNumTv = (TextView) mView.findViewById(R.id.detail_collect_num);
        scanNumTv = (TextView) mView.findViewById(R.id.detail_scan_num);
        describeTv = (TextView) mView.findViewById(R.id.detail_describe_tv);
        marinadeList = (RecyclerView) mView.findViewById(R.id.detail_marinade_list);
        ingredientsLayout = (LinearLayout) mView.findViewById(R.id.detail_ingredients_lin);
        ingredientsList = (RecyclerView) mView.findViewById(R.id.detail_ingredients_list);
        alarmLayout = (LinearLayout) mView.findViewById(R.id.alarm_lin);
        makingTimeTv = (TextView) mView.findViewById(R.id.making_time_tv);
        alarmTimeTv = (TextView) mView.findViewById(R.id.alarm_time_tv);
        stepList = (RecyclerView) mView.findViewById(R.id.detail_step_list);
        tipsLayout = (LinearLayout) mView.findViewById(R.id.details_tips_lin);
        tipsTv = (TextView) mView.findViewById(R.id.details_tips_tv);
        tvOneKeyMake = (TextView) mView.findViewById(R.id.tv_one_key_make);
        // The button stays clickable before the detail loads, but showDeviceDialog does nothing
        // while deviceList is still null.
        tvOneKeyMake.setOnClickListener(this::showDeviceDialog);
        // Runs after every view lookup, because it replaces the three RecyclerView fields with
        // configured views.
        initRecyclerViews();
        return mView;
    }

    //设备列表
    private void showDeviceDialog(View view) {
        // A null list means the detail has not loaded yet, so the click is ignored.
        if (deviceList != null) {
            int size = deviceList.size();
            if (size == 1) {     //只有一个设备直接进入到设备下
                openDevice(0);
            } else {    //否则弹出dialog选择设备
                List<String> deviceNameList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    deviceNameList.add(deviceList.get(i).getDeviceName());
                }
                CommonBottomDialog bottomDialog = new CommonBottomDialog(this);
                View oneKeyMakeView = View.inflate(this, R.layout.dialog_menu_device, null);
                ListView lvDevice = (ListView) oneKeyMakeView.findViewById(R.id.lv_device);
                // Names are added in deviceList order, so a row's position is also its index in
                // deviceList.
                ArrayAdapter adapter = new ArrayAdapter(this, R.layout.tv_device_name, deviceNameList.toArray());
                lvDevice.setAdapter(adapter);
                // The dialog is closed before the device opens, so it is not left showing behind
                // the new screen.
                lvDevice.setOnItemClickListener((parent, v, position, id) -> {
                    bottomDialog.dismiss();
                    onDeviceItemClick(parent, v, position, id);
                });
                bottomDialog.setContentView(oneKeyMakeView);
                bottomDialog.show();
            }
        }
    }

    //选择进入哪个设备
    private void onDeviceItemClick(AdapterView<?> parent, View view, int position, long id) {
        openDevice(position);
    }

    /**
     * An online status of 2 stops the launch with an offline toast. Otherwise beauty products open
     * the beauty web page and all other devices open the general one, both given menuId.
     */
    private void openDevice(int position) {
        DeviceBean deviceBean = deviceList.get(position);
        if (deviceBean.getOnlineStatus() == 2) {
            CommonToast.showMessage(this, getString(R.string.device_already_offline));
        } else {
            if (BeautyDeviceManager.getInstance().isBeautyProduct(deviceBean)) {   //属于美容仪设备
                H5IndexForBeautyActivity.launchWithMenu(this, deviceBean, menuId);  //一键烹饪
            } else {
                H5IndexActivity.start(this, deviceBean, menuId);  //一键烹饪
            }
        }
    }

    /**
     * The returned views are stored back into the fields, so the adapters set in initEvent attach
     * to what the manager returns.
     */
    private void initRecyclerViews() {
        marinadeList = new RecyclerViewManager().setupNestedVerticalRecyclerView(this, marinadeList);
        ingredientsList = new RecyclerViewManager().setupNestedVerticalRecyclerView(this, ingredientsList);
        stepList = new RecyclerViewManager().setupNestedVerticalRecyclerView(this, stepList);
    }

    @Override
    protected void initData() {
        super.initData();
        initTitleBar();
        //设置状态栏颜色
        BuildManager.applyStatusBarColor(this, mBaseContent, titleView, R.color.translate);

        // loadMenuDetail and requestCollect in initEvent send this id, so it has to be read before
        // initEvent runs.
        menuId = getIntent().getIntExtra("menu_id", -1);
        isCloudMenu = getIntent().getBooleanExtra(CLOUD_MENU_KEY, false);

    }

    /**
     * Hides the base title bar and uses the layout's own, which starts transparent over the cover
     * image. Its left action button favourites the recipe and its right one shares it.
     */
    private void initTitleBar() {
        mTitleView.setVisibility(View.GONE);
        titleView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        titleView.setSearchOnClickListener(this::onCollectClick, R.mipmap.news_title_no_collect_icon);
        titleView.setRightOnClickListener(this::onShareClick, R.mipmap.share);
    }

    /**
     * Time of the last accepted favourite click, used for the one-second debounce.
     */
    private long lastClickTime = 0;
    /**
     * False while a favourite request is in flight; set back to true when the presenter answers
     * with a result or a message.
     */
    private boolean canCollect = true;
    /**
     * Server favourite state: 2 means favourited and 4 means not, as the icon updates in
     * showResult show. It starts as 4.
     */
    private int collectState = 4;
    /**
     * State sent in the latest favourite request; it is copied into collectState only when that
     * request succeeds.
     */
    private int pendingCollectState = 0; /**  不操作 */
    /**
     * Last icon state drawn, kept so the scroll handler can redraw the icon after changing the
     * title background.
     */
    private boolean collected = false;

    /**
     * Clicks within 1000 ms of the last accepted one only show a toast. Example: clicks at 0 ms
     * and 800 ms leave the second ignored, while a click at 1200 ms is accepted. An accepted click
     * toggles the state, sending 4 when collectState is 2 and 2 otherwise.
     */
    private void onCollectClick(View view) {
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        long detal = timeInMillis - lastClickTime;
        if (detal > 1000) {
            lastClickTime = timeInMillis;
            if (TokenManager.getInstance().isLogin()) {
                if (canCollect) {
                    int state = collectState == 2 ? 4 : 2;
                    pendingCollectState = state;
                    submitCollect(state);
                }
            } else {
                CommonToast.showToast(this, getString(R.string.collect_nologin_tips));
                //用户未登录, 跳转到登录页
                HetLoginActivity.start(this, null, null, 0);
            }
        } else {
            CommonToast.showToast(this, getString(R.string.operating_too_fast));
        }
    }

    ShareManager shareManager;
    private MenuDetailBean menuDetail;
    /**
     * Both the detail and the share manager come from a successful detail load, so sharing is a
     * no-op until then.
     */
    private void onShareClick(View view) {
        if (menuDetail != null && shareManager != null) {
            shareManager.showShareDialog();
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Scroll changes drive the title bar restyling in onContentScrolled.
        scrollContainer.setOnScollChangedListener(this::onContentScrolled);
        marinadeAdapter = new MenuStuffAdapter(this, R.layout.item_menu_material_list);
        marinadeList.setAdapter(marinadeAdapter);
        ingredientsAdapter = new MenuStuffAdapter(this, R.layout.item_menu_material_list);
        ingredientsList.setAdapter(ingredientsAdapter);
        alarmLayout.setOnClickListener(this);
        stepAdapter = new MenuStepAdapter(this, R.layout.item_menu_step_list);
        stepList.setAdapter(stepAdapter);

        // Asks for the current favourite state with type 2. Its reply arrives as a 0-or-nonzero
        // result, and showResult turns that into collectState 4 or 2.
        if (TokenManager.getInstance().isLogin()) {
            pendingCollectState = 2;
            requestCollect(pendingCollectState);
        }
        loadMenuDetail();
    }

    private ObservableScrollView scrollContainer;
    /**
     * The switch point is 132 dp minus the status bar height. Example: at density 3 with a 72 px
     * status bar it is 396 - 72 = 324 px. The background is changed before updateCollectIcon so
     * the icon picks the gray or plain outline to match it.
     */
    final void onContentScrolled(ObservableScrollView view, int x, int y, int oldX, int oldY) {
        if (y >= DensityUtils.dp2px(this, 132) - ScreenUtils.getStatusBarHeight(this)) {
            titleView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            //收藏
            updateCollectIcon(collected);
            //分享
            if (menuDetail != null) {
                titleView.setTitleText(menuDetail.getName());
            }
            titleView.setRightResId(R.mipmap.news_share_icon);

            //恢复状态栏颜色
            BuildManager.applyStatusBarColor(this, mBaseContent, titleView, R.color.black);

        } else {
            titleView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
            //收藏
            updateCollectIcon(collected);
            titleView.setTitleText("");
            //分享
            titleView.setRightResId(R.mipmap.share);
            //设置状态栏颜色
            BuildManager.applyStatusBarColor(this, mBaseContent, titleView, R.color.translate);
        }
    }

    private Dialog alarmDialog;
    private MenuStuffAdapter marinadeAdapter;
    private MenuStuffAdapter ingredientsAdapter;
    private MenuStepAdapter  stepAdapter;

    /**
     * Builds a new dialog on each call. All three buttons route to onClick, and the dialog cannot
     * be dismissed by touching outside it.
     */
    private void initAlarmDialog() {
        alarmDialog = new Dialog(this, R.style.CustomDialogStyle);
        View errorView = LayoutInflater.from(this).inflate(R.layout.dialog_alarm_tips, null);
        TextView stopPromptTv = (TextView) errorView.findViewById(R.id.stop_prompt_tv);
        TextView toSetTv = (TextView) errorView.findViewById(R.id.to_set_tv);
        TextView closeTv = (TextView) errorView.findViewById(R.id.close_tv);

        stopPromptTv.setOnClickListener(this);
        toSetTv.setOnClickListener(this);
        closeTv.setOnClickListener(this);
        alarmDialog.setContentView(errorView);
        alarmDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_lin:
                // Once the "stop_prompt_key" preference is set, the tip dialog is skipped and the
                // alarm screen opens directly.
                if (TokenManager.getInstance().isLogin() && isCloudMenu) {
                    boolean hasPromt = SharePreferencesUtil.getBoolean(this,
                            "stop_prompt_key");
                    if (hasPromt) {
                        AlarmSettingActivity.start(this, menuDetail,clockBean);
                    } else {
                        initAlarmDialog();
                        if (alarmDialog != null && !alarmDialog.isShowing()) {
                            alarmDialog.show();
                        }
                    }
                }
                break;

            // Besides opening the alarm screen, this saves the preference so later taps skip the
            // tip.
            case R.id.stop_prompt_tv:
                if (alarmDialog != null && alarmDialog.isShowing()) {
                    alarmDialog.dismiss();
                }
                SharePreferencesUtil.putBoolean(this, "stop_prompt_key", true);
                AlarmSettingActivity.start(this, menuDetail,clockBean);
                break;
            case R.id.to_set_tv:
                if (alarmDialog != null && alarmDialog.isShowing()) {
                    alarmDialog.dismiss();
                }
                AlarmSettingActivity.start(this, menuDetail,clockBean);
                break;
            case R.id.close_tv:
                if (alarmDialog != null && alarmDialog.isShowing()) {
                    alarmDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the shared web page URL from the CMS host plus the recipe id. The recipe name, intro
     * and cover become the share card, and the same URL is passed twice. Creates the share manager
     * that onShareClick, onResume, onActivityResult and onDestroy all use.
     */
    private void shareMenu() {
        String url = HostManager.getInstance().buildCmsUrl("/manages/mobile/cHousehold/cookbook/page/recipeDetails.html") + "?menuId=" + menuDetail.getMenuId() + "&appId=YOUR_APP_ID&appSchemes=HETcappliances";

        ShareWebPageModel shareData = new ShareWebPageModel(menuDetail.getName(),
                menuDetail.getIntro(),
                getString(R.string.app_name),
                url, url, menuDetail.getCover());
        shareManager = new ShareManager(MenuDetailActivity.this);
        shareManager.share(new ShareManager.OnShareListener() {
            @Override
            public void onShareSuccess(CommonSharePlatform commonSharePlatform, String s) {
                // Share callbacks are moved onto the UI thread before they dismiss the dialog or
                // show tips.
                MenuDetailActivity.this.runOnUiThread(() -> onShareSucceeded(s));
            }

            void onShareSucceeded(String s) {
                // Only a successful share is reported to the presenter; failure and cancel just
                // close the dialog.
                mPresenter.shareMenu(MenuDetailActivity.this, menuId);
                shareManager.dismissShareDialog();
                tips(s);
            }

            @Override
            public void onShareFailure(CommonSharePlatform commonSharePlatform, String s) {
                MenuDetailActivity.this.runOnUiThread(() -> showShareResult(s));

            }

            void showShareResult(String s) {
                shareManager.dismissShareDialog();
                tips(s);
            }

            @Override
            public void onShareCancel(CommonSharePlatform commonSharePlatform, String s) {
                MenuDetailActivity.this.runOnUiThread(() -> closeShareDialog());
            }

            void closeShareDialog() {
                shareManager.dismissShareDialog();
            }

        }, shareData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the alarm each time the screen returns, such as after leaving the alarm
        // settings screen. The alarm text is hidden for guests and for non-cloud menus.
        if (TokenManager.getInstance().isLogin() && isCloudMenu) {
            requestClock();
            alarmTimeTv.setVisibility(View.VISIBLE);
        } else {
            alarmTimeTv.setVisibility(View.GONE);
        }

        // Closes any share dialog still open when the user comes back from a share target.
        if (shareManager != null) {
            shareManager.dismissShareDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the pending countdown tick so it cannot update views after the activity is
        // destroyed.
        handler.removeCallbacks(alarmRunnable);
        if (shareManager != null) {
            shareManager.release();
            shareManager = null;
        }
        super.onDestroy();
    }

    private Handler handler = new Handler();
    /**
     * Each tick takes one minute off alarmMinutes and redraws the text, rescheduling itself every
     * 60 s. When alarmMinutes is 1 or less it stops and shows the plain alarm label. Example:
     * 150,000 ms left shows 3 min, the first tick after 30 s shows 2 min, the next shows 1 min,
     * and the one after that shows the label.
     */
    private Runnable alarmRunnable = new Runnable() {
        @Override
        public void run() {
            if (alarmMinutes > 1) {
                alarmMinutes--;
                int hour = alarmMinutes / 60;
                setAlarmText(hour, alarmMinutes - hour * 60);

                //一分钟为间隔
                handler.postDelayed(this, 60 * 1000);
            } else {
                handler.removeCallbacks(alarmRunnable);
                alarmTimeTv.setText(getString(R.string.alarm_time));
            }
        }
    };

    /**
     * Whole minutes left on the countdown, set by showRemainingTime and setAlarmText and
     * decremented by the runnable.
     */
    private int alarmMinutes = 0;

    /**
     * Writes nothing when both parts are 0. The hour and minute parts are each left out when zero,
     * so 90 minutes reads as 1 hour 30 mins plus the alarm suffix.
     */
    private void setAlarmText(int hour, int minute) {
        if (hour != 0 || minute != 0) {
            StringBuilder sb = new StringBuilder();
            if (hour != 0) {
                sb.append(hour);
                sb.append(getString(R.string.hours));
            }

            if (minute != 0) {
                sb.append(minute);
                sb.append(getString(R.string.mins));
            }
            alarmMinutes = hour * 60 + minute;
            alarmTimeTv.setText(sb.append(getString(R.string.alarm)).toString());
        }
    }

    private void loadMenuDetail() {
        // The loading dialog is hidden again in the 1006 branch of both showResult and
        // showMessage.
        showDialog();
        mPresenter.loadMenuDetail(MenuDetailActivity.this, menuId);
    }

    private void requestCollect(int type) {
        mPresenter.operateMenu(this, type, menuId);
    }

    /**
     * Builds the share data first, so sharing works as soon as a detail is present. An empty cover
     * shows a black image, and an empty intro or tips hides that block. Stuff with type 0 fills
     * the marinade list and type 1 fills the ingredients list. Only the ingredients block is
     * hidden when its list is empty.
     */
    private void bindMenuData() {
        if (menuDetail == null) {
            return;
        }
        //分享
        shareMenu();

        if (StringUtils.isNull(menuDetail.getCover())) {
            iconView.setBackgroundDrawable(null);
            iconView.setImageResource(R.color.black);
        } else {
            iconView.setImageURI(Uri.parse(menuDetail.getCover()));
        }
        nameTv.setText(menuDetail.getName());
        collectNumTv.setText(menuDetail.getCollect() + "");
        scanNumTv.setText(menuDetail.getViews() + "");
        if (TextUtils.isEmpty(menuDetail.getIntro())) {
            describeTv.setVisibility(View.GONE);
        } else {
            describeTv.setText(menuDetail.getIntro());
            describeTv.setVisibility(View.VISIBLE);
        }
        makingTimeTv.setText(menuDetail.getCookingTime());
        if (TextUtils.isEmpty(menuDetail.getTips())) {
            tipsLayout.setVisibility(View.GONE);
        } else {
            tipsTv.setText(menuDetail.getTips());
            tipsLayout.setVisibility(View.VISIBLE);
        }

        marinadeAdapter.setListAll(getStuffByType(0));
        ingredientsAdapter.setListAll(getStuffByType(1));
        stepAdapter.setListAll(menuDetail.getStepList());

        if (ingredientsAdapter.getList().size() > 0) {
            ingredientsLayout.setVisibility(View.VISIBLE);
        } else {
            ingredientsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the no-menu layout under a white title bar and hides both title buttons, since there
     * is nothing to favourite or share.
     */
    private void showLoadError() {
        BuildManager.applyStatusBarColor(this, mBaseContent, titleView, R.color.black);
        titleView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        titleView.setSearchVisible(View.GONE);
        titleView.setRightVisible(View.GONE);
        scrollContainer.setVisibility(View.GONE);
        noMenuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Compares the decimal text of stuffType with each item's type string, so 0 matches only "0".
     * Returns an empty list when no detail is loaded.
     */
    private List<MenuStuffBean> getStuffByType(int stuffType) {
        List<MenuStuffBean> menuStuffBeans = new ArrayList<>();
        if (menuDetail != null) {
            List<MenuStuffBean> stuffBeen = menuDetail.getStuffList();
            for (int i = 0; i < stuffBeen.size(); i++) {
                if ((stuffType + "").equals(stuffBeen.get(i).getStuffType())) {
                    menuStuffBeans.add(stuffBeen.get(i));
                }
            }
        }
        return menuStuffBeans;
    }

    /**
     * Forwards results to the share manager, which needs them to finish some share flows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareManager != null) {
            shareManager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showMessage(int taskCode, int state, String msg) {
        // Task 1020 is the favourite toggle, whose failure just re-enables the button. Task 1006
        // is the detail load, where the state 100010200 shows the no-menu screen and any other
        // state keeps the content with a network toast.
        switch (taskCode) {
            case 1020:
                canCollect = true;
                break;
            case 1006:
                hideDialog();
                if (state == 100010200) {
                    showLoadError();
                } else {
                    scrollContainer.setVisibility(View.VISIBLE);
                    noMenuLayout.setVisibility(View.GONE);
                    CommonToast.showToast(this, getString(R.string.network_error));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showResult(int taskCode, int state, Object result, int page) {
        switch (taskCode) {
            case 1020:
                canCollect = true;
                // collectState changes only here, after success, so a failed toggle keeps the
                // previous state for the next click.
                this.collectState = pendingCollectState;
                if (pendingCollectState == 2) {
                    CommonToast.showMessage(this, getString(R.string.collect_suc));
                    updateCollectIcon(true);
                } else if (pendingCollectState == 4) {
                    CommonToast.showMessage(this, getString(R.string.un_collect_suc));
                    updateCollectIcon(false);
                }
                break;
            case 1006:
                hideDialog();
                scrollContainer.setVisibility(View.VISIBLE);
                noMenuLayout.setVisibility(View.GONE);
                // May be null; bindMenuData then returns early and the button is hidden below.
                menuDetail = (MenuDetailBean)result;
                bindMenuData();
                if (menuDetail != null) {
                    deviceList = menuDetail.getDeviceList();
                    if (deviceList != null && deviceList.size() > 0) {
                        tvOneKeyMake.setVisibility(View.VISIBLE);
                    } else {
                        tvOneKeyMake.setVisibility(View.GONE);
                    }
                } else {
                    tvOneKeyMake.setVisibility(View.GONE);
                }
                break;
            case 1016:
                // The favourite query answers with 0 for not favourited and any other value for
                // favourited.
                if (((Integer) result).intValue() == 0) {
                    collectState = 4;
                    updateCollectIcon(false);
                } else {
                    collectState = 2;
                    updateCollectIcon(true);
                }
                break;
            case 1026: {
                // Kept even when expired, until startAlarmCountdown clears it, and passed to the
                // alarm settings screen.
                clockBean = (ClockBean)result;
                if (clockBean != null) {
                    startAlarmCountdown(clockBean.getStartTime(), clockBean.getMinutes());
                }
            }
            break;
            default:
                break;
        }
    }
    /**
     * A favourited recipe always uses the filled icon. An unfavourited one uses the gray outline
     * on a white title bar and the plain outline on the transparent one.
     */
    private void updateCollectIcon(boolean collected) {
        this.collected = collected;
        if (collected) {
            titleView.setSearchResId(R.mipmap.news_title_collect_icon);
        } else {
            if (titleView.backgroundColorIsWhite()) {
                titleView.setSearchResId(R.mipmap.news_title_no_collect_icon_gray);
            } else {
                titleView.setSearchResId(R.mipmap.news_title_no_collect_icon);
            }
        }
    }

    /**
     * Blocks further clicks until the presenter answers, so toggles cannot overlap.
     */
    private void submitCollect(int type) {
        canCollect = false;
        mPresenter.userOperateMenu(this, type, menuId);
    }

    private void requestClock() {
        mPresenter.loadClock(this, menuId);
    }
    private ClockBean clockBean;
    /**
     * The end time is the start time in "yyyy-MM-dd HH:mm:ss" plus the alarm minutes. The first
     * tick is delayed by the leftover part of a minute, so later ticks land on whole remaining
     * minutes. Example: 3,700,000 ms left gives a first delay of 40,000 ms. An alarm already past
     * clears clockBean, and a parse failure is only logged.
     */
    private void startAlarmCountdown(String startTime, int minute) {
        try {
            //倒计时目标时间
            long finallyTimeStamp = TimeUtils.stringToMillis(startTime, "yyyy-MM-dd HH:mm:ss") + minute * 60 * 1000;
            long nowTimeStamp = System.currentTimeMillis();
            long intervalTimeStamp = finallyTimeStamp - nowTimeStamp;
            if (intervalTimeStamp > 0) {
                long surplusTime = intervalTimeStamp % (60 * 1000);
                showRemainingTime(intervalTimeStamp);
                handler.removeCallbacks(alarmRunnable);
                handler.postDelayed(alarmRunnable, surplusTime);
            }else {
                clockBean = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets alarmMinutes to the rounded-up remaining minutes, which the runnable then counts down.
     */
    private void showRemainingTime(long millisUntilFinished) {
        double leftMinutes = millisUntilFinished / 1000.0 / 60;
        int hour = (int) (leftMinutes / 60);
        // The partial minute is rounded up. Example: 3,700,000 ms is about 61.67 min, giving hour
        // 1 and minute ceil(1.67) = 2, shown as 1 h 2 min, with alarmMinutes 62. A remainder
        // between 59 and 60 min carries into the hour.
        int minute = (int) Math.ceil((leftMinutes - hour * 60));
        // Example: 3,575,000 ms is about 59.58 min; rounding up gives minute 60, which becomes
        // hour 1 and minute 0.
        if (minute == 60) { hour++; minute = 0; }
        if (hour != 0 || minute != 0) {
            StringBuilder sb = new StringBuilder();
            if (hour != 0) {
                sb.append(hour);
                sb.append(getString(R.string.hours));
            }

            if (minute != 0) {
                sb.append(minute);
                sb.append(getString(R.string.mins));
            }
            alarmMinutes = minute + hour * 60;
            alarmTimeTv.setText(sb.append(getString(R.string.alarm)).toString());
        }
    }

    private void cancelClock() {
        mPresenter.cancelClock(this, menuId);
    }
    private void reportShare() {
        mPresenter.shareMenu(this, menuId);
    }
}
