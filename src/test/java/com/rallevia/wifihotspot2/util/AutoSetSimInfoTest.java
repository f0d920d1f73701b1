package com.rallevia.wifihotspot2.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.rallevia.wifihotspot2.module.mifimanager.FlowRelative;
import com.rallevia.wifihotspot2.server.VendorServer;
import com.rallevia.wifihotspot2.standin.MiFiDevice;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SIM's province from its SMS centre (SDK device), asked of the vendor server's flowset.jsp. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoSetSimInfoTest {

	private static VendorServer server;
	private final MiFiDevice device = MiFiDevice.get();

	@BeforeClass
	public static void standIn() {
		server = VendorServer.start();
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop();
	}

	@Test
	public void provinceFollowsTheSmsCentreUnlessChosen() {
		Context context = RuntimeEnvironment.getApplication();
		FlowRelative flowRelative = new FlowRelative(context);
		AutoSetSimInfo simInfo = new AutoSetSimInfo(context);
		SharedPreferencesTool.writeStrConfig("ISP_name", "CMCC", context);
		setSmsc("+8613800270500");
		locate(simInfo, flowRelative, 17);
		assertEquals("湖北", flowRelative.getFlowQuerySmsContent().province);
		assertEquals(FlowRelative.CMCC_DEFAULT_SIM_CLASS_INDEX, flowRelative.getSimClassIndex());

		// a province the user chose stays
		simInfo.saveManualSetSimLocationState(true);
		flowRelative.saveSimLocationIndex(20);
		setSmsc("+8613800100500");
		locate(simInfo, flowRelative, 20);

		// another operator's SIM is located again, with that operator's default class
		SharedPreferencesTool.writeStrConfig("ISP_name", "UNICOM", context);
		locate(simInfo, flowRelative, 0);
		assertEquals("北京", flowRelative.getFlowQuerySmsContent().province);
		assertEquals(FlowRelative.OTHER_DEFAULT_SIM_CLASS_INDEX, flowRelative.getSimClassIndex());
	}

	private void setSmsc(String smsc) {
		synchronized (device) {
			device.smsc = smsc;
		}
	}

	/** The lookup the device service starts (startAutoSetSimLocation runs it on a thread). */
	private static void locate(AutoSetSimInfo simInfo, FlowRelative flowRelative, int expected) {
		simInfo.setSimLocation();
		assertEquals(expected, flowRelative.getSimLocationIndex());
	}
}
