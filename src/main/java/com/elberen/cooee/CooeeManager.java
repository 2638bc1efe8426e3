package com.elberen.cooee;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * CooeeManager 主要是对cooee进行业务逻辑封装，对用户暴露统一开口<br>
 */
public class CooeeManager {

	final String TAG="uu.CooeeManager";

	private volatile boolean mDone = false;// 线程标示
	private volatile Thread thread = null;

	protected Context context;
	protected String ssid;
	protected String password;
	private int localip;

	/**
	 * The phone's IP is read once here, and every send reuses it. A network change after
	 * construction is not picked up.
	 */
	public CooeeManager(Context paramContext) {
		context = paramContext;
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		localip = wifiInfo.getIpAddress();           // 获得手机IP地址
		Log.i(TAG, String.format("ip: 0x%x", localip));

		mDone = false;
	}

	public void startConfig(){
		this.mDone = false;
		if (!mDone) {
			mDone = true;
			// Set before the sender thread starts, so the first send already uses this interval.
			Cooee.SetPacketInterval(20);
			thread = new Thread(new Runnable() {
				@Override          
				public void run() {  
					Log.i(TAG, "## uu CooeeManager.startConfig ssis:" + ssid);
					// Repeats until stopConfig clears mDone or a later startConfig replaces this thread. The ssid and password fields are read
					// on every pass, so setter calls take effect on the next send.
					while (mDone && thread == Thread.currentThread()) {
						Cooee.send(ssid, password, localip);
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Only clears the flag. The sender thread leaves its loop after the send in progress returns.
	 */
	public void stopConfig(){
		this.mDone = false;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setSsidPassWord(String password) {
		this.password = password;
	}


}
