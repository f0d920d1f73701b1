package com.rallevia.wifihotspot2.activity;

import static com.rallevia.wifihotspot2.activity.Screens.dialogMessage;
import static com.rallevia.wifihotspot2.activity.Screens.ok;
import static com.rallevia.wifihotspot2.activity.Screens.text;
import static com.rallevia.wifihotspot2.activity.Screens.toast;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.server.VendorServer;
import com.rallevia.wifihotspot2.standin.AndroidHost;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.Phone;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** System update, opened from More: the app's new version from the vendor server, the device's firmware upgrade. */
@RunWith(RobolectricTestRunner.class)
public class SystemUpdateActivityTest {

	private static VendorServer server;
	private final MiFiDevice device = MiFiDevice.get();
	private Application app;

	@BeforeClass
	public static void startServer() {
		server = VendorServer.start();
	}

	@Before
	public void setUp() throws Exception {
		server.reset();
		device.supportSdk = false;
		Screens.device();
		app = RuntimeEnvironment.getApplication();
		Phone.joinMiFi(app);
		AndroidHost.prepare();
		SharedPreferencesTool.writeStrConfig("wan_link_status", "Connected", app);
		synchronized (device) {
			device.upgradeVersion = "RV681_V1.0.4";
			device.versionNum = "RV681_V1.0.3";
			device.upgradeState = "0";
			device.upgradeProgress = 0;
			device.reboots = 0;
		}
	}

	private SystemUpdateActivity openFromMore() {
		MoreSetActivity more = Robolectric.setupActivity(MoreSetActivity.class);
		more.findViewById(R.id.More_systemupdate).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SystemUpdateActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SystemUpdateActivity.class, next).setup().get();
	}

	/** Finds the new version, then downloads it; the notification's last word. */
	private String appUpdate(SystemUpdateActivity screen) throws Exception {
		final TextView info = (TextView) screen.findViewById(R.id.app_upgrade_info);
		screen.findViewById(R.id.app_upgrade).performClick();
		waitFor(() -> info.getVisibility() == View.VISIBLE);
		assertEquals("修复若干问题", info.getText().toString());
		screen.findViewById(R.id.app_upgrade).performClick();
		ok();
		final String done = text(R.string.download_complete), fail = text(R.string.download_fail);
		waitFor(() -> done.equals(notificationText()) || fail.equals(notificationText()));
		return notificationText();
	}

	private String notificationText() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(3);
		if (n == null)
			return null;
		View v = n.contentView.apply(app, new FrameLayout(app));
		return ((TextView) v.findViewById(R.id.notificationPercent)).getText().toString();
	}

	@Test
	public void newAppVersionDownloadedAndInstalledWhenItsMd5Matches() throws Exception {
		server.offer("V2.0", "修复若干问题", new byte[3000]);
		SystemUpdateActivity screen = openFromMore();
		assertEquals(text(R.string.download_complete), appUpdate(screen));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("wifihotspot-V2.0.apk", install.getData().getLastPathSegment());
	}

	@Test
	public void appDownloadWithAWrongMd5IsRefused() throws Exception {
		server.offer("V2.1", "修复若干问题", new byte[3000]).md5 = "00000000000000000000000000000000";
		SystemUpdateActivity screen = openFromMore();
		assertEquals(text(R.string.download_fail), appUpdate(screen));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theSameAppVersionIsUpToDate() throws Exception {
		server.offer("V1.0", "", new byte[10]);
		SystemUpdateActivity screen = openFromMore();
		screen.findViewById(R.id.app_upgrade).performClick();
		waitFor(() -> text(R.string.about_dialog_content3).equals(toast()));
		assertEquals(View.GONE, screen.findViewById(R.id.app_upgrade_info).getVisibility());
	}

	private SystemUpdateActivity checkFirmware() throws Exception {
		SystemUpdateActivity screen = openFromMore();
		final TextView info = (TextView) screen.findViewById(R.id.mifi_upgrade_info);
		screen.findViewById(R.id.mifi_upgrade).performClick();
		waitFor(() -> info.getVisibility() == View.VISIBLE);
		assertEquals("发现新版本：RV681_V1.0.4(4.0KB)\r\nBug fixes", info.getText().toString());
		screen.findViewById(R.id.mifi_upgrade).performClick();
		ok();
		return screen;
	}

	@Test
	public void firmwareChecksDownloadsAndApplies() throws Exception {
		checkFirmware();
		waitFor(() -> device.reboots == 1);
		assertEquals("RV681_V1.0.4", device.versionNum);
		final String success = text(R.string.upgrade_success_pre) + "5" + text(R.string.upgrade_success_aft);
		// the upgrade's wait dialog, which has no message line, may still be on top
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null && success.equals(dialogMessage()));
	}

	@Test
	public void firmwareThroughTheSdkAndTheMorePagesCheck() throws Exception {
		device.supportSdk = true;
		Screens.device(); // the loader's choice: the SDK path
		GlobalVar.mifiHasNewVersion = false;
		Robolectric.setupActivity(MoreSetActivity.class);
		waitFor(() -> GlobalVar.mifiHasNewVersion);
		checkFirmware();
		waitFor(() -> device.reboots == 1);
		assertEquals("RV681_V1.0.4", device.versionNum);
	}

	@Test
	public void cancelStopsTheFirmwareDownload() throws Exception {
		SystemUpdateActivity screen = checkFirmware();
		final ProgressBar bar = (ProgressBar) screen.findViewById(R.id.update_progressBar);
		waitFor(() -> bar.getProgress() == 50);
		screen.findViewById(R.id.pause_button).performClick();
		waitFor(() -> device.upgradeState.equals("0") && device.upgradeProgress == 0);
		Thread.sleep(500);
		waitFor(() -> true);
		assertEquals("0", device.upgradeState);
		assertEquals(0, device.reboots);
	}

	@Test
	public void lowBatteryNotChargingRefusesTheUpgrade() throws Exception {
		SharedPreferencesTool.writeStrConfig("capacity", "30", app);
		SharedPreferencesTool.writeStrConfig("charge/status", "0", app);
		checkFirmware();
		waitFor(() -> text(R.string.about_no_power).equals(toast()));
		assertEquals("0", device.upgradeState);
	}
}
