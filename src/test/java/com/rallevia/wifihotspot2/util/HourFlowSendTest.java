package com.rallevia.wifihotspot2.util;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.app;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.HourFlowDb;
import com.rallevia.wifihotspot2.server.VendorServer;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HourFlowSendTest {
	private static VendorServer server;

	@BeforeClass
	public static void startServer() {
		server = VendorServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static String hour(int ago) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, -ago);
		return new SimpleDateFormat("yyyyMMddHH", Locale.US).format(c.getTime());
	}

	private static void store(HourFlowDb db, String time, long on, long off) {
		int index = Integer.parseInt(time.substring(8));
		db.createHourFlowTable(GlobalVar.HOUR_FLOW + index);
		db.insertListInfo(new HourFlowDb.ListInfo(index, time));
		db.replaceHourFlowInfo(GlobalVar.HOUR_FLOW + index,
				Arrays.asList(new HourFlowDb.HourFlowInfo("com.example.video", "视频", on + off, on, off)));
	}

	/** Ended hours go to the server once it asks, and are deleted then; the running hour stays. */
	@Test
	public void endedHoursAreSentThenDeleted() throws Exception {
		final HourFlowDb db = HourFlowDb.getInstance();
		String now = hour(0);
		store(db, hour(1), 3000, 500);
		store(db, now, 100, 0);

		server.askAppInfo = false;
		new HourFlowSend(app()).startServiceSendHourFlow();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.received("/hsworkweb/getAppInfo") != null;
			}
		});
		Thread.sleep(500);
		assertEquals(0, server.appInfos.size());
		assertEquals(2, db.getListInfo().size());

		server.askAppInfo = true;
		new HourFlowSend(app()).startServiceSendHourFlow();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return db.getListInfo().size() == 1;
			}
		});
		assertEquals(now, db.getListInfo().get(0).time);
		JSONArray hours = server.appInfos.get(0).getJSONArray("hourFlow");
		assertEquals(1, hours.length());
		assertEquals(hour(1), hours.getJSONObject(0).getString("time"));
		JSONObject app = hours.getJSONObject(0).getJSONArray("apps").getJSONObject(0);
		assertEquals("com.example.video", app.getString("packetName"));
		assertEquals(3000, app.getLong("onScreenFlow"));
		assertEquals(500, app.getLong("offScreenFlow"));
	}
}
