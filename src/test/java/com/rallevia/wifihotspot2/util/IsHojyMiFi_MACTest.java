package com.rallevia.wifihotspot2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.rallevia.wifihotspot2.standin.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IsHojyMiFi_MACTest {

	@Test
	public void mifiIsKnownByBssidPrefix() {
		Context context = RuntimeEnvironment.getApplication();
		Phone.join(context, "MiFi-5300", "00:00:5E:00:53:2a");
		assertTrue(IsHojyMiFi_MAC.IsHojyMAC(context));
		assertEquals("MiFi-5300", IsHojyMiFi_MAC.getWiFiSSID(context));

		Phone.join(context, "home", "aa:bb:cc:00:53:2a");
		assertFalse(IsHojyMiFi_MAC.IsHojyMAC(context));
	}
}
