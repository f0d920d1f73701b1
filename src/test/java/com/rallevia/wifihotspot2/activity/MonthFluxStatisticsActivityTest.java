package com.rallevia.wifihotspot2.activity;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.MIFI_BSSID;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.installApp;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.runService;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.wifi;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.service.GetApplicationFlowService;
import com.rallevia.wifihotspot2.util.ShadowUidTrafficStats;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTrafficStats.class)
public class MonthFluxStatisticsActivityTest {

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** What each app used while the phone was on the MiFi is listed, the most today first. */
	@Test
	public void mifiTrafficShowsPerAppWithTodaysTotal() throws Exception {
		installApp("com.example.video", "视频", 10050);
		installApp("com.example.news", "新闻", 10051);
		installApp("com.example.idle", "闲置", 10052);
		ShadowUidTrafficStats.setUidBytes(10050, 5000000, 100000);
		ShadowUidTrafficStats.setUidBytes(10051, 2000, 0);
		ShadowUidTrafficStats.setUidBytes(10052, 300, 0);

		wifi(MIFI_BSSID);
		runService(GetApplicationFlowService.class, null);
		ShadowUidTrafficStats.setUidBytes(10050, 5000000 + 3 * 1024 * 1024, 100000 + 1024 * 1024);
		ShadowUidTrafficStats.setUidBytes(10051, 2000 + 2048, 0);

		final MonthFluxStatisticsActivity activity = Robolectric.setupActivity(MonthFluxStatisticsActivity.class);
		final TextView today = (TextView) activity.findViewById(R.id.today_flow);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return today.getText().length() > 0;
			}
		});
		assertEquals("今日共使用流量：4.0MB", today.getText().toString());

		ListView list = (ListView) activity.findViewById(R.id.flux_statistics_listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.no_data_flow).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("视频", text(first, R.id.app_name));
		assertEquals("累计:4.0MB", text(first, R.id.flux_used));
		assertEquals("今日:4.0MB", text(first, R.id.flux_todayused));
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("新闻", text(second, R.id.app_name));
		assertEquals("今日:2.0KB", text(second, R.id.flux_todayused));
	}
}
