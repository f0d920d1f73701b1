package com.rallevia.wifihotspot2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.ServerInfo;
import com.rallevia.wifihotspot2.module.mifimanager.SpeedTest;
import com.rallevia.wifihotspot2.server.SpeedTestServer;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.MiFiDevice.Station;
import com.rallevia.wifihotspot2.standin.MiFiHttpFront;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Wi-Fi diagnosis: five checks of the device's state, then the speed test against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiDiagnoseActivityTest {
	private static MiFiHttpFront front;
	private static SpeedTestServer speed;
	private final MiFiDevice device = MiFiDevice.get();
	private WifiDiagnoseActivity activity;

	@BeforeClass
	public static void startStandIns() throws Exception {
		front = MiFiHttpFront.start();
		speed = SpeedTestServer.start();
		System.setProperty("wifihotspot.ping", "127.0.0.1");
	}

	@AfterClass
	public static void stopStandIns() {
		front.stop();
		speed.stop();
	}

	@Before
	public void setUp() {
		SpeedTestServer.start().reset();
		// a device with a SIM, a good 4G signal and one client (the phone itself)
		device.simStatus = "0";
		device.wanConnected = true;
		device.sysSubmode = "9";
		device.rssi = "125";
		device.clients.subList(1, device.clients.size()).clear();
		activity = Robolectric.buildActivity(WifiDiagnoseActivity.class).setup().get();
	}

	/** What the device service stores from the device's status1 poll, which the checks read. */
	private void pollDevice() {
		String[][] status = { { "sim_status", device.simStatus },
				{ "wan_link_status", device.wanConnected ? "Connected" : "Disconnected" },
				{ "ISP_name", device.ispName }, { "sys_submode", device.sysSubmode }, { "rssi", device.rssi },
				{ "RGW/device_management/known_devices_list/mac", String.valueOf(device.clients.size()) } };
		for (String[] s : status)
			SharedPreferencesTool.writeStrConfig(s[0], s[1], activity);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Taps the diagnose button and waits for the five checks and the speed-test prompt. */
	private Dialog diagnose() throws InterruptedException {
		pollDevice();
		activity.findViewById(R.id.diagnose_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog tips = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.speedtest_tips), text(tips.findViewById(R.id.message)));
		return tips;
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The row's description, "" while hidden. */
	private String desc(int row) {
		View desc = activity.findViewById(row).findViewById(R.id.item_desc);
		return desc.getVisibility() == View.VISIBLE ? text(desc) : "";
	}

	private int verdict() {
		return shadowOf(activity.findViewById(R.id.main_image).getBackground()).getCreatedFromResId();
	}

	@Test
	public void checksReportTheDevicesState() throws Exception {
		device.simStatus = "1";
		diagnose().findViewById(R.id.btn_negative).performClick();
		assertEquals(activity.getString(R.string.no_sim_tips), desc(R.id.sim_status));
		assertEquals(activity.getString(R.string.no_sim_info), desc(R.id.sim_debets));
		assertEquals(R.drawable.baddly, verdict());

		device.simStatus = "0";
		device.rssi = "105";
		device.clients.add(new Station("laptop", "AA:BB:CC:00:00:02", "127.0.0.3", "WiFi", 60, null));
		diagnose().findViewById(R.id.btn_negative).performClick();
		assertEquals("", desc(R.id.sim_status));
		assertEquals("", desc(R.id.sim_debets));
		assertEquals("", desc(R.id.register_newwork));
		assertEquals(activity.getString(R.string.signal_weak_tips), desc(R.id.signal));
		assertEquals(activity.getString(R.string.more_client_tips), desc(R.id.device_nums));
		assertEquals(R.drawable.baddly, verdict());

		// a good signal on WCDMA (submode 4) counts its bars like the other 3G modes
		device.sysSubmode = "4";
		device.rssi = "125";
		device.clients.remove(1);
		diagnose().findViewById(R.id.btn_negative).performClick();
		assertEquals("", desc(R.id.signal));
		assertEquals("", desc(R.id.device_nums));
		assertEquals(R.drawable.advance, verdict());
		assertEquals(activity.getString(R.string.diagnose_again), text(activity.findViewById(R.id.diagnose_btn)));
	}

	@Test
	public void speedTestShowsTheSpeedOfTheDownload() throws Exception {
		Dialog tips = diagnose();
		long start = System.currentTimeMillis();
		tips.findViewById(R.id.btn_positive).performClick();

		// Back while it runs asks first and stays on the screen
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		Dialog quit = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.speed_exit_tips), text(quit.findViewById(R.id.message)));
		quit.findViewById(R.id.btn_negative).performClick();

		String prefix = activity.getString(R.string.current_speed);
		waitFor(() -> desc(R.id.speed).startsWith(prefix));
		long millis = System.currentTimeMillis() - start;
		String shown = desc(R.id.speed);
		assertTrue(shown, shown.endsWith("Mbps"));
		double mbps = new DecimalFormat("#.##").parse(shown.substring(prefix.length(), shown.length() - 4)).doubleValue();

		// All 40 images, 4 of each size, N x N / 64 bytes each, in less time than the test waited
		long bytes = 0;
		for (int n : new int[] { 350, 500, 750, 1000, 1500, 2000, 2500, 3000, 3500, 4000 })
			bytes += 4 * (n * n / 64);
		final long all = bytes;
		waitFor(() -> speed.bytesSent.get() == all);
		assertTrue(shown, mbps >= bytes * 8 / (millis / 1000.0) / 1024 / 1024 - 0.01);
		assertEquals(R.drawable.advance, verdict());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void speedTestServerNotAnsweringGivesTheFailure() throws Exception {
		Dialog tips = diagnose();
		speed.stop();
		tips.findViewById(R.id.btn_positive).performClick();
		String fail = activity.getString(R.string.conn_server_fail);
		waitFor(() -> desc(R.id.speed).equals(fail));
		assertEquals(R.drawable.baddly, verdict());
		assertEquals(0, speed.bytesSent.get());
	}

	@Test
	public void speedTestServerThatNeverAnswersGetsThePenalty() throws Exception {
		// a nearby server that takes the connection (the OS completes it) but never answers
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ServerInfo mute = new ServerInfo(), good = new ServerInfo();
			mute.url = "http://127.0.0.1:" + silent.getLocalPort() + "/speedtest/upload.php";
			good.url = speed.base() + "/speedtest/upload.php";
			ServerInfo[] best = new ServerInfo[1];
			Thread probe = new Thread(() -> best[0] = new SpeedTest(null, null).getBestServer(Arrays.asList(mute, good)));
			probe.setDaemon(true);
			probe.start();
			probe.join(15000);
			assertFalse("getBestServer still waits for the silent server", probe.isAlive());
			assertEquals(Long.valueOf(3600), mute.requestTime);
			assertSame(good, best[0]);
		}
	}
}
