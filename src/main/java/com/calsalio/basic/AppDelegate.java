/*
 * Holds the Application and a disk cache in static fields and acts as the single setup entry point
 * for networking, image loading (Fresco), the database and host selection. init or initHttp must
 * run first: they store the Application, configure OkHttp through AppNetDelegate, start Fresco,
 * create the cache and set TokenManager's timestamp on a background thread. Host changes go
 * through AppGlobalHost. The test, pre or release choice is also written to the cache under
 * "switchNet", and the is*Host checks read that key back. The database and network-switch methods
 * pass the stored Application on, so calling them before init passes null.
 */
package com.calsalio.basic;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.calsalio.basic.base.NetWorkSwitchActivity;
import com.calsalio.basic.base.helper.INetWorkChangeCallback;
import com.calsalio.basic.base.helper.INetWorkChangeListener;
import com.calsalio.basic.base.helper.InternetManaeger;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.UserLoginStatusManager;
import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.StrategyBean;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.DateTimeUtils;
import com.calsalio.basic.utils.ImagePipelineConfigUtils;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.log.Logc;

import java.util.HashSet;
import java.util.Set;

import rx.functions.Action1;

public class AppDelegate {
    //app
    private static Application app = null;
    /**
     * Disk cache whose "switchNet" key holds "test", "pre" or "release". It is created lazily by
     * init, initHttp or switchNet1, and savaHostType and the is*Host checks skip it while it is
     * null.
     */
    private static ACache appAcache = null;
    //sqlite
    private static Set<Class> activeAndroidModelClasses = new HashSet<Class>();;

