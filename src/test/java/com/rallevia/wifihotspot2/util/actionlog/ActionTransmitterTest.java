package com.rallevia.wifihotspot2.util.actionlog;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionTransmitterTest {
	private static HttpServer server;
	/** 服务器收到的最近一次请求体, 以及它的回答 */
	static volatile String received;
	static volatile String answer;

	@BeforeClass
	public static void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/hsworkweb/getActionLog", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				InputStream is = exchange.getRequestBody();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) > 0) {
					bos.write(buf, 0, len);
				}
				received = bos.toString("UTF-8");
				byte[] resp = answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, resp.length);
				OutputStream os = exchange.getResponseBody();
				os.write(resp);
				os.close();
			}
		});
		server.start();
		System.setProperty("wifihotspot.server8080", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private void transmit(Context context) throws InterruptedException {
		ActionTransmitter transmitter = new ActionTransmitter(context);
		transmitter.start();
		transmitter.join(10000);
	}

	/** 记下的操作发给服务器; 服务器收下(success 0)后删除, 拒收时保留到下次 */
	@Test
	public void keptActionsAreSentThenDropped() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ActionLog.log(context, 7);
		ActionLog.log(context, 14);

		answer = "{\"success\":1}";
		transmit(context);
		JSONArray actions = new JSONObject(received).getJSONArray("actions");
		assertEquals(2, actions.length());
		assertEquals(2, ActionLog.getRecords(context).size());

		answer = "{\"success\":0}";
		received = null;
		transmit(context);
		actions = new JSONObject(received).getJSONArray("actions");
		assertEquals(7, actions.getJSONObject(0).getInt("code"));
		assertEquals(14, actions.getJSONObject(1).getInt("code"));
		assertEquals(0, ActionLog.getRecords(context).size());

		received = null;
		transmit(context);
		assertEquals(null, received);
	}
}
