/*
 * Polls a portable hotspot device over HTTP and copies its replies into shared preferences, a
 * static client list and the SQLite message store, then broadcasts updates to the screens. On
 * create, the service either starts its repeating timer at once, when GlobalVar.restartService is
 * set, or runs a startup chain. In that chain a battery request is followed by a status1 request
 * through firstListener, each retried up to three times, and the outcome is reported to the
 * loading screen through GlobalVar.serviceHandler. A successful status1 reply then schedules the
 * timer. While the screen is on, each timer tick sends battery and status1 requests, plus a page-1
 * message request every third tick. The replies go to a listener that dispatches on the user agent
 * string to SaveStatus1Data, SaveBatteryData or handleMessageGetSuccess.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.activity.ViewPagerActivity;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.ShotMsg;
import com.rallevia.wifihotspot2.data.SqliteHelper;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFi;
import com.rallevia.wifihotspot2.module.mifimanager.MiFiInfoManage;
import com.rallevia.wifihotspot2.util.CheckPhoneNet;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.JudgeIsNormalVersion;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.http.EntityAdapter;
import com.rallevia.wifihotspot2.util.http.HttpRequestListener;
import com.rallevia.wifihotspot2.util.xml.ShotMsgParser;
import com.rallevia.wifihotspot2.util.xml.XmlFactory;
import com.rallevia.wifihotspot2.util.xml.XmlObject;
import com.rallevia.wifihotspot2.util.xml.XmlParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Runs unbound, since onBind returns null, and returns START_STICKY so the system restarts it
 * after a kill. While it runs it replaces LowBatteryNotifyService: onCreate stops that service and
 * onDestroy starts it again.
 */
public class WiFiHotspotService extends Service {
	private Context mContext;

	/* 定时请求 */
	private Timer mTimer = null;
	/**
	 * A TimerTask can be scheduled only once, so the two schedule calls are alternatives. onCreate
	 * schedules it on a restart, and firstListener schedules it after the first status1 success;
	 * that second call is wrapped in a catch because a repeat would throw IllegalStateException.
	 */
	private TimerTask mTimerTask = null;

	/**
	 * Listener for the periodic requests, built in initListener; the timer task sends nothing
	 * while it is null.
	 */
	private HttpRequestListener listener = null;    //定时刷新用
	private XmlParser xmlParser = XmlFactory.getDefaultParser();

	/**
	 * Shared by both listeners and by the status1 and battery phases of the startup chain. Any
	 * successful reply resets it to 0, so a battery success gives the following status1 request
	 * its full three retries.
	 */
	private int FailIndex = 0;		// 请求失败次数
	/**
	 * Written by the receiver on the main thread and read by the Timer thread; it starts true so
	 * polling runs before any screen event arrives.
	 */
	private boolean isSreenOn = true;

	// 信息读取
	private String smsPage1 = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
			+ "<RGW>\n" + "<message><page_number>1</page_number>\n"
			+ "</message>\n" + "</RGW>";

	/**
	 * Tick counter for the message request: ticks 0, 3, 6 and so on send it. After it passes 1000
	 * it is reset to 0, so the cycle restarts on a multiple of 3.
	 */
	private int isSendSms = 0;
	/**
	 * Counts consecutive failed message requests; it is reset to 0 by a successful reply or after
	 * the fourth failure.
	 */
	private int smsFailTime = 0;
	/**
	 * Page number taken from the last message reply; it drives whether another page is requested.
	 */
	private int pageNum = 1;
	private int totalNum = 0;
	/**
	 * Static so it keeps messages gathered from earlier page replies; it is cleared once a paging
	 * cycle ends or is abandoned.
	 */
	private static List<ShotMsg> insertMsgs = new ArrayList<ShotMsg>();
	private static String statusString = "";
	/**
	 * When another component sets this, the next successful message reply is thrown away and the
	 * flag is cleared.
	 */
	public static  boolean smsDelete = false;

	/**
	 * Client list rebuilt by each accepted status1 reply; every map has the keys name, time, mac
	 * and ip.
	 */
	public static List<Map<String, Object>> listItem;

	private String connType = "";

	/**
	 * Set to 1 only while insertMessages runs, and back to 0 once it returns.
	 */
	private static int isInsertSms = 0;

