package com.rallevia.wifihotspot2.util;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.MIFI_BSSID;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.app;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.installApp;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.runService;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.wifi;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.rallevia.wifihotspot2.data.FluxDb;
import com.rallevia.wifihotspot2.server.VendorServer;
import com.rallevia.wifihotspot2.service.ClearTodaysFlowService;
import com.rallevia.wifihotspot2.service.GetApplicationFlowService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTrafficStats.class)
public class FluxStatisticsCleanTest {
	private static final int UID = 10050;
	private static VendorServer server;

	@BeforeClass
	public static void startServer() {
		server = VendorServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private long usedOnTheMiFi() {
		return FluxDb.openFluxDb().getStatisticsTableData().get(0).mifiFluxUsed;
	}

	private void dailyClear() throws Exception {
		runService(ClearTodaysFlowService.class, new Intent(app(), ClearTodaysFlowService.class));
	}

	/**
	 * The daily clear keeps the month's totals inside the statistics window; on the window's last
	 * day it empties them and the next window runs from the 1st of this month to the 1st of the next.
	 */
	@Test
	public void monthWindowResetsOnItsDay() throws Exception {
		installApp("com.example.video", "视频", UID);
		ShadowUidTrafficStats.setUidBytes(UID, 7000, 1000);
		wifi(MIFI_BSSID);
		runService(GetApplicationFlowService.class, null);
		ShadowUidTrafficStats.setUidBytes(UID, 9000, 1000);

		String today = CommonMethods.getYearMonthDay();
		String nextMonth = fluxStatisticsClean.calcNextPaydayTime(today);
		fluxStatisticsClean.saveStatisticsStartTime(CommonMethods.replaceDayOfTime(today, "01"), app());
		fluxStatisticsClean.saveStatisticsEndTime(nextMonth, app());
		dailyClear();
		assertEquals(2000, usedOnTheMiFi());

		fluxStatisticsClean.saveStatisticsEndTime(today, app());
		ShadowUidTrafficStats.setUidBytes(UID, 12000, 1000);
		dailyClear();
		assertEquals(0, usedOnTheMiFi());
		assertEquals(today.substring(0, 6) + "01", fluxStatisticsClean.getStatisticsStartTime(app()));
		assertEquals(nextMonth, fluxStatisticsClean.getStatisticsEndTime(app()));

		// the counters start again from the reset, not from before it
		ShadowUidTrafficStats.setUidBytes(UID, 12500, 1000);
		AppFlowStatistics.getInstance().calcMiFiFlow();
		assertEquals(500, usedOnTheMiFi());
	}
}
