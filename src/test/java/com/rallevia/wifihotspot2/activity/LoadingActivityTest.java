package com.rallevia.wifihotspot2.activity;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.middleControl.WiFiHotspotService;
import com.rallevia.wifihotspot2.server.VendorServer;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.MiFiHttpFront;
import com.rallevia.wifihotspot2.standin.Phone;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older start: the loading screen checks the device, WiFiHotspotService's first result decides the next screen. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	private final MiFiDevice device = MiFiDevice.get();
	private final Application app = RuntimeEnvironment.getApplication();
	private Intent next;

	@BeforeClass
	public static void standIns() throws Exception {
		MiFiHttpFront.start();
		// the loading screen sends its action log to the vendor server
		VendorServer.start();
	}

	@Before
	public void onTheMiFi() {
		Phone.joinMiFi(app);
	}

	/** Opens the loading screen and runs the service it starts, as Android would, until the screen is done. */
	private void start(boolean deviceFailsAfterTheCheck) throws Exception {
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		final Intent[] service = new Intent[1];
		waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null
				&& service[0].getComponent().getClassName().equals(WiFiHotspotService.class.getName()));
		synchronized (device) {
			device.failing = deviceFailsAfterTheCheck;
		}
		Robolectric.buildService(WiFiHotspotService.class, service[0]).create().startCommand(0, 1);
		waitFor(() -> loading.isFinishing());
		next = shadowOf(loading).getNextStartedActivity();
	}

	@Test
	public void theServiceFirstResultOpensTheGuideWithTheDeviceValues() throws Exception {
		synchronized (device) {
			device.ispName = "CT";
		}
		start(false);
		assertEquals(GlobalVar.LOAD_SWITCH_TRUE, GlobalVar.loadingSwitch);
		// a first run opens the guide
		assertEquals(UserGuideActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", SharedPreferencesTool.readStrConfig("supportSdk", app));
		assertEquals(device.ssid, SharedPreferencesTool.readStrConfig("mifi_ssid", app));
		assertEquals(device.imei, SharedPreferencesTool.readStrConfig("mifi_imei", app));
		assertEquals("TELECOM", SharedPreferencesTool.readStrConfig("ISP_name", app));
		assertEquals("80", SharedPreferencesTool.readStrConfig("capacity", app));
	}

	@Test
	public void aDeviceThatStopsAnsweringOpensTheFailureScreen() throws Exception {
		start(true);
		assertEquals(GlobalVar.LOAD_SWITCH_FALSE, GlobalVar.loadingSwitch);
		assertEquals(LoadingFailActivity.class.getName(), next.getComponent().getClassName());
	}
}
