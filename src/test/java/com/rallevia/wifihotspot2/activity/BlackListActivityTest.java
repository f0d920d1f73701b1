package com.rallevia.wifihotspot2.activity;

import static com.rallevia.wifihotspot2.activity.Screens.ok;
import static com.rallevia.wifihotspot2.activity.Screens.text;
import static com.rallevia.wifihotspot2.activity.Screens.toast;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.MacDbManager;
import com.rallevia.wifihotspot2.middleControl.BlackListManager;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.Phone;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HTTP path's client screen: the device's clients, its black list, and a failure shown. */
@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {

	static final String PHONE = Phone.MAC, LAPTOP = "10:C5:95:00:00:02", ANDROID = "28:6E:D4:00:00:01";
	private final MiFiDevice device = MiFiDevice.get();

	@Before
	public void startDevice() throws Exception {
		Screens.device();
		Phone.joinMiFi(RuntimeEnvironment.getApplication());
		// the launcher copies the vendor table out of the assets
		MacDbManager macDb = new MacDbManager(RuntimeEnvironment.getApplication());
		macDb.openDataBase();
		macDb.closeDatabse();
	}

	@After
	public void healthy() {
		device.failing = false;
	}

	@Test
	public void listsBlocksUnblocksAndShowsAFailure() throws Exception {
		BlackListActivity screen = Robolectric.setupActivity(BlackListActivity.class);
		final ListAdapter current = list(screen, "fragment1");
		waitFor(() -> current.getCount() == 3); // the USB client is left out
		assertEquals(PHONE, mac(current, 0));
		// the phone's own row offers no block button
		assertNull(row(current, 0).findViewById(R.id.add_blacklist_button));

		row(current, position(current, LAPTOP)).findViewById(R.id.add_blacklist_button).performClick();
		ok();
		waitFor(() -> device.station(device.blackList, LAPTOP) != null && text(R.string.add_success).equals(toast()));
		assertNull(device.station(device.clients, LAPTOP));

		((android.support.v4.view.ViewPager) screen.findViewById(R.id.blacklist_viewPager)).setCurrentItem(2);
		final ListAdapter black = list(screen, "fragment3");
		waitFor(() -> black.getCount() == 1);
		row(black, 0).findViewById(R.id.del_blacklist_button).performClick();
		ok();
		// the history page shows each row's connect time: only the device's list may fill it
		for (Map<String, Object> item : BlackListManager.get(screen).mHistoryList)
			assertNotNull(item.get("time"));
		waitFor(() -> device.blackList.isEmpty() && text(R.string.remove_success).equals(toast()));

		device.failing = true;
		row(current, position(current, ANDROID)).findViewById(R.id.add_blacklist_button).performClick();
		ok();
		waitFor(() -> text(R.string.add_fail).equals(toast()));
		assertNull(device.station(device.blackList, ANDROID));
	}

	static ListAdapter list(Object screen, String field) throws Exception {
		Field f = screen.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return ((ListFragment) f.get(screen)).getListAdapter();
	}

	static View row(ListAdapter list, int position) {
		return list.getView(position, null, null);
	}

	static String mac(ListAdapter list, int position) {
		return (String) ((Map<?, ?>) list.getItem(position)).get("mac");
	}

	static int position(ListAdapter list, String mac) {
		for (int i = 0; i < list.getCount(); i++)
			if (mac.equals(mac(list, i)))
				return i;
		throw new AssertionError(mac + " not listed");
	}
}
