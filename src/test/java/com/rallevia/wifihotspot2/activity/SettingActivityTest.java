package com.rallevia.wifihotspot2.activity;

import static com.rallevia.wifihotspot2.activity.Screens.dialogMessage;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.standin.MiFiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older settings screen: the device's SSID and password are edited in place and saved. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private final MiFiDevice device = MiFiDevice.get();

	@Before
	public void startDevice() throws Exception {
		Screens.device();
	}

	@Test
	public void savedPasswordReachesTheDevice() throws Exception {
		SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);
		final EditText pwd = (EditText) screen.findViewById(R.id.pwd_edit);
		waitFor(() -> "rallevia88".equals(pwd.getText().toString()));
		pwd.setText("second-key1");
		screen.findViewById(R.id.ssid_pwd_save_btn).performClick();
		waitFor(() -> "second-key1".equals(device.password));
		assertEquals("RV681-5A3C", device.ssid);
		assertEquals(screen.getString(R.string.security_dialog_content),
				dialogMessage());
	}
}
