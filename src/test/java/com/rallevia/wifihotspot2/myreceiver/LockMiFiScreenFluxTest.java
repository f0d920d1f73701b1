package com.rallevia.wifihotspot2.myreceiver;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.MIFI_BSSID;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.app;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.wifi;

import android.content.Intent;

import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.MiFiHttpFront;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockMiFiScreenFluxTest {
	private static MiFiHttpFront device;

	@BeforeClass
	public static void startDevice() throws Exception {
		device = MiFiHttpFront.start();
	}

	@AfterClass
	public static void stopDevice() {
		device.stop();
	}

	private static void deviceRules(final String rules) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rules.equals(MiFiDevice.get().flowRules);
			}
		});
	}

	/** With the lock-screen saving mode on, the phone is limited on the device while its screen is off. */
	@Test
	public void screenOffLimitsThePhoneAndScreenOnLiftsIt() throws Exception {
		wifi(MIFI_BSSID);
		SharedPreferencesTool.writeStrConfig("fluxModelStatus", "1", app());
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		deviceRules("127.0.0.2\t0");
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		deviceRules("127.0.0.2\t1");
	}
}
