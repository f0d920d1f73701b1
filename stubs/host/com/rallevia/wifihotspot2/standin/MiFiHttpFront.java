package com.rallevia.wifihotspot2.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.rallevia.wifihotspot2.standin.MiFiDevice.Sms;
import com.rallevia.wifihotspot2.standin.MiFiDevice.Station;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the MiFi device's HTTP XML interface, on loopback:
 * xml_action.cgi?method=get|set|del&module=duster&file=NAME and defaults/app_fun_support_list.xml,
 * answered from MiFiDevice.get(). A set changes the device and answers the file's new state; a
 * body that is not XML gets 400, an unknown file 404. start() points the setting
 * "wifihotspot.device" at it.
 */
public class MiFiHttpFront implements HttpHandler {

	private final HttpServer server;
	private final MiFiDevice device = MiFiDevice.get();

	private MiFiHttpFront() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts on a free port and sets "wifihotspot.device" to its address. */
	public static MiFiHttpFront start() throws IOException {
		MiFiHttpFront front = new MiFiHttpFront();
		System.setProperty("wifihotspot.device", front.uri());
		return front;
	}

	public String uri() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		String body = buf.toString("UTF-8");
		String path = ex.getRequestURI().getPath();
		int code = 200;
		String reply;
		synchronized (device) {
			if (device.failing || device.poweredOff) {
				code = 503;
				reply = "";
			} else if (device.garbage) {
				reply = "<html><body>busy";
			} else {
				Document doc = body.trim().length() == 0 ? null : parse(body);
				if (doc == null && body.trim().length() > 0) {
					code = 400;
					reply = "";
				} else if (path.equals("/defaults/app_fun_support_list.xml")) {
					reply = device.hasSupportList ? supportList() : null;
				} else if (path.equals("/xml_action.cgi") && "duster".equals(q.get("module"))) {
					try {
						reply = answer(q.get("method"), String.valueOf(q.get("file")), doc, body);
					} catch (RuntimeException e) {
						code = 400;
						reply = "";
					}
				} else {
					reply = null;
				}
				if (reply == null) {
					code = 404;
					reply = "";
				}
			}
		}
		byte[] out = reply.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private String answer(String method, String file, Document doc, String body) {
		MiFiDevice d = device;
		boolean set = "set".equals(method) && doc != null;
		if ("del".equals(method) && !file.equals("black_list_function"))
			return null;
		String v;
		switch (file) {
		case "status1":
			if (set && (v = text(doc, "payment_package")) != null)
				d.paymentPackage = Long.parseLong(v);
			if (set && (v = text(doc, "payment_day")) != null)
				d.paymentDay = Integer.parseInt(v);
			return status1();
		case "app_fun_support_list":
			return supportList();
		case "battery_charge":
			return "<RGW><battery>" + e("capacity", d.batteryCapacity) + "<charge>" + e("status", d.charging ? "1" : "0")
					+ "</charge>" + e("type", d.chargeType) + e("standby", d.standbyMinutes)
					+ e("phone_net", d.phoneNetMinutes) + e("pc_net", d.pcNetMinutes) + "</battery></RGW>";
		case "wan":
			if (set && (v = text(doc, "connect_disconnect")) != null)
				d.wanConnected = v.equals("cellular");
			return "<RGW><wan>" + e("connect_disconnect", d.wanConnected ? "cellular" : "disabled")
					+ e("wan_link_status", d.wanConnected ? "Connected" : "Disconnected") + "</wan></RGW>";
		case "statistics":
			// rx_used_byte sets the month's received bytes; the app sends the used total less the sent bytes
			if (set && (v = text(doc, "rx_used_byte")) != null)
				d.rxByteAll = Long.parseLong(v);
			if (set && "1".equals(text(doc, "reset")))
				d.rxByte = d.txByte = d.rxByteAll = d.txByteAll = 0;
			return "<RGW><statistics>" + wanStatistics() + "</statistics></RGW>";
		case "uapxb_wlan_security_settings":
			if (set && (v = text(doc, "ssid")) != null)
				d.ssid = v;
			Node key = first(doc, "key") != null ? first(doc, "key") : first(doc, "key1");
			if (set && key != null) {
				d.authMode = key.getParentNode().getNodeName();
				d.password = key.getTextContent().trim();
			}
			String mode = d.authMode.equals("None") ? "" : "<" + d.authMode + ">"
					+ e(d.authMode.equals("WEP") ? "key1" : "key", d.password) + "</" + d.authMode + ">";
			return "<RGW><wlan_security>" + e("ssid", d.ssid) + e("mode", d.authMode) + mode + "</wlan_security></RGW>";
		case "hidden_ssid_passwd":
			if (set && (v = text(doc, "status")) != null)
				d.ssidHidden = v.equals("1");
			return "<RGW><hiddenpasswd>" + e("status", d.ssidHidden ? "1" : "0") + "</hiddenpasswd></RGW>";
		case "uapxb_wlan_basic_settings":
			if (set && (v = text(doc, "max_clients")) != null)
				d.maxClients = Integer.parseInt(v);
			return "<RGW><wlan_settings>" + e("max_clients", d.maxClients) + "</wlan_settings></RGW>";
		case "poweroff":
			d.poweredOff = true;
			return "<RGW/>";
		case "reset":
			d.reboot();
			return "<RGW/>";
		case "restore_defaults":
			d.restoreDefaults();
			return "<RGW/>";
		case "activate_mifi":
			d.activated = true;
			return "<RGW>" + e("activate_mifi", "1") + "</RGW>";
		case "black_list_function":
			if (doc != null && (v = text(doc, "mac")) != null) {
				Station s = d.station(d.blackList, v);
				if ("del".equals(method) && s != null) {
					d.blackList.remove(s);
				} else if (set && s == null) {
					d.block(v);
				}
			}
			return "<RGW><device_management><known_devices_list>" + stations(d.clients)
					+ "</known_devices_list></device_management><black_list_management><black_list>"
					+ stations(d.blackList) + "</black_list></black_list_management>"
					+ "<history_connected_list_management><history_connected_list>" + stations(d.history)
					+ "</history_connected_list></history_connected_list_management></RGW>";
		case "flow_control_status":
			return "<RGW><flow_control>" + e("status", d.flowRuleNumber > 0 ? "1" : "0") + "</flow_control></RGW>";
		case "flow_control_rule_filter":
			if (set && (v = text(doc, "number")) != null) {
				d.flowRuleNumber = Integer.parseInt(v);
				int from = body.indexOf("<filter_list>"), to = body.indexOf("</filter_list>");
				d.flowRules = from < 0 || to < from ? "" : body.substring(from + 13, to);
			}
			return "<RGW><control_sum>" + e("number", d.flowRuleNumber) + "</control_sum><filter_list>" + d.flowRules
					+ "</filter_list></RGW>";
		case "upgrade_info":
			return upgrade(set ? text(doc, "Action") : null);
		case "wifi_hotspot_software_notice":
			if (set && (v = text(doc, "mac_addr")) != null)
				d.appNoticeMac = v;
			return "<RGW><Wifi_hotspot_software_notice>" + e("mac_addr", d.appNoticeMac)
					+ "</Wifi_hotspot_software_notice></RGW>";
		case "auto_switch_ap_list":
			if (set) {
				int from = body.indexOf("<wifilist>"), to = body.lastIndexOf("</wifilist>");
				d.autoSwitchList = from < 0 || to < from ? "" : body.substring(from + 10, to);
			}
			return "<RGW><wifilist>" + (d.autoSwitchList.length() == 0 ? "0" : d.autoSwitchList) + "</wifilist></RGW>";
		case "send_message":
			if (set && (v = text(doc, "addressee")) != null)
				d.sent.add(new String[] { v.replaceAll(",$", ""), String.valueOf(text(doc, "message_content")) });
			return "<RGW><send_message_result>1</send_message_result></RGW>";
		case "message":
			return message(doc);
		default:
			return null;
		}
	}

