/*
 * Sends HTTP GET and POST requests on background daemon threads and reports each outcome to an
 * HttpRequestListener. The public overloads pack the url, payload, tag and listener into an Object
 * array. A new thread sleeps for the delay and then runs a blocking worker, which builds a fresh
 * client with the given timeouts for that request. A status of 200 goes to requestFinished; any
 * other status, or no response at all, goes to requestFailed. Scheduled loops repeat one request
 * per name, kept in a static map; scheduling a name again stops the old loop first, and
 * stopSchedule ends a loop.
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

public class HttpSocketWithTimeout {
	/**
	 * Holds the client most recently built by getThreadSafeClientWithTime; every call overwrites
	 * it, and the workers use the returned client rather than this field.
	 */
	private static HttpClient customerHttpClient = null;


	private static final String CHARSET = "UTF-8";

	/**
	 * Built once when the class loads from GlobalVar.HTTPUri; callers append the file name as
	 * given, without encoding.
	 */
	private static String HTTP_GET = GlobalVar.HTTPUri + "xml_action.cgi?method=get&module=duster&file=";
	private static String HTTP_SET = GlobalVar.HTTPUri + "xml_action.cgi?method=set&module=duster&file=";

	// 请求失败时使用的默认响应（状态码500）
	private static final HttpResponse default_response = new BasicHttpResponse(new StatusLine() {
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
	 * 异步方式HttpGet请求
	 * @param fileName	请求的文件名
	 * @param listener	方法执行完毕之后的监听器
	 * @param delay	延迟时间
	 * @param connTimeout	连接超时时间
	 * @param requestTimeout	请求返回超时时间
	 */
	public static void httpGetWithTimeout(String fileName, HttpRequestListener listener, long delay, int connTimeout, int requestTimeout) {
		// The order {url, tag, listener} matches the index checks in asyncHttpGetWithTimeout; for
		// example, fileName "a.xml" yields the url HTTP_GET + "a.xml" and the tag "a.xml".
		Object[] params = new Object[] { HTTP_GET + fileName, fileName, listener };
		httpGetWithTimeout(params, null, delay, connTimeout, requestTimeout);
	}

	/**
	 * 异步方式HttpGet请求
	 * @param url	请求的完整url
	 * @param fileName	请求时的补充信息
	 * @param listener	方法执行完毕之后的监听器
	 * @param delay	延迟时间
	 * @param connTimeout	连接超时时间
	 * @param requestTimeout	请求返回超时时间
	 */
	public static void httpGetWithTimeout(String url, String fileName, HttpRequestListener listener, long delay, int connTimeout, int requestTimeout) {
		Object[] params = new Object[] { url, fileName, listener };
		httpGetWithTimeout(params, null, delay, connTimeout, requestTimeout);
	}

	/**
	 * 异步方式HttpPost请求
	 * @param fileName	请求的文件名
	 * @param xml	post传输的数据
	 * @param listener	方法执行完毕之后的监听器
	 * @param delay	延迟时间
	 * @param connTimeout	连接超时时间
	 * @param requestTimeout	请求返回超时时间
	 */
	public static void httpPostWithTimeout(String fileName, String xml, HttpRequestListener listener, long delay, int connTimeout, int requestTimeout) {
		// POST arrays put the xml at index 1 and the tag at index 2, unlike GET arrays, where the
		// tag is at index 1.
		Object[] params = new Object[] { HTTP_SET + fileName, xml, fileName, listener };
		httpPostWithTimeout(params, null, delay, connTimeout, requestTimeout);
	}

	/**
	 * 异步方式HttpPost请求
	 * @param url	请求的完整url
	 * @param fileName	请求时的补充信息
	 * @param xml	post传输的数据
	 * @param listener	方法执行完毕之后的监听器
	 * @param delay	延迟时间
	 * @param connTimeout	连接超时时间
	 * @param requestTimeout	请求返回超时时间
	 */
	public static void httpPostWithTimeout(String url, String fileName, String xml, HttpRequestListener listener, long delay, int connTimeout,
			int requestTimeout) {
		Object[] params = new Object[] { url, xml, fileName, listener };
		httpPostWithTimeout(params, null, delay, connTimeout, requestTimeout);
	}

	/**
	 * 异步方式HttpPost请求
	 * @param params	请求参数的组合，各项分别表示：{url, xml, userAgent, listener}
	 * @param delay 延迟时间
	 * @param connTime 连接超时时间
	 * @param requestime 请求返回超时时间
	 */
	public static void httpPostWithTimeout(final Object[] params, long delay, int connTime, int requestime) {
		httpPostWithTimeout(params, null, delay, connTime, requestime);
	}

	/**
	 * 异步方式HttpPost请求
	 * @param params	请求参数的组合，各项分别表示：{url, xml, userAgent, listener}
	 * @param extrals	key-value形式的补充信息，作为表单参数
	 * @param delay 延迟时间
	 * @param connTimeout 连接超时时间
	 * @param requestTimeout 请求返回超时时间
	 */
	public static void httpPostWithTimeout(final Object[] params, final Map<String, String> extrals, long delay, final int connTimeout, final int requestTimeout) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The delay is in milliseconds. An interrupt skips the rest of the wait and
					// the request is still sent. A negative delay makes sleep throw, so no request
					// is made.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				asyncHttpPostWithTimeout(params, extrals, connTimeout, requestTimeout);
			}
		});
		// The thread is a daemon and no reference to it is kept, so it cannot keep the process
		// alive and cannot be cancelled.
		thread.setDaemon(true);
		thread.start();
	}

	public static void httpGetWithTimeout(final Object[] prams, long time, int connTime, int requestime) {
		httpGetWithTimeout(prams, null, time, connTime, requestime);
	}

	/**
	 * 异步方式HttpGet请求
	 * @param params	请求参数的组合，各项分别表示：{url, userAgent, listener}
	 * @param extrals	key-value形式的补充信息，会按照key=value的形式补充在url后
	 * @param delay 延迟时间
	 * @param connTimeout 连接超时时间
	 * @param requestTimeout 请求返回超时时间
	 */
	public static void httpGetWithTimeout(final Object[] params, final Map<String, String> extrals, long delay, final int connTimeout, final int requestTimeout) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				asyncHttpGetWithTimeout(params, extrals, connTimeout, requestTimeout);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Returns true only when a listener is present and the status is exactly 200. Malformed params
	 * return false without any callback.
	 */
	private static boolean asyncHttpGetWithTimeout(final Object[] params, final Map<String, String> extrals, int connTimeout, int requestTimeout) {
		Log.d("asyncHttpGet", "int the function asyncHttpGet");

		String url;
		HttpResponse response = null;
		String userAgent;
		HttpRequestListener listener;
		HttpClient client;

		boolean rs = false;

		if (params == null || params.length < 3) {
			Log.d("asyncHttpGet error:", "param == null|| prams.length <3");
			return rs;
		}

		// If any type check fails, the listener is never called and only a log line is written.
		if (params[0] instanceof String && params[1] instanceof String && params[2] instanceof HttpRequestListener) {
			url = String.valueOf(params[0]);

			//设置附加参数
			if (extrals != null) {
				Set<String> keys = extrals.keySet();
				Iterator<String> iterator = keys.iterator();
				if (!url.contains("?")) {
					url += '?';
				}
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = extrals.get(key);
					// Empty or null keys are dropped, while a null value is sent as an empty
					// string, giving "key=".
					if (key == null || key.equals("")) {
						continue;
					}
					// The first pair follows '?' directly; later pairs are joined with '&'. Keys
					// and values are URL encoded before they are appended.
					if (!url.endsWith("?")) {
						url += "&";
					}
					List<NameValuePair> pair = new ArrayList<NameValuePair>();
					pair.add(new BasicNameValuePair(key, value == null ? "" : value));
					url += URLEncodedUtils.format(pair, CHARSET);
				}
			}

			Log.e(GlobalVar.LogCat, "uriString------------" + url);

			HttpGet httpRequest = new HttpGet(url);

			// Index 1 is used only as a tag in the logs and in the listener callbacks.
			userAgent = (String) params[1];

			listener = (HttpRequestListener) params[2];

			// Any exception, including a timeout, leaves response null, which the finally block
			// turns into default_response.
			try {
				//创建client
				client = getThreadSafeClientWithTime(connTimeout, requestTimeout);

				//执行请求
				response = client.execute(httpRequest);


			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Callbacks run on this background thread, not on the caller's thread. Without a
				// listener the result stays false.
				if (listener != null) {
					if (response == null) {
						response = default_response;
					}
					// Only exactly 200 counts as success; for example, 204 or 404 both reach
					// requestFailed.
					if (response.getStatusLine().getStatusCode() == 200) {
						rs = true;
						Log.d("HttpSocket OK.GET()", userAgent);
						listener.requestFinished(response, userAgent);
					} else {
						rs = false;
						Log.d("HttpSocket XX.GET()", userAgent);
						listener.requestFailed(response, userAgent);
					}
				}
			}
		} else {
			Log.d("asyncHttpGet error:", "param not right instanceof someone.");
		}
		return rs;

	}

	/**
	 * Needs four elements: {url, xml, tag, listener}. Index 3 is cast without a type check, so it
	 * must be an HttpRequestListener or null.
	 */
	private static boolean asyncHttpPostWithTimeout(final Object[] params, final Map<String, String> extrals, final int connTime, final int requestTime) {
		Log.d("asyncHttpPostWithTimeout", "int the function asyncHttpPost");
		Log.v("asyncHttpPostWithTimeout", "int the function asyncHttpPost");

		String url;
		HttpResponse response = null;
		String userAgent;
		HttpRequestListener listener;

		boolean rs = false;

		if (params == null || params.length < 4) {
			Log.d("asyncHttpPostWithTimeout", "param == null|| prams.length <3");
			return rs;
		}

		if (params[0] instanceof String && params[1] instanceof String && params[2] instanceof String) {
			url = (String) params[0];

			HttpPost httpRequest = new HttpPost(url);
			
			//设置附加参数
			if (extrals != null) {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				Set<String> keys = extrals.keySet();
				Iterator<String> iterator = keys.iterator();
					
					while (iterator.hasNext()) {
						String key = iterator.next();
						String value = extrals.get(key);
						if (key == null || key.equals("")) {
							continue;
						}

						BasicNameValuePair p = new BasicNameValuePair(key, 
								value == null? "" : value);

						parameters.add(p);
					}
					
					// The XML body is the entity, so the form parameters go in the query.
					if (parameters.size()>0) {
						httpRequest.setURI(URI.create(url + (url.contains("?") ? "&" : "?")
								+ URLEncodedUtils.format(parameters, CHARSET)));
					}
			}

			userAgent = (String) params[2];

			listener = (HttpRequestListener) params[3];

			String xmlStr = (String) params[1];

			try {
				//设置请求数据
				StringEntity s = new StringEntity(xmlStr, CHARSET);
				httpRequest.setEntity(s);
				// This header replaces the content type carried by the entity, so the body is sent
				// as text/xml in UTF-8.
				httpRequest.setHeader("Content-Type", "text/xml;charset=" + CHARSET);

				//创建client
				HttpClient client = getThreadSafeClientWithTime(connTime, requestTime);

				//执行请求
				response = client.execute(httpRequest);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (listener != null) {
					if (response == null) {
						response = default_response;
					}
					if (response.getStatusLine().getStatusCode() == 200) {
						rs = true;
						Log.d("HttpSocket OK.POST()", userAgent);
						listener.requestFinished(response, userAgent);
					} else {
						rs = false;
						Log.d("HttpSocket XX.POST()", userAgent);
						listener.requestFailed(response, userAgent);
					}
				} else {
					Log.d("HttpSocket", "listener is null");
				}
			}

		} else {
			Log.d("asyncHttpPostWithTimeout", "param not right instanceof someone.");
		}
		return rs;

	}

	/**
	 * A new client and connection manager are built for every request. conntime is passed in
	 * milliseconds, while requestime is multiplied by 1000, so it is in seconds: (3000, 5) gives a
	 * 3 s connect timeout and a 5 s read timeout.
	 */
	private static final HttpClient getThreadSafeClientWithTime(int conntime, int requestime) {
		HttpParams parms = new BasicHttpParams();

		HttpProtocolParams.setVersion(parms, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(parms, CHARSET);
		// With expect-continue off, the body is sent at once instead of waiting for a 100 Continue
		// reply.
		HttpProtocolParams.setUseExpectContinue(parms, false);

		// The pool allows up to five connections per route, but each pool serves only the one
		// request made with its client.
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(5);
		ConnManagerParams.setMaxConnectionsPerRoute(parms, connPerRoute);

		//timeout
		HttpConnectionParams.setConnectionTimeout(parms, conntime);
		HttpConnectionParams.setSoTimeout(parms, requestime * 1000);

		SchemeRegistry schReg = new SchemeRegistry();
		// Only plain http on port 80 is registered, so this client cannot execute an https url.
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(parms, schReg);
		customerHttpClient = null;
		customerHttpClient = new DefaultHttpClient(conMgr, parms);
		return customerHttpClient;
	}

	private HttpSocketWithTimeout() {
		customerHttpClient = null;
	}

	/**
	 * Maps each schedule name to its running loop thread; the HashMap is read and changed here
	 * without synchronization.
	 */
	static Map<String, SafeThread> threadPool = new HashMap<String, SafeThread>();

	// 启动定时循环的HttpGet任务，同名任务会先被停止
	public static void scheduleHttpGet(final Object[] params, final String scheduleName, final long time, final int connTimeout, final int requestTimeout) throws Exception {
		// An empty name throws, and a null name fails with a NullPointerException before the map
		// is touched.
		if (scheduleName.length() <= 0) {
			throw new Exception("scheduleHttpGet. scheduleName cannot be empty!!!.");
		} else {
			// safeStop only sets the flag and interrupts the thread without waiting for it to
			// finish, so the old loop may complete a request that is already in flight.
			if (threadPool.containsKey(scheduleName)) {
				SafeThread thread = threadPool.get(scheduleName);
				if (thread != null) {
					thread.safeStop();
				}
				threadPool.remove(scheduleName);
			}
			SafeThread thread = new SafeThread() {
				@Override
				public void run() {
					// The first request is sent immediately; the interval is applied only after
					// each request.
					while (!needStop) {
						try {
							Log.d("scheduleHttpGet" + scheduleName, "start.");
							asyncHttpGetWithTimeout(params, null, connTimeout, requestTimeout);
							// An interrupt from safeStop ends this sleep early, and the loop
							// condition then sees needStop.
							sleep(time);
						} catch (InterruptedException e) {
							//不做处理，通过判断needStop来处理
						}
					}
					Log.d("HttpSocket scheduleHttpGet", "schedule:" + scheduleName + " safeStoped.");
				};
			};
			threadPool.put(scheduleName, thread);
			thread.setDaemon(true);
			thread.start();
		}
	}

	// 启动定时循环的HttpPost任务，同名任务会先被停止
	public static void scheduleHttpPostWithTimeout(final Object[] params, final String scheduleName, final long time, final SchedulePostActionListener listener, final int connTimeout, final int requestTimeout)
			throws Exception {
		if (scheduleName.length() <= 0) {
			throw new Exception("scheduleHttpGet. scheduleName cannot be empty!!!.");
		} else {
			if (threadPool.containsKey(scheduleName)) {
				SafeThread thread = threadPool.get(scheduleName);
				if (thread != null) {
					thread.safeStop();
				}
				threadPool.remove(scheduleName);
			}
			SafeThread thread = new SafeThread() {
				@Override
				public void run() {
					while (!needStop) {
						try {
							// Each round asks the listener for fresh params, and a null result
							// reuses the original array.
							Object[] _prams = params;
							if (listener != null) {
								Object[] tmp = listener.onStartLoop();
								_prams = tmp == null ? params : tmp;
							}
							Log.d("scheduleHttpPostWithTimeout:" + scheduleName, "start.");
							asyncHttpPostWithTimeout(_prams, null, connTimeout, requestTimeout);
							Thread.sleep(time);
						} catch (InterruptedException e) {
							//不做处理，通过判断needStop来处理
						}
					}
					Log.d("HttpSocket scheduleHttpPostWithTimeout", "schedule:" + scheduleName + " safeStoped.");
				};
			};
			threadPool.put(scheduleName, thread);
			thread.setDaemon(true);
			thread.start();
		}
	}

	//停止指定名称的循环任务
	public static boolean stopSchedule(String shceduleName) {
		// Returns false when no loop is registered under the name; otherwise it stops the loop and
		// removes the name.
		boolean isScheduleExists = true;
		SafeThread thread = threadPool.get(shceduleName);
		if (thread == null) {
			isScheduleExists = false;
		} else {
			thread.safeStop();
			threadPool.remove(shceduleName);
		}
		return isScheduleExists;
	}
}
