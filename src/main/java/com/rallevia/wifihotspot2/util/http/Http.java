package com.rallevia.wifihotspot2.util.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

/**
 * Asynchronous GET of para.url with para.param2 as its query; the listener hears the progress, the
 * body or the error on the main looper.
 */
public class Http {

	public interface NetActionListener {
		void onNetProgressChanged(float progress, HttpParameter para);

		void onNetFinished(String retStr, HttpParameter para);

		void onNetError(String errErr, HttpParameter para);
	}

	private static final int TIMEOUT = 10 * 1000;
	private final HttpParameter para;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public Http(HttpParameter para) {
		this.para = para;
	}

	public void get() {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(para.url + query()).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						error("HTTP " + conn.getResponseCode());
						return;
					}
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) != -1) {
						body.write(buf, 0, len);
						if (total > 0) {
							progress(body.size() * 100f / total);
						}
					}
					in.close();
					final String result = body.toString("UTF-8");
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							para.listener.onNetFinished(result, para);
						}
					});
				} catch (Exception e) {
					error(e.toString());
				}
			}
		}.start();
	}

	private String query() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : para.param2.entrySet()) {
			sb.append(sb.length() == 0 ? "?" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private void progress(final float percent) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				para.listener.onNetProgressChanged(percent, para);
			}
		});
	}

	private void error(final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				para.listener.onNetError(message, para);
			}
		});
	}
}
