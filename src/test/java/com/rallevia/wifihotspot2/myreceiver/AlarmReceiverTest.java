package com.rallevia.wifihotspot2.myreceiver;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.MIFI_BSSID;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.alarm;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.alarms;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.app;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.installApp;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.runService;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.startedService;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rallevia.wifihotspot2.data.FluxDb;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.HourFlowDb;
import com.rallevia.wifihotspot2.data.StatisticsItem;
import com.rallevia.wifihotspot2.middleControl.TodaysFlowManager;
import com.rallevia.wifihotspot2.server.VendorServer;
import com.rallevia.wifihotspot2.service.ClearTodaysFlowService;
import com.rallevia.wifihotspot2.service.GetApplicationFlowService;
import com.rallevia.wifihotspot2.service.HourCalcService;
import com.rallevia.wifihotspot2.util.HourFlowCalc;
import com.rallevia.wifihotspot2.util.ShadowUidTrafficStats;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The app's singletons (AppFlowStatistics, FluxDb) keep the first test's context: only the daily test uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTrafficStats.class)
public class AlarmReceiverTest {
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

	private static Calendar at(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}

	/** At 8:01 today's flow becomes yesterday's, today starts from 0, and the next 8:01 is set. */
	@Test
	public void dailyAlarmMovesTodaysFlowAndSetsTheNext() throws Exception {
		installApp("com.example.video", "视频", UID);
		ShadowUidTrafficStats.setUidBytes(UID, 7000, 1000);
		wifi(MIFI_BSSID);
		runService(GetApplicationFlowService.class, null);
		ShadowUidTrafficStats.setUidBytes(UID, 7000 + 3000000, 1000);
		TodaysFlowManager.initAlarm(app());

		ScheduledAlarm daily = alarm(GlobalVar.ACTION_ALARM_CLEAR_TODAYS_FLOW);
		alarms().fireAlarm(daily);
		runService(ClearTodaysFlowService.class, startedService(ClearTodaysFlowService.class));

		StatisticsItem row = FluxDb.openFluxDb().getStatisticsTableData().get(0);
		assertEquals(3000000, row.mifiFluxUsed);
		assertEquals(0, row.todaysMifiFluxUsed);
		assertEquals(3000000, row.yesterdayMifiFluxUsed);
		assertEquals("com.example.video", FluxDb.openFluxDb().getYesterdayMiFiFluxNotZero().get(0).packageName);

		Calendar next = at(alarm(GlobalVar.ACTION_ALARM_CLEAR_TODAYS_FLOW).triggerAtTime);
		assertEquals(8, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(1, next.get(Calendar.MINUTE));
		long ahead = next.getTimeInMillis() - System.currentTimeMillis();
		assertTrue(ahead > 0 && ahead <= 24 * 3600 * 1000L);
	}

	/** Each hour's alarm stores what the apps used in that hour and sets the next full hour. */
	@Test
	public void hourlyAlarmStoresAnHourRowAndSetsTheNext() throws Exception {
		installApp("com.example.video", "视频", UID);
		ShadowUidTrafficStats.setUidBytes(UID, 7000, 1000);
		// what WiFiHotspotServiceSDK does when it starts
		HourFlowCalc.getInstance().asyncSetHourFlowData();
		ScheduledAlarm hourly = alarm(GlobalVar.ACTION_HOUR_FLOW);
		alarms().fireAlarm(hourly);
		ShadowUidTrafficStats.setUidBytes(UID, 7000 + 5000, 1000);
		runService(HourCalcService.class, startedService(HourCalcService.class));

		final HourFlowDb db = HourFlowDb.getInstance();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<HourFlowDb.ListInfo> hours = db.getListInfo();
				return db.getHourFlowInfo(GlobalVar.HOUR_FLOW + hours.get(hours.size() - 1).tableIndex).size() > 0;
			}
		});
		List<HourFlowDb.ListInfo> hours = db.getListInfo();
		HourFlowDb.HourFlowInfo used = db.getHourFlowInfo(GlobalVar.HOUR_FLOW + hours.get(hours.size() - 1).tableIndex).get(0);
		assertEquals("com.example.video", used.pkgName);
		assertEquals(5000, used.onScreenFlow + used.offScreenFlow);

		Calendar next = at(alarm(GlobalVar.ACTION_HOUR_FLOW).triggerAtTime);
		assertEquals(0, next.get(Calendar.MINUTE));
		assertEquals(0, next.get(Calendar.SECOND));
		long ahead = next.getTimeInMillis() - System.currentTimeMillis();
		assertTrue(ahead > 0 && ahead <= 3600 * 1000L);
	}
}