	private int testTimes = 0;

	static {
		listItem = new ArrayList<Map<String, Object>>();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Only one of the two services polls at a time; onDestroy starts the low-battery service
		// again.
		Hojy_Intent.stopService(this, LowBatteryNotifyService.class);
		mContext = this;
		initListener();
		initTimer();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(GlobalVar.Action_wifi_auto_switch_on);
		filter.addAction(GlobalVar.Action_wifi_auto_switch_off);
		filter.setPriority(Integer.MAX_VALUE);
		// onReceive acts only on the screen on and off actions. Those broadcasts reach only
		// receivers registered at runtime, which is why this one is registered here and not in a
		// manifest.
		registerReceiver(receiver, filter);
		// On a restart the first tick fires immediately and the loading-screen handshake is
		// skipped; otherwise the timer waits until firstListener sees status1 succeed.
		if (GlobalVar.restartService) {
			mTimer.schedule(mTimerTask, 0, GlobalVar.TimerPeriod);
		} else {
			firstRequest();
		}
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeTimer();
		Log.i("fuck","closeTimer is commit ");
		// The timer is cancelled before the receiver goes, so no tick runs after teardown has
		// started.
		unregisterReceiver(receiver);
		// 设备轮询停止后，由低电量提醒服务接手
		startService(new Intent(this, LowBatteryNotifyService.class));
	}

	/**
	 * what=1 only signals the loading screen; the success or failure outcome travels in
	 * GlobalVar.loadingSwitch, which callers set before calling this. Nothing is sent when no
	 * handler is registered.
	 */
	private void sendMsgToLoadingActivity() {
		Log.i("WiFiHotspotService", "send message to LoadingActivity");
		Message msg = new Message();
		msg.what = 1;
		if (GlobalVar.serviceHandler != null) {
			GlobalVar.serviceHandler.sendMessage(msg);
		}
	}

	private void firstRequest() {
		// The battery reply's success handler sends status1 next, so the startup steps always run
		// in the order battery, then status1.
		ExIHuayuMiFi.sendBatteryRequest(firstListener);
	}

