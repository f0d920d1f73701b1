package com.rallevia.wifihotspot2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.middleControl.FluxMonitorService;
import com.rallevia.wifihotspot2.middleControl.WiFiHotspotServiceSDK;
import com.rallevia.wifihotspot2.server.VendorServer;
import com.rallevia.wifihotspot2.service.DeviceInfoServiceSwitch;
import com.rallevia.wifihotspot2.service.HojyGetDeviceInfo;
import com.rallevia.wifihotspot2.standin.AndroidHost;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.MiFiHttpFront;
import com.rallevia.wifihotspot2.standin.Phone;
import com.rallevia.wifihotspot2.util.FlowTestSupport;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

/** The start: the launcher checks the device, then the guide on a first run, else the pager; no device, the failure screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Application app;
	private ViewPagerActivity screen;

	@BeforeClass
	public static void device() throws Exception {
		MiFiHttpFront.start();
	}

	private void start(boolean deviceOff) {
		app = RuntimeEnvironment.getApplication();
		MiFiDevice.get().poweredOff = deviceOff;
		AndroidHost.prepare();
		Phone.joinMiFi(app);
		Robolectric.buildActivity(loadingNewActivity.class).setup();
	}

	/** Runs the main looper (app time and real time) until the app starts an activity; returns it. */
	private Intent nextActivity() throws Exception {
		final Intent[] next = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	private void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	private String version() throws Exception {
		return String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
	}

	@Test
	public void firstRunShowsTheGuideWhichStoresTheVersionAndOpensThePager() throws Exception {
		start(false);
		Intent guide = nextActivity();
		assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("", SharedPreferencesTool.readStrConfig("old_version", app));

		Activity screen = Robolectric.buildActivity(UserGuideActivity.class, guide).setup().get();
		((ViewPager) screen.findViewById(R.id.guide_viewpager)).setCurrentItem(2);
		screen.findViewById(R.id.guide_btn).performClick();
		assertEquals(version(), SharedPreferencesTool.readStrConfig("old_version", app));
		assertEquals(ViewPagerActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	/** A later run: the launcher opens the pager, the device service it started polls the device; returns the home page. */
	private Activity home(Class<? extends Service> service) throws Exception {
		app = RuntimeEnvironment.getApplication();
		SharedPreferencesTool.writeStrConfig("old_version", version(), app);
		start(false);
		Intent pager = nextActivity();
		assertEquals(ViewPagerActivity.class.getName(), pager.getComponent().getClassName());

		Robolectric.buildService(service).create().startCommand(0, 1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return MiFiDevice.get().ssid.equals(SharedPreferencesTool.readStrConfig("mifi_ssid", app));
			}
		});
		screen = Robolectric.buildActivity(ViewPagerActivity.class, pager).setup().get();
		return screen.getLocalActivityManager().getActivity("home");
	}

	@Test
	public void laterRunReachesThePagerWithTheDevicesValuesAndItsPagesHearTheIndex() throws Exception {
		final Activity home = home(HojyGetDeviceInfo.class);
		until(new Callable<Boolean>() {
			public Boolean call() {
				TextView name = (TextView) home.findViewById(R.id.mifi_name);
				return name != null && name.getText().toString().equals(MiFiDevice.get().ssid);
			}
		});
		assertEquals(MiFiDevice.get().batteryCapacity + "%",
				((TextView) home.findViewById(R.id.battery_btn)).getText().toString());
		// the home page's menu button: its one entry opens About
		home.findViewById(R.id.home_menu).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_settings).performClick();
		assertEquals(AboutActivity.class.getName(), nextActivity().getComponent().getClassName());

		shadowOf(app).clearBroadcastIntents();
		((ViewPager) screen.findViewById(R.id.viewpage)).setCurrentItem(GlobalVar.HotInfoActivityIndex);
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(GlobalVar.ViewPageAction, sent.getAction());
		assertEquals(GlobalVar.HotInfoActivityIndex, sent.getIntExtra(GlobalVar.ViewPageCommand, -1));
	}

	/** The phone drops and rejoins the device's Wi-Fi: the pages stay unless the device's home page changes (HTTP to SDK). */
	@Test
	public void aRejoinRebuildsThePagesOnlyForAnotherHomePage() throws Exception {
		Activity home = home(HojyGetDeviceInfo.class);
		assertSame(home, rejoin());
		MiFiDevice.get().supportSdk = true;
		Activity home2 = rejoin();
		assertEquals(HomeActivity2.class, home2.getClass());
		// the page it replaced no longer hears the app
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(GlobalVar.Action_Home)))
			assertNotSame(HomeActivity.class, r.getClass().getEnclosingClass());
		assertSame(home2, rejoin());
		MiFiDevice.get().supportSdk = false;
	}

	/**
	 * Rejoins the device's Wi-Fi, runs the device check that the network receiver starts and gives the
	 * app a second more, a task at a time (so that pages rebuilt without end can't hold the test); returns the home page.
	 */
	private Activity rejoin() throws Exception {
		Phone.leave(app);
		Phone.joinMiFi(app);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent check;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			check = shadowOf(app).getNextStartedService();
		} while (!check.getComponent().getClassName().equals(DeviceInfoServiceSwitch.class.getName()));
		DeviceInfoServiceSwitch service = Robolectric.buildService(DeviceInfoServiceSwitch.class, check).create().startCommand(0, 1).get();
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			if (shadowOf(service).isStoppedBySelf()) {
				end = Math.min(end, System.currentTimeMillis() + 1000);
			}
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(20);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		return screen.getLocalActivityManager().getActivity("home");
	}

	@Test
	public void sdkHomePagesCirclesOpenTheDiagnosisTheBatteryAndTheClientsOnTheDevicesWiFiOnly() throws Exception {
		VendorServer.start(); // the SDK service's SIM-location lookup
		MiFiDevice.get().supportSdk = true;
		Activity home = home(WiFiHotspotServiceSDK.class);
		MiFiDevice.get().supportSdk = false;
		assertEquals(HomeActivity2.class, home.getClass());
		home.findViewById(R.id.circle_top).performClick();
		assertEquals(WifiDiagnoseActivity.class.getName(), nextActivity().getComponent().getClassName());
		home.findViewById(R.id.circle_left).performClick();
		assertEquals(BatteryActivity.class.getName(), nextActivity().getComponent().getClassName());
		home.findViewById(R.id.circle_right).performClick();
		assertEquals(NewBlackListActivity.class.getName(), nextActivity().getComponent().getClassName());

		// off the device's Wi-Fi, the Wi-Fi watch that the home page started tells the circle; back on it, the values return
		final TextView operator = (TextView) home.findViewById(R.id.network_state);
		final String online = operator.getText().toString();
		ServiceController<FluxMonitorService> watch = Robolectric.buildService(FluxMonitorService.class,
				FlowTestSupport.startedService(FluxMonitorService.class)).create();
		Phone.leave(app);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		FlowTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !GlobalVar.isWiFiNetSave;
			}
		});
		home.findViewById(R.id.circle_right).performClick();
		assertEquals(app.getString(R.string.not_connect_wifi), ShadowToast.getTextOfLatestToast());
		Phone.joinMiFi(app);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		FlowTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return operator.getText().toString().equals(online);
			}
		});
		home.findViewById(R.id.circle_right).performClick();
		watch.destroy();
		assertEquals(NewBlackListActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void homePageWithoutAPackageOpensTheSettingsFromItsLowerHalf() throws Exception {
		MiFiDevice.get().paymentPackage = 0;
		Activity home = home(HojyGetDeviceInfo.class);
		MiFiDevice.get().restoreDefaults();
		View lowerHalf = home.findViewById(R.id.part_two_layout);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.liuliang_layout).getVisibility());
		assertTrue(lowerHalf.isShown());
		lowerHalf.performClick();
		assertEquals(NewSettingActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void homePageWithTheWanDownLinksToWhyThereIsNoNetwork() throws Exception {
		MiFiDevice.get().wanConnected = false;
		Activity home = home(HojyGetDeviceInfo.class);
		MiFiDevice.get().restoreDefaults();
		TextView link = (TextView) home.findViewById(R.id.notnet);
		assertEquals(app.getString(R.string.device_no_service), ((TextView) home.findViewById(R.id.tip_tv)).getText().toString());
		assertTrue(link.isShown());
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
		assertEquals(ReasonNotNetActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void noDeviceShowsTheFailureScreenWhoseRetryStartsTheLoaderAgain() throws Exception {
		start(true);
		Intent failure = nextActivity();
		assertEquals(LoadingFailActivity.class.getName(), failure.getComponent().getClassName());

		Activity screen = Robolectric.buildActivity(LoadingFailActivity.class, failure).setup().get();
		screen.findViewById(R.id.clickLayout).performClick();
		assertEquals(loadingNewActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theFactoryBuildWithoutAUserOpensItsLogin() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Macro_Support.Macro_factoryVersion = true;
		Activity screen = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		((ViewPager) screen.findViewById(R.id.guide_viewpager)).setCurrentItem(2);
		screen.findViewById(R.id.guide_btn).performClick();
		assertEquals(com.rallevia.wifihotspot2.activity.factoryVersion.MiFiLoginPageActivity.class.getName(),
				nextActivity().getComponent().getClassName());
		Macro_Support.Macro_factoryVersion = false;
	}
}
