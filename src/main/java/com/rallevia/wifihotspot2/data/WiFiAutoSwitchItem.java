/*
 * Plain holder for one stored network's ssid, encryption and bssid; the shorter constructors leave
 * the omitted fields null.
 */
package com.rallevia.wifihotspot2.data;

public class WiFiAutoSwitchItem {
	public String ssid;
	public String encryption;
	public String bssid;
	
	public WiFiAutoSwitchItem(String ssid, String encryption, String bssid) {
		this.ssid = ssid;
		this.encryption = encryption;
		this.bssid = bssid;
	}
	public WiFiAutoSwitchItem(String ssid, String encryption) {
		this.ssid = ssid;
		this.encryption = encryption;
	}
	public WiFiAutoSwitchItem(String ssid) {
		this.ssid = ssid;
	}
	
	public WiFiAutoSwitchItem() {
		
	}
}