	private void initTimer() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread. Exceptions are swallowed because one escaping run()
				// would end the Timer thread and stop all further ticks.
				try {

					// 判断网络是否正常
					if (CheckPhoneNet.isNetworkConnected(WiFiHotspotService.this)
							&& CheckPhoneNet.isWifiConnected(WiFiHotspotService.this)) {
						GlobalVar.isWiFiNetSave = true;
					} else {
						GlobalVar.isWiFiNetSave = false;
					}

					if (isSreenOn) {
						if (listener != null) {
							ExIHuayuMiFi.sendBatteryRequest(listener);
							ExIHuayuMiFi.sendStatus1Request(listener, 1500);
							// 每3次定时任务获取一次消息页，用于更新未读短信数量
							// 如果成功了，则需要再去调用请求短信列表，下面会有
							if (isSendSms % 3 == 0) {
								ExIHuayuMiFi.sendSmsRequest(listener, smsPage1,
										4000);
							}

							isSendSms++;
							// The counter stays small: at 1001 it becomes 0, and tick 0 sends the
							// message request again.
							if (isSendSms > 1000)
								isSendSms = 0;
						}
					}

				} catch (Exception e) {
				}

			}
		};
	}

	private void closeTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	private void initListener() {
		listener = new HttpRequestListener() {
			@Override
			public void requestFinished(HttpResponse response, String userAgent) {
				// Any successful reply, of any type, marks the device as reachable and clears the
				// status1 failure count.
				GlobalVar.isMiFi = true;
				FailIndex = 0;

				HttpEntity entity = response.getEntity();
				EntityAdapter adapter = new EntityAdapter(entity);
				// The user agent string selects the handler: "status1", "battery_charge" or
				// "message".
				if (userAgent.equals("status1")) {
					String status1Xml = adapter.toString();
					boolean isUpdate = false;
					if (!status1Xml.equals("")) {
						isUpdate = SaveStatus1Data(status1Xml);
					}

					// The screens are told to refresh only when SaveStatus1Data accepted the
					// reply.
					if (isUpdate) {
						Hojy_Intent.sendBroadcast(WiFiHotspotService.this,
								"update_home");
						Hojy_Intent.sendBroadcast(WiFiHotspotService.this,
								"update_hotinfo");
					}

				}

				if (userAgent.equals("battery_charge")) {
					String batteryXml = adapter.toString();
					if (!batteryXml.equals("")) {
						SaveBatteryData(batteryXml);
					}
				}

				// 消息
				if (userAgent.equals("message")) {
					// The entity content is read line by line, with '\n' added after each line. If
					// reading fails, xmlString stays empty and is still passed on to
					// handleMessageGetSuccess.
					String xmlString = "";
					try {
						StringBuffer sb = new StringBuffer();
						HttpEntity entity2 = response.getEntity();
						InputStream is = entity2.getContent();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(is, "utf-8"));
						String data = "";
						while ((data = br.readLine()) != null) {
							sb.append(data);
							sb.append('\n');// 换行
						}
						xmlString = sb.toString();
					} catch (Exception e) {

					}
					handleMessageGetSuccess(xmlString);
				}

			}

			@Override
			public void requestFailed(HttpResponse response, String userAgent) {
				if (userAgent.equals("status1")) {

					// 尝试3次
					if (FailIndex >= 3) {
						FailIndex = 0;
					} else {
						FailIndex++;
					}

				}

				if (userAgent.equals("message")) {
					// Failures one to three call handleMessageGetFail and raise the count to 3.
					// The fourth resets the count and pageNum, so the next cycle starts again from
					// page 1.
					if (WiFiHotspotService.this.smsFailTime < 3) {
						handleMessageGetFail();
						WiFiHotspotService.this.smsFailTime++;
					} else {
						WiFiHotspotService.this.smsFailTime = 0;
						WiFiHotspotService.this.pageNum = 1;
					}
				}

				return;
			}
		};
	}

	

	/**
	 * Listener for the startup chain only. It retries its own failures after 500 and, on the first
	 * status1 success, hands over to the timer and the periodic listener.
	 */
	private HttpRequestListener firstListener = new HttpRequestListener() {
		@Override
		public void requestFinished(HttpResponse response, String userAgent) {
			GlobalVar.isMiFi = true;
			FailIndex = 0;
			if (userAgent.equals("status1")) {
				Log.i("WiFiHotspotService", "status1 request success");
				HttpEntity entity = response.getEntity();
				EntityAdapter adapter = new EntityAdapter(entity);
				String status1Xml = adapter.toString();
				if (!status1Xml.equals("")) {
					SaveStatus1Data(status1Xml);
				}
				Hojy_Intent.sendBroadcast(WiFiHotspotService.this,
						"update_home");
				Hojy_Intent.sendBroadcast(WiFiHotspotService.this,
						"update_hotinfo");
				// The flag is set before the message so that the loading screen reads the success
				// value when it handles what=1.
				GlobalVar.loadingSwitch = GlobalVar.LOAD_SWITCH_TRUE;
				sendMsgToLoadingActivity();
				try {
					mTimer.schedule(mTimerTask, GlobalVar.TimerDelay,
							GlobalVar.TimerPeriod);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (userAgent.equals("battery_charge")) {
				Log.i("WiFiHotspotService", "battery request success");
				HttpEntity entity = response.getEntity();
				EntityAdapter adapter = new EntityAdapter(entity);
				String batteryXml = adapter.toString();
				if (!batteryXml.equals("")) {
					SaveBatteryData(batteryXml);
				}
				// A battery success moves the chain on to status1; a battery reply that keeps
				// failing ends the chain without ever requesting status1.
				ExIHuayuMiFi.sendStatus1Request(firstListener);
			}
		}

		@Override
		public void requestFailed(HttpResponse response, String userAgent) {
			if (userAgent.equals("status1")) {
				// For example, with FailIndex at 0, failures at 0, 1 and 2 each retry and raise
				// the count. The fourth failure sees 3, reports LOAD_SWITCH_FALSE and resets the
				// count.
				if (FailIndex >= 3) {
					Log.i("WiFiHotspotService", "status1 request, end");
					GlobalVar.loadingSwitch = GlobalVar.LOAD_SWITCH_FALSE;
					sendMsgToLoadingActivity();
					FailIndex = 0;
				} else {
					Log.i("WiFiHotspotService", "status1 request fail "
							+ FailIndex);
					ExIHuayuMiFi.sendStatus1Request(firstListener, 500);
					FailIndex++;
				}
			} else if (userAgent.equals("battery_charge")) {
				if (FailIndex >= 3) {
					Log.i("WiFiHotspotService", "battery request fail, end");
					GlobalVar.loadingSwitch = GlobalVar.LOAD_SWITCH_FALSE;
					sendMsgToLoadingActivity();
					FailIndex = 0;
				} else {
					Log.i("WiFiHotspotService", "battery request fail "
							+ FailIndex);
					ExIHuayuMiFi.sendBatteryRequest(firstListener, 500);
					FailIndex++;
				}
			}
		}
	};

	// status1消息逻辑处理类
	private boolean SaveStatus1Data(String status1Xml) {
		boolean isUpdate = false;
		// A reply flagged with error "1" returns false without writing any preference or touching
		// listItem.
		String errorFlag = xmlParser.getString(status1Xml, "error_flag");
		if (errorFlag.equals("1")) {
			isUpdate = false;
		} else {
			// 流量统计为空或异常时不更新
			
			String tx_byte_all = xmlParser.getString(status1Xml,
					"WanStatistics/tx_byte_all");
			String tx_byte = xmlParser
					.getString(status1Xml, "WanStatistics/tx_byte");
			
			// An empty tx_byte_all rejects the whole reply; "0" is accepted only when tx_byte is
			// also "0", and a rejected reply writes no preferences and clears no client list.
			if (!tx_byte_all.equals("")
					&& (!tx_byte_all.equals("0") || tx_byte.equals("0"))) {
				isUpdate = true;
			} else {
				isUpdate = false;
				return isUpdate;
			}
			

			// Each Item element describes one connected client.
			List<XmlObject> clientXmlObj = xmlParser.parseString(status1Xml,
					"Item");

			// The list is cleared before it is rebuilt, so it holds only clients from the latest
			// accepted reply.
			listItem.clear();
			if (clientXmlObj != null) {
				int device_phones = 0;
				for (int i = 0; i < clientXmlObj.size(); i++) {
					XmlObject clientItem = clientXmlObj.get(i);
					String itemXml = clientItem.getXml();
					String name = "";
					String time = "";
					String mac = "";
					String ip = "";

					// Entries with conn_type USB are skipped entirely, because the continue inside
					// the try also skips the add below. If any field is missing, the exception
					// leaves the fields parsed so far; the entry is still added but is not counted
					// in device_phones.
					try {
						// item-name
						name = xmlParser.parseString(itemXml, "name").get(0)
								.getValue();
						// item-conn_time
						time = xmlParser.parseString(itemXml, "conn_time")
								.get(0).getValue();
						// item-mac
						mac = xmlParser.parseString(itemXml, "mac").get(0)
								.getValue();
						// item-ip_address
						ip = xmlParser.parseString(itemXml, "ip_address").get(0).getValue();
						// item-conn_type -v8
						String conn_type = xmlParser.parseString(itemXml,
								"conn_type").get(0).getValue();
						if (conn_type.equals("USB")) {
							continue;
						}
						device_phones++;
					} catch (Exception e) {

					}

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", name);
					map.put("time", MiFiInfoManage.timeFormat(time));
					map.put("mac", mac);
					map.put("ip", ip);
					listItem.add(map);
				}
				// When every item is USB or incomplete, the method returns false after listItem
				// was rebuilt but before any preference is written.
				if (device_phones == 0)
					return false;
				SharedPreferencesTool.writeStrConfig(
						"RGW/device_management/known_devices_list/mac",
						String.valueOf(device_phones), mContext);
			}

			else {
				// A reply with no Item elements gets a single placeholder entry, so the list is
				// never empty after an accepted reply.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", "none");
				map.put("time", "none");
				map.put("mac", "00:00:00:00:00:00");
				map.put("ip", "0.0.0.0 ");
				listItem.add(map);
			}

			// item-version_num
			SharedPreferencesTool.writeStrConfig("version_num",
					xmlParser.getString(status1Xml, "version_num"), mContext);

			String wan_link_status = xmlParser.getString(status1Xml,
					"wan_link_status");
			if (!wan_link_status.equals("")) {
				SharedPreferencesTool.writeStrConfig("wan_link_status",
						wan_link_status, mContext);
			}

			SharedPreferencesTool.writeStrConfig("ConnType",
					xmlParser.getString(status1Xml, "ConnType"), mContext);

			String ispName = xmlParser.getString(status1Xml, "ISP_name");
			if (!ispName.equals("")) {
				// The ISP code "CT" is stored as "TELECOM"; any other non-empty name is stored
				// unchanged.
				if (ispName.equals("CT"))
					ispName = "TELECOM";
				SharedPreferencesTool.writeStrConfig("ISP_name", ispName,
						mContext);
			}

			SharedPreferencesTool.writeStrConfig("sys_submode",
					xmlParser.getString(status1Xml, "sys_submode"), mContext);

			String rssi = xmlParser.getString(status1Xml, "rssi");
			if (!rssi.equals(""))
				SharedPreferencesTool.writeStrConfig("rssi", rssi, mContext);

			// 下载流量
			SharedPreferencesTool.writeStrConfig("WanStatistics/rx_byte_all",
					xmlParser.getString(status1Xml, "WanStatistics/rx_byte_all"),
					mContext);
			// 上传流量
			SharedPreferencesTool.writeStrConfig("WanStatistics/tx_byte_all",
					xmlParser.getString(status1Xml, "WanStatistics/tx_byte_all"),
					mContext);

			android.util.Log.i("zx", "status1Xml=====" + status1Xml);
			SharedPreferencesTool.writeStrConfig(
					"payment_package",
					xmlParser.getString(status1Xml, "payment_package"),
					mContext);
			SharedPreferencesTool.writeStrConfig("payment_day",
					xmlParser.getString(status1Xml, "payment_day"), mContext);

			// status1 sim_status
			SharedPreferencesTool.writeStrConfig("sim_status",
					xmlParser.getString(status1Xml, "sim_status"), mContext);
			SharedPreferencesTool.writeStrConfig("pin_status",
					xmlParser.getString(status1Xml, "pin_status"), mContext);
			SharedPreferencesTool.writeStrConfig("pin_attempts",
					xmlParser.getString(status1Xml, "pin_attempts"), mContext);
			SharedPreferencesTool.writeStrConfig("puk_attempts",
					xmlParser.getString(status1Xml, "puk_attempts"), mContext);

			List<XmlObject> deviceMacXmlObj = xmlParser.parseString(
					status1Xml, "mac");
			if (deviceMacXmlObj != null) {
				// Only the first matching element's value is stored, and a null or empty value is
				// stored as "".
				String macStr = deviceMacXmlObj.get(0).getValue();
				if (macStr != null && macStr.length() > 0) {
					SharedPreferencesTool.writeStrConfig("mac", macStr, mContext);
				} else {
					SharedPreferencesTool.writeStrConfig("mac", "", mContext);
				}
			}
			List<XmlObject> deviceIpXmlObj = xmlParser.parseString(status1Xml,
					"ip");
			if (deviceIpXmlObj != null) {
				String ipStr = deviceIpXmlObj.get(0).getValue();
				if (ipStr != null && ipStr.length() > 0) {
					SharedPreferencesTool.writeStrConfig("ip", ipStr, mContext);
				} else {
					SharedPreferencesTool.writeStrConfig("ip", "", mContext);
				}
			}
			List<XmlObject> deviceMaskXmlObj = xmlParser.parseString(
					status1Xml, "mask");
			if (deviceMaskXmlObj != null) {
				String maskStr = deviceMaskXmlObj.get(0).getValue();
				if (maskStr != null && maskStr.length() > 0) {
					SharedPreferencesTool.writeStrConfig("mask", maskStr,
							mContext);
				} else {
					SharedPreferencesTool.writeStrConfig("mask", "", mContext);
				}
			}
			SharedPreferencesTool.writeStrConfig("gateway",
					xmlParser.getString(status1Xml, "gateway"), mContext);
			SharedPreferencesTool.writeStrConfig("dns1",
					xmlParser.getString(status1Xml, "dns1"), mContext);
			SharedPreferencesTool.writeStrConfig("dns2",
					xmlParser.getString(status1Xml, "dns2"), mContext);

			// status1 - wlan_security / ssid
			SharedPreferencesTool.writeStrConfig("mifi_ssid",
					xmlParser.getString(status1Xml,"wlan_security/ssid"), mContext);

			// get device info
			SharedPreferencesTool.writeStrConfig("version_num",
					xmlParser.getString(status1Xml, "version_num"), mContext);
			SharedPreferencesTool.writeStrConfig("device_name",
					xmlParser.getString(status1Xml, "device_name"), mContext);
			SharedPreferencesTool.writeStrConfig("hardware_version",
					xmlParser.getString(status1Xml, "hardware_version"),
					mContext);
			SharedPreferencesTool.writeStrConfig("phone_num",
					xmlParser.getString(status1Xml, "phone_num"), mContext);
			// The IMEI and the software version update GlobalVar only when non-empty, so an empty
			// reply field keeps the previous values.
			String imei = xmlParser.getString(status1Xml, "IMEI");
			if (!imei.equals("")) {
				GlobalVar.imei = imei;
				SharedPreferencesTool.writeStrConfig("mifi_imei", imei, mContext);
			} else
				Log.d("yuc", "yuc: xml get empty imei");

			String swVersion = xmlParser.getString(status1Xml, "version_num");
			if (!swVersion.equals(""))
				GlobalVar.swVersion = swVersion;
			else
				Log.d("yuc", "yuc: xml get empty swVersion");

		}
		return isUpdate;
	}

	// battery_charge XML 逻辑处理
	private boolean SaveBatteryData(String batteryXml) {
		String errorFlag = xmlParser.getString(batteryXml, "error_flag");
		boolean isUpdate = false;
		if (errorFlag.equals("1")) {
			isUpdate = false;
		} else {
			String battery_capacity = xmlParser.getString(batteryXml, "capacity");
			// 255 stands in when capacity is missing or fails to parse; it is above the limit of
			// 20, so no low-battery notice is raised.
			int capacity = 255;
			if (battery_capacity != null && !battery_capacity.equals("")) {
				try {
					capacity = Integer.parseInt(battery_capacity);
				} catch (Exception e) {
					Log.d("alen", "capacity parseInt error");
				}
			}

			if (battery_capacity != null && !battery_capacity.equals("")) {
				SharedPreferencesTool.writeStrConfig("capacity", battery_capacity, this);
			}

			String current_battery_status = xmlParser.getString(batteryXml, "charge/status");
			SharedPreferencesTool.writeStrConfig("charge/status", current_battery_status, this);
			Log.e("xuh", "battery = " + capacity + "current_battery_status = " + current_battery_status);
			
			// A charge status of "1" skips the low-battery check. For example, capacity "15" with
			// status "0" starts LowBatteryNotification.
			if(current_battery_status != null && !current_battery_status.equals("1")){
				if (capacity <= 20) {
					LowBatteryNotification();
					Log.e("xuh", "Low Battery Notification");
				}	
			}
			
			SharedPreferencesTool.writeStrConfig("type",
					xmlParser.getString(batteryXml, "type"), mContext);

			SharedPreferencesTool.writeStrConfig("standby",
					xmlParser.getString(batteryXml, "standby"), mContext);
			SharedPreferencesTool.writeStrConfig("phone_net",
					xmlParser.getString(batteryXml, "phone_net"), mContext);
			SharedPreferencesTool.writeStrConfig("pc_net",
					xmlParser.getString(batteryXml, "pc_net"), mContext);
			// Any reply without the error flag returns true; neither listener uses the result.
			isUpdate = true;
		}
		return isUpdate;
	}

	private void handleMessageGetSuccess(String xmlString) {
		Log.d("messageNumber", "xmlString=" + xmlString);
		smsFailTime = 0;
		if (smsDelete) {
			smsDelete = false;
			return;
		}

		ShotMsgParser xmlParser = new ShotMsgParser();
		SqliteHelper sqlManager = SqliteHelper.getDefaultManager();

		// Without a database, the pages gathered so far are dropped and the next cycle restarts at
		// page 1.
		if (sqlManager == null) {
			insertMsgs.clear();
			pageNum = 1;
		} else {

			// 第几页
			String temp = xmlParser.getString(xmlString, "page_number");
			if (temp != null && !temp.equals("")) {
				pageNum = Integer.parseInt(temp);
			} else {
				pageNum = 1;
			}

			// 总共有几条短信
			temp = xmlParser.getString(xmlString, "total_number");
			if (temp != null && !temp.equals("")) {
				totalNum = Integer.parseInt(temp);
			} else {
				totalNum = 0;
			}

			// 是否已满
			String strIsFull = xmlParser.getString(xmlString, "isFull");
			if (strIsFull == null || strIsFull.equals("")) {
				strIsFull = "0";
			}
			SharedPreferencesTool.writeStrConfig("isFull", strIsFull, mContext);

			// 短信列表
			List<ShotMsg> msgs = xmlParser.getMsgsFromXml(xmlString);

			// The count of index elements is only logged; the paging decisions use msgs and
			// totalNum.
			int iSmsNum = xmlParser.sizeOf(xmlString,
					"RGW/message/message_list/index");
			Log.d("messageNumber", "iSmsNum=" + iSmsNum);
			int i;
			if (msgs.size() > 0) {
				for (i = 0; i < msgs.size(); i++) {
					insertMsgs.add(msgs.get(i));
				}
			}

			int sqlSmsTotal = 0;
			if (sqlManager != null) {
				sqlSmsTotal = sqlManager.sizeOfAllMessages();
			}
			Log.d("messageNumber", "message=" + msgs);
			Log.d("messageNumber", "SQLManager.messageNumber=" + sqlSmsTotal);
			Log.d("messageNumber", "totalNumber=" + totalNum);
			Log.d("messageNumber", "insertMsgs=" + insertMsgs.size());

			// Pages hold 10 messages each, so this stays true while more pages remain. Example:
			// totalNum=25 gives pages 1 and 2 true, 3 false, so page 3 (or a page past the last,
			// when the inbox shrank meanwhile) triggers the final compare against the database.
			if (pageNum * 10 < totalNum) {
				// Holding more messages than the device reports means the pages no longer line up,
				// so the cycle is abandoned without requesting anything.
				if (insertMsgs.size() > totalNum) {			// 错误
					Log.e("messageNumber", "insertMsgs.size() > totalNum");
					pageNum = 1;
					insertMsgs.clear();
				} else {
					// When the database already holds totalNum messages, paging stops and the
					// gathered messages are discarded. pageNum is left as it is, and the next
					// page-1 reply sets it again.
					if (totalNum == sqlSmsTotal) {
						insertMsgs.clear();
					} else {
						pageNum++;
						String xmlStringPost = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
								+ "<RGW>\n"
								+ "<message><page_number>"
								+ pageNum
								+ "</page_number>\n"
								+ "</message>\n"
								+ "</RGW>";
						// Each page reply requests the next page, so a cycle runs as a chain of
						// replies, not inside a single tick.
						ExIHuayuMiFi.sendSmsRequest(listener, xmlStringPost, 0);
					}
				}
			} else {
				// The final check compares the database count with the number of messages
				// gathered. For example, 24 stored and 25 gathered deletes all and inserts 25.
				// When totalNum is 0, the database is emptied and nothing is inserted.
				if (sqlSmsTotal != insertMsgs.size()) {							// 服务器短信数量 != 数据库短信数量
					Log.d("messageNumber", "insertMsgs=" + insertMsgs);
					sqlManager.deleteAllMessage();
					if (totalNum != 0) {
						// 在开始插入时置为1
						isInsertSms = 1;

						Log.d("messageNumber", "start insert Msgs");
						sqlManager.insertMessages(insertMsgs);
						Log.d("messageNumber", "end insert Msgs");

						// 在处理完成后置为0
						isInsertSms = 0;
					}
					// Both counts are read back from the database after the insert, not taken from
					// the reply.
					SharedPreferencesTool.writeStrConfig("smsSize",
							String.valueOf(sqlManager.sizeOfAllMessages()),
							mContext);
					SharedPreferencesTool.writeStrConfig(
							"unreadSmsSize",
							String.valueOf(sqlManager.sizeOfNotReadMessages()),
							mContext);
					Log.d("messageNumber",
							"after insert messageNumber="
									+ sqlManager.sizeOfAllMessages());
					Hojy_Intent.sendBroadcast(WiFiHotspotService.this,
							"get_sms_success");

					// 将页标志位重新为1
					insertMsgs.clear();
					pageNum = 1;
				} else {														// 数据库与服务器短信数量相同
					pageNum = 1;
					insertMsgs.clear();
					SharedPreferencesTool.writeStrConfig(
							"unreadSmsSize",
							String.valueOf(sqlManager.sizeOfNotReadMessages()),
							mContext);
					Log.d("messageNumber", "insertMsgs.size() == total_number");
				}
			}
		}
	}

	private void handleMessageGetFail() {

	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the screen actions change state; every other registered action falls through
			// with no effect.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) { // 开屏
				isSreenOn = true;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) { // 锁屏
				isSreenOn = false;
			}
		}
	};

	
	/**
	 * 低电量Notification
	 * 夜间(22-7点)不发出Notify
	 */
	public void LowBatteryNotification(){
		
		// Each low reading starts its own thread, so the time checks and the preference write
		// happen off the caller's thread.
		new Thread( new Runnable(){

			@Override
			public void run() {
				
				try{					
					// The value is used as an hour of the day in the range 0 to 24.
					int currentTime = CommonMethods.GetCurrentTime();
					
					// Both ends are inclusive, so notices can appear only from hour 8 through hour
					// 21.
					if((22<= currentTime && currentTime <=24) || (currentTime >= 0 && currentTime <= 7)){
						Log.e("xuh", "current time point belong to (22-24) and (0-7)");
					}else{
						String preTime = SharedPreferencesTool.readStrConfig("NotifyTime", WiFiHotspotService.this.mContext);
						
						// With no stored hour the notice shows at once. Otherwise it needs a gap
						// of at least 7: a notice at hour 9 blocks hour 14, where the gap is 5,
						// and allows hour 16.
						if(!preTime.equals("")){
							// The gap wraps past midnight: a notice at hour 20 blocks until 3.
							if((currentTime - Integer.parseInt(preTime) + 24) % 24 < 7){
								Log.e("xuh", "The Last Time had Notified, Next Notify will start after 6 hours.");
							}else{
								showNotify(mContext.getResources().getString(R.string.charge_notify), mContext.getResources().getString(R.string.battery_low));
								SharedPreferencesTool.writeStrConfig("NotifyTime", String.valueOf(currentTime), WiFiHotspotService.this.mContext);
							}
						}
						else{
							showNotify(mContext.getResources().getString(R.string.charge_notify), mContext.getResources().getString(R.string.battery_low));
							SharedPreferencesTool.writeStrConfig("NotifyTime", String.valueOf(currentTime), WiFiHotspotService.this.mContext);
						}
						
					}

				}catch(Exception ex ){
			    	ex.printStackTrace();
			    }
				
			}
			
		}).start();
		
		
	}
	
	
	/**
	 * 显示低电量通知，标题与内容由参数指定
	 */
	private void showNotify( String mcontentTitle, String mcontentText){
		
		 // 生成Notification
    	 NotificationManager mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
         // The ticker text comes from JudgeIsNormalVersion and the notice plays the default sound;
         // tapping it opens ViewPagerActivity.
         int icon = R.drawable.app_icon;
         CharSequence tickerText = JudgeIsNormalVersion.judgeAndsetTitle(mContext);
		 long when = System.currentTimeMillis();
		 Notification notification = new Notification(icon, tickerText, when);
		 notification.defaults = Notification.DEFAULT_SOUND;			// 添加声音
		 Intent notificationIntent = new Intent(mContext, ViewPagerActivity.class);
		 // FLAG_UPDATE_CURRENT reuses any existing pending intent with request code 0 and replaces
		 // its extras.
		 PendingIntent contentIntent = PendingIntent.getActivity( mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		 notification.setLatestEventInfo(mContext, mcontentTitle, mcontentText, contentIntent);
		 
		 // A fixed id means each new low-battery notice replaces the previous one instead of
		 // stacking.
		 int NOTIFICATION_ID = 3;
		 mNotificationManager.notify(NOTIFICATION_ID, notification);
		
	}
	
	
	
	
}
