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

/** The device commands on an HTTP device: the data link off and on, and a reboot the device fails. */
@RunWith(RobolectricTestRunner.class)
public class WiFiHotManagerTest {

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
		IntentFilter filter = new IntentFilter(GlobalVar.Action_Set_Wan_Success);
		filter.addAction(GlobalVar.Action_SetResetSuccess);
		filter.addAction(GlobalVar.Action_SetResetFail);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				actions.add(intent.getAction());
			}
		}, filter);
	}

	@Test
	public void dataLinkGoesOffAndOn() throws Exception {
		WiFiHotManager manager = new WiFiHotManager(app);
		manager.SetMiFiconnect(false);
		waitFor(() -> actions.contains(GlobalVar.Action_Set_Wan_Success));
		synchronized (device) {
			assertFalse(device.wanConnected);
		}
		actions.clear();
		manager.SetMiFiconnect(true);
		waitFor(() -> actions.contains(GlobalVar.Action_Set_Wan_Success));
		synchronized (device) {
			assertTrue(device.wanConnected);
		}
	}

	@Test
	public void aRebootTheDeviceFailsIsReported() throws Exception {
		synchronized (device) {
			device.failing = true;
		}
		new WiFiHotManager(app).SendResetRequest();
		waitFor(() -> actions.contains(GlobalVar.Action_SetResetFail));
		assertFalse(actions.contains(GlobalVar.Action_SetResetSuccess));
		synchronized (device) {
			device.failing = false;
			assertEquals(0, device.reboots);
		}
	}
}
