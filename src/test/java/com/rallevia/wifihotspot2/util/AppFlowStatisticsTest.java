package com.rallevia.wifihotspot2.util;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.MIFI_BSSID;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.installApp;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.runService;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.wifi;
import static org.junit.Assert.assertEquals;

import com.rallevia.wifihotspot2.data.FluxDb;
import com.rallevia.wifihotspot2.data.StatisticsItem;
import com.rallevia.wifihotspot2.service.GetApplicationFlowService;
import com.rallevia.wifihotspot2.service.UpdateApplicationFlowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTrafficStats.class)
public class AppFlowStatisticsTest {
	private static final int UID = 10050;

	private StatisticsItem row() {
		for (StatisticsItem item : FluxDb.openFluxDb().getStatisticsTableData()) {
			if (item.appUid == UID) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Only what an app uses while the phone is on the MiFi counts: joining takes the counters as
	 * they are, leaving counts what was used till then, and after a reboot's reset what was used
	 * since it is added.
	 */
	@Test
	public void onlyTrafficOnTheMiFiCounts() throws Exception {
		installApp("com.example.video", "视频", UID);
		ShadowUidTrafficStats.setUidBytes(UID, 7000, 1000);

		wifi(MIFI_BSSID);
		runService(GetApplicationFlowService.class, null);
		assertEquals(0, row().mifiFluxUsed);
		assertEquals(8000, row().sysFluxUsed);

		ShadowUidTrafficStats.setUidBytes(UID, 9000, 2000);
		wifi(null);
		runService(UpdateApplicationFlowService.class, null);
		assertEquals(3000, row().mifiFluxUsed);
		assertEquals(3000, row().todaysMifiFluxUsed);

		// used on the phone's own network: not counted once the MiFi is back
		ShadowUidTrafficStats.setUidBytes(UID, 20000, 2000);
		wifi(MIFI_BSSID);
		runService(GetApplicationFlowService.class, null);
		assertEquals(3000, row().mifiFluxUsed);

		// rebooted: the counters start again from less than before
		ShadowUidTrafficStats.setUidBytes(UID, 400, 100);
		AppFlowStatistics.getInstance().calcMiFiFlow();
		assertEquals(3500, row().mifiFluxUsed);
		// joined again while on it (the app reopened, another network change): nothing is lost
		ShadowUidTrafficStats.setUidBytes(UID, 1400, 100);
		runService(GetApplicationFlowService.class, null);
		assertEquals(4500, row().mifiFluxUsed);
		assertEquals(4500, row().todaysMifiFluxUsed);
	}
}
