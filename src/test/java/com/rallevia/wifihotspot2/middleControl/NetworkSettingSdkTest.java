package com.rallevia.wifihotspot2.middleControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rallevia.wifihotspot2.util.FlowTestSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Wi-Fi settings (SSID and password, hidden SSID) on an SDK device. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSettingSdkTest {

	private final MiFiDevice device = MiFiDevice.get();
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void ssidPasswordAndHiddenSsidChangeTheDevice() throws Exception {
		SharedPreferencesTool.writeStrConfig("supportSdk", GlobalVar.SUPPORT_SDK, app);
		NetworkSetting setting = new NetworkSetting(app);

		setting.setSSID_PasswordRequest("Travel", "12345678", "WPA2-PSK");
		FlowTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (device) {
					return device.ssid.equals("Travel");
				}
			}
		});
		synchronized (device) {
			assertEquals("12345678", device.password);
		}
		setting.sendSSID_PasswordRequest();
		FlowTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SharedPreferencesTool.readStrConfig("mifi_ssid", app).equals("Travel")
						&& SharedPreferencesTool.readStrConfig("mifi_password", app).equals("12345678");
			}
		});

		setting.sendMIFI_SSID_PasswordRequest(false);
		FlowTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SharedPreferencesTool.readStrConfig("mifi_ssid_status", app).equals("1");
			}
		});
		synchronized (device) {
			assertTrue(device.ssidHidden);
		}
	}
}
