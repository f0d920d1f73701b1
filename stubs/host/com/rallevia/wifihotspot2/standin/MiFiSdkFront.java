package com.rallevia.wifihotspot2.standin;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.standin.MiFiDevice.Apn;
import com.rallevia.wifihotspot2.standin.MiFiDevice.Sms;
import com.rallevia.wifihotspot2.standin.MiFiDevice.Station;

/**
 * Stand-in for the MiFi device's native SDK (the library "mifi-sdk" behind ExIHuayuMiFiSDK): a
 * Robolectric shadow of the native methods the app calls, registered in robolectric.properties,
 * answering from MiFiDevice.get() like MiFiHttpFront. The device's changes (MiFiDevice.changed)
 * reach the app as the SDK's events through ExIHuayuMiFiSDK.notify. AuthSerial refuses (-1)
 * unless a test sets authSerial.
 */
@Implements(value = ExIHuayuMiFiSDK.class, isInAndroidSdk = false)
public class MiFiSdkFront {

	/** What AuthSerial answers; null refuses. Only a test sets it. */
	public static Long authSerial = null;

	private static boolean listening = false;

	@RealObject
	private ExIHuayuMiFiSDK sdk;

	private final MiFiDevice d = MiFiDevice.get();

	/** The library is not loaded. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected boolean Init() {
		synchronized (MiFiSdkFront.class) {
			if (!listening) {
				listening = true;
				d.listeners.add(new MiFiDevice.Listener() {
					@Override
					public void changed(int event, int state) {
						ExIHuayuMiFiSDK.notify(event, state);
					}
				});
			}
		}
		return true;
	}

	// device
	@Implementation
	protected int GetLocalConnectState() {
		synchronized (d) {
			return d.failing || d.poweredOff ? 0 : 1;
		}
	}

	@Implementation
	protected ExIHuayuMiFiSDK.DeviceInfos GetDeviceInfos() {
		ExIHuayuMiFiSDK.DeviceInfos info = sdk.new DeviceInfos();
		synchronized (d) {
			info.hardwareVersion = d.hardwareVersion;
			info.softwareVersion = d.versionNum;
			info.deviceModel = d.productModel;
			info.deviceName = d.deviceName;
			info.compileTime = "";
		}
		return info;
	}

	@Implementation
	protected ExIHuayuMiFiSDK.BatteryInfos GetBatteryInfos() {
		ExIHuayuMiFiSDK.BatteryInfos info = sdk.new BatteryInfos();
		synchronized (d) {
			info.power = d.batteryCapacity;
			info.capacity = d.batteryCapacity;
			info.state = d.charging ? 1 : 0;
		}
		return info;
	}

	@Implementation
	protected ExIHuayuMiFiSDK.ChargeInfos GetChargeInfos() {
		ExIHuayuMiFiSDK.ChargeInfos info = sdk.new ChargeInfos();
		synchronized (d) {
			info.state = d.charging ? 1 : 0;
			info.type = Integer.parseInt(d.chargeType);
		}
		return info;
	}

	@Implementation
	protected boolean RebootDevice() {
		synchronized (d) {
			d.reboot();
		}
		return true;
	}

	@Implementation
	protected boolean ShutdownDevice() {
		synchronized (d) {
			d.poweredOff = true;
		}
		d.changed(ExIHuayuMiFiSDK.MIFI_SDK_EVENT_LOCAL_NETWORK_CHANGED, 0);
		return true;
	}

	@Implementation
	protected boolean RestoryFactorySettings() {
		synchronized (d) {
			d.restoreDefaults();
		}
		return true;
	}

	// Wi-Fi
	@Implementation
	protected String GetWifiMacAddr() {
		synchronized (d) {
			return d.mac;
		}
	}

	@Implementation
	protected ExIHuayuMiFiSDK.WifiConfig GetWifiConfig() {
		ExIHuayuMiFiSDK.WifiConfig config = sdk.new WifiConfig();
		synchronized (d) {
			config.ssid = d.ssid;
			config.password = d.password;
			config.authMode = d.authMode;
		}
		return config;
	}

	@Implementation
	protected boolean SetWifiConfig(ExIHuayuMiFiSDK.WifiConfig config) {
		synchronized (d) {
			d.ssid = config.ssid;
			d.password = config.password;
			if (config.authMode != null && config.authMode.length() > 0)
				d.authMode = config.authMode;
		}
		d.changed(ExIHuayuMiFiSDK.MIFI_SDK_EVENT_WIFI_STATE_CHANGED, 1);
		return true;
	}

	@Implementation
	protected int GetShowSsidConfig() {
		synchronized (d) {
			return d.ssidHidden ? 0 : 1;
		}
	}

	@Implementation
	protected boolean SetShowSsidConfig(int state) {
		synchronized (d) {
			d.ssidHidden = state != 1;
		}
		return true;
	}

	// stations
	@Implementation
	protected ExIHuayuMiFiSDK.STAInfo[] GetSTAInfos() {
		synchronized (d) {
			ExIHuayuMiFiSDK.STAInfo[] infos = new ExIHuayuMiFiSDK.STAInfo[d.clients.size()];
			for (int i = 0; i < infos.length; i++) {
				Station s = d.clients.get(i);
				infos[i] = sdk.new STAInfo();
				infos[i].staName = s.name;
				infos[i].connectType = s.connType.toLowerCase();
				infos[i].ipAddr = s.ip;
				infos[i].macAddr = s.mac;
				infos[i].connectTime = String.valueOf(s.connSeconds);
			}
			return infos;
		}
	}

	@Implementation
	protected boolean ClearAllHistoryClientInfo() {
		synchronized (d) {
			d.history.clear();
		}
		return true;
	}

	@Implementation
	protected int GetOnlineClientNum() {
		synchronized (d) {
			return d.clients.size();
		}
	}

	@Implementation
	protected int GetBlackClientNum() {
		synchronized (d) {
			return d.blackList.size();
		}
	}

	@Implementation
	protected int GetHistoryClientNum() {
		synchronized (d) {
			return d.history.size();
		}
	}

	@Implementation
	protected ExIHuayuMiFiSDK.BlackListInfo GetOnlineClientInfo(int index) {
		return clientInfo(d.clients, index);
	}

	@Implementation
	protected ExIHuayuMiFiSDK.BlackListInfo GetBlackClientInfo(int index) {
		return clientInfo(d.blackList, index);
	}

	@Implementation
	protected ExIHuayuMiFiSDK.BlackListInfo GetHistoryClientInfo(int index) {
		return clientInfo(d.history, index);
	}

	private ExIHuayuMiFiSDK.BlackListInfo clientInfo(List<Station> list, int index) {
		synchronized (d) {
			// the SDK counts its clients from 1
			if (index < 1 || index > list.size())
				return null;
			Station s = list.get(index - 1);
			ExIHuayuMiFiSDK.BlackListInfo info = sdk.new BlackListInfo();
			info.conn_type = s.connType;
			info.name = s.name;
			info.ip_addr = s.ip;
			info.mac_addr = s.mac;
			info.conn_time = String.valueOf(s.connSeconds); // seconds, as the history page reads it
			info.start_time = s.time != null ? s.time : "";
			info.day_flow = s.dayFlow;
			info.conn_state = list == d.clients ? 1 : 0;
			info.filter_flag = list == d.blackList ? 1 : 0;
			return info;
		}
	}

	@Implementation
	protected long GetClientCurrentFlowByMac(String mac) {
		synchronized (d) {
			Station s = d.station(d.clients, mac);
			return s == null ? -1 : s.dayFlow;
		}
	}

	/** State 1 puts the station on the black list (it drops off the device), 0 takes it off. */
	@Implementation
	protected boolean SetBlackClient(String mac, int state) {
		boolean dropped = false;
		synchronized (d) {
			if (d.failing)
				return false;
			Station s = d.station(d.blackList, mac);
			if (state == 0) {
				if (s == null)
					return false;
				d.blackList.remove(s);
			} else if (s == null) {
				dropped = d.block(mac);
			}
		}
		if (dropped)
			d.changed(ExIHuayuMiFiSDK.MIFI_SDK_EVENT_WIFI_STA_IP_STATE_NOTIFY, 0);
		return true;
	}

