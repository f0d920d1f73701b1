package com.rallevia.wifihotspot2.middleControl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rallevia.wifihotspot2.util.FlowTestSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.server.VendorServer;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.Phone;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The SDK service's report to the loading screen, and its restart when Wi-Fi comes back. */
@RunWith(RobolectricTestRunner.class)
public class WiFiHotspotServiceSDKTest {

	private final MiFiDevice device = MiFiDevice.get();

	@BeforeClass
	public static void servers() {
		// the service's SIM-location lookup goes to the vendor server
		VendorServer.start();
	}
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Integer> reports = new ArrayList<Integer>();

	@Before
	public void onTheMiFi() {
		Phone.joinMiFi(app);
		SharedPreferencesTool.writeStrConfig("supportSdk", GlobalVar.SUPPORT_SDK, app);
		// the loading screen's handler: it reads loadingSwitch when the service's message comes
		GlobalVar.loadingSwitch = GlobalVar.LOAD_SWITCH_INIT;
		GlobalVar.serviceHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reports.add(msg.what == 1 ? GlobalVar.loadingSwitch : 0);
			}
		};
	}

	@Test
	public void firstPollReportsSuccessToTheLoadingScreen() throws Exception {
		ServiceController<WiFiHotspotServiceSDK> service = Robolectric.buildService(WiFiHotspotServiceSDK.class).create()
				.startCommand(0, 1);
		FlowTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reports.size() > 0;
			}
		});
		assertEquals(GlobalVar.LOAD_SWITCH_TRUE, (int) reports.get(0));
		assertEquals(device.ssid, SharedPreferencesTool.readStrConfig("mifi_ssid", app));
		assertEquals(device.imei, SharedPreferencesTool.readStrConfig("mifi_imei", app));
		assertEquals("3072", SharedPreferencesTool.readStrConfig("payment_package", app));
		assertEquals("1", SharedPreferencesTool.readStrConfig("unreadSmsSize", app));
		service.destroy();
	}

	@Test
	public void unreachableDeviceFailsLoadingAndWifiBackRestartsThePoll() throws Exception {
		synchronized (device) {
			device.poweredOff = true;
		}
		ServiceController<WiFiHotspotServiceSDK> service = Robolectric.buildService(WiFiHotspotServiceSDK.class).create()
				.startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, reports.size());
		assertEquals(GlobalVar.LOAD_SWITCH_FALSE, (int) reports.get(0));

		synchronized (device) {
			device.poweredOff = false;
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		FlowTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reports.size() > 1;
			}
		});
		assertEquals(GlobalVar.LOAD_SWITCH_TRUE, (int) reports.get(1));
		service.destroy();
	}
}
