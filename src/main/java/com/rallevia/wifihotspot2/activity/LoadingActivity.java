/*
 * Runs the start-up check that decides whether the app can talk to the hotspot it is connected to,
 * and then routes to the guide, main or failure screen. The request is started through FuncSupport
 * with the listener below. That listener posts MIFI_CHECK codes to the main-thread handler. On
 * success, the handler starts one of two hotspot services, chosen by the server's support_sdk
 * flag. The service later reports through GlobalVar.serviceHandler. A 5-second timer fails the
 * load after 30 s or when Wi-Fi drops. The loadingFinish flag, guarded by synchronized methods,
 * ensures only one of loadingFinish() or loadingFail() ever takes effect.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.FluxDb;
import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.MacDbManager;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.data.StatisticsItem;
import com.rallevia.wifihotspot2.middleControl.CloseMiFiService;
import com.rallevia.wifihotspot2.middleControl.FlowControlManager;
import com.rallevia.wifihotspot2.middleControl.WiFiHotspotService;
import com.rallevia.wifihotspot2.middleControl.WiFiHotspotServiceSDK;
import com.rallevia.wifihotspot2.middleControl.WiFiSwitchService;
import com.rallevia.wifihotspot2.util.CheckPhoneNet;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.PackageHelper;
import com.rallevia.wifihotspot2.util.RequestListener;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.actionlog.ActionLog;
import com.rallevia.wifihotspot2.util.actionlog.ActionTransmitter;
import com.rallevia.wifihotspot2.util.fluxStatisticsClean;
import com.rallevia.wifihotspot2.util.mActivityManager;
import com.rallevia.wifihotspot2.util.xml.XmlFactory;
import com.rallevia.wifihotspot2.util.xml.XmlParser;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载界面，负责连接判断和验证
 */
public class LoadingActivity extends Activity {
    private final String TAG = "LoadingActivity";
    private String xmlString;
    private int FailTime = 0;
    private BroadcastReceiver receiver = null;

    /**
     * Set only by getFlowControlStrategyInBackGround, where 1 counts as success and any other
     * value as failure.
     */
    private int status = -1; // flow control status

    private FlowControlManager mFlowManager = null;
    boolean isFirstTimeStart = false;

    /**
     * Elapsed-realtime mark taken just before the timer is scheduled; the timer task measures its
     * 30 s limit from here.
     */
    private long timerStarttime = 0;
    /**
     * Becomes true once the screen has moved on or been destroyed. Callbacks, service messages and
     * timer ticks arriving afterwards check it and do nothing.
     */
    private boolean loadingFinish = false;

    /**
     * Private message codes for the local handler; they only need to differ from each other within
     * that handler.
     */
    private final int MIFI_CHECK_REQ_SUCCESS = 8;
    private final int MIFI_CHECK_REQ_FAILED = 9;

    private final int GET_FLOW_CONTROL_STATEGY_SUCCESS = 0x10;
    private final int GET_FLOW_CONTROL_STATEGY_FAILED = 0x11;

