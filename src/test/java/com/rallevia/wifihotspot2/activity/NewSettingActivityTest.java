package com.rallevia.wifihotspot2.activity;

import static com.rallevia.wifihotspot2.activity.Screens.ok;
import static com.rallevia.wifihotspot2.activity.Screens.text;
import static com.rallevia.wifihotspot2.activity.Screens.toast;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen against the HTTP device: each panel's job reaches the device, bad entries are refused. */
@RunWith(RobolectricTestRunner.class)
public class NewSettingActivityTest {

	private final MiFiDevice device = MiFiDevice.get();
	private NewSettingActivity screen;

	@Before
	public void open() throws Exception {
		Screens.device();
		screen = Robolectric.setupActivity(NewSettingActivity.class);
	}

	private static Dialog top() {
		return ShadowDialog.getLatestDialog();
	}

	/** Fills the edit (and for a flow amount, the unit: 0 MB, 1 GB) of the dialog on top and taps OK. */
	private static void enter(String value, int unit) {
		((EditText) top().findViewById(R.id.dialog_edit)).setText(value);
		if (unit >= 0)
			((RadioButton) top().findViewById(unit == 0 ? R.id.dialog_radio1 : R.id.dialog_radio2)).setChecked(true);
		ok();
	}

	private static String message() {
		return ((TextView) top().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void ssidAndPasswordReachTheDeviceAndAShortPasswordIsRefused() throws Exception {
		final TextView shown = (TextView) screen.findViewById(R.id.ssid_edit);
		waitFor(() -> "RV681-5A3C".equals(shown.getText().toString()));

		screen.findViewById(R.id.layout_ssidpwd_edit).performClick();
		assertEquals("rallevia88", ((EditText) top().findViewById(R.id.dialog_pwd_edit)).getText().toString());
		((EditText) top().findViewById(R.id.dialog_ssid_edit)).setText("home-net");
		((EditText) top().findViewById(R.id.dialog_pwd_edit)).setText("1234567");
		ok();
		assertEquals(text(R.string.security_dialog_content2), message());
		ok();

		screen.findViewById(R.id.layout_ssidpwd_edit).performClick();
		((EditText) top().findViewById(R.id.dialog_ssid_edit)).setText("home-net");
		((EditText) top().findViewById(R.id.dialog_pwd_edit)).setText("new-pass9");
		ok();
		assertEquals(text(R.string.security_dialog_content), message());
		waitFor(() -> "home-net".equals(device.ssid) && "new-pass9".equals(device.password));
		assertEquals("WPA2-PSK", device.authMode);
		ok();
		assertEquals("android.settings.WIFI_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	public void ssidOnTheDeviceScreenIsHiddenAndShown() throws Exception {
		screen.findViewById(R.id.display_screen_ssid_pwd_btn).performClick();
		waitFor(() -> device.ssidHidden);
		screen.findViewById(R.id.display_screen_ssid_pwd_btn).performClick();
		waitFor(() -> !device.ssidHidden);
	}

	@Test
	public void dataPackageAndPayDayReachTheDeviceAndOutOfRangeIsRefused() throws Exception {
		screen.findViewById(R.id.month_package_btn).performClick();
		enter("50", 0);
		assertEquals(text(R.string.package_flow_overbound), toast());
		screen.findViewById(R.id.month_package_btn).performClick();
		enter("5", 1);
		waitFor(() -> device.paymentPackage == 5 * 1024 && text(R.string.set_success).equals(toast()));
		assertEquals("5120", SharedPreferencesTool.readStrConfig("payment_package", screen));
		assertEquals("5.0 GB", ((TextView) screen.findViewById(R.id.month_package_txt)).getText().toString());

		screen.findViewById(R.id.month_payday_btn).performClick();
		enter("", -1);
		assertEquals(text(R.string.input_empty), toast());
		screen.findViewById(R.id.month_payday_btn).performClick();
		enter("32", -1);
		assertEquals(text(R.string.payday_overbound), toast());
		screen.findViewById(R.id.month_payday_btn).performClick();
		enter("15", -1);
		waitFor(() -> device.paymentDay == 15 && "15".equals(SharedPreferencesTool.readStrConfig("payment_day", screen)));
	}

	@Test
	public void usedFlowSetsTheReceivedBytesLessTheSentOnes() throws Exception {
		long sent = device.txByteAll;
		// what the device's poll stored: the month's sent bytes
		SharedPreferencesTool.writeStrConfig("WanStatistics/tx_byte_all", "" + sent, screen);
		screen.findViewById(R.id.month_use_btn).performClick();
		enter("1", 1);
		waitFor(() -> text(R.string.set_success).equals(toast()));
		assertEquals(1024L * 1024 * 1024 - sent, device.rxByteAll);
	}

	@Test
	public void rebootWaitDialogStaysUntilItsOwnResult() throws Exception {
		Dialog wait;
		synchronized (device) { // the device answers once the test lets it
			screen.findViewById(R.id.restart_btn).performClick();
			ok();
			wait = top();
			assertTrue(wait.isShowing());
			screen.sendBroadcast(new Intent(GlobalVar.Action_FlowModelStatus));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(wait.isShowing());
		}
		waitFor(() -> !wait.isShowing());
		assertEquals(1, device.reboots);
		assertEquals(text(R.string.device_manager_sendrequest_success), toast());
	}

	@Test
	public void functionSwitchesTurnOnAndOff() throws Exception {
		screen.findViewById(R.id.lock_screen_switch_layout_btn).performClick();
		assertEquals("1", SharedPreferencesTool.readStrConfig("fluxModelStatus", screen));
		screen.findViewById(R.id.lock_screen_switch_button).performClick();
		assertEquals("0", SharedPreferencesTool.readStrConfig("fluxModelStatus", screen));

		synchronized (device) {
			device.wanConnected = false;
		}
		screen.findViewById(R.id.forbid_net_btn).performClick();
		waitFor(() -> device.wanConnected && text(R.string.set_connect_success).equals(toast()));
		assertEquals("Connected", SharedPreferencesTool.readStrConfig("wan_link_status", screen));
		screen.findViewById(R.id.forbid_net_btn).performClick();
		waitFor(() -> !device.wanConnected);
		assertFalse(top().isShowing());
	}
}
