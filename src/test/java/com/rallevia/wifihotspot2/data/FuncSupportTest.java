package com.rallevia.wifihotspot2.data;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.MiFiHttpFront;
import com.rallevia.wifihotspot2.util.RequestListener;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device's support list as the loaders read it: the feature flags, the SDK choice, the failure paths. */
@RunWith(RobolectricTestRunner.class)
public class FuncSupportTest {

	private final MiFiDevice device = MiFiDevice.get();
	private final Application app = RuntimeEnvironment.getApplication();
	private String reply;
	private boolean failed;
	private final List<String> commands = new ArrayList<String>();

	@BeforeClass
	public static void startDevice() throws Exception {
		MiFiHttpFront.start();
	}

	@Before
	public void onTheMiFi() {
		GlobalVar.isWiFiNetSave = true;
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				commands.add(intent.getStringExtra(GlobalVar.BroadcastCommand));
			}
		}, new IntentFilter(GlobalVar.BroadcastAction));
	}

	@After
	public void healthyDevice() {
		synchronized (device) {
			device.garbage = device.failing = false;
			device.hasSupportList = true;
			device.innerVersion = "RV681_03";
		}
	}

	/** Checks the device as the loader does, and waits for the answer. */
	private FuncSupport check() throws Exception {
		reply = null;
		failed = false;
		FuncSupport support = new FuncSupport(app, new RequestListener() {
			public void requestSuccess(String result) {
				reply = result;
			}

			public void requestFail() {
				failed = true;
			}
		});
		waitFor(() -> reply != null || failed);
		return support;
	}

	@Test
	public void supportListSetsTheFlagsAndTheSdkChoice() throws Exception {
		synchronized (device) {
			device.functionList.put("battery", "0");
			device.appFunctions.put("black_list", "0");
			device.supportSdk = true;
		}
		FuncSupport support = check();
		assertNotNull(reply);
		assertTrue(GlobalVar.isMiFi);
		assertEquals("RV681", FuncSupport.MiFi_Model);
		assertFalse(FuncSupport.batterySupport || FuncSupport.black_list);
		assertTrue(FuncSupport.auto_switch && FuncSupport.supportPoweroff && FuncSupport.supportUpdate
				&& FuncSupport.supportFlow_control && FuncSupport.mifiScreenPwdStatus);
		// the inner version RV681_03 names a speed-test product
		assertTrue(FuncSupport.speedTestSupport);
		assertTrue(support.isNewSdkVersion(reply));
		assertEquals(GlobalVar.SUPPORT_SDK, SharedPreferencesTool.readStrConfig("supportSdk", app));
		// the pager is told to rebuild its pages
		waitFor(() -> commands.contains("UpdateViewPager"));
	}

	@Test
	public void aDeviceThatFailsOrAnswersGarbageTakesTheFailurePath() throws Exception {
		synchronized (device) {
			device.garbage = true;
		}
		check();
		assertTrue(failed);
		assertFalse(GlobalVar.isMiFi);
		synchronized (device) {
			device.garbage = false;
			device.failing = true;
		}
		check();
		assertTrue(failed);
	}

	@Test
	public void anInnerVersionWithoutItsCodeStillCompletesTheCheck() throws Exception {
		synchronized (device) {
			device.innerVersion = "V1";
		}
		check();
		assertNotNull(reply);
		assertFalse(FuncSupport.isPlatform1202);
	}

	@Test
	public void withoutASupportListTheInnerVersionStoredBeforeDecides() throws Exception {
		check();
		FuncSupport.speedTestSupport = FuncSupport.fluxSetSupport = false;
		synchronized (device) {
			device.hasSupportList = false;
		}
		check();
		assertTrue(failed);
		// the version rules: a 681 has every feature, the speed test too
		waitFor(() -> FuncSupport.speedTestSupport);
		assertTrue(FuncSupport.fluxSetSupport && FuncSupport.supportUpdate);
	}
}
