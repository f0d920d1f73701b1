/*
 * Sends GET and POST requests on background daemon threads and reports each outcome to an
 * HttpRequestListener together with a label string. Public overloads pack a URI, a label, an
 * optional XML body and a listener into an Object array. The httpGet and httpPost dispatchers
 * sleep for the delay on a new thread, then call asyncHttpGet or asyncHttpPost, which build the
 * request, get a fresh client from getThreadSafeClient and run it. A 200 status goes to
 * requestFinished; any other status, or a failure, goes to requestFailed. Repeating requests run
 * on named SafeThread loops kept in the shared threadPool map until stopSchedule removes them,
 * while syncHttpPost blocks the caller instead.
 */
package com.rallevia.wifihotspot2.util.http;

import android.util.Log;

import com.rallevia.wifihotspot2.data.GlobalVar;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpSocket {
	/**
	 * Both prefixes are read from GlobalVar.HTTPUri once, at class initialisation. Callers append
	 * a file name unencoded as the value of the file parameter.
	 */
	private static String HTTP_GET = GlobalVar.HTTPUri + "xml_action.cgi?method=get&module=duster&file=";
	private static String HTTP_SET = GlobalVar.HTTPUri + "xml_action.cgi?method=set&module=duster&file=";
	private static final String CHARSET = "UTF-8";
	/**
	 * Overwritten by every getThreadSafeClient call, which returns the new value; no request
	 * reuses an earlier client.
	 */
	private static HttpClient customerHttpClient = null;
	/**
	 * Schedule names are unique keys: scheduling under an existing name stops and removes the old
	 * loop before the new one is put.
	 */
	static Map<String, SafeThread> threadPool = new HashMap<String, SafeThread>();
	/**
	 * One shared response with status 500, reason "time out." and a null protocol version. It is
	 * the starting value of each async request, so listeners get requestFailed with it when the
	 * network flag is off or execute throws.
	 */
	private static final HttpResponse default_response = new BasicHttpResponse(
			new StatusLine() {
				@Override
				public ProtocolVersion getProtocolVersion() {
					return null;
				}

				@Override
				public int getStatusCode() {
					return 500;
				}

				@Override
				public String getReasonPhrase() {
					return "time out.";
				}
			});

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private HttpSocket() {
		customerHttpClient = null;
	}

	/**
	 * prams must hold the URI, a label and a listener, in that order; the label is passed back to
	 * the listener as scheduleName.
	 */
	private static boolean asyncHttpGet(Object[] prams,
			Map<String, String> param) {
		Log.d("asyncHttpGet", "int the function asyncHttpGet");
		boolean flag = false;
		// Fewer than three elements, or wrong types below, return false without calling any
		// listener.
		if (prams == null || prams.length < 3) {
			Log.d("asyncHttpGet error:",
					"param == null|| prams.length <3");
			return flag;
		}
		String requesturi, userAgent;

		if (prams[0] instanceof String && prams[1] instanceof String
				&& prams[2] instanceof HttpRequestListener) {
			requesturi = String.valueOf(prams[0]);
		} else {
			Log.d("asyncHttpGet error:",
					"param not right instanceof someone.");
			return flag;
		}
		/* 没有请求参数。直接发。 */
		if (param != null) {
			Set<String> set = param.keySet();
			Iterator<String> iterator = set.iterator();
			String p_key;
			String p_value;
			// Query pairs are URL encoded before they are appended, and keys that are null or empty
			// are skipped. Example: "a?x" with {k:v} gives "a?x&k=v"; "a" gives "a?k=v". The pair
			// order follows HashMap iteration, which is unspecified.
			if (!requesturi.contains("?"))
				requesturi += '?';
			while (iterator.hasNext()) {
				p_key = iterator.next();
				p_value = param.get(p_key);
				if (p_key == null || p_key.equals(""))
					continue;
				if (!requesturi.endsWith("?"))
					requesturi += "&";
				// Each pair is form-encoded on its own, so a value "a b" is appended as "a+b".
				List<NameValuePair> pair = new ArrayList<NameValuePair>();
				pair.add(new BasicNameValuePair(p_key, p_value == null ? "" : p_value));
				requesturi += URLEncodedUtils.format(pair, CHARSET);
			}
		}
		HttpGet httpGet = null;
		HttpClient threadSafeClient = null;
		userAgent = (String) prams[1];
		HttpRequestListener listener = (HttpRequestListener) prams[2];
		HttpResponse response = default_response;
		// When GlobalVar.isWiFiNetSave is false no request is made; the listener gets
		// requestFailed with the default 500 response and false is returned.
		if (!GlobalVar.isWiFiNetSave) {
			if (null != listener)
				listener.requestFailed(response, userAgent);
			return false;
		}
		Log.e(GlobalVar.LogCat,"uriString------------" + requesturi);
		try {
			// A new client with a 10-second read timeout is built for every GET.
			threadSafeClient = getThreadSafeClient(10);
			httpGet = new HttpGet(requesturi);
			response = threadSafeClient.execute(httpGet);
		} catch (Exception e) {
			// Any exception leaves response as the default 500, so the finally block reports a
			// failure.
			e.printStackTrace();
		} finally {
			// With no listener the result is false whatever the status.
			if (null == listener) {
				return flag;
			} else {
				// Only status 200 counts as success; other 2xx codes and redirects go to
				// requestFailed.
				if (response.getStatusLine().getStatusCode() == 200) {
					// 返回码为200.
					flag = true;
					Log.d("HttpSocket OK.GET()", userAgent);
					listener.requestFinished(response, userAgent);
				} else {
					flag = false;
					Log.d("HttpSocket XX.GET()", userAgent);
					listener.requestFailed(response, userAgent);
				}
			}
		}
		return flag;
	}

	/**
	 * Posts the XML in prams[1] to the URI in prams[0]. prams[2] is passed
	 * back to the listener in prams[3]; optional form parameters come from
	 * param.
	 * 
	 * @return true if the response code was 200 and a listener was notified.
	 */
	private static boolean asyncHttpPost(Object[] prams,
			Map<String, String> param, int timeOut) {
		Log.d("asyncHttpPost", "int the function asyncHttpPost");
		boolean flag = false;
		// Fewer than four elements, or a non-String among the first three, return false with no
		// listener call.
		if (prams == null || prams.length < 4) {
			Log.d("asyncHttpPost", "param == null|| prams.length <3");
			return flag;
		}
		String requesturi, userAgent, xml_data_for_set_post;
		if (!(prams[0] instanceof String && prams[1] instanceof String && prams[2] instanceof String)) {
			Log.d("asyncHttpPost", "param not right instanceof someone.");
			return flag;

		}

		requesturi = String.valueOf(prams[0]);
		HttpPost httpPost = new HttpPost(requesturi);
		if (param != null) {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			Set<String> set = param.keySet();
			Iterator<String> iterator = set.iterator();
			String p_key;
			String p_value;
			while (iterator.hasNext()) {
				p_key = iterator.next();
				p_value = param.get(p_key);
				if (p_key == null || p_key.equals(""))
					continue;
				// A null value becomes empty, so {k:null} is sent as "k=".
				p_value = p_value == null ? "" : p_value;
				paramList.add(new BasicNameValuePair(p_key, p_value));
			}

			// The XML body is the entity, so the form parameters go in the query.
			if (paramList.size() > 0) {
				// Example: "u?file=a" with {k:v} becomes "u?file=a&k=v"; a URI without "?" gets
				// "?k=v".
				httpPost.setURI(URI.create(requesturi + (requesturi.contains("?") ? "&" : "?")
						+ URLEncodedUtils.format(paramList, CHARSET)));
			}
		}
		HttpClient threadSafeClient = null;
		userAgent = (String) prams[2];
		HttpRequestListener listener = (HttpRequestListener) prams[3];
		// Starts as the shared 500 response, so a failed execute still reaches requestFailed.
		HttpResponse response = default_response;
		xml_data_for_set_post = (String) prams[1];
		try {

			StringEntity param_entity = new StringEntity(
					xml_data_for_set_post, CHARSET);
			httpPost.setEntity(param_entity);
			// Declares UTF-8 XML, matching the charset used to encode the entity above.
			httpPost.setHeader("Content-Type", "text/xml;charset="
					+ CHARSET);

			// timeOut is in seconds and becomes the socket read timeout.
			threadSafeClient = getThreadSafeClient(timeOut);
			response = threadSafeClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null == listener) {
				Log.d("HttpSocket", "listener is null");
				return flag;
			} else {
				if (response.getStatusLine().getStatusCode() == 200) {
					// 返回码为200.
					flag = true;
					Log.d("HttpSocket OK.POST()", userAgent);
					listener.requestFinished(response, userAgent);
				} else {
					flag = false;
					Log.d("HttpSocket XX.POST()", userAgent);
					listener.requestFailed(response, userAgent);
				}

			}
		}
		return flag;
	}

	/**
	 * 得到线程安全的HttpClient
	 */
	private static final HttpClient getThreadSafeClient(int timeOut) {

		// Each call builds a new connection manager and client, so the five-connections-per-route
		// limit applies only within that one client.
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, CHARSET);
		// With Expect: 100-continue off, the body is sent with the headers instead of waiting for
		// an interim reply.
		HttpProtocolParams.setUseExpectContinue(params, false);

		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(5);
		// 设置每个路由器的最大连接数
		// 参数接收一个ConnPerRouteBean
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

		// Connecting may take up to 5 seconds; waiting for data may take timeOut seconds, so 10
		// gives 10000 ms.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, timeOut * 1000);
		SchemeRegistry schReg = new SchemeRegistry();
		// Only plain http is registered, so this client cannot execute an https URI.
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);
		customerHttpClient = null;
		customerHttpClient = new DefaultHttpClient(conMgr, params);

		return customerHttpClient;

	}

	/**
	 * stuff all the passing value to the new httpGet(). <br>
	 */
	public static void httpGet(Object[] prams, long delay) {
		// Sends one GET with no extra query parameters after delay ms.
		httpGet(prams, null, delay);
	}

	/**
	 * only care about the filename; the URI is built from HTTP_GET.
	 */
	public static void httpGet(String fileName,
			HttpRequestListener iHttpRequest, long delay) {
		// The file name doubles as the label passed to the listener.
		httpGet(new Object[] { HTTP_GET + fileName, fileName, iHttpRequest },
				delay);
	}

	public static void httpGet(String uri, String userAgent,
			HttpRequestListener iHttpRequest, long delay) {
		httpGet(new Object[] { uri, userAgent, iHttpRequest }, delay);
	}

	public static void httpPost(String fileName, String param,
			HttpRequestListener iHttpRequest, long delay) {
		// fileName is used both in the URI and as the listener label.
		httpPost(new Object[] { HTTP_SET + fileName, param, fileName,
				iHttpRequest }, delay);
	}

	/**
	 * Runs on the calling thread and returns the response only for status 200; any other status or
	 * any exception gives null.
	 */
	public static HttpResponse syncHttpPost(String fileName, String param,
			int timeOut) {
		HttpResponse response = null;
		try {
			HttpPost httpPost = new HttpPost(HTTP_SET + fileName);
			StringEntity stringEntity = new StringEntity(param, CHARSET);
			httpPost.setEntity(stringEntity);
			httpPost.setHeader("Content-Type", "text/xml;charset="
					+ CHARSET);
			HttpClient httpClient = getThreadSafeClient(timeOut);
			response = httpClient.execute(httpPost);
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == 200) {
					return response;
				}
				
			}
			// Non-200 responses are dropped, so callers need only a null check.
			response = null;
		} catch (Exception e) {
			response = null;
			Log.d("syncHttpPost", "e=" + e.toString());
		}
		return response;
	}

	public static void httpPostWithName(String fileName, String userAgent,
			String param, HttpRequestListener iHttpRequest, long delay) {
		// Unlike httpPost with a file name, the label comes from userAgent instead of the file
		// name.
		httpPost(new Object[] { HTTP_SET + fileName, param, userAgent,
				iHttpRequest }, delay);
	}

	/**
	 * requesturi is used as given, without the HTTP_SET prefix.
	 */
	public static void httpPost(String requesturi, String userAgent,
			String param, HttpRequestListener iHttpRequest, long delay) {
		httpPost(new Object[] { requesturi, param, userAgent, iHttpRequest },
				delay);
	}

	public static void httpGet(final Object[] prams,
			final Map<String, String> param, final long delay) {
		// Each call starts its own thread; nothing limits how many run at once.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// An interrupted sleep is only printed, and the request is still sent,
					// possibly early.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				HttpSocket.asyncHttpGet(prams, param);
			}
		});
		// Daemon threads do not keep the JVM alive, so a pending request may be dropped at exit.
		thread.setDaemon(true);
		thread.start();

	}

	public static void httpPost(final Object[] prams, long delay) {
		httpPost(prams, null, delay);
	}

	/**
	 * with timeOut.
	 */
	public static void httpPost(final String fileName, String param,
			HttpRequestListener iHttpRequest, long delay, final int timeOut) {
		// Goes through the four-argument dispatcher so the caller's timeOut, in seconds, replaces
		// the default of 10.
		final Object[] prams = new Object[] { HTTP_SET + fileName, param,
				fileName, iHttpRequest };

		httpPost(prams, null, delay, timeOut);
	}

	public static void httpPost(final Object[] prams,
			final Map<String, String> param, final long delay) {
		// Default read timeout of 10 seconds.
		httpPost(prams, param, delay, 10);
	}

	public static void httpPost(final Object[] prams,
			final Map<String, String> param, final long delay, final int timeOut) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				HttpSocket.asyncHttpPost(prams, param, timeOut);

			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * simple example.
	 */
	public static void scheduleHttpGet(final String filename,
			HttpRequestListener iHttpRequest, long interval) {
		// The file name serves as URI suffix, schedule name and listener label.
		Object[] params = new Object[] { (HTTP_GET + filename), filename,
				iHttpRequest };
		// An empty or null filename makes the inner call throw; it is printed here and no schedule
		// starts.
		try {
			scheduleHttpGet(params, filename, interval);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Repeats the GET every time ms until stopSchedule(scheduleName) is
	 * called. An existing schedule with the same name is replaced.
	 */
	public static void scheduleHttpGet(final Object[] params,
			final String scheduleName, final long time) throws Exception {
		// A null scheduleName throws NullPointerException here instead of the message below.
		if (scheduleName.length() <= 0)
			throw new Exception(
					"scheduleHttpGet. scheduleName cannot be empty!!!.");
		// 当已存在时.删除.加新参数的;
		if (threadPool.containsKey(scheduleName)) {
			// The old loop is stopped before its entry is removed, so the name then refers only to
			// the new loop.
			SafeThread tmp = threadPool.get(scheduleName);
			if (tmp != null)
				tmp.safeStop();
			threadPool.remove(scheduleName);
		}

		SafeThread safeThread = new SafeThread() {
			@Override
			public void run() {
				// needStop is checked only at the top of each round.
				while (!needStop) {
					try {

						Log.d("scheduleHttpGet" + scheduleName, "start.");
						// The first GET is sent at once; later ones follow after time ms plus the
						// duration of the previous request.
						HttpSocket.asyncHttpGet(params, null);
						// An interrupt during the sleep ends the wait early, and the loop
						// re-checks needStop.
						sleep(time);
					} catch (InterruptedException e) {
					}
				}
				Log.d("HttpSocket scheduleHttpGet", "schedule:" + scheduleName
						+ " safeStoped.");
			}
		};
		threadPool.put(scheduleName, safeThread);
		safeThread.setDaemon(true);
		safeThread.start();
	}

	/**
	 * Repeats the POST every time ms until stopSchedule(scheduleName) is
	 * called. The listener may supply new parameters for each loop.
	 */
	public static void scheduleHttpPost(final Object[] params,
			final String scheduleName, final long time,
			final SchedulePostActionListener listener) throws Exception {
		if (scheduleName.length() <= 0)
			throw new Exception(
					"scheduleHttpGet. scheduleName cannot be empty!!!.");
		// 当已存在时.删除.加新参数的;
		if (threadPool.containsKey(scheduleName)) {
			SafeThread tmp = threadPool.get(scheduleName);
			if (tmp != null)
				tmp.safeStop();
			threadPool.remove(scheduleName);
		}

		SafeThread safeThread = new SafeThread() {
			@Override
			public void run() {
				while (!needStop) {
					try {
						// Each round asks the listener for fresh parameters; a null answer falls
						// back to the params given at start.
						Object[] reals_params = params;
						if (null != listener) {
							reals_params = listener.onStartLoop();
							if (reals_params == null)
								reals_params = params;
						}
						Log.d("scheduleHttpPost:" + scheduleName, "start.");
						// Scheduled POSTs always use a 10-second read timeout.
						HttpSocket.asyncHttpPost(reals_params, null, 10);
						sleep(time);
					} catch (InterruptedException e) {
					}
				}
				Log.d("HttpSocket scheduleHttpPost", "schedule:" + scheduleName
						+ " safeStoped.");
			}
		};
		// Registered before start, so stopSchedule can find the loop as soon as this method
		// returns.
		threadPool.put(scheduleName, safeThread);
		safeThread.setDaemon(true);
		safeThread.start();
	}

	public static boolean stopSchedule(String scheduleName) {
		// Returns false for an unknown name; otherwise it stops the loop and forgets the name, so
		// a second call returns false.
		SafeThread safeThread = threadPool.get(scheduleName);
		if (null == safeThread)
			return false;
		safeThread.safeStop();
		threadPool.remove(scheduleName);
		return true;
	}
}
