/*
 * Stores SSID and password strings and hands them to an EasyLinkApi. startScan starts transmission
 * with the stored values, and stop or release stops transmission and releases the api.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink;

import android.content.Context;
import android.util.Log;

import com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink.callback.IConfigCallback;

public class EasyLinkManager {
	
	private Context context = null;
	
	public EasyLinkApi api;
	
	
	final String logTag = "EasyLinkManageruu.";


	private String ssid;
	private String password;
	
	public EasyLinkManager(Context context) {
		this.context = context;
		api = new EasyLinkApi(context);
	
	}
	
	public void setSsid(String ssid) {
		this.ssid = ssid;
		Log.i(logTag, "setSsid " + ssid);
	}

	public void setPassword(String password) {
		this.password = password;
		// The password itself is never logged; only a mask is.
		Log.i(logTag, "setSsid password ***");
	}
	
	public void setConfigCallback(IConfigCallback callback) {
		if (api != null)
			api.setConfigCallback(callback);
	}
	
	public void release() {
		if (api != null) {
			api.stopTransmit();
			api.release();
		}
	   // This block is empty, so the context is kept as is.
	   if (context != null) {
		   
	   }	
	}
	
	public void startScan() {

		if (api != null) {
			Log.i(logTag, "EasyLinkManager.startScan ssis:"+ssid+" pass:***");
			// Sends whatever was last set; either value may still be null here.
			api.startTransmit(ssid, password);
		}
	}

	public void stop() {
		release();
	}

}