    /**
     * @param application 使用https请求时调用，会设置https证书
     */
    public static void init(Application application) {
        // app must be assigned before initFacebook and ACache.get run, because initFacebook does
        // nothing and getAppContext returns null while app is unset.
        app = application;
        AppNetDelegate.initOkHttps(application);
        initFacebook();
        if(appAcache==null){
            appAcache=ACache.get(AppDelegate.getAppContext());
        }
        // The DateTimeUtils.getNetTime result is handed to TokenManager on a separate thread, so
        // init returns without waiting and nothing orders the return against the timestamp being
        // set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Long time = DateTimeUtils.getNetTime();
                TokenManager.getInstance().setTimestamp(time);
            }
        }).start();
    }

    /**
     * @param application 使用http请求时调用，不设置https证书
     */
    public static void initHttp(Application application) {
        // Same sequence as init, except that AppNetDelegate.initOkHttp skips the certificate
        // setup.
        app = application;
        AppNetDelegate.initOkHttp(application);
        initFacebook();
        if(appAcache==null){
            appAcache=ACache.get(AppDelegate.getAppContext());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Long time= DateTimeUtils.getNetTime();
                TokenManager.getInstance().setTimestamp(time);
            }
        }).start();
    }

    public static String getHttpVersion() {
       return AppNetDelegate.getHttpVersion();
    }
    
    /**
     * Returns null until init or initHttp has stored the Application.
     */
    public static Context getAppContext(){
        if(app==null){
        	return null;
        }else{
        	return app.getApplicationContext();
        }
    }

    private static void initFacebook() {
    	if(app!=null){
    		Fresco.initialize(app, ImagePipelineConfigUtils.getDefaultImagePipelineConfig(app));
    	}
    }

    /**
     * 初始化数据库
     */
    public static void initActiveAndroid(){
        // Forwards the stored app, so calling any initActiveAndroid variant before init passes a
        // null Application to AppSqliteDelegate.
        AppSqliteDelegate.initActiveAndroid(app);
    }

    public static void initActiveAndroid(int version){
        AppSqliteDelegate.initActiveAndroid(app,version);
    }

    public static void initActiveAndroidRelative(int version){
        AppSqliteDelegate.initActiveAndroidRelative(app,version);
    }

    /**
     * 添加类添加到table内
     *
     * @param clazz
     */
    public static void addModelClass(Class... clazz) {
        AppSqliteDelegate.addModelClass(clazz);
    }

    public static void initActiveAndroid(String database, int version){
        AppSqliteDelegate.initActiveAndroid(app,database,version);
    }


    /**
     * Shuts down Fresco, then the database, the login status manager and the InternetManaeger
     * instance, in that order.
     */
    public static void onTerminate() {
		Fresco.shutDown();
        AppSqliteDelegate.onTerminate();
        UserLoginStatusManager.getInstance().onTerminate();
		InternetManaeger.getInstnce().release();
    }

	/**
	 * 设置默认https请求域名
	 * @param host
	 */
	public static void setHost(String host){
		// A null or empty host is ignored and the current one is kept; otherwise the host goes to
		// AppGlobalHost.setHostHttps, the same target as setHostHttps.
		if(!TextUtils.isEmpty(host))
		{AppGlobalHost.setHostHttps(host);
		}
	}
	/**
	 * 设置默认https请求域名
	 * @param host
	 */
	public static void setHostHttps(String host){
		if(!TextUtils.isEmpty(host))
			AppGlobalHost.setHostHttps(host);
	}
	/**
	 * 设置默认http请求域名
	 * @param host
	 */
	public static void setHostHttp(String host){
		if(!TextUtils.isEmpty(host))
			AppGlobalHost.setHostHttp(host);
	}

	/**
	 * 设置全局变量中的AppConstant.APPID
	 * @param appID
	 */
	public static void setAppId(String appID){
		// An empty or null value leaves the previous AppConstant.APPID in place.
		if(!TextUtils.isEmpty(appID))
		AppConstant.APPID=appID;
	}

    /**
     * 设置全局变量中的AppConstant.APP_SECRET
     * @param appSecret
     */
    public static void setAppSecret(String appSecret){
		if(!TextUtils.isEmpty(appSecret))
        AppConstant.APP_SECRET=appSecret;
    }

	/**
	 * 切换生产环境和测试环境
	 * @param context
	 * @param host 需要切换的域名
	 */
	public static void switchNet(Context context,String host){
		Intent intent = new Intent(context,NetWorkSwitchActivity.class);
		intent.putExtra("host",host);
		context.startActivity(intent);
	}

	/**
	 * 切到生产或是测试环境,切换结果通过INetWorkChangeListener回调
	 * @param context
	 * @param host
	 * @param listener
	 */
	public static void switchNet(Context context,String host,INetWorkChangeListener listener){
		Intent intent = new Intent(context,NetWorkSwitchActivity.class);
		intent.putExtra("host",host);
		// The listener is stored in a static field of NetWorkSwitchActivity, so each call replaces
		// the listener set by an earlier call.
		NetWorkSwitchActivity.listener=listener;
		context.startActivity(intent);
	}


	public static void  switchNet(Context context,String host, INetWorkChangeCallback netWorkChangeCallback ){

		Intent intent = new Intent(context,NetWorkSwitchActivity.class);
		intent.putExtra("host",host);
		// The callback is stored in a static field in the same way, and a later call overwrites
		// it.
		NetWorkSwitchActivity.netWorkChangeCallback=netWorkChangeCallback;
		context.startActivity(intent);

	}

	/**
	 * 点击域名切换界面,Handler用于更新域名的切换状态
	 * @param context
	 * @param callback
     */
	public static void switchNet1(Context context,final Handler.Callback callback) {
		// Creates the cache if init has not run yet; if app is also null, getAppContext passes
		// null to ACache.get.
		if(appAcache==null){
			appAcache=ACache.get(AppDelegate.getAppContext());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The item order fixes the meaning of which in onClick: index 0 is test, 1 is pre, and any
		// other index is release.
		String[] items = {context.getString(R.string.common_basic_test_address), context.getString(R.string.common_basic_pre_address), context.getString(R.string.common_basic_product_address)};
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For example, tapping the second item (which == 1) sets PRE_HOST and stores "pre"
				// under "switchNet".
				if (which == 0) {
					setHost(AppGlobalHost.TEST_HOST);
					appAcache.put("switchNet","test");
				} else if (which == 1) {
					setHost(AppGlobalHost.PRE_HOST);
					appAcache.put("switchNet","pre");
				} else {
					setHost(AppGlobalHost.RELEASE_HOST);
					appAcache.put("switchNet","release");
				}
				if(callback!=null){
					// msg.obj carries the value read back from the cache, such as "pre", so the
					// callback sees what was stored rather than the index.
					Message msg=Message.obtain();
					msg.obj=appAcache.getAsString("switchNet");
					callback.handleMessage(msg);
				}
				// Releases the current OkHttp and Retrofit managers and reconfigures OkHttp
				// through initOkHttp, which sets no certificates, so clients built afterwards
				// start from the new settings.
				OkHttpManager.release();
				RetrofitManager.release();
				AppNetDelegate.initOkHttp(app);
				dialog.dismiss();
			}});
		builder.show();

	}

	/**
	 * 保存用户所选的域名
	 * @param hostType
     */
	public static void savaHostType(String hostType){
		// Does nothing if the cache has not been created by init, initHttp or switchNet1.
		if(appAcache!=null){
			appAcache.put("switchNet",hostType);
		}
	}

	/**
	 * 是否为测试版地址
	 * @return
     */
	public static boolean isTestHost(){
		// The current host prefix is checked first, and the cache is read only when the host is
		// null or does not start with TEST_HOST. For example, a null host and a stored "TEST" give
		// true through equalsIgnoreCase, and no stored value gives false.
		boolean istestHost=false;
		if(AppGlobalHost.getHost()!=null&&AppGlobalHost.getHost().startsWith(AppGlobalHost.TEST_HOST)){
			istestHost =true ;
		}else{
			//读取用户保存的域名
			if(appAcache!=null&&appAcache.getAsString("switchNet")!=null){
				if(appAcache.getAsString("switchNet").equalsIgnoreCase("test")){
					istestHost=true;
				}else{
					istestHost=false;
				}
			}
		}
		return istestHost;
	}

	/**
	 * 是否为预生产地址
	 * @return
     */
	public static boolean isPreHost(){
		// Same two-step check as isTestHost, using PRE_HOST and the stored value "pre".
		boolean isPreHost=false;
		if(AppGlobalHost.getHost()!=null&&AppGlobalHost.getHost().startsWith(AppGlobalHost.PRE_HOST)){
			isPreHost =true ;
		}else{
			//读取用户保存的域名
			if(appAcache!=null&&appAcache.getAsString("switchNet")!=null){
				if(appAcache.getAsString("switchNet").equalsIgnoreCase("pre")){
					isPreHost=true;
				}else{
					isPreHost=false;
				}
			}
		}
		return isPreHost;
	}

	/**
	 * 是否为生产地址
	 * @return
     */
	public static boolean isReleaseHost(){
		// Same two-step check, using RELEASE_HOST and the stored value "release".
		boolean isReleaseHost=false;
		if(AppGlobalHost.getHost()!=null&&AppGlobalHost.getHost().startsWith(AppGlobalHost.RELEASE_HOST)){
			isReleaseHost =true ;
		}else{
			//读取用户保存的域名
			if(appAcache!=null&&appAcache.getAsString("switchNet")!=null){
				if(appAcache.getAsString("switchNet").equalsIgnoreCase("release")){
					isReleaseHost=true;
				}else{
					isReleaseHost=false;
				}
			}
		}
		return isReleaseHost;
	}

	/**
	 * 添加IMEI，服务器保存IMEI
	 * @param imei
	 */
	public static void startToAddImei(final String imei){
		// The result counts only when code is 0, data is non-null and getHetTest is non-empty. In
		// that case the value is saved under "strategy" in shared preferences and OkHttp is
		// reconfigured through initOkHttps. Errors are only logged.
		Api.getInstance().addImei(imei)
				.subscribe(new Action1<ApiResult<StrategyBean>>() {
					@Override
					public void call(ApiResult<StrategyBean> strategyBean) {
						if(strategyBean!=null&&strategyBean.getCode()==0&&strategyBean.getData()!=null &&!TextUtils.isEmpty(strategyBean.getData().getHetTest())){
							//缓存策略
							SharePreferencesUtil.putString(AppDelegate.getAppContext(),"strategy",strategyBean.getData().getHetTest());
							//重新初始化网络配置
							AppNetDelegate.initOkHttps(app);
						}
					}
				}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							Logc.d(throwable.getMessage(), false);
						}
				});
	}

	/**
	 * 获取服务器保存的策略
	 */
	public static void getStrategy(String imei){
		// Uses the same success test and "strategy" key as startToAddImei but does not reconfigure
		// OkHttp afterwards.
		Api.getInstance().getStrategy(imei)
				.subscribe(new Action1<ApiResult<StrategyBean>>() {
					@Override
					public void call(ApiResult<StrategyBean> strategyBean) {
						if(strategyBean!=null&&strategyBean.getCode()==0&&strategyBean.getData()!=null &&!TextUtils.isEmpty(strategyBean.getData().getHetTest())){

							//缓存策略
							SharePreferencesUtil.putString(AppDelegate.getAppContext(),"strategy",strategyBean.getData().getHetTest());
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Logc.d(throwable.getMessage(), false);
					}
				});
	}

	/**
	 * 开放平台
	 * @param isOpen
	 */
	public static void isOpenPlatform(boolean isOpen){
		// Only true is ever written, so passing false leaves AppNetDelegate.IS_OPEN_PLATFORM
		// unchanged.
		if(isOpen){
			AppNetDelegate.IS_OPEN_PLATFORM=isOpen;

		}
	}

}
