package com.rallevia.wifihotspot2.middleControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rallevia.wifihotspot2.util.FlowTestSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.MiFiHttpFront;
import com.rallevia.wifihotspot2.standin.Phone;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** The low-battery notice: started when the device service stops, it polls the HTTP device. */
@RunWith(RobolectricTestRunner.class)
public class LowBatteryNotifyServiceTest {

	private final MiFiDevice device = MiFiDevice.get();
	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowNotificationManager notices;
	private Intent notifier;

	@BeforeClass
	public static void device() throws Exception {
		MiFiHttpFront.start();
	}

	@Test
	public void whenThePollStopsALowBatteryIsNoticedOncePerGapOutsideQuietHours() throws Exception {
		Phone.joinMiFi(app);
		GlobalVar.isWiFiNetSave = true;
		GlobalVar.TimerDelay = 0;
		notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ServiceController<WiFiHotspotService> polling = Robolectric.buildService(WiFiHotspotService.class).create();
		polling.destroy();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null)
			if (started.getComponent().getClassName().equals(LowBatteryNotifyService.class.getName()))
				notifier = started;
		assertNotNull(notifier);

		synchronized (device) {
			device.batteryCapacity = 15;
			device.charging = false;
		}
		poll(23, 0);
		poll(15, 1);
		assertEquals("15", SharedPreferencesTool.readStrConfig("NotifyTime", app));
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		poll(21, 0);
		// the next morning the gap has passed
		poll(9, 1);
	}

	/** One poll of the notifier at the given hour, and the notices it leaves. */
	private void poll(int hour, final int expected) throws Exception {
		FlowTestSupport.clockAt(hour);
		ServiceController<LowBatteryNotifyService> service = Robolectric.buildService(LowBatteryNotifyService.class, notifier)
				.create().startCommand(0, 1);
		if (expected > 0)
			FlowTestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return notices.size() >= expected;
				}
			});
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		service.destroy();
		assertEquals(expected, notices.size());
	}
}
