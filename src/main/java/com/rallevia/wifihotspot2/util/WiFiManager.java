package com.rallevia.wifihotspot2.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 手机WiFi状态管理: 扫描, 已保存的网络, 连接与断开
 * 可连接网络列表的每一项为map: ssid(无引号), encryption, singnal(dBm), bssid, netid
 */
public class WiFiManager {
	private static final String TAG = "WiFiManager";
	private WifiManager mWifiManager;
	/** 最近一次getWifiConfigList取到的已保存网络, connectConfiguration按其下标连接 */
	private List<WifiConfiguration> mWifiConfiguration = new ArrayList<WifiConfiguration>();

	public WiFiManager(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/** WiFi是否打开 **/
	public boolean getWifiStatus() {
		return mWifiManager.isWifiEnabled();
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	/** 最近一次扫描的结果, 从不为null **/
	public List<ScanResult> getWifiList() {
		List<ScanResult> list = mWifiManager.getScanResults();
		return list == null ? new ArrayList<ScanResult>() : list;
	}

	/** 手机已保存的网络, 从不为null **/
	public List<WifiConfiguration> getWifiConfigList() {
		List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
		mWifiConfiguration = list == null ? new ArrayList<WifiConfiguration>() : list;
		return mWifiConfiguration;
	}

	/** 当前连接的SSID, 去掉系统加上的引号; 未连接时为"" **/
	public String getSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		return (info == null || info.getSSID() == null) ? "" : info.getSSID().replace("\"", "");
	}

	/**
	 * 已保存且在扫描结果中的网络, 同名热点只留信号最强的一个
	 */
	public List<HashMap<String, Object>> filterAbleConnWifi(List<WifiConfiguration> configList,
			List<ScanResult> scanList) {
		List<HashMap<String, Object>> ableList = new ArrayList<HashMap<String, Object>>();
		if (configList == null || scanList == null) {
			return ableList;
		}
		for (ScanResult scan : scanList) {
			if (scan.SSID == null || scan.SSID.equals("")) {
				continue;
			}
			WifiConfiguration config = null;
			for (WifiConfiguration c : configList) {
				if (c.SSID != null && c.SSID.replace("\"", "").equals(scan.SSID)) {
					config = c;
					break;
				}
			}
			if (config == null) {
				continue;
			}
			HashMap<String, Object> same = null;
			for (HashMap<String, Object> m : ableList) {
				if (m.get("ssid").equals(scan.SSID)) {
					same = m;
					break;
				}
			}
			if (same != null) {
				if (Integer.parseInt(same.get("singnal").toString()) >= scan.level) {
					continue;
				}
				ableList.remove(same);
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ssid", scan.SSID);
			map.put("encryption", getEncryption(scan.capabilities));
			map.put("singnal", String.valueOf(scan.level));
			map.put("bssid", scan.BSSID == null ? "" : scan.BSSID);
			map.put("netid", String.valueOf(config.networkId));
			ableList.add(map);
		}
		Log.d(TAG, "able connect wifi: " + ableList.size());
		return ableList;
	}

	/** 已保存且在范围内的网络 **/
	public List<HashMap<String, Object>> checkConfigcationwifi(List<WifiConfiguration> configList,
			List<ScanResult> scanList) {
		return filterAbleConnWifi(configList, scanList);
	}

	/** 已保存且在范围内的网络, 除去MiFi自身(mifiSsid, 引号不计) **/
	public List<HashMap<String, Object>> getConfigcationwifi(List<WifiConfiguration> configList,
			List<ScanResult> scanList, String mifiSsid) {
		List<HashMap<String, Object>> ableList = filterAbleConnWifi(configList, scanList);
		String mifi = mifiSsid == null ? "" : mifiSsid.replace("\"", "");
		for (int i = ableList.size() - 1; i >= 0; i--) {
			if (ableList.get(i).get("ssid").equals(mifi)) {
				ableList.remove(i);
			}
		}
		return ableList;
	}

	/** 加密方式名称, 开放网络为"none" **/
	private String getEncryption(String capabilities) {
		if (capabilities == null) {
			return "none";
		} else if (capabilities.contains("WPA2")) {
			return "WPA2";
		} else if (capabilities.contains("WPA")) {
			return "WPA";
		} else if (capabilities.contains("WEP")) {
			return "WEP";
		}
		return "none";
	}

	public boolean disabaleNetwork(int netId) {
		return mWifiManager.disableNetwork(netId);
	}

	/** 启用已保存网络列表中第index个; disableOthers为true时只连它 **/
	public boolean connectConfiguration(int index, boolean disableOthers) {
		if (index < 0 || index >= mWifiConfiguration.size()) {
			return false;
		}
		return mWifiManager.enableNetwork(mWifiConfiguration.get(index).networkId, disableOthers);
	}

	/** 切换到netId指定的网络 **/
	public boolean connNetWork(int netId) {
		return mWifiManager.enableNetwork(netId, true) && mWifiManager.reconnect();
	}
}
