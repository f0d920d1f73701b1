package com.rallevia.wifihotspot2.middleControl;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rallevia.wifihotspot2.server.VendorServer;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowControlManagerTest {
	private static VendorServer server;

	@BeforeClass
	public static void startServer() {
		server = VendorServer.start();
	}

	/** flowLimit.jsp's domains are kept as "domainsign"; without an answer the strategy fails and they stay. */
	@Test
	public void strategyKeepsTheServersDomains() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		server.limitedDomains.add("video.example.com");
		server.limitedDomains.add("apps.example.com");
		assertEquals(1, new FlowControlManager(context).getFlowControlStrategy());
		assertEquals("video.example.com,apps.example.com", SharedPreferencesTool.readStrConfig("domainsign", context));

		server.stop();
		assertEquals(-1, new FlowControlManager(context).getFlowControlStrategy());
		assertEquals("video.example.com,apps.example.com", SharedPreferencesTool.readStrConfig("domainsign", context));
	}
}