	// modem and WAN
	@Implementation
	protected int GetModemState() {
		synchronized (d) {
			return d.wanConnected ? 8 : 4;
		}
	}

	/** Signal level 0 to 5, from the rssi the HTTP front reports (100, 105, 115 ... 145). */
	@Implementation
	protected int GetSignalStrength() {
		synchronized (d) {
			int rssi = Integer.parseInt(d.rssi);
			return rssi <= 100 ? 0 : Math.min(5, (rssi - 95) / 10);
		}
	}

	/** 0 no SIM, 1 ready, 2 PIN, 3 PUK, as the service reads them. */
	@Implementation
	protected int GetSimState() {
		synchronized (d) {
			if (d.simStatus.equals("1"))
				return 0;
			if (d.pinStatus.equals("1"))
				return 2;
			if (d.pinStatus.equals("2"))
				return 3;
			return 1;
		}
	}

	@Implementation
	protected String GetNetworkOperatorName() {
		synchronized (d) {
			return d.ispName;
		}
	}

	/** The radio technology for the HTTP front's sys_submode: 9 LTE, 8 3G, 2 2G. */
	@Implementation
	protected int GetNetworkMode() {
		synchronized (d) {
			return d.sysSubmode.equals("9") ? 14 : d.sysSubmode.equals("8") ? 3 : d.sysSubmode.equals("2") ? 1 : 0;
		}
	}

