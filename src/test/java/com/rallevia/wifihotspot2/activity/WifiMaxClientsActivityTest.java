package com.rallevia.wifihotspot2.activity;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.standin.MiFiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The More page's max clients: the device's value is shown, a pick from 1 to 10 is set on it. */
@RunWith(RobolectricTestRunner.class)
public class WifiMaxClientsActivityTest {

	private final MiFiDevice device = MiFiDevice.get();

	@Before
	public void startDevice() throws Exception {
		Screens.device();
	}

	@Test
	public void pickedValueReachesTheDevice() throws Exception {
		synchronized (device) {
			device.maxClients = 7;
		}
		WifiMaxClientsActivity screen = Robolectric.setupActivity(WifiMaxClientsActivity.class);
		final Button spinner = (Button) screen.findViewById(R.id.max_clients_spinner);
		waitFor(() -> "7".equals(spinner.getText().toString()));

		spinner.performClick();
		ListView list = (ListView) screen.findViewById(R.id.spinner_list_view);
		assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
		assertEquals(10, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(View.GONE, ((View) list.getParent()).getVisibility());
		assertEquals("3", spinner.getText().toString());
		waitFor(() -> spinner.isClickable());
		assertEquals(3, device.maxClients);
		assertEquals("3", spinner.getText().toString());
		assertTrue(spinner.isClickable());
	}
}
