package com.rallevia.wifihotspot2.middleControl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.rallevia.wifihotspot2.util.FlowTestSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data-package settings and SMS of the flow screens, on the SDK path. */
@RunWith(RobolectricTestRunner.class)
public class WiFiFlowReqTest {

	private final MiFiDevice device = MiFiDevice.get();
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void packageUsedFlowAndSmsGoThroughTheSdk() throws Exception {
		SharedPreferencesTool.writeStrConfig("supportSdk", GlobalVar.SUPPORT_SDK, app);
		SharedPreferencesTool.writeStrConfig("payment_day", "15", app);
		WiFiFlowReq req = new WiFiFlowReq(app);

		req.setFlowPackageRequest(2048);
		waitForCommand("set_flow_package_success");
		req.setUsedFlowRequest(-1024);
		waitForCommand("set_used_flow_success");
		synchronized (device) {
			assertEquals(2048, device.paymentPackage);
			assertEquals(15, device.paymentDay);
			assertEquals(1024, device.rxByteAll + device.txByteAll);
		}

		req.sendSmsRequest(0, "10086", "CXLL");
		waitForCommand("send_sms_success");
		synchronized (device) {
			assertEquals("CXLL", device.sent.get(device.sent.size() - 1)[1]);
			device.wanConnected = false;
		}
		req.sendSmsRequest(0, "10086", "CXLL");
		waitForCommand("send_sms_fail");
	}

	/** Waits for the service command the request sends (BaseReceiver turns it into the screens' action). */
	private void waitForCommand(final String command) throws Exception {
		FlowTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i : shadowOf(app).getBroadcastIntents())
					if (command.equals(i.getStringExtra(GlobalVar.BroadcastCommand)))
						return true;
				return false;
			}
		});
	}
}