	@Implementation
	protected String GetModemIdentity() {
		synchronized (d) {
			return d.imei;
		}
	}

	@Implementation
	protected boolean ActiveDataConnect() {
		return dataConnect(true);
	}

	@Implementation
	protected boolean DeactiveDataConnect() {
		return dataConnect(false);
	}

	private boolean dataConnect(boolean on) {
		synchronized (d) {
			d.wanConnected = on;
		}
		d.changed(ExIHuayuMiFiSDK.MIFI_SDK_EVENT_DATA_CONNECTED_STATE_CHANGED, on ? 1 : 0);
		return true;
	}

	@Implementation
	protected ExIHuayuMiFiSDK.PDPContext[] GetPDPContext() {
		ExIHuayuMiFiSDK.PDPContext pdp = sdk.new PDPContext();
		synchronized (d) {
			if (!d.wanConnected)
				return new ExIHuayuMiFiSDK.PDPContext[0];
			pdp.ipType = "IPV4";
			pdp.ipAddress = d.ip;
			pdp.gatewayAddress = d.gateway;
			pdp.primaryDns = d.dns1;
			pdp.secondDns = d.dns2;
		}
		return new ExIHuayuMiFiSDK.PDPContext[] { pdp };
	}

	// data use and package
	@Implementation
	protected ExIHuayuMiFiSDK.TrafficInfo GetTotalTraffic() {
		ExIHuayuMiFiSDK.TrafficInfo info = sdk.new TrafficInfo();
		synchronized (d) {
			info.recvBytes = d.rxByteAll;
			info.sendBytes = d.txByteAll;
		}
		return info;
	}

	@Implementation
	protected ExIHuayuMiFiSDK.TrafficPackage GetTrafficPackage() {
		ExIHuayuMiFiSDK.TrafficPackage p = sdk.new TrafficPackage();
		synchronized (d) {
			p.packageTraffic = d.paymentPackage * 1024 * 1024;
			p.paymentDay = d.paymentDay;
		}
		return p;
	}

	@Implementation
	protected boolean SetTrafficPackage(ExIHuayuMiFiSDK.TrafficPackage p) {
		synchronized (d) {
			d.paymentPackage = p.packageTraffic / (1024 * 1024);
			d.paymentDay = p.paymentDay;
		}
		return true;
	}

	/** The used total is kept as received bytes (the HTTP front's rx_used_byte sets them beside the sent bytes). */
	@Implementation
	protected boolean SetUsedTraffic(long totalBytes) {
		synchronized (d) {
			d.rxByteAll = totalBytes;
			d.txByteAll = 0;
		}
		return true;
	}

	@Implementation
	protected boolean SetTrafficThresholdAlarmState(int state, String mac) {
		synchronized (d) {
			d.trafficAlarmState = state;
		}
		return true;
	}

	@Implementation
	protected boolean SetTrafficThresholdAlarmValue(long threshold) {
		synchronized (d) {
			d.trafficAlarmValue = threshold;
		}
		return true;
	}

	@Implementation
	protected boolean SetTrafficExcessDisconnectNet(int state, String mac) {
		synchronized (d) {
			d.excessDisconnect = state;
		}
		return true;
	}

	@Implementation
	protected int GetTrafficThresholdAlarmState() {
		synchronized (d) {
			return d.trafficAlarmState;
		}
	}

	@Implementation
	protected long GetTrafficThresholdAlarmValue() {
		synchronized (d) {
			return d.trafficAlarmValue;
		}
	}

	@Implementation
	protected int GetTrafficExcessDisconnectNet() {
		synchronized (d) {
			return d.excessDisconnect;
		}
	}

	@Implementation
	protected boolean SetTrafficExcessDisnetValue(long value) {
		synchronized (d) {
			d.excessDisnetValue = value;
		}
		return true;
	}

	@Implementation
	protected long GetTrafficExcessDisnetValue() {
		synchronized (d) {
			return d.excessDisnetValue;
		}
	}

