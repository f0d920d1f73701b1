package com.rallevia.wifihotspot2.server;

import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's web servers (203.0.113.10, 203.0.113.10:8080, 203.0.113.20 and
 * flowhost.example:8080): one loopback server that answers every endpoint the app calls, from its
 * own state: the accounts it registered, the versions a test offers, the flows it parses out of
 * the SMS text it is sent; the flow host answers for the device's own SIM from the device model
 * (MiFiDevice). Billing (buyflow.jsp) answers unpaid; only a test's own
 * markPaid() makes a purchase record. start() points the four address settings at it.
 */
public class VendorServer extends LoopbackServer {
	/** The private half of the key in res/values/server_key.xml (PKCS#8, Base64). */
	private static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAJq9AwxccR1r070JtShCMsSQySUWOMCqN+H2cazMLy8qlBiQfyAdf5jFdgwZPX9bmtJ6ZbMiGuwQWO0DXEAYu3g1yznqYVcQ0BL50XnhXGrarvk+dI/akiL3T1jT+d0aI1XhYvcPNvWli9gJUFKwZjcRu2HUOnzGg12hE//fPkjVAgMBAAECgYAUVgThigCfsj0Ymf8B9HlBlhmpUxtQTs6bVs0nvYnx8/GUrODYMqhDRqg1/Nc1Nq/JO6bD/RZ2sctOEuP71IRGmswvtUh7o4mHM8dwWgsmgW8xc7DLwV99MHd86sYd/eB3iuzbX1Hb76I/IegeWFDMGFGF87WU47n8gG8UrN/h4QJBAM1XFpbeQMLYbuosbGEwdTAq/gObu93ntobYazY2eTvA+dELw+PcFSXmETUv/VOzHXfMW3YPvFeTGThv4A8mMi0CQQDA6gCgR5XBDEap8elIyKPxBrvso8KYIwzxM82oIqhhFxb6IEOKjJ/01odOmvYHc4LnnCaFS7I3gn7FcnwDcCJJAkEAnnYZkZ28XmEF3yMfFDWACgbzdbdl2E5rlk5HFlQdZJZ8cu1gY2RA0bllCCWbmk78a6nB3y8vimmTKfFz+FzilQJBALXxfNmt6i2CWHsb7zt4EDbYdREAeh1moWQzyXkUBt5bGo6ZM1pOuuX+Fusp93SbmxC6ExKQi+sSpmGuUgwkDBECQQCWP9eLeBNX5Vq8sKjIWMT1eqvJ0bkgVuv8lsG/x8scHDEM2o74GbE5aT1p4Y/GOsizn0Roukxsa8KnHK3Pd4st";
	/** SMS-centre numbers read 1380 0AAA 500, phone numbers 1XX 0AAA XXXX (AAA: the area code, two-digit ones padded with 0). */
	private static final String AREAS = "100北京,210上海,220天津,230重庆,200广东,270湖北,250江苏,571浙江,280四川,290陕西,"
			+ "240辽宁,531山东,371河南,731湖南,591福建,851贵州,871云南,551安徽,791江西,311河北,351山西,471内蒙古,"
			+ "431吉林,451黑龙江,771广西,898海南,891西藏,931甘肃,971青海,951宁夏,991新疆";
	private static final Pattern AMOUNT = Pattern.compile(
			"(\\d+(?:\\.\\d+)?)\\s*(GB|MB|KB|G(?![套网用卡手业])|M|K|兆|B)", Pattern.CASE_INSENSITIVE);
	private static final Pattern PHONE = Pattern.compile("(?<!\\d)1[3-9]\\d{9}(?!\\d)");
	/** Keyword sets of the figures in an operator's reply: total, used, left. */
	private static final String[][] KINDS = { { "总", "共", "包含" }, { "已用", "使用", "用了", "消耗" },
			{ "剩", "余", "可用", "可使用", "还有" } };
	/** The keywords and fillers taken out of a line's name. */
	private static final String NOISE = "已使用|已用|使用了|使用|用了|消耗|剩余|剩下|剩|可使用|可用|还有|还包含|包含|总量|总共|总|共计|共有|共|余量|余|已|为";
	private static final String[] FIELDS = { "flow", "usedFlow", "surplusFlow" };

	private static VendorServer instance;

	public static class Account {
		public String id, phone, password, nickname = "", sex = "";
	}

	public static class Offer {
		public String version, updateLog, md5;
		public byte[] apk;
	}

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final List<Offer> offers = new ArrayList<>();
	private final Map<String, List<JSONObject>> purchases = new HashMap<>();
	private final Map<String, Map<String, String>> received = new HashMap<>();
	/** What getAppInfo was sent (statistics, action records), each a JSON object. */
	public final List<JSONObject> appInfos = new ArrayList<>();
	/** The domains flowLimit.jsp hands out. */
	public final List<String> limitedDomains = new ArrayList<>();
	/** Whether getAppInfo asks the app to send its statistics. */
	public volatile boolean askAppInfo = true;
	private int nextId, nextSequence;

