/*
 * Shows the detail page of one scene, either a user scene or a system scene, chosen by the boolean
 * extra that the two static launchers put in the intent. initData copies the bean's id, name,
 * picture URL and animation URL into shared fields. initEvent, the network calls and the event-bus
 * callbacks then read those fields, so the widgets found in initView must exist before initData
 * runs its title setup. onResume reloads the sub-scene list each time the page shows. A tap on the
 * status icon starts, stops or adds the scene through SceneApi, and handleSceneStatus redraws the
 * icon from the bean after each success.
 */
package scene.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AbstractAnimatedDrawable;
import com.facebook.imagepipeline.image.ImageInfo;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hisap.R;
import com.calsalio.hisap.app.ApplianceApplication;
import com.calsalio.hisap.manager.BuildManager;
import com.calsalio.hisap.manager.DeviceManager;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.hisap.ui.widget.TitleView;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonToast;

import java.util.ArrayList;
import java.util.List;

import scene.adapter.SceneDetailAdapter;
import scene.adapter.SystemSceneDetailAdapter;
import scene.api.SceneApi;
import scene.constant.SceneParamContant;
import scene.model.SystemSceneBean;
import scene.model.UserSceneBean;
import scene.ui.widget.MissingDeviceDialog;
import scene.ui.widget.ObservableScrollView;

/**
 * Describe:情景模式详情页面
 */

public class SceneDetailActivity extends BaseActivity {
    /**
     * Only one of the two beans is filled, matching isUserScene, and the other stays null, so any
     * code that reads a bean has to check isUserScene first.
     */
    private UserSceneBean mUserSceneBean;
    private SystemSceneBean mSystemSceneBean;
    /**
     * Id of whichever scene is shown; every SceneApi call and the missing-device cache key use it.
     */
    private Integer scenceId;
    private String sceneName;
    private String pictureUrl;
    private String animationUrl;
    private ObservableScrollView mScrollContainer;
    private TitleView mDetailTitle;
    private SimpleDraweeView mSdvDetail;
    private SimpleDraweeView mSdvAnimation;
    private ImageView mIvPlay;
    /**
     * Set by the Fresco controller listener once the animated image has loaded, and null until
     * then, so taps on the play button before the load do nothing.
     */
    private AbstractAnimatedDrawable animatable;
    private TextView mTvName;
    private TextView mTvAlreadyStarted;
    private ImageView mIvStatus;
    private RecyclerView mListDetail;
    private SceneDetailAdapter mSceneDetailAdapter;
    private boolean isUserScene = false;
    private SystemSceneDetailAdapter mSystemSceneDetailAdapter;
    /**
     * False while a start, stop or add request is in flight; every success, failure and error path
     * of those requests sets it back to true.
     */
    private boolean canClick = true;
    /**
     * Kept so a repeated device-missing failure does not build a second dialog; its dismiss
     * listener clears it.
     */
    private MissingDeviceDialog mMissingDeviceDialog;

    /**
     * The bean travels as a Serializable extra under "userSceneBean", and isUserScene true makes
     * initData read that key.
     */
    public static void startUserSceneDetailActivity(Context ctx, UserSceneBean userSceneBean) {
        Intent intent = new Intent(ctx, SceneDetailActivity.class);
        intent.putExtra("userSceneBean", userSceneBean);
        intent.putExtra("isUserScene", true);
        ctx.startActivity(intent);
    }

    /**
     * Same as the user launcher, but with key "systemSceneBean" and the flag false.
     */
    public static void startSystemSceneDetailActivity(Context ctx, SystemSceneBean systemSceneBean) {
        Intent intent = new Intent(ctx, SceneDetailActivity.class);
        intent.putExtra("systemSceneBean", systemSceneBean);
        intent.putExtra("isUserScene", false);
        ctx.startActivity(intent);
    }

