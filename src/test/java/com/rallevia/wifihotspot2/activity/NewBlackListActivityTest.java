package com.rallevia.wifihotspot2.activity;

import static com.rallevia.wifihotspot2.activity.BlackListActivityTest.ANDROID;
import static com.rallevia.wifihotspot2.activity.BlackListActivityTest.LAPTOP;
import static com.rallevia.wifihotspot2.activity.BlackListActivityTest.PHONE;
import static com.rallevia.wifihotspot2.activity.BlackListActivityTest.list;
import static com.rallevia.wifihotspot2.activity.BlackListActivityTest.mac;
import static com.rallevia.wifihotspot2.activity.BlackListActivityTest.position;
import static com.rallevia.wifihotspot2.activity.BlackListActivityTest.row;
import static com.rallevia.wifihotspot2.activity.Screens.ok;
import static com.rallevia.wifihotspot2.activity.Screens.text;
import static com.rallevia.wifihotspot2.activity.Screens.toast;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.MacDbManager;
import com.rallevia.wifihotspot2.middleControl.NewBlackListManager;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.MiFiDevice.Station;
import com.rallevia.wifihotspot2.standin.Phone;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The SDK path's client screen: the device's clients, its black list and history, a failure shown. */
@RunWith(RobolectricTestRunner.class)
public class NewBlackListActivityTest {

	private final MiFiDevice device = MiFiDevice.get();
	private ActivityController<NewBlackListActivity> controller;

	@After
	public void healthy() {
		device.failing = false;
		if (controller != null)
			controller.pause(); // stops the screen's poll
	}

	@Before
	public void onTheDevice() {
		Application app = RuntimeEnvironment.getApplication();
		Phone.joinMiFi(app);
		GlobalVar.isWiFiNetSave = true;
		GlobalVar.isMiFi = true;
		SharedPreferencesTool.writeStrConfig("supportSdk", GlobalVar.SUPPORT_SDK, app);
		MacDbManager macDb = new MacDbManager(app);
		macDb.openDataBase();
		macDb.closeDatabse();
	}

	@Test
	public void listsBlocksUnblocksClearsHistoryAndShowsAFailure() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(NewBlackListActivity.class).setup();
		NewBlackListActivity screen = controller.get();
		final ListAdapter current = list(screen, "fragment1"), history = list(screen, "fragment2");
		waitFor(() -> current.getCount() == 3 && history.getCount() > 0); // the USB client is left out
		assertEquals(PHONE, mac(current, 0));

		// the phone's history row has a block button, but the phone is not blocked
		row(history, position(history, PHONE)).findViewById(R.id.add_history_blacklist_button).performClick();
		ok();
		row(current, position(current, LAPTOP)).findViewById(R.id.add_blacklist_button).performClick();
		ok();
		waitFor(() -> device.station(device.blackList, LAPTOP) != null && text(R.string.add_success).equals(toast()));
		assertNull(device.station(device.clients, LAPTOP));
		assertNull(device.station(device.blackList, PHONE));

		ViewPager pager = (ViewPager) screen.findViewById(R.id.blacklist_viewPager);
		pager.setCurrentItem(2);
		final ListAdapter black = list(screen, "fragment3");
		waitFor(() -> black.getCount() == 1);
		row(black, 0).findViewById(R.id.del_blacklist_button).performClick();
		ok();
		waitFor(() -> device.blackList.isEmpty());

		pager.setCurrentItem(1);
		screen.findViewById(R.id.btn_clear_history).performClick();
		ok();
		assertTrue(device.history.isEmpty());
		assertEquals(0, history.getCount());
		assertTrue(NewBlackListManager.get(app).mHistoryList.isEmpty());

		pager.setCurrentItem(0);
		device.failing = true;
		row(current, position(current, ANDROID)).findViewById(R.id.add_blacklist_button).performClick();
		ok();
		waitFor(() -> text(R.string.add_fail).equals(toast()));
		assertNull(device.station(device.blackList, ANDROID));
	}

	@Test
	public void theListsLoadWithNoClientOnline() throws Exception {
		List<Station> online;
		synchronized (device) {
			online = new ArrayList<Station>(device.clients);
			device.clients.clear();
		}
		try {
			controller = Robolectric.buildActivity(NewBlackListActivity.class).setup();
			NewBlackListActivity screen = controller.get();
			final Dialog wait = ShadowDialog.getLatestDialog(); // shown on resume
			waitFor(() -> !wait.isShowing()); // only a finished query closes it
			assertEquals(0, list(screen, "fragment1").getCount());
		} finally {
			synchronized (device) {
				device.clients.addAll(online);
			}
		}
	}
}
