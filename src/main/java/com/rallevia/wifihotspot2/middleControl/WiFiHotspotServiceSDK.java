/*
 * Runs in the background to poll a MiFi device through the mifiSdk singleton, caching each reading
 * in shared preferences and in static lists, then broadcasting update intents so screens can
 * refresh. Data arrives by two paths. A CustomTimerTask makes a full pass every 10 seconds; it is
 * restarted on start, on local-network events and whenever Wi-Fi connects. The MifiSDKService
 * observer re-reads only the items a pushed event affects. Both paths share the same getters, the
 * intTest scratch field and the static client lists; the timer pass holds the service lock only
 * while it checks the run throttle and device identity. It also posts low-battery, new-client and
 * low-remaining-data notifications.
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
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Message;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.activity.FlowRechargeActivity;
import com.rallevia.wifihotspot2.activity.ViewPagerActivity;
import com.rallevia.wifihotspot2.activity.factoryVersion.FactoryViewPagerActivity;
import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.data.SqliteHelper;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.module.mifimanager.FlowRelative;
import com.rallevia.wifihotspot2.util.AutoSetSimInfo;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.Hojy_Notify;
import com.rallevia.wifihotspot2.util.HourFlowCalc;
import com.rallevia.wifihotspot2.util.IsHojyMiFi_MAC;
import com.rallevia.wifihotspot2.util.JudgeIsNormalVersion;
import com.rallevia.wifihotspot2.util.LoaclMacManager;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WiFiHotspotServiceSDK extends Service {
	private final String TAG = "WiFiHotspotServiceSDK";
	private Context mContext;

	/**
	 * The timer and its task are always replaced together by startGetDataInfo, which calls
	 * closeTimer then initTimer while holding the service lock, so at most one polling task is
	 * scheduled.
	 */
	private Timer timer = null;
	private CustomTimerTask timerTask = null;

	/**
	 * These codes arrive as the which argument of OnDataChanged. Only some have a case there; 1
	 * and 7 fall through to the default branch, and no constant uses 6.
	 */
	public static final int MIFI_SDK_EVENT_LOCAL_NETWORK_CHANGED = 0;
	public static final int MIFI_SDK_EVENT_RADIO_STATE_CHANGED = 1;
	public static final int MIFI_SDK_EVENT_SIGNAL_STRENGTH_UPDATE = 2;
	public static final int MIFI_SDK_EVENT_REGISTERED_STATE_CHANGED = 3;
	public static final int MIFI_SDK_EVENT_SIM_STATE_CHANGED = 4;
	public static final int MIFI_SDK_EVENT_DATA_CONNECTED_STATE_CHANGED = 5;
	public static final int MIFI_SDK_EVENT_WIFI_STATE_CHANGED = 7;
	public static final int MIFI_SDK_EVENT_WIFI_STA_CHANGED = 8;
	public static final int MIFI_SDK_EVENT_USB_STATE_CHANGED = 9;
	public static final int MIFI_SDK_EVENT_CHARGE_STATE_CHANGED = 10;
	public static final int MIFI_SDK_EVENT_UPGRADE_QUERY_STATE_CHANGED = 11;
	public static final int MIFI_SDK_EVENT_UPGRADE_DOWNLOAD_STATE_CHANGED = 12;
	public static final int MIFI_SDK_EVENT_UPGRADE_APPLY_STATE_CHANGED = 13;
	public static final int MIFI_SDK_EVENT_NEW_SMS_NOTIFY = 14;
	public static final int MIFI_SDK_EVENT_MODIFY_SMS_NOTIFY = 15;
	public static final int MIFI_SDK_EVENT_DELETE_SMS_NOTIFY = 16;
	public static final int MIFI_SDK_EVENT_WIFI_STA_IP_STATE_NOTIFY = 17;
	public static final int MIFI_SDK_EVENT_TRAFFIC_EXCESS_STATE = 18;

	ExIHuayuMiFiSDK mifiSdk = ExIHuayuMiFiSDK.GetInstance();

	/**
	 * Static flags set by getBatteryInfos. They keep their previous values when a battery or
	 * charge read fails, and together they decide whether LowBatteryNotification runs.
	 */
	private static boolean isCharge = false;
	private static boolean isLowBattery = false;
	private boolean isHojyMiFi = false;
	/**
	 * Written by the screen on/off receiver and read by the timer task; when the screen is off, a
	 * timer pass runs only on the tick where runTimes is 1.
	 */
	private boolean isSreenOn = true;
	/**
	 * Cleared after the first non-empty client list, which seeds lastList so checkNewClient has a
	 * baseline to compare against.
	 */
	private boolean isFristTime = true;
	/**
	 * Background tick counter kept by isNeedReqFromCalcRunTimes; see that method for the cycle.
	 */
	private int runTimes = 0;

	private MifiSDKService mifiSdkObserver;
	private AutoSetSimInfo autoSetSimInfo;

	/**
	 * Rebuilt by getSTAInfos on each successful client read: one map per Wi-Fi client with name,
	 * time, mac and ip keys, or a single "none" placeholder when the device reports no clients.
	 */
	public static List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
	/**
	 * currentList and lastList hold client MAC addresses; checkNewClient compares them to find
	 * clients that have just joined.
	 */
	public static List<String> currentList = new ArrayList<String>();
	public static List<String> lastList = new ArrayList<String>();

	// for test
	String stringTest = "";
	/**
	 * Scratch value overwritten by getModemState, getNetworkMode, getSignalStrength,
	 * getRoamingState and getSimState. It holds only the result of the most recent of these calls.
	 */
	int intTest = 100;
	boolean boolTest = false;

	/**
	 * Stores the traffic-excess flag under "excessedisnet"; null or empty input is ignored, so an
	 * earlier stored value stays in place.
	 */
	public void saveFlowExcessfalg(String strtemp) {
		if (strtemp!= null&&!strtemp.equals("")) {
			SharedPreferencesTool.writeStrConfig("excessedisnet", strtemp,mContext);
			Log.d("flow", "flow excess disnet, saved value yes");
		}
	}

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate enter!");
		super.onCreate();

		mContext = this;

		mifiSdkObserver = new MifiSDKService();
		autoSetSimInfo = new AutoSetSimInfo(mContext);
		// The observer is registered before the receiver so SDK events can already refresh the
		// cache while the first timer pass is still pending.
		mifiSdk.registered(mifiSdkObserver);

		// 注册广播
		registerBrodercast();
		
		// 小时流量
		if (Macro_Support.Hour_Flow) {
			Log.d("hourflow","WiFiHotspotServiceSDKonCreate enter!");
			HourFlowCalc.getInstance().asyncSetHourFlowData();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand enter!");
		GlobalVar.isMiFi = true;
		GlobalVar.isWiFiNetSave=true;
		
		int connectState = mifiSdk.exGetLocalConnectState();
		Log.d(TAG, "onStartCommand connectState="+connectState);
		// A connect state of 1 starts polling. Any other value marks loading as finished without
		// data and tells the loading screen at once, so it does not wait for a timer pass that
		// will never come.
		if(connectState==1){
			startGetDataInfo();
		}else {
			GlobalVar.loadingSwitch = GlobalVar.LOAD_SWITCH_FALSE;
			sendMsgToLoadingActivity();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Restarts polling on a new thread. The first pass runs after 1 second and then every 10
	 * seconds. Repeated calls replace the running timer rather than adding another one.
	 */
	private void startGetDataInfo() {
		new Thread() {
			@Override
			public void run() {
				// Closing and rebuilding under the service lock keeps a parallel restart from
				// leaving two timers running or a task cancelled after it was scheduled.
				synchronized (WiFiHotspotServiceSDK.this) {
					closeTimer();
					initTimer();
					timer.schedule(timerTask, 1000, 10 * 1000);
				}
			}
		}.start();
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy enter!");

		// The timer is cancelled first so no pass keeps querying the SDK after the receiver and
		// the observer are removed.
		closeTimer();

		unregisterReceiver(receiver);

		mifiSdk.unregistered(mifiSdkObserver);

		super.onDestroy();
	}

	private void closeTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			// exitTask is set before cancel because cancel does not stop a run already in
			// progress; that run sees isExitTask at its next check and returns early.
			timerTask.exitTask();
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Receives pushed SDK events. For each event it re-reads only the affected values into
	 * preferences, then broadcasts "update_home", "update_hotinfo" or "get_sms_success" so
	 * listeners reload.
	 */
	public class MifiSDKService implements
			ExIHuayuMiFiSDK.IMiFiSDKObserver {
		@Override
		public void OnDataChanged(int which, int state) {
			Log.d(TAG, "which =" + which + " state = " + state);
			Log.d("czq", "which =" + which + " state = " + state);
			switch (which) {
			case MIFI_SDK_EVENT_LOCAL_NETWORK_CHANGED:
				if(state==1) {
					startGetDataInfo();
				}else {
					// Losing the local connection clears the MiFi flags and broadcasts "failed"
					// instead of polling.
					GlobalVar.isMiFi=false;
					GlobalVar.isWiFiNetSave=false;
					Hojy_Intent.sendBroadcast(mContext, "failed");
				}
				break;
			case MIFI_SDK_EVENT_SIGNAL_STRENGTH_UPDATE:
				saveSignalStrength(state);
				Hojy_Intent.sendBroadcast(mContext, "update_home");
				break;
			case MIFI_SDK_EVENT_REGISTERED_STATE_CHANGED:
				// Modem state is read before SIM state so that a no-service SIM result can
				// overwrite the "wan_link_status" that getModemState wrote.
				getModemState();
				getNetworkOperatorName();
				getNetworkMode();
				getPDPContext();
				getSimState();
				Hojy_Intent.sendBroadcast(mContext, "update_home");
				break;
			case MIFI_SDK_EVENT_SIM_STATE_CHANGED:
				getSimState();
				Hojy_Intent.sendBroadcast(mContext, "update_home");
				break;
			case MIFI_SDK_EVENT_DATA_CONNECTED_STATE_CHANGED:
				getModemState();
				getNetworkOperatorName();
				getNetworkMode();
				getPDPContext();
				getSimState();
				Hojy_Intent.sendBroadcast(mContext, "update_home");
				break;
			case MIFI_SDK_EVENT_WIFI_STA_CHANGED:
				getSTAInfos();
				Hojy_Intent.sendBroadcast(mContext, "update_hotinfo");
				Hojy_Intent.sendBroadcast(mContext, "update_home");
				break;
			case MIFI_SDK_EVENT_USB_STATE_CHANGED:
				getBatteryInfos();
				Hojy_Intent.sendBroadcast(mContext, "update_home");
				break;
			case MIFI_SDK_EVENT_CHARGE_STATE_CHANGED:
				getBatteryInfos();
				Hojy_Intent.sendBroadcast(mContext, "update_home");
				break;
			// Upgrade events are accepted but nothing is done for them.
			case MIFI_SDK_EVENT_UPGRADE_QUERY_STATE_CHANGED:
				break;
			case MIFI_SDK_EVENT_UPGRADE_DOWNLOAD_STATE_CHANGED:
				break;
			case MIFI_SDK_EVENT_UPGRADE_APPLY_STATE_CHANGED:
				break;
			case MIFI_SDK_EVENT_NEW_SMS_NOTIFY:
				// For SMS events the state argument carries the message id, which is passed to the
				// SMS lookup or update as a string.
				getSmsById(state);
				Hojy_Intent.sendBroadcast(mContext, "get_sms_success");
				break;
			case MIFI_SDK_EVENT_MODIFY_SMS_NOTIFY:
				SmsManager smsModifyManager = new SmsManager(
						mContext);
				smsModifyManager.setSmsReaded(String.valueOf(state));
				break;
			case MIFI_SDK_EVENT_DELETE_SMS_NOTIFY:
				SmsManager smsManager = new SmsManager(mContext);
				String[] indexs = { "" };
				indexs[0] = String.valueOf(state);
				smsManager.setSmsDeleted(indexs);
				break;
			case MIFI_SDK_EVENT_WIFI_STA_IP_STATE_NOTIFY:
				// 客户端掉线上线通知
				ExIHuayuMiFiSDK.STAInfo []staInfo = getSTAInfos();
				//来自中间件管理器的消息
				String ret = SharedPreferencesTool.readStrConfig("new_client_notify_on_off", mContext);
				// The new-client check runs only when the build flag and the feature flag are on
				// and the "new_client_notify_on_off" preference exists and is not "0". The client
				// list is refreshed in every case.
				if(Macro_Support.Macro_NewClient){
					if ((ret!=null)&&(!ret.equals("0")&&(FuncSupport.new_client_remind))){
						checkNewClient(staInfo,state);
					}
				}				
				Hojy_Intent.sendBroadcast(mContext, "update_hotinfo");
				Hojy_Intent.sendBroadcast(mContext, "update_home");
				break;
			case MIFI_SDK_EVENT_TRAFFIC_EXCESS_STATE:
				// Records the traffic-excess flag as "yes"; the flag is not cleared anywhere in
				// this service.
				saveFlowExcessfalg("yes");
				Hojy_Intent.sendBroadcast(mContext, "update_home");
				break;
			default:
				break;
			}

		}
	}

	// Timer线程，定时获取GW信息
	private class CustomTimerTask extends TimerTask {
		/**
		 * Set by closeTimer from another thread. It is checked after each SDK call so a replaced
		 * task stops soon instead of writing stale results.
		 */
		private boolean isExitTask = false;
		/**
		 * Per-item success flags, so one-time reads are retried only until they succeed: 10 IMEI,
		 * 0 device info, 1 modem state, 2 network mode, 3 signal, 4 SIM, 5 operator, 6 MAC, 7
		 * Wi-Fi config, 8 PDP context, 9 SMS. They reset only on construction or when the device
		 * MAC check fails while the screen is on.
		 */
		private boolean [] isReqSuccessArray = new boolean[11];

		public CustomTimerTask() {
			initReqSuccessArray();
		}

		private void initReqSuccessArray() {
			for(int i=0; i<isReqSuccessArray.length; i++) {
				isReqSuccessArray[i] = false;
			}
		}

		/**
		 * Only raises the flag; the running pass returns at its next check.
		 */
		public void exitTask() {
			isExitTask = true;
		}

		/**
		 * One polling pass. Both the throttle and the device check run under the service lock.
		 * After that, items not yet read are fetched in a fixed order, battery, traffic and client
		 * list are refreshed every time, and the loading screen is told once.
		 */
		@Override
		public void run() {
			Log.d("WiFiHotSpotService SDK",
					"------------------------------------------------------------------");
			Log.d(TAG, "CustomTimerTask run in");

			synchronized (WiFiHotspotServiceSDK.this) {
				// In the background this skips most ticks, so the SDK is queried roughly once per
				// 61 ticks instead of every 10 seconds.
				if(!isNeedReqFromCalcRunTimes()) {
					return;
				}
				// Whether the current Wi-Fi is the expected MiFi is checked on every pass, because
				// the phone may have moved to another network.
				isHojyMiFi = IsHojyMiFi_MAC
						.IsHojyMAC(mContext);
				// On a foreign network with the screen on, cached values are cleared and all
				// success flags are reset, so every item is read again once the MiFi returns.
				if(!isHojyMiFi&&isSreenOn) {
					GlobalVar.isMiFi = false;
					GlobalVar.isWiFiNetSave=false;
					SharedPreferencesTool.RemoveStrArrayConfig(GlobalVar.ArrayConfig,mContext);
					Hojy_Intent.sendBroadcast(mContext, "update_home");
					initReqSuccessArray();
				}
			}
			Log.d(TAG, "runTimes="+runTimes+" isHojyMiFi="+isHojyMiFi+" isSreenOn="+isSreenOn);
			// Leaves the pass when the task was replaced, the network is not the MiFi, or the
			// screen is off. With the screen off, only the tick where runTimes is 1 continues,
			// which is the first background tick after each reset.
			if (isExitTask || !isHojyMiFi || (!isSreenOn&&runTimes!=1)) {
				return;
			}

			GlobalVar.isMiFi = true;
			GlobalVar.isWiFiNetSave=true;

			// The IMEI is read first; later items are still tried even if it fails, and it is
			// retried on the next pass.
			if(!isReqSuccessArray[10]) {
				if(getIMEI()) {
					isReqSuccessArray[10] = true;
				}
				if(isExitTask) {
					return;
				}
			}

			// 获取设备信息
			if(!isReqSuccessArray[0]) {
				if(getDeviceInfos()) {
					isReqSuccessArray[0] = true;
				}
				if(isExitTask) {
					return;
				}
			}

			// 主信号塔工作状态
			if(!isReqSuccessArray[1]) {
				if(getModemState()) {
					isReqSuccessArray[1] = true;
				}
				if(isExitTask) {
					return;
				}
			}

			// 获取网络模式
			if(!isReqSuccessArray[2]) {
				if(getNetworkMode()) {
					isReqSuccessArray[2] = true;
				}
				if(isExitTask) {
					return;
				}
			}

			// 获取信号强度
			if(!isReqSuccessArray[3]) {
				if(getSignalStrength()) {
					isReqSuccessArray[3] = true;
				}
				if(isExitTask) {
					return;
				}
			}

			// sim卡状态
			if(!isReqSuccessArray[4]) {
				if(getSimState()) {
					isReqSuccessArray[4] = true;
				}
				if(isExitTask) {
					return;
				}
			}

			if(!isReqSuccessArray[5]) {
				if(getNetworkOperatorName()) {
					// Automatic SIM location setup starts only once, after the first successful
					// operator-name read.
					autoSetSimInfo.startAutoSetSimLocation();
					isReqSuccessArray[5] = true;
				}
				if(isExitTask) {
					return;
				}
			}

			if(!isReqSuccessArray[6]) {
				if(getDeviceMacAddr()) {
					isReqSuccessArray[6] = true;
				}
				if(isExitTask) {
					return;
				}
			}

			// 电池信息
			getBatteryInfos();
			// Battery, session traffic, data package and the client list have no success flag and
			// are re-read on every pass that gets this far.
			if(isExitTask) {
				return;
			}

			getTotalTraffic();
			if(isExitTask) {
				return;
			}

			getTrafficPackage();
			if(isExitTask) {
				return;
			}

			// Until SMS loading succeeds, an extra "update_home" lets the home screen show the
			// data read so far before the slower Wi-Fi, PDP and SMS reads finish.
			if (!isReqSuccessArray[9]) {
				Hojy_Intent.sendBroadcast(mContext, "update_home");
			}
			
			if(!isReqSuccessArray[7]) {
				if(getWifiConfig()) {
					isReqSuccessArray[7] = true;
				}
				if(isExitTask) {
					return;
				}
			}
			
			if(!isReqSuccessArray[8]) {
				if (getPDPContext()) {
					isReqSuccessArray[8] = true;
				}
				if (isExitTask) {
					return;
				}
			}
			getSTAInfos();
			if(isExitTask) {
				return;
			}
			if(!isReqSuccessArray[9]) {
				Hojy_Intent.sendBroadcast(mContext, "update_home");				
			}

			// 获取短信
			if(!isReqSuccessArray[9]) {
				// All messages are read until one load succeeds; after that, changes arrive
				// through the SMS events of the observer.
				if(getAllSms()) {
					isReqSuccessArray[9] = true;
					Hojy_Intent.sendBroadcast(mContext, "get_sms_success");		
				}
				if(isExitTask) {
					return;
				}
			}
			Hojy_Intent.sendBroadcast(mContext, "update_home");				
			Hojy_Intent.sendBroadcast(mContext, "update_hotinfo");
			// 首次取得数据后通知加载页
			if (GlobalVar.loadingSwitch != GlobalVar.LOAD_SWITCH_TRUE) {
				// The loading screen is told only the first time a pass reaches this point; later
				// passes skip it because the switch is already true.
				GlobalVar.loadingSwitch = GlobalVar.LOAD_SWITCH_TRUE;
				sendMsgToLoadingActivity();
			}
			
			// The remaining-data check runs only at the end of a pass that was not cut short.
			onReciveEnd();
		}

	}

	/**
	 * Posts what = 1 to the handler the loading screen publishes in GlobalVar; if no handler is
	 * set, the message is dropped.
	 */
	private void sendMsgToLoadingActivity() {
		Log.i(TAG, "send message to LoadingActivity");
		Message msg = new Message();
		msg.what = 1;
		if (GlobalVar.serviceHandler != null) {
			GlobalVar.serviceHandler.sendMessage(msg);
		}
	}

	// 获取设备信息
	private boolean getDeviceInfos() {
		// Succeeds when device info is returned and stores the software and hardware versions.
		// Note that "device_name" receives deviceModel, not deviceName.
		boolean ret = true;

		Log.d(TAG, "start getDeviceInfos");
		ExIHuayuMiFiSDK.DeviceInfos deviceInfo = mifiSdk.exGetDeviceInfos();
		Log.d(TAG, "end  getDeviceInfos");

		if (deviceInfo != null) {
			// 设备详细信息
			Log.d(TAG, "GetDeviceInfos \n" + "    softwareVersion = "
					+ deviceInfo.softwareVersion + "\n"
					+ "    hardwareVersion = " + deviceInfo.hardwareVersion
					+ "\n" + "    deviceModel = " + deviceInfo.deviceModel
					+ "\n" + "    deviceName = " + deviceInfo.deviceName);
			SharedPreferencesTool.writeStrConfig("version_num",
					deviceInfo.softwareVersion, mContext);
			SharedPreferencesTool.writeStrConfig("hardware_version",
					deviceInfo.hardwareVersion, mContext);
			SharedPreferencesTool.writeStrConfig("device_name",
					deviceInfo.deviceModel, mContext);
		} else {
			ret = false;
		}

		return ret;
	}

	// 获取流量警戒信息
	private void getFlowDangerousInfo() {
		// When the feature flag is on, writes a fixed decimal constant, as its BigDecimal string,
		// to "flowUserControlValue"; nothing is read from the device.
		if (FuncSupport.support_user_control_flow_dangerous) {
			BigDecimal retDecimal = new BigDecimal("3113851289.6");
			String data = String.valueOf(retDecimal);
			SharedPreferencesTool.writeStrConfig("flowUserControlValue", data,
					mContext);
		}
	}

	// 获取电池信息
	private void getBatteryInfos() {
		// Reads battery and then charge information into preferences. Low battery is a level of 20
		// or less, so 20 counts as low and 21 does not.
		Log.e(TAG, "start exGetBatteryInfos");
		ExIHuayuMiFiSDK.BatteryInfos batteryInfos = mifiSdk.exGetBatteryInfos();
		Log.e(TAG, "end exGetBatteryInfos");

		// 电池状态详细信息
		if (batteryInfos != null) {
			// A battery reading with state -1, a level outside 0..100 or a negative capacity makes
			// the method return at once. The charge info is then not read, and no low-battery
			// notice is checked on this call.
			if (batteryInfos.state == -1 || batteryInfos.power < 0
					|| batteryInfos.power > 100 || batteryInfos.capacity < 0) {
				return;
			}

			if (batteryInfos.power <= 20) {
				isLowBattery = true;
			} else {
				isLowBattery = false;
			}

			Log.e(TAG, "GetBatteryInfos \n" + "    state = "
					+ batteryInfos.state + "\n" + "    capacity = "
					+ batteryInfos.capacity + "\n" + "    power = "
					+ batteryInfos.power);
			SharedPreferencesTool.writeStrConfig("capacity",
					String.valueOf(batteryInfos.power), mContext);
			SharedPreferencesTool.writeStrConfig("battery/state",
					String.valueOf(batteryInfos.state), mContext);
		} else {
			Log.e(TAG, "GetBatteryInfos null");
		}

		Log.e(TAG, "start exGetChargeInfos");
		ExIHuayuMiFiSDK.ChargeInfos chargeInfos = mifiSdk.exGetChargeInfos();
		Log.e(TAG, "end exGetChargeInfos");

		if (chargeInfos != null) {
			if (chargeInfos.state == 0) {
				isCharge = false;
			} else {
				isCharge = true;
			}
			Log.e(TAG, "GetChargeInfos = \n" + "    state = "
					+ chargeInfos.state + "\n" + "    type = "
					+ chargeInfos.type);

			SharedPreferencesTool.writeStrConfig("type",
					String.valueOf(chargeInfos.type), mContext);

			// At a level of exactly 100, "charge/status" is stored as "0" whatever the charger
			// reports, so a full battery does not appear as charging.
			if (batteryInfos != null && batteryInfos.power == 100) {
				SharedPreferencesTool.writeStrConfig("charge/status", "0",
						mContext);
			} else {
				SharedPreferencesTool.writeStrConfig("charge/status",
						String.valueOf(chargeInfos.state), mContext);
			}
		} else {
			Log.e(TAG, "exGetChargeInfos null");
		}
		// "standby" and "phone_net" are cleared on each call.
		SharedPreferencesTool.writeStrConfig("standby", "", mContext);
		SharedPreferencesTool.writeStrConfig("phone_net", "", mContext);
		// A notice is attempted only when the battery is low and not charging;
		// LowBatteryNotification applies its own time limits.
		if (!isCharge && isLowBattery) {
			Log.e("xuhx", "start send notification for low battery");
			LowBatteryNotification();
		}
	}

	/**
	 * Runs on a new thread and posts at most one low-battery notice per allowed window. The last
	 * notice hour is kept in "NotifyTime". Any exception is printed and ignored.
	 */
	public void LowBatteryNotification() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int planTime = 6;
					int currentTime = CommonMethods.GetCurrentTime();
					// No notice is posted from hour 22 through hour 7; for example at 23 or 3 the
					// method returns at once.
					if ((22 <= currentTime && currentTime <= 24) || (currentTime >= 0 && currentTime <= 7)) {
						Log.e("xuh", "current time point belong to (22-24) and (0-7)");
						return;
					} else {
						String preTime = SharedPreferencesTool.readStrConfig(
								"NotifyTime", mContext);
						// Example of the gap check: stored 20 and current 2 give (2 - 20 + 24) %
						// 24 = 6, which is below 7, so no notice; at 3 it is 7 and the notice is
						// posted.
						if (!preTime.equals("")) {
							// The current and stored values are hours, counted across midnight: a
							// reminder needs a gap of at least 7 hours (planTime + 1).
							if ((currentTime - Integer.parseInt(preTime) + 24) % 24 < (planTime + 1)) {
								Log.e("xuh", "The Last Time had Notified, Next Notify will start after 6 hours.");
								return;
							} else {
								// The factory build opens the factory pager from the notice; other
								// builds open the normal pager.
								if (Macro_Support.Macro_factoryVersion) {
									showNotify(
											mContext.getResources().getString(
													R.string.charge_notify),
											mContext.getResources().getString(
													R.string.battery_low),
											FactoryViewPagerActivity.class);
								} else {
									showNotify(
											mContext.getResources().getString(
													R.string.charge_notify),
											mContext.getResources().getString(
													R.string.battery_low),
											ViewPagerActivity.class);
								}
								// Recording the hour only after posting starts the next 7-hour
								// window.
								SharedPreferencesTool.writeStrConfig(
										"NotifyTime",
										String.valueOf(currentTime), mContext);
								return;
							}
						} else {
							if (Macro_Support.Macro_factoryVersion) {
								showNotify(mContext.getResources().getString(
										R.string.charge_notify), mContext
										.getResources().getString(
												R.string.battery_low),
										FactoryViewPagerActivity.class);
							} else {
								showNotify(mContext.getResources().getString(
										R.string.charge_notify), mContext
										.getResources().getString(
												R.string.battery_low),
										ViewPagerActivity.class);
							}
							SharedPreferencesTool.writeStrConfig("NotifyTime",
									String.valueOf(currentTime), mContext);
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 获取Wifi相关配置
	private boolean getWifiConfig() {
		// Stores the SSID, password and auth mode; a null config fails so the next pass retries.
		boolean ret = true;

		ExIHuayuMiFiSDK.WifiConfig wifiConfig = mifiSdk.exGetWifiConfig();
		if (wifiConfig != null) {
			// Wi-Fi详细信息
			Log.d(TAG, "GetWifiConfig = \n" + "    ssid = " + wifiConfig.ssid
					+ "\n" + "    authMode = " + wifiConfig.authMode);
			SharedPreferencesTool.writeStrConfig("mifi_ssid", wifiConfig.ssid,
					mContext);
			SharedPreferencesTool.writeStrConfig("mifi_password",
					wifiConfig.password, mContext);
			// ssid模式
			SharedPreferencesTool.writeStrConfig("ssid_mode",
					wifiConfig.authMode, mContext);
		} else {
			Log.e(TAG, "exGetWifiConfig null");

			ret = false;
		}
		return ret;
	}

	// 获取连接设备列表
	private ExIHuayuMiFiSDK.STAInfo[] getSTAInfos() {
		// Returns the raw client array, or null, for callers such as checkNewClient. It also
		// rebuilds listItem and stores the Wi-Fi client count; when the SDK returns null, listItem
		// keeps its old contents.
		ExIHuayuMiFiSDK.STAInfo[] sTAInfo = null;
		int staCount = 0;

		Log.d(TAG, "start exGetSTAInfos");
		sTAInfo = mifiSdk.exGetSTAInfos();
		Log.d(TAG, "end exGetSTAInfos");

		if (sTAInfo != null) {
			staCount = sTAInfo.length;
		}
		Log.d(TAG, "staCount = " + staCount);
		if (sTAInfo != null) {
			// listItem is cleared only after a non-null read, so a failed read leaves the last
			// known list visible.
			listItem.clear();
			if (staCount != 0) {
				int device_phones = 0;
				List<String> tempList = new ArrayList<String>();
				for (int i = 0; i < staCount; i++) {
					String name = "";
					String time = "";
					String mac = "";
					String ip = "";
					try {
						name = sTAInfo[i].staName;
						time = changeSecondToTime(Integer
								.valueOf(sTAInfo[i].connectTime));
						mac = sTAInfo[i].macAddr;
						ip = sTAInfo[i].ipAddr;
						// 只统计Wi-Fi连接的设备
						if (!String.valueOf(sTAInfo[i].connectType).equals(
								"wifi")) {
							// Clients whose connect type is not "wifi" are skipped and neither
							// listed nor counted.
							continue;
						}
						device_phones++;
					} catch (Exception e) {
					}

					// An exception while reading a client, such as a connect time that is not a
					// number, still adds an entry with whatever fields were set before it, but the
					// client is not counted.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", name);
					map.put("time", time);
					map.put("mac", mac);
					map.put("ip", ip);
					listItem.add(map);
					// On the first non-empty read, every listed MAC seeds lastList, so clients
					// already connected when the service starts do not trigger new-client notices.
					if (isFristTime) {
						tempList.add(mac);
					}
				}
				if (isFristTime) {
					lastList.addAll(tempList);
					isFristTime = false;
				}
				// Stores the Wi-Fi client count that getPhoneNumbers reads back.
				SharedPreferencesTool
						.writeStrConfig(
								"RGW/device_management/known_devices_list/mac",
								String.valueOf(device_phones), mContext);
			} else {
				// An empty array gives one placeholder entry so the list view has a row to show.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", "none");
				map.put("time", "none");
				map.put("mac", "00:00:00:00:00:00");
				map.put("ip", "0.0.0.0 ");
				listItem.add(map);
			}
		} else {
			Log.e(TAG, "exGetSTAInfos null");
		}

		return sTAInfo;
	}

	// 获取主信号塔工作状态
	private boolean getModemState() {
		// Maps the SDK modem state to "wan_link_status": 8 becomes "Connected", 4 becomes
		// "Disconnected", and any other value except -1 becomes "Disabled". A -1 fails without
		// writing.
		boolean ret = true;

		intTest = mifiSdk.exGetModemState();
		Log.d(TAG, "GetModemState = " + intTest);
		if (intTest == -1) {
			ret = false;
		} else if (intTest == 8) {
			SharedPreferencesTool.writeStrConfig("wan_link_status", "Connected",
					mContext);
		} else if (intTest == 4) {
			SharedPreferencesTool.writeStrConfig("wan_link_status", "Disconnected",
					mContext);
		}else{
			SharedPreferencesTool.writeStrConfig("wan_link_status", "Disabled",
					mContext);
		}

		return ret;
	}

	// 获取网络模式
	private boolean getNetworkMode() {
		// Folds SDK network-mode values into the codes 0, 2, 8 or 9 stored as "sys_submode". For
		// example 5 is stored as 2, 12 as 8, 14 as 9, and unknown values such as 20 as 0.
		boolean ret = true;

		intTest = mifiSdk.exGetNetworkMode();
		Log.d(TAG, "GetNetworkMode = " + intTest);
		switch (intTest) {
		case -1:
			ret = false;
			break;
		case 0:
			intTest = 0;
			break;
		case 1:
		case 2:
		case 4:
		case 5:
		case 16:
			intTest = 2;
			break;
		case 3:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 15:
		case 17:
			intTest = 8;
			break;
		case 14:
			intTest = 9;
			break;
		default:
			intTest = 0;
			break;
		}

		// Reached for -1 too, so a failed read stores "-1" while the method reports failure.
		SharedPreferencesTool.writeStrConfig("sys_submode", String.valueOf(intTest), mContext);
		return ret;
	}

	/**
	 * Same level table as getSignalStrength, used when the signal level comes pushed in an event.
	 * It has no -1 case, so out-of-range levels store 100.
	 */
	private void saveSignalStrength(int rssi) {
		int singalValue = 100;
		switch (rssi) {
		case 0:
			singalValue = 100;
			break;
		case 1:
			singalValue = 105;
			break;
		case 2:
			singalValue = 115;
			break;
		case 3:
			singalValue = 125;
			break;
		case 4:
			singalValue = 135;
			break;
		case 5:
			singalValue = 145;
			break;
		default:
			singalValue = 100;
			break;
		}

		SharedPreferencesTool.writeStrConfig("rssi", String.valueOf(singalValue), mContext);
	}

	// 获取信号强度
	private boolean getSignalStrength() {
		// Converts SDK level 0..5 to the stored "rssi" scale 100, 105, 115, 125, 135, 145; for
		// example level 3 is stored as 125. A -1 is stored unchanged and reported as failure.
		boolean ret = true;

		intTest = mifiSdk.exGetSignalStrength();
		Log.d(TAG, "GetSignalStrength = " + intTest);
		switch (intTest) {
		case -1:
			ret = false;
			break;
		case 0:
			intTest = 100;
			break;
		case 1:
			intTest = 105;
			break;
		case 2:
			intTest = 115;
			break;
		case 3:
			intTest = 125;
			break;
		case 4:
			intTest = 135;
			break;
		case 5:
			intTest = 145;
			break;
		default:
			intTest = 100;
			break;
		}

		SharedPreferencesTool.writeStrConfig("rssi", String.valueOf(intTest), mContext);
		return ret;
	}

	// 获取漫游状态
	private void getRoamingState() {
		// Reads roaming state into intTest and logs it; nothing is stored.
		intTest = mifiSdk.exGetRoamingState();
		Log.d(TAG, "GetRoamingState = " + intTest);
	}

	// 获取sim卡状态
	private boolean getSimState() {
		// Converts the SDK SIM state into "sim_status" and "pin_status" strings. Each call
		// overwrites both keys, so cases that set only one of them store an empty string in the
		// other; for example state 2 stores sim "" and pin "1".
		boolean ret = true;
		String simState = "";
		String pinState = "";
		String noService = "";

		intTest = mifiSdk.exGetSimState();
		Log.d(TAG, "GetSimState = " + intTest);
		// A -1 reports failure but still writes empty SIM and PIN status below.
		switch (intTest) {
		case -1:
			ret = false;
			break;
		case 0:
			simState = "1";
			break;
		case 1:
			simState = "0";
			break;
		case 2:
			pinState = "1";
			break;
		case 3:
			pinState = "2";
			break;
		case 4:
		case 5:
			simState = "0";
			break;
		case 6:
			noService = "1";
			break;
		case 7:
			simState = "0";
			break;
		default:
			break;
		}

		SharedPreferencesTool.writeStrConfig("sim_status", simState, mContext);
		SharedPreferencesTool.writeStrConfig("pin_status", pinState, mContext);
		// State 6 overrides "wan_link_status" with "Disconnected"; this only has effect because
		// callers read the modem state before this method.
		if (!noService.equals("")) {
			SharedPreferencesTool.writeStrConfig("wan_link_status", "Disconnected",
					mContext);
		}
		return ret;
	}

	// 获取运营商信息
	private boolean getNetworkOperatorName() {
		// A null name fails; otherwise the name is stored as "ISP_name", with "CT" rewritten to
		// "TELECOM".
		boolean ret = true;

		stringTest = mifiSdk.exGetNetworkOperatorName();
		Log.e(TAG, "OperatorName = " + stringTest);
		if (stringTest != null) {
			if(stringTest.equals("CT")) {
				stringTest="TELECOM";
			}
			// 运营商名称
			Log.d(TAG, "GetNetworkOperatorName = " + stringTest);
			SharedPreferencesTool.writeStrConfig("ISP_name", stringTest, mContext);
		} else {
			Log.e(TAG, "exGetNetworkOperatorName null");

			ret = false;
		}

		return ret;
	}

	// 获取Modem 协商AP
	private boolean getPDPContext() {
		// Caches the address, gateway and DNS values of one PDP context. A missing field is stored
		// as an empty string, and an empty or null result clears all five keys and fails.
		boolean ret = true;
		int savedIndex = 0;

		ExIHuayuMiFiSDK.PDPContext[] pDPContext = mifiSdk.exGetPDPContext();
		if (pDPContext != null && pDPContext.length > 0) {
			for (int i = 0; i < pDPContext.length; i++) {
				// 协商AP详细信息
				Log.d(TAG, "GetPDPContext = \n" + "    ipType = "
						+ pDPContext[i].ipType + "\n" + "    ipAddress = "
						+ pDPContext[i].ipAddress + "\n"
						+ "    primaryDns = " + pDPContext[i].primaryDns
						+ "\n" + "    secondDns = "
						+ pDPContext[i].secondDns + "\n"
						+ "    gatewayAddress = "
						+ pDPContext[i].gatewayAddress);

				// The last context whose type is "IPV4" is used; if none is, index 0 is used
				// whatever its type.
				if (pDPContext[i].ipType.equals("IPV4")) {
					savedIndex = i;
				}

			}
			if (pDPContext[savedIndex].ipAddress != null) {
				SharedPreferencesTool.writeStrConfig("ip",
						pDPContext[savedIndex].ipAddress, mContext);
			} else {
				SharedPreferencesTool.writeStrConfig("ip", "", mContext);
			}

			if (pDPContext[savedIndex].gatewayAddress != null) {
				SharedPreferencesTool.writeStrConfig("gateway",
						pDPContext[savedIndex].gatewayAddress, mContext);
			} else {
				SharedPreferencesTool.writeStrConfig("gateway", "", mContext);
			}

			if (pDPContext[savedIndex].primaryDns != null) {
				SharedPreferencesTool.writeStrConfig("dns1",
						pDPContext[savedIndex].primaryDns, mContext);
			} else {
				SharedPreferencesTool.writeStrConfig("dns1", "", mContext);
			}

			if (pDPContext[savedIndex].secondDns != null) {
				SharedPreferencesTool.writeStrConfig("dns2",
						pDPContext[savedIndex].secondDns, mContext);
			} else {
				SharedPreferencesTool.writeStrConfig("dns2", "", mContext);
			}

			SharedPreferencesTool.writeStrConfig("mask", "255.255.255.0", mContext);

		} else {
			Log.e(TAG, "exGetPDPContext null");
			SharedPreferencesTool.writeStrConfig("ip", "", mContext);
			SharedPreferencesTool.writeStrConfig("gateway", "", mContext);
			SharedPreferencesTool.writeStrConfig("dns1", "", mContext);
			SharedPreferencesTool.writeStrConfig("dns2", "", mContext);
			SharedPreferencesTool.writeStrConfig("mask", "", mContext);
			ret = false;
		}

		return ret;
	}

	// 获取当前会话的流量使用情况
	private void getTotalTraffic() {
		// Stores session send and receive totals as strings; a null result leaves the previous
		// values in place.
		ExIHuayuMiFiSDK.TrafficInfo trafficInfo = mifiSdk.exGetTotalTraffic();
		if (trafficInfo != null) {
			// 流量使用情况详细信息
			Log.d(TAG, "GetTotalTraffic = \n" + "    sendBytes = "
					+ trafficInfo.sendBytes + "\n" + "    recvBytes = "
					+ trafficInfo.recvBytes + "\n" + "    connectTime = "
					+ trafficInfo.connectTime);
			// 总共发送流量
			SharedPreferencesTool.writeStrConfig("WanStatistics/tx_byte_all",
					String.valueOf(trafficInfo.sendBytes), mContext);
			// 总共接收流量
			SharedPreferencesTool.writeStrConfig("WanStatistics/rx_byte_all",
					String.valueOf(trafficInfo.recvBytes), mContext);
		} else {
			Log.e(TAG, "exGetTotalTraffic null");
		}
	}

	// 获取USB信息
	private void getUsbInfos() {
		// Only logs USB state and mode; nothing is cached.
		Log.d(TAG, "start exGetUsbInfos");
		ExIHuayuMiFiSDK.UsbInfos usbInfos = mifiSdk.exGetUsbInfos();
		Log.d(TAG, "end exGetUsbInfos");

		if (usbInfos != null) {
			// Usb状态详细信息
			Log.d(TAG, "GetUsbInfos = \n" 
					+ "    state = "+ usbInfos.state + "\n"
					+ "    mode = " + usbInfos.mode);
		} else {
			Log.e(TAG, "exGetChargeInfos null");
		}
	}

	// 获取当前套餐已使用流量
	private void getTrafficPackage() {
		Log.d(TAG, "start exGetTrafficPackage");
		ExIHuayuMiFiSDK.TrafficPackage packageTraffic = mifiSdk.exGetTrafficPackage();
		Log.d(TAG, "end exGetTrafficPackage");

		// The package size is divided by 1024 * 1024 before storing; for example 2147483648 is
		// stored as "2048". Integer division drops any remainder.
		if (packageTraffic != null) {
			// 流量套餐详细信息
			Log.d(TAG, "GetTrafficPackage = \n" + "    paymentDay = "
					+ packageTraffic.paymentDay + "\n"
					+ "    packageTraffic = " + packageTraffic.packageTraffic);

			// 流量套餐
			SharedPreferencesTool.writeStrConfig("payment_package",
					String.valueOf(packageTraffic.packageTraffic / (1024 * 1024)),
					mContext);
			// 付费日
			SharedPreferencesTool.writeStrConfig("payment_day",
					String.valueOf(packageTraffic.paymentDay), mContext);
		} else {
			Log.e(TAG, "exGetTrafficPackage null");
		}
	}

	// 根据id获取短信详情
	private boolean getSmsById(int id) {
		// Loads one message by id for the new-SMS event. A missing message or an empty number
		// fails without touching the database.
		boolean ret = true;

		List<ExIHuayuMiFiSDK.SmsMessage> insertMsgs = new ArrayList<ExIHuayuMiFiSDK.SmsMessage>();
		ExIHuayuMiFiSDK.SmsMessage smsInfo = mifiSdk.exReadSms(id);
		if (smsInfo == null
				|| smsInfo.smsNumber == null
				|| smsInfo.smsNumber.equals("")) {
			Log.d(TAG, "getSmsById error");
			ret = false;
		} else {
			// 短信详情
			Log.d(TAG, "smsInfo.smsId=" + smsInfo.smsId);
			Log.d(TAG, "smsInfo.smsState=" + smsInfo.smsState);
			Log.d(TAG, "smsInfo.smsNumber=" + smsInfo.smsNumber);
			Log.d(TAG, "smsInfo.smsContent="
					+ smsInfo.smsContent);
			Log.d(TAG, "smsInfo.smsTime=" + smsInfo.smsTime);

			// Messages not marked "read" are still stored as read ("1") while
			// GlobalVar.isWaitingReceiveSms is set, so they are not counted as unread.
			if (smsInfo.smsState.equals("read")) {
				smsInfo.smsState = "1";
			} else {
				smsInfo.smsState = (GlobalVar.isWaitingReceiveSms) ? "1"
						: "0";
			}

			insertMsgs.add(smsInfo);
		}

		// 保存信息到数据库
		if (ret) {
			// The unread count is taken from the database after the insert rather than being
			// counted here.
			SqliteHelper sqlManager = SqliteHelper
					.getDefaultManager();
			sqlManager.insertMessagesSdk(insertMsgs);

			SharedPreferencesTool.writeStrConfig("unreadSmsSize",
					String.valueOf(sqlManager.sizeOfNotReadMessages()), mContext);
		}

		return ret;
	}

	// 获取短信并刷新界面
	private boolean getAllSms() {
		// Reads every received message by index and replaces the stored set. The capacity is
		// stored first, even when the count read fails.
		boolean ret = true;

		List<ExIHuayuMiFiSDK.SmsMessage> insertMsgs = new ArrayList<ExIHuayuMiFiSDK.SmsMessage>();
		int smsCount = mifiSdk.exGetReceiveSmsCount();
		int unreadSmsCount = 0;
		Log.d(TAG, "smsCount = " + smsCount);

		// 短信容量保存
		SharedPreferencesTool.writeStrConfig("smsSize",
				String.valueOf(mifiSdk.exGetReceiveSmsCapacity()), mContext);

		// A count of -1 fails, and the loop below does not run because its bound is negative.
		if (smsCount == -1) {
			ret = false;
		}

		// One null message fails the whole load, so the database keeps its old contents and the
		// timer retries the full load on the next pass.
		for (int i = 0; i < smsCount; i++) {
			ExIHuayuMiFiSDK.SmsMessage smsInfo = mifiSdk.exReadReceiveSmsByIndex(i);
			if (smsInfo != null) {
				// 短信详情
				Log.d(TAG, "smsInfo[" + i + "].smsId=" + smsInfo.smsId);
				Log.d(TAG, "smsInfo[" + i + "].smsState="
						+ smsInfo.smsState);
				Log.d(TAG, "smsInfo[" + i + "].smsNumber="
						+ smsInfo.smsNumber);
				Log.d(TAG, "smsInfo[" + i + "].smsContent="
						+ smsInfo.smsContent);
				Log.d(TAG, "smsInfo[" + i + "].smsTime="
						+ smsInfo.smsTime);

				if (smsInfo.smsState.equals("read")) {
					smsInfo.smsState = "1";
				} else {
					unreadSmsCount++;
					smsInfo.smsState = "0";
				}

				insertMsgs.add(smsInfo);
			} else {
				ret = false;
			}
		}

		// 保存信息到数据库
		if (ret) {
			// The unread count comes from this read, not from the database.
			SharedPreferencesTool.writeStrConfig("unreadSmsSize",
					String.valueOf(unreadSmsCount), mContext);

			SqliteHelper sqlManager = SqliteHelper
					.getDefaultManager();
			// Clearing before inserting makes the database match the device exactly, so messages
			// deleted on the device also disappear here.
			sqlManager.removeAllMsgs();
			sqlManager.insertMessagesSdk(insertMsgs);
		}

		return ret;
	}

	// 获取mac地址
	private boolean getDeviceMacAddr() {
		// Stores the device Wi-Fi MAC; null fails so the next pass retries.
		boolean ret = true;

		String mac = mifiSdk.exGetWifiMacAddr();
		if (mac != null) {
			// 当前mac地址
			Log.d(TAG, "mac=" + mac);
			SharedPreferencesTool.writeStrConfig("mac", mac, mContext);
		} else {
			Log.d(TAG, "mac is null!");
			ret = false;
		}

		return ret;
	}

	// 获取IMEI
	private boolean getIMEI() {
		// Stores the modem identity both in GlobalVar.imei and in "mifi_imei"; null fails and is
		// retried.
		boolean ret = true;

		String imei = mifiSdk.exGetModemIdentity();
		if (imei != null) {
			// IMEI码
			Log.d(TAG, "imei=" + imei);
			GlobalVar.imei = imei;
			SharedPreferencesTool.writeStrConfig("mifi_imei", imei, mContext);
		} else {
			Log.d(TAG, "imei is null");
			ret = false;
		}

		return ret;
	}

	// 判断其他模块是否删除了短信
	private boolean isOtherMifiDelete() {
		// Returns false only when the device count equals the number of stored messages; a missing
		// database manager returns true.
		boolean ret = true;

		SqliteHelper sqlManager = SqliteHelper
				.getDefaultManager();
		if (sqlManager != null) {
			int countInMifi = mifiSdk.exGetReceiveSmsCount();
			int countInApp = sqlManager.sizeOfAllMessages();
			if (countInMifi == countInApp) {
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Called only by startGetDataInfo after closeTimer, so the old timer and task are already
	 * cancelled.
	 */
	private void initTimer() {
		timer = new Timer();
		timerTask = new CustomTimerTask();
	}

	/**
	 * In the foreground every tick passes and the counter stays 0. In the background, counting
	 * from 0: tick 1 passes and sets 1, ticks 2..60 are skipped, tick 61 resets to 0 and passes,
	 * tick 62 passes and sets 1. So about two passes occur per 61 ticks, about 10 minutes at a
	 * 10-second period.
	 */
	private boolean isNeedReqFromCalcRunTimes() {
		boolean ret = true;
		if(CommonMethods.isTopActivity(mContext, CommonMethods.getAppPkgName(mContext))) {
			runTimes = 0;
		}else {
			Log.d(TAG, "app is in background runTimes="+runTimes);
			if(runTimes==0) {
				runTimes++;
			}else if(runTimes<60) {
				ret = false;
				runTimes++;
			}else {
				runTimes = 0;
			}
		}
		return ret;
	}

	/**
	 * The receiver is removed in onDestroy.
	 */
	private void registerBrodercast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
	}

	/**
	 * Tracks screen state for the timer throttle and hour-flow accounting, and restarts polling
	 * when Wi-Fi reaches CONNECTED.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("hourflow", TAG+" action="+action);
			if (action.equals(Intent.ACTION_SCREEN_ON)) {
				isSreenOn = true;
				if (Macro_Support.Hour_Flow) {
					HourFlowCalc.getInstance().calcScreenFlow(true);
				}
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				isSreenOn = false;
				if (Macro_Support.Hour_Flow) {
					HourFlowCalc.getInstance().calcScreenFlow(false);
				}
			} else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		        // Only the Wi-Fi network state is checked; other network changes do not restart
		        // polling.
		        NetworkInfo.State wifiState = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		        
		        Log.d(TAG, "wifiState="+wifiState);
		        if(wifiState == NetworkInfo.State.CONNECTED) {
		        	startGetDataInfo();
		        }
			}
		}
	};

	/**
	 * 秒数转化为时:分:秒
	 * 
	 * @param iSecond
	 * @return
	 */
	public static String changeSecondToTime(int iSecond) {
		// Formats seconds as zero-padded hh:mm:ss. For example 3725 gives "01:02:05", 125 gives
		// "00:02:05" and 7 gives "00:00:07". Hours above 99 print with more digits.
		String iTime = "";
		if (iSecond > 3600) {
			String hours = String.valueOf(iSecond / 3600);
			if (hours.length() == 1)
				hours = "0" + hours;

			String minites = String.valueOf(iSecond % 3600 / 60);
			if (minites.length() == 1)
				minites = "0" + minites;

			String second = String.valueOf(iSecond % 3600 % 60);
			if (second.length() == 1)
				second = "0" + second;
			iTime = hours + ":" + minites + ":" + second;
		} else if (iSecond > 60) {
			String minites = String.valueOf(iSecond / 60);
			if (minites.length() == 1)
				minites = "0" + minites;

			String second = String.valueOf(iSecond % 60);
			if (second.length() == 1)
				second = "0" + second;
			iTime = "00" + ":" + minites + ":" + second;
		} else {
			String second = String.valueOf(iSecond % 60);
			if (second.length() == 1)
				second = "0" + second;
			iTime = "00:00:" + second;
		}
		return iTime;
	}

	// 客户端是否联网通知检测
	public void checkNewClient(ExIHuayuMiFiSDK.STAInfo[] staInfo, int state) {
		// State 0 means a client left: lastList is replaced with the current MACs and no notice is
		// posted. Any other state compares the current MACs with lastList and notifies for each
		// new client other than this phone, then makes the current list the new baseline.
		int staCount = 0;
		if (staInfo != null) {
			staCount = staInfo.length;
		}

		if (state == 0) {// 客户端断网
			Log.e("blackList", "client outline");
			lastList.clear();
			if ((staInfo != null) && (staCount > 0)) {
				for (int i = 0; i < staCount; i++) {
					String macAddr = staInfo[i].macAddr;
					lastList.add(macAddr);
				}
			}
		} else {
			Log.e("blackList", "client online");
			currentList.clear();
			if ((staInfo != null) && (staCount > 0)) {
				for (int i = 0; i < staCount; i++) {
					String macAddr = staInfo[i].macAddr;
					currentList.add(macAddr);
				}

				// This phone's own MAC is compared case-insensitively, so it never triggers a
				// notice.
				String selfMac = (new LoaclMacManager(mContext)).getLocalMac();
				Log.d("blackList", "selfMac = " + selfMac);

				// currentList was filled in staInfo order, so index i addresses the same client in
				// both, which is why staInfo[i] supplies the name.
				if (lastList.size() > 0) {
					for (int i = 0; i < currentList.size(); i++) {
						Log.d("blackList", "currentList = " + currentList.get(i));
						boolean isAddWifi = true;
						for (int j = 0; j < lastList.size(); j++) {
							Log.d("blackList", "lastList = " + lastList.get(j));
							if (currentList.get(i).equals(lastList.get(j))) {
								isAddWifi = false;
								break;
							}
						}

						if (isAddWifi && !selfMac.equalsIgnoreCase(currentList.get(i))) {
				        	// When the looked-up name equals the client's own reported name, the
				        	// generic message is used; otherwise the looked-up name is placed
				        	// between the prefix and suffix strings.
				        	String stationName = getWifiConnectedName(staInfo[i].macAddr, staInfo[i].staName);
				        	if (stationName.equals(staInfo[i].staName)) {
				        		Hojy_Notify.newClientNotify(mContext.getResources().getString(R.string.access_wifi_remind), mContext.getResources().getString(R.string.client_access_remind), 1);
				        	} else {
				        		Hojy_Notify.newClientNotify(mContext.getResources().getString(R.string.access_wifi_remind), mContext.getResources().getString(R.string.client_access_remind_pre) + stationName + mContext.getResources().getString(R.string.client_access_remind_aft), 1);
				        	}
						}
					}
				} else {
					// With no baseline, every current client except this phone is notified.
					for (int i = 0; i < currentList.size(); i++) {
						if (!selfMac.equalsIgnoreCase(currentList.get(i))) {
				        	String stationName = getWifiConnectedName(staInfo[i].macAddr, staInfo[i].staName);
				        	if (stationName.equals(staInfo[i].staName)) {
				        		Hojy_Notify.newClientNotify(mContext.getResources().getString(R.string.access_wifi_remind), mContext.getResources().getString(R.string.client_access_remind), 1);
				        	} else {
				        		Hojy_Notify.newClientNotify(mContext.getResources().getString(R.string.access_wifi_remind), mContext.getResources().getString(R.string.client_access_remind_pre) + stationName + mContext.getResources().getString(R.string.client_access_remind_aft), 1);
				        	}
						}
					}
				}

				lastList.clear();
				lastList.addAll(currentList);
			} else {
				Log.d("blackList", "staInfo = null");
				// An empty or null client list clears the baseline, so the next online event
				// notifies every client.
				lastList.clear();
			}
		}
	}

	/**
	 * Reads back the Wi-Fi client count stored by getSTAInfos; a missing or non-numeric value
	 * gives 0.
	 */
	private int getPhoneNumbers() {
		int phones = 0;
		String nums = SharedPreferencesTool.readStrConfig(
				"RGW/device_management/known_devices_list/mac", mContext);
		if (nums != null && !nums.equals("")) {
			try {
				phones = Integer.parseInt(nums);
			} catch (Exception e) {
			}
		}
		return phones;
	}

	/**
	 * The name is looked up in order: the "blacklist" preferences keyed by MAC, then
	 * NewBlackListManager.getPhoneType, and finally the client's reported name.
	 */
	private String getWifiConnectedName(String mac, String defaultName) {
		String name = "";
		SharedPreferences sp = mContext.getSharedPreferences("blacklist", MODE_PRIVATE);
		if (sp != null) {
			name = sp.getString(mac, "");
		}
		if (name.equals("")) {
			NewBlackListManager manager = new NewBlackListManager();
			name = manager.getPhoneType(mac);
		}
        if (name == null || name.equals("")) {
        	name = defaultName;
        }
		return name;
	}

	public String getLocalMacAddress() {
		return new LoaclMacManager(this).getLocalMac();
	}
	
	
	/**
	 * Builds a sound notification that clears when tapped and opens the given activity.
	 */
	private void showNotify(String  mcontentTitle,String mcontentText,Class<?> cls) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(ns);
		// 定义Notification的各种属性
		int icon = R.drawable.app_icon;
		CharSequence tickerText = JudgeIsNormalVersion.judgeAndsetTitle(mContext); // 通知栏显示的内容
		long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
		Notification notification = new Notification(icon, tickerText, when);
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 在通知栏上点击此通知后自动清除此通知
		Intent notificationIntent =new Intent(mContext, cls); // 点击该通知后要跳转的Activity
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Every notice uses id 3, so a new low-battery or low-data notice replaces the one
		// currently shown.
		notification.setLatestEventInfo(mContext, mcontentTitle, mcontentText, contentIntent);
		// 把Notification传递给NotificationManager
		mNotificationManager.notify(3, notification);
	}

	/**
	 * Returns -1 when "sim_location_index" is missing or not a number.
	 */
	private int getLocationIndex() {
		int location = -1;
		try {
			location = Integer.parseInt(SharedPreferencesTool.readStrConfig("sim_location_index", this));
		} catch (Exception e) {
		}
		return location;
	}

    /**
     * When the recharge feature is on and the SIM location index is 20, posts a low-remaining-data
     * notice. It fires once usage exceeds 90 percent of the monthly package and again at each rise
     * of 2 points or more over the last noticed value.
     */
    void onReciveEnd() {
        if (Macro_Support.Flow_Recharge_ && getLocationIndex() == 20) {
            FlowRelative relative = new FlowRelative(this);
            long use = relative.getRxTxAll();
            long package_ = relative.getMonthPackage();
            // The package is converted from MB to the same unit as the usage total by multiplying
            // by 1024 * 1024.
            package_ *= 1024 * 1024;
            int percent = 0;
            if (package_ != 0) {
                // Integer percentage; for example 920 MB used of a 1000 MB package gives 92. A
                // zero package keeps 0 and avoids division by zero.
                percent = (int) (100 * use / package_);
            }
            // The first run stores the current percentage as the baseline, so an already high
            // value does not notify until it rises 2 more points.
            if (!SharedPreferencesTool.getSharedPreferences(this).contains("last_percentage_notice_flow")) {
                SharedPreferencesTool.writeStrConfig("last_percentage_notice_flow", "" + percent, this);
            }
            int last_notive = Integer.parseInt(SharedPreferencesTool.readStrConfig("last_percentage_notice_flow", this));
            // Example: with a baseline of 90, a value of 92 notifies and becomes the baseline; 93
            // does not notify; 94 notifies again.
            if (percent > 90) {
                if (percent >= last_notive + 2) {
                    String title = "您的剩余流量不足10%";
                    String text = "快来充值吧！";
                    showNotify(title, text, FlowRechargeActivity.class);
                    SharedPreferencesTool.writeStrConfig("last_percentage_notice_flow", "" + percent, this);
                } else if (last_notive > percent) {
                    SharedPreferencesTool.writeStrConfig("last_percentage_notice_flow", "" + percent, this);
                }
            } else {
                // Dropping from a baseline at or above 90 to below 90 resets it, so crossing 90
                // again can notify.
                if (last_notive >= 90 && percent < 90) {
                    SharedPreferencesTool.writeStrConfig("last_percentage_notice_flow", "" + percent, this);
                }
            }
        }
    }

}
