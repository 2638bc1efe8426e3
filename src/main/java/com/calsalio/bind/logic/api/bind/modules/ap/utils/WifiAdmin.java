/*
 * Wraps WifiManager for the pairing flow. It turns Wi-Fi on or off, caches scan results and saved
 * networks, and builds WifiConfiguration objects either from a cipher type and password or from a
 * scan result's capabilities. It also adds, removes and enables networks. The wifiInfo snapshot is
 * taken in the constructor and refreshed only by isConnectedTo and getConnectedNetworkId, so the
 * plain getters can return stale values. connectIndex and connectNetwork use the
 * configuredNetworks cache filled by loadConfiguredNetworks or scan, and the lock methods need
 * createLock to run first.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.calsalio.log.Logc;

import java.net.Inet4Address;
import java.util.Iterator;
import java.util.List;

/**
 * store some wifi connect apis
 */
public class WifiAdmin {
	private WifiManager wifiManager;
	/**
	 * Snapshot of the connection. The getters below return "NULL" or 0 from it when the platform
	 * returned no info.
	 */
	private WifiInfo wifiInfo;
	private List<ScanResult> scanResults;
	private List<WifiConfiguration> configuredNetworks;
	/**
	 * Null until createLock runs. acquireLock and reacquireLock dereference it directly.
	 */
	WifiManager.WifiLock wifiLock;

	public WifiAdmin(Context context) {
		this.wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		this.wifiInfo = this.wifiManager.getConnectionInfo();

	}

	// disable the wifi
	public boolean disableWifi() {
		boolean result = false;
		// Returns false both when Wi-Fi is already off and when switching it off fails.
		if (this.wifiManager.isWifiEnabled()) {
			result = wifiManager.setWifiEnabled(false);
		}
		return result;
	}

	// get the present wifi state
	public int getWifiState() {
		return wifiManager.getWifiState();
	}

	// acquire the wifi lock
	public void acquireLock() {
		wifiLock.acquire();
	}

	// if wifiLock's held, acquire the lock again
	public void reacquireLock() {
		// Acquires again only if the lock is already held. A lock that is not held is left alone.
		if (wifiLock.isHeld())
			wifiLock.acquire();
	}

	// create wifilock
	public void createLock() {
		this.wifiLock = wifiManager.createWifiLock("test");
	}

	// get the configurednetworks
	public List<WifiConfiguration> loadConfiguredNetworks() {
		List<WifiConfiguration> configs = this.wifiManager
				.getConfiguredNetworks();
		// A null or empty list from the platform keeps the previous cache. If nothing was ever
		// loaded, this returns null.
		if (configs != null && configs.size() > 0) {
			this.configuredNetworks = configs;
			Logc.d("uu== ====getConfiguration:" + configs.size());

		}
		return this.configuredNetworks;
	}

	// to connect item index at configured wifi list
	public void connectIndex(int i) {
		// Only the upper bound is checked, and configuredNetworks must already be loaded.
		if (i < this.configuredNetworks.size()) {
			WifiConfiguration wifiConfiguration = this.configuredNetworks
					.get(i);
			this.wifiManager.enableNetwork(wifiConfiguration.networkId, true);
		}
	}

	// start scan
	public void scan() {
		// startScan only requests a scan. The list read right after it holds whatever results the
		// platform already had.
		this.wifiManager.startScan();
		this.scanResults = this.wifiManager.getScanResults();
		this.configuredNetworks = this.wifiManager.getConfiguredNetworks();
	}

	public List<ScanResult> getScanResults() {
		return this.scanResults;
	}

	// to string scan results
	public StringBuffer scanResultsToString() {
		StringBuffer strBuf = new StringBuffer();
		// Needs scan() or addWifiConfig to have filled scanResults first. Numbering starts at 1,
		// as in "Index_1:".
		for (int i = 0; i < scanResults.size(); i++) {
			strBuf.append("Index_" + new Integer(i + 1).toString() + ":");
			strBuf.append(scanResults.get(i).toString())
					.append("\n");
		}
		return strBuf;

	}

