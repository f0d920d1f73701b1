package com.rallevia.wifihotspot2.activity;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.WiFiAutoSwitchDb;
import com.rallevia.wifihotspot2.data.WiFiAutoSwitchItem;
import com.rallevia.wifihotspot2.middleControl.CloseMiFiService;
import com.rallevia.wifihotspot2.module.mifimanager.closeMiFiRelative;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.Phone;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Close the MiFi at home: the home Wi-Fi picked on the screen, in range, powers the device off. */
@RunWith(RobolectricTestRunner.class)
public class CloseMiFiActivityTest {

	private final MiFiDevice device = MiFiDevice.get();
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<CloseMiFiService> service;

	@Before
	public void startDevice() throws Exception {
		device.poweredOff = false;
		Screens.device();
		Phone.joinMiFi(app);
		SharedPreferencesTool.writeStrConfig("mifissid", device.ssid, app);
	}

	@After
	public void stopService() {
		if (service != null)
			service.destroy();
	}

	/** The phone has saved the device's Wi-Fi and "Home"; the scan sees the device and, when given, Home. */
	static void wifi(Context context, String[][] scan, String... saved) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		for (String ssid : saved) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = "\"" + ssid + "\"";
			wifi.addNetwork(config);
		}
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String[] s : scan) {
			ScanResult r = new ScanResult();
			r.SSID = s[0];
			r.BSSID = s[1];
			r.level = Integer.parseInt(s[2]);
			r.capabilities = "[WPA2-PSK-CCMP][ESS]";
			results.add(r);
		}
		shadowOf(wifi).setScanResults(results);
	}

	@Test
	public void homeInRangePowersOffAndTheDialogTurnsTheFunctionOff() throws Exception {
		wifi(app, new String[][] { { device.ssid, device.mac, "-40" }, { "Home", "02:11:22:33:44:55", "-60" } },
				device.ssid, "Home");
		CloseMiFiActivity screen = Robolectric.setupActivity(CloseMiFiActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.wifi_listView);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("Home", WiFiAutoSwitchDb.openWiFiAutoSiwtchDb().getData("home_wifi").get(0).ssid);
		closeMiFiRelative.saveCloseMiFiSwitchOnOff(1, app);

		service = Robolectric.buildService(CloseMiFiService.class).create();
		waitFor(() -> device.poweredOff);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(3) != null);
		assertTrue(screen.isFinishing());

		Notification n = shadowOf(nm).getNotification(3);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(CloseMiFiSetDialogActivity.class.getName(), open.getComponent().getClassName());
		CloseMiFiSetDialogActivity dialog = Robolectric.buildActivity(CloseMiFiSetDialogActivity.class, open).setup().get();
		dialog.findViewById(R.id.btn_positive).performClick();
		assertEquals(0, closeMiFiRelative.getCloseMiFiSwitchOnOff(app));
		assertEquals(CloseMiFiService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void homeOutOfRangeLeavesTheDeviceOn() throws Exception {
		wifi(app, new String[][] { { device.ssid, device.mac, "-40" } }, device.ssid, "Home");
		WiFiAutoSwitchDb db = WiFiAutoSwitchDb.openWiFiAutoSiwtchDb();
		db.delAllData("home_wifi");
		db.addData("home_wifi", new WiFiAutoSwitchItem("Home"));

		service = Robolectric.buildService(CloseMiFiService.class).create();
		long end = System.currentTimeMillis() + 2500;
		while (System.currentTimeMillis() < end) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertFalse(device.poweredOff);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void screenOnChecksAwayFromTheMainThreadAndTheReceiverGoesWithTheService() throws Exception {
		wifi(app, new String[][] { { device.ssid, device.mac, "-40" } }, device.ssid, "Home");
		service = Robolectric.buildService(CloseMiFiService.class).create();
		long start = System.currentTimeMillis();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// the check waits a second for the scan; the screen must not
		assertTrue(System.currentTimeMillis() - start < 1000);
		service.destroy();
		service = null;
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)))
			assertNotSame(CloseMiFiService.class, r.getClass().getEnclosingClass());
	}
}
