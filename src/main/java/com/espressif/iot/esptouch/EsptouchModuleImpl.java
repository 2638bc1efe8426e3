/*
 * Wraps EsptouchManager as a WiFiModuleFactory. The constructor reads the phone's current SSID,
 * BSSID and local IP through EspNetUtil and seeds the manager with them. setSSID and
 * setSSIDPassword then overwrite the manager's values, and startConfig builds and runs a new task
 * from whatever the manager holds at that moment.
 */
package com.espressif.iot.esptouch;

import android.content.Context;
import android.util.Log;

import com.espressif.iot.esptouch.util.EspNetUtil;
import com.calsalio.bind.logic.api.bind.callback.type.WiFiModuleFactory;

public class EsptouchModuleImpl implements WiFiModuleFactory{

	private static final String LOG_TAG = "uu.HeTSmartlink";
	EsptouchManager manager;
	private String ssid;
	private String password;

	/**
	 * The constructor fills the manager from EspNetUtil. The ssid field stays null until setSSID.
	 */
	public EsptouchModuleImpl(Context context){
		String wifiSsid = EspNetUtil.getWifiSsid(context);
		String bssid = EspNetUtil.getWifiBssid(context);
		String ipAddress = EspNetUtil.getLocalInetAddress(context).getHostAddress();
		System.out.println("### "+wifiSsid+" "+bssid+" "+ipAddress);
		manager = new EsptouchManager(wifiSsid,bssid,ipAddress);
	}

	@Override
	public void setSSID(String ssid){
		this.ssid=ssid;
		if(manager!=null){
			manager.setSsid(ssid);
		}
	}
	
	/**密码*/
	@Override
	public void setSSIDPassword(String pass){
		this.password=pass;
		if(manager!=null){
			manager.setPassword(password);
		}
	}
	
	/** 开始配网 */
	@Override
	public void startConfig(){
		if(manager!=null){
			// A missing password ends the call silently, with no task started and no exception,
			// unlike the Cooee module, which throws.
			if(password==null)return;
			Log.i(LOG_TAG,"uu## EsptouchModuleImpl.startConfig ssid="+ssid);
			manager.startScan();
		}
	}
	
	/** 停止配网 */
	@Override
	public void stopConfig() {
		if(manager!=null){
			manager.stopScan();
		}
	}

	/** 模块id */
	@Override
	public int getModuleId(){
		// Fixed identifier; 20 belongs to the Cooee module.
		return 7;
	}
	

}
