/*
 * Hosts a device's H5 control page in an X5 WebView and connects it to an MQTT control delegate
 * for that device. initData reads the device extras, builds the WebView and HtmlFiveManager, then
 * calls loadContent, initHook and initControlDelegate in that order. When the page reports it is
 * created, the delegate's config JSON goes to the page and, for non-virtual devices, online and
 * network events are subscribed and the device status, weather and cached location are pushed.
 * Commands from the page go through send to the delegate. The lifecycle callbacks resume, pause
 * and destroy the delegate, and onDestroy also drops the subscriptions and the WebView.
 */
package com.calsalio.hisap.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.device.logic.bean.ModuleType;
import com.calsalio.device.logic.control.DeviceMqttControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.h5.sdk.callback.IAppJavaScriptsInterface;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.manager.HetH5SdkManager;
import com.calsalio.h5.sdk.manager.HtmlFiveManager;
import com.calsalio.hisap.R;
import com.calsalio.hisap.impl.OnUpdateInViewImpl;
import com.calsalio.hisap.manager.BuildManager;
import com.calsalio.hisap.manager.ProductManager;
import com.calsalio.hisap.model.LocationModel;
import com.calsalio.hisap.model.PushToH5Model;
import com.calsalio.hisap.model.healthpan.H5HideNativeLoadingModel;
import com.calsalio.hisap.ui.fragment.SmartFragment;
import com.calsalio.hisap.ui.widget.TitleView;
import com.calsalio.log.Logc;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Arrays;
import java.util.List;

/**
 * Subclasses supply the page through loadContent and show the offline tips through showTip. The
 * rest of the IAppJavaScriptsInterface callbacks are handled here.
 */
public abstract class BaseH5Activity extends BaseActivity implements IAppJavaScriptsInterface {
    protected WebView webView;
    /**
     * Read from the "device_bean" extra and then dereferenced without null checks in initData and
     * the lifecycle methods, so the extra is required.
     */
    protected DeviceBean deviceBean;
    /**
     * When true, no control delegate is created and onWebViewCreate registers no event listeners.
     */
    protected boolean isVirtual;
    protected HtmlFiveManager htmlFiveManager;
    protected DeviceMqttControlDelegate controlDelegate;
    /*把wifi/网络、设备在线状态推送到H5*/
    private PushToH5Model pushToH5Model = new PushToH5Model();
    protected TitleView titleView;
    /**
     * Set to -1 when the "menu_id" extra is absent.
     */
    protected int menuId;//更多菜单ID
    /**
     * Set by setTitle from a JSON title sent by the page. When true, send does not show the
     * control dialog.
     */
    private boolean hideNativeLoading;
    /** This page's event subscriptions, dropped in onDestroy. */
    protected final RxManage rxManage = new RxManage();

