/*
 * Adapts ElianManager to the WiFiModuleFactory interface, storing the SSID and password and
 * forwarding them to the manager.
 */
package com.mediatek.elian;

import android.content.Context;
import android.util.Log;

import com.calsalio.bind.logic.api.bind.callback.type.WiFiModuleFactory;

public class ElianModuleImpl implements WiFiModuleFactory{
    final String tag="uu.ElianManageruu";
    private String ssid,password;
    ElianManager manager;

    public ElianModuleImpl(Context context ) {
        // If creating the manager fails, the error is only printed and manager stays null; the
        // setters then only store values, and startConfig reports the failure.
        try {
            manager = new ElianManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSSID(String _ssid) {
        ssid = _ssid;
        if(manager!=null){
            manager.setSsid(ssid) ;
        }
    }

    @Override
    public void setSSIDPassword(String _password) {
        password = _password;
        if(manager!=null){
            manager.setPassword(password);
        }
    }

    @Override
    public void startConfig() throws Exception {
        if(manager==null){
            throw new Exception("ElianModuleImpl module init failed.");
        }
        // Only null is rejected here; an empty password still starts the scan.
        if(password==null){
            throw new Exception("WiFi's password is null");
        }
        Log.i(tag,"uu## ElianModuleImpl.startConfig ssid="+ssid);
        manager.startScan();
    }

    @Override
    public void stopConfig() {
        if(manager!=null){
            manager.stopScan();
        }
    }

    @Override
    public int getModuleId() {
        return 5;
    }
}
