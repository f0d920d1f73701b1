package com.rallevia.wifihotspot2.activity.factoryVersion;

import static com.rallevia.wifihotspot2.activity.Screens.dialogMessage;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.server.VendorServer;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.MiFiSdkFront;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The factory build's purchase records and their use on the device: the server's and the device's yes first. */
@RunWith(RobolectricTestRunner.class)
public class FactoryPayScreensTest {
	private static final String USER = "13512345678";
	private static VendorServer server;
	private final MiFiDevice device = MiFiDevice.get();
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		server = VendorServer.start();
	}

	@Before
	public void onTheDevice() {
		server.reset();
		SharedPreferencesTool.writeStrConfig("userName", USER, app);
		SharedPreferencesTool.writeStrConfig("payment_package", "1024", app);
		GlobalVar.isWiFiNetSave = true;
		GlobalVar.isMiFi = true;
		synchronized (device) {
			device.paymentPackage = 1024;
		}
	}

	@After
	public void refuseAgain() {
		MiFiSdkFront.authSerial = null;
	}

	private ListView records(final boolean filled) throws Exception {
		FactoryPayInfoActivity page = Robolectric.buildActivity(FactoryPayInfoActivity.class).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.fac_pay_list);
		waitFor(() -> page.findViewById(filled ? R.id.fac_pay_list : R.id.fac_no_data).getVisibility() == View.VISIBLE
				&& (list.getAdapter() != null) == filled);
		return list;
	}

	/** Taps the row's button, agrees, and waits for PayTask's last word. */
	private String apply(ListView list) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(R.id.fac_user_setting).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		final String[] said = new String[1];
		waitFor(() -> {
			// the wait dialog on top has no message view
			said[0] = ShadowDialog.getLatestDialog().findViewById(R.id.message) == null ? "" : dialogMessage();
			return said[0].startsWith("恭喜") || said[0].startsWith("对不起") || said[0].endsWith("失败！");
		});
		return said[0];
	}

	@Test
	public void unpaidThereIsNothingToApply() throws Exception {
		assertNull(records(false).getAdapter());
	}

	@Test
	public void aPaidRecordIsAppliedToTheDevicesPackage() throws Exception {
		String sequence = server.markPaid(USER, "1G上网流量宝", 1024L * 1024 * 1024);
		MiFiSdkFront.authSerial = 0L;
		assertEquals("恭喜您充值成功", apply(records(true)));
		assertEquals(2048, device.paymentPackage);
		// the server took the record as used: applying it again is refused there
		assertEquals("1", ((FacPayInfo) records(true).getAdapter().getItem(0)).getUseState());
		assertEquals(sequence, ((FacPayInfo) records(true).getAdapter().getItem(0)).getSequence());
	}

	@Test
	public void aRefusedSerialStopsTheApply() throws Exception {
		server.markPaid(USER, "1G上网流量宝", 1024L * 1024 * 1024);
		assertEquals("对不起，校验订单失败！", apply(records(true)));
		assertEquals(1024, device.paymentPackage);
		assertEquals("0", ((FacPayInfo) records(true).getAdapter().getItem(0)).getUseState());
	}
}
