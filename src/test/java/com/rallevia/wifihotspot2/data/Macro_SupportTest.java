package com.rallevia.wifihotspot2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Macro_SupportTest {

	@Test
	public void bundledAssetsTurnFeaturesOnAndAFiveCharacterModelTakesItsEntry() {
		new Macro_Support(RuntimeEnvironment.getApplication(), "RV681", false);
		assertTrue(Macro_Support.Macro_Blacklist && Macro_Support.Macro_CloseMiFi && Macro_Support.Hour_Flow);
		assertFalse(Macro_Support.Macro_factoryVersion);
		assertEquals("wifihotspot2", Macro_Support.HREMOTE_CUSTOMER_CODE);
		// the model's table entry is read, so the battery flag follows the device, not the fallback
		assertTrue(Macro_Support.Flow_Calibration && Macro_Support.Ssid_Set);
		assertFalse(Macro_Support.Battery_Contorl);
	}
}