	// get wifi mac address
	public String getMacAddress() {

		return wifiInfo == null ? "NULL" : wifiInfo.getMacAddress();
	}

	// get wifi bssid
	public String getBssid() {
		return wifiInfo == null ? "NULL" : wifiInfo.getBSSID();
	}

	public int getIpAddress() {
		return wifiInfo == null ? 0 : wifiInfo.getIpAddress();
	}

	// get wifi networkid
	public int getNetworkId() {
		return wifiInfo == null ? 0 : wifiInfo.getNetworkId();
	}

	// get wifi connection info
	public String getConnectionInfoString() {

		return wifiInfo == null ? "NULL" : wifiInfo.toString();
	}

	// addnetwork and enableit
	public void addAndEnable(WifiConfiguration wifiConfiguration) {
		int nId = wifiManager.addNetwork(wifiConfiguration);
		wifiManager.enableNetwork(nId, true);
	}

	// disconnect wifi
	public void disconnectNetwork(int netID) {
		wifiManager.disableNetwork(netID);
		wifiManager.disconnect();
	}

	// open wifi
	public boolean openWifi() {
		// Stays true when Wi-Fi is already on, so false means only that enabling failed.
		boolean bRet = true;
		if (!wifiManager.isWifiEnabled()) {
			bRet = wifiManager.setWifiEnabled(true);
		}
		return bRet;
	}

	public boolean connect(String SSID, String Password,
			WifiConnector.WifiCipherType Type) {

		if (!openWifi()) {
			return false;
		}
		// 开启wifi功能需要一段时间，所以要等到wifi
		// 状态不再是WIFI_STATE_ENABLING的时候才能执行下面的语句
		while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
			try {
				// 为了避免程序一直while循环，让它睡个100毫秒在检测……
				Thread.currentThread();
				Thread.sleep(100);
			} catch (InterruptedException ie) {
			}
		}

		// Null for any cipher type other than NOPASS, WEP and WPA.
		WifiConfiguration wifiConfig = createConfig(SSID, Password, Type);
		if (wifiConfig == null) {
			return false;
		}
		WifiConfiguration tempConfig = findConfiguredBySsid(SSID);

		int netID = wifiConfig.networkId;

		// 移除已保存的同名网络
		if (tempConfig != null) {
			wifiManager.removeNetwork(tempConfig.networkId);
		}

