package com.rallevia.wifihotspot2.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 手机自身WiFi网卡的MAC地址
 */
public class LoaclMacManager {
	private Context mContext;

	public LoaclMacManager(Context context) {
		mContext = context;
	}

	public String getLocalMac() {
		WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
}
