package com.rallevia.wifihotspot2.activity;

import static com.rallevia.wifihotspot2.activity.Screens.ok;
import static com.rallevia.wifihotspot2.activity.Screens.text;
import static com.rallevia.wifihotspot2.activity.Screens.toast;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.standin.MiFiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The More page's device management: reboot, restore and power off reach the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerActivityTest {

	private final MiFiDevice device = MiFiDevice.get();

	@Before
	public void startDevice() throws Exception {
		Screens.device();
	}

	@Test
	public void rebootRestoreAndPowerOff() throws Exception {
		synchronized (device) {
			device.ssid = "changed";
			device.maxClients = 3;
		}
		DeviceManagerActivity screen = Robolectric.setupActivity(DeviceManagerActivity.class);

		screen.findViewById(R.id.restart_btn).performClick();
		ok();
		waitFor(() -> device.reboots == 1 && text(R.string.device_manager_sendrequest_success).equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait dialog
		assertEquals("changed", device.ssid);

		screen.findViewById(R.id.recovery_btn).performClick();
		ok();
		waitFor(() -> "RV681-5A3C".equals(device.ssid));
		assertEquals(10, device.maxClients);

		screen.findViewById(R.id.poweroff_btn).performClick();
		ok();
		waitFor(() -> text(R.string.device_manager_poweroff_success).equals(toast()));
		assertEquals(true, device.poweredOff);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
