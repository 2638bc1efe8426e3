/*
 * Drives an SCLibrary configuration run on a background thread. The setters store the phone's
 * router SSID and password both in the library and in SCCtlOps static fields, while the target
 * SSID and key live on this object. startScan starts a thread that reads all of these in
 * runSmartConfig. The thread field marks which run is current, and the wait loops and the start
 * step check it, so stop, which clears it, or a later startScan ends an older run.
 */
package com.tordalia.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

public class EcoBaoManager {

	private Context con;
    private SCLibrary scLibrary = new SCLibrary();
    private String key="";
	private String ssid="";
	private static final int DEFAULT_TIMEOUT =  120000;
    final String tag="EcoBaoManager";

    /**
     * Cleared when a run starts. Within this class, only the end of a timed-out run sets it true
     * again, and the wait loops stop as soon as it is true.
     */
    boolean connected = true;
    private volatile Thread thread = null;

    public EcoBaoManager(Context con){
		this.con = con;
        scLibrary.init();
        scLibrary.setContext(con);
    }

    public void setSsid(String _ssid){
		scLibrary.setSsid(_ssid);
        SCCtlOps.ssid = _ssid;
    }
    public void setPassword(String _password){
        SCCtlOps.password = _password;
        scLibrary.setPassword(_password);
    }

	/**
	 * Every call starts a new thread; an earlier run stops waiting and sending once stop or a
	 * later call replaces it.
	 */
	public void startScan(){
		thread = new Thread( new Runnable(){
			@Override
			public void run() {
                Log.i(tag, "EcoBaoManager.startScan ssis:"+SCCtlOps.ssid);
				runSmartConfig();
			}
		});
		thread.start();
	}

	public void release(){
        scLibrary.stopConfig();
		scLibrary.release();
        Log.i(tag, "EcoBaoManager.release.");
	}
	public void stop(){
        Log.i(tag, "EcoBaoManager.stop.");
		scLibrary.stopConfig();
		thread = null;
	}
	
	public void setKey(String key){
		this.key = key;
	}
	
	public void setTargetSsid(String _ssid){
		this.ssid = _ssid;
	}

    private void runSmartConfig() {
        // Polls for a nonzero address up to 200 more times with no pause, then carries on with
        // whatever was read, possibly 0.
        int ipAddress = scLibrary.getIpAddress();
        int count = 200;
        while(count>0&&ipAddress==0){
            ipAddress = scLibrary.getIpAddress();
            count--;
        }
        scLibrary.prepare();
        scLibrary.setTargetSsid(ssid);//设置目标设备的路由器
        // Without a key, the target SSID is used as the key: with key empty and ssid "Home",
        // setTargetKey receives "Home".
        if(key.length()>0) {
            scLibrary.setTargetKey(key);
        }else {
            scLibrary.setTargetKey(ssid);
        }
        scLibrary.setSsid(SCCtlOps.ssid);//设置配置手机需要连接的路由器名称
        if ( !SCCtlOps.passwordDisabled )
            scLibrary.setPassword(SCCtlOps.password);//设置配置手机需要连接的路由器密码，若需要修改，更换该密码即可
        connected = false;
        scLibrary.setIpAddress(ipAddress);
        scLibrary.buildProfile();
        // These are static SCLibrary fields, so the values are class-wide and shared with any
        // other SCLibrary use; adjustForDevice may override them next.
        SCLibrary.configTimeout = DEFAULT_TIMEOUT;
        SCLibrary.sendInterval = 50;
        SCLibrary.sendRounds = 10;
        SCLibrary.packetRepeat = 1;
        adjustForDevice();
        // A run replaced while preparing returns before startConfig, so it never starts sending.
        if (thread != Thread.currentThread()) return;
        scLibrary.startConfig();
        int timeout = 0;
        // Phase one waits one second per pass while timeout is below DEFAULT_TIMEOUT / 4, giving
        // at most 30 passes, about 30 s.
        while ((!connected) && (timeout < DEFAULT_TIMEOUT / 4) && thread == Thread.currentThread()) {
            try {
                Thread.sleep(1000);
                timeout += 1000;
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        if (connected == false && thread == Thread.currentThread()) {

            SCLibrary.sendInterval = 200;
            SCLibrary.sendRounds = 10;
            SCLibrary.packetRepeat = 1;
            timeout = 0;
            // Phase two, with sendInterval set to 200, continues while timeout is at most three
            // quarters of DEFAULT_TIMEOUT: timeout values 0 through 90000 give 91 passes, about 91
            // s.
            while ((!connected) && ((DEFAULT_TIMEOUT * 3) / 4 - timeout >= 0) && thread == Thread.currentThread()) {
                try {
                    Thread.sleep(1000);
                    timeout += 1000;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // A run still current is marked finished whether or not the device connected. If it
            // connected during phase one, or stop or a later run replaced it, stopConfig is not
            // called here.
            if (thread != Thread.currentThread()) return;
            connected = true;
            scLibrary.stopConfig();
        }
    }

    private void adjustForDevice() {
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            if (Build.MODEL.equalsIgnoreCase("G9008")) {
                SCLibrary.sendRounds = 10;
            } else if (Build.MODEL.contains("SM-G9208")) {
                SCLibrary.sendRounds = 10;
            } else if (Build.MODEL.contains("N900")) {
                SCLibrary.sendRounds = 5;
            } else if (Build.MODEL.contains("SM-N910U")) {
                SCLibrary.sendRounds = 5;
            }
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            if (Build.MODEL.equalsIgnoreCase("MI 4W")) {
                SCLibrary.sendRounds = 5;
            }
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Sony")) {
            if (Build.MODEL.indexOf("Xperia") > 0) {
                SCLibrary.sendRounds = 5;
            }
        }

        WifiManager wifiManager = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // getLinkSpeed reports Mbps. Above 78, the interval and round count are replaced whatever
        // the model rules chose, for example 100 and 15 even on a matched Samsung N900.
        if (info.getLinkSpeed() > 78) {
            SCLibrary.sendInterval = 100;
            SCLibrary.sendRounds = 15;
        }
    }

}
