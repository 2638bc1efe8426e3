/*
 * Configures the static OkHttpManager and keeps the Application for resource lookups. Both init
 * variants store the Application, set the connect, read and write timeouts to 15 * 1000 (15000)
 * and register a new HetProgressDlg as the loading listener. initOkHttps also calls
 * setCertificates before the other settings. getHttpVersion reads R.string.http_version once an
 * Application is stored.
 */
package com.calsalio.basic;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.dlg.HetProgressDlg;

public class AppNetDelegate {
	// app
	private static Application app = null;
	/**
	 * Written to true by AppDelegate.isOpenPlatform.
	 */
	public static boolean IS_OPEN_PLATFORM = false;

	public static Context getAppContext() {
		if (app == null) {
			return null;
		} else {
			return app.getApplicationContext();
		}
	}

	/**
	 * @param application
	 *            使用https请求时调用，会设置https证书
	 */
	public static void initOkHttps(Application application) {
		app = application;
		OkHttpManager.setCertificates();
		OkHttpManager.setConnectTimeout(15 * 1000);
		OkHttpManager.setReadTimeout(15 * 1000);
		OkHttpManager.setWriteTimeout(15 * 1000);
		OkHttpManager.addNetworkLoadingListener(new HetProgressDlg());
	}

	/**
	 * @param application
	 *            使用http请求时调用，不设置https证书
	 */
	public static void initOkHttp(Application application) {
		app = application;
		OkHttpManager.setConnectTimeout(15 * 1000);
		OkHttpManager.setReadTimeout(15 * 1000);
		OkHttpManager.setWriteTimeout(15 * 1000);
		OkHttpManager.addNetworkLoadingListener(new HetProgressDlg());
	}

    public static String getHttpVersion() {
        // "v1" is returned when no Application is stored or when the http_version resource is
        // empty.
        String string = "v1";
        if (app != null) {
            string = app.getString(R.string.http_version);
            if (TextUtils.isEmpty(string)) {
                string = "v1";
            }
        }
        return string;
    }

}
