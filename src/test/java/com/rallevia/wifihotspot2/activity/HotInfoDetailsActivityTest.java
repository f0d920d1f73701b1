package com.rallevia.wifihotspot2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.util.FlowTestSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.middleControl.WiFiHotspotServiceSDK;
import com.rallevia.wifihotspot2.server.VendorServer;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.Phone;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The SDK service's poll and events fill what HotInfoDetailsActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class HotInfoDetailsActivityTest {

	private final MiFiDevice device = MiFiDevice.get();

	@BeforeClass
	public static void servers() {
		// the service's SIM-location lookup goes to the vendor server
		VendorServer.start();
	}

	@Test
	public void sdkServiceFillsTheScreenAndItsEventsUpdateIt() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Phone.joinMiFi(app);
		SharedPreferencesTool.writeStrConfig("supportSdk", GlobalVar.SUPPORT_SDK, app);
		ServiceController<WiFiHotspotServiceSDK> service = Robolectric.buildService(WiFiHotspotServiceSDK.class).create()
				.startCommand(0, 1);
		FlowTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GlobalVar.loadingSwitch == GlobalVar.LOAD_SWITCH_TRUE;
			}
		});

		HotInfoDetailsActivity screen = Robolectric.buildActivity(HotInfoDetailsActivity.class).setup().get();
		assertEquals(device.mac, text(screen, R.id.hotinfodetails_mac));
		assertEquals(device.gateway, text(screen, R.id.hotinfodetails_gateway));
		assertEquals(device.dns1, text(screen, R.id.hotinfodetails_dns1));
		assertEquals("已连接", text(screen, R.id.hotinfodetails_wanlinkstatus));
		ListView clients = (ListView) screen.findViewById(R.id.hotinfodetails_ListView);
		// the USB client is not a Wi-Fi station; the phone is
		assertEquals(3, clients.getAdapter().getCount());
		assertEquals("laptop", name(clients, 1));
		assertEquals("01:02:05", ((Map<?, ?>) clients.getAdapter().getItem(1)).get("time"));
		int height = clients.getLayoutParams().height;

		device.connect(new MiFiDevice.Station("tablet", "AA:BB:CC:00:00:05", "127.0.0.6", "WiFi", 5, null));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(4, clients.getAdapter().getCount());
		assertEquals("tablet", name(clients, 3));
		assertTrue(clients.getLayoutParams().height > height);
		service.destroy();
	}

	private static String text(HotInfoDetailsActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String name(ListView list, int position) {
		return (String) ((Map<?, ?>) list.getAdapter().getItem(position)).get("name");
	}
}
