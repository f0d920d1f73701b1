package com.rallevia.wifihotspot2.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.FlowCalibrateDb;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.server.VendorServer;
import com.rallevia.wifihotspot2.service.AutoSetFlowService;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.MiFiHttpFront;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.SmsFlowCalibrate;
import com.rallevia.wifihotspot2.views.PullDownView;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Flow calibration from the flow page: the operator's query SMS goes out through the device, its
 * reply is read from the device's inbox, the vendor server reads the flow out of it, and the page
 * and the device take the used and left flow.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFlowActivityTest {
	private static final long MB = 1024 * 1024;

	private static MiFiHttpFront front;
	private static VendorServer server;
	private final MiFiDevice device = MiFiDevice.get();
	private ServiceController<AutoSetFlowService> service;

	@BeforeClass
	public static void standIns() throws Exception {
		front = MiFiHttpFront.start();
		server = VendorServer.start();
	}

	@AfterClass
	public static void stopStandIns() {
		front.stop();
		server.stop();
	}

	@Before
	public void device() {
		synchronized (device) {
			device.ispName = "CMCC";
			device.sysSubmode = "9";
			device.wanConnected = true;
			device.rxByteAll = 500 * MB;
			device.txByteAll = 50 * MB;
			device.paymentPackage = 1024;
			device.phoneNum = "13802701234";
			device.sent.clear();
		}
		server.reset();
		VendorServer.start();
		GlobalVar.isMiFi = true;
		Macro_Support.Macro_BossSystem_Control = false;
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	/** Pulling the bar down sends China Mobile's query; the reply in the inbox sets the page and the device. */
	@Test
	public void manualCalibrationShowsTheFlowOfTheReply() throws Exception {
		polled("1");
		// the province chosen in the SIM settings: 湖北
		write("sim_location_index", "17");
		final MyFlowActivity page = open();

		startService(pullDown(page));
		awaitSent(new String[] { "10086", "CXLL" });
		device.receiveSms("10086", "【流量查询】截至本日，您的套餐内国内流量共2048MB，已使用500MB，剩余1548MB。");
		device.receiveSms("10086", "您的省内流量共1024MB，已使用200MB，剩余824MB。回复\"KTLL\"办理流量包。");
		final TextView flowValue = (TextView) page.findViewById(R.id.flow_value);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return flowValue.getText().toString().contains("剩余流量: 2.32GB");
			}
		});
		assertTrue(flowValue.getText().toString().contains("(成功)"));
		ListView list = (ListView) page.findViewById(R.id.flow_listView);
		assertEquals(1, list.getAdapter().getCount());
		synchronized (device) {
			// used 700 MB in all, of which the device counted 50 MB as sent; the package 3 GB
			assertEquals(700 * MB, device.rxByteAll + device.txByteAll);
			assertEquals(3072, device.paymentPackage);
			assertEquals("1", device.inbox.get(0).status);
		}
		assertEquals(2372 * MB, FlowCalibrateDb.getFlowCalibrateDbManager().getData().get(0).restFlux);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	/** The page arms the 08:00 alarm; when it fires the calibration runs on its own, and a failed run is retried. */
	@Test
	public void dailyAlarmRunsTheCalibration() throws Exception {
		polled("2");
		write("sim_location_index", "20");
		open();
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = await(new Callable<ShadowAlarmManager.ScheduledAlarm>() {
			public ShadowAlarmManager.ScheduledAlarm call() {
				return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
			}
		});
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));

		shadowOf(alarms).fireAlarm(alarm);
		idle();
		if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1) {
			// the first of the month only clears the month's calibrations
			assertNull(shadowOf(app()).getNextStartedService());
			return;
		}
		// the server is down: the run fails and is started again
		server.stop();
		Intent started = shadowOf(app()).getNextStartedService();
		assertFalse(started.getBooleanExtra("manual_query", true));
		startService(started);
		awaitSent(new String[] { "10086", "CXLL" });
		device.receiveSms("10086", "您本月已使用流量300MB，剩余流量724MB。");
		Intent retry = await(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(app()).getNextStartedService();
			}
		});
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();

		VendorServer.start();
		startService(retry);
		await(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (device) {
					return device.sent.size() == 2;
				}
			}
		});
		device.receiveSms("10086", "您本月已使用流量300MB，剩余流量724MB。");
		final SmsFlowCalibrate calibrate = new SmsFlowCalibrate(app());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return calibrate.getAutoQueryFlowResult();
			}
		});
		assertEquals(724 * MB, calibrate.getCurrentCalibrateInfo().restFlux);
		assertEquals(0, calibrate.getCurrentCalibrateInfo().isManual);
		// its notice shows the app's icon, the flow left, the package and the time
		Notification notice = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		View shown = notice.contentView.apply(app(), new FrameLayout(app()));
		assertEquals("本月剩余流量 724.0MB", ((TextView) shown.findViewById(R.id.notify_name)).getText().toString());
		assertEquals("套餐总流量 1.0GB", ((TextView) shown.findViewById(R.id.notify_msg)).getText().toString());
		assertTrue(((TextView) shown.findViewById(R.id.notify_time)).getText().toString().matches("\\d\\d:\\d\\d"));
		assertNotNull(((ImageView) shown.findViewById(R.id.notify_imageLog)).getDrawable());
		synchronized (device) {
			assertEquals(300 * MB, device.rxByteAll + device.txByteAll);
			assertEquals(1024, device.paymentPackage);
		}
	}

	/** A Telecom 4G SIM and a WAN that is down are refused before any SMS goes out; the page's buttons lead on. */
	@Test
	public void telecom4gAndDisconnectedWanAreRefused() throws Exception {
		synchronized (device) {
			device.ispName = "TELECOM";
		}
		polled("1");
		write("sim_location_index", "17");
		MyFlowActivity page = open();
		assertEquals(page.getString(R.string.unsupport_4g_telecom_query), prompt(page, pullDown(page)));
		// The refusal's own recovery comes first, so none is still pending when the next pull shows its prompt.
		awaitPullable(page);
		page.findViewById(R.id.recharge_flow_btn).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
		page.findViewById(R.id.query_flow_btn).performClick();
		assertEquals(MonthFluxStatisticsActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		synchronized (device) {
			device.ispName = "CMCC";
			device.wanConnected = false;
		}
		polled("1");
		assertEquals(page.getString(R.string.check_network), prompt(page, pullDown(page)));
		synchronized (device) {
			assertTrue(device.sent.isEmpty());
		}
		page.findViewById(R.id.recharge_flow_btn).performClick();
		assertEquals(FlowRechargeActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/** A vendor server that can't be reached takes the error path: the page says so, the device keeps its counters. */
	@Test
	public void serverFailureShowsTheFailure() throws Exception {
		polled("2");
		write("sim_location_index", "17");
		final MyFlowActivity page = open();
		startService(pullDown(page));
		awaitSent(new String[] { "10086", "CXLL" });
		server.stop();
		device.receiveSms("10086", "您本月已使用流量300MB，剩余流量724MB。");
		final SmsFlowCalibrate calibrate = new SmsFlowCalibrate(app());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return calibrate.getCurrentCalibrateResult().result == -1;
			}
		});
		final TextView prompt = promptView(page);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return prompt.getText().toString().equals(page.getString(R.string.calibrate_fail_prompt));
			}
		});
		synchronized (device) {
			assertEquals(550 * MB, device.rxByteAll + device.txByteAll);
		}
	}

	/**
	 * China Mobile numbers of 湖北 are asked from the flow host's records: the device's own SIM has
	 * what its counters used of its package, another number has none; a number of another province
	 * is told apart and goes the SMS way.
	 */
	@Test
	public void bossSystemAnswersForItsProvince() throws Exception {
		Macro_Support.Macro_BossSystem_Control = true;
		polled("2");
		write("sim_location_index", "17");
		write("sim_num", device.phoneNum);
		final MyFlowActivity page = open();
		startService(pullDown(page));
		final SmsFlowCalibrate calibrate = new SmsFlowCalibrate(app());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return calibrate.getCurrentCalibrateResult().result == 0;
			}
		});
		assertEquals(474 * MB, calibrate.getCurrentCalibrateInfo().restFlux);
		synchronized (device) {
			assertEquals(550 * MB, device.rxByteAll + device.txByteAll);
			assertTrue(device.sent.isEmpty());
			device.rxByteAll += 100 * MB;
		}

		// the counters moved on: the next pull shows what is left of them now
		service.destroy();
		polled("1");
		startService(pullDown(page));
		final TextView flowValue = (TextView) page.findViewById(R.id.flow_value);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return flowValue.getText().toString().contains("剩余流量: 374.0MB");
			}
		});

		// another number of 湖北: no records, the query fails
		service.destroy();
		write("sim_num", "13802705678");
		startService(pullDown(page));
		await(new Callable<Boolean>() {
			public Boolean call() {
				TextView prompt = promptView(page);
				return prompt != null && prompt.getText().toString().equals(page.getString(R.string.calibrate_fail_prompt));
			}
		});

		// a number of another province: marked (-5) and asked by SMS
		service.destroy();
		service = null;
		write("sim_num", "13800138000");
		startService(pullDown(page));
		awaitSent(new String[] { "10086", "CXLL" });
		assertEquals(-5, calibrate.getCurrentCalibrateResult().result);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void write(String key, String value) {
		SharedPreferencesTool.writeStrConfig(key, value, app());
	}

	/** What the device service keeps of the device's status after a poll; supportSdk "1" HTTP, "2" SDK. */
	private void polled(String supportSdk) {
		synchronized (device) {
			write("supportSdk", supportSdk);
			write("ISP_name", device.ispName);
			write("sim_status", device.simStatus);
			write("sys_submode", device.sysSubmode);
			write("wan_link_status", device.wanConnected ? "Connected" : "Disconnected");
			write("WanStatistics/rx_byte_all", String.valueOf(device.rxByteAll));
			write("WanStatistics/tx_byte_all", String.valueOf(device.txByteAll));
			write("payment_package", String.valueOf(device.paymentPackage));
			write("payment_day", String.valueOf(device.paymentDay));
			write("mifi_imei", device.imei);
		}
	}

	private MyFlowActivity open() {
		MyFlowActivity page = Robolectric.buildActivity(MyFlowActivity.class).setup().get();
		idle();
		return page;
	}

	/** Drags the page's top bar down past its header and lets go; gives the query it started, or an empty intent. */
	private Intent pullDown(final MyFlowActivity page) throws Exception {
		PullDownView pull = awaitPullable(page);
		View bar = page.findViewById(R.id.top_flow_layout);
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 310, 610, 610 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			pull.onTouch(bar, MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
		}
		return await(new Callable<Intent>() {
			public Intent call() {
				Intent started = shadowOf(app()).getNextStartedService();
				TextView prompt = promptView(page);
				return started != null ? started
						: prompt != null && prompt.getVisibility() == View.VISIBLE
								&& !prompt.getText().toString().equals(app().getString(R.string.querying_flow)) ? new Intent() : null;
			}
		});
	}

	/** Waits until the page has unlocked its pull-down again. */
	private PullDownView awaitPullable(MyFlowActivity page) throws Exception {
		final PullDownView pull = (PullDownView) page.findViewById(R.id.pull_down_view);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return pull.isAblePullDown();
			}
		});
		return pull;
	}

	/** The prompt shown over the bar after a refused query. */
	private String prompt(MyFlowActivity page, Intent started) {
		assertNull(started.getComponent());
		return promptView(page).getText().toString();
	}

	private static TextView promptView(MyFlowActivity page) {
		ViewGroup bar = (ViewGroup) page.findViewById(R.id.top_flow_layout);
		View last = bar.getChildAt(bar.getChildCount() - 1);
		return last.getId() == View.NO_ID && last instanceof TextView ? (TextView) last : null;
	}

	/** Android starts the service the app asked for. */
	private void startService(Intent intent) {
		assertEquals(AutoSetFlowService.class.getName(), intent.getComponent().getClassName());
		service = Robolectric.buildService(AutoSetFlowService.class, intent).create().startCommand(0, 1);
	}

	private void awaitSent(final String[] sms) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (device) {
					return !device.sent.isEmpty();
				}
			}
		});
		synchronized (device) {
			assertArrayEquals(sms, device.sent.get(0));
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition gives a result (true or an object), for up to 30 s. */
	private static <T> T await(Callable<T> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			idle();
			T result = condition.call();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(50);
		}
		fail("timed out");
		return null;
	}
}