    @Override
    protected View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_h5_base, null);
    }

    @Override
    protected void initData() {
        super.initData();
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("device_bean");
        isVirtual = getIntent().getBooleanExtra("is_virtual", false);
        menuId = getIntent().getIntExtra("menu_id", -1);
        // The base title bar is hidden, and the transparent titleView inside this layout is used
        // instead.
        mTitleView.setVisibility(View.GONE);
        titleView = (TitleView) mView.findViewById(R.id.titleView);
        titleView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        titleView.setTitleText(deviceBean.getDeviceName());
        BuildManager.applyStatusBarPadding(this, titleView);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_h5_container);
        // Built with the application context and added in code, so this class owns it and must
        // destroy it in onDestroy.
        webView = new WebView(getApplicationContext());
        webView.setFocusable(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(webView, layoutParams);
        // 这里设置关闭Tbs默认的滚动条样式，将使用作为了在原生控制滚动条的样式
        IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }
        // Must exist before loadContent and initControlDelegate, because the delegate's
        // OnUpdateInViewImpl wraps this manager.
        htmlFiveManager = new HtmlFiveManager(this, webView, this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true stops the WebView from loading any URL that ends with this
                // suffix. Null or empty URLs go to the default handling.
                if (!StringUtils.isNull(url) && url.endsWith("cbeauty_single_skintest"))
                    return true;
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
        // Order matters: the page is loaded first, and the delegate is created last, once
        // htmlFiveManager exists.
        loadContent();
        initHook();
        initControlDelegate();
    }

    /**
     * Empty hook for subclasses. It runs after loadContent and before the control delegate exists.
     */
    protected void initHook() {
    }

    protected void initControlDelegate() {
        // Virtual devices and BLE modules get no delegate. send() then does nothing and never
        // calls back to the page.
        if (!isVirtual && deviceBean.getModuleType() != ModuleType.BLE.getType()) {
            controlDelegate = new DeviceMqttControlDelegate();
            controlDelegate.onCreate(deviceBean, null);
            OnUpdateInViewImpl onUpdateInView = new OnUpdateInViewImpl(htmlFiveManager);
            controlDelegate.setOnUpdateInView(onUpdateInView);
        }
    }

    private void registerRxListeners() {
        rxManage.register("online_status", o -> onOnlineStatusChanged(o));
        rxManage.register("network_available", o -> onNetworkChanged(o));
        //把设备状态推送到H5
        pushDeviceStatus();
    }

    /**
     * The event payload is cast to Integer and stored as both online fields. Network availability
     * is encoded as 1 for available and 2 for unavailable.
     */
    private void onOnlineStatusChanged(Object o) {
        pushToH5Model.setOnline((Integer) o);
        pushToH5Model.setOnlineStatus((Integer) o);
        pushToH5Model.setNetworkavailable(NetworkUtil.isNetworkAvailable(this) ? 1 : 2);
        if (htmlFiveManager != null) {
            Logc.e("===>>>备离线在线事件监听, o: " + o + ", +pushToH5Model: " + pushToH5Model);
            // With skip false, only the "online" and "networkavailable" fields are serialized, so
            // the page gets just these two values.
            htmlFiveManager.updateRunData(toFilteredJson(pushToH5Model, false, "online", "networkavailable"));
        }
        showOfflineTip((int) o);
    }

    private void onNetworkChanged(Object o) {
        pushToH5Model.setNetworkavailable((Integer) o);
        if (htmlFiveManager != null) {
            Logc.e("===>>>网络状态监听, pushToH5Model: " + pushToH5Model);
            htmlFiveManager.updateRunData(toFilteredJson(pushToH5Model, false, "online", "networkavailable"));
        }
        showOfflineTip((int) o);
    }

    /**
     * The names act as an allow-list when skip is false and as a block-list when skip is true.
     * Example with skip=false and names {"online"}: the field "deviceId" is not in the list, so
     * skipField is false, and the flip makes it true, so the field is dropped. The rule is checked
     * for every field Gson visits, including the fields of nested objects. It matches Java field
     * names.
     */
    protected String toFilteredJson(Object src, final boolean skip, final String... fieldNames) {
        final List<String> list = Arrays.asList(fieldNames);
        Gson gson = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes attributes) {
                boolean skipField = list.contains(attributes.getName());
                skipField = skip ? skipField : !skipField;
                return skipField;
            }

            @Override
            public boolean shouldSkipClass(Class<?> aClass) {
                return false;
            }
        }).create();

        return gson.toJson(src);
    }

    /**
     * Any online status other than 2 counts as online, so 0 and 1 both become 1. Weather, cached
     * location and the full unfiltered model are pushed only when htmlFiveManager exists. The
     * offline tip check runs either way.
     */
    private void pushDeviceStatus() {
        int onlineStatus = deviceBean.getOnlineStatus() == 2 ? 2 : 1;
        pushToH5Model.setOnline(onlineStatus);
        pushToH5Model.setOnlineStatus(onlineStatus);
        pushToH5Model.setNetworkavailable(NetworkUtil.isNetworkAvailable(this) ? 1 : 2);
        pushToH5Model.setDeviceName(deviceBean.getDeviceName());
        pushToH5Model.setDeviceId(deviceBean.getDeviceId());
        pushToH5Model.setProductId(deviceBean.getProductId());
        if (htmlFiveManager != null) {
            htmlFiveManager.updateRunData(SmartFragment.getWeatherJson());
            ACache aCache = ACache.get(this);
            LocationModel model = (LocationModel) aCache.getAsObject("LOCATION");
            htmlFiveManager.updateRunData(GsonUtil.getInstance().toJson(model));
            Logc.e("===>>>checkOnline, pushToH5Model: " + pushToH5Model);
            htmlFiveManager.updateRunData(GsonUtil.getInstance().toJson(pushToH5Model));
        }
        showOfflineTip(onlineStatus);
    }

    /**
     * Only the value 2 means offline. The tip text depends on the product type checks, and other
     * products show nothing.
     */
    private void showOfflineTip(int online) {
        if (online == 2) {
            if (ProductManager.isType65Subtype1(deviceBean)) {
                showTip(getString(R.string.pot_online_off));
            }
            if (ProductManager.isType7Subtype10(deviceBean)) {
                showTip(getString(R.string.cleaner_online_off));
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A null controlDelegate already covers BLE modules. The extra check only repeats it.
        if (deviceBean.getModuleType() != ModuleType.BLE.getType()) {
            if (controlDelegate != null) {
                controlDelegate.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same guard as onResume.
        if (deviceBean.getModuleType() != ModuleType.BLE.getType()) {
            if (controlDelegate != null) {
                controlDelegate.onPause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the event subscriptions before the delegate and WebView are torn down, so no
        // handler runs after this point.
        rxManage.clear();
        if (controlDelegate != null) {
            controlDelegate.onDestroy();
        }
        if (webView != null) {
            // webView is set to null afterwards. onKeyDown checks for null, so a late back key
            // falls through to the default handling.
            HetH5SdkManager.getInstance().clearCache(this);
            webView.removeJavascriptInterface("bindJavaScript");
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onWebViewCreate() {
        if (controlDelegate != null) {
            String configJson = controlDelegate.getConfigJson();
            if (null != configJson && htmlFiveManager != null)
                htmlFiveManager.updateConfigData(configJson);
            controlDelegate.onResume();
        }
        if (!isVirtual) {
            registerRxListeners();
        }
    }

    @Override
    public void setTitle(String title) {
        if (!StringUtils.isNull(title) && title.contains("hideNativeLoading")) {
            H5HideNativeLoadingModel model = GsonUtil.getInstance().toObject(title, H5HideNativeLoadingModel.class);
            hideNativeLoading = (null != model) && "true".equals(model.getHideNativeLoading());
        }
    }

    @Override
    public void onLoadH5Failed(int code, String msg) {

    }

    /**
     * Starts an ACTION_VIEW intent with no resolver check. If no app handles the URI,
     * startActivity throws ActivityNotFoundException.
     */
    protected void openUrl(String s) {
        Uri uri = Uri.parse(s);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
     */
    protected void dialPhone(String phoneNum) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and leaves the activity only when there is no
        // earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void send(String data, final IMethodCallBack callBack) {
        if (controlDelegate != null) {
            if (!hideNativeLoading) {
                showControlDialog();
            }
            controlDelegate.send(data, new ICtrlCallback() {
                @Override
                public void onSucess() {
                    dismissControlDialog();
                    callBack.onSucess(0, 0);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    dismissControlDialog();
                    callBack.onFailed(-1, -1);
                }

                @Override
                public void onProtocolError(Throwable throwable) {
                    dismissControlDialog();
                    callBack.onFailed(-1, -1);
                }
            });
        }
    }

    @Override
    public String getModeJson() {
        return null;
    }

    @Override
    public void tips(String s) {
        super.tips(s);
    }

    /**
     * Called once from initData, after webView and htmlFiveManager exist and before the control
     * delegate is created.
     */
    protected abstract void loadContent();

    /**
     * Used only for the product-specific offline tips.
     */
    protected abstract void showTip(String message);

}
