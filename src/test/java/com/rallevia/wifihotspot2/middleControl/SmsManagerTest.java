package com.rallevia.wifihotspot2.middleControl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFi;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.MiFiHttpFront;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsManagerTest {

	private static MiFiHttpFront front;

	@BeforeClass
	public static void startDevice() throws Exception {
		front = MiFiHttpFront.start();
	}

	@AfterClass
	public static void stopDevice() {
		front.stop();
	}

	/** The HTTP path sends a PDU whose user-data length covers the whole text. */
	@Test
	public void aMessageSentThroughTheDeviceArrivesWhole() {
		MiFiDevice device = MiFiDevice.get();
		String text = "查询本月已用流量和剩余流量，回复1";
		SmsManager manager = new SmsManager(RuntimeEnvironment.getApplication());

		assertEquals(0, manager.sendSmsSync(ExIHuayuMiFi.OPERATOR_CMCC, "10086", text));
		synchronized (device) {
			assertArrayEquals(new String[] { "10086", text }, device.sent.get(device.sent.size() - 1));
		}
	}
}
