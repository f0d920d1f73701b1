package com.rallevia.wifihotspot2.middleControl;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.MiFiHttpFront;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Wi-Fi settings on an HTTP device (SSID and password, hidden SSID, max clients), as the screens hear of them. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSettingTest {

	private final MiFiDevice device = MiFiDevice.get();
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> actions = new ArrayList<String>();

	@BeforeClass
	public static void startDevice() throws Exception {
		MiFiHttpFront.start();
	}

	@Before
	public void onTheMiFi() {
		GlobalVar.isWiFiNetSave = true;
		SharedPreferencesTool.writeStrConfig("supportSdk", "1", app);
		// the screens' actions, which BaseReceiver makes of the commands
		IntentFilter filter = new IntentFilter(GlobalVar.Action_SSID_Password);
		filter.addAction(GlobalVar.Action_MIFI_SSID_STATUS);
		filter.addAction(GlobalVar.Action_set_wifi_max_clients_success);
		filter.addAction(GlobalVar.Action_set_wifi_max_clients_fail);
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
	public void ssidPasswordHiddenSsidAndMaxClientsChangeTheDevice() throws Exception {
		NetworkSetting setting = new NetworkSetting(app);
		setting.setSSID_PasswordRequest("旅行热点", "12345678", "WPA2-PSK");
		waitFor(() -> actions.contains(GlobalVar.Action_SSID_Password));
		synchronized (device) {
			assertEquals("旅行热点", device.ssid);
			assertEquals("12345678", device.password);
		}
		assertEquals("旅行热点", stored("mifi_ssid"));
		assertEquals("12345678", stored("mifi_password"));

		// unchecked "show the SSID": the device hides it
		setting.sendMIFI_SSID_PasswordRequest(false);
		waitFor(() -> actions.contains(GlobalVar.Action_MIFI_SSID_STATUS));
		synchronized (device) {
			assertTrue(device.ssidHidden);
		}
		assertEquals("1", stored("mifi_ssid_status"));

		setting.setWifiMaxClients(4);
		waitFor(() -> actions.contains(GlobalVar.Action_set_wifi_max_clients_success));
		synchronized (device) {
			assertEquals(4, device.maxClients);
		}
		assertEquals("4", stored("wifi_max_clients"));
	}

	@Test
	public void aFailingDeviceKeepsTheMaxClientsAndSaysSo() throws Exception {
		SharedPreferencesTool.writeStrConfig("wifi_max_clients", "10", app);
		synchronized (device) {
			device.failing = true;
		}
		new NetworkSetting(app).setWifiMaxClients(4);
		waitFor(() -> actions.contains(GlobalVar.Action_set_wifi_max_clients_fail));
		assertFalse(actions.contains(GlobalVar.Action_set_wifi_max_clients_success));
		assertEquals("10", stored("wifi_max_clients"));
		synchronized (device) {
			device.failing = false;
			assertEquals(10, device.maxClients);
		}
	}
}
