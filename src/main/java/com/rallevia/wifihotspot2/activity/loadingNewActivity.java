/*
 * Startup screen: it shows a frame animation, sets up logging, the MAC database and the action
 * transmitter, then waits 500 ms to decide where to go. When the phone is on Wi-Fi and the access
 * point passes IsHojyMAC, a FuncSupport query reports back through listener, which picks a
 * device-info service, stores the SSID and may run activation through mHandler messages 1 to 4.
 * All paths that do not fail or exit end in isdone, which opens the guide or main screen, starts
 * the optional services, asks JPush for an alias and closes this activity.
 */
package com.rallevia.wifihotspot2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.activity.factoryVersion.FactoryViewPagerActivity;
import com.rallevia.wifihotspot2.data.FluxDb;
import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.MacDbManager;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.data.StatisticsItem;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFi;
import com.rallevia.wifihotspot2.middleControl.CloseMiFiService;
import com.rallevia.wifihotspot2.middleControl.WiFiHotspotServiceSDK;
import com.rallevia.wifihotspot2.middleControl.WiFiSwitchService;
import com.rallevia.wifihotspot2.module.mifimanager.FlowAlarmRelative;
import com.rallevia.wifihotspot2.module.mifimanager.closeMiFiRelative;
import com.rallevia.wifihotspot2.service.AppManagerService;
import com.rallevia.wifihotspot2.service.HojyGetDeviceInfo;
import com.rallevia.wifihotspot2.util.AppFlowStatistics;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.ExampleUtil;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.IsHojyMiFi_MAC;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.NetFlowWindowDialog;
import com.rallevia.wifihotspot2.util.PackageHelper;
import com.rallevia.wifihotspot2.util.PackageManagerUntil;
import com.rallevia.wifihotspot2.util.RequestListener;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.actionlog.ActionLog;
import com.rallevia.wifihotspot2.util.actionlog.ActionTransmitter;
import com.rallevia.wifihotspot2.util.http.HttpRequestListener;
import com.rallevia.wifihotspot2.util.mActivityManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;

