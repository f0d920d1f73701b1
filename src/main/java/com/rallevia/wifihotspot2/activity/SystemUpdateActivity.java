/*
 * Runs the screen that shows the app and MiFi firmware versions and lets the user check for,
 * download and apply updates to either. Firmware work takes one of two paths, fixed in onCreate by
 * the stored "supportSdk" value. On the SDK path, calls through SystemUpdate return status codes,
 * and an observer reports state changes. On the HTTP path, XML replies land in upgradeinfoXml and
 * are turned into codes for `handler`. Both handlers are built on the main thread, so background
 * callbacks post messages to reach the views. The app update is checked through AppUpdate and
 * downloaded by DownLoadFile, with MD5 verification. Shared fields such as percent, versionNum,
 * applyTime, failTime, isDownloading and hasCancelDownload carry state between these steps.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.activity.factoryVersion.FactoryViewPagerActivity;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.middleControl.DownLoadFile;
import com.rallevia.wifihotspot2.middleControl.SystemUpdate;
import com.rallevia.wifihotspot2.module.mifimanager.AppUpgradeInfo;
import com.rallevia.wifihotspot2.module.mifimanager.MifiUpgradeInfo;
import com.rallevia.wifihotspot2.module.mifimanager.UpgradeRelative;
import com.rallevia.wifihotspot2.util.AppUpdate;
import com.rallevia.wifihotspot2.util.CheckPhoneNet;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.CustomWaitDialog;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.MD5Util;
import com.rallevia.wifihotspot2.util.MyNotification;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.Version;
import com.rallevia.wifihotspot2.util.http.EntityAdapter;
import com.rallevia.wifihotspot2.util.http.Http;
import com.rallevia.wifihotspot2.util.http.HttpParameter;
import com.rallevia.wifihotspot2.util.http.HttpRequestListener;
import com.rallevia.wifihotspot2.util.mActivityManager;
import com.rallevia.wifihotspot2.util.xml.XmlFactory;
import com.rallevia.wifihotspot2.util.xml.XmlParser;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;

public class SystemUpdateActivity extends Activity {

	
	/**
	 * Maps an SDK query status code, used as the index, to a readable name; it is read only to
	 * build log text in updateViaSDK and the observer.
	 */
	private static final String[] QUERY_RESPONSE = {
		"QUERY_IDLE",						// 0
		"QUERY_BUSY",						// 1
		"QUERY_SUCC_EXIST_PACKAGE",			// 2
		"QUERY_SUCC",						// 3
		"QUERY_NOT_QUERY_STATE",			// 4
		"QUERY_NOTIFY_TO_TASK_FAIL",		// 5
		"QUERY_FORCE_TO_DLOAD_ERR",			// 6
		"QUERY_GET_HSWORK_URL_FAIL",		// 7
		"QUERY_DECOMPOSE_URL_FAIL",			// 8
		"QUERY_MALLOC_REQUEST_FAIL",		// 9
		"QUERY_COMBI_REQUEST_FAIL",			// 10
		"QUERY_CREATE_TCP_CONNECT_FAIL",	// 11
		"QUERY_SEND_REQUEST_FAIL",			// 12
		"QUERY_MALLOC_RESPONSE_FAIL",		// 13
		"QUERY_RECEIVE_HTTP_HEAD_FAIL",		// 14
		"QUERY_RESPONSE_CODE_ERROR",		// 15
		"QUERY_MALLOC_CONTENT_FAIL",		// 16
		"QUERY_RECEIVE_CONTENT_FAIL",		// 17
		"QUERY_PARSE_PACKAGE_INFO_FAIL",	// 18
		"QUERY_FIRST_LAUNCH_BYTES_LESS_1M",	// 19
		"QUERY_TIME_INTERVAL_SHORT",		// 20
		"QUERY_IMEI_NOT_CONFIGURED",		// 21
	};
	
	/**
	 * Maps an SDK download status code, used as the index, to a readable name for logs in
	 * downloadUpdate, the observer and UpdateTask.
	 */
	private static final String[] DLOAD_RESPONSE = {
		"DLOAD_IDLE",						// 0
		"DLOAD_BUSY",						// 1
		"DLOAD_SUCC",						// 2
		"DLOAD_NOT_USED",					// 3
		"DLOAD_CANCELED",					// 4
		"DLOAD_APPLY_STATE",				// 5
		"DLOAD_NOT_DLOAD_STATE",			// 6
		"DLOAD_QUERY_BUSY",					// 7
		"DLOAD_NO_NEW_PACKAGE",				// 8
		"DLOAD_NOTIFY_TO_TASK_FAIL",		// 9
		"DLOAD_START_DLOAD_THREAD_ERR",		// 10
		"DLOAD_FORCE_TO_APPLY_FAIL",		// 11
		"DLOAD_GET_PACKAGE_URL_FAIL",		// 12
		"DLOAD_DECOMPOSE_URL_FAIL",			// 13
		"DLOAD_MALLOC_REQUEST_FAIL",		// 14
		"DLOAD_MALLOC_RESPONSE_FAIL",		// 15
		"DLOAD_GET_PACKAGE_PATH_FAIL",		// 16
		"DLOAD_CREATE_TCP_CONNECT_FAIL",	// 17
		"DLOAD_SEND_REQUEST_FAIL",			// 18
		"DLOAD_RECEIVE_HTTP_HEAD_FAIL",		// 19
		"DLOAD_RECEIVE_HTTP_FAIL",			// 20
		"DLOAD_RESPONSE_CODE_ERROR",		// 21
		"DLOAD_FILE_OPEN_FAIL",				// 22
		"DLOAD_FIEL_WRITE_FAIL",			// 23
		"DLOAD_REC_OVER_SIZE_ERR",			// 24
	};
	
	/**
	 * Maps an SDK apply status code to a readable name; it is read only by the observer's log
	 * line.
	 */
	private static final String[] APPLY_RESPONSE = {
		"APPLY_IDLE",						// 0
		"APPLY_BUSY",						// 1
		"APPLY_SUCC",						// 2
		"APPLY_REBOOT_WAIT",				// 3
		"APPLY_REBOOT_FAIL",				// 4
		"APPLY_NOT_APPLY_STATE",			// 5
		"APPLY_NOTIFY_TO_TASK_FAIL",		// 6
		"APPLY_LOCAL_DLOAD_BUSY",			// 7
		"APPLY_LOCAL_SAVE_PARAM_ERR",		// 8
		"APPLY_LOW_POWER",					// 9
		"APPLY_SET_FOTA_COOKIE_ERR",		// 10
		"APPLY_MD5_CHECK_FAIL"				// 11
	};
	
	/**
	 * Bundle key under which showMessageDialog stores a string resource id for UIHandler to toast.
	 */
	private static final String SHOW_MESSAGE = "SHOW_MESSAGE";
	/**
	 * Message codes for mHandler (UIHandler). The value 19 also appears among the `handler` codes,
	 * but each handler reads only its own messages, so the two never clash.
	 */
	private static final int MSG_SHOW_MESSAGE = 19;
	private static final int MSG_UPDATE = 20;
	private static final int MSG_NO_UPDATE = 21;
	private static final int MSG_DOWNLOADING = 22;
	private static final int MSG_APPLY = 23;
	/**
	 * Sent by downloadUpdate; each one refreshes the bar and starts a new UpdateTask poll.
	 */
	private static final int MSG_UPDATE_TASK = 32;
	
	private RelativeLayout back = null;
	private TextView version_tv = null;
	private TextView software_tv = null;
	private TextView device_name = null;
	private ImageView app_new = null;
	private ImageView mifi_new = null;
	private ImageButton mPauseButton = null;
	private RelativeLayout appupgradeBtn = null;
	private RelativeLayout mifiupgradeBtn = null;
	private TextView app_upgrade_info = null;
	private TextView mifi_upgrade_info = null;
	private ProgressBar mProgressbar = null;
	
	private CustomWaitDialog mifiWaitDialog = null;
	private CustomWaitDialog appWaitDialog = null;
	
	/**
	 * Timeout handed to CustomWaitDialog.show for both version checks, after which the matching
	 * TimeoutListener closes the dialog.
	 */
	private static final int CHECK_TIME_OUT = 40000;
	/**
	 * Progress as text, cut to at most 4 characters, so 33.333332 becomes "33.3".
	 */
	private String percentStr;
	/**
	 * Apply duration text pulled from the Chinese description; it is put into the success message
	 * only when it is all digits.
	 */
	private String applyTime = "";
	/**
	 * One retry counter shared by `listener` and `downloadListener`, so failures of different
	 * request types add to the same count.
	 */
	private int failTime = 0 ;
	/**
	 * Raw DownloadProgress value from the XML; it is divided by Size to give percent.
	 */
	private float downloadProgress;
	/**
	 * Download completion from 0 to 100; it drives the progress bar and the under-100 and 100
	 * branches.
	 */
	private float percent;
	private Version versionInfo = null;
	private Context context;
	/**
	 * True while a download is believed to be running; it decides whether a tap on the pause
	 * button pauses or resumes.
	 */
	private boolean isDownloading = false;
	/**
	 * Cleared in onDestroy so that a running UpdateTask loop ends at its next check.
	 */
	private boolean isAsynTaskCanRun = true;
	private MiFiSDKUpdateObserver mObserver;
	private ExIHuayuMiFiSDK mMiFISDK;
	private UIHandler mHandler;
	private boolean hasCancelDownload = false;							//是否已经点击暂停下载
	
	/**
	 * Message codes for `handler`, most posted by the HTTP listeners. Code 5 has no case, so
	 * cancel replies fall to default.
	 */
	private final int SET_CHECK_UPGRADE_SUCCESS = 1;
    private final int SET_CHECK_UPGRADE_FAIL = 2;
    private final int SET_DOWNLOAD_UPGRADE_SUCCESS = 3;
    private final int SET_CANCEL_UPGRADE_SUCCESS = 5;
    private final int SET_APPLY_UPGRADE_SUCCESS = 7;
    private final int SET_APPLY_UPGRADE_FAIL = 8;
    private final int SET_FIRST_CHECK_UPGRADE_SUCCESS = 9;
    private final int SET_FIRST_CHECK_UPGRADE_FAIL = 16;
    private final int GET_UPGRADEINFO_SUCCESS = 18;
    private final int APP_HAS_NEW_VERSION = 19;
    /**
     * Codes 24 and 25 are handled by UIHandler, not by `handler`, because DownLoadFile is given
     * mHandler.
     */
    private final int DOWN_LOAD_NO_EXTENL_SDCARD = 24;
    private final int DOWN_LOAD_SAME_FILE_EXIST = 25;
    
    
	/**
	 * Fields parsed from the last firmware query, by XML or by SDK. versionNum is what
	 * saveVersionNum persists after a successful apply.
	 */
	private String forceUpdate;
	private String descCn;
	private String descEn;
	private String versionNum;
    private TextView arrowTv = null;
    
    /**
     * Body of the most recent HTTP reply. It is written on listener threads and read by the
     * `handler` methods that the following message runs.
     */
    private String upgradeinfoXml;
    /**
     * Single Toast reused by showToast, so a new message replaces the one on screen.
     */
    private Toast toast = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_update_new);
		
		// findview must run first, since initDataInfo and the listeners use the views it looks up.
		findview();
		recoveyGlobalVar();
		initListener();
		initDataInfo();
		mActivityManager.addActivity(this);

		appWaitDialog = new CustomWaitDialog(this);
        mifiWaitDialog = new CustomWaitDialog(this);
        mObserver = new MiFiSDKUpdateObserver();
        mMiFISDK = ExIHuayuMiFiSDK.GetInstance();
        mMiFISDK.registered(mObserver);
        mHandler = new UIHandler();
        
        // The SDK or HTTP choice is made once here and used by every later check, download, pause
        // and apply.
        if (isUpportSdk()) {
			useSDK = true;
		}
        
        // Upgrade info cached from an earlier check lets the screen show a pending update without
        // querying again.
        appInfo = getUpgradeObject().readAppUpgradeInfo();
        mifiInfo = getUpgradeObject().readMifiUpgradeInfo();
        
        updateUpgradeInfo(appInfo.upgradeInfo,mifiInfo);
	}
	
	/**
	 * Handles HTTP results and the app version result on the main thread. Each code is posted by
	 * `listener`, `downloadListener` or `checkAppVerlistener`, and a message whose what is still 0
	 * falls to default and does nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A first check and a normal check reply are parsed the same way by
				// handleSetUpgradeSuccess.
				case SET_CHECK_UPGRADE_SUCCESS:
					handleSetUpgradeSuccess ();
					break;
				case SET_CHECK_UPGRADE_FAIL:
					if (mifiWaitDialog != null) {
						mifiWaitDialog.close();
						Log.d(TAG,"check upgrade fail");
						showMessageDialog(R.string.about_dialog_content3);
					}
					break;
				case SET_DOWNLOAD_UPGRADE_SUCCESS:
					handleSetDownloadSuccess();
					break;
				case SET_APPLY_UPGRADE_SUCCESS:
					// The version is saved before the success dialog appears, because that
					// dialog's button leaves the screen.
					saveVersionNum();
					if (mifiWaitDialog != null) {
						mifiWaitDialog.close();
					}
					// The empty test is needed because isNumeric accepts "". For applyTime "15"
					// the message is the prefix, then 15, then the suffix; for "" or "abc" the
					// plain success text is used.
					if (!applyTime.equals("")&&isNumeric(applyTime)) {
						showUpgradeSuccess(context.getResources().getString(R.string.upgrade_success_pre)+applyTime+context.getResources().getString(R.string.upgrade_success_aft));
					}else {
						showUpgradeSuccess(context.getResources().getString(R.string.upgrade_success));
					}
					break;
				case SET_APPLY_UPGRADE_FAIL:
					if (mifiWaitDialog != null) {
						mifiWaitDialog.close();
					}
					showUpgradeSuccess(context.getResources().getString(R.string.upgrade_fail));
					break;
				case SET_FIRST_CHECK_UPGRADE_SUCCESS:
					handleSetUpgradeSuccess();
					break;
				case SET_FIRST_CHECK_UPGRADE_FAIL:
					if (mifiWaitDialog != null) {
						mifiWaitDialog.close();
						Log.d(TAG,"check first upgrade fail");
						showMessageDialog(R.string.about_dialog_content3);
					}
					break;
				// Each reply in the HTTP download polling loop arrives here.
				case GET_UPGRADEINFO_SUCCESS:
					handleGetUpgradeInfoSuccess();
					break;
				// refreshVersion reads versionInfo, which checkAppVerlistener sets before it posts
				// this code.
				case APP_HAS_NEW_VERSION:
					if (appWaitDialog != null) {
						appWaitDialog.close();
					}
					refreshVersion();
					break;
				default:
					break ;
			}
		}
	};
	
	/**
	 * Runs on the main thread for SDK results, DownLoadFile notices and toasts. SDK threads and
	 * the observer post here through mHandler, so view work never runs on their threads.
	 */
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SHOW_MESSAGE:
					Bundle data = msg.getData();
					// The int is a string resource id, not text.
					int text = data.getInt(SHOW_MESSAGE);
					showToast(text);
					break;
				case MSG_UPDATE:
					existUpdate();
					break;
				case MSG_NO_UPDATE:
					// Hiding the firmware info sets mifiNoVersion, so the next tap on the firmware
					// row starts a new check instead of the upgrade prompt.
					showFirmwareInfo(false, null);
					if (mifiWaitDialog != null) {
						mifiWaitDialog.close();
						Log.d(TAG,"checked result: no new upgrade package found .");
						showToast(R.string.about_dialog_content3);
					}
					break;
				case MSG_DOWNLOADING:
					existDowloadingPkg();
					break;
				case MSG_APPLY:
					if (mifiWaitDialog != null) {
						mifiWaitDialog.close();
					}
					applayFirmware();
					break;
				case DOWN_LOAD_NO_EXTENL_SDCARD:
					showToast(R.string.no_extenl_sdcard);
					break;
				case DOWN_LOAD_SAME_FILE_EXIST:
					// downLoadThread was assigned in appUpgradeProcess before its thread started,
					// so it is set by the time DownLoadFile posts this code.
					downLoadThread.showfileExitDialog(context.getResources().getString(R.string.file_esist), downLoadThread.getApkFile());
					break;
				case MSG_UPDATE_TASK:
					// The bar is shown at the current percent before the poller starts, so it does
					// not sit empty for the first 3000 ms sleep.
					updatedownLoadProgress();
					new UpdateTask().execute();
					break;
				case 4097:	// 开始应用升级包
					startUpdating();
					break;
				default:
					break ;
			}
		}
	}
	
	/**
	 * Each flag, when true, makes a tap on its row start a fresh check instead of showing the
	 * upgrade prompt; showAppInfo and showFirmwareInfo keep them in line with what is visible.
	 */
	private boolean appNoVersion = false;		//true表示当前应用为最新版本
	private boolean mifiNoVersion = false;		//true表示当前无法检测到固件版本
	private static final String TAG = "SystemUpdateActivity";
	private AppUpgradeInfo appInfo = null;
	private MifiUpgradeInfo mifiInfo = null;
	private UpgradeRelative upgrade = null;
	
	/**
	 * UpgradeRelative is created lazily on first use and then reused. It reads and clears the
	 * stored upgrade info for both the app and the firmware.
	 */
	private UpgradeRelative getUpgradeObject(){
		if (upgrade == null) {
			upgrade = new UpgradeRelative(context);
		}
		
		return upgrade;
	}
	
	/**
	 * App info is shown only when the cached text is non-empty and the phone has a network.
	 * Firmware info also needs a connected MiFi and a WAN status of "Connected". When shown, the
	 * cached apply time is restored into applyTime.
	 */
	private void updateUpgradeInfo(String appinfo,MifiUpgradeInfo mifiInfo){
		if (appinfo == null || appinfo.equals("") || !CheckPhoneNet.isNetworkConnected(context)) {
			appNoVersion = true;
		}else {
			showAppInfo(true, appinfo);
		}
		
		if (mifiInfo == null || mifiInfo.upgradeLog.equals("")||!GlobalVar.isMiFi ||!isConnNetwork()) {
			mifiNoVersion = true;
		}else {
			showFirmwareInfo(true, mifiInfo.upgradeLog);
			applyTime = mifiInfo.upgradeTime;
		}
	}
	
	/**
	 * useSDK defaults to false and is switched on only by onCreate.
	 */
	private XmlParser xmlParser = XmlFactory.getDefaultParser();
	private boolean useSDK = false;
	
	/**
	 * Only the exact stored value "2" selects the SDK path; any other value keeps the HTTP path.
	 */
	private boolean isUpportSdk(){
		String temp = SharedPreferencesTool.readStrConfig("supportSdk", this);
		return temp.equals("2") ? true : false;
	}
	
	/**
	 * The SDK query runs on its own thread. The HTTP reply comes back to `listener` under the
	 * thread name "sendCheckUpgrade".
	 */
	private void checkFirmwareVer(){
		if (useSDK) {
			updateViaSDK();
		}else {
			getIntance().sendCheckUpgrade(listener);
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.d("TAG", "onDestroy");
		// Cleared before the observer is unregistered, so a running UpdateTask loop exits on its
		// next pass.
		isAsynTaskCanRun = false;
		if(mMiFISDK != null && mObserver != null){
			mMiFISDK.unregistered(mObserver);
		}
		mActivityManager.removeActivity(SystemUpdateActivity.this);
		super.onDestroy();
	} 
	
	/**
	 * "[0-9]*" also matches "", so "15" and "" both return true while "1.5" returns false; callers
	 * rule out "" themselves.
	 */
	private boolean isNumeric(String str){
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	
	/**
	 * An empty or missing update_log still makes the app info visible, just with blank text.
	 */
	private void refreshVersion(){
		String update_log = "";
		if (versionInfo.update_log != null&&!versionInfo.update_log.equals("")) {
			update_log = versionInfo.update_log;
		}
		showAppInfo(true, update_log);
	}

	
	/**
	 * Both "new version" flags are reset each time the screen opens.
	 */
	private void recoveyGlobalVar(){
		GlobalVar.mifiHasNewVersion = false;
		GlobalVar.appHasNewVersion = false; 
	}
	
	/**
	 * Only posts a message, so it can be called from a worker thread; the handler runs the work on
	 * its own looper.
	 */
	private void sendHandlerMsg(Handler handler, int msgId){
		Message msg = handler.obtainMessage();
		msg.what = msgId;
		msg.sendToTarget();
	}
	
	/**
	 * Once the download command is accepted, the bar is shown and polling begins; replies go to
	 * downloadListener and come back as GET_UPGRADEINFO_SUCCESS.
	 */
	private void handleSetDownloadSuccess(){
	    updatedownLoadProgress();
		getIntance().getDownloadInfo(downloadListener, 0);
	}
	
	private void handleSetUpgradeSuccess (){
		// Parses the check reply into the shared fields and picks one of three outcomes: a forced
		// package, which is treated like no package; an available package; or nothing new.
		String updatePackage = xmlParser.getString(upgradeinfoXml, "upgrade_info/NewPackage");
		descEn=xmlParser.getString(upgradeinfoXml,"upgrade_info/Desc_en");
		descCn=xmlParser.getString(upgradeinfoXml,"upgrade_info/Desc_cn");
		
		Log.e("czqsehgnji",upgradeinfoXml );
		
		
		// applyTime is the text between the two Chinese markers, and i+2 skips the first marker's
		// two characters. If the first marker is at index 3 and the second at 7, substring(5, 7)
		// is used; if either is missing, applyTime is "".
		int i=descCn.indexOf("持续");
		int j=descCn.indexOf("分钟");
		if ((i!=-1)&&(j!=-1)) {
			applyTime = (descCn.substring(i+2, j)).toString();
		}else {
			applyTime ="";
		}
		String upgradeState = xmlParser.getString(upgradeinfoXml, "upgrade_info/UpgradeState");
		versionNum = xmlParser.getString(upgradeinfoXml, "upgrade_info/Upgradeinfo/Version");
		String percentage = xmlParser.getString(upgradeinfoXml, "upgrade_info/DownloadProgress");
		forceUpdate = xmlParser.getString(upgradeinfoXml, "upgrade_info/ForceUpgrade");
		String size = xmlParser.getString(upgradeinfoXml, "upgrade_info/Size");
		float s = 0;
		if (size != null && size.length() > 0) {
			s = Float.parseFloat(size);
		}
		
		if (percentage != null && percentage.length() > 0) {
				downloadProgress = Float.parseFloat(percentage);
				// A zero or missing Size gives 0 and avoids a division by zero. DownloadProgress
				// 512 with Size 2048 gives 25.0 and percentStr "25.0".
				percent = s > 0 ? (downloadProgress / s) * 100 : 0;
				percentStr = percent + "";
				if (percentStr.length() > 4) {
					percentStr = percentStr.substring(0, 4);
				}
		}
		Log.d(TAG, "downloadProgress=" + downloadProgress + "size=" + s + "percentStr=" + percentStr + "%"+"percent"+percent);
		if (forceUpdate != null && forceUpdate.equals("1")) {
		    if (mifiWaitDialog != null) {
           		mifiWaitDialog.close();
           		Log.d(TAG,"it is a force upgrade package");
           		showMessageDialog(R.string.about_dialog_content3);
           	}
		    showFirmwareInfo(false, null);
		} else if (updatePackage.equals("1")) { // 有升级包
			if (mifiWaitDialog != null) {
				mifiWaitDialog.close();
			}
			// Below 100, state "1" means the device is still downloading, so polling resumes. Any
			// other state only shows the package summary and waits for the user to confirm.
			if (percent <100) {   //未下载完成
				if (upgradeState.equals("1")) {   //正在下载
					getIntance().getDownloadInfo(downloadListener, 0);
				    updatedownLoadProgress();
				}else {
					String mifiInfo = getUpgradeObject().getMifiUpgradePackageInfo(s, versionNum, descCn, descEn);
					showFirmwareInfo(true, mifiInfo);
				}  
			}else {         //已经下载完成
				if (forceUpdate != null && forceUpdate.equals("1")) {
					//强制升级包不在此处应用
				}else {	    				
	    			// A finished download goes straight to the battery check and apply step, with
	    			// no prompt.
	    			applayFirmware();   
				} 
			}
		}else {
			if (mifiWaitDialog != null) {
           		mifiWaitDialog.close();
           		Log.d(TAG,"check result: no new upgrade package found ");
           		showMessageDialog(R.string.about_dialog_content3);
           	}
		    showFirmwareInfo(false, null);
		}
	}
	
	/**
	 * One step of the HTTP polling loop. An empty version and an empty state make it query again
	 * at once. State "0" or "1" schedules the next poll with the 2000 argument and updates the
	 * bar. State "2" applies the package.
	 */
	private void handleGetUpgradeInfoSuccess(){
		String upgradeState = xmlParser.getString(upgradeinfoXml, "upgrade_info/UpgradeState");
		String versionNum = xmlParser.getString(upgradeinfoXml, "upgrade_info/Upgradeinfo/Version");
		String percentage = xmlParser.getString(upgradeinfoXml, "upgrade_info/DownloadProgress");
		mifiWaitDialog.close();
		if (versionNum.equals("") && upgradeState.equals("")) {
			Log.e(TAG, upgradeinfoXml);
			getIntance().getDownloadInfo(downloadListener, 0);
		} else {
			String size = xmlParser.getString(upgradeinfoXml, "upgrade_info/Size");
			float s = 0;
			if (size != null && size.length() > 0) {
				s = Float.parseFloat(size);
			}
			if (percentage != null && percentage.length() > 0) {
					downloadProgress = Float.parseFloat(percentage);
					percent = s > 0 ? (downloadProgress / s) * 100 : 0;
					percentStr = percent + "";
					if (percentStr.length() > 4) {
						percentStr = percentStr.substring(0, 4);
					}
			}
			Log.e(TAG,"downloadProgress=" + downloadProgress + "size=" + s + "percentStr=" + percentStr + "%"+"percent"+percent+"upgradeState="+upgradeState);
			// After a pause, the next reply that arrives is used only to clear the flag, which
			// ends the loop; resuming starts polling again.
			if (!hasCancelDownload) {    
				if (upgradeState.equals("1")||upgradeState.equals("0")) {
					getIntance().getDownloadInfo(downloadListener, 2000);
					Log.e(TAG,"percent="+percent);
					// The value is cut down to its whole part, so 33.9 is shown as 33.
					mProgressbar.setProgress(Integer.parseInt(((Float) percent).intValue() + ""));
				}else if (upgradeState.equals("2")) {
					applayFirmware();
				}
			}else {
			    hasCancelDownload = false;
			}
		}
	}
	
	/**
	 * Every row starts hidden and the progress bar stays off until a check or a download shows
	 * them.
	 */
	private void findview(){
		back = (RelativeLayout)findViewById(R.id.back_btn);
		version_tv = (TextView)findViewById(R.id.mifi_ver);
		software_tv = (TextView)findViewById(R.id.app_ver);
		device_name = (TextView)findViewById(R.id.device_model);
		app_new = (ImageView)findViewById(R.id.app_new);
		mifi_new = (ImageView)findViewById(R.id.mifi_new);
		mPauseButton = (ImageButton) findViewById(R.id.pause_button);
		mifiupgradeBtn = (RelativeLayout)findViewById(R.id.mifi_upgrade);
		appupgradeBtn = (RelativeLayout)findViewById(R.id.app_upgrade);
		app_upgrade_info = (TextView)findViewById(R.id.app_upgrade_info);
		mifi_upgrade_info = (TextView)findViewById(R.id.mifi_upgrade_info);
		mProgressbar = (ProgressBar) findViewById(R.id.update_progressBar);
		arrowTv = (TextView)findViewById(R.id.arrow1);
		showFirmwareInfo(false, null);
		showAppInfo(false, null);
		showProgressBar(false);
	}
	
	/**
	 * mifiNoVersion is set to the opposite of visible. The row stays clickable either way, so a
	 * hidden row still lets the user start a check.
	 */
	private void showFirmwareInfo(boolean visible,String info){
		if (visible) {
			mifiNoVersion = false;
			mifi_upgrade_info.setVisibility(View.VISIBLE);
			mifi_new.setVisibility(View.VISIBLE);
			mifi_upgrade_info.setText(info);
			mifiupgradeBtn.setClickable(true);
		}else {
			mifiNoVersion = true;
			mifi_upgrade_info.setVisibility(View.GONE);
			mifi_new.setVisibility(View.INVISIBLE);
			mifiupgradeBtn.setClickable(true);
			
		}
	}
	
	/**
	 * Mirrors showFirmwareInfo for the app row, keeping appNoVersion in step with visibility.
	 */
	private void showAppInfo(boolean isVisible,String info){
		if (isVisible) {
			appNoVersion = false;
			app_upgrade_info.setVisibility(View.VISIBLE);
			app_new.setVisibility(View.VISIBLE);
			app_upgrade_info.setText(info);
			appupgradeBtn.setClickable(true);
		}else {
			appNoVersion = true;
			appupgradeBtn.setClickable(true);
			app_upgrade_info.setVisibility(View.GONE);
			app_new.setVisibility(View.INVISIBLE);
			
		}
	}
	
	private SystemUpdate updateIntance;
	/**
	 * A single SystemUpdate is created lazily. Every SDK call and HTTP firmware request goes
	 * through it, so its state lasts for the life of the activity.
	 */
	private SystemUpdate getIntance(){
		if (updateIntance != null) {
			return updateIntance;
		}else {
			updateIntance = new SystemUpdate();
			return updateIntance;
		}
	}
	
	/**
	 * Handles the app version check. A reply counts as a new version only when parameter.what is
	 * 1, the url is non-empty and flag equals 1; every other case closes the wait dialog and
	 * reports no update.
	 */
	private final Http.NetActionListener checkAppVerlistener = new Http.NetActionListener() {
		@Override
		public void onNetProgressChanged(float progress, HttpParameter parameter) {
		}

		@Override
		public void onNetFinished(String result, HttpParameter parameter) {
			switch (parameter.what) {
				case 1:
					versionInfo = Version.jsonToObject(result);
					// The break inside this block leaves the switch, so the no-update lines that
					// follow run only when the test fails.
					if (versionInfo != null && versionInfo.url != null && !versionInfo.url.equals("") && versionInfo.flag == 1) {
						Log.e("upgrade_click", "check new version,url = " + versionInfo.url + "log = " + versionInfo.update_log);
						Log.e(TAG, "find a new app package");
						Message msg = handler.obtainMessage();
						msg.what = APP_HAS_NEW_VERSION;
						msg.sendToTarget();
						String md5 = versionInfo.md5;
						// The url is kept in appInfo so that a later confirm in showUpgradeDialog
						// can start the download.
						appInfo.url = versionInfo.url;
						getUpgradeObject().refresMd5(md5);
						break;
					}
					Log.e(TAG, "not find a new app package");
					showAppInfo(false, null);
					if (appWaitDialog != null) {
						appWaitDialog.close();
						showMessageDialog(R.string.about_dialog_content3);
					}
					break;
				default:
					Log.e(TAG, "other not find a new app package");
					versionInfo = null;
					if (appWaitDialog != null) {
						appWaitDialog.close();
						showMessageDialog(R.string.about_dialog_content3);
					}
					break;
			}
		}

		@Override
		public void onNetError(String message, HttpParameter parameter) {
			Log.e(TAG, "net error");
			if (appWaitDialog != null) {
				appWaitDialog.close();
				showMessageDialog(R.string.about_dialog_content3);
			}
		}
	};
	
	/**
	 * Routes each HTTP firmware reply by its thread name. It resets failTime, stores the body and
	 * posts the matching code to `handler`. If reading the body throws, what stays 0 and the
	 * message is ignored.
	 */
	HttpRequestListener listener = new HttpRequestListener() {
		@SuppressWarnings("unused")
		@Override
		public void requestFinished(HttpResponse resp, String threadName) {
			EntityAdapter ed = new EntityAdapter(resp.getEntity());	
			Message msg =handler.obtainMessage();
			failTime = 0;
			if (threadName.equals("sendCheckUpgrade")) {
				try {
					upgradeinfoXml = ed.toString();
					Log.e(TAG, "sendCheckUpgrade requestFinished upgradeinfoXml =" + upgradeinfoXml);
					msg.what = SET_CHECK_UPGRADE_SUCCESS;		
				} catch (Exception e) { 
					Log.e(TAG, e.toString());
				}
			}else if(threadName.equals("sendDownloadcmd")) {
				try {  
					upgradeinfoXml = ed.toString();
					msg.what = SET_DOWNLOAD_UPGRADE_SUCCESS;
					Log.e(TAG, "sendDownloadcmd requestFinished ");			
				}catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}else if (threadName.equals("upgrade_info")) {
				try {
					upgradeinfoXml = ed.toString();
					msg.what = SET_FIRST_CHECK_UPGRADE_SUCCESS;
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}else if (threadName.equals("onUpgradeCancel")) {
				try { 
					upgradeinfoXml = ed.toString();
					msg.what = SET_CANCEL_UPGRADE_SUCCESS;
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}else if (threadName.equals("onUpgradeApply")) {
				try {
					upgradeinfoXml = ed.toString();
					msg.what = SET_APPLY_UPGRADE_SUCCESS;
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
			msg.sendToTarget();		
		}@Override
		public void requestFailed(HttpResponse resp, String threadName) {
			failTime++;
			Message msg =handler.obtainMessage();
			if (threadName.equals("sendCheckUpgrade")) {		
				if (failTime <= 3) {
					getIntance().sendCheckUpgrade(listener);
					return;
				}else {
					Log.d("requestFailed", "sendCheckUpgrade requestFailed");
					failTime = 0 ;
				}   
			}
			if (threadName.equals("sendDownloadcmd")) {		
				Log.e(TAG, "sendDownloadcmd requestFailed ");				
				if (failTime <= 5) {
					getIntance().sendDownloadcmd(listener);
					return;
				}else {
					Log.e(TAG, "sendDownloadcmd SET_DOWNLOAD_UPGRADE_FAIL");
					failTime = 0 ;
				}  
			}
			if (threadName.equals("onUpgradeCancel")) {	
				if (failTime <= 5) {
					getIntance().onUpgradeCancel(listener);
					return;
				}else {
					Log.e(TAG, "onUpgradeCancel requestFailed");
					failTime = 0 ;
				}  
			}
			if (threadName.equals("onUpgradeApply")) {		
				if (failTime <=5) {
					getIntance().onUpgradeApply(listener);
					return;
				}else {
					// Of all the requests, only a failed apply sends a real code,
					// SET_APPLY_UPGRADE_FAIL, once its retries run out. A request that gives up
					// otherwise posts what 0, which `handler` ignores.
					msg.what = SET_APPLY_UPGRADE_FAIL;
					Log.e(TAG, "onUpgradeApply requestFailed");
					failTime = 0 ;
				}
			}
			if (threadName.equals("upgrade_info")) {		
				if (failTime <=5) {
					getIntance().getDownloadInfo(listener, 0);
					return;
				}else {
					Log.e(TAG, "upgrade_info requestFailed");
					failTime = 0 ;
				}
			}			
			msg.sendToTarget();	
		}
	};
	
    private void initListener(){
    	back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});    
    	
    	// The button toggles between pause and resume. Pausing sets hasCancelDownload, which stops
    	// both UpdateTask and the HTTP polling loop. On the SDK path, resuming clears the flag and
    	// calls downloadUpdate on the main thread; on the HTTP path, the flag is cleared by the
    	// next poll reply.
    	mPauseButton.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			if (isDownloading) {
    				Log.e(TAG, "mPauseButton puase");
					mPauseButton.setBackgroundResource(R.drawable.continue_pic);
					isDownloading = false;
					if (useSDK) { 
						getIntance().CancelDownloadUpgradePackage();
					}else {
						getIntance().onUpgradeCancel(listener);
					}
					hasCancelDownload = true;
				}else {
					Log.e(TAG, "mPauseButton start");
					mPauseButton.setBackgroundResource(R.drawable.pase);
					isDownloading = true;
					if (useSDK) {
						hasCancelDownload = false;
						downloadUpdate();
					}else {
						getIntance().sendDownloadcmd(listener);
					}
    			}
			}
		});
    	
    	// The checks run in order: a MiFi connection, then the WAN link, and only then either a
    	// fresh check (when no version is known) or the upgrade prompt.
    	mifiupgradeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!GlobalVar.isMiFi) {
					showMessageDialog(R.string.MIFI_disconnected);
				}else if (!isConnNetwork()) {
					showMessageDialog(R.string.net_disconnected);
				}else if (mifiNoVersion) {
					mifiWaitDialog.setContent(R.string.check_mifi_version);
					mifiWaitDialog.show(CHECK_TIME_OUT, mifiTimeoutListener);
					checkFirmwareVer();
				}else {
					showUpgradeDialog("mifi",context.getResources().getString(R.string.mifiUpgradeStr));
				}
			}
		});
    	
    	// With a phone network, the button either checks for an app version under a timeout dialog
    	// or asks the user to confirm the known update.
    	appupgradeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) {
				if (!CheckPhoneNet.isNetworkConnected(SystemUpdateActivity.this)) {
					showMessageDialog(R.string.net_disconnected);
				}else if (appNoVersion) {
					appWaitDialog.setContent(R.string.check_app_version);
					appWaitDialog.show(CHECK_TIME_OUT,appTimeoutListener);
					new AppUpdate(SystemUpdateActivity.this).checkAppVersion(checkAppVerlistener);
				}else {
					showUpgradeDialog("app",context.getResources().getString(R.string.appUpgradeStr));
				}
			}
		});
    }
    

	/**
	 * The WAN status comes from stored config, not a live query, and only the exact text
	 * "Connected" counts.
	 */
	private boolean isConnNetwork() {
		boolean connected = false;
		String status = SharedPreferencesTool.readStrConfig("wan_link_status",context);
		if (status.equals("Connected")) {
			connected = true;
		}else {
			connected = false;
		}
		return connected;
	}
	
	/**
	 * Closes the wait dialog and shows the "no update" text if a firmware check gets no result
	 * before CHECK_TIME_OUT.
	 */
	CustomWaitDialog.TimeoutListener mifiTimeoutListener = new CustomWaitDialog.TimeoutListener() {
		
		@Override
		public void timeoutCallback() { 
			//查询超时
			if (mifiWaitDialog != null) {
           		mifiWaitDialog.close();
           		Log.d(TAG,"waitdialog timeout");
           		showMessageDialog(R.string.about_dialog_content3);
           	}
		}
	};
	
	/**
	 * Does the same for the app version check when it times out.
	 */
	CustomWaitDialog.TimeoutListener appTimeoutListener = new CustomWaitDialog.TimeoutListener() {
		@Override
		public void timeoutCallback() {
			if (appWaitDialog != null) {
				appWaitDialog.close();
				showMessageDialog(R.string.about_dialog_content3);
			}
		}
	};
	
	/**
	 * type must be "mifi" or "app"; any other value only dismisses the dialog. The app path clears
	 * the stored app info before downloading from appInfo.url.
	 */
	private void showUpgradeDialog(final String type,String info){
        Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(this);
		
		builder.setMessage(info);
		builder.setMessageGravity(Gravity.CENTER);
		builder.setTitle(R.string.upgrade_remind);
		builder.setNegativeButton(R.string.cancel,
			new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
				}
			});
		builder.setPositiveButton(R.string.ok,
			new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss(); 
					if (type.equals("mifi")) {
						mifiUpgradeProcess();								
					}else if (type.equals("app"))   
					{
						getUpgradeObject().clearAppUpdradeInfo();
						if (appInfo != null&&!appInfo.url.equals("")) {
							Log.e("upgrade", "url = "+appInfo.url);
							appUpgradeProcess(appInfo.url);
						}
					}
				}
			});
		builder.create().show();
	}
	
	/**
	 * Blocks the upgrade only when the device is not charging and the battery is under 40. The
	 * download call then runs on a new thread; on the SDK path, downloadUpdate posts
	 * MSG_UPDATE_TASK to start progress polling.
	 */
	private void mifiUpgradeProcess(){
		if (!isCharge() && isLowBattery()) {
			showMessageDialog(R.string.about_no_power);
		}else {
			mifi_new.setVisibility(View.INVISIBLE);
			new Thread(new Runnable() {
				public void run() {
					if (useSDK) {
						downloadUpdate();	
					}else {
						getIntance().sendDownloadcmd(listener);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Only a stored status of exactly 0 means not charging. A missing or empty value counts as
	 * charging, so "0" returns false while "" and "1" return true.
	 */
	private boolean isCharge(){
		String chargeStatusStr = SharedPreferencesTool.readStrConfig("charge/status", context);
		boolean flag = true;
		if (chargeStatusStr != null && !chargeStatusStr.equals("") && Integer.parseInt(chargeStatusStr) == 0) {
			return false;
		}
		return flag;
	}
	
	/**
	 * A stored capacity of "39" is low and "40" is not; a missing or empty value is treated as not
	 * low.
	 */
	private boolean isLowBattery(){
		String levelStr = SharedPreferencesTool.readStrConfig("capacity", context);
		if (levelStr != null&&!levelStr.equals("")&& Integer.parseInt(levelStr) < 40) {
			return true;
		}else {
			return false;
		}
	}
	private DownLoadFile downLoadThread;
	private MyNotification myNotification;
	/**
	 * The notification must be created first, since DownLoadFile is given myNotification and
	 * mHandler for its progress and notices.
	 */
	private void appUpgradeProcess(String updateUrl){
		showDownLoadProgress();
		downLoadThread = new DownLoadFile(context, updateUrl, myNotification,dListener,mHandler);
		new Thread(downLoadThread).start();
	}
	
	/**
	 * The PendingIntent wraps an empty Intent.
	 */
	private void showDownLoadProgress() {
		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 创建PendingIntent对象
		myNotification = new MyNotification(context, contentIntent, 3);
	}
	
	
	/**
	 * Sends DownLoadFile progress and results to the notification, or to a toast on timeout.
	 */
	DownLoadFile.DownLoadListener dListener = new DownLoadFile.DownLoadListener() {
		
		@Override
		public void progressChanged(int progress) {
			myNotification.changeProgressStatus(progress);
		}
		
		@Override
		public void netTimeout() {
			Toast.makeText(context,
					context.getResources().getString(R.string.conn_timeout),
					Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void downLoadFail() {
			Log.i("houxg", "only faild");
			myNotification.changeNotificationText(context
					.getResources().getString(R.string.download_fail));
		}
		
		@Override
		public void downLoadComplete() {
			// If hashing throws, realCode stays "". The file is then accepted only when no MD5
			// value is stored.
			File file = downLoadThread.getApkFile();
			String realCode = "";
			try {
				realCode = MD5Util.getFileMD5String(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String md5Value = SharedPreferencesTool.readStrConfig("md5Value",context);
			// An empty stored "md5Value" skips the check. Otherwise the file opens only when the
			// hashes match, ignoring case.
			if(md5Value.equals("")||(realCode != null && realCode.equalsIgnoreCase(md5Value))){
				myNotification.changeNotificationText(context.getResources()
						.getString(R.string.download_complete));
				downLoadThread.openFile(file);
			}else {
				myNotification.changeNotificationText(context
						.getResources().getString(R.string.download_fail));
			}
		}
	};
	
	/**
	 * Handles HTTP download polling. Success resets failTime and posts GET_UPGRADEINFO_SUCCESS.
	 * Failures retry at once until failTime passes 5; then upgradeinfoXml is cleared and a message
	 * with what 0 is posted, which `handler` ignores.
	 */
	HttpRequestListener downloadListener = new HttpRequestListener() {
		@Override
		public void requestFinished(HttpResponse resp, String threadName) {
			Log.e(TAG,"requestFinished downloadListener" +percent);
			failTime = 0 ;
			EntityAdapter ed = new EntityAdapter(resp.getEntity());	
			Message msg =handler.obtainMessage();
			try {
				upgradeinfoXml = ed.toString();
				msg.what = GET_UPGRADEINFO_SUCCESS;
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			msg.sendToTarget();		
		}@Override
		public void requestFailed(HttpResponse resp, String threadName) {
			Log.e(TAG,"requestFailed downloadListener" +percent);
			Message msg =handler.obtainMessage();
			failTime++;
			if (failTime > 5) {
				try {
					upgradeinfoXml = "";
					Log.e(TAG, "get download info fail");
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				failTime = 0;
				msg.sendToTarget();
			}else {
				getIntance().getDownloadInfo(downloadListener, 0);
			}		
		} 
	};
	
	
	/**
	 * Runs on the main thread through the 4097 message. The SDK apply call returns before the
	 * dialog closes, while the HTTP path reports back through `listener` under "onUpgradeApply".
	 */
	private void startUpdating() {
		mifiWaitDialog.setContent(R.string.upgrading);
		mifiWaitDialog.show();
		if (useSDK) {
			int flag = getIntance().ApplyUpgradePackage();
			Log.e(TAG, "send apply upgrade package: flag = " + flag);
			if (mifiWaitDialog != null) {
				mifiWaitDialog.close();
			}
			// By APPLY_RESPONSE, codes 0 to 3 are idle, busy, success and reboot wait, and all are
			// shown as success. Codes 4 to 11 are failures. Both groups clear the cached firmware
			// info, while -1 and any other code only log.
			switch (flag) {
				case -1:
					Log.e(TAG, "apply upgrade package error");
					break;
				case 0:
				case 1:
				case 2: //EM_APPLY_RESP_SUCCESS
				case 3:
					// 刷新升级信息
					if (applyTime != null&&!applyTime.equals("") && isNumeric(applyTime)) {
						showUpgradeSuccess(context.getResources().getString(R.string.upgrade_success_pre)+applyTime+context.getResources().getString(R.string.upgrade_success_aft));
					}else {
						showUpgradeSuccess(context.getResources().getString(R.string.upgrade_success));
					}
					saveVersionNum();
					getUpgradeObject().clearMifiUpdradeInfo();
					break;
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
					showUpgradeSuccess(context.getResources().getString(R.string.upgrade_fail));
					getUpgradeObject().clearMifiUpdradeInfo();
					break;
			}
		}else {
			getIntance().onUpgradeApply(listener);
		}
	}

	/**
	 * An empty or null versionNum leaves both the stored value and the label unchanged.
	 */
	private void saveVersionNum() {
		if (versionNum != null && !versionNum.equals("")) {
			SharedPreferencesTool.writeStrConfig("version_num", versionNum, context);
			version_tv.setText(versionNum);
		}
	}
	
	/**
	 * Returns to the main pager screen, with FLAG_ACTIVITY_CLEAR_TOP removing this screen from the
	 * stack; the factory flag decides which pager class is used.
	 */
	private void exitApp() {
		Intent intent = new Intent();
		if (Macro_Support.Macro_factoryVersion) {
			intent.setClass(SystemUpdateActivity.this, FactoryViewPagerActivity.class);
		}else {
			intent.setClass(SystemUpdateActivity.this, ViewPagerActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
		
	/**
	 * Used for both success and failure. Because it cannot be cancelled, the user must tap the
	 * button, which always leaves the screen through exitApp.
	 */
	private void showUpgradeSuccess(String content){
		Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(SystemUpdateActivity.this);
		
		builder.setMessage(content);
		builder.setMessageGravity(Gravity.CENTER);
		builder.setTitle(R.string.warning);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.i_know,
			new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						exitApp();
				}
		    });
			
			builder.create().show();
	}

	
	/**
	 * Fills the labels from build constants and stored config; the firmware version shown is
	 * whatever saveVersionNum last stored.
	 */
	private void initDataInfo(){
		String soft_ver = Macro_Support.SOFTWARE_VERSION_NAME;
		String def_name = SharedPreferencesTool.readStrConfig("device_name", this);
		String mifi_verff = SharedPreferencesTool.readStrConfig("version_num", this);
		
		version_tv.setText(mifi_verff);
		device_name.setText(def_name);
		software_tv.setText(soft_ver);
	}
	
	
	/**
	 * Despite its name, this shows a toast. It posts the resource id to mHandler, so any thread
	 * can call it.
	 */
	private  void showMessageDialog(int mString) {
		Bundle data = new Bundle();
		data.putInt(SHOW_MESSAGE,mString);
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_SHOW_MESSAGE;
		msg.setData(data);
		msg.sendToTarget();
	}
	
	/**
	 * Compares only the first 6 characters, so "ABCDEF1" and "ABCDEF2" match. Both strings need at
	 * least 6 characters, or substring throws; null or empty input returns false.
	 */
	public static boolean versionRight(String oldVersion,String newVersion){
		boolean result = false;
		if (oldVersion != null && newVersion != null&&!oldVersion.equals("")&&!newVersion.equals("")) {
			String subOldString = oldVersion.substring(0,6);
			String subNewString = newVersion.substring(0,6);
			Log.d(subOldString, subOldString);
			Log.d(subNewString, subNewString);
			if (subOldString.equals(subNewString)) {		
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Applies the same battery rule as mifiUpgradeProcess. startUpdating is reached through
	 * message 4097 on mHandler, so it always runs on the main thread.
	 */
	private void applayFirmware(){
		if (!isCharge()&&isLowBattery()) {
			showMessageDialog(R.string.about_no_power);
		}else {
			showProgressBar(false);
			sendHandlerMsg(mHandler, 4097);
		}
	}
	
	/**
	 * Marks the download as running, so the pause button pauses, and shows the bar at the whole
	 * part of percent.
	 */
	private void updatedownLoadProgress(){
		isDownloading = true;
		showProgressBar(true);
		mProgressbar.setProgress(Integer.parseInt(((Float)percent).intValue()+""));
	}
	
	/**
	 * With the bar shown, the version label sits 10 dp left of the pause button and the firmware
	 * row stops taking taps. Hidden, the label is right-aligned 25 dp from the edge and the row
	 * takes taps again.
	 */
	private void showProgressBar(boolean isVisitable){
		if (isVisitable) {
			arrowTv.setVisibility(View.INVISIBLE);
			mProgressbar.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);	
			params.addRule(RelativeLayout.LEFT_OF,R.id.pause_button);
			params.rightMargin = CommonMethods.dip2px(this, 10);
			version_tv.setLayoutParams(params);
			mPauseButton.setVisibility(View.VISIBLE);
			mifiupgradeBtn.setClickable(false);
		}else {
			arrowTv.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);	
			params.rightMargin = CommonMethods.dip2px(this, 25);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			version_tv.setLayoutParams(params);
			mProgressbar.setVisibility(View.GONE);
			mPauseButton.setVisibility(View.GONE);
			mifiupgradeBtn.setClickable(true);
		}
	}
	
	/**
	 * Both calls forward the lifecycle to the analytics and push libraries; onPause does the same
	 * for pausing.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	};
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	};
	
	/**
	 * Queries on a worker thread and posts the outcome to mHandler. By QUERY_RESPONSE, 2 means a
	 * package exists and 3 means a plain success with nothing new. For 0 and 1 nothing is posted
	 * here, and the observer later reports the result.
	 */
	private void updateViaSDK() {
		new Thread() {
			public void run() {
				int ret = getIntance().QueryUpgradePackage();
				Log.d(TAG, "updateViaSDK ret=" + ret);
				switch (ret) {
					case -1:
						Log.d(TAG, "QueryUpgradePackage failed: -1");
						sendHandlerMsg(mHandler, MSG_NO_UPDATE);
						break;
					case 0:
					case 1:
						break;
					case 2:
						sendHandlerMsg(mHandler, MSG_UPDATE);
						break;
					case 3:
						sendHandlerMsg(mHandler, MSG_NO_UPDATE);
						break;
					default:
						// Any other code falls back to the service state: 1 resumes a download and
						// 2 applies the package.
						Log.d(TAG, "QueryUpgradePackage " + ret + ": " + QUERY_RESPONSE[ret]);
						int upgradeState = getIntance().GetUpgradeServiceState();
						Log.d(TAG, "QueryUpgradePackage upgradeState=" + upgradeState);
						if (upgradeState == 1) {
							sendHandlerMsg(mHandler, MSG_DOWNLOADING);
						} else if (upgradeState == 2) {
							// should apply 
							sendHandlerMsg(mHandler, MSG_APPLY);
						} else {
							sendHandlerMsg(mHandler, MSG_NO_UPDATE);
						}
						break;
				}
			}
		}.start();
	}
	
	/**
	 * Codes 0, 1, 2, 4 and 6 (idle, busy, success, canceled and not-in-download-state by
	 * DLOAD_RESPONSE) all start progress polling through MSG_UPDATE_TASK. Code -1 and every other
	 * code are only logged.
	 */
	private void downloadUpdate() {
		int ret = getIntance().DownloadUpgradePackage();
		Log.e(TAG, "downloadUpdate ret=" + ret);
		if (mifiWaitDialog != null) {
			mifiWaitDialog.close();
		}
		switch (ret) {
			case -1:
				Log.e(TAG, "DownloadUpgradePackage failed: -1");
				break;
			case 0:
			case 1:
			case 2:
			case 4:
			case 6:
				// 更新进度,更新进度UI处理
				sendHandlerMsg(mHandler, MSG_UPDATE_TASK);
				break;
			default:
				Log.e(TAG, "DownloadUpgradePackage " + ret + ": " + DLOAD_RESPONSE[ret]);
				Log.e(TAG, "DownloadUpgradePackage failed");
				break;
		}
	}
	
	/**
	 * SDK counterpart of handleSetUpgradeSuccess. It reads the package info and the download
	 * progress, then resumes, shows the package summary or applies, depending on progress and
	 * service state.
	 */
	private void existUpdate() {
		ExIHuayuMiFiSDK.UpgradePackageInfo updateInfo = getIntance().GetQueryUpgradePackageInfo();
		if (updateInfo == null) {
			mifiWaitDialog.close();
			Log.e(TAG, "updateInfo is null");
			showFirmwareInfo(false, null);
		} else {
			versionNum = updateInfo.version;
			String size = updateInfo.size;
			float s = 0;
			if (size != null && size.length() > 0) {
				s = Float.parseFloat(size);
			}
			ExIHuayuMiFiSDK.UpgradeDownloadInfo downLoadInfo = getIntance().GetDownloadPackageResult();
			// A negative progress is clamped to 0, so an unstarted download shows 0 percent.
			percent = downLoadInfo.progress;
			if (percent < 0f) {
				percent = 0f;
			}
			percentStr = percent + "";
			if (mifiWaitDialog != null) {
				mifiWaitDialog.close();
			}
			
			if (percent < 100) { //未下载完成
				int upgradeState = getIntance().GetUpgradeServiceState();
				if (upgradeState == 1) {
					updatedownLoadProgress();
					downloadUpdate();
				}else {
					descCn = updateInfo.chDescription;
					descEn = updateInfo.enDescription;
					// This uses the same marker rule as handleSetUpgradeSuccess to extract
					// applyTime from the SDK description.
					int i=descCn.indexOf("持续");
					int j=descCn.indexOf("分钟");
					if ((i!=-1)&&(j!=-1)) {
						applyTime = (descCn.substring(i+2, j)).toString();
					}else {
						applyTime ="";
					}
					String mifiInfo = getUpgradeObject().getMifiUpgradePackageInfo(s, versionNum, descCn, descEn);
					showFirmwareInfo(true, mifiInfo);
				}
			} else { // 已经下载完成,询问是否应用
				applayFirmware();
			}
		}
	}
	
	
	/**
	 * 查询原有升级包后，成功并处于下载状态，继续下载本升级包
	 */
	private void existDowloadingPkg() {
		// Negative progress is clamped to 0, as in existUpdate. Under 100, the download continues
		// with progress polling; at 100 or more, the package goes to the battery check and apply
		// step.
		ExIHuayuMiFiSDK.UpgradeDownloadInfo downLoadInfo = getIntance().GetDownloadPackageResult();
		percent = downLoadInfo.progress;
		if (percent < 0f) {
			percent = 0f;
		}
		percentStr = percent + "";
		
		if (percent < 100) { // <100 表示未下载完成
			updatedownLoadProgress();
			downloadUpdate();
		} else { // 表示已下载完成
			if (mifiWaitDialog != null) {
				mifiWaitDialog.close();
			}
			applayFirmware();
		}
	}
	
	/**
	 * Receives SDK state events. Only query changes reach the UI: state 2 posts MSG_UPDATE, state
	 * 4 posts a message with what 0 that is ignored, and any other state posts MSG_NO_UPDATE.
	 * Download and apply changes are only logged.
	 */
	private class MiFiSDKUpdateObserver implements ExIHuayuMiFiSDK.IMiFiSDKObserver {

		@Override
		public void OnDataChanged(int which, int state) {
			switch (which) {
				case ExIHuayuMiFiSDK.MIFI_SDK_EVENT_UPGRADE_QUERY_STATE_CHANGED:
					Log.e(TAG, "MiFiSDKUpdateObserver QUERY_STATE_CHANGED " + state + ": " + QUERY_RESPONSE[state]);
					// 状态变化后UI处理
					Message m = mHandler.obtainMessage();
					switch (state) {
						case 2:
							m.what = MSG_UPDATE;
							break;
						case 4:
							break;
						default:
							m.what = MSG_NO_UPDATE;
							break;
					}
					m.sendToTarget();
					break;
				case ExIHuayuMiFiSDK.MIFI_SDK_EVENT_UPGRADE_DOWNLOAD_STATE_CHANGED:
					Log.e(TAG, "MiFiSDKUpdateObserver DOWNLOAD_STATE_CHANGED " + state + ": " + DLOAD_RESPONSE[state]);
					break;
				case ExIHuayuMiFiSDK.MIFI_SDK_EVENT_UPGRADE_APPLY_STATE_CHANGED:
					Log.e(TAG, "MiFiSDKUpdateObserver APPLY_STATE_CHANGED " + state + ": " + APPLY_RESPONSE[state]);
					break;
				default:
					Log.e(TAG, "MiFiSDKUpdateObserver: which =" + which + "state =" + state);
					break;
			}
		}
	}
	
	/**
	 * Polls the SDK download result off the main thread and drives the progress bar. Each
	 * MSG_UPDATE_TASK starts a new instance.
	 */
	private class UpdateTask extends AsyncTask<Void, Integer, Void> {
		float size = 0;
		/**
		 * Runs on the main thread when execute is called. size falls back to 0 when the info or
		 * its text is missing or cannot be parsed.
		 */
		public UpdateTask() {
			try {
				// 取得上面对象保存的升级包信息,获取其size
				ExIHuayuMiFiSDK.UpgradePackageInfo info = getIntance().GetQueryUpgradePackageInfo();
				if (info != null) {
					String sizeStr = info.size;
					Log.e(TAG, "UpdateTask sizeStr=" + sizeStr);
					if (sizeStr != null && sizeStr.length() > 0) {
						size = Float.parseFloat(sizeStr);
					}
				}
			} catch (Exception ex) {
				size = 0;
			}
			
		}
		
		@Override
		protected Void doInBackground(Void...arg0) {
			Log.e(TAG, "doInBackground hasCancelDownload=" + hasCancelDownload);
			try {
				while (true) {
					// 取得下载进度，完成后退出
					ExIHuayuMiFiSDK.UpgradeDownloadInfo info = getIntance().GetDownloadPackageResult();
					if (info == null) {
						Log.e(TAG, "GetDownloadPackageResult = null");
					} else {
						Log.e(TAG, "GetDownloadPackageResult " + info.status + ": " + DLOAD_RESPONSE[info.status] + "Progress: " + info.progress + "%");
						if (info.status > 1) {
							Log.e(TAG, "GetDownloadPackageResult not downloading");
							break;
						}
						percent = info.progress;
						// The cast keeps only the whole part, so 47.8 percent is shown as 47.
						publishProgress((int) percent);
						
						// 休眠一定时间后查询
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							Log.e(TAG, e.toString());
						}
					}
					if (hasCancelDownload || !isAsynTaskCanRun) {
						break;
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				Log.e(TAG, "program Exception..."+ex.toString());
			}
			
			Log.e(TAG, "doInBackground exit");
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer...values) {
			try {
				Log.e(TAG, "onProgressUpdate enter");
				int percentage = values[0];
				mProgressbar.setProgress(percentage);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try {
				Log.e(TAG, "onPostExecute enter");
				int upgradeState = getIntance().GetDownloadPackageResult().status;
				if (upgradeState == 2) {
					applayFirmware();
				} else {
					mPauseButton.setBackgroundResource(R.drawable.continue_pic);
					isDownloading = false;
					hasCancelDownload = true;
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Reuses one Toast, so rapid messages replace each other instead of queuing.
	 */
	private void showToast(int rssid) {
		if (toast == null) {
			toast = Toast.makeText(this, this.getResources().getString(rssid), Toast.LENGTH_SHORT);
		} else {
			toast.setText(this.getResources().getString(rssid));
		}
		
		toast.show();
	}


}
