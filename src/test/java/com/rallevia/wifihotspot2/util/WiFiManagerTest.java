package com.rallevia.wifihotspot2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WiFiManagerTest {

	private int save(WifiManager wm, String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		return wm.addNetwork(config);
	}

	/** 只留已保存且在范围内的网络, 同名只留最强; MiFi自身在getConfigcationwifi中除去 */
	@Test
	public void ableWifiIsSavedAndInRange() {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int home = save(wm, "home");
		save(wm, "office");
		save(wm, "MiFi-5300");
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("home", "aa:bb:cc:00:00:01", "[WPA2-PSK-CCMP][ESS]", -70, 2412),
				ShadowScanResult.newInstance("home", "aa:bb:cc:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
				ShadowScanResult.newInstance("cafe", "aa:bb:cc:00:00:03", "[ESS]", -40, 2462),
				ShadowScanResult.newInstance("MiFi-5300", "00:00:5e:00:53:01", "[ESS]", -30, 2412)));

		WiFiManager manager = new WiFiManager(context);
		List<HashMap<String, Object>> able = manager.filterAbleConnWifi(manager.getWifiConfigList(),
				manager.getWifiList());
		assertEquals(2, able.size());
		HashMap<String, Object> homeWifi = able.get(0);
		assertEquals("home", homeWifi.get("ssid"));
		assertEquals("-50", homeWifi.get("singnal"));
		assertEquals("aa:bb:cc:00:00:02", homeWifi.get("bssid"));
		assertEquals("WPA2", homeWifi.get("encryption"));
		assertEquals(String.valueOf(home), homeWifi.get("netid"));
		assertEquals("none", able.get(1).get("encryption"));

		List<HashMap<String, Object>> noMiFi = manager.getConfigcationwifi(manager.getWifiConfigList(),
				manager.getWifiList(), "\"MiFi-5300\"");
		assertEquals(1, noMiFi.size());
		assertEquals("home", noMiFi.get(0).get("ssid"));
	}

	/** 切换后按下标重新启用全部已保存网络 */
	@Test
	public void connectAndReenableByIndex() {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int home = save(wm, "home");
		int office = save(wm, "office");
		WiFiManager manager = new WiFiManager(context);
		assertTrue(manager.connNetWork(office));
		assertTrue(manager.disabaleNetwork(office));
		assertFalse(shadowOf(wm).isNetworkEnabled(office));
		List<WifiConfiguration> configs = manager.getWifiConfigList();
		for (int i = 0; i < configs.size(); i++) {
			manager.connectConfiguration(i, false);
		}
		assertTrue(shadowOf(wm).isNetworkEnabled(home));
		assertTrue(shadowOf(wm).isNetworkEnabled(office));
	}
}
