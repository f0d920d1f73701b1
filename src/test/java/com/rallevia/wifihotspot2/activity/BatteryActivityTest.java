package com.rallevia.wifihotspot2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.middleControl.WiFiHotspotServiceSDK;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.Phone;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The battery screen, filled by the SDK device service from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {

	private final MiFiDevice device = MiFiDevice.get();
	private ServiceController<WiFiHotspotServiceSDK> service;

	@Before
	public void onTheMiFi() {
		Application app = RuntimeEnvironment.getApplication();
		Phone.joinMiFi(app);
		SharedPreferencesTool.writeStrConfig("supportSdk", GlobalVar.SUPPORT_SDK, app);
		GlobalVar.loadingSwitch = GlobalVar.LOAD_SWITCH_INIT;
	}

	@After
	public void stop() {
		service.destroy();
	}

	/** The device service's first poll, then the screen as the home page opens it. */
	private BatteryActivity open() throws Exception {
		service = Robolectric.buildService(WiFiHotspotServiceSDK.class).create().startCommand(0, 1);
		com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor(() -> GlobalVar.loadingSwitch == GlobalVar.LOAD_SWITCH_TRUE);
		return Robolectric.buildActivity(BatteryActivity.class).setup().get();
	}

	@Test
	public void showsTheDevicesLevelAndChargeAndFollowsItsChanges() throws Exception {
		synchronized (device) {
			device.batteryCapacity = 80;
			device.charging = false;
		}
		final BatteryActivity screen = open();
		assertEquals("80", text(screen, R.id.batterytextView));
		assertFalse(screen.findViewById(R.id.batteryStatus).getBackground() instanceof AnimationDrawable);

		synchronized (device) {
			device.batteryCapacity = 7;
			device.charging = true;
		}
		device.changed(WiFiHotspotServiceSDK.MIFI_SDK_EVENT_CHARGE_STATE_CHANGED, 1);
		com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor(() -> "7".equals(text(screen, R.id.batterytextView)));
		assertTrue(screen.findViewById(R.id.batteryStatus).getBackground() instanceof AnimationDrawable);
		assertTrue(((TextView) screen.findViewById(R.id.batterytextView)).getPaddingRight() > 0);

		synchronized (device) {
			device.batteryCapacity = 57;
		}
		device.changed(WiFiHotspotServiceSDK.MIFI_SDK_EVENT_CHARGE_STATE_CHANGED, 1);
		com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor(() -> "57".equals(text(screen, R.id.batterytextView)));
		// one arc, and the single digit's padding is gone
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.linearBattery)).getChildCount());
		assertEquals(0, ((TextView) screen.findViewById(R.id.batterytextView)).getPaddingRight());
	}

	@Test
	public void estimatesFollowTheModelsCurve() throws Exception {
		synchronized (device) {
			device.batteryCapacity = 50;
			device.charging = false;
			// V316: 1500 mAh, 15 mA in standby, 180 mA with a phone online
			device.versionNum = "RV316_V1.0.3";
		}
		BatteryActivity screen = open();
		// 750 mAh left: 50 hours of standby, 4 online
		assertEquals(R.drawable.five, digit(screen, R.id.rightimageView1));
		assertEquals(R.drawable.zero, digit(screen, R.id.rightimageView2));
		assertEquals(R.drawable.zero, digit(screen, R.id.leftimageView1));
		assertEquals(R.drawable.four, digit(screen, R.id.leftimageView2));
	}

	private static String text(BatteryActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int digit(BatteryActivity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
