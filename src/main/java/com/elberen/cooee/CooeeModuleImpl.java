/*
 * Adapts CooeeManager to the WiFiModuleFactory interface. The setters keep a local copy and
 * forward it to the manager, startConfig checks the password and then starts the manager's send
 * thread, and stopConfig ends it.
 */
package com.elberen.cooee;

import android.content.Context;
import android.util.Log;

import com.calsalio.bind.logic.api.bind.callback.type.WiFiModuleFactory;

public class CooeeModuleImpl implements WiFiModuleFactory{

	private CooeeManager cooeeManager;

	final String TAG="uu.CooeeManager";

	private String ssid;
	private String pass;

	public CooeeModuleImpl(Context context){
		cooeeManager = new CooeeManager(context);
	}

	@Override
	public void setSSID(String ssid){
		this.ssid=ssid;
		if(cooeeManager!=null){
			cooeeManager.setSsid(ssid);
		}
	}

	@Override
	public void setSSIDPassword(String pass) {
		this.pass = pass;
		if(cooeeManager!=null){
			cooeeManager.setSsidPassWord(pass);
		}
	}

	@Override
	public void startConfig() throws Exception {
		if(cooeeManager==null){
			throw new Exception("CooeeModuleImpl module init failed.");
		}
		// Only the password is checked here, so a null SSID or an empty password still reaches the
		// manager.
		if(pass==null){
			throw new Exception("WiFi's password is null HetLogRecordTag");
		}
		Log.i(TAG,"uu## CooeeModuleImpl.startConfig ssid="+ssid);
		cooeeManager.startConfig();

	}

	@Override
	public void stopConfig() {
		if(cooeeManager!=null){
			cooeeManager.stopConfig();
		}
	}

	@Override
	public int getModuleId() {
		// Fixed identifier for this module; the Esptouch module returns 7.
		return 20;
	}

}
