package com.rallevia.wifihotspot2.service;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.MIFI_BSSID;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.app;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.installApp;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.runService;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.activity.MonthFluxStatisticsActivity;
import com.rallevia.wifihotspot2.data.AppInfoManagerDb;
import com.rallevia.wifihotspot2.data.AppNetworkPermissionDb;
import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.server.VendorServer;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.util.AppManagerInfo;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.ShadowUidTrafficStats;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTrafficStats.class)
public class AppManagerServiceTest {
	private static VendorServer server;
	private ServiceController<AppManagerService> service;

	@BeforeClass
	public static void startServer() {
		server = VendorServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The server asks for no statistics unless a test says so: an upload begun in one test can't land in the next. */
	@Before
	public void quietServer() {
		server.askAppInfo = false;
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
		Macro_Support.App_Net_Switch = FuncSupport.mApp_control = GlobalVar.isMiFi = false;
	}

	/** Writes the phone's tcp6 table (uid → remote IPv4 in the kernel's byte order) and points the setting at it. */
	private static void tcp6(String... uidAndIp) throws Exception {
		StringBuilder sb = new StringBuilder("  sl  local_address                         remote_address"
				+ "                        st tx_queue rx_queue tr tm->when retrnsmt   uid  timeout inode");
		while (sb.length() < 149) {
			sb.append(' ');
		}
		sb.append('\n');
		for (int i = 0; i < uidAndIp.length; i += 2) {
			String hex = "";
			for (String b : uidAndIp[i + 1].split("\\.")) {
				hex = String.format("%02X", Integer.parseInt(b)) + hex;
			}
			sb.append(String.format("%4d: 0000000000000000FFFF00000200007F:%04X 0000000000000000FFFF0000%s:01BB 01 "
					+ "00000000:00000000 00:00000000 00000000 %s        0 %d 1 0000000000000000 20 4 30 10 -1\n",
					i / 2, 40000 + i, hex, uidAndIp[i], 50000 + i));
		}
		File file = File.createTempFile("tcp6", null);
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(sb.toString().getBytes("UTF-8"));
		out.close();
		System.setProperty("wifihotspot.tcp6", file.getPath());
	}

	/** The service maps each connection of the tcp6 table to its app, two apps on one host included. */
	@Test
	public void connectionsLandInTheAppTable() throws Exception {
		installApp("com.example.video", "视频", 10060);
		installApp("com.example.news", "新闻", 10061);
		tcp6("10060", "203.0.113.5", "10061", "203.0.113.5", "10061", "198.51.100.7", "1000", "198.51.100.9");
		final AppInfoManagerDb db = AppInfoManagerDb.getAppInfoManagerDb();
		db.delAllData("app_info");
		service = Robolectric.buildService(AppManagerService.class).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return db.getData("app_info").size() >= 3;
			}
		});
		List<String> rows = new ArrayList<String>();
		for (AppManagerInfo info : db.getData("app_info")) {
			rows.add(info.packageName + " " + info.appName + " " + info.ipAddress + ":" + info.port);
		}
		Collections.sort(rows);
		assertEquals("[com.example.news 新闻 198.51.100.7:01BB, com.example.news 新闻 203.0.113.5:01BB, "
				+ "com.example.video 视频 203.0.113.5:01BB]", rows.toString());
	}

	/** Blocking an app on the statistics screen puts its addresses in the device's rules; unblocking removes them. */
	@Test
	public void blockSwitchSendsTheAppsAddressesToTheDevice() throws Exception {
		final MiFiDevice device = MiFiDevice.get();
		device.appRules.clear();
		Macro_Support.App_Net_Switch = FuncSupport.mApp_control = GlobalVar.isMiFi = true;
		installApp("com.example.game", "游戏", 10070);
		ShadowUidTrafficStats.setUidBytes(10070, 1000, 0);
		wifi(MIFI_BSSID);
		runService(GetApplicationFlowService.class, null);
		ShadowUidTrafficStats.setUidBytes(10070, 1000 + 4096, 0);
		tcp6("10070", "203.0.113.44", "10070", "203.0.113.45");

		MonthFluxStatisticsActivity activity = Robolectric.setupActivity(MonthFluxStatisticsActivity.class);
		final ListView list = (ListView) activity.findViewById(R.id.flux_statistics_listview);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		// the service runs from the app's start, with no app blocked yet
		service = Robolectric.buildService(AppManagerService.class).create().startCommand(0, 1);
		Thread.sleep(1000);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.flux_switch).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppNetworkPermissionDb.getAppNetworkPermissionDb().getAllPackageName("permission_info")
						.contains("com.example.game");
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				synchronized (device) {
					String ips = device.appRules.get("com.example.game");
					return ips != null && ips.split(":").length == 2;
				}
			}
		});
		synchronized (device) {
			assertEquals(Collections.singleton("com.example.game"), device.appRules.keySet());
			List<String> ips = Arrays.asList(device.appRules.get("com.example.game").split(":"));
			Collections.sort(ips);
			assertEquals("[203.0.113.44, 203.0.113.45]", ips.toString());
		}

		list.getAdapter().getView(0, null, list).findViewById(R.id.flux_switch).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				synchronized (device) {
					return device.appRules.isEmpty();
				}
			}
		});
	}

	/** On the first run the app statistics go to the server only when it asks for them. */
	@Test
	public void statisticsGoToTheServerOnlyWhenAsked() throws Exception {
		installApp("com.example.video", "视频", 10080);
		System.setProperty("wifihotspot.tcp6", "/nonexistent");
		server.appInfos.clear();
		server.askAppInfo = false;
		service = Robolectric.buildService(AppManagerService.class).create();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !SharedPreferencesTool.readStrConfig("last_version", app()).equals("");
			}
		});
		assertEquals(0, server.appInfos.size());
		service.destroy();

		SharedPreferencesTool.writeStrConfig("last_version", "", app());
		server.askAppInfo = true;
		service = Robolectric.buildService(AppManagerService.class).create();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.appInfos.size() == 1 && !SharedPreferencesTool.readStrConfig("last_version", app()).equals("");
			}
		});
		assertTrue(server.appInfos.get(0).getJSONArray("userInfo").toString().contains("\"packetName\":\"com.example.video\""));
		assertFalse(SharedPreferencesTool.readStrConfig("last_version", app()).equals(""));
	}
}
