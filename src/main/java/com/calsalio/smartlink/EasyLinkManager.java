/*
 * Stores the SSID and password and forwards start, stop and the callback to an EasyLinkApi built
 * from the context. Each call is logged with the password masked.
 */
package com.calsalio.smartlink;

import android.content.Context;
import android.util.Log;

import com.calsalio.smartlink.callback.IConfigCallback;

public class EasyLinkManager {
    private Context context = null;
    private String ssid;
    private String password;
    public EasyLinkApi api;

    final String tag = "EasyLinkManageruu.";

    public EasyLinkManager(Context ct) {
        context = ct;
        api = new EasyLinkApi(ct);
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
        Log.i(tag,"setSsid " + ssid);
    }

    public void setPassword(String password) {
        this.password=password;
        Log.i(tag,"setSsid password ****");
    }

    public void setConfigCallback(IConfigCallback cd)
    {
        if (api!=null)
            api.setConfigCallback(cd);
    }

    /**
     * The api is stopped and then released, in that order; stop does the same.
     */
    public void stopScan() {
        if (api!=null)
        {
            Log.i(tag,"MarvellManager.stopScan.");
            api.stopScan();
            api.release();
        }
    }

    /**
     * Passes whatever ssid and password were last set, which are null if a setter was never
     * called.
     */
    public void startScan() {
        if (api!=null) {
            Log.i(tag,"EasyLinkManager.startScan ssis:" + ssid +" pass:****");
            api.startScan(ssid, password);
        }
    }

    public void stop()
    {
        stopScan();
    }

}