	/** Starts the server once per JVM (again on its port after stop()) and points the settings at it. */
	public static synchronized VendorServer start() {
		if (instance == null) {
			instance = new VendorServer();
		}
		String base = instance.open();
		for (String key : new String[] { "wifihotspot.server", "wifihotspot.server8080", "wifihotspot.server2",
				"wifihotspot.flowhost" }) {
			System.setProperty(key, base);
		}
		return instance;
	}

	public synchronized void reset() {
		accounts.clear();
		offers.clear();
		purchases.clear();
		received.clear();
		appInfos.clear();
		limitedDomains.clear();
		askAppInfo = true;
		nextId = 0;
		nextSequence = 0;
	}

	public synchronized Account account(String phone) {
		return accounts.get(phone);
	}

	/** The parameters of the last request to a path ("body" holds the raw body). */
	public synchronized Map<String, String> received(String path) {
		return received.get(path);
	}

	/** Offers a version of the app for getNewVersion, served with its MD5; a test may change apk or md5 after. */
	public synchronized Offer offer(String version, String updateLog, byte[] apk) throws Exception {
		Offer o = new Offer();
		o.version = version;
		o.updateLog = updateLog;
		o.apk = apk;
		o.md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
		offers.add(o);
		return o;
	}

	/** A test's own purchase: the only way to a paid record. Gives its sequence number. */
	public synchronized String markPaid(String userName, String packageInfo, long flowBytes) throws Exception {
		String sequence = String.valueOf(4000000001L + nextSequence++);
		if (!purchases.containsKey(userName)) {
			purchases.put(userName, new ArrayList<JSONObject>());
		}
		purchases.get(userName).add(new JSONObject().put("sequence", sequence).put("packageInfo", packageInfo)
				.put("flowInfo", String.valueOf(flowBytes)).put("useState", "0")
				.put("timeInfo", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		return sequence;
	}

	@Override
	protected synchronized boolean answer(HttpExchange ex, String path, Map<String, String> p, String body)
			throws Exception {
		Map<String, String> copy = new HashMap<>(p);
		copy.put("body", body);
		received.put(path, copy);
		String json = "application/json";
		switch (path) {
		case "/":
			reply(ex, "text/plain", "");
			return true;
		case "/wifihotspot/servlet/flowset.jsp":
			JSONObject ask = new JSONObject(p.get("path"));
			reply(ex, json, simLocation(ask.optString("smsc"), ask.optString("phonenumber")).toString());
			return true;
		case "/wifihotspot/servlet/flows.jsp":
		case "/hsworkweb/servlet/flows.jsp":
			reply(ex, json, flows(p.get("path")).toString());
			return true;
		case "/flowBuying/bushiHandle":
			// the device's own SIM has a record: what its WAN counters used of its package (MB), in bytes
			JSONArray details = null;
			MiFiDevice device = MiFiDevice.get();
			synchronized (device) {
				if (device.phoneNum.equals(p.get("phoneNumber"))) {
					long used = device.rxByteAll + device.txByteAll, flow = device.paymentPackage * 1024 * 1024;
					details = new JSONArray().put(new JSONObject().put("name", "国内流量").put("flow", String.valueOf(flow))
							.put("usedFlow", String.valueOf(used)).put("surplusFlow", String.valueOf(flow - used)));
				}
			}
			reply(ex, json, new JSONObject().put("result", details == null ? "1" : "0")
					.put("phoneNumber", p.get("phoneNumber"))
					.put("details", details == null ? new JSONArray() : details).toString());
			return true;
		case "/wifihotspot/servlet/user.jsp":
		case "/hsworkweb/servlet/user.jsp":
			reply(ex, json, user(p.get("action"), p.get("path")).toString());
			return true;
		case "/hsworkweb/servlet/flowLimit.jsp":
			reply(ex, json, flowLimit(p.get("path")).toString());
			return true;
		case "/wifihotspot/getNewVersion":
			reply(ex, json, newVersion(p.get("version")).toString());
			return true;
		case "/hsworkweb/getAppInfo":
			reply(ex, json, appInfo(body).toString());
			return true;
		case "/wifihotspot/servlet/buyflow.jsp":
			buyflow(ex, p);
			return true;
		}
		for (Offer o : offers) {
			if (path.equals("/wifihotspot/apk/" + apkName(o))) {
				reply(ex, 200, "application/vnd.android.package-archive", o.apk);
				return true;
			}
		}
		return false;
	}

	/** flowset.jsp: the province of the SIM from its SMS-centre number, or else from its phone number. */
	private static JSONObject simLocation(String smsc, String phone) throws Exception {
		String n = (smsc.isEmpty() ? phone : smsc).replaceAll("\\D", "");
		n = n.startsWith("86") ? n.substring(2) : n;
		int at = n.length() != 11 ? -1 : smsc.isEmpty() ? n.charAt(3) == '0' ? AREAS.indexOf(n.substring(4, 7)) : -1
				: n.endsWith("500") ? AREAS.indexOf(n.substring(5, 8)) : -1;
		String province = at < 0 ? "" : AREAS.substring(at + 3).split(",")[0];
		return new JSONObject().put("result", province.isEmpty() ? "1" : "0").put("location", province);
	}

	/**
	 * flows.jsp: reads the operator's reply (several joined with "##") sentence by sentence; each
	 * sentence with amounts is a line of details, each amount is a total, used or left figure by
	 * the nearest keyword before it. Answers the sums in bytes, -1 where the text gives none.
	 */
	static JSONObject flows(String path) throws Exception {
		JSONObject req;
		try {
			req = new JSONObject(path);
		} catch (Exception e) {
			return new JSONObject().put("result", "2");
		}
		String sms = req.optString("smsContent");
		JSONArray details = new JSONArray();
		long[] sum = { -1, -1, -1 };
		for (String sentence : sms.split("##|[。；;！!\\n]")) {
			Matcher m = AMOUNT.matcher(sentence);
			long[] v = { -1, -1, -1 };
			String name = null;
			for (int from = 0; m.find(); from = m.end()) {
				String seg = sentence.substring(from, m.start());
				int kind = 0, end = -1;
				for (int k = 0; k < KINDS.length; k++) {
					for (String word : KINDS[k]) {
						int i = seg.lastIndexOf(word);
						if (i >= 0 && i + word.length() >= end) {
							kind = k;
							end = i + word.length();
						}
					}
				}
				if (name == null) {
					String[] parts = seg.replaceAll(NOISE, "").split("[，,：:、\"“”]");
					name = parts.length == 0 || parts[parts.length - 1].trim().isEmpty() ? "流量" : parts[parts.length - 1].trim();
				}
				String unit = m.group(2).toUpperCase();
				long scale = unit.startsWith("G") ? 1L << 30 : unit.startsWith("K") ? 1L << 10 : unit.equals("B") ? 1 : 1L << 20;
				v[kind] = Math.max(v[kind], 0) + (long) (Double.parseDouble(m.group(1)) * scale);
			}
			if (name == null) {
				continue;
			}
			v[0] = v[0] < 0 && v[1] >= 0 && v[2] >= 0 ? v[1] + v[2] : v[0];
			v[1] = v[1] < 0 && v[0] >= 0 && v[2] >= 0 ? v[0] - v[2] : v[1];
			v[2] = v[2] < 0 && v[0] >= 0 && v[1] >= 0 ? v[0] - v[1] : v[2];
			JSONObject line = new JSONObject().put("name", name);
			for (int k = 0; k < 3; k++) {
				line.put(FIELDS[k], v[k] < 0 ? "" : String.valueOf(v[k]));
				sum[k] = v[k] < 0 ? sum[k] : Math.max(sum[k], 0) + v[k];
			}
			details.put(line);
		}
		JSONObject answer = new JSONObject().put("result", details.length() == 0 ? "1" : "0")
				.put("usedFlow", String.valueOf(sum[1])).put("surplusFlow", String.valueOf(sum[2]))
				.put("details", details);
		Matcher phone = PHONE.matcher(sms);
		return phone.find() ? answer.put("phoneNumber", phone.group()) : answer;
	}

	/** user.jsp: path is "phone=P&password=W" (login, regedit) or "id=I&FIELD=V" (modify), RSA-encrypted. */
	private JSONObject user(String action, String path) throws Exception {
		String form;
		try {
			form = decrypt(path);
		} catch (Exception e) {
			return failed(3);
		}
		int amp = form.indexOf('&');
		String[] head = form.substring(0, Math.max(amp, 0)).split("=", 2);
		String[] tail = form.substring(amp + 1).split("=", 2);
		if (amp < 0 || head.length < 2 || tail.length < 2) {
			return failed(3);
		}
		if ("modify".equals(action) && head[0].equals("id")) {
			Account a = null;
			for (Account each : accounts.values()) {
				a = each.id.equals(head[1]) ? each : a;
			}
			if (a == null) {
				return failed(2);
			} else if (tail[0].equals("phone")) {
				if (accounts.containsKey(tail[1])) {
					return failed(1);
				}
				accounts.remove(a.phone);
				a.phone = tail[1];
				accounts.put(a.phone, a);
			} else if (tail[0].equals("password")) {
				a.password = tail[1];
			} else if (tail[0].equals("nickname")) {
				a.nickname = tail[1];
			} else if (tail[0].equals("sex")) {
				a.sex = tail[1];
			} else {
				return failed(2);
			}
			return new JSONObject().put("success", "true");
		}
		if (!head[0].equals("phone") || !tail[0].equals("password") || head[1].isEmpty() || tail[1].isEmpty()) {
			return failed(3);
		}
		Account a = accounts.get(head[1]);
		if ("regedit".equals(action)) {
			if (a != null) {
				return failed(1);
			}
			a = new Account();
			a.id = String.valueOf(++nextId);
			a.phone = head[1];
			a.password = tail[1];
			accounts.put(a.phone, a);
			return new JSONObject().put("success", "true");
		} else if (!"login".equals(action)) {
			return failed(3);
		} else if (a == null) {
			return failed(1);
		} else if (!a.password.equals(tail[1])) {
			return failed(2);
		}
		// the app reads the nickname's UTF-8 bytes back from ISO-8859-1 characters
		String nickname = new String(a.nickname.getBytes("UTF-8"), "ISO-8859-1");
		return new JSONObject().put("success", "true").put("fansInfo",
				new JSONObject().put("fansId", a.id).put("nickname", nickname).put("sex", a.sex));
	}

	/** flowLimit.jsp: path is the code "777", RSA-encrypted; answers the limited domains. */
	private JSONObject flowLimit(String path) throws Exception {
		String code;
		try {
			code = decrypt(path);
		} catch (Exception e) {
			return failed(3);
		}
		return !code.equals("777") ? failed(2)
				: new JSONObject().put("success", "true").put("domainPath", String.join(",", limitedDomains));
	}

	private static JSONObject failed(int result) throws Exception {
		return new JSONObject().put("success", "false").put("result", result);
	}

	/** RSA/ECB/PKCS1Padding, Base64, in 128-byte blocks: util.Rsa.encryptByPublic's counterpart. */
	static String decrypt(String base64) throws Exception {
		byte[] data = Base64.getMimeDecoder().decode(base64);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += 128) {
			out.write(cipher.doFinal(data, i, Math.min(128, data.length - i)));
		}
		return new String(out.toByteArray(), "UTF-8");
	}

	/** getNewVersion: the highest offered version when it is newer than the app's ("V1.0"). */
	private JSONObject newVersion(String current) throws Exception {
		Offer best = null;
		for (Offer o : offers) {
			best = best == null || compare(o.version, best.version) > 0 ? o : best;
		}
		if (best == null || current == null || compare(best.version, current) <= 0) {
			return new JSONObject().put("new_version", current == null ? "" : current).put("url", "")
					.put("flag", 0).put("md5", "").put("update_log", "");
		}
		return new JSONObject().put("new_version", best.version).put("url", base() + "/wifihotspot/apk/" + apkName(best))
				.put("flag", 1).put("md5", best.md5).put("update_log", best.updateLog);
	}

	private static String apkName(Offer o) {
		return "wifihotspot-" + o.version.replaceAll("[^\\w.]", "") + ".apk";
	}

	private static int compare(String a, String b) {
		String[] x = a.replaceAll("^\\D+", "").split("\\D+"), y = b.replaceAll("^\\D+", "").split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0,
					i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** getAppInfo: the body "request" asks whether to send (getApp 0 yes, 1 no); a JSON body is kept. */
	private JSONObject appInfo(String body) throws Exception {
		if (body.trim().equals("request")) {
			return new JSONObject().put("getApp", askAppInfo ? 0 : 1);
		}
		try {
			appInfos.add(new JSONObject(body));
			return new JSONObject().put("success", 0);
		} catch (Exception e) {
			return new JSONObject().put("success", 1);
		}
	}

	/** buyflow.jsp: the pay page (it takes no payment), getRecords, setUsed (only on a paid, unused record). */
	private void buyflow(HttpExchange ex, Map<String, String> p) throws Exception {
		List<JSONObject> records = purchases.containsKey(p.get("userName")) ? purchases.get(p.get("userName"))
				: new ArrayList<JSONObject>();
		if ("getRecords".equals(p.get("method"))) {
			reply(ex, "application/json", new JSONObject().put("result", "0").put("details", new JSONArray(records)).toString());
		} else if ("setUsed".equals(p.get("method"))) {
			String result = "1";
			for (JSONObject r : records) {
				if (r.getString("sequence").equals(p.get("sequence")) && r.getString("useState").equals("0")) {
					r.put("useState", "1");
					result = "0";
				}
			}
			reply(ex, "application/json", new JSONObject().put("result", result).toString());
		} else {
			reply(ex, "text/html", "<html><head><title>流量购买</title></head><body><p>设备 " + p.get("mifiImei")
					+ "，账号 " + p.get("userName") + "：已购 " + records.size() + " 笔。</p><p>此处不能付款。</p></body></html>");
		}
	}
}
