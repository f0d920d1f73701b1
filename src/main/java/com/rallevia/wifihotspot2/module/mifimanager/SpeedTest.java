/*
 * Runs a network speed test as a background task and reports each stage to a status listener.
 * run() fetches a configuration document to get the client's location, loads a server list and
 * keeps the five servers closest to that location. It then times a small request to each of those
 * five servers and download-tests the fastest one. The exit flag and the current downloader are
 * shared with exit(), which can be called from another thread to stop the sequence between stages
 * or stop a download in progress.
 */
package com.rallevia.wifihotspot2.module.mifimanager;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.ServerInfo;
import com.rallevia.wifihotspot2.middleControl.DownLoadSpeed;
import com.rallevia.wifihotspot2.util.HttpUtil;
import com.rallevia.wifihotspot2.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SpeedTest implements Runnable {
	/**
	 * Set by exit(); run() checks it after each network stage and returns without calling the
	 * listener again.
	 */
	private boolean isExit = false;
	/**
	 * Holds the downloader only while StartSpeedTest runs, so that exit() can stop a download
	 * already under way; it stays null until then.
	 */
	private DownLoadSpeed dls = null;
	private SpeedTestStatusListener StatusListener;
	private DownLoadSpeed.SpeedTestProgress progressListener;

	private final static String CONFIG_URL =
			GlobalVar.SPEEDTEST_CONFIG_URI + "/speedtest-config.php";
	private final static String SERVER_URL =
			GlobalVar.SPEEDTEST_SERVERS_URI + "/speedtest-servers-static.php";

	/**
	 * Selector for buildServer: text gives the latency file URL, picture gives the image folder
	 * base; any other value yields an empty string.
	 */
	private static final int BUILD_TEXT = 1;
	private static final int BUILD_PICTURE = 2;

	public SpeedTest(SpeedTestStatusListener StatusListener,
			DownLoadSpeed.SpeedTestProgress progressListener) {
		this.StatusListener = StatusListener;
		this.progressListener = progressListener;
	}

	/**
	 * The flag stops run() only at its next check, so a request already in progress still finishes
	 * first.
	 */
	public void exit() {
		isExit = true;
		if (dls != null) {
			dls.exit();
		}
	}

	@Override
	public void run() {
		Element ele = getConfigureInfo();
		if (ele == null) {
			StatusListener.connServerTimeout();
			return;
		} else {
			if (isExit) {
				return;
			} else {
				StatusListener.getConfigureComplete();

			}
		}
		List<ServerInfo> servers = getNearestServer(ele);
		if (servers == null) {
			StatusListener.connServerTimeout();
			return;
		} else {
			if (isExit) {
				return;
			}
		}
		ServerInfo bestServer = getBestServer(servers);
		if (bestServer == null) {
			StatusListener.connServerTimeout();
			return;
		} else {
			if (isExit) {
				return;
			} else {
				StatusListener.getBestServerComplete();
			}
		}
		String value = StartSpeedTest(bestServer);
		StatusListener.speedTestComplete(value);

	}

	private String getDataByUrl(String urlStr) {
		// Uses a 10000 ms timeout; callers treat a null or empty result as a failed fetch.
		return HttpUtil.requestByGet(urlStr, 10000);
	}

	// Parser that neither expands entities nor loads external DTDs or entities
	private static SAXBuilder createSafeBuilder() {
		SAXBuilder builder = new SAXBuilder();
		builder.setExpandEntities(false);
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return builder;
	}

	/**
	 * Keeps only the root's direct children named client, download, upload or times, in document
	 * order. Returns null for null or empty input or when parsing fails, and an empty list if no
	 * child matches.
	 */
	public List<Element> getConfigInfo(String dataStr) {
		List<Element> config;
		if ((dataStr == null) || (dataStr.equals(""))) {
			Log.e("speedtest", "get configure data from url fail");
			return null;
		} else {
			StringReader read = new StringReader(dataStr);
			InputSource source = new InputSource(read);
			SAXBuilder sb = createSafeBuilder();
			config = new ArrayList<>();
			try {
				Document doc = sb.build(source);
				Element root = doc.getRootElement();
				List<Element> child = root.getChildren();
				for (int i = 0; i < child.size(); i++) {
					if (child.get(i).getName().equals("client") ||
							child.get(i).getName().equals("download") ||
							child.get(i).getName().equals("upload") ||
							child.get(i).getName().equals("times")) {
						config.add(child.get(i));
					}
				}
			} catch (Exception e) {
				Log.d("speedtest", e.toString());
				return null;
			}
		}
		return config;
	}

	/**
	 * Fetches and parses the configuration in the same way as getConfigInfo, then returns the
	 * client element, which carries the isp, ip, lat and lon attributes used later. If there are
	 * several client elements the last one wins; it returns null when there are none, the fetch is
	 * empty or the parse fails.
	 */
	public Element getConfigureInfo() {
		Log.i("speedtest", "SpeedTest start, please wait!");
		String configStr = getDataByUrl(CONFIG_URL);
		if ((configStr == null) || (configStr.equals(""))) {
			Log.e("speedtest", "get configure info fail");
			return null;
		} else {
			Log.i("speedtest", "configure:" + configStr);
			StringReader read = new StringReader(configStr);
			InputSource source = new InputSource(read);
			SAXBuilder sb = createSafeBuilder();
			List<Element> config = new ArrayList<>();
			try {
				Document doc = sb.build(source);
				Element root = doc.getRootElement();
				List<Element> child = root.getChildren();
				for (int i = 0; i < child.size(); i++) {
					if (child.get(i).getName().equals("client") ||
							child.get(i).getName().equals("download") ||
							child.get(i).getName().equals("upload") ||
							child.get(i).getName().equals("times")) {
						config.add(child.get(i));
					}
				}
			} catch (Exception e) {
				Log.d("speedtest", e.toString());
				return null;
			}
			Log.i("speedtest", "Retrieving speedtest.net server list...");
			Element element = null;
			for (Element ele : config) {
				if (ele.getName().equals("client")) {
					element = ele;
				}
			}
			return element;
		}
	}

	/**
	 * Linear scan in which later matches overwrite earlier ones, so the last element with that
	 * name is returned, or null if none has it.
	 */
	public Element getDataByName(List<Element> config, String targetName) {
		Element element = null;
		for (Element ele : config) {
			if (ele.getName().equals(targetName)) {
				element = ele;
			}
		}
		return element;
	}

	/**
	 * Server entries are taken as the children of the root's first child, so they sit two levels
	 * below the root. A root with no children makes get(0) throw, which the catch turns into a
	 * null return, as it does for any parse failure.
	 */
	private List<Element> getServerInfo(String str) {
		List<Element> server;
		if ((str == null) || (str.equals(""))) {
			Log.e("speedtest", "get Server data from url fail");
			return null;
		} else {
			StringReader read = new StringReader(str);
			InputSource source = new InputSource(read);
			SAXBuilder sb = createSafeBuilder();
			server = new ArrayList<>();
			try {
				Document doc = sb.build(source);
				Element root = doc.getRootElement();
				List<Element> ch = ((Element) root.getChildren().get(0)).getChildren();
				for (int i = 0; i < ch.size(); i++) {
					server.add(ch.get(i));
				}
			} catch (Exception e) {
				Log.d("speedtest", e.toString());
				return null;
			}
		}
		return server;
	}

	/**
	 * Haversine great-circle distance in kilometres, using a mean earth radius of 6371 km.
	 * Example: two points one degree of latitude apart on the same meridian give latDistance
	 * 0.01745 rad, a about 7.6e-5, c about 0.01745, and so about 111.2 km.
	 */
	private double getDistance(double originLat, double originLon, double destLat, double destLon) {
		final int R = 6371; // Radius of the earth
		double lat1 = originLat;
		double lon1 = originLon;
		double lat2 = destLat;
		double lon2 = destLon;
		Double latDistance = Math.toRadians(lat2 - lat1);
		Double lonDistance = Math.toRadians(lon2 - lon1);
		Double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2) +
				Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
						Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
		Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		Double distance = R * c;
		return distance;

	}

	/**
	 * The client lat and lon are compared with each server's lat and lon. A non-numeric value
	 * throws NumberFormatException, which is not caught in this method. The result holds at most
	 * five servers, sorted from nearest to farthest, and has fewer when the list is shorter.
	 */
	public List<ServerInfo> getNearestServer(Element ele) {
		String tips = "Testing from" + ele.getAttributeValue("isp") +
				" <" + ele.getAttributeValue("ip") + ">";
		Log.i("speedtest", tips);
		Log.i("speedtest", "Get nearest server...");
		String str = getDataByUrl(SERVER_URL);
		Log.i("speedtest", "server:" + str);
		List<Element> server = getServerInfo(str);
		if ((server == null) || (server.size() == 0)) {
			Log.e("speedtest", "get server info fail");
			return null;
		} else {
			double originlat = Double.valueOf(ele.getAttributeValue("lat"));
			double originlon = Double.valueOf(ele.getAttributeValue("lon"));
			double destlat;
			double destlon;
			List<ServerInfo> servers = new ArrayList<>();
			for (Element item : server) {
				ServerInfo info = new ServerInfo();
				info.url = item.getAttributeValue("url");
				info.lat = item.getAttributeValue("lat");
				info.lon = item.getAttributeValue("lon");
				info.name = item.getAttributeValue("name");
				info.country = item.getAttributeValue("country");
				info.cc = item.getAttributeValue("cc");
				info.sponsor = item.getAttributeValue("sponsor");
				info.id = item.getAttributeValue("id");
				info.url2 = item.getAttributeValue("url2");

				destlat = Double.valueOf(item.getAttributeValue("lat"));
				destlon = Double.valueOf(item.getAttributeValue("lon"));
				double distance = getDistance(originlat, originlon, destlat, destlon);
				info.distance = distance;
				servers.add(info);
			}
			List<ServerInfo> ServerList = new ArrayList<>();
			// Sorting in ascending order of distance lets the loop below take the first five
			// entries as the nearest ones.
			Collections.sort(servers, new Compare());
			for (int i = 0; i < servers.size(); i++) {
				if (i < 5) {
					ServerList.add(servers.get(i));
					Log.d("speedtest", "distance = " + servers.get(i).distance);
				}
			}
			return ServerList;
		}
	}

	/**
	 * Leaves all fields null if reading them throws.
	 */
	private UrlInfo ResolveUrl(URL url) {
		UrlInfo urlInfo = new UrlInfo();
		try {
			urlInfo.protocol = url.getProtocol();
			urlInfo.authority = url.getAuthority();
			urlInfo.path = url.getPath();
		} catch (Exception e) {
			Log.d("speedtest", e.toString());
		}
		return urlInfo;
	}

	private String buildServer(String url, int type) {
		String target = "";
		try {
			URL tempurl = new URL(url);
			if (BUILD_TEXT == type) {
				target = tempurl.getProtocol() + "://" + tempurl.getAuthority() +
						"/speedtest/latency.txt";
			} else if (BUILD_PICTURE == type) {
				target = tempurl.getProtocol() + "://" + tempurl.getAuthority() + "/speedtest";
			}

		} catch (Exception e) {
			Log.d("speedtest", "buildServer:" + e.toString());
		}
		return target;
	}

	/**
	 * Each candidate's requestTime is set either to the measured milliseconds or to 3600 when the
	 * response is not 200 or an IOException occurs. An empty URL from buildServer makes new URL
	 * throw MalformedURLException, which is an IOException, so that server also gets 3600.
	 * Collections.sort is stable, so servers with equal times keep their nearest-first order. The
	 * fastest server is returned.
	 */
	public ServerInfo getBestServer(List<ServerInfo> servers) {
		Log.i("speedtest", "Get fastest server from nearby servers");
		List<ServerInfo> bestServer = new ArrayList<>();
		HttpsURLConnection httpsConn;
		HttpURLConnection httpConn;
		for (ServerInfo sv : servers) {
			String url = buildServer(sv.url, BUILD_TEXT);
			Log.d("speedtest", "getBestServer url=" + url);
			try {
				URL target = new URL(url);
				final UrlInfo info = ResolveUrl(target);
				// The protocol picks the connection class to cast to, since an https URL opens an
				// HttpsURLConnection.
				if (info.protocol.equals("https")) {
					Log.d("speedtest", "Send https get request,please wait!");
					httpsConn = (HttpsURLConnection) target.openConnection();
					httpsConn.setRequestMethod("GET");
					httpsConn.setConnectTimeout(5000);
					httpsConn.setReadTimeout(5000);
					// The measured time spans connect plus reading the response code. The read
					// timeout matches the connect timeout.
					long startTime = System.currentTimeMillis();
					httpsConn.connect();
					if (httpsConn.getResponseCode() == 200) {
						long totalTime = System.currentTimeMillis() - startTime;
						sv.requestTime = totalTime;
					} else {
						sv.requestTime = (long) 3600;
					}
				} else {
					Log.d("speedtest", "Send http get request,please wait!");
					httpConn = (HttpURLConnection) target.openConnection();
					httpConn.setRequestMethod("GET");
					httpConn.setConnectTimeout(5000);
					httpConn.setReadTimeout(5000);
					long startTime = System.currentTimeMillis();
					httpConn.connect();
					if (httpConn.getResponseCode() == 200) {
						long totalTime = System.currentTimeMillis() - startTime;
						sv.requestTime = totalTime;
					} else {
						sv.requestTime = (long) 3600;
					}
				}
			} catch (IOException e) {
				sv.requestTime = (long) 3600;
				e.printStackTrace();
			}
			bestServer.add(sv);
		}
		Log.d("speedtest", "Request over, print every takes times");
		Collections.sort(bestServer, new TimeCompare());
		return bestServer.get(0);
	}

	/**
	 * Builds 40 URLs: each of the 10 square image sizes, from smallest to largest, is repeated
	 * count (4) times in a row, e.g. base + /random350x350.jpg four times, then the 500 size, and
	 * so on.
	 */
	private List<String> buildRescourse(ServerInfo server) {
		byte count = 4;
		Log.d("speedtest", "ready picture url for all rescourse");
		List<String> urlStr = new ArrayList<>();
		String url;
		Integer[] size = { 350, 500, 750, 1000, 1500, 2000, 2500, 3000, 3500, 4000 };
		String targetServer = buildServer(server.url, BUILD_PICTURE);
		for (int j = 0; j < size.length; j++) {
			for (int i = 0; i < count; i++) {
				url = targetServer + "/random" + size[j] + "x" + size[j] + ".jpg";
				Log.d("speedtest", "targetServer Recourse:" + url);
				urlStr.add(url);
			}
		}
		return urlStr;
	}

	/**
	 * Returns the speed string from the downloader, or an empty string if the download is
	 * interrupted. The downloader is kept in dls before it starts so that exit() can reach it.
	 */
	public String StartSpeedTest(ServerInfo server) {
		String tips = "Hosted by " + server.sponsor + "s (" + server.name +
				"s)[" + server.distance + "0.2f km]: " + "times:" + server.requestTime + "ms";
		Log.i("speedtest", tips);
		String speed = "";
		List<String> str = buildRescourse(server);
		Log.d("speedtest", "Testing download speed...");
		try {
			dls = new DownLoadSpeed(str, progressListener);
			speed = dls.StartSpeedTest();
			Log.d("speedtest", "download speed:" + speed + "Mbit/s");
		} catch (InterruptedException e) {
			Log.e("speedtest", e.toString());
			e.printStackTrace();
		}
		return speed;
	}

	/**
	 * Orders servers by ascending distance; objects that are not ServerInfo throw
	 * ClassCastException.
	 */
	private class Compare implements Comparator<Object> {
		@Override
		public int compare(Object o1, Object o2) {
			ServerInfo info1 = (ServerInfo) o1;
			ServerInfo info2 = (ServerInfo) o2;
			return info1.distance > info2.distance ? 1 : (info1.distance < info2.distance ? -1 : 0);
		}
	}

	/**
	 * Orders servers by ascending requestTime, so the 3600 values given to failed requests sort
	 * after faster replies.
	 */
	private class TimeCompare implements Comparator<Object> {
		@Override
		public int compare(Object o1, Object o2) {
			ServerInfo info1 = (ServerInfo) o1;
			ServerInfo info2 = (ServerInfo) o2;
			return info1.requestTime > info2.requestTime ? 1 : (
					info1.requestTime < info2.requestTime ? -1 : 0);
		}
	}

	public class UrlInfo {
		public String protocol;
		public String authority;
		public String path;

		public UrlInfo() {
		}

		public UrlInfo(String protocol, String authority, String path) {
			this.protocol = protocol;
			this.authority = authority;
			this.path = path;
		}
	}

	/**
	 * run() calls these on the thread that runs this task: getConfigureComplete, then
	 * getBestServerComplete, then speedTestComplete. connServerTimeout replaces any of them when
	 * that stage fails.
	 */
	public interface SpeedTestStatusListener {
		void connServerTimeout();

		void getConfigureComplete();

		void getBestServerComplete();

		void speedTestComplete(String string);
	}

}
