/*
 * Runs a scene screen built from two lists: a horizontal carousel of recommended system scenes,
 * placed in the header of a vertical pull-to-refresh list of the user's own scenes. refreshAll
 * resets the carousel selection and the paging, then reloads both lists; it runs on resume, on a
 * login event and on pull-to-refresh. When the carousel settles on a card, selectScene fetches or
 * reads from cache that scene's device names and patches the card. Adopting a card calls the
 * adaptation API, animates, moves the scene into the user list and reloads page one. Three boolean
 * gates allow one adopt, one pin and one start/stop request at a time, and vertical flings seen by
 * a GestureDetector hide or show the system-info header.
 */
package com.calsalio.hisap.ui.fragment;

import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hisap.R;
import com.calsalio.hisap.app.ApplianceApplication;
import com.calsalio.hisap.manager.DeviceManager;
import com.calsalio.hisap.ui.activity.MainActivity;
import com.calsalio.hisap.ui.widget.guideview.HighLight;
import com.calsalio.hisap.ui.widget.guideview.OnBottomPosCallback;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshFooter;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshHeader;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.ui.sdk.CommonToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import scene.adapter.MySceneAdapter;
import scene.adapter.RecommendSceneAdapter;
import scene.api.SceneApi;
import scene.constant.SceneParamContant;
import scene.model.SystemSceneBean;
import scene.model.SystemSceneDevicesBean;
import scene.model.UserSceneBean;
import scene.model.UserSceneListBean;
import scene.ui.activity.SceneConditionActionActivity;
import scene.ui.activity.SceneDetailActivity;
import scene.ui.widget.MissingDeviceDialog;
import scene.ui.widget.ScalableCardHelper;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;
import scene.ui.widget.genieeffect.AnimSurfaceUtil;

/**
 * @包名 com.calsalio.hisap.ui.fragment
 * @描述 智能场景Fragment
 */

public class IntelligentSceneFragment extends BaseFragment implements GestureDetector.OnGestureListener, View.OnClickListener {

    /**
     * Sticky copy of the header's "new scene" row. The list scroll listener shows it in place of
     * newSceneLayout once the header scrolls above listOffset.
     */
    private LinearLayout topSceneBar;
    private TextView topNewSceneText;
    private TextView topMySceneText;
    /**
     * The user's scenes. The header view (carousel, empty image, counters) and the footer view
     * (newSceneCard) are attached to it in initViews.
     */
    private SwipeMenuRecyclerView mySceneList;
    private LinearLayout newSceneLayout;
    private LinearLayout systemInfoLayout;
    private SimpleDraweeView emptyImage;
    private TextView myScenesText;
    private TextView newSceneText;
    private RecyclerView recommendList;
    private CardView newSceneCard;

    /**
     * May be null; every use checks it before calling.
     */
    private SmartFragment.ISceneCallBack sceneCallBack;

    //推荐场景列表的CardAnim效果
    private ScalableCardHelper cardHelper;

    private RecommendSceneAdapter recommendAdapter;
    private MySceneAdapter mySceneAdapter;

    /**
     * Holds the most recent page response; it is read only inside loadUserScenes.
     */
    private UserSceneListBean userSceneListBean;
    /**
     * Index of the carousel card selectScene last handled. -1 means none, which makes the next
     * selectScene run even for an index it has already handled.
     */
    private int selectedPosition = -1;
    /**
     * True while no adaptation request is in flight. It is cleared before the call and set again
     * on success or in showAdaptError.
     */
    private boolean isAdapting = true;
    /**
     * True while no pin/unpin request is in flight. Every result path of toggleTopSign resets it.
     */
    private boolean isTopOperating = true;
    /**
     * True while no start/stop request is in flight. The start and stop callbacks reset it on
     * success, failure and error.
     */
    private boolean isRunOperating = true;

    private GestureDetector gestureDetector;

    /**
     * Kept in step with recommendAdapter's items, because carousel positions from cardHelper index
     * into this list. removeSystemScene removes from both.
     */
    private List<SystemSceneBean> systemScenes = new ArrayList<>();
    private MissingDeviceDialog missingDeviceDialog;
    /**
     * 1-based page requested by loadUserScenes. A failed request rolls it back when it is above 1.
     */
    int pageIndex = 1;
    /**
     * Total row count from the last pager. A successful delete lowers it locally, without
     * reloading.
     */
    private int sceneCount = 0;
    /**
     * Keys this instance has written to the application cache. A cached device list is used only
     * if its key is also here, so entries written before this instance existed are fetched again.
     */
    private List<String> cachedDeviceKeys = new ArrayList<>();
    /**
     * Screen y of topSceneBar, recorded on every scroll-state change of the user list. It is the
     * threshold compared against newSceneText's screen y.
     */
    private int listOffset = 0;
    /**
     * Edge state of the carousel captured when a drag starts. It is checked again when the scroll
     * goes idle to decide whether to wrap around.
     */
    private boolean canScrollLeft = true;
    private boolean canScrollRight = true;
    /**
     * Static, so it outlives this fragment instance. showGuide replaces it each time it builds a
     * guide.
     */
    public static HighLight guideHighLight;

