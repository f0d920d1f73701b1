package com.rallevia.wifihotspot2.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MiFi device (the portable Wi-Fi router the app manages): the one model of its
 * state that the device's fronts answer from (MiFiHttpFront for the HTTP XML interface). Plain
 * fields, set by the fronts when the app changes the device and by tests that want another
 * device; callers synchronize on the model.
 */
public class MiFiDevice {

	/** A station: a connected client, a black-listed one, or a history entry. */
	public static class Station {
		public String name, mac, ip, connType;
		public int connSeconds;
		public String time;
		public long dayFlow;

		public Station(String name, String mac, String ip, String connType, int connSeconds, String time) {
			this.name = name;
			this.mac = mac;
			this.ip = ip;
			this.connType = connType;
			this.connSeconds = connSeconds;
			this.time = time;
		}
	}

	/** A message of the inbox; status "0" unread, "1" read. */
	public static class Sms {
		public int index;
		public String from, content, received, status;

		public Sms(int index, String from, String content, String received, String status) {
			this.index = index;
			this.from = from;
			this.content = content;
			this.received = received;
			this.status = status;
		}
	}

	/** A data (APN) profile. */
	public static class Apn {
		public String name, apn, user, password, authType, ipVersion;
		public boolean isDefault, selected;

		public Apn(String name, String apn, String user, String password, String authType, String ipVersion,
				boolean isDefault, boolean selected) {
			this.name = name;
			this.apn = apn;
			this.user = user;
			this.password = password;
			this.authType = authType;
			this.ipVersion = ipVersion;
			this.isDefault = isDefault;
			this.selected = selected;
		}
	}

	/** Hears the device's changes, numbered as the SDK's events (MiFiSdkFront raises them to the app). */
	public interface Listener {
		void changed(int event, int state);
	}

	private static MiFiDevice device;

	/** The device of this run; its fronts and the tests share it. */
	public static synchronized MiFiDevice get() {
		if (device == null)
			device = new MiFiDevice();
		return device;
	}

	// Wi-Fi
	public String ssid, authMode, password;
	public boolean ssidHidden;
	public int maxClients;
	// WAN link and counters (bytes)
	public boolean wanConnected;
	public String connType = "cellular", ispName = "CMCC", sysSubmode = "9", rssi = "125";
	public long rxByte = 10485760L, txByte = 2097152L, rxByteAll = 524288000L, txByteAll = 52428800L;
	// data package (MB) and pay day
	public long paymentPackage;
	public int paymentDay;
	// battery: capacity %, charging, charge type, minutes left in standby, phone and PC use
	public int batteryCapacity = 80;
	public boolean charging = false;
	public String chargeType = "0";
	public int standbyMinutes = 900, phoneNetMinutes = 480, pcNetMinutes = 360;
	// SIM and ISP
	public String simStatus = "0", pinStatus = "0", pinAttempts = "3", pukAttempts = "10";
	public String phoneNum = "13800138000", imei = "860000000000017";
	// the device itself; it is reached on loopback, so its LAN addresses are loopback ones
	public String productModel = "RV681", deviceName = "RV681", versionNum = "RV681_V1.0.3",
			innerVersion = "RV681_03", hardwareVersion = "H1.0";
	public String mac = "00:00:5E:00:53:01", ip = "127.0.0.1", mask = "255.0.0.0", gateway = "127.0.0.1",
			dns1 = "127.0.0.1", dns2 = "";
	// what app_fun_support_list.xml reports; support_sdk "1" when supportSdk (setting "wifihotspot.device.sdk")
	public boolean supportSdk = "1".equals(System.getProperty("wifihotspot.device.sdk"));
	public boolean activated = true;
	// an older device has no app_fun_support_list.xml (404)
	public boolean hasSupportList = true;
	public final Map<String, String> functionList = new LinkedHashMap<String, String>();
	public final Map<String, String> appFunctions = new LinkedHashMap<String, String>();
	// stations
	public final List<Station> clients = new ArrayList<Station>();
	public final List<Station> blackList = new ArrayList<Station>();
	public final List<Station> history = new ArrayList<Station>();
	// SMS: inbox newest first, and what the device was asked to send (number, text)
	public final List<Sms> inbox = new ArrayList<Sms>();
	public final List<String[]> sent = new ArrayList<String[]>();
	public int smsCapacity = 100;
	public final List<Apn> apns = new ArrayList<Apn>();
	// firmware upgrade: the offered version ("" none), size and downloaded (KB), state 0 idle, 1 downloading, 2 downloaded
	public String upgradeVersion = "RV681_V1.0.4", upgradeDescCn = "修复已知问题，升级持续5分钟", upgradeDescEn = "Bug fixes";
	public long upgradeSize = 4096, upgradeProgress = 0;
	public String upgradeState = "0", forceUpgrade = "0";
	// what only the SDK reports: SMS centre, traffic alarm and excess-disconnect settings, app network rules
	public String smsc = "+8613800100500";
	public int trafficAlarmState, excessDisconnect;
	public long trafficAlarmValue, excessDisnetValue;
	public final Map<String, String> appRules = new LinkedHashMap<String, String>();
	// auto-switch AP list and flow-control rules, as the app sent them
	public String autoSwitchList;
	public int flowRuleNumber;
	public String flowRules;
	// the phone the app announced (wifi_hotspot_software_notice)
	public String appNoticeMac = "";
	// power and health: a failing or powered-off device answers 503, a garbled one answers no XML
	public boolean failing = false, garbage = false, poweredOff = false;
	public int reboots = 0;
	public final List<Listener> listeners = new ArrayList<Listener>();