	// APN profiles
	@Implementation
	protected ExIHuayuMiFiSDK.DataProfile[] GetDataProfile() {
		synchronized (d) {
			ExIHuayuMiFiSDK.DataProfile[] profiles = new ExIHuayuMiFiSDK.DataProfile[d.apns.size()];
			for (int i = 0; i < profiles.length; i++) {
				Apn a = d.apns.get(i);
				profiles[i] = sdk.new DataProfile(a.name, a.apn, a.user, a.password, a.authType, a.ipVersion,
						a.isDefault ? 1 : 0, a.selected ? 1 : 0);
			}
			return profiles;
		}
	}

	@Implementation
	protected boolean AddDataProfile(ExIHuayuMiFiSDK.DataProfile dp) {
		synchronized (d) {
			if (dp.name == null || dp.name.length() == 0 || apn(dp.name) != null)
				return false;
			d.apns.add(new Apn(dp.name, dp.apn, dp.user, dp.password, dp.auth_type, dp.ip_version, false, false));
			return true;
		}
	}

	/** The default profile is read-only. */
	@Implementation
	protected boolean ModifyDataProfile(ExIHuayuMiFiSDK.DataProfile dp) {
		synchronized (d) {
			Apn a = apn(dp.name);
			if (a == null || a.isDefault)
				return false;
			a.apn = dp.apn;
			a.user = dp.user;
			a.password = dp.password;
			a.authType = dp.auth_type;
			a.ipVersion = dp.ip_version;
			return true;
		}
	}

	/** The default profile and the one in use can't be deleted. */
	@Implementation
	protected boolean DeleteDataProfile(String name) {
		synchronized (d) {
			Apn a = apn(name);
			return a != null && !a.isDefault && !a.selected && d.apns.remove(a);
		}
	}

	@Implementation
	protected boolean ActiveDataProfile(String name) {
		synchronized (d) {
			Apn a = apn(name);
			if (a == null)
				return false;
			for (Apn other : d.apns)
				other.selected = other == a;
			return true;
		}
	}

	/** The device falls back to its default profile. */
	@Implementation
	protected boolean DeactiveDataProfile(String name) {
		synchronized (d) {
			Apn a = apn(name);
			if (a == null || !a.selected)
				return false;
			for (Apn other : d.apns)
				other.selected = other.isDefault;
			return true;
		}
	}

	private Apn apn(String name) {
		for (Apn a : d.apns)
			if (a.name.equals(name))
				return a;
		return null;
	}

	// SMS: the inbox (box 0) by position or by id (the message's index)
	@Implementation
	protected String GetSmscAddress() {
		synchronized (d) {
			return d.smsc;
		}
	}

	@Implementation
	protected int GetSmsCapacity(int which) {
		synchronized (d) {
			return d.smsCapacity;
		}
	}

	@Implementation
	protected int GetSmsCount(int which) {
		synchronized (d) {
			return which == 0 ? d.inbox.size() : which == 1 ? d.sent.size() : 0;
		}
	}

	@Implementation
	protected ExIHuayuMiFiSDK.SmsMessage ReadSmsByIndex(int type, int index) {
		synchronized (d) {
			return type != 0 || index < 0 || index >= d.inbox.size() ? null : message(d.inbox.get(index));
		}
	}

	@Implementation
	protected ExIHuayuMiFiSDK.SmsMessage ReadSms(int id) {
		synchronized (d) {
			Sms s = d.sms(id);
			return s == null ? null : message(s);
		}
	}

	@Implementation
	protected boolean SetSmsState(int id, String status) {
		synchronized (d) {
			Sms s = d.sms(id);
			if (s == null)
				return false;
			s.status = status.equals("read") ? "1" : "0";
		}
		d.changed(ExIHuayuMiFiSDK.MIFI_SDK_EVENT_MODIFY_SMS_NOTIFY, id);
		return true;
	}

	/** Answers the sent message's id, counted from 1. */
	@Implementation
	protected int SendSms(ExIHuayuMiFiSDK.SmsMessage info) {
		synchronized (d) {
			if (!d.wanConnected)
				return -1;
			d.sent.add(new String[] { info.smsNumber, info.smsContent });
			return d.sent.size();
		}
	}

	@Implementation
	protected boolean DeleteSms(int id) {
		synchronized (d) {
			Sms s = d.sms(id);
			if (s == null)
				return false;
			d.inbox.remove(s);
		}
		d.changed(ExIHuayuMiFiSDK.MIFI_SDK_EVENT_DELETE_SMS_NOTIFY, id);
		return true;
	}

	private ExIHuayuMiFiSDK.SmsMessage message(Sms s) {
		ExIHuayuMiFiSDK.SmsMessage m = sdk.new SmsMessage();
		m.smsId = s.index;
		m.smsNumber = s.from;
		m.smsContent = s.content;
		m.smsTime = s.received;
		m.smsState = s.status.equals("1") ? "read" : "unread";
		return m;
	}

