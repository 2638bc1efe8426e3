/*
 * Wraps an ElianNative instance. The constructor loads the native library or throws, and the
 * setters hold the SSID, password and key. startScan passes these to the native side to begin a
 * smart connection, which runs until stopScan.
 */
package com.mediatek.elian;

import android.util.Log;

public class ElianManager {
	final String tag="uu.ElianManageruu";
	private String ssid,password;
	private String key="";
	private ElianNative elianNative; //ElianNative类对象

	public ElianManager() throws Exception {
        //初始化时判断加载库so文件是否成功
		if(!(ElianNative.LoadLib())){ 
            Log.i(tag, "Error can't load elianjni lib");
			throw new Exception("Error can't load elianjni lib");
		}
		elianNative = new ElianNative();//创建ElianNative类实例
        Log.i(tag,"load elianjni lib sucessfull");
	}
	
	public void setSsid(String _ssid){
		ssid = _ssid;
        Log.i(tag,"setSsid "+ssid);
	}
	
	public void setPassword(String _password){
		password = _password;
        Log.i(tag,"setSsid password");
	}
	
	public void setKey(String key){
		this.key = key;
	}
	
	public void startScan(){
        Log.i(tag, "ElianManager.startScan ssis:"+ssid);
		// Initialisation runs on every start, before StartSmartConnection. An unset key goes
		// through as the empty string, and an unset SSID or password as null.
		elianNative.InitSmartConnection(null, 0, 1);
		elianNative.StartSmartConnection(ssid, password, key);
	}
	
	public void stopScan(){
		elianNative.StopSmartConnection();
        Log.i(tag, "ElianManager.stopScan.");
	}
	public int getLibVersion(){
		return elianNative.GetLibVersion();
		
	}
	public int getProtoVersion(){
		return elianNative.GetProtoVersion();
	}
}