public class loadingNewActivity extends Activity {
	private boolean isFirstTimeStart = false;
	private FuncSupport funcSupport = null;
	private ImageView loadingPage;
	private AnimationDrawable animationDrawable;
	private FlowAlarmRelative flowAlarm = null;
	/**
	 * Filled from closeMiFiRelative in isdone; only the value 1 lets CloseMiFiService start.
	 */
	private int closeMiFiStatus = 0;
	/**
	 * SharedPreferences key holding the count of MiFi devices activated from this phone, stored as
	 * a decimal string.
	 */
	private String activateMiFiKey = "ActivateMiFiKey";
	/**
	 * Set at the end of onCreate and cleared on the first focus change, so the animation is
	 * started only once.
	 */
	private boolean isFirst = false;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Example: a stored count of "2" passes (2 < 3) and the request is sent; "3" fails
				// and goes to case 4.
				if (checkActivateMiFi(loadingNewActivity.this)) {
					Toast.makeText(loadingNewActivity.this, "正在激活……", Toast.LENGTH_SHORT).show();
					GlobalVar.ISFIRST = true;
					// Both outcomes are routed back as messages, so the toasts and navigation run
					// in handleMessage rather than inside the callback.
					ExIHuayuMiFi.ActivateMifiRequest(new HttpRequestListener() {
						public void requestFinished(HttpResponse response, String rstLength) {
							Message msg = mHandler.obtainMessage();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}

						public void requestFailed(HttpResponse response, String erroString) {
							Message msg = mHandler.obtainMessage();
							msg.what = 4;
							msg.obj = "激活失败，请重新启动APP尝试激活。";
							mHandler.sendMessage(msg);
						}
					});
				} else {
					Message mmsg = mHandler.obtainMessage();
					mmsg.what = 4;
					mmsg.obj = "激活失败，检测到本机已激活MiFi超过3台，请换其他手机尝试激活。";
					mHandler.sendMessage(mmsg);
				}
				break;
			case 2:// 激活请求成功后执行这里的代码
				Toast.makeText(loadingNewActivity.this, "激活成功！", Toast.LENGTH_SHORT).show();
				// Success chains to case 3 through a new message, so the count is raised only
				// after the success toast is queued.
				Message msgg = mHandler.obtainMessage();
				msgg.what = 3;
				mHandler.sendMessage(msgg);
				break;
			case 3:
				addNumToActivateMiFiDevice(loadingNewActivity.this);// 查重后激活成功，添加+1
				isdone();
				break;
			case 4:
				String toastText = String.valueOf(msg.obj);
				Toast.makeText(loadingNewActivity.this, toastText, Toast.LENGTH_LONG).show();
				// The 2500 ms delay lets the long toast be seen before the activity finishes and
				// the process exits.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
						System.exit(0);
					}
				}, 2500);// 2.5s
				break;
			// The JPush codes 1001 and 1002 sit well apart from the activation codes 1 to 4, so
			// the two uses share one switch without clashing.
			case MSG_SET_ALIAS:
				Log.e(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				Log.e(TAG, "Set tags in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
				break;
			default:
				break;
			}
		}
	};
	private static String jpushId = "";
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	private static String TAG = "JPush";
	/**
	 * On code 0 it saves jpushId through flowAlarm, so later starts find it stored and skip
	 * registration. On 6002 it posts the same alias again after 60 000 ms, but only while
	 * connected. Other codes are only logged.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				// jpushId holds the id that isdone set just before calling setPhoneAlias.
				flowAlarm.saveJpushRegisterId(jpushId);
				Log.e(TAG, logs);

				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.e(TAG, logs);
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				} else {
					Log.e(TAG, "No network");
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}
	};
	/**
	 * Same retry rule as the alias callback, but success saves nothing and the retry carries the
	 * tag set.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.e(TAG, logs);

				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.e(TAG, logs);
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				} else {
					Log.e(TAG, "No network");
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
		loadingPage = (ImageView) this.findViewById(R.id.fire_loadingimg);
		ActionLog.getLocation(this);
		// Built here, ahead of the reads of Macro_Support's static flags further down.
		new Macro_Support(this, FuncSupport.MiFi_Model, FuncSupport.batterySupport);
		// 装有旧版(com.rallevia.wifihotspot)时提示卸载
		new PackageManagerUntil(this, PackageHelper.SELF_OLD_APP_PACKAGE_NAME).checkPackageName();
		if (Macro_Support.Macro_factoryVersion) {
			loadingPage.setBackgroundResource(R.anim.factory_fireloading);
		} else {
			loadingPage.setBackgroundResource(R.anim.fireloading);
		}
		// The cast holds because the background set above is an animation resource; it is started
		// later, in onWindowFocusChanged.
		animationDrawable = (AnimationDrawable) loadingPage.getBackground();
		mActivityManager.addActivity(this);
		flowAlarm = new FlowAlarmRelative(this);
		Log.SetLogType(3);
		Log.SetLogPath("hotSpot2/log");
		MacDbManager macDb = new MacDbManager(this);
		macDb.openDataBase();
		macDb.closeDatabse();
		ActionTransmitter transmitter = new ActionTransmitter(this);
		transmitter.start();
		String status = SharedPreferencesTool.readStrConfig("flow_speed_On_Off", this);
		if (Macro_Support.Flow_Speed) {
			// The floating flow-speed window is shown for any stored value except "0".
			if (!status.equals("0")) {
				NetFlowWindowDialog.getInstance(loadingNewActivity.this).show();
			}
		}
		// After 500 ms the connection type chooses the path. Only the MiFi branch waits for
		// listener; the other two call isdone at once.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				/* 更新mifi连接状态 */
				AppFlowStatistics.getInstance().updateMiFiConnectStatus();

				if (CommonMethods.isWifi(loadingNewActivity.this)){
					GlobalVar.isWiFiNetSave = true;		//标识当前连接过的wifi或mifi
					if (IsHojyMiFi_MAC.IsHojyMAC(loadingNewActivity.this)) {
						Log.d(GlobalVar.TAG, "loadingNewActivity mifi");
						/* 更新流量初值 */
						AppFlowStatistics.getInstance().updateFlowStatisticsInitValue();
						// On this branch isdone is reached only from listener.requestSuccess,
						// directly or through activation.
						funcSupport = new FuncSupport(loadingNewActivity.this, listener);
						// listener在获取sdk版本成功后调用isdone（）方法
					}else{
						Log.d(GlobalVar.TAG, "loadingNewActivity wifi");
						isdone();
					}
				} else {
					Log.d(GlobalVar.TAG, "loadingNewActivity not wifi");
					isdone();
				}
			}
		}, 500);
		isFirst = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Starting an AnimationDrawable works only once the window has focus, so it is started on
		// the first focus gain.
		if (isFirst) {
			android.util.Log.i("animlog", "start anima");
			animationDrawable.start();
		}
		isFirst = false;
	}

	/**
	 * 此方法的目的是跳转到下一个activity
	 */
	private void isdone() {
		// An empty stored id means no alias has yet been registered successfully.
		jpushId = flowAlarm.getJpushRegsiterId();
		// On a first run (per iSFristRun) the user guide opens instead of the main screen.
		if (iSFristRun()) {
			Hojy_Intent.startIntent(loadingNewActivity.this, UserGuideActivity.class);
			if (Macro_Support.Macro_FreeWiFiSwitch) {
				Hojy_Intent.startService(loadingNewActivity.this, WiFiSwitchService.class);
			}
			// The registration id is fetched only when none is stored; if JPush still returns an
			// empty id, no alias is set.
			if(jpushId.equals("")){
                jpushId=JPushInterface.getRegistrationID(loadingNewActivity.this);
                Log.e(TAG, "id = "+jpushId);
                if (!jpushId.equals("")) {
                    setPhoneAlias(jpushId);
                }
            }
			// Finishing here keeps the Back key from returning to the startup screen.
			finish();
		} else {
			if (Macro_Support.Macro_factoryVersion) {
				String userName = SharedPreferencesTool.readStrConfig("userName", this);
				// In the factory build an empty stored user name leads to the login page; any
				// other name opens the factory pager.
				if (userName.equals("") || userName.length() == 0) {
					Hojy_Intent.startIntent(loadingNewActivity.this,
							com.rallevia.wifihotspot2.activity.factoryVersion.MiFiLoginPageActivity.class);
				} else {
					Hojy_Intent.startIntent(loadingNewActivity.this, FactoryViewPagerActivity.class);
				}
			} else {
				Hojy_Intent.startIntent(loadingNewActivity.this, ViewPagerActivity.class);
			}
			if (Macro_Support.Macro_FreeWiFiSwitch) {
				Hojy_Intent.startService(loadingNewActivity.this, WiFiSwitchService.class);
			}
			closeMiFiStatus = closeMiFiRelative.getCloseMiFiSwitchOnOff(this);
			// CloseMiFiService starts only when the device supports power-off, the build enables
			// it, and the user switch is 1.
			if (FuncSupport.supportPoweroff && Macro_Support.Macro_CloseMiFi && closeMiFiStatus == 1) {
				Hojy_Intent.startService(loadingNewActivity.this, CloseMiFiService.class);
			}
			if(jpushId.equals("")){
                jpushId=JPushInterface.getRegistrationID(loadingNewActivity.this);
                Log.e(TAG, "id = "+jpushId);
                if (!jpushId.equals("")) {
                    setPhoneAlias(jpushId);
                }
            }
			finish();
		}
		// 增加流量监控服务
		if (Macro_Support.Macro_collection_ip || Macro_Support.App_Net_Switch && FuncSupport.mApp_control) {
			Hojy_Intent.stopService(loadingNewActivity.this, AppManagerService.class);
			Hojy_Intent.startService(loadingNewActivity.this, AppManagerService.class);
		}

	}

	// 回调接口
	private RequestListener listener = new RequestListener() {
		// 获得sdk版本失败
		@Override
		public void requestFail() {
			// If the SDK version cannot be read, the failure screen replaces this one.
			Hojy_Intent.startIntent(loadingNewActivity.this, LoadingFailActivity.class);
			finish();
		}

		// 获得sdk版本成功
		@Override
		public void requestSuccess(String content) {
			// 判断版本是否支持进行手机信息获取
			if (funcSupport.isNewSdkVersion(content)) {
				Hojy_Intent.stopService(loadingNewActivity.this, HojyGetDeviceInfo.class);
				Hojy_Intent.startService(loadingNewActivity.this, WiFiHotspotServiceSDK.class);
			} else {
				Hojy_Intent.stopService(loadingNewActivity.this, WiFiHotspotServiceSDK.class);
				Hojy_Intent.startService(loadingNewActivity.this, HojyGetDeviceInfo.class);
			}
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// The SSID is stored without the quotes that newer Android puts around it.
			if (wifiInfo != null && !wifiInfo.equals("")) {
				// Example: an SSID reported as "\"Home\"" is saved as Home.
				String mifissid = wifiInfo.getSSID().replace("\"", "");
				SharedPreferencesTool.writeStrConfig("mifissid", mifissid, loadingNewActivity.this);
			}
			// 执行激活
			if (Macro_Support.Activate_Mifi) {
				if (FuncSupport.activate_mifi) {
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					mHandler.sendMessage(msg);
				} else {
					isdone();
				}
			} else {
				isdone();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The animation is stopped before teardown, so it does not keep running after the activity
		// is gone.
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		mActivityManager.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 取得当前APP的版本号
	 */
	private int getAppVersion() {
		// Stays 0 if the package lookup throws, so the version seen by iSFristRun is then "0".
		int versionCode = 0;
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 1);
			versionCode = info.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 判断是否是首次运行，比较缓存版本号与当前APP版本号
	 */
	private boolean iSFristRun() {
		String oldVersion = SharedPreferencesTool.readStrConfig("old_version", this);
		String newVwesion = String.valueOf(getAppVersion());
		// Example: a stored "12" with a current version of 13, or an empty stored value, counts as
		// a first run; a stored "13" with version 13 does not.
		if (!oldVersion.equals("") && oldVersion.equals(newVwesion)) {
			isFirstTimeStart = false;
		} else {
			isFirstTimeStart = true;
		}
		return isFirstTimeStart;
	}

	/**
	 * 判断本机是否可以继续激活MiFi，本机激活的MiFi不能超过3台
	 */
	private boolean checkActivateMiFiDeviceNum(String num) {
		String info = num;
		// An empty count means none yet. Non-numeric text makes Integer.valueOf throw
		// NumberFormatException.
		if (num.equals("")) {
			info = "0";
		}
		int i = Integer.valueOf(info);
		// The limit allows counts 0, 1 and 2; from 3 upward activation is refused.
		if (i < 3) {
			// 激活
			return true;
		} else {
			// 不能激活
			return false;
		}
	}

	/**
	 * 读取已激活MiFi数量，然后+1存储
	 */
	protected int addNumToActivateMiFiDevice(Context c) {
		// Example: an empty value becomes 0, is raised to 1, and "1" is written back and returned.
		String info = SharedPreferencesTool.readStrConfig(activateMiFiKey, c);
		if (info.equals("")) {
			info = "0";
		}
		int Info = Integer.valueOf(info);
		Info++;
		SharedPreferencesTool.writeStrConfig(activateMiFiKey, String.valueOf(Info), c);
		return Info;
	}

	/**
	 * Reads the stored count and applies the limit of 3 from checkActivateMiFiDeviceNum.
	 */
	protected boolean checkActivateMiFi(Context c) {
		String info = SharedPreferencesTool.readStrConfig(activateMiFiKey, c);
		return checkActivateMiFiDeviceNum(info);
	}

	private void initfluxStatisticsDb() {
		// The database is created and filled only when it does not exist yet; a null list leaves
		// it empty and logs the failure.
		if (FluxDb.isExistDb()) {
			Log.i("LoadingActivity", "db is exist");
		} else {
			Log.i("LoadingActivity", "db is not exist");
			FluxDb fluxDb = FluxDb.openFluxDb();
			List<StatisticsItem> listInfo = PackageHelper.getSysStatisticsInfo(this);
			if (listInfo != null) {
				fluxDb.addStatisticsTableData(listInfo);
			} else {
				Log.e("LoadingActivity", "get app info fail");
			}
		}

	}

    private void setPhoneTag(String tag) {
        // Tags are separated by commas. One invalid item cancels the whole call, and duplicates
        // merge in the LinkedHashSet, which keeps first-seen order.
        String[] sArray = tag.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                return;
            }
            tagSet.add(sTagItme);
        }
        //调用JPush API设置Tag
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }
	private void setPhoneAlias(String alias) {
		// An alias that fails validation is dropped with no log and no retry.
		if (ExampleUtil.isValidTagAndAlias(alias)) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
		}
	}

}