    /**
     * Describe:加载布局文件
     */
    @Override
    protected View initView(LayoutInflater inflater) {
        View mView = inflater.inflate(R.layout.activity_scene_detail, null);
        mScrollContainer = (ObservableScrollView) mView.findViewById(R.id.scroll_container);
        mDetailTitle = (TitleView) mView.findViewById(R.id.title_scene_detail);
        mSdvDetail = (SimpleDraweeView) mView.findViewById(R.id.sdv_scene_detail);
        mSdvAnimation = (SimpleDraweeView) mView.findViewById(R.id.sdv_scene_animation);
        mIvPlay = (ImageView) mView.findViewById(R.id.iv_play);
        mTvName = (TextView) mView.findViewById(R.id.tv_scene_name);
        mTvAlreadyStarted = (TextView) mView.findViewById(R.id.tv_already_started);
        mIvStatus = (ImageView) mView.findViewById(R.id.iv_scene_status);
        mListDetail = (RecyclerView) mView.findViewById(R.id.list_scene_detail);

        return mView;
    }

    /**
     * Describe:数据的初始化
     */

    @Override
    protected void initData() {
        super.initData();
        // The default of false means an intent without the flag is treated as a system scene and
        // read from "systemSceneBean".
        isUserScene = getIntent().getBooleanExtra("isUserScene", false);
        if (isUserScene) {
            mUserSceneBean = (UserSceneBean) getIntent().getSerializableExtra("userSceneBean");
            scenceId = mUserSceneBean.getUserSceneId();
            sceneName = mUserSceneBean.getSceneName();
            pictureUrl = mUserSceneBean.getPictureUrl();
            animationUrl = mUserSceneBean.getAnimationUrl();
            Logc.e("dev", "0507--UserSceneBean=" + GsonUtil.getInstance().toJson(mUserSceneBean));
        } else {
            mSystemSceneBean = (SystemSceneBean) getIntent().getSerializableExtra("systemSceneBean");
            scenceId = mSystemSceneBean.getSceneId();
            sceneName = mSystemSceneBean.getSceneName();
            pictureUrl = mSystemSceneBean.getPictureUrl();
            animationUrl = mSystemSceneBean.getAnimationUrl();
            Logc.e("dev", "0507--SystemSceneBean=" + GsonUtil.getInstance().toJson(mSystemSceneBean));
        }
        // Must run after isUserScene and mUserSceneBean are set, because initTitle decides from
        // them whether to add the edit action.
        initTitle();
        // The page starts with a transparent title over the header picture; the scroll listener in
        // initEvent switches colours later.
        BuildManager.applyStatusBarColor(this,mBaseContent,mDetailTitle, com.calsalio.ap.R.color.translate);
        initRxManager();

    }

    /**
     * Describe:初始化title
     */
    private void initTitle() {
        // The base title bar is hidden and the title view from this layout is used instead.
        mTitleView.setVisibility(View.GONE);
        mDetailTitle.setBackgroundColor(ContextCompat.getColor(this, com.calsalio.ap.R.color.transparent));
        mDetailTitle.setTitleText(getString(R.string.scene_detail));
        if (isUserScene) {
            // Editing is only opened when the scene is not running; a runStatus of 1 shows a toast
            // instead.
            mDetailTitle.setRightText(getString(R.string.scene_edit), v -> {
                if (mUserSceneBean.getRunStatus() == 1) {
                    CommonToast.showToast(this, getString(R.string.scene_stopscene));
                } else {
                    SceneConditionActionActivity.startConditionActionActivity(this,mUserSceneBean);
                }
            });
        }
    }

    /**
     * Describe:事件的初始化
     */

    @Override
    protected void initEvent() {
        super.initEvent();
        // Prefixing with "" turns a null URL into the text "null", so Uri.parse never receives
        // null.
        mSdvDetail.setImageURI(Uri.parse("" + pictureUrl));
        // The play button only appears when there is an animation URL; otherwise it is hidden and
        // no animated image is loaded.
        if (!TextUtils.isEmpty(animationUrl)) {
            mIvPlay.setVisibility(View.VISIBLE);
            // Captures the Animatable that Fresco creates when the final image is set; the cast
            // assumes the loaded image is an AbstractAnimatedDrawable.
            BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(
                        String id,
                        @Nullable final ImageInfo imageInfo,
                        @Nullable Animatable anim) {
                    // 获取到Fresco创建的Animatable实例
                    animatable = (AbstractAnimatedDrawable) anim;
                }
            };
            // No autoplay option is set on this controller, so playback waits for the play button.
            AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(animationUrl)).setControllerListener(listener).build();
            mSdvAnimation.setController(ctrl);

