package com.rallevia.wifihotspot2.myreceiver;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.MIFI_BSSID;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.alarm;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.app;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.installApp;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.runService;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.startedService;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.rallevia.wifihotspot2.data.FluxDb;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.middleControl.FluxMonitorService;
import com.rallevia.wifihotspot2.server.VendorServer;
import com.rallevia.wifihotspot2.service.ClearTodaysFlowService;
import com.rallevia.wifihotspot2.service.DeviceInfoServiceSwitch;
import com.rallevia.wifihotspot2.service.GetApplicationFlowService;
import com.rallevia.wifihotspot2.service.HojyGetDeviceInfo;
import com.rallevia.wifihotspot2.service.UpdateApplicationFlowService;
import com.rallevia.wifihotspot2.standin.MiFiHttpFront;
import com.rallevia.wifihotspot2.util.ShadowUidTrafficStats;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTrafficStats.class)
public class NetworkStateChangedReceiverTest {
	private static final int UID = 10050;
	private static VendorServer server;
	private static MiFiHttpFront device;

	@BeforeClass
	public static void startStandIns() throws Exception {
		server = VendorServer.start();
		device = MiFiHttpFront.start();
	}

	@AfterClass
	public static void stopStandIns() {
		server.stop();
		device.stop();
	}

	/**
	 * After a reboot the daily clear runs when its time has passed, and its alarm is set again;
	 * joining the MiFi starts the counting, the device query and the lock-screen monitor, and sets
	 * the hourly alarm; leaving it records what the apps used on it.
	 */
	@Test
	public void rebootAndNetworkChangesRunTheirBranch() throws Exception {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		runService(ClearTodaysFlowService.class, startedService(ClearTodaysFlowService.class));
		alarm(GlobalVar.ACTION_ALARM_CLEAR_TODAYS_FLOW);

		installApp("com.example.video", "视频", UID);
		ShadowUidTrafficStats.setUidBytes(UID, 7000, 1000);

		wifi(MIFI_BSSID);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		runService(GetApplicationFlowService.class, startedService(GetApplicationFlowService.class));
		assertTrue(GlobalVar.isMiFi);
		Robolectric.buildService(DeviceInfoServiceSwitch.class, startedService(DeviceInfoServiceSwitch.class))
				.create().startCommand(0, 1);
		startedService(FluxMonitorService.class);
		startedService(HojyGetDeviceInfo.class);
		alarm(GlobalVar.ACTION_HOUR_FLOW);

		ShadowUidTrafficStats.setUidBytes(UID, 10000, 1000);
		wifi(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		runService(UpdateApplicationFlowService.class, startedService(UpdateApplicationFlowService.class));
		assertEquals(3000, FluxDb.openFluxDb().getStatisticsTableData().get(0).mifiFluxUsed);
		boolean homeUpdated = false;
		for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
			homeUpdated |= "update_home".equals(sent.getStringExtra(GlobalVar.BroadcastCommand));
		}
		assertTrue(homeUpdated);
	}
}
