package com.rallevia.wifihotspot2.util;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * What the flow tests set on Robolectric's shadows: installed apps that use the network, the Wi-Fi
 * the phone is on (a MiFi by its BSSID), and the services the app starts, run as Android would.
 */
public class FlowTestSupport {
	/** A BSSID of the prefixes in res/values/mifi_mac.xml, and one that is not. */
	public static final String MIFI_BSSID = "00:00:5e:00:53:01";
	public static final String OTHER_BSSID = "aa:bb:cc:00:00:01";

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Sets the phone's clock to this hour of the day (through the default time zone). */
	public static void clockAt(int hour) {
		int offset = ((hour - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 12 ? offset - 24 : offset)));
	}

	/** Installs an app that asks for the network permission. */
	public static void installApp(String packageName, String label, int uid) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.uid = uid;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/** The phone (at 127.0.0.2) on a Wi-Fi whose access point has this BSSID; null: no Wi-Fi. */
	public static void wifi(String bssid) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = bssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED;
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(bssid == null ? NetworkInfo.DetailedState.DISCONNECTED
				: NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
		shadowOf(cm).setActiveNetworkInfo(bssid == null ? null : wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setInetAddress(InetAddress.getByName(bssid == null ? "0.0.0.0" : "127.0.0.2"));
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** Idles the main looper until the condition holds (worker threads post to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** Waits until the app starts this service (passing over the others it starts meanwhile). */
	public static Intent startedService(final Class<? extends Service> cls) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next = shadowOf(app()).peekNextStartedService();
				if (next != null && !next.getComponent().getClassName().equals(cls.getName())) {
					shadowOf(app()).getNextStartedService();
				}
				return next != null && next.getComponent().getClassName().equals(cls.getName());
			}
		});
		return shadowOf(app()).getNextStartedService();
	}

	/** Runs a service as Android would for this start and waits until it stops itself. */
	public static <T extends Service> T runService(Class<T> cls, Intent intent) throws Exception {
		final T service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(service).isStoppedBySelf();
			}
		});
		assertTrue(shadowOf(service).isStoppedBySelf());
		return service;
	}

	public static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The alarm set for this action, once it is there. */
	public static ScheduledAlarm alarm(final String action) throws Exception {
		final ScheduledAlarm[] found = new ScheduledAlarm[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
					if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
						found[0] = alarm;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}
}
