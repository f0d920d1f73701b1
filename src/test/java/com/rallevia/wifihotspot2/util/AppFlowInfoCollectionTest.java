package com.rallevia.wifihotspot2.util;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.MIFI_BSSID;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.app;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.installApp;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.runService;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.startedService;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.wifi;
import static org.junit.Assert.assertEquals;

import com.rallevia.wifihotspot2.server.VendorServer;
import com.rallevia.wifihotspot2.service.AppFlowColletionService;
import com.rallevia.wifihotspot2.service.GetApplicationFlowService;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTrafficStats.class)
public class AppFlowInfoCollectionTest {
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

	/**
	 * What the apps used on the MiFi each day is collected at the daily clear and sent once to the
	 * server when it asks for it; when it does not, nothing is sent and the collection is dropped.
	 */
	@Test
	public void collectedFlowIsSentOnceWhenTheServerAsks() throws Exception {
		installApp("com.example.video", "视频", UID);
		ShadowUidTrafficStats.setUidBytes(UID, 7000, 1000);
		wifi(MIFI_BSSID);
		runService(GetApplicationFlowService.class, null);
		ShadowUidTrafficStats.setUidBytes(UID, 9000, 1000);

		AppFlowInfoCollection collection = new AppFlowInfoCollection(app());
		collection.flowCollection();
		AppFlowStatistics.getInstance().clearTodayFlow();
		ShadowUidTrafficStats.setUidBytes(UID, 9500, 1000);
		collection.flowCollection();
		collection.startServiceSendFlowInfo();
		runService(AppFlowColletionService.class, startedService(AppFlowColletionService.class));
		assertEquals(1, server.appInfos.size());
		JSONArray apps = server.appInfos.get(0).getJSONArray("userInfo");
		assertEquals(1, apps.length());
		assertEquals("com.example.video", apps.getJSONObject(0).getString("packetName"));
		assertEquals("2500", apps.getJSONObject(0).getString("GPRS"));

		collection.startMiFiFlowCollection();
		assertEquals(1, server.appInfos.size());

		ShadowUidTrafficStats.setUidBytes(UID, 10000, 1000);
		collection.flowCollection();
		server.askAppInfo = false;
		collection.startMiFiFlowCollection();
		server.askAppInfo = true;
		collection.startMiFiFlowCollection();
		assertEquals(1, server.appInfos.size());
	}
}
