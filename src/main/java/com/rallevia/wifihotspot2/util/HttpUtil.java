package com.rallevia.wifihotspot2.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 与服务器交互的HTTP请求
 */
public class HttpUtil {

	private static final int TIMEOUT = 60 * 1000;

	/** Posts the map as a UTF-8 form; the body as UTF-8, or "-1" when the answer is not 200. */
	public static String postRequest(String url, Map<String, String> params) throws Exception {
		HttpPost post = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIMEOUT);
		client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, TIMEOUT);
		HttpResponse response = client.execute(post);
		if (response.getStatusLine().getStatusCode() == 200) {
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		return "-1";
	}

	/** The whole body of a GET with its line breaks removed, or "" on any failure. */
	public static String requestByGet(String urlStr, int timeoutMs) {
		StringBuffer sb = new StringBuffer();
		try {
			HttpURLConnection uc = (HttpURLConnection) new URL(urlStr).openConnection();
			uc.setConnectTimeout(timeoutMs);
			uc.setReadTimeout(timeoutMs);
			uc.setRequestMethod("GET");
			BufferedReader br = new BufferedReader(new InputStreamReader(uc.getInputStream(), "UTF-8"));
			String s;
			while ((s = br.readLine()) != null) {
				sb.append(s);
			}
			br.close();
		} catch (Exception e) {
			Log.e("HttpUtil", e.toString());
			return "";
		}
		return sb.toString();
	}
}