		netID = wifiManager.addNetwork(wifiConfig);
		Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu ====connect netID" + netID);
		// The sequence is disconnect, then enableNetwork with the other networks disabled, then
		// reconnect. The result is only what enableNetwork returned.
		wifiManager.disconnect();
		boolean bRet = wifiManager.enableNetwork(netID, true);
		wifiManager.reconnect();
		return bRet;
	}

	private WifiConfiguration findConfiguredBySsid(String ssid) {
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		WifiConfiguration config = null;
		for (WifiConfiguration con : list) {
			// Saved SSIDs are stored in quotes, so a name Home is compared as "Home" with its
			// quotes.
			if (con.SSID.equals("\"" + ssid + "\"")) {
				config = con;
				break;
			}
		}
		return config;
	}

	// to create wifi configuration to connect some data
	private WifiConfiguration createConfig(String ssid, String pswd,
			WifiConnector.WifiCipherType auth) {
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		config.SSID = "\"" + ssid + "\"";
		// For WEP or WPA with an empty password, this block runs and the WEP or WPA block below
		// also runs on the same config.
		if (auth == WifiConnector.WifiCipherType.WIFICIPHER_NOPASS
				|| TextUtils.isEmpty(pswd)) {
			config.wepKeys[0] = "";
			config.allowedKeyManagement.set(KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}
		if (auth == WifiConnector.WifiCipherType.WIFICIPHER_WEP) {

			// The WEP key is wrapped in quotes, so it is given as text rather than hex.
			config.wepKeys[0] = "\"" + pswd + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedKeyManagement.set(KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}
		if (auth == WifiConnector.WifiCipherType.WIFICIPHER_WPA) {
			config.preSharedKey = "\"" + pswd + "\""; // 此处若不用双引号则需要获取到密码的16进制形式
			// Marks the network as hidden, as the WEP branch does.
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
			config.allowedGroupCiphers.set(GroupCipher.TKIP);
			config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
		} else if (auth != WifiConnector.WifiCipherType.WIFICIPHER_NOPASS
				&& auth != WifiConnector.WifiCipherType.WIFICIPHER_WEP)
			config = null;
		// Null here makes connect() return false.
		return config;
	}

	public boolean isConnectedTo(ScanResult scanResult) {
		boolean bRet = false;
		if (scanResult == null)
			return bRet;
		wifiInfo = wifiManager.getConnectionInfo();
		String strSSID = "\"" + scanResult.SSID + "\"";

		// The quoted scan SSID must match the end of the reported SSID. A null current SSID gives
		// false.
		if (wifiInfo.getSSID() != null && wifiInfo.getSSID().endsWith(strSSID)) {
			bRet = true;

		}
		return bRet;
	}

	public String intToIp(int i) {

		String strRet = "";
		try {
			strRet = Inet4Address
					.getByAddress(new byte[] { (byte) (i & 0xFF),
							(byte) ((0xFF00 & i) >> 8), (byte) ((0xFF0000 & i) >> 16),
							(byte) ((i & 0xFF000000) >> 24) }).getHostAddress();
		} catch (Exception e) {
		}

		return strRet;
	}

	// get the current network id
	public int getConnectedNetworkId() {
		// Also replaces the shared wifiInfo snapshot, so the getters see this refresh.
		wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getNetworkId();
	}

	public static String rssiToLevel(int rssi) {
		String l = "";

		// Uses the absolute value, so -75 and 75 land in the same branch. For example, -75 gives
		// 75, which falls in the >70 branch, and -45 falls through to the last branch.
		if (Math.abs(rssi) > 100) {
			l = "无信号";
		} else if (Math.abs(rssi) > 80) {
			l = "弱";
		} else if (Math.abs(rssi) > 70) {
			l = "强";
		} else if (Math.abs(rssi) > 60) {
			l = "强";
		} else if (Math.abs(rssi) > 50) {
			l = "较强";
		} else {
			l = "极强";
		}

		return l;
	}

	public boolean addNetworkAndSave(WifiConfiguration config) {
		boolean bFlag = false;
		// A null config, such as from createConfigFromScan, returns false without touching
		// WifiManager.
		if (config == null) {
			return bFlag;
		}
		int networkId = this.wifiManager.addNetwork(config);
		bFlag = wifiManager.enableNetwork(networkId, true);
		// Saves the configuration whatever enableNetwork returned.
		wifiManager.saveConfiguration();
		System.out.println("===uuu==addNetwork= " + bFlag);
		return bFlag;
	}

	public boolean connectSpecificAp(ScanResult scanResult) {
		boolean flag = false;
		boolean enabled = false;
		List<WifiConfiguration> wifiConfigurations = this.wifiManager
				.getConfiguredNetworks();
		// Disconnects before searching, so the phone is disconnected whichever branch follows.
		this.wifiManager.disconnect();
		Iterator<WifiConfiguration> iterator = wifiConfigurations.iterator();

		int n;
		while (iterator.hasNext()) {
			WifiConfiguration wc = iterator.next();
			// Saved networks are matched by BSSID, so entries with a null BSSID never match.
			if (wc.BSSID != null && wc.BSSID.equals(scanResult.BSSID)) {
				n = wc.networkId;
				enabled = wifiManager.enableNetwork(n, true);
				flag = true;
				break;
			}
		}
		Logc.d("uu== connectSpecificAP:" + flag);

		// With no saved match, a config is built from the scan with an empty password and then
		// added and saved.
		return flag ? enabled
				: addNetworkAndSave(createConfigFromScan(scanResult, ""));
	}

	public WifiConfiguration createConfigFromScan(ScanResult scanResult,
			String pwd) {
		WifiConfiguration wifiConfiguration2 = new WifiConfiguration();
		wifiConfiguration2.hiddenSSID = false;
		wifiConfiguration2.status = WifiConfiguration.Status.ENABLED;

		// The two fields above are set before this check, but a null scan result or null
		// capabilities still returns null.
		if (scanResult == null || scanResult.capabilities == null)
			return null;

		// Checks are made in order: WEP, then PSK, then EAP, otherwise open. For example,
		// "[WPA2-PSK-CCMP][ESS]" takes the PSK branch, which sets only the SSID and the quoted
		// key.
		if (scanResult.capabilities.contains("WEP")) {
			wifiConfiguration2.allowedKeyManagement.set(KeyMgmt.NONE);
			wifiConfiguration2.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
			wifiConfiguration2.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP104);
			wifiConfiguration2.SSID = "\"" + scanResult.SSID + "\"";
			wifiConfiguration2.wepTxKeyIndex = 0;
			// The WEP key is stored as given, without the quotes createConfig adds.
			wifiConfiguration2.wepKeys[0] = pwd;
		} else {
			if (scanResult.capabilities.contains("PSK")) {
				wifiConfiguration2.SSID = "\"" + scanResult.SSID + "\"";
				wifiConfiguration2.preSharedKey = "\"" + pwd + "\"";
			} else {
				if (scanResult.capabilities.contains("EAP")) {
					wifiConfiguration2.allowedKeyManagement
							.set(KeyMgmt.WPA_EAP);
					wifiConfiguration2.allowedAuthAlgorithms
							.set(AuthAlgorithm.OPEN);
					wifiConfiguration2.allowedPairwiseCiphers
							.set(PairwiseCipher.TKIP);
					wifiConfiguration2.allowedProtocols.set(Protocol.WPA);
					wifiConfiguration2.SSID = "\"" + scanResult.SSID + "\"";
					wifiConfiguration2.preSharedKey = "\"" + pwd + "\"";
				} else {
					wifiConfiguration2.allowedKeyManagement.set(KeyMgmt.NONE);
					wifiConfiguration2.SSID = "\"" + scanResult.SSID + "\"";
					wifiConfiguration2.preSharedKey = null;

				}

			}

		}
		return wifiConfiguration2;

	}

	public boolean connectNetwork(int netid) {
		Logc.d("===uuuu++ConnectWifi++ "
				+ (configuredNetworks == null ? "bull"
						: configuredNetworks.size()));
		boolean bRet = false;
		// A networkId missing from the cache returns false without calling WifiManager.
		for (int i = 0; i < configuredNetworks.size(); i++) {
			if (configuredNetworks.get(i).networkId == netid) {
				// Asks enableNetwork once and returns its answer. configuredNetworks must have been
				// loaded or this throws.
				bRet = wifiManager.enableNetwork(netid, true);
				if (!bRet) {
					Logc.d("ConnectWifi",
							String.valueOf(configuredNetworks.get(i).status));
				}
				break;
			}
		}
		return bRet;
	}

	public int addWifiConfig(List<ScanResult> wifiList, String ssid, String pwd) {
		int wifiId = -1;
		// Replaces the cached scan list with the list passed in.
		scanResults = wifiList;
		for (int i = 0; i < wifiList.size(); i++) {
			ScanResult wifi = wifiList.get(i);
			// Needs an exact, case-sensitive SSID match. If addNetwork returns -1, the loop tries
			// later entries with the same SSID, and -1 is returned if none succeeds.
			if (wifi.SSID.equals(ssid)) {
				Logc.d("AddWifiConfig", "equals");
				WifiConfiguration wifiCong = new WifiConfiguration();
				wifiCong.SSID = "\"" + wifi.SSID + "\"";
				// Always builds a PSK entry with the quoted password, whatever the network's
				// security is.
				wifiCong.preSharedKey = "\"" + pwd + "\"";
				wifiCong.hiddenSSID = false;
				wifiCong.status = WifiConfiguration.Status.ENABLED;
				wifiId = wifiManager.addNetwork(wifiCong);
				if (wifiId != -1) {
					return wifiId;

				}
			}
		}

		return wifiId;
	}

	public void saveConfiguration() {
		wifiManager.saveConfiguration();
	}

	public boolean enableNetwork(int netId) {
		return wifiManager.enableNetwork(netId, true);
	}
}
