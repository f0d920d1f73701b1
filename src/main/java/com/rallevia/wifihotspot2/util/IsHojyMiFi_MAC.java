package com.rallevia.wifihotspot2.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.rallevia.wifihotspot2.R;

/**
 * 判断手机当前连接的热点是否为MiFi: 热点的BSSID以R.array.mifi_mac_prefix中的某个前缀开头
 */
public class IsHojyMiFi_MAC {

	private static WifiInfo getConnectionInfo(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager == null ? null : wifiManager.getConnectionInfo();
	}

	/**
	 * 未连接WiFi或BSSID为空时返回false; 大小写不计
	 */
	public static boolean IsHojyMAC(Context context) {
		WifiInfo info = getConnectionInfo(context);
		String bssid = info == null ? null : info.getBSSID();
		if (bssid == null) {
			return false;
		}
		bssid = bssid.toLowerCase();
		for (String prefix : context.getResources().getStringArray(R.array.mifi_mac_prefix)) {
			if (bssid.startsWith(prefix.toLowerCase())) {
				Log.d("IsHojyMiFi_MAC", "mifi bssid: " + bssid);
				return true;
			}
		}
		return false;
	}

	/**
	 * 当前连接的WiFi名称, 去掉系统加上的引号; 未连接时为""
	 */
	public static String getWiFiSSID(Context context) {
		WifiInfo info = getConnectionInfo(context);
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || ssid.equals("<unknown ssid>")) {
			return "";
		}
		return ssid.replace("\"", "");
	}
}
