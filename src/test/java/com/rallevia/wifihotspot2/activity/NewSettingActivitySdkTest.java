package com.rallevia.wifihotspot2.activity;

import static com.rallevia.wifihotspot2.activity.Screens.ok;
import static com.rallevia.wifihotspot2.activity.Screens.text;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen against the SDK device: the disconnect-on-excess threshold. */
@RunWith(RobolectricTestRunner.class)
public class NewSettingActivitySdkTest {

	@BeforeClass
	public static void sdkDevice() {
		System.setProperty("wifihotspot.device.sdk", "1");
	}

	@Test
	public void thresholdIsShownAsTheDeviceHoldsItAndSentAsEntered() throws Exception {
		final MiFiDevice device = MiFiDevice.get();
		Screens.device();
		synchronized (device) {
			device.excessDisconnect = 1;
			device.excessDisnetValue = 1127428915L; // 1.05 GB
		}
		SharedPreferencesTool.writeStrConfig("payment_package", "3072", RuntimeEnvironment.getApplication());
		SharedPreferencesTool.writeStrConfig("flowUserControlValue", "1", RuntimeEnvironment.getApplication());
		final NewSettingActivity screen = Robolectric.setupActivity(NewSettingActivity.class);
		TextView tips = (TextView) screen.findViewById(R.id.flow_dangerous_tips);
		assertEquals(text(R.string.flow_dangerous_tips) + "1.05G", tips.getText().toString());

		waitFor(() -> "1".equals(SharedPreferencesTool.readStrConfig("disnetStatus", screen)));
		screen.findViewById(R.id.close_wifi).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit)).setText("2");
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_radio2)).setChecked(true);
		ok();
		assertEquals(text(R.string.flow_dangerous_tips) + "2G", tips.getText().toString());
		waitFor(() -> device.excessDisnetValue == 2147483648L);
	}
}