            // A tap hides the still picture and the button and starts the animation. With a
            // duration of 3000 ms, a restore is posted 3 seconds later that shows both again and
            // stops the animation. A duration of 0 or less posts nothing, so the button stays
            // hidden.
            mIvPlay.setOnClickListener(v -> {
                if (animatable != null) {
                    mSdvDetail.setVisibility(View.INVISIBLE);
                    mIvPlay.setVisibility(View.GONE);
                    animatable.start();
                    // 获取动画的时长
                    int duration = animatable.getDuration();
                    if (duration > 0) {
                        mSdvAnimation.postDelayed(() ->{
                            // Checked again because the delayed callback can run after the fields
                            // it uses have changed.
                            if(mIvPlay != null && animatable != null) {
                                mSdvDetail.setVisibility(View.VISIBLE);
                                mIvPlay.setVisibility(View.VISIBLE);
                                animatable.stop();
                            }

                        }, duration);
                    }
                }

            });
        } else {
            mIvPlay.setVisibility(View.GONE);
        }
        mTvName.setText(sceneName);
        // The activity's own onClick handles the status icon.
        mIvStatus.setOnClickListener(this);
        // Draws the initial switch state from the bean before the sub-scene list arrives.
        handleSceneStatus();

        mListDetail.setLayoutManager(new LinearLayoutManager(this));

        // Only the adapter for the current scene type is created. The load method that onResume
        // picks fills only that adapter, so the other one stays null.
        if (isUserScene) {
            mSceneDetailAdapter = new SceneDetailAdapter(this);
            mListDetail.setAdapter(mSceneDetailAdapter);
        } else {

            mSystemSceneDetailAdapter = new SystemSceneDetailAdapter(this);
            mListDetail.setAdapter(mSystemSceneDetailAdapter);
        }
        mScrollContainer.setOnScollChangedListener((scrollView, x, y, oldx, oldy) -> {
            // The threshold is the 197dp header minus the status bar height. At density 3 with a
            // 72px status bar that is 591 − 72 = 519px. Scrolling past it gives a white title with
            // a black status bar; anything less restores the transparent look.
            if (y >= DensityUtils.dp2px(this, 197.0F) - ScreenUtils.getStatusBarHeight(this)) {//悬停
                mDetailTitle.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                BuildManager.applyStatusBarColor(this,mBaseContent,mDetailTitle,R.color.black);
            } else {
                mDetailTitle.setBackgroundColor(ContextCompat.getColor(this, com.calsalio.ap.R.color.transparent));
                BuildManager.applyStatusBarColor(this,mBaseContent,mDetailTitle,com.calsalio.ap.R.color.translate);
            }
        });
    }

    /**
     * Describe:填充值
     */
    private void handleSceneStatus() {
        // 开关按钮(0:关，1:开)
        if (!isUserScene && mSystemSceneBean.getAddedStatus() == 1) {
            // A system scene that has already been added shows the "already started" text and
            // hides the switch, so it cannot be added again.
            mTvAlreadyStarted.setVisibility(View.VISIBLE);
            mIvStatus.setVisibility(View.GONE);
        } else {
            mTvAlreadyStarted.setVisibility(View.GONE);
            mIvStatus.setVisibility(View.VISIBLE);
            // Starts as the closed icon. Unadded system scenes always keep it, and user scenes get
            // the open icon only when runStatus is 1.
            int sceneUI = R.mipmap.ic_scene_detail_close;
            // 如果是用户场景，记录运行状态
            if (isUserScene) {
                // 运行状态(1:运行,0:停止使用中状态为1)
                if (mUserSceneBean.getRunStatus() == 1) {
                    sceneUI = R.mipmap.ic_scene_detail_open;
                }
            }
            mIvStatus.setImageResource(sceneUI);
        }
    }

    /**
     * Describe:点击事件的处理
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_scene_status:
                // Without a login this opens the login page and returns before canClick changes,
                // so the next tap tries again.
                if (!TokenManager.getInstance().isLogin()) {
                    HetLoginActivity.start(this, null, null, 0);
                    return;
                }
                if (canClick) {
                    // Cleared before the request goes out, so repeated taps are ignored until a
                    // callback sets it back.
                    canClick = false;
                    showDialog();
                    // A user scene toggles according to its current runStatus, while a system
                    // scene is added through sceneAdaptation.
                    if (isUserScene) {
                        // 开关按钮(0:关，1:开)
                        if (mUserSceneBean.getRunStatus() == 1) {
                            stopScene();
                        } else {
                            startScene();
                        }
                    } else {
                        sceneAdaptation();
                    }
                }
                break;
        }
    }

    /**
     * Describe:配置加载逻辑，如果是用户场景，也要跟随着外部更新
     */

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the page, including the first show, so changes made on other
        // pages appear here.
        if (isUserScene) {
            getUserSubScene();
        } else {
            getSystemDetailData();
        }
    }

    /**
     * Describe:获取用户场景数据
     */

    private void getUserSubScene() {
        // The loading dialog is hidden in both the result callback and the error callback.
        showDialog();
        SceneApi.getInstance().getUserSubScene(scenceId)
                .subscribe(apiResult -> {
                    hideDialog();
                    if (apiResult.getCode() == 0) {
                        List userSubSceneBeans = apiResult.getData();
                        // The raw List from the response replaces the adapter's whole content.
                        mSceneDetailAdapter.setListAll(userSubSceneBeans);
                    } else {
                        CommonToast.showToast(mContext, apiResult.getMsg());
                    }
                }, e -> {
                    hideDialog();
                    e.printStackTrace();
                    CommonToast.showToast(mContext, handleException(e));

                });
    }

    /**
     * Describe:获取系统推荐场景数据
     */

    private void getSystemDetailData() {
        showDialog();
        SceneApi.getInstance().getSubScene(scenceId)
                .subscribe(apiResult -> {
                    hideDialog();
                    if (apiResult.getCode() == 0) {
                        List subSceneBeans = apiResult.getData();
                        mSystemSceneDetailAdapter.setListAll(subSceneBeans);
                    } else {
                        CommonToast.showToast(mContext, apiResult.getMsg());
                    }
                }, e -> {
                    hideDialog();
                    e.printStackTrace();
                    CommonToast.showToast(mContext, handleException(e));

                });
    }

    /**
     * Describe:启动场景
     */

    private void startScene() {
        SceneApi.getInstance().start(scenceId)
                .subscribe(apiResult -> {
                    hideDialog();
                    if (apiResult.getCode() == 0) {
                        // The bean changes locally only after code 0, and then the icon is
                        // redrawn. Any other code shows a fixed failure text rather than the
                        // server message.
                        mUserSceneBean.setRunStatus(1);
                        handleSceneStatus();
                    } else {
                        CommonToast.showToast(this, getString(R.string.start_scene_failed));
                    }
                    canClick = true;
                }, e -> {
                    hideDialog();
                    e.printStackTrace();
                    CommonToast.showToast(this, handleException(e));
                    canClick = true;
                });

    }

    /**
     * Describe:停止场景
     */

    private void stopScene() {
        SceneApi.getInstance().stop(scenceId)
                .subscribe(apiResult -> {
                    hideDialog();
                    if (apiResult.getCode() == 0) {
                        // Mirrors startScene, setting runStatus to 0 and showing the close-failure
                        // text.
                        mUserSceneBean.setRunStatus(0);
                        handleSceneStatus();
                    } else {
                        CommonToast.showToast(this, getString(R.string.close_scene_failed));
                    }
                    canClick = true;
                }, e -> {
                    hideDialog();
                    e.printStackTrace();
                    CommonToast.showToast(this, handleException(e));
                    canClick = true;
                });
    }

    /**
     * Describe:系统场景适配
     */
    private void sceneAdaptation() {
        // Unlike start and stop, every failure here goes through startFailed, which also hides the
        // dialog and resets canClick.
        SceneApi.getInstance().sceneAdaptation(scenceId)
                .subscribe(apiResult -> {
                    if (apiResult.getCode() == 0) {
                        canClick = true;
                        hideDialog();
                        mSystemSceneBean.setAddedStatus(1);
                        handleSceneStatus();
                    } else {
                        startFailed(apiResult.getCode(), apiResult.getMsg());
                    }
                }, e -> {
                    e.printStackTrace();
                    // An ApiException carries the server code, so device-missing codes that arrive
                    // on the error path still reach the dialog branch. Other errors become code -1
                    // with the network error text.
                    if (e instanceof ApiException) {
                        startFailed(((ApiException) e).getCode(), e.getMessage());
                    } else {
                        startFailed(-1, getString(R.string.network_error));
                    }
                });
    }

    /**
     * Describe:开启场景失败
     */
    private void startFailed(int code, String msg) {
        canClick = true;
        hideDialog();
        // Two codes mean devices are missing; any other code just shows msg as a toast.
        if (code == SceneParamContant.DEVICE_MISSING_1 || code == SceneParamContant.DEVICE_MISSING_2) {
            // The cache key is this path plus the scene id, so scene 12 gives a key ending in
            // "sceneId=12". The device list stored under that key fills the dialog, and the cast
            // assumes it is an ArrayList.
            String url = "/v1/app/expert/userScene/sceneDevices/v1.1?sceneId=" + scenceId;
            // Built only when no dialog exists. Clearing the field on dismiss makes the next
            // failure build a new one from the cache at that time.
            if (mMissingDeviceDialog == null) {
                mMissingDeviceDialog = new MissingDeviceDialog(this);
                // Tapping an entry starts device binding; the string passed to the callback is not
                // used.
                mMissingDeviceDialog.setListAndClick((ArrayList) ApplianceApplication.getCache(url), s -> addDevice());
                mMissingDeviceDialog.setOnDismissListener(dialog -> mMissingDeviceDialog = null);
            }
        } else {
            CommonToast.showToast(this, msg);
        }
    }

    /**
     * Describe:添加设备的准备
     */
    private void addDevice() {
        // A successful bind posts "device_bind" with value 1 on the event bus, and a failed bind
        // does nothing.
        DeviceManager.startBind(this, new IBindCallBack() {
            @Override
            public void onSucess(DeviceBean deviceBean, int i) {
                RxManage.getInstance().post("device_bind", 1);
            }

            @Override
            public void onFaild(Throwable throwable) {

            }
        });
    }

    /**
     * Describe:rxbus,一些场景的回调
     */
    private void initRxManager() {
        // Registered from initData, so these callbacks are in place before initEvent and the first
        // onResume.
        RxManage mRxManage = RxManage.getInstance();
        // Saving or deleting the scene on another page closes this page.
        mRxManage.register("SAVE_SCENE_SUCCESS", (observable -> {//保存成功回调关闭
            finish();
        }));
        mRxManage.register("DEL_SCENE_SUCCESS", (observable -> {//删除成功回调关闭
            finish();
        }));
        // Applies only when this page shows a user scene with the same id; a system-scene page has
        // a null mUserSceneBean and ignores the event.
        mRxManage.register("CHANGE_SCENE_NAME", observable -> {//修改场景名称
            UserSceneBean userSceneBean = (UserSceneBean) observable;
            if (mUserSceneBean != null && mUserSceneBean.getUserSceneId().equals(userSceneBean.getUserSceneId())) {
                mUserSceneBean.setSceneName(userSceneBean.getSceneName());
                mUserSceneBean.setPictureUrl(userSceneBean.getPictureUrl());
                String content = getResources().getString(R.string.scene_name_placeholder);
                // Unlike initEvent, which sets the raw name, this formats the name through the
                // scene_name_placeholder string.
                mTvName.setText(String.format(content, mUserSceneBean.getSceneName()));
                // Uses the same "" prefix as initEvent so a null picture URL never reaches
                // Uri.parse.
                mSdvDetail.setImageURI(Uri.parse("" + mUserSceneBean.getPictureUrl()));
            }

        });
    }
}
