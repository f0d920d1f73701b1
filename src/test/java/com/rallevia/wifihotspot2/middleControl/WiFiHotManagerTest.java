package com.rallevia.wifihotspot2.middleControl;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

/** The device commands on an HTTP device: a reboot the device fails is reported. */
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
		IntentFilter filter = new IntentFilter(GlobalVar.Action_SetResetSuccess);
		filter.addAction(GlobalVar.Action_SetResetFail);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				actions.add(intent.getAction());
			}
		}, filter);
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