    /**
     * The callback is set before the fragment is returned, so it exists before any view setup
     * runs.
     */
    public static IntelligentSceneFragment newInstance(SmartFragment.ISceneCallBack callBack) {

        IntelligentSceneFragment fragment = new IntelligentSceneFragment();
        fragment.setSceneCallBack(callBack);

        return fragment;
    }

    public void setSceneCallBack(SmartFragment.ISceneCallBack sceneCallBack) {
        this.sceneCallBack = sceneCallBack;
    }

    /**
     * Binds only the top bar and the list here. The header and footer views are inflated in
     * initViews, so fields such as newSceneText stay null until then.
     */
    @Override
    protected View createContentView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_intelligent_scene, null);

        topSceneBar = (LinearLayout) rootView.findViewById(R.id.ll_top_new_scene);
        topMySceneText = (TextView) rootView.findViewById(R.id.tv_top_my_scene);
        topNewSceneText = (TextView) rootView.findViewById(R.id.tv_top_new_scene);

        mySceneList = (SwipeMenuRecyclerView) rootView.findViewById(R.id.list_my_scene);

        return rootView;
    }

    /**
     * Order matters here: the gesture detector is created before the touch listener that feeds it.
     * The cast means the host activity must be MainActivity.
     */
    @Override
    protected void initViews() {
        super.initViews();
        registerRxEvents();

        // Touches from MainActivity are forwarded to the detector, so a fling anywhere in the
        // activity can reach onFling.
        gestureDetector = new GestureDetector(getActivity(), this);
        MainActivity.MyTouchListener myTouchListener = event -> {
            // 下面用来处理手势识别返回的结果
            handleTouchEvent(event);
        };
        ((MainActivity) getActivity()).addTouchListener(myTouchListener);

        topNewSceneText.setOnClickListener(this);

        // Inflated without a parent and then added with addHeaderView further down, so these views
        // scroll with the user list.
        View headerView = View.inflate(getActivity(), R.layout.view_scene_header, null);
        newSceneLayout = (LinearLayout) headerView.findViewById(R.id.ll_new_scene);
        systemInfoLayout = (LinearLayout) headerView.findViewById(R.id.ll_system_info);
        recommendList = (RecyclerView) headerView.findViewById(R.id.list_recommend_scene);
        emptyImage = (SimpleDraweeView) headerView.findViewById(R.id.sdv_empty_scene);
        myScenesText = (TextView) headerView.findViewById(R.id.tv_my_scene);

        newSceneText = (TextView) headerView.findViewById(R.id.tv_new_scene);
        newSceneText.setOnClickListener(this::onAddSceneClick);

        //推荐场景
        recommendList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // The helper reports the index of the snapped card. That index flows into selectScene.
        cardHelper = new ScalableCardHelper(mCurrentPosition -> onCardSelected(mCurrentPosition));
        cardHelper.attachToRecyclerView(recommendList);

        recommendAdapter = new RecommendSceneAdapter(getActivity());
        recommendAdapter.setItemClickListener(new RecommendSceneAdapter.ISceneItemClickListener() {
            @Override
            public void onItemClick(View view, SystemSceneBean systemSceneBean, int pos) {
                // A tap opens the detail screen only for the centred card; taps on side cards do
                // nothing.
                if (pos == cardHelper.getCurrentPosition())
                    SceneDetailActivity.startSystemSceneDetailActivity(getActivity(), systemSceneBean);
            }

            @Override
            public boolean onItemLongClick(View view, SystemSceneBean systemSceneBean, int pos) {
                // A guest is sent to login, and the long press is still consumed by returning
                // true.
                if (!TokenManager.getInstance().isLogin()) {
                    HetLoginActivity.start(getActivity(), null, null, 0);
                    return true;
                }

                if (pos == cardHelper.getCurrentPosition()) {
                    if (sceneCallBack != null) {
                        sceneCallBack.onSceneLongPress(view, systemSceneBean);
                    }
                }

                return true;
            }

            @Override
            public void onAddClick(View v, final SystemSceneBean systemSceneBean, final int pos) {
                // Adding a scene also requires login. After that, only the centred card may start
                // an adaptation.
                if (!TokenManager.getInstance().isLogin()) {
                    HetLoginActivity.start(getActivity(), null, null, 0);
                    return;
                }

                if (pos == cardHelper.getCurrentPosition()) {
                    adaptSystemScene(v, systemSceneBean, pos);
                }
            }
        });
        recommendList.setAdapter(recommendAdapter);
        // Makes the carousel wrap. With 5 cards, if a drag starts at card 0 (canScrollLeft false)
        // and the list settles on card 0 again, it jumps to card 4. The same happens mirrored at
        // the right end.
        recommendList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                Logc.d("-------------" + newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Blocks the vertical list from taking touches while the carousel is being
                    // dragged. The idle state below restores them.
                    mySceneList.setCanTounch(false);
                    canScrollLeft = recommendList.canScrollHorizontally(-1);
                    canScrollRight = recommendList.canScrollHorizontally(1);
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mySceneList.setCanTounch(true);
                }
                // Wrapping needs at least two cards; with one card, the first and last positions
                // are the same.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recommendAdapter.getItemCount() > 1) {
                    if (!canScrollLeft && cardHelper.getCurrentPosition() == 0) {
                        recommendList.scrollToPosition(recommendAdapter.getItemCount() - 1);
                    } else if (!canScrollRight && cardHelper.getCurrentPosition() == (recommendAdapter.getItemCount() - 1)) {
                        recommendList.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        View footerView = View.inflate(getActivity(), R.layout.view_scene_footer, null);
        // The footer card is the "new scene" entry used while the user list is empty, as
        // setHeaderVisibility controls.
        newSceneCard = (CardView) footerView.findViewById(R.id.card_new_scene);
        newSceneCard.setOnClickListener(this::onNewSceneClick);

        //我的场景
        mySceneList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mySceneList.setPullRefreshEnabled(true);
        // Load-more starts off. loadUserScenes turns it on or off from each pager's hasNextPage.
        mySceneList.setLoadingMoreEnabled(false);
        mySceneList.setRefreshHeader(new MyRefreshHeader(activity));
        mySceneList.setLoadingMoreFooter(new MyRefreshFooter(activity));
        mySceneList.setItemAnimator(new DefaultItemAnimator());
        mySceneList.addHeaderView(headerView);
        mySceneList.addFooterView(footerView);
        mySceneList.setSwipeDirection(1);

        mySceneList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Reloads both lists 1500 ms after the pull. The method reference targets this
                // listener's own refreshScenes, which calls the fragment's refreshAll.
                new Handler().postDelayed(this::refreshScenes, 1500);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(this::loadNextPage, 1500);
            }

            private void refreshScenes() {
                refreshAll();
            }

            private void loadNextPage() {
                // The page is advanced before the request. loadUserScenes and onUserSceneListError
                // step it back if the request fails.
                pageIndex++;
                loadUserScenes();
            }

        });

        mySceneAdapter = new MySceneAdapter(getActivity());
        mySceneList.setAdapter(mySceneAdapter);

        mySceneAdapter.setItemClickListener(new MySceneAdapter.ISceneItemClickListener() {
            @Override
            public void onContentClick(View v, UserSceneBean userSceneBean, int pos) {
                // The adapter's isValid decides the target: a valid scene opens its detail screen,
                // any other opens the condition/action editor with the same bean.
                if (mySceneAdapter.isValid(userSceneBean)) {
                    SceneDetailActivity.startUserSceneDetailActivity(getActivity(), userSceneBean);
                } else {
                    SceneConditionActionActivity.startConditionActionActivity(getActivity(), userSceneBean);
                }

            }

            @Override
            public void onSetTopClick(UserSceneBean userSceneBean, int pos) {
                toggleTopSign(userSceneBean, pos);
            }

            @Override
            public void onDeleteClick(UserSceneBean userSceneBean, int pos) {
                deleteUserScene(userSceneBean);
            }

            @Override
            public void onRightClick(UserSceneBean userSceneBean, int pos) {
                // Acts only when validity is 1 and no run request is pending. A runStatus of 1 is
                // treated as running and stopped; any other value is started.
                if (userSceneBean.getValidity() == 1 && isRunOperating) {
                    isRunOperating = false;
                    if (userSceneBean.getRunStatus() == 1) {
                        stopScene(userSceneBean.getUserSceneId(), pos);
                    } else {
                        startScene(userSceneBean.getUserSceneId(), pos);
                    }
                }
            }
        });

        mySceneList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Records the sticky bar's screen y whenever the scroll state changes. onScrolled
                // compares against this value.
                int[] location2 = new int[2];
                topSceneBar.getLocationOnScreen(location2);
                listOffset = location2[1];
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) mySceneList.getLayoutManager();
                // Only on upward scrolls (dy < 0) is the adapter given the last visible row as its
                // last animated position.
                if (dy < 0) {
                    if (layoutManager != null) {
                        mySceneAdapter.setLastAnimatedPosition(layoutManager.findLastVisibleItemPosition());
                    }
                }

                int[] location1 = new int[2];
                newSceneText.getLocationOnScreen(location1);

                // For example, with listOffset 200 and newSceneText at y 150, the sticky bar
                // replaces the header row. Otherwise setY(0) clears any offset before the bar is
                // hidden.
                if (location1[1] < listOffset) {
                    topSceneBar.setVisibility(View.VISIBLE);
                    newSceneLayout.setVisibility(View.GONE);
                } else {
                    topSceneBar.setY(0);
                    topSceneBar.setVisibility(View.GONE);
                    newSceneLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        // Returning false lets the list keep handling the touch; the detector only observes it.
        mySceneList.setOnTouchListener((v, event) -> {
            return onListTouch(v, event);
        });
    }

    private boolean onListTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    private void onCardSelected(int mCurrentPosition) {
        selectScene(mCurrentPosition);
    }

    private void onNewSceneClick(View view) {
        startNewScene();
    }

    private void onAddSceneClick(View view) {
        startNewScene();
    }

    private void handleTouchEvent(MotionEvent event) {
        //使用手势识别的onTouchEvent来获取手势操作结果
        gestureDetector.onTouchEvent(event);
    }

    /**
     * Starts with an empty user list: the "new scene" texts are hidden and the footer card is
     * shown. Data comes later, from refreshAll in onResume.
     */
    @Override
    protected void initData() {
        super.initData();
        mySceneAdapter.clear();
        setHeaderVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_new_scene:
                startNewScene();
                break;
        }
    }

    /**
     * The footer card always takes the opposite state of the texts. VISIBLE hides the card; GONE
     * or INVISIBLE shows it, so the card appears only while the user list is empty.
     */
    private void setHeaderVisibility(final int status) {
        topNewSceneText.setVisibility(status);
        newSceneText.setVisibility(status);
        newSceneCard.setVisibility(status == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * A guest goes to login. Otherwise the editor opens with a null bean, which marks a new scene.
     */
    private void startNewScene() {
        if (!TokenManager.getInstance().isLogin()) {

            HetLoginActivity.start(getActivity(), null, null, 0);

            return;
        }

        //新建场景.userSceneBean为空
        SceneConditionActionActivity.startConditionActionActivity(getActivity(), null);
    }

    /**
     * A non-zero code or null data keeps the previous list. The visibility of the carousel and the
     * empty image is still re-derived from the adapter either way.
     */
    private void loadSceneList() {
        SceneApi.getInstance().sceneList(0)
                .subscribe((ApiResult apiResult) -> {
                    if (apiResult.getCode() == 0) {
                        List<SystemSceneBean> scenes = (List<SystemSceneBean>) apiResult.getData();
                        if (scenes != null) {
                            systemScenes = scenes;
                            recommendAdapter.replaceScenes(systemScenes);
                        }
                    }

                    //如果推荐场景列表
                    //个数=0,则gone掉RecyclerView;
                    //个数>0,则选中当前位置的条目
                    if (recommendAdapter.getItemCount() == 0) {
                        recommendList.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    } else {
                        recommendList.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                        // This is a no-op when the current card equals selectedPosition.
                        // refreshAll and removeSystemScene reset selectedPosition to -1 first, so
                        // the card is handled again.
                        selectScene(cardHelper.getCurrentPosition());

                        // The guide runs once per cache: only while the stored flag is empty and
                        // the fragment is visible. The list is first moved to the top and stacked
                        // from the end; showGuide is posted 100 ms later.
                        if (TextUtils.isEmpty(ACache.get(getActivity()).getAsString("isHaveSceneGuide")) && isVisible()) {
                            LinearLayoutManager lm = (LinearLayoutManager) mySceneList.getLayoutManager();
                            lm.scrollToPositionWithOffset(0, 0);
                            lm.setStackFromEnd(true);
                            new Handler().postDelayed(this::showGuide, 100);
                        }
                    }

                }, this::onSceneListError);
    }

    /**
     * Builds a four-step overlay; each step has an anchor view id, a layout and a dp offset
     * converted to px. The flag is written only if the guide is actually shown, so a hidden
     * fragment tries again on a later load. Any exception while building or showing it is caught
     * and printed.
     */
    final void showGuide() {

        try {
            guideHighLight = new HighLight(getActivity())
                    .autoRemove(false)
                    .intercept(true)
                    .enableNext()
                    .addHighLight(R.id.tv_heat_value, R.layout.view_guide_one, new OnBottomPosCallback(0, DensityUtils.dip2px(getActivity(), 71)))
                    .addHighLight(R.id.tv_heat_value, R.layout.view_guide_two, new OnBottomPosCallback(0, DensityUtils.dip2px(getActivity(), 55)))
                    .addHighLight(R.id.tv_scene_start, R.layout.view_guide_three, new OnBottomPosCallback(0, DensityUtils.dip2px(getActivity(), 110)))
                    .addHighLight(R.id.ll_new_scene, R.layout.view_guide_four, new OnBottomPosCallback(0, DensityUtils.dip2px(getActivity(), 42)));
            if (isVisible()) {
                guideHighLight.show();
                ACache.get(getActivity()).put("isHaveSceneGuide", getString(R.string.yes));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the empty image only if no cards are already loaded, so an error keeps the cards from
     * an earlier load. The error message is shown only to guests.
     */
    final void onSceneListError(final Throwable throwable) {
        if (recommendAdapter.getItemCount() == 0) {
            recommendList.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }
        throwable.printStackTrace();
        if (!TokenManager.getInstance().isLogin()) {
            showError(null, throwable);
        }
    }

    /**
     * Ignores repeats, -1 and indexes beyond the adapter. For example, with 3 cards, position 3
     * returns at once.
     */
    private void selectScene(final int position) {
        if (selectedPosition == position || position == -1 || recommendAdapter.getItemCount() <= position) {
            return;
        }

        selectedPosition = position;

        final SystemSceneBean systemSceneBean = systemScenes.get(selectedPosition);

        // Reports the first attribute tag's name as the scene type, only when the tag list is
        // non-empty and its first entry is non-null.
        if (sceneCallBack != null && systemSceneBean.getAttributeTagList() != null
                && systemSceneBean.getAttributeTagList().size() > 0
                && systemSceneBean.getAttributeTagList().get(0) != null) {
            sceneCallBack.onSceneTypeChanged(systemSceneBean.getAttributeTagList().get(0).getAttributeTagName());
        }

        // The cache key joins the request path and the scene id. showAdaptError builds the same
        // key to read the device list.
        String tag = "/v1/app/expert/userScene/sceneDevices/v1.1?" + "sceneId=" + systemSceneBean.getSceneId();
        Serializable serializable = ApplianceApplication.getCache(tag);

        // A cache hit updates the card synchronously. On the network path, the scene's position is
        // looked up again with indexOf, because the carousel may have changed before the response
        // arrives.
        if (cachedDeviceKeys.contains(tag) && serializable != null) {
            Logc.i("Cache:Data=" + GsonUtil.getInstance().toJson(serializable));
            updateSceneDeviceNames(selectedPosition, (ArrayList<SystemSceneDevicesBean>) serializable);
        } else {
            SceneApi.getInstance().sceneDevices(systemSceneBean.getSceneId())
                    .subscribe((ApiResult apiResult) -> {
                        if (apiResult.getCode() == 0) {

                            ArrayList<SystemSceneDevicesBean> devices = (ArrayList<SystemSceneDevicesBean>) apiResult.getData();

                            // Caches the list under the key and records the key in
                            // cachedDeviceKeys, so the next selection of this scene skips the
                            // request.
                            cacheSceneDevices(tag, devices, -1);

                            int scenePos = systemScenes.indexOf(systemSceneBean);
                            if (scenePos >= 0) {
                                updateSceneDeviceNames(scenePos, devices);
                            }
                        }
                    }, IntelligentSceneFragment::logError);
        }
    }

    static void logError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * Joins the non-null, non-empty type names with "·". For example, [A, null, "", B] gives
     * "A·B", and an empty list gives "". The result is stored on the bean and the card is
     * refreshed with a partial payload.
     */
    private void updateSceneDeviceNames(final int systemScenePos, final ArrayList<SystemSceneDevicesBean> devices) {
        StringBuilder sbDeviceNames = new StringBuilder();

        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i) == null
                    || TextUtils.isEmpty(devices.get(i).getDeviceTypeName())) {
                continue;
            }

            if (sbDeviceNames.length() > 0) {
                sbDeviceNames.append("·");
            }

            sbDeviceNames.append(devices.get(i).getDeviceTypeName());
        }

        //刷新当前条目的智联设备名称
        systemScenes.get(systemScenePos).setNeedDevices(sbDeviceNames.toString().trim());
        Logc.d("-----------" + GsonUtil.getInstance().toJson(systemScenes));
        // Posting to the view queue moves the notify out of the current call.
        recommendList.post(() -> recommendAdapter.notifyItemChanged(systemScenePos, "payload"));
    }

    /**
     * Flips the pin: 1 becomes 0, any other value becomes 1. On success the row is updated
     * locally, then page 1 reloads so the server's order is shown. Every result path resets the
     * gate.
     */
    private void toggleTopSign(final UserSceneBean userSceneBean, final int position) {
        if (isTopOperating) {
            isTopOperating = false;
            final int topSign = userSceneBean.getTopSign() == 1 ? 0 : 1;

            SceneApi.getInstance().userSceneTopOperate(userSceneBean.getUserSceneId(), topSign).
                    subscribe((ApiResult apiResult) -> {
                        if (apiResult.getCode() == 0) {

                            mySceneAdapter.updateTopSign(topSign, position);

                            isTopOperating = true;
                            pageIndex = 1;
                            loadUserScenes();
                        } else {
                            CommonToast.showToast(getActivity(), apiResult.getMsg());
                            isTopOperating = true;
                        }
                    }, this::onTopOperateError);
        }

    }

    final void onTopOperateError(final Throwable t) {
        t.printStackTrace();
        showError(null, t);
        isTopOperating = true;
    }


    /**
     * Unlike pin and run, there is no in-flight gate here. When the last row is removed, the list
     * is cleared and the header texts give way to the footer card.
     */
    private void deleteUserScene(final UserSceneBean userSceneBean) {
        SceneApi.getInstance().delete(userSceneBean.getUserSceneId())
                .subscribe((ApiResult apiResult) -> {
                    if (apiResult.getCode() == 0) {
                        mySceneAdapter.remove(userSceneBean);

                        sceneCount = sceneCount - 1;

                        updateSceneCount();

                        if (mySceneAdapter.getItemCount() == 0) {

                            mySceneAdapter.clear();

                            setHeaderVisibility(View.GONE);
                        }

                        CommonToast.showToast(getActivity(), getString(R.string.delete_success));
                    } else {
                        CommonToast.showToast(getActivity(), getString(R.string.delete_fail));
                    }

                }, this::onDeleteError);
    }

    final void onDeleteError(final Throwable throwable) {
        throwable.printStackTrace();
        showError(null, throwable);
    }

    /**
     * The dialog stays up until a result arrives. On success the new user scene is unpinned and
     * animated toward the bottom; only when the animation ends does it leave the carousel, go to
     * the top of the user list and reload page 1. The gate reopens as soon as the animation
     * starts.
     */
    private void adaptSystemScene(final View view, final SystemSceneBean systemSceneBean, int position) {
        if (isAdapting) {
            isAdapting = false;
            showDialog();
            final int sceneId = systemSceneBean.getSceneId();
            SceneApi.getInstance().sceneAdaptation(sceneId)
                    .subscribe((ApiResult apiResult) -> {
                        if (apiResult.getCode() == 0) {

                            hideDialog();
                            UserSceneBean userSceneBean = (UserSceneBean) apiResult.getData();

                            userSceneBean.setTopSign(0);
                            AnimSurfaceUtil.startAnimation(getActivity(), view, "BOTTOM", () -> {
                                removeSystemScene(systemSceneBean);
                                mySceneAdapter.insertScene(0, userSceneBean);

                                pageIndex = 1;
                                loadUserScenes();
                                setHeaderVisibility(View.VISIBLE);
                            });

                            isAdapting = true;
                        } else {
                            showAdaptError(apiResult.getCode(), sceneId, apiResult.getMsg());
                        }
                    }, throwable -> onNetworkError(sceneId, throwable));
        }
    }

    /**
     * An ApiException keeps its own code and message. Any other error is reported with code -1 and
     * the generic network message.
     */
    private void onNetworkError(final int sceneId, final Throwable throwable) {
        throwable.printStackTrace();
        if (throwable instanceof ApiException) {
            int errorCode = ((ApiException) throwable).getCode();
            showAdaptError(errorCode, sceneId, throwable.getMessage());
        } else {
            showAdaptError(-1, sceneId, getString(R.string.network_error));
        }

    }

    /**
     * Always reopens the adaptation gate and hides the dialog. For the two missing-device codes it
     * builds a MissingDeviceDialog only if none exists, filled with the device list cached under
     * selectScene's key. The dismiss listener clears the field. Any other code shows msg as a
     * toast.
     */
    private void showAdaptError(int errorCode, int sceneId, String msg) {
        isAdapting = true;
        hideDialog();
        if (errorCode == SceneParamContant.DEVICE_MISSING_1 || errorCode == SceneParamContant.DEVICE_MISSING_2) {
            final String tag = "/v1/app/expert/userScene/sceneDevices/v1.1?" + "sceneId=" + sceneId;
            if (missingDeviceDialog == null) {
                missingDeviceDialog = new MissingDeviceDialog(getActivity());
                missingDeviceDialog.setListAndClick((ArrayList<SystemSceneDevicesBean>) ApplianceApplication.getCache(tag), this::bindDevices);
                missingDeviceDialog.setOnDismissListener(this::onMissingDialogDismissed);

            }
        } else {
            CommonToast.showToast(getActivity(), msg);
        }

    }

    /**
     * Starts device binding. A success broadcasts "device_bind" with value 1 on the app's Rx bus.
     */
    private void bindDevices(String[] strings) {
        DeviceManager.startBind(getActivity(), new IBindCallBack() {
            @Override
            public void onSucess(DeviceBean deviceBean, int i) {
                RxManage.getInstance().post("device_bind", 1);
            }

            @Override
            public void onFaild(Throwable throwable) {

            }
        });
    }

    private void onMissingDialogDismissed(DialogInterface dialog) {
        missingDeviceDialog = null;
    }

    /**
     * Requests 20 rows per page, and refreshComplete runs on every path. Page 1 replaces the list.
     * Later pages are appended 750 ms later, and the page counter steps back on failure. A guest
     * gets an empty list with no request.
     */
    final void loadUserScenes() {
        if (TokenManager.getInstance().isLogin()) {
            SceneApi.getInstance().userSceneList(pageIndex, 20)
                    .subscribe((ApiResult apiResult) -> {
                        mySceneList.refreshComplete();

                        if (apiResult.getCode() == 0) {
                            userSceneListBean = (UserSceneListBean) apiResult.getData();

                            if (userSceneListBean != null &&
                                    userSceneListBean.getList() != null &&
                                    userSceneListBean.getPager() != null) {

                                if (pageIndex == 1) {
                                    mySceneList.setLoadingMoreEnabled(userSceneListBean.getPager().isHasNextPage());
                                    mySceneAdapter.setListAll(userSceneListBean.getList());
                                } else {
                                    //延迟显示上拉加载的数据
                                    final UserSceneListBean pageBean = userSceneListBean;
                                    new Handler().postDelayed(() -> {
                                        mySceneList.setLoadingMoreEnabled(pageBean.getPager().isHasNextPage());
                                        mySceneAdapter.addItemsToLast(pageBean.getList());
                                    }, 750);
                                }

                                // Taken from the pager's total rows, not from the adapter size, so
                                // it counts rows not yet loaded.
                                sceneCount = userSceneListBean.getPager().getTotalRows();

                                updateSceneCount();
                            }

                            // Runs at once, before any delayed append.
                            updateEmptyState();

                        } else {

                            if (pageIndex > 1) {
                                pageIndex--;
                            }

                            updateEmptyState();

                            showError2(apiResult.getMsg(), null);
                        }
                    }, this::onUserSceneListError);
        } else {

            mySceneAdapter.clear();

            setHeaderVisibility(View.GONE);

            mySceneList.refreshComplete();
        }
    }

    /**
     * Mirrors the failure path of loadUserScenes: stop the refresh spinner, undo the page step and
     * re-derive the empty state.
     */
    private void onUserSceneListError(final Throwable throwable) {
        mySceneList.refreshComplete();

        if (pageIndex > 1) {
            pageIndex--;
        }

        updateEmptyState();

        showError2(null, throwable);
    }

    /**
     * Both counters get the same text. With sceneCount 3, each reads the my_scene string followed
     * by "(3)".
     */
    private void updateSceneCount() {
        topMySceneText.setText(getString(R.string.my_scene) + "(" + sceneCount + ")");

        myScenesText.setText(getString(R.string.my_scene) + "(" + sceneCount + ")");
    }

    /**
     * A non-empty adapter shows the "new scene" texts. An empty one is cleared and shows the
     * footer card instead.
     */
    private void updateEmptyState() {
        if (mySceneAdapter != null && mySceneAdapter.getItemCount() > 0) {

            setHeaderVisibility(View.VISIBLE);
        } else {
            mySceneAdapter.clear();
            setHeaderVisibility(View.GONE);
        }
    }

    private void showError2(String msg, Throwable throwable) {
        showError(msg, throwable);
    }

    /**
     * On success the row is marked as running (1) and page 1 reloads. Failure shows a toast. The
     * gate reopens in every outcome.
     */
    private void startScene(final int sceneId, final int pos) {
        SceneApi.getInstance().start(sceneId)
                .subscribe((ApiResult apiResult) -> {
                    if (apiResult.getCode() == 0) {

                        mySceneAdapter.updateRunStatus(1, pos);
                        pageIndex = 1;
                        loadUserScenes();
                    } else {
                        CommonToast.showToast(getActivity(), getString(R.string.start_scene_failed));
                    }

                    isRunOperating = true;
                }, this::onStartError);
    }

    private void onStartError(Throwable t) {
        t.printStackTrace();
        showError(null, t);
        isRunOperating = true;
    }

    /**
     * On success the row is marked as stopped (0) locally, with no reload. Failure shows a toast.
     * The gate reopens in every outcome.
     */
    private void stopScene(final int sceneId, final int pos) {
        SceneApi.getInstance().stop(sceneId)
                .subscribe((ApiResult apiResult) -> {
                    if (apiResult.getCode() == 0) {

                        mySceneAdapter.updateRunStatus(0, pos);
                    } else {
                        CommonToast.showToast(getActivity(), getString(R.string.close_scene_failed));
                    }

                    isRunOperating = true;
                }, this::onStopError);
    }

    private void onStopError(Throwable t) {
        t.printStackTrace();
        showError(null, t);
        isRunOperating = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshAll();
    }

    /**
     * Resetting selectedPosition lets the freshly loaded carousel re-run selectScene for the
     * current card. Resetting pageIndex makes the user list reload from its first page.
     */
    final void refreshAll() {
        selectedPosition = -1;
        pageIndex = 1;
        loadSceneList();
        loadUserScenes();
    }

    /**
     * Records the key before storing the value. The key is added again each time a scene is
     * fetched, so the list can hold duplicates.
     */
    private void cacheSceneDevices(String tag, Serializable serializable, int seconds) {
        cachedDeviceKeys.add(tag);
        ApplianceApplication.putCache(tag, serializable, seconds);
    }

    /**
     * Subscribes to four bus keys. A login reloads everything; the two logout keys are handled the
     * same way; a system-scene deletion removes that card.
     */
    private void registerRxEvents() {
        RxManage rxManage = RxManage.getInstance();
        rxManage.register("login_success", this::onLoginSuccess);

        rxManage.register("logout_success", this::onLogoutSuccess);

        rxManage.register("loginout", this::onLoginOut);

        rxManage.register("DEL_SYSTEM_SCENE_SUCCESS", this::onSystemSceneDeleted);

    }

    private void onLoginSuccess(Object o) {
        refreshAll();
    }

    /**
     * The adapter check guards events that arrive before initViews has created the adapter.
     */
    private void onLogoutSuccess(Object o) {
        if (mySceneAdapter != null) {
            mySceneAdapter.clear();
            setHeaderVisibility(View.GONE);
        }
    }

    private void onLoginOut(Object o) {
        if (mySceneAdapter != null) {
            mySceneAdapter.clear();
            setHeaderVisibility(View.GONE);
        }
    }

    /**
     * The event payload must be a SystemSceneBean; it is cast directly.
     */
    private void onSystemSceneDeleted(Object o) {
        removeSystemScene((SystemSceneBean) o);
    }

    /**
     * Removes the scene from both the backing list and the adapter. selectedPosition is reset so
     * the card now at the current index is selected and loaded afresh.
     */
    private void removeSystemScene(SystemSceneBean systemSceneBean) {
        systemScenes.remove(systemSceneBean);
        recommendAdapter.removeScene(systemSceneBean);
        if (recommendAdapter.getItemCount() == 0) {
            recommendList.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            recommendList.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);

            selectedPosition = -1;
            selectScene(cardHelper.getCurrentPosition());
        }
    }

    public interface IDeleteSceneCallBack {
        void onDeleteScene();
    }

    /**
     * All of these return false, so the detector never consumes an event; only onFling acts.
     */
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
     * Acts only on mostly vertical flings that cover more than 40 px. For example, a fling from y
     * 500 to y 420 with vy -1200 and vx 300 hides the header. A downward fling shows the header
     * only when isListScrolled is false. The return is false either way.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // velocityX:两个MotionEvent ACTION_UP 时的 x 轴速率:像素/秒
        // velocityY:两个MotionEvent ACTION_UP 时的 y 轴速率:像素/秒
        if (e1 == null || e2 == null) {

            return false;
        }

        Logc.d("----------->>>>" + velocityX + "--------->>" + velocityY);
        float y1 = e1.getY();
        float y2 = e2.getY();
        if (Math.abs(velocityY) > Math.abs(velocityX)) {
            if (y1 - y2 > 40 && Math.abs(velocityY) > 0) {
                this.hideHeader();
            } else if (y2 - y1 > 40 && Math.abs(velocityY) > 0 && !isListScrolled()) {
                this.showHeader();

            }
        }
        return false;

    }


    /**
     * Acts only when the header is hidden. It shows the system info and header row, drops the
     * sticky bar, and moves the list to the top stacked from the end.
     */
    private void showHeader() {

        if (systemInfoLayout.getVisibility() == View.GONE) {
            systemInfoLayout.setVisibility(View.VISIBLE);
            newSceneLayout.setVisibility(View.VISIBLE);
            topSceneBar.setVisibility(View.GONE);
            LinearLayoutManager lm = (LinearLayoutManager) mySceneList.getLayoutManager();
            lm.scrollToPositionWithOffset(0, 0);
            lm.setStackFromEnd(true);
        }
    }

    /**
     * Acts only when the header is visible. It hides the system info, then smooth-scrolls to row 0
     * after 100 ms.
     */
    private void hideHeader() {

        if (systemInfoLayout.getVisibility() == View.VISIBLE) {
            systemInfoLayout.setVisibility(View.GONE);
            newSceneLayout.setVisibility(View.VISIBLE);
            topSceneBar.setVisibility(View.GONE);
            new Handler().postDelayed(this::scrollToTop, 100);
        }
    }

    final void scrollToTop() {
        mySceneList.smoothScrollToPosition(0);
    }

    /**
     * True only when the adapter has items, the list can still scroll up, and the first fully
     * visible position is not 1. For example, at the very top canScrollVertically(-1) is false, so
     * the result is false and a downward fling may show the header.
     */
    public boolean isListScrolled() {

        boolean result = false;

        LinearLayoutManager lm = (LinearLayoutManager) mySceneList.getLayoutManager();
        RecyclerView.Adapter adapter = mySceneList.getAdapter();
        if (lm != null && adapter != null && adapter.getItemCount() != 0) {
            //列表还能向上滚动，且第一个完全可见条目的位置不为1时，返回true
            result = (mySceneList.canScrollVertically(-1)) && (lm.findFirstCompletelyVisibleItemPosition() != 1);

        }

        return result;
    }

}
