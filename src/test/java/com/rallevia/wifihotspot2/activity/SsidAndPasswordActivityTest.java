package com.rallevia.wifihotspot2.activity;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;

import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.standin.MiFiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The More page's SSID and password screen shows what the device answers. */
@RunWith(RobolectricTestRunner.class)
public class SsidAndPasswordActivityTest {

	@Before
	public void startDevice() throws Exception {
		Screens.device();
	}

	@Test
	public void showsTheDevicesSsid() throws Exception {
		synchronized (MiFiDevice.get()) {
			MiFiDevice.get().ssid = "office";
		}
		SsidAndPasswordActivity screen = Robolectric.setupActivity(SsidAndPasswordActivity.class);
		final TextView ssid = (TextView) screen.findViewById(R.id.ssid_edit);
		waitFor(() -> "office".equals(ssid.getText().toString()));
	}
}