    /**
     * Code a hotspot service sends to GlobalVar.serviceHandler once it has a verdict for the
     * loading screen.
     */
    public static final int SERVICE_REQUEST_STATE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading);
        // Resets the shared verdict. A stale FALSE from an earlier run would otherwise make the
        // next service message fail the load.
        GlobalVar.loadingSwitch = GlobalVar.LOAD_SWITCH_INIT;
        ImageView pages = (ImageView) findViewById(R.id.fire_loadingimg);

        // Built first: the factory flag below comes from it.
        new Macro_Support(this, "", FuncSupport.batterySupport);
        if (Macro_Support.Macro_factoryVersion)
            pages.setBackgroundResource(R.anim.factory_fireloading);
        else
            pages.setBackgroundResource(R.anim.fireloading);

        AnimationDrawable animationDrawable = (AnimationDrawable) pages
                .getBackground();
        // Starting the frame animation is deferred to a posted runnable so it runs after the view
        // is attached and laid out.
        pages.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        });

        Log.SetLogType(3);
        Log.SetLogPath("hotSpot2/log");
        mActivityManager.addActivity(this);
        loadingFinish = false;
        // Both hotspot services are stopped before the new check begins, so only a service started
        // by this run can answer.
        Hojy_Intent.stopService(LoadingActivity.this, WiFiHotspotService.class);
        Hojy_Intent.stopService(LoadingActivity.this, WiFiHotspotServiceSDK.class);

        // Starts the hotspot check; its result comes back later through listener.requestSuccess or
        // listener.requestFail.
        new FuncSupport(LoadingActivity.this, listener);
        // Must run before the schedule call below, because it creates both mTimer and mTimerTask.
        initTimer();

        setServiceHandler();
        mFlowManager = new FlowControlManager(this);
        MacDbManager macDb = new MacDbManager(this);
        macDb.openDataBase();
        macDb.closeDatabse();

        ActionTransmitter transmitter = new ActionTransmitter(this);
        transmitter.start();

        timerStarttime = SystemClock.elapsedRealtime();
        // First tick fires at once, then every 5000 ms. For example, ticks land at about 0, 5, 10
        // … 30 s, and the 30 s tick meets the >= 30000 ms limit.
        mTimer.schedule(mTimerTask, 0, 5000);

    }

    /**
     * Publishes a main-thread handler through GlobalVar so a hotspot service can report back. A
     * LOAD_SWITCH_FALSE verdict fails the load; any other value, including INIT, counts as
     * success.
     */
    private void setServiceHandler() {
        GlobalVar.serviceHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SERVICE_REQUEST_STATE:
                        Log.i(TAG, "service message coming");
                        if (!loadingFinish) {
                            if (GlobalVar.loadingSwitch == GlobalVar.LOAD_SWITCH_FALSE) {
                                Log.i(TAG, "coming service: loading fail");
                                loadingFail();
                            } else {
                                loadingFinish();
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Seeds the flux statistics database only when it does not exist yet. It adds one row set from
     * the system app list. A null list is logged and the new database is left without those rows.
     */
    private void createfluxStatisticsDb() {
        if (FluxDb.isExistDb()) {
            Log.i(TAG, "db is exist");
        } else {
            Log.i(TAG, "db is not exist");
            FluxDb fluxDb = FluxDb.openFluxDb();
            List<StatisticsItem> listInfo = PackageHelper.getSysStatisticsInfo(this);
            if (listInfo == null) {
                Log.e(TAG, "get app info fail");
            } else {
                fluxDb.addStatisticsTableData(listInfo);
            }
        }
    }

    /**
     * Records the statistics time before the database check.
     */
    private void initFluxStatistics() {
        fluxStatisticsClean.saveStatisticsTime();
        createfluxStatisticsDb();
    }


    /**
     * Runs on whatever thread FuncSupport calls back on. It only stores state and posts a message,
     * so the real work happens on the handler's thread. The netStatus preference records "mifiNet"
     * on success and "others" on failure.
     */
    private RequestListener listener = new RequestListener() {
        @Override
        public void requestSuccess(String result) {
            if (!loadingFinish) {
                xmlString = result;
                SharedPreferencesTool.writeStrConfig("netStatus",
                        "mifiNet", LoadingActivity.this);
                createMsg(MIFI_CHECK_REQ_SUCCESS);
            }
        }

        @Override
        public void requestFail() {
            if (!loadingFinish) {
                createMsg(MIFI_CHECK_REQ_FAILED);
                SharedPreferencesTool.writeStrConfig("netStatus",
                        "others", LoadingActivity.this);
            }
        }
    };


    /**
     * Created with the activity on the main thread, so createMsg can be called from any thread and
     * the cases below still run on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MIFI_CHECK_REQ_SUCCESS:
                    WifiManager mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                    if (wifiInfo != null && !wifiInfo.equals("")) {
                        SharedPreferencesTool.writeStrConfig("mifissid",
                                wifiInfo.getSSID().replace("\"", ""), LoadingActivity.this);
                    }
                    ActionLog.getLocation(LoadingActivity.this);

                    // get server capbility list if xml data
                    XmlParser parser = XmlFactory.getDefaultParser();
                    // xmlString was stored by requestSuccess just before this message was posted.
                    // Only the exact value "1" selects the SDK service; null or any other value
                    // selects the XML service and stores supportSdk "1".
                    String sdkSupportStr = parser.getString(xmlString, "function_list/support_sdk");
                    if (sdkSupportStr != null && sdkSupportStr.equals("1")) {
                        // support sdk
                        SharedPreferencesTool.writeStrConfig("supportSdk", "2", LoadingActivity.this);
                        Log.i(TAG, "support sdk");
                        new checkMiFiSuccessSdkProc().start();
                    } else {
                        SharedPreferencesTool.writeStrConfig("supportSdk", "1", LoadingActivity.this);
                        Log.i(TAG, "xml interface");
                        new checkMiFiSuccessProc().start();
                    }

                    break;
                case MIFI_CHECK_REQ_FAILED:
                    loadingFail();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The service is started from a short-lived worker thread rather than from the handler.
     */
    private class checkMiFiSuccessProc extends Thread {
        @Override
        public void run() {
            Hojy_Intent.startService(LoadingActivity.this, WiFiHotspotService.class);

        }
    }

    private class checkMiFiSuccessSdkProc extends Thread {
        @Override
        public void run() {
            Hojy_Intent.startService(LoadingActivity.this, WiFiHotspotServiceSDK.class);
        }
    }

    /**
     * Single exit on success. It stops the timer and opens the user guide when iSFristRun()
     * reports a new or unknown version, or the pager screen otherwise. Either way it starts the
     * optional switch and power-off services per the feature flags, then finishes.
     */
    private synchronized void loadingFinish() {
        Log.e(TAG, "loadingFinish loadingFinish=" + loadingFinish);
        if (!loadingFinish) {
            closeTimer();
            if (iSFristRun()) {
                Hojy_Intent.startIntent(LoadingActivity.this,
                        UserGuideActivity.class);
                if (Macro_Support.Macro_FreeWiFiSwitch) {
                    Hojy_Intent.startService(this, WiFiSwitchService.class);
                }
                if (FuncSupport.supportPoweroff && Macro_Support.Macro_CloseMiFi) {
                    Hojy_Intent.startService(LoadingActivity.this, CloseMiFiService.class);
                }
                finish();
            } else {
                Hojy_Intent.startIntent(LoadingActivity.this,
                        ViewPagerActivity.class);
                if (Macro_Support.Macro_FreeWiFiSwitch) {
                    Hojy_Intent.startService(this, WiFiSwitchService.class);
                }
                if (FuncSupport.supportPoweroff && Macro_Support.Macro_CloseMiFi) {
                    Hojy_Intent.startService(LoadingActivity.this, CloseMiFiService.class);
                }
                finish();
            }
            loadingFinish = true;
        }
    }

    private static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Single exit on failure, reachable from the timer thread, the service handler or the check
     * callback. It stops both hotspot services so none reports later, then shows the failure
     * screen.
     */
    private synchronized void loadingFail() {
        Log.e(TAG, "loadingFail loadingFinish=" + loadingFinish);
        if (!loadingFinish) {
            closeTimer();
            Hojy_Intent.stopService(this,
                    WiFiHotspotService.class);
            Hojy_Intent.stopService(this,
                    WiFiHotspotServiceSDK.class);
            Hojy_Intent.startIntent(this, LoadingFailActivity.class);
            finish();
            loadingFinish = true;
        }
    }

    /**
     * Reads the stored "old_version" and compares it with the current versionCode as text. For
     * example, stored "12" with current 13, or an empty stored value, counts as a first run.
     */
    private boolean iSFristRun() {
        String oldVersion = SharedPreferencesTool.readStrConfig("old_version", LoadingActivity.this);
        String newVwesion = String.valueOf(this.getAppVersion());
        if (!oldVersion.equals("") && oldVersion.equals(newVwesion)) {
            isFirstTimeStart = false;
        } else {
            isFirstTimeStart = true;
        }

        return isFirstTimeStart;
    }


    /**
     * get App vision, 获取版本号
     *
     * @return 当前应用的版本号
     */
    private int getAppVersion() {
        // Stays 0 when the package lookup throws NameNotFoundException.
        int code = 0;
        // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
        PackageManager manager = this.getPackageManager();
        try {

            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 1);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    private void initTimer() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "timer run");
                long curClockTime = SystemClock.elapsedRealtime();
                // Any one condition fails the load: 30 s elapsed since timerStarttime, no active
                // network, or no Wi-Fi connection. Because the first tick is immediate, a device
                // without Wi-Fi fails at once.
                if (curClockTime - timerStarttime >= 30 * 1000/*超过30s未收到回调或网络断开则loading fail*/
                        || !CheckPhoneNet.isNetworkConnected(LoadingActivity.this)
                        || !CheckPhoneNet.isWifiConnected(LoadingActivity.this)) {
                    Log.i(TAG, "loading fail");
                    loadingFail();
                }
            }
        };
    }

    /**
     * Cancels and nulls both timer objects, so repeated calls from loadingFinish, loadingFail and
     * onDestroy are harmless.
     */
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

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalVar.Action_Home);
        registerReceiver(receiver, filter);
    }

    /**
     * Takes a message from the main-thread handler's pool and queues it, so handleMessage runs on
     * the UI thread whichever thread calls this.
     */
    public void createMsg(int what) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.sendToTarget();
    }

    /**
     * Key code 4 is the back key; it is consumed so the user cannot leave while loading.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Under the same lock as loadingFinish/loadingFail, marking the flag here stops a late timer
     * tick or service message from opening another screen after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            closeTimer();
            loadingFinish = true;
        }
        mActivityManager.removeActivity(this);
    }

    /**
     * Queries the flow-control strategy off the main thread. A status of 1 posts the success code
     * and any other value posts the failure code. An exception is printed and no message is
     * posted.
     */
    public void getFlowControlStrategyInBackGround() {

        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    status = mFlowManager.getFlowControlStrategy();

                    if (status == 1) {
                        createMsg(GET_FLOW_CONTROL_STATEGY_SUCCESS);
                    } else {
                        createMsg(GET_FLOW_CONTROL_STATEGY_FAILED);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })).start();
    }

    /**
     * Scans every running service for an exact class-name match and returns false when the list is
     * empty or nothing matches.
     */
    private boolean isServiceExisted(Context context, String className) {
        boolean isExisted = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
            ComponentName serviceName = serviceInfo.service;
            if (serviceName.getClassName().equals(className)) {
                isExisted = true;
                break;
            }
        }
        return isExisted;
    }
}
