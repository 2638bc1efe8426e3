/*
 * Deprecated holder for an SSID, BSSID and password with plain getters and setters; values are
 * stored as given, without checks.
 */
package com.example.smartlinklib;

@Deprecated
public class ModuleInfo{

	private String ssid;
	private String bssid;
	private String password;
	

	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getBssid() {
		return bssid;
	}
	public void setBssid(String bssid) {
		this.bssid = bssid;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPassword() {
		return password;
	}
}