	private String supportList() {
		MiFiDevice d = device;
		StringBuilder sb = new StringBuilder("<app_fun_support_list><function_list>");
		sb.append(e("mifi_product_version", d.productModel)).append(e("inner_version", d.innerVersion));
		for (Map.Entry<String, String> f : d.functionList.entrySet())
			sb.append(e(f.getKey(), f.getValue()));
		sb.append(e("support_sdk", d.supportSdk ? "1" : "0")).append("</function_list>");
		for (Map.Entry<String, String> f : d.appFunctions.entrySet())
			sb.append(e(f.getKey(), f.getValue()));
		return sb.append(e("activate_mifi", d.activated ? "1" : "0")).append("</app_fun_support_list>").toString();
	}

	private String status1() {
		MiFiDevice d = device;
		return "<RGW><lan>" + e("mac", d.mac) + e("ip", d.ip) + e("mask", d.mask) + e("gateway", d.gateway)
				+ e("dns1", d.dns1) + e("dns2", d.dns2) + "</lan><wan>"
				+ e("wan_link_status", d.wanConnected ? "Connected" : "Disconnected") + e("ConnType", d.connType)
				+ e("ISP_name", d.ispName) + e("sys_submode", d.sysSubmode) + e("rssi", d.rssi) + wanStatistics()
				+ "</wan><payment>" + e("payment_package", d.paymentPackage) + e("payment_day", d.paymentDay)
				+ "</payment><sim>" + e("sim_status", d.simStatus) + e("pin_status", d.pinStatus)
				+ e("pin_attempts", d.pinAttempts) + e("puk_attempts", d.pukAttempts) + e("phone_num", d.phoneNum)
				+ "</sim><wlan_security>" + e("ssid", d.ssid) + "</wlan_security><device_info>"
				+ e("device_name", d.deviceName) + e("version_num", d.versionNum)
				+ e("hardware_version", d.hardwareVersion) + e("IMEI", d.imei)
				+ "</device_info><device_management><known_devices_list>" + stations(d.clients)
				+ "</known_devices_list></device_management>" + e("error_flag", "0") + "</RGW>";
	}

