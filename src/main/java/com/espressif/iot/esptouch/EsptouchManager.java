package com.espressif.iot.esptouch;

/**
 * EsptouchManager 主要是对Esptouch进行业务逻辑封装，对用户暴露统一开口<br>
 */
public class EsptouchManager {

	private static final String LOG_TAG = "uu.HeTSmartlink";

	private IEsptouchTask task;

	private String ssid; // 需要连接的Wifi名称
	private String password; // 需要连接的Wifi密码
	private String bssid;
	private String ipAddress;

	public EsptouchManager(){  }

	public EsptouchManager(String ssid, String bssid, String ipAddress){
		this.ssid = ssid;
		this.bssid = bssid;
		this.ipAddress = ipAddress;
	}

	public void setSsid(String gWifiSSID) {
		this.ssid = gWifiSSID;
	}

	public void setBssid(String gWifiBSSID) {
		this.bssid = gWifiBSSID;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void startScan(){
		// A new task is built from the current fields on each start, so setters called before this
		// apply. Any earlier task is interrupted and replaced.
		if(task!=null){
			task.interrupt();
		}
		task = new EsptouchTask(ssid, bssid, password, false, ipAddress);
		final IEsptouchTask runTask = task;
		System.out.println("##### ssid:"+ssid+" bssid:"+bssid+" ip:"+ipAddress);
		// startScan returns at once; the task runs on its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("##uu ##EsptouchManager.startScan ssis:"+ssid+" ip:"+ipAddress);
				runTask.execute(1);
			}
		}).start();
	}

	public void stopScan(){
		// A stop before any start, or a second stop, does nothing, because task is cleared here.
		if(task!=null){
			task.interrupt();
			task=null;
			System.out.println("##uu## EsptouchManager.stopScan.");
		}
	}

}
