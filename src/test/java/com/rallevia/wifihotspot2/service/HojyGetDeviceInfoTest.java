package com.rallevia.wifihotspot2.service;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.clockAt;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.MiFiHttpFront;
import com.rallevia.wifihotspot2.standin.Phone;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** The HTTP path's poll, as the launcher starts it: status1's values stored, the screens told. */
@RunWith(RobolectricTestRunner.class)
public class HojyGetDeviceInfoTest {

	private final MiFiDevice device = MiFiDevice.get();
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> actions = new ArrayList<String>();
	private ShadowNotificationManager notices;

	@BeforeClass
	public static void startDevice() throws Exception {
		MiFiHttpFront.start();
	}

	@Before
	public void listen() {
		// the screens' actions, which BaseReceiver makes of the service's commands
		IntentFilter filter = new IntentFilter(GlobalVar.Action_Home);
		filter.addAction(GlobalVar.Action_HotInfo);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				actions.add(intent.getAction());
			}
		}, filter);
	}

	private String stored(String key) {
		return SharedPreferencesTool.readStrConfig(key, app);
	}

	@Test
	public void pollStoresTheDeviceValuesAndTellsTheScreens() throws Exception {
		Phone.joinMiFi(app);
		synchronized (device) {
			device.ssid = "Office";
			device.wanConnected = false;
			device.ispName = "CT";
		}
		ServiceController<HojyGetDeviceInfo> service = Robolectric.buildService(HojyGetDeviceInfo.class).create();
		waitFor(() -> actions.contains(GlobalVar.Action_Home) && actions.contains(GlobalVar.Action_HotInfo));
		assertTrue(GlobalVar.isMiFi);
		assertEquals("Office", stored("mifi_ssid"));
		assertEquals(device.imei, stored("mifi_imei"));
		assertEquals("Disconnected", stored("wan_link_status"));
		assertEquals("TELECOM", stored("ISP_name"));
		assertEquals(String.valueOf(device.rxByteAll), stored("WanStatistics/rx_byte_all"));
		assertEquals(String.valueOf(device.txByteAll), stored("WanStatistics/tx_byte_all"));
		// the device's own address, then its Wi-Fi clients, the phone among them (the USB one left out)
		assertEquals(device.mac, stored("mac"));
		assertEquals("3", stored("RGW/device_management/known_devices_list/mac"));
		assertEquals(3, HojyGetDeviceInfo.listItem.size());
		assertEquals("android-phone", HojyGetDeviceInfo.listItem.get(0).get("name"));
		assertEquals("127.0.0.3", HojyGetDeviceInfo.listItem.get(1).get("ip"));
		service.destroy();
	}

	@Test
	public void onAnotherWiFiThePollReportsNoDevice() throws Exception {
		Phone.join(app, "Cafe", "aa:bb:cc:00:00:01");
		GlobalVar.isMiFi = true;
		ServiceController<HojyGetDeviceInfo> service = Robolectric.buildService(HojyGetDeviceInfo.class).create();
		waitFor(() -> actions.contains(GlobalVar.Action_Home));
		assertFalse(GlobalVar.isMiFi || GlobalVar.isWiFiNetSave);
		assertTrue(GlobalVar.isDataNull);
		assertFalse(actions.contains(GlobalVar.Action_HotInfo));
		service.destroy();
	}

	@Test
	public void lowBatteryNoticeWaitsSevenHoursCountedAcrossMidnight() throws Exception {
		Phone.joinMiFi(app);
		synchronized (device) {
			device.batteryCapacity = 15;
			device.charging = false;
		}
		notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		poll(18, 1);
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		poll(20, 0);
		// the next day at 11, 17 hours on
		poll(11, 1);
	}

	/** One battery poll of the service at the given hour, and the notices it leaves. */
	private void poll(int hour, int expected) throws Exception {
		clockAt(hour);
		SharedPreferencesTool.writeStrConfig("capacity", "", app);
		ServiceController<HojyGetDeviceInfo> service = Robolectric.buildService(HojyGetDeviceInfo.class).create();
		waitFor(() -> stored("capacity").equals("15") && notices.size() >= expected);
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		service.destroy();
		assertEquals(expected, notices.size());
	}
}
