package com.rallevia.wifihotspot2.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared part of the outside servers' stand-ins (VendorServer, SpeedTestServer): a JDK HttpServer
 * on 127.0.0.1, on a free port the first time and on the same port when a test starts it again
 * after stop(), so the address settings stay right. It parses the query and a form body into
 * parameters and hands each request to answer().
 */
abstract class LoopbackServer implements HttpHandler {
	private HttpServer server;
	private int port;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, getClass().getSimpleName());
		t.setDaemon(true);
		return t;
	});

	/** Serves (again) and gives the base address, http://127.0.0.1:PORT. */
	synchronized String open() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			port = server.getAddress().getPort();
			server.createContext("/", this);
			server.setExecutor(pool);
			server.start();
		}
		return base();
	}

	/** Stops answering: connections are refused until start() is called again. */
	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public String base() {
		return "http://127.0.0.1:" + port;
	}

	/** Answers one request; false when there is no such page (404). */
	protected abstract boolean answer(HttpExchange ex, String path, Map<String, String> params, String body)
			throws Exception;

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> params = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), params);
			String body = new String(read(ex.getRequestBody()), "UTF-8");
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("x-www-form-urlencoded")) {
				parse(body, params);
			}
			if (!answer(ex, ex.getRequestURI().getPath(), params, body)) {
				reply(ex, 404, "text/plain", "no such page".getBytes("UTF-8"));
			}
		} catch (Exception e) {
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	static void parse(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			into.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Sends the answer with its length (the JDK server adds the Date header the app's clock reads). */
	static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	static void reply(HttpExchange ex, String type, String body) throws IOException {
		reply(ex, 200, type + "; charset=UTF-8", body.getBytes("UTF-8"));
	}
}
