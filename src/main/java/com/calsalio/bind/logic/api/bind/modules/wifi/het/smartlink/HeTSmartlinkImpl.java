/*
 * Adapts the smartlink manager to the WiFiModuleFactory interface. The setters store credentials
 * locally and pass them on to the manager. startConfig validates its state and starts
 * transmission, and stopConfig stops it and releases the api.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink;

import android.content.Context;
import android.util.Log;

import com.calsalio.bind.logic.api.bind.callback.type.WiFiModuleFactory;

public class HeTSmartlinkImpl implements WiFiModuleFactory {
	
	private static final String logTag = "uu.HeTSmartlink";

	private String ssid;
	private String password;
	
	EasyLinkManager manager;
	
	public HeTSmartlinkImpl(Context context) {
		manager = new EasyLinkManager(context);
	
	}
	
	@Override
	public void setSSID(String ssid) {
		this.ssid = ssid;
		if (manager != null)
			manager.setSsid(ssid);
	}

	@Override
	public void setSSIDPassword(String password) {
		this.password = password;
		if (manager != null)
			manager.setPassword(password);
	}

	@Override
	public void startConfig() throws Exception{
		
		// This check guards against a manager that was never created.
		if (manager == null) {
			throw new  Exception("HeTSmartlinkImpl module init failed.");
		}
		
		// Only the password is checked; a null SSID still reaches startScan.
		if (password == null) {
			throw new Exception("WiFi's password is null");
		}
		
		Log.i("HeTSmartlinkImpl", "uu## HeTSmartlinkImpl.startConfig ssid=" + ssid);
		manager.startScan();
	}

	@Override
	public void stopConfig() {
		if (manager != null) {	
			System.out.println("uu HeTSmartlinkImpl.stopConfig");
			// stop() also releases the manager's api, not just the transmission.
			manager.stop();
		}
	}

	@Override
	public int getModuleId() {
		// This is a fixed identifier for this module type.
		return 10;
	}



}
