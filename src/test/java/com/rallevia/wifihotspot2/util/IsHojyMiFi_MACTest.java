package com.rallevia.wifihotspot2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IsHojyMiFi_MACTest {

	private void connect(Context context, String ssid, String bssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void mifiIsKnownByBssidPrefix() {
		Context context = RuntimeEnvironment.getApplication();
		connect(context, "MiFi-5300", "00:00:5E:00:53:2a");
		assertTrue(IsHojyMiFi_MAC.IsHojyMAC(context));
		assertEquals("MiFi-5300", IsHojyMiFi_MAC.getWiFiSSID(context));

		connect(context, "home", "aa:bb:cc:00:53:2a");
		assertFalse(IsHojyMiFi_MAC.IsHojyMAC(context));
	}
}
