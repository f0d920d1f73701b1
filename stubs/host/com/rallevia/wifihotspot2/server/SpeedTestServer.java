package com.rallevia.wifihotspot2.server;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the speed-test service (its config, its server list and a test server): a loopback
 * server giving the config with the client's address and place, a list of one test server (itself,
 * at its own place), latency.txt and the random test images, N x N / 64 random bytes each, counting
 * what it sent. start() points the two speed-test settings at it; stop() makes it not answer.
 */
public class SpeedTestServer extends LoopbackServer {
	private static final Pattern IMAGE = Pattern.compile("/speedtest/random(\\d+)x\\1\\.jpg");
	private static SpeedTestServer instance;

	/** Where the test server (and so the client) stands. */
	public volatile double lat, lon;
	/** Bytes of test images sent since the last reset. */
	public final AtomicLong bytesSent = new AtomicLong();

	public static synchronized SpeedTestServer start() {
		if (instance == null) {
			instance = new SpeedTestServer();
			instance.reset();
		}
		String base = instance.open();
		System.setProperty("wifihotspot.speedtest", base);
		System.setProperty("wifihotspot.speedtest.servers", base);
		return instance;
	}

	public void reset() {
		lat = 30.59;
		lon = 114.30;
		bytesSent.set(0);
	}

	@Override
	protected boolean answer(HttpExchange ex, String path, Map<String, String> params, String body) throws Exception {
		String place = "lat=\"" + lat + "\" lon=\"" + lon + "\"";
		Matcher image = IMAGE.matcher(path);
		if (path.equals("/speedtest-config.php")) {
			reply(ex, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><settings><client ip=\""
					+ ex.getRemoteAddress().getAddress().getHostAddress() + "\" " + place + " isp=\"loopback\"/></settings>");
		} else if (path.equals("/speedtest-servers-static.php")) {
			String url = base() + "/speedtest/upload.php";
			reply(ex, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><settings><servers><server url=\"" + url
					+ "\" url2=\"" + url + "\" " + place + " name=\"loopback\" country=\"China\" cc=\"CN\" sponsor=\"stand-in\" id=\"1\"/>"
					+ "</servers></settings>");
		} else if (path.equals("/speedtest/latency.txt")) {
			reply(ex, "text/plain", "test=test\n");
		} else if (image.matches()) {
			int n = Integer.parseInt(image.group(1));
			byte[] bytes = new byte[n * n / 64];
			new Random(n).nextBytes(bytes);
			reply(ex, 200, "image/jpeg", bytes);
			bytesSent.addAndGet("HEAD".equals(ex.getRequestMethod()) ? 0 : bytes.length);
		} else {
			return false;
		}
		return true;
	}
}