	// firmware upgrade: query 2 a package exists, 3 none; download and apply 2 done
	@Implementation
	protected int QueryUpgradePackage() {
		int result;
		synchronized (d) {
			result = d.upgradeVersion.length() > 0 ? 2 : 3;
		}
		d.changed(ExIHuayuMiFiSDK.MIFI_SDK_EVENT_UPGRADE_QUERY_STATE_CHANGED, result);
		return result;
	}

	@Implementation
	protected ExIHuayuMiFiSDK.UpgradePackageInfo GetQueryUpgradePackageInfo() {
		synchronized (d) {
			if (d.upgradeVersion.length() == 0)
				return null;
			ExIHuayuMiFiSDK.UpgradePackageInfo info = sdk.new UpgradePackageInfo();
			info.version = d.upgradeVersion;
			info.chDescription = d.upgradeDescCn;
			info.enDescription = d.upgradeDescEn;
			info.size = String.valueOf(d.upgradeSize);
			info.downloadAddress = "";
			info.md5 = "";
			return info;
		}
	}

	@Implementation
	protected int DownloadUpgradePackage() {
		synchronized (d) {
			if (d.upgradeVersion.length() == 0)
				return -1;
			d.upgradeProgress = d.upgradeSize;
			d.upgradeState = "2";
		}
		d.changed(ExIHuayuMiFiSDK.MIFI_SDK_EVENT_UPGRADE_DOWNLOAD_STATE_CHANGED, 2);
		return 2;
	}

	@Implementation
	protected int CancelDownloadUpgradePackage() {
		synchronized (d) {
			d.cancelUpgrade();
		}
		return 0;
	}

	@Implementation
	protected ExIHuayuMiFiSDK.UpgradeDownloadInfo GetDownloadPackageResult() {
		ExIHuayuMiFiSDK.UpgradeDownloadInfo info = sdk.new UpgradeDownloadInfo();
		synchronized (d) {
			info.status = d.upgradeState.equals("2") ? 2 : 0;
			info.progress = d.upgradeSize == 0 ? 0 : (int) (100 * d.upgradeProgress / d.upgradeSize);
		}
		return info;
	}

	/** 0 idle, 1 downloading, 2 downloaded. */
	@Implementation
	protected int GetUpgradeServiceState() {
		synchronized (d) {
			return Integer.parseInt(d.upgradeState);
		}
	}

	@Implementation
	protected int ApplyUpgradePackage() {
		synchronized (d) {
			if (!d.upgradeState.equals("2"))
				return -1;
			d.applyUpgrade();
		}
		d.changed(ExIHuayuMiFiSDK.MIFI_SDK_EVENT_UPGRADE_APPLY_STATE_CHANGED, 2);
		return 2;
	}

	// app network rules: "pkg,ip:" entries to add (a package's addresses kept "ip:ip"), "pkg:" to
	// delete; the list answers "pkg:pkg:"
	@Implementation
	protected boolean AddAppRuleConfig(String info) {
		synchronized (d) {
			for (String entry : info.split(":")) {
				int comma = entry.indexOf(',');
				String pkg = comma < 0 ? entry : entry.substring(0, comma);
				String ip = comma < 0 ? "" : entry.substring(comma + 1).trim();
				String had = d.appRules.get(pkg);
				if (entry.trim().length() > 0)
					d.appRules.put(pkg, had == null || had.isEmpty() ? ip
							: ip.isEmpty() || (":" + had + ":").contains(":" + ip + ":") ? had : had + ":" + ip);
			}
		}
		return true;
	}

	@Implementation
	protected String GetAppRelatedIpAddress(String name) {
		synchronized (d) {
			String ips = d.appRules.get(name);
			return ips == null ? "" : ips;
		}
	}

	@Implementation
	protected boolean DeleteAppRuleConfig(String info) {
		boolean removed = false;
		synchronized (d) {
			for (String entry : info.split(":")) {
				int comma = entry.indexOf(',');
				removed |= d.appRules.remove(comma < 0 ? entry : entry.substring(0, comma)) != null;
			}
		}
		return removed;
	}

	@Implementation
	protected String GetAppRuleConfig() {
		StringBuilder sb = new StringBuilder();
		synchronized (d) {
			for (Map.Entry<String, String> rule : d.appRules.entrySet())
				sb.append(rule.getKey()).append(':');
		}
		return sb.toString();
	}

	@Implementation
	protected int AuthSerial(String serial) {
		return authSerial == null ? -1 : authSerial.intValue();
	}
}
