package com.rallevia.wifihotspot2.util.actionlog;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.rallevia.wifihotspot2.server.VendorServer;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionTransmitterTest {
	private static VendorServer server;

	@BeforeClass
	public static void startServer() {
		server = VendorServer.start();
	}

	private void transmit(Context context) throws InterruptedException {
		ActionTransmitter transmitter = new ActionTransmitter(context);
		transmitter.start();
		transmitter.join(10000);
	}

	/** 记下的操作发给服务器; 服务器收下后删除, 发不出去时保留到下次 */
	@Test
	public void keptActionsAreSentThenDropped() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ActionLog.log(context, 7);
		ActionLog.log(context, 14);

		server.stop();
		transmit(context);
		assertEquals(2, ActionLog.getRecords(context).size());

		VendorServer.start();
		transmit(context);
		assertEquals(1, server.appInfos.size());
		JSONArray actions = server.appInfos.get(0).getJSONArray("actions");
		assertEquals(7, actions.getJSONObject(0).getInt("code"));
		assertEquals(14, actions.getJSONObject(1).getInt("code"));
		assertEquals(0, ActionLog.getRecords(context).size());

		transmit(context);
		assertEquals(1, server.appInfos.size());
	}
}