	public MiFiDevice() {
		restoreDefaults();
		String[][] functions = { { "battery", "1" }, { "flux_set", "1" }, { "flux_adjust", "1" },
				{ "allow_update", "1" }, { "support_update", "1" } };
		for (String[] f : functions)
			functionList.put(f[0], f[1]);
		String[][] app = { { "support_poweroff", "1" }, { "hidden_passwd", "1" }, { "flow_control", "1" },
				{ "auto_switch", "V2" }, { "black_list", "1" }, { "sta_online_remind", "1" }, { "no_payday", "0" },
				{ "traffic_alarm", "1" }, { "app_control", "1" }, { "traffic_excess", "1" } };
		for (String[] f : app)
			appFunctions.put(f[0], f[1]);
		// the phone and the laptop carry their makers' prefixes (Huawei, Lenovo), the others one in no vendor table
		clients.add(new Station("android-phone", "28:6E:D4:00:00:01", "127.0.0.2", "WiFi", 754, null));
		clients.add(new Station("laptop", "10:C5:95:00:00:02", "127.0.0.3", "WiFi", 3725, null));
		clients.add(new Station("desktop", "AA:BB:CC:00:00:03", "127.0.0.4", "USB", 120, null));
		for (Station s : clients)
			history.add(new Station(s.name, s.mac, s.ip, s.connType, 0, "2026-01-05 09:00:00"));
		history.add(new Station("old-phone", "AA:BB:CC:00:00:09", "127.0.0.9", "WiFi", 0, "2025-12-30 18:45:10"));
		inbox.add(new Sms(2, "13800138001", "晚上一起吃饭", "2026-01-05 12:01:00", "0"));
		inbox.add(new Sms(1, "10086", "尊敬的客户，您本月已使用流量500MB，剩余流量2572MB。", "2026-01-05 10:20:30", "1"));
		apns.add(new Apn("CMNET", "cmnet", "", "", "NONE", "IPV4", true, true));
	}

	/** The device's factory reset: its settings go back, its state (SIM, SMS, clients, counters) stays. */
	public void restoreDefaults() {
		ssid = "RV681-5A3C";
		authMode = "WPA2-PSK";
		password = "rallevia88";
		ssidHidden = false;
		maxClients = 10;
		wanConnected = true;
		paymentPackage = 3072;
		paymentDay = 1;
		blackList.clear();
		autoSwitchList = "";
		flowRuleNumber = 0;
		flowRules = "";
	}

	/** A reboot: the session counters start again. */
	public void reboot() {
		reboots++;
		rxByte = txByte = 0;
	}

	/** Puts the station on the black list (it drops off the device); true if it was connected. */
	public boolean block(String mac) {
		Station s = station(clients, mac);
		boolean dropped = s != null && clients.remove(s);
		if (s == null)
			s = station(history, mac);
		blackList.add(s != null ? s : new Station("", mac, "", "WiFi", 0, null));
		return dropped;
	}

	/** A download stopped, or the downloaded package dropped. */
	public void cancelUpgrade() {
		upgradeState = "0";
		upgradeProgress = 0;
	}

	/** The downloaded firmware is installed and the device reboots on it. */
	public void applyUpgrade() {
		versionNum = upgradeVersion;
		upgradeVersion = "";
		cancelUpgrade();
		reboots++;
	}

	public Sms sms(int index) {
		for (Sms s : inbox)
			if (s.index == index)
				return s;
		return null;
	}

	/** A message arrives in the inbox. */
	public Sms receiveSms(String from, String content) {
		int index = 1;
		for (Sms s : inbox)
			index = Math.max(index, s.index + 1);
		Sms sms = new Sms(index, from, content, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "0");
		inbox.add(0, sms);
		changed(14, index);
		return sms;
	}

	/** A station joins the device's Wi-Fi. */
	public void connect(Station s) {
		clients.add(s);
		history.add(new Station(s.name, s.mac, s.ip, s.connType, 0,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		changed(17, 1);
	}

	/** Tells the listeners of a change (event and state as the SDK numbers them). */
	public void changed(int event, int state) {
		for (Listener l : new ArrayList<Listener>(listeners))
			l.changed(event, state);
	}

	public Station station(List<Station> list, String mac) {
		for (Station s : list)
			if (s.mac.equalsIgnoreCase(mac))
				return s;
		return null;
	}
}