	private String wanStatistics() {
		MiFiDevice d = device;
		return "<WanStatistics>" + e("rx_byte", d.rxByte) + e("tx_byte", d.txByte) + e("rx_byte_all", d.rxByteAll)
				+ e("tx_byte_all", d.txByteAll) + "</WanStatistics>";
	}

	private String stations(Iterable<Station> list) {
		StringBuilder sb = new StringBuilder();
		for (Station s : list) {
			int t = s.connSeconds;
			sb.append("<Item>").append(e("name", s.name)).append(e("mac", s.mac)).append(e("ip_address", s.ip))
					.append(e("conn_time", t / 3600 + " hours, " + t / 60 % 60 + " mins, " + t % 60 + " secs"))
					.append(e("conn_type", s.connType));
			if (s.time != null)
				sb.append(e("time", s.time));
			sb.append("</Item>");
		}
		return sb.toString();
	}

	/** Action 1 checks, 10 downloads (each later get adds half the package), 11 cancels, 20 applies. */
	private String upgrade(String action) {
		MiFiDevice d = device;
		if ("10".equals(action) && d.upgradeVersion.length() > 0)
			d.upgradeState = "1";
		else if ("11".equals(action))
			d.cancelUpgrade();
		else if ("20".equals(action) && d.upgradeState.equals("2"))
			d.applyUpgrade();
		else if (action == null && d.upgradeState.equals("1")) {
			d.upgradeProgress = Math.min(d.upgradeSize, d.upgradeProgress + (d.upgradeSize + 1) / 2);
			if (d.upgradeProgress == d.upgradeSize)
				d.upgradeState = "2";
		}
		boolean offered = d.upgradeVersion.length() > 0;
		return "<RGW><upgrade_info>" + e("NewPackage", offered ? "1" : "0") + e("UpgradeState", d.upgradeState)
				+ "<Upgradeinfo>" + e("Version", d.upgradeVersion) + "</Upgradeinfo>"
				+ e("DownloadProgress", d.upgradeProgress) + e("Size", offered ? d.upgradeSize : 0)
				+ e("ForceUpgrade", d.forceUpgrade) + e("Desc_en", d.upgradeDescEn) + e("Desc_cn", d.upgradeDescCn)
				+ "</upgrade_info></RGW>";
	}

