package com.rallevia.wifihotspot2.activity;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.WiFiAutoSwitchDb;
import com.rallevia.wifihotspot2.data.WiFiAutoSwitchItem;
import com.rallevia.wifihotspot2.middleControl.WiFiSwitchService;
import com.rallevia.wifihotspot2.module.mifimanager.WiFiAutoSwitchRelative;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.Phone;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The smart switch: networks ticked on the screen are stored; the service switches to one in range and tells the device. */
@RunWith(RobolectricTestRunner.class)
public class WiFiSmartSwitchActivity2Test {

	private final MiFiDevice device = MiFiDevice.get();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startDevice() throws Exception {
		Screens.device();
		Phone.joinMiFi(app);
		SharedPreferencesTool.writeStrConfig("mifissid", device.ssid, app);
		CloseMiFiActivityTest.wifi(app, new String[][] { { device.ssid, device.mac, "-40" },
				{ "Cafe", "02:11:22:33:44:01", "-60" }, { "Office", "02:11:22:33:44:02", "-65" } },
				device.ssid, "Cafe", "Office", "Away");
		WiFiAutoSwitchDb.openWiFiAutoSiwtchDb().delAllData("auto_switch");
	}

	@Test
	public void tickedNetworkInRangeIsJoinedAndTheDeviceToldTheList() throws Exception {
		WiFiAutoSwitchDb db = WiFiAutoSwitchDb.openWiFiAutoSiwtchDb();
		db.addData("auto_switch", new WiFiAutoSwitchItem("Away", "WPA2", "0"));
		WiFiSmartSwitchActivity2 screen = Robolectric.setupActivity(WiFiSmartSwitchActivity2.class);
		ListView list = (ListView) screen.findViewById(R.id.wifi_listView);
		assertEquals(2, list.getAdapter().getCount());
		int cafe = "Cafe".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ssid_text)).getText().toString()) ? 0 : 1;
		list.performItemClick(list.getAdapter().getView(cafe, null, list), cafe, 0);
		List<String> stored = new ArrayList<String>();
		for (WiFiAutoSwitchItem item : db.getData("auto_switch"))
			stored.add(item.ssid);
		assertTrue(stored.toString(), stored.contains("Cafe") && stored.contains("Away") && !stored.contains("Office"));
		// the settings panel turns the function on
		WiFiAutoSwitchRelative.saveAutoSwitchOnOff(1, app);

		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		int cafeId = -1;
		for (WifiConfiguration c : wifi.getConfiguredNetworks())
			if (c.SSID.equals("\"Cafe\""))
				cafeId = c.networkId;
		ServiceController<WiFiSwitchService> service = Robolectric.buildService(WiFiSwitchService.class).create();
		waitFor(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
		assertEquals(cafeId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		waitFor(() -> device.autoSwitchList.contains("<ssid>Cafe</ssid>"));
		assertTrue(device.autoSwitchList.contains("<ssid>Away</ssid>"));
		service.destroy();
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)))
			assertNotSame(WiFiSwitchService.class, r.getClass().getEnclosingClass());
	}

	@Test
	public void savedNetworkOutOfRangeIsKeptWhenTheFirstScreenListsThem() {
		WiFiAutoSwitchDb db = WiFiAutoSwitchDb.openWiFiAutoSiwtchDb();
		db.addData("auto_switch", new WiFiAutoSwitchItem("Away", "WPA2", "0"));
		WiFiAutoSwitchRelative.saveAutoSwitchOnOff(1, app);
		WiFiSmartSwitchActivity screen = Robolectric.setupActivity(WiFiSmartSwitchActivity.class);
		assertEquals(0, ((ListView) screen.findViewById(R.id.auto_connect_listView)).getAdapter().getCount());
		assertEquals("Away", db.getData("auto_switch").get(0).ssid);
	}

	@Test
	public void selectAllFollowsTheTicksNotTheLabel() {
		WiFiSmartSwitchActivity2 screen = Robolectric.setupActivity(WiFiSmartSwitchActivity2.class);
		ListView list = (ListView) screen.findViewById(R.id.wifi_listView);
		Button select = (Button) screen.findViewById(R.id.select_btn);
		select.performClick();
		assertEquals(2, WiFiAutoSwitchDb.openWiFiAutoSiwtchDb().getData("auto_switch").size());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(screen.getString(R.string.select_all), select.getText().toString());
		select.performClick();
		assertEquals(2, WiFiAutoSwitchDb.openWiFiAutoSiwtchDb().getData("auto_switch").size());
		assertEquals(screen.getString(R.string.unselect_all), select.getText().toString());
	}
}
