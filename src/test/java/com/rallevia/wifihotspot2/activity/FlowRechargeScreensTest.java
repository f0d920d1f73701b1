package com.rallevia.wifihotspot2.activity;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.service.HojyGetDeviceInfo;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.Phone;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Add-on data packages ordered by SMS through the device, and the operator's replies about them. */
@RunWith(RobolectricTestRunner.class)
public class FlowRechargeScreensTest {
	private final MiFiDevice device = MiFiDevice.get();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void chinaMobileInGuangdong() throws Exception {
		Screens.device();
		synchronized (device) {
			device.ispName = "CMCC";
			device.sent.clear();
		}
		SharedPreferencesTool.writeStrConfig("ISP_name", "CMCC", app);
		SharedPreferencesTool.writeStrConfig("sim_status", "0", app);
		// the province chosen in the SIM settings: 广东
		SharedPreferencesTool.writeStrConfig("sim_location_index", "20", app);
	}

	@Test
	public void aPackageIsOrderedByTheDeviceAndTheButtonsComeBack() throws Exception {
		FlowRechargeActivity page = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
		assertTrue(((TextView) page.findViewById(R.id.location)).getText().toString().endsWith("广东"));
		final ListView list = (ListView) page.findViewById(R.id.listView_flow_recharge);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getChildCount());
		list.getChildAt(1).findViewById(R.id.btn_flowrecharge_banli).performClick();
		Screens.ok();
		final String[] order = { "10086", app.getResources().getStringArray(R.array.flow_recharge_guangdong_50)[3] };
		waitFor(() -> {
			synchronized (device) {
				return device.sent.size() == 1 && Arrays.equals(order, device.sent.get(0));
			}
		});
		View other = list.getChildAt(0).findViewById(R.id.btn_flowrecharge_banli);
		assertFalse(other.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(other.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(list.getChildAt(0).findViewById(R.id.btn_flowrecharge_banli).isClickable());
		assertTrue(list.getChildAt(1).findViewById(R.id.btn_flowrecharge_banli).isClickable());
	}

	@Test
	public void theRecordsShowTheOperatorsRepliesFromTheInbox() throws Exception {
		FlowRechargeRecordActivity records = Robolectric.buildActivity(FlowRechargeRecordActivity.class).setup().get();
		final ListView list = (ListView) records.findViewById(R.id.msg_listView);
		assertEquals(0, list.getAdapter().getCount());
		device.receiveSms("10086", "您已成功办理50元流量叠加包，当月有效。");
		Phone.joinMiFi(app);
		ServiceController<HojyGetDeviceInfo> service = Robolectric.buildService(HojyGetDeviceInfo.class).create();
		waitFor(() -> list.getAdapter().getCount() == 1);
		service.destroy();
		assertEquals(View.INVISIBLE, records.findViewById(R.id.msg_noMsgTip).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(0);
		assertEquals("10086", ((TextView) row.findViewById(R.id.msg_from)).getText().toString());
		assertEquals("您已成功办理50元流量叠加包，当月有效。", ((TextView) row.findViewById(R.id.msg_content)).getText().toString());
	}
}