	/** Deletes, marks read or sends what the body asks, then answers the asked page (10 a page) of the inbox. */
	private String message(Document doc) {
		MiFiDevice d = device;
		String v;
		if ((v = text(doc, "delete_message_table")) != null)
			for (String index : v.split(","))
				d.inbox.remove(sms(index));
		if ((v = text(doc, "read_message_table")) != null && sms(v) != null)
			sms(v).status = "1";
		if ((v = text(doc, "pdu")) != null)
			d.sent.add(decodePdu(v));
		int page = (v = text(doc, "page_number")) != null ? Integer.parseInt(v) : 1;
		int unread = 0;
		for (Sms s : d.inbox)
			if (s.status.equals("0"))
				unread++;
		StringBuilder sb = new StringBuilder("<RGW><message>");
		sb.append(e("page_number", page)).append(e("total_number", d.inbox.size())).append(e("unread_number", unread))
				.append(e("isFull", d.inbox.size() >= d.smsCapacity ? "1" : "0")).append("<message_list>");
		for (int i = (page - 1) * 10; i >= 0 && i < Math.min(page * 10, d.inbox.size()); i++) {
			Sms s = d.inbox.get(i);
			sb.append("<Item>").append(e("index", s.index)).append(e("from", s.from)).append(e("subject", s.content))
					.append(e("received", s.received)).append(e("status", s.status)).append("</Item>");
		}
		return sb.append("</message_list></message></RGW>").toString();
	}

	private Sms sms(String index) {
		for (Sms s : device.inbox)
			if (String.valueOf(s.index).equals(index.trim()))
				return s;
		return null;
	}

	/** SMS-SUBMIT PDU with UCS2 text of the user-data length it gives: {number, text}. */
	private static String[] decodePdu(String pdu) {
		int p = 2 + 2 * Integer.parseInt(pdu.substring(0, 2), 16) + 4;
		int digits = Integer.parseInt(pdu.substring(p, p + 2), 16);
		p += 4;
		StringBuilder number = new StringBuilder();
		for (int i = 0; i < (digits + 1) / 2 * 2; i += 2)
			number.append(pdu.charAt(p + i + 1)).append(pdu.charAt(p + i));
		p += (digits + 1) / 2 * 2 + 8;
		int end = Math.min(pdu.length(), p + 2 * Integer.parseInt(pdu.substring(p - 2, p), 16));
		StringBuilder text = new StringBuilder();
		for (; p + 4 <= end; p += 4)
			text.append((char) Integer.parseInt(pdu.substring(p, p + 4), 16));
		return new String[] { number.toString().replace("F", ""), text.toString() };
	}

	private static Document parse(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml.trim())));
		} catch (Exception e) {
			return null;
		}
	}

	private static Node first(Document doc, String name) {
		NodeList nodes = doc == null ? null : doc.getElementsByTagName(name);
		return nodes == null || nodes.getLength() == 0 ? null : nodes.item(0);
	}

	private static String text(Document doc, String name) {
		Node n = first(doc, name);
		return n == null ? null : n.getTextContent().trim();
	}

	private static String e(String name, Object value) {
		String v = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + v + "</" + name + ">";
	}
}
