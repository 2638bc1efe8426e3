/*
 * Hosts a two-page screen, with smart scenes on page 0 and the user's devices on page 1, in a
 * tabbed pager that keeps the tab row, title bar and backgrounds styled for the current page and
 * edit mode. The child fragments report back through the two callback interfaces: a scene type
 * change swaps the background image, and a device edit-mode change switches to the dark-on-white
 * styling. A long press on a scene opens a full-screen popup whose delete icon sends an ignore
 * request, plays an exit animation on the pressed view and then broadcasts the removed scene. On
 * start it also fetches weather for the saved city, stores the JSON in a static field and listens
 * for "unbind" events to jump to the device page.
 */
package com.calsalio.hisap.ui.fragment;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.BaseFragmentPagerAdapter;
import com.calsalio.hisap.api.WeatherApi;
import com.calsalio.hisap.manager.AddDevicePopManager;
import com.calsalio.hisap.manager.BuildManager;
import com.calsalio.hisap.manager.CityLocationManager;
import com.calsalio.hisap.model.CityBean;
import com.calsalio.hisap.model.VoiceRobotErrorBean;
import com.calsalio.hisap.model.WeatherBean;
import com.calsalio.hisap.ui.widget.AddPopupWindow;
import com.calsalio.hisap.ui.widget.NoScrollViewPager;
import com.calsalio.hisap.utils.VersionUtils;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;
import scene.api.SceneApi;
import scene.model.SystemSceneBean;
import scene.ui.widget.genieeffect.AnimSurfaceUtil;

public class SmartFragment extends BaseFragment implements View.OnClickListener {

    private View tabLine;

    private TabLayout tabLayout;

    private RelativeLayout rightLayout;

    private ImageView rightIcon;

    private NoScrollViewPager noScrollViewPager;

    private LinearLayout llContainer;

    private RelativeLayout relTitle;

    private AddPopupWindow mPopupWindow;

    /**
     * Index of the selected pager page: 0 is the scene page and any other value is the device
     * page; updateBackground branches on it.
     */
    private int currType = 0;
    /**
     * 是否处于长按模式
     */
    private boolean isLongPress = false;

    /**
     * Serialized to the cache by saveCache only when non-null.
     */
    private List<VoiceRobotErrorBean> errorInfoList = null;

    /**
     * Blocks a second ignore request while one is in flight; it is cleared in both the result and
     * the error handler so a later delete can run.
     */
    private boolean canDelete = true;

    /**
     * Set together with systemSceneBean on each long press, before the popup shows; deleteScene
     * does nothing if either is still null.
     */
    private View sceneView;
    private String[] sceneTypeArr;

    private SystemSceneBean systemSceneBean;
    /**
     * Latest scene type reported by the scene page; it is matched against sceneTypeArr to pick a
     * background.
     */
    private String selectedType;

    /**
     * Indexed by position in the scene_type_arr resource, so entry i here must be the image for
     * type i and that array must not have more than five entries.
     */
    private int[] bgResArr = new int[]{
            R.mipmap.bg_scene_kitchen,
            R.mipmap.bg_scene_dressing_room,
            R.mipmap.bg_scene_parlour,
            R.mipmap.bg_scene_garden,
            R.mipmap.bg_scene_bedroom
    };


    public static SmartFragment newInstance() {
        return new SmartFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.fragment_smart, null);
        llContainer = (LinearLayout) v.findViewById(R.id.ll_smart_container);
        relTitle = (RelativeLayout) v.findViewById(R.id.rel_title);
        rightLayout = (RelativeLayout) v.findViewById(R.id.rel_right);
        rightIcon = (ImageView) v.findViewById(R.id.iv_smart_right);
        tabLayout = (TabLayout) v.findViewById(R.id.tab_layout_smart);
        tabLine = v.findViewById(R.id.view_tab_line);
        noScrollViewPager = (NoScrollViewPager) v.findViewById(R.id.viewpager_smart);
        // Pads the title bar by the status bar height so the transparent title sits below the
        // system bar.
        BuildManager.applyStatusBarPadding(activity, relTitle);
        return v;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void initViews() {
        super.initViews();
        // Registered before the pager is set up, so an unbind event can switch pages as soon as
        // the views exist.
        registerRxEvents();
        // Uses the code of the city saved by CityLocationManager; onWeatherResult saves it back
        // under that same code.
        requestWeather(CityLocationManager.getCity(activity).getCode());
        // Must be loaded before the first updateSceneBackground call, which happens at the end of
        // this method.
        sceneTypeArr = getResources().getStringArray(R.array.scene_type_arr);
        rightLayout.setOnClickListener(this);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(IntelligentSceneFragment.newInstance(new ISceneCallBack() {
            @Override
            public void onSceneTypeChanged(String type) {
                selectedType = type;
                updateSceneBackground();
            }

            @Override
            public void onSceneLongPress(View view, SystemSceneBean scene) {
                //智能场景长按回调
                if (mPopupWindow == null) {
                    createDeletePopup();
                }

                // Kept for deleteScene and for the exit animation that runs after a successful
                // delete.
                sceneView = view;
                systemSceneBean = scene;
                // Hidden because the popup is raised 48dp over the title; the popup's dismiss
                // listener makes the title visible again.
                relTitle.setVisibility(View.INVISIBLE);
                mPopupWindow.showAsDropDown(relTitle, 0, -DensityUtils.dip2px(getActivity(), 48f));
            }
        }));
        fragments.add(MyDeviceFragment.newInstance(new IMyDeviceCallBack() {
            @Override
            public void onDeviceModeChanged(boolean isEditMode) {
                //设备管理模式改变回调
                setEditMode(isEditMode);
            }
        }));

        // Titles are in the same order as the fragments list: scene page first, device page
        // second.
        final String[] tabTextArr = new String[]{getString(R.string.intelligent_scene), getString(R.string.my_device)};
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(tabTextArr[0]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTextArr[1]));
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(activity.getSupportFragmentManager(), fragments, tabTextArr);
        noScrollViewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(noScrollViewPager);

        noScrollViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currType = position;
                // Passing the stored edit flag keeps the dark device styling if the user changes
                // page and comes back while editing.
                updateBackground(isLongPress);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Applies the page-0 styling once at start, because onPageSelected is not called for the
        // first page.
        updateBackground(false);
    }

    /**
     * Stores the flag so page changes reuse it, then restyles at once.
     */
    private void setEditMode(boolean isEditMode) {
        isLongPress = isEditMode;
        updateBackground(isEditMode);
    }


    private void createDeletePopup() {
        View view = View.inflate(getActivity(), R.layout.popview_delete_scene, null);
        // Covers the whole window, so a touch anywhere outside the delete icon can close it.
        mPopupWindow = new AddPopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setAnimationStyle(R.style.AnimationFade);
        // 设置允许在外点击消失
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed after dismissing.
                if (null != mPopupWindow && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                return false;
            }
        });
        ImageView ivDel = (ImageView) view.findViewById(R.id.iv_delete_scene);
        ivDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDeleteClick(v);
            }
        });
        // Every dismiss path (outside touch, failed request, end of animation) goes through here,
        // so the title always comes back.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showTitle();
            }
        });
    }

    /**
     * 删除场景
     */
    private void onDeleteClick(final View view) {
        deleteScene();
    }

    /**
     * 展示标题
     */
    void showTitle() {
        relTitle.setVisibility(View.VISIBLE);
    }


    private void deleteScene() {
        if (canDelete && sceneView != null && systemSceneBean != null) {
            // Cleared before the request starts so repeated taps on the delete icon do nothing
            // until a response arrives.
            canDelete = false;
            showDialog();
            // The success value is cast to ApiResult in the handler; errors go to onDeleteError,
            // which also re-enables deleting.
            SceneApi.getInstance()
                    .sceneIgnore(systemSceneBean.getSceneId())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            onDeleteSceneResult((ApiResult) o);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable o) {
                            onDeleteError(o);
                        }
                    });
        }
    }

    private void onDeleteError(Throwable o) {
        o.printStackTrace();
        hideDialog();
        canDelete = true;
        // Dismissing restores the title through the dismiss listener before the error is shown.
        mPopupWindow.dismiss();
        showError(null, o);
    }


    private void onDeleteSceneResult(ApiResult result) {
        hideDialog();
        canDelete = true;
        // Code 0 means success; the popup stays open during the animation and is dismissed only
        // when it ends.
        if (result.getCode() == 0) {
            // Animates the long-pressed scene view out towards the top; the broadcast and dismiss
            // wait for the animation end callback.
            AnimSurfaceUtil.startAnimation(getActivity(), sceneView, "TOP",
                    new AnimSurfaceUtil.IAnimationStateListener() {
                        @Override
                        public void onAnimationEnd() {
                            onDeleteAnimationEnd();
                        }
                    });
        } else {
            showError(result.getMsg(), null);
            mPopupWindow.dismiss();
        }
    }

    void onDeleteAnimationEnd() {
        // Broadcasts the removed scene under this key so listeners can drop it from their lists.
        RxManage.getInstance().post("DEL_SYSTEM_SCENE_SUCCESS", systemSceneBean);
        mPopupWindow.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_right:
                //添加设备
                showAddDevicePop(view);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the current version name, and the voice error list as Gson JSON only when that list
     * is non-null.
     */
    private void saveCache() {
        //保存APP版本号
        ACache.get(activity).put("latest_app_version", VersionUtils.getVersionName(activity));
        //保存语音错误数据
        if (errorInfoList != null) {

            String jsonStr = GsonUtil.getInstance().toJson(errorInfoList);
            ACache.get(activity).put("cache_voice_error_data", jsonStr);
        }
    }


    private void showAddDevicePop(View view) {
        int yoff = 0;
        // The popup is toggled at 120 pixels to the right of the add button with no vertical
        // shift.
        int offX = 120;

        AddDevicePopManager.getInstance().init(activity, new IBindCallBack() {

            @Override
            public void onSucess(DeviceBean deviceBean, int position) {
                //绑定设备成功回调
                RxManage.getInstance().post("device_bind", 1);
            }

            @Override
            public void onFaild(Throwable throwable) {

            }
        }).togglePopup(view, offX, yoff);
    }


    /**
     * The code is final so the result handler can save the city under the same code that was
     * requested.
     */
    private void requestWeather(final String code) {

        WeatherApi.getInstance()
                .getWeather(code)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        onWeatherResult(code, (ApiResult) o);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable o) {
                        logThrowable(o);
                    }
                });
    }

    private void onWeatherResult(String cityCode, ApiResult result) {
        if (result.getCode() == 0) {
            WeatherBean weather = (WeatherBean) result.getData();
            // Saved to the static field shared by all instances, so getWeatherJson reflects the
            // last successful request from any instance.
            weatherJson = GsonUtil.getInstance().toJson(weather);
            //保存所选城市
            CityBean cityBean = new CityBean();
            cityBean.setCityName(weather.getCityName());
            cityBean.setCode(cityCode);
            CityLocationManager.saveCity(cityBean, activity);
            //城市代码为空时同时保存为所在位置
            if (cityCode == null) {
                CityLocationManager.saveLocationCity(cityBean, activity);
            }
        }
    }

    private static void logThrowable(Throwable o) {
        o.printStackTrace();
    }

    /**
     * Stays empty until a result with code 0 arrives; failed requests only print the stack trace
     * and leave it unchanged.
     */
    private static String weatherJson = "";

    public static String getWeatherJson() {
        return weatherJson;
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void updateBackground(boolean isLongPress) {

        // The scene page ignores the edit-mode flag. It restores the background for the selected
        // scene type, falling back to the parlour image.
        if (currType == 0) {
            //第一页
            noScrollViewPager.setBackgroundResource(R.color.transparent);
            updateTabColors(true);
            relTitle.setBackgroundResource(R.color.transparent);
            updateSceneBackground();
        } else {
            //第二页
            noScrollViewPager.setBackgroundResource(R.color.color_f2);
            // In edit mode the title turns white, so the tabs need the dark styling to stay
            // readable.
            if (isLongPress) {
                updateTabColors(false);
                llContainer.setBackgroundResource(R.color.black);
                relTitle.setBackgroundResource(R.color.white);
            } else {
                updateTabColors(true);
                // Outside edit mode the container and title share one solid color with white tabs.
                llContainer.setBackgroundResource(R.color.color_8d7f73);
                relTitle.setBackgroundResource(R.color.color_8d7f73);
            }
        }
    }

    /**
     * Example: if selectedType equals sceneTypeArr[2], index 2 selects bgResArr[2]; an empty, null
     * or unknown type falls back to the parlour image.
     */
    private void updateSceneBackground() {

        Logc.e("-------------------"+selectedType);
        // TextUtils.isEmpty covers both null and "" before the lookup.
        if (!TextUtils.isEmpty(selectedType)) {
            int index = Arrays.asList(sceneTypeArr).indexOf(selectedType);
            if (index != -1) {
                llContainer.setBackgroundResource(bgResArr[index]);
                return;
            }
        }
        llContainer.setBackgroundResource(R.mipmap.bg_scene_parlour);
    }

    /**
     * True selects the white tab styling used on dark or image
     * backgrounds. False selects the dark styling used on the white title.
     */
    private void updateTabColors(boolean whiteTabs) {
        if (whiteTabs) {
            // The unselected text uses 60% white and the selected text full white, so the active
            // tab stands out.
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.white));
            tabLayout.setTabTextColors(ContextCompat.getColor(activity, R.color.white_tran_60), ContextCompat.getColor(activity, R.color.white));
            tabLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_tran_30));
            rightIcon.setImageResource(R.mipmap.ic_add_white);
        } else {
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.color_5e));
            tabLayout.setTabTextColors(ContextCompat.getColor(activity, R.color.color_30_tran_60), ContextCompat.getColor(activity, R.color.color_30));
            tabLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_30_tran_30));
            rightIcon.setImageResource(R.mipmap.ic_add_gray_big);
        }
    }

    private void registerRxEvents() {
        //注册RX (删除设备) 通知
        RxManage.getInstance().register("unbind", new Action1<Object>() {
            @Override
            public void call(Object o) {
                onDeviceUnbind(o);
            }
        });
    }


    private void onDeviceUnbind(Object aVoid) {
        Logc.e("---------------------DEVICE_UNBIND------------2222");
        // Selecting page 1 fires onPageSelected when the page actually changes, which restyles the
        // screen for the device page.
        noScrollViewPager.setCurrentItem(1);
    }

    /**
     * 智能场景回调
     */
    public interface ISceneCallBack {
        void onSceneTypeChanged(String type);//场景类型改变回调，用于改变背景图片

        /**
         * The view passed here is the one animated out after a successful delete.
         */
        void onSceneLongPress(View view, SystemSceneBean scene);//长按场景回调
    }

    /**
     * 我的设备回调
     */
    public interface IMyDeviceCallBack {
        void onDeviceModeChanged(boolean isEditMode);//设备管理模式改变回调
    }
}
