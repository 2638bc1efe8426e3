/*
 * Sets up the app's SDKs, but only in the main process: logging, host type, Fresco, OkHttp loading
 * and timeouts, login, device-binding modules, Bluetooth, push, MobclickAgent analytics, MQTT, the
 * H5 location hook and the HetHttp client. onCreate finds the current process by pid and calls
 * initSdks only on a match. initSdks sets the static instance and finishes with initHttp and
 * HetLogRecord. The static cache helpers use that instance as their Context, so they depend on
 * initSdks having run in the calling process. onTerminate releases the login delegate, AppDelegate
 * and MQTT.
 */
package com.calsalio.hisap.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.elberen.cooee.CooeeModuleImpl;
import com.espressif.iot.esptouch.EsptouchModuleImpl;
import com.ezconnect.marvell.MarvellV1WiFiImpl;
import com.ezconnect.marvell.MarvellV2WiFiImpl;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.calsalio.RealtekModuleImpl;
import com.calsalio.ap.HeTApModuleImpl;
import com.calsalio.audio.skin.AudioSkin;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.okhttp.interceptor.HeTInterceptor;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.h5.sdk.bean.UserLocationBean;
import com.calsalio.h5.sdk.callback.ILocationCallback;
import com.calsalio.h5.sdk.manager.HetH5SdkManager;
import com.calsalio.hetloginuisdk.HetLoginSDKDelegate;
import com.calsalio.hisap.constant.AppConstant;
import com.calsalio.hisap.interceptor.SignInterceptor;
import com.calsalio.hisap.manager.BuildManager;
import com.calsalio.hisap.manager.CityLocationManager;
import com.calsalio.hisap.manager.HostManager;
import com.calsalio.hisap.manager.JPushManager;
import com.calsalio.hisap.manager.VoiceManager;
import com.calsalio.hisap.model.SearchHistoryBean;
import com.calsalio.hisap.model.VoiceRobotBean;
import com.calsalio.hisap.model.VoiceRobotContentBean;
import com.calsalio.hisap.model.VoiceRobotDeviceInfoBean;
import com.calsalio.hisap.model.VoiceRobotNewsBean;
import com.calsalio.hisap.ui.widget.refreshview.CHomePublicLoading;
import com.calsalio.hisap.utils.PackageManagerUitls;
import com.calsalio.http.HetHttp;
import com.calsalio.http.cache.converter.GsonDiskConverter;
import com.calsalio.http.model.HttpHeaders;
import com.calsalio.http.model.HttpParams;
import com.calsalio.log.Logc;
import com.calsalio.log.HetLogRecord;
import com.calsalio.mqtt.sdk.manager.HetMqttManager;
import com.calsalio.share.manager.HetThirdDelegate;
import com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink.HeTSmartlinkImpl;
import com.calsalio.xlw.XlwModuleImpl;
import com.mediatek.elian.ElianModuleImpl;
import com.sctech.cfe.SctechModuleImpl;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

public class ApplianceApplication extends MultiDexApplication {
    /**
     * Assigned only inside initSdks, so it stays null in any process that is not the main one.
     */
    private static ApplianceApplication instance;
    //微信第三方登录配置
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    public static final String HOUSEHOLD_COMMON_PACKAGE = "com.calsalio.household.common";
    //QQ第三方登录配置
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String QQ_APP_SECRET = "YOUR_QQ_APP_SECRET";
    /**
     * Built in initSdks and released in onTerminate; it stays null when initSdks never ran.
     */
    private HetThirdDelegate thirdDelegate;

