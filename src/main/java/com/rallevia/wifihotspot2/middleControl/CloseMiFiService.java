/*
 * A sticky background service that, while the phone is on the hotspot device's network (as judged
 * by a MAC check), looks for the first saved home Wi-Fi network with a good signal and, if it
 * finds one, shuts the hotspot down. A Timer runs the check every minute while the screen is on
 * and every five minutes while it is off. A screen-on broadcast also starts an immediate check on
 * its own thread. Shutdown goes through either the SDK call or an HTTP power-off request; each
 * success path exits activities and shows a notification. closeMifiProcess is synchronized, so
 * timer and screen-on checks never overlap.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.WiFiAutoSwitchDb;
import com.rallevia.wifihotspot2.data.WiFiAutoSwitchItem;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFi;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.util.Hojy_Notify;
import com.rallevia.wifihotspot2.util.IsHojyMiFi_MAC;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.WiFiManager;
import com.rallevia.wifihotspot2.util.http.HttpRequestListener;
import com.rallevia.wifihotspot2.util.mActivityManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;

public class CloseMiFiService extends Service {

	private static final String TAG = "CloseWiFiService";

	/**
	 * Timer periods in milliseconds.
	 */
	private static final long SCAN_TIME_OFF = 300000;// 5 minutes
	private static final long SCAN_TIME_ON = 60000; // 1 minute

	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private Context mContext = null;

	private WiFiAutoSwitchDb switchDb;
	/**
	 * Position of the home network in the last filtered scan list, or -1 when it was not found.
	 */
	private static int index = -1;
	private boolean homeWifiFound = false;

	private ExIHuayuMiFiSDK mifiSdk;  

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// Must run before schedule, because it creates mTimer and mTimerTask. A delay of 0 runs
		// the first check at once.
		initTimer();
		Log.d(TAG, "service start");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(GlobalVar.Action_poweroff_mifi_success);
		registerReceiver(receiver, filter);
		mTimer.schedule(mTimerTask, 0, SCAN_TIME_ON); 
	}

	private void initTimer() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					Log.d(TAG, "Timer Run start");
					WiFiManager wifiHandler = new WiFiManager(mContext);
					// Reopened on every run and stored in the shared field that closeMifiProcess
					// reads.
					switchDb = WiFiAutoSwitchDb.openWiFiAutoSiwtchDb();
					if (wifiHandler != null
							&& IsHojyMiFi_MAC.IsHojyMAC(mContext))
						closeMifiProcess(wifiHandler);
					else
						Log.d(TAG, "Current connect not mifi or wifihandler is null");
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "wifiHandler is NULL" + e.toString());
				}
			}
		};
	}

	private synchronized void closeMifiProcess(WiFiManager Handler) {

		try {
			// Sleeping one second gives the scan time to produce results before the list is read.
			Handler.startScan();
			try {
				Thread.sleep(1000);
				Log.d(TAG, "closeMifiProcess");
			} catch (Exception e) {
				Log.d(TAG, "Thread sleep ERROR");
			}

			// Keeps scanned networks that also have a saved configuration. Each map carries "ssid"
			// and "singnal", spelled as used below.
			List<HashMap<String, Object>> ableConnwifi = Handler
					.filterAbleConnWifi(Handler.getWifiConfigList(), Handler.getWifiList());

			if (ableConnwifi == null || ableConnwifi.size() == 0) {
				Log.d(TAG, "ableConnwifi == NULL");
				return;
			}
			
			for (int i = 0; i < ableConnwifi.size(); i++) {
				Log.d(TAG,
						"ableConnwifi[" + i + "]="
								+ ableConnwifi.get(i).get("ssid") + "signal="
								+ ableConnwifi.get(i).get("singnal"));

			}
			List<WiFiAutoSwitchItem> homeWiFiList = switchDb
					.getData("home_wifi");

			if (homeWiFiList == null || homeWiFiList.size() == 0) {
				Log.d(TAG, "homeWiFiList is NULL");
				return;
			}
			
			// Only the first stored home network is compared. The loop stops at the first match,
			// and each mismatch resets the flag and index, so the result shows whether any entry
			// matched.
			for (int j = 0; j < ableConnwifi.size(); j++) {
				Object name = ableConnwifi.get(j).get("ssid");
				if (name.equals(homeWiFiList.get(0).ssid)) {
					homeWifiFound = true;
					index = j;
					Log.d(TAG, "find home wifi, index is :" + index);
					break;
				} else {
					homeWifiFound = false;
					index = -1;
				}
			}

			if (homeWifiFound) {
				// Reset so the next run starts from false.
				homeWifiFound = false;
				if (isClose(ableConnwifi, index)) {
					Log.d(TAG, "app auto close mifi");
					closeMifi(Listener); 
				} else {  
					Log.d(TAG, "may be home wifi signal low");
					return;
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("TAG", "closeMiFiProcess ERROR");
		}
	}

	/**
	 * Reads the signal as an integer dBm value and requires it to be strictly above -85: -70
	 * passes, while -85 and -90 fail. A non-numeric value throws, and the caller's catch ends that
	 * run.
	 */
	private boolean isClose(
			List<HashMap<String, Object>> mList, int i) {
		String tmpSignal = mList.get(i).get("singnal").toString();

		int signal;
		if (tmpSignal != null && !tmpSignal.equals("")) {
			signal = Integer.parseInt(tmpSignal);
			if (signal > -85) {
				Log.d(TAG, mList.get(i).get("ssid") + "signal = "
						+ signal);
				return true;
			} else {
				Log.d(TAG, "signal value is :" + signal + "not right");
				return false;
			}
		}
		return false;
	}

	private void closeMifi( HttpRequestListener Listener) {

		String sdkSupport = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
		// The SDK path is used only when the stored "supportSdk" config is "2"; any other value or
		// null sends the HTTP request.
		if(sdkSupport != null && sdkSupport.equals("2"))
		{
			mifiSdk = ExIHuayuMiFiSDK.GetInstance();
			boolean boolResult = mifiSdk.exShutdownDevice();
			// On success it broadcasts the action the receiver handles, which then shows the
			// notification. A failure is only logged.
			if(boolResult)
			{
				Intent mIntent = new Intent();
				mIntent.setAction(GlobalVar.Action_poweroff_mifi_success);
				mContext.sendBroadcast(mIntent);
			}
			else
			{
				Log.d(TAG,"Call SDK Interface to close MiFi failed");
			}
		}
		else
		{
			// The result arrives in Listener, which acts only on the "poweroff" tag.
			ExIHuayuMiFi.sendPoweroffRequest(Listener);
		}
		// The analytics event is recorded on either path, whatever the outcome.
		MobclickAgent.onEvent(this,"home_shutdown");
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.d(TAG, "BroadCast: Screen ON");

				// Reset the timer to run every minute
				refreshTimer(SCAN_TIME_ON);

				// The check sleeps and may wait for the timer's run, so it runs off the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						WiFiManager wifiHandler = new WiFiManager(mContext);
						switchDb = WiFiAutoSwitchDb.openWiFiAutoSiwtchDb();
						if (wifiHandler != null
								&& IsHojyMiFi_MAC.IsHojyMAC(mContext))
							closeMifiProcess(wifiHandler);
						else
							Log.d(TAG, "Current connect not mifi or wifihandler is null");
					}
				}).start();

			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.d(TAG, "BroadCast: Screen OFF");

				// Reset the timer to run every 5 minutes
				refreshTimer(SCAN_TIME_OFF);

			} else if (intent.getAction().equals(GlobalVar.Action_poweroff_mifi_success)) {
				Log.d(TAG, "call sdk interface to close mifi success");
				mActivityManager.exit();

				Hojy_Notify
						.showNotify(
								"到家了！！！",
								mContext.getResources().getString(
										R.string.close_mifi_content), 3);
			}

		}
	};

	private HttpRequestListener Listener = new HttpRequestListener() {

		@Override
		public void requestFailed(HttpResponse response, String userAgent) {
			if (userAgent.equals("poweroff")) {
				Log.d(TAG, "send close mifi request fail");
			}

		}

		@Override
		public void requestFinished(HttpResponse response, String userAgent) {
			if (userAgent.equals("poweroff")) {
				Log.d(TAG, "send close mifi request success");
				mActivityManager.exit();

				Hojy_Notify
						.showNotify(
								"到家了！！！",
								mContext.getResources().getString(
										R.string.close_mifi_content),
								3);
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		closeTimer();
		Log.d(TAG, "close mifi service onDestroy");
	}

	private void closeTimer() {
		// A cancelled Timer cannot schedule again, so both objects are dropped and refreshTimer
		// builds new ones.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;

		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		Log.d(TAG, "close timer");
	}

	// Restart the timer with the given period
	private void refreshTimer(long i) {
		closeTimer();
		initTimer();
		mTimer.schedule(mTimerTask, 0, i);
	}
}