    @Override
    public void onCreate() {
        // Placed before super.onCreate and outside the main-process check, so it runs in every
        // process Android starts for this app.
        VoiceManager.init(this);
        super.onCreate();
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        int mypid = android.os.Process.myPid();
        // 只在主进程中初始化
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            // A process matches only when both its pid is this one and its name equals the package
            // name. A secondary process, such as one whose name carries a ":push" suffix, has a
            // different name, so initSdks is skipped there.
            if (mypid == info.pid && info.processName.equals(getPackageName())) {
                initSdks();
            }
        }

    }

    private void initSdks() {
        instance = this;
        Logc.DEBUG = false;
        //初始化网络请求的host
        HostManager.getInstance().setHostType(HostManager.TYPE_RELEASE);
        AppDelegate.init(this);

        //图片加载框架初始化
        Fresco.initialize(this);


        //统一请求加载loading
        OkHttpManager.addNetworkLoadingListener(CHomePublicLoading.getProgressDlg());

        //设置超时时间 10 s
        OkHttpManager.setConnectTimeout(10 * 1000);
        // Each timeout is 10 * 1000 = 10000 ms; these settings go to OkHttpManager, while HetHttp
        // gets its own configuration later in initHttp.
        OkHttpManager.setReadTimeout(10 * 1000);
        OkHttpManager.setWriteTimeout(10 * 1000);
        //设置商户id和商户key
        AppDelegate.setAppId(AppConstant.APP_ID);
        // The same APP_ID is sent again by initHttp, both as the appId common parameter and inside
        // the User-Agent header.
        AppDelegate.setAppSecret(AppConstant.APP_SECRET);
        HetLoginSDKDelegate.init(this);
        //登录页显示短信登录与第三方登录（已注册QQ、微信）
        SharePreferencesUtil.putBoolean(this, "userAccountAndSmsCode", true);
        // Both flags are written on every main-process start, so any earlier stored value is
        // overwritten with true.
        SharePreferencesUtil.putBoolean(this, "useThirdAccount", true);
        HetBindUiSdkManager.getInstance().cancelBind();
        // The search-history and voice-robot model classes are added after HeTBindApi is set up
        // and before initActiveAndroid runs two lines below.
        AppDelegate.addModelClass(SearchHistoryBean.class, VoiceRobotBean.class, VoiceRobotContentBean.class, VoiceRobotDeviceInfoBean.class, VoiceRobotNewsBean.class);
        HeTBindApi.getInstance().registerModels();
        AppDelegate.initActiveAndroid(6);

        //第三方登录初始化
        thirdDelegate = new HetThirdDelegate.Builder(this)
                .registerQQ(QQ_APP_ID, QQ_APP_SECRET)
                .registerWeixin(WECHAT_APP_ID, WECHAT_APP_SECRET)
                .create();

        try {
            // All ten registrations share one try block, so an exception from one module stops the
            // modules after it from being registered; the listed order is the order attempted.
            ModuleManager.getInstance().registerModule(HeTApModuleImpl.class, getApplicationContext());
            ModuleManager.getInstance().registerModule(HeTSmartlinkImpl.class, getApplicationContext());
            ModuleManager.getInstance().registerModule(RealtekModuleImpl.class, getApplicationContext());
            ModuleManager.getInstance().registerModule(XlwModuleImpl.class, getApplicationContext());
            ModuleManager.getInstance().registerModule(SctechModuleImpl.class, getApplicationContext());
            ModuleManager.getInstance().registerModule(ElianModuleImpl.class, getApplicationContext());
            ModuleManager.getInstance().registerModule(MarvellV1WiFiImpl.class, getApplicationContext());
            ModuleManager.getInstance().registerModule(MarvellV2WiFiImpl.class, getApplicationContext());
            ModuleManager.getInstance().registerModule(EsptouchModuleImpl.class, getApplicationContext());
            ModuleManager.getInstance().registerModule(CooeeModuleImpl.class, getApplicationContext());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Android's Bluetooth LE APIs start at API 18 (Jelly Bean MR2), so on older versions the
        // Bluetooth manager is left uninitialised.
        if (BuildManager.isJellyBeanMr2OrLater()) {
            BluetoothDeviceManager.getInstance().init(this);

        }
        JPushManager.getInstance(this).init();

        //友盟注册
        String umengKey = "";
        String umengChannel = "";
        // If the package lookup throws, key and channel keep their initial values and analytics is
        // still started with them.
        try {
            umengKey = PackageManagerUitls.getMetaData(this, AppConstant.UM_APPKEY);
            umengChannel = PackageManagerUitls.getMetaData(this, AppConstant.UM_CHANNEL);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, umengKey, umengChannel));
        HetMqttManager.getInstance().init(getApplicationContext());
        // H5 SDK location requests are routed to requestUserLocation, with type, altitude and
        // callback passed through unchanged.
        HetH5SdkManager.getInstance().setUserLocation((type, altitude, callback) -> {
            requestUserLocation(type, altitude, callback);
        });

        // The HTTP client is configured after MQTT and the H5 hook, and log recording is
        // initialised last.
        initHttp();
        HetLogRecord.getInstance().init(this);
    }

    /**
     * type and altitude are ignored. The callback always gets onSucess, on the calling
     * thread, with whatever CityLocationManager returned.
     */
    private void requestUserLocation(String type, boolean altitude, ILocationCallback callback) {
        UserLocationBean UserLocationBean = CityLocationManager.getUserLocation(getApplicationContext());
        Logc.d("---------UserLocationBean--------" + GsonUtil.getInstance().toJson(UserLocationBean));
        callback.onSucess(UserLocationBean);
    }

    /**
     * 网络请求初始化
     */
    private void initHttp() {
        AudioSkin.connect();
        HetHttp.init(this);
        // The headers and params built here become common values on HetHttp requests: a
        // User-Agent, a cookie from SystemInfoUtils and the appId parameter.
        HttpHeaders headers = new HttpHeaders();
        //如需自定义 UA 则传入自定义的 UA ，不需要则不用调用此行代码
        headers.put("User-Agent", SystemInfoUtils.getUserAgent(getApplicationContext(), AppConstant.APP_ID));
        //增加常规业务cookie
        headers.put("cookie", SystemInfoUtils.getClifeStrategy());

        HttpParams params = new HttpParams();
        // The two interceptors are added in chain order, HeTInterceptor first and SignInterceptor
        // second, after a retry count of 2 and an empty certificate array.
        params.put("appId", AppConstant.APP_ID);

        //以下为 OkHttp 的初始化
        HetHttp.getInstance()
                .setBaseUrl(AppGlobalHost.getHost())                //设置全局URL
                .setCertificates(new InputStream[]{})         //可信任的https证书
                .debug("HetHttp", false)       //是否开启调试
                .addCommonHeaders(headers)                               //全局公共头
                .addCommonParams(params)                                //全局公共参数
                .setCacheDiskConverter(new GsonDiskConverter())               //缓存转换器
                .setRetryCount(2) //全局超时重试次数
                .addInterceptor(new HeTInterceptor())                  //全局拦截器
                .addInterceptor(new SignInterceptor());                 //全局签名拦截器
    }

    /**
     * Android calls onTerminate only in emulated process environments, so this teardown does not
     * run on real devices. The null check covers processes in which initSdks never built
     * thirdDelegate.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (thirdDelegate != null) {
            thirdDelegate.releaseResource();
        }
        AppDelegate.onTerminate();
        HetMqttManager.getInstance().destroy();
    }

    /**
     * A null or empty key is ignored. Otherwise the data and cacheTime are handed to ACache, using
     * the instance set by initSdks.
     */
    public static void putCache(String key, Serializable data, int cacheTime) {
        if (!TextUtils.isEmpty(key)) {
            ACache.get(instance).put(key, data, cacheTime);
        }
    }

    /**
     * A null or empty key is ignored. Otherwise the entry is removed through the same ACache
     * instance that putCache uses.
     */
    public static void removeCache(String key) {
        if (!TextUtils.isEmpty(key)) {
            ACache.get(instance).remove(key);
        }
    }

    /**
     * Returns null for a null or empty key, or when ACache holds nothing under that key. Otherwise
     * the stored object is cast to Serializable and then, unchecked, to the caller's T, so a
     * mismatched T fails with ClassCastException where the result is used.
     */
    public static <T extends Serializable> T getCache(String key) {
        Serializable data = null;
        if (!TextUtils.isEmpty(key)) {
            Object object = ACache.get(instance).getAsObject(key);
            if (object != null) {
                data = (Serializable) object;
            }
        }
        return (T) data;
    }


}
