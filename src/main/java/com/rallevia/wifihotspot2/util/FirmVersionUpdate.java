/*
 * Runs one firmware-upgrade query through the MiFi SDK and reports the outcome to a QueryListener
 * as one of the QUERY_* codes. queryFirmVersionOfSdk stores the listener, arms a timeout timer
 * and, on a background thread, registers the SDK observer. If the local connect state is already 1
 * it queries at once; otherwise the observer starts the query on a local-network report with state
 * 1. queryUpgradeVer either answers directly or waits for an upgrade-query report, which the
 * observer turns into a result. On every result the timer is cancelled and the observer
 * unregistered; if the timer fires first, QUERY_TIMEOUT is reported instead, and a found version
 * also has its log and duration saved through UpgradeRelative.
 */
package com.rallevia.wifihotspot2.util;

import android.content.Context;

import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.middleControl.SystemUpdate;
import com.rallevia.wifihotspot2.module.mifimanager.MifiUpgradeInfo;
import com.rallevia.wifihotspot2.module.mifimanager.UpgradeRelative;

import java.util.Timer;
import java.util.TimerTask;

public class FirmVersionUpdate
{
    private static final String TAG = "FirmVersionUpdate";
    public static final int QUERY_ERROR = -1;//查询出错
    public static final int QUERY_NO_VERSION = 1;//本地无新版本
    public static final int QUERY_EXIST_VERSION = 0;//本地存在新版本
    public static final int QUERY_TIMEOUT = -2; //查询超时

    /**
     * Issues the upgrade query and afterwards holds the package info that isVersionValid reads.
     */
    private SystemUpdate updateHandler = null;
    /**
     * Timer and task are created anew by initTimer for each query and cancelled and nulled by
     * closeTimer, so each query replaces the previous pair.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Set by queryFirmVersionOfSdk; the timer task and the observer call it without a null check,
     * so a query must be started through queryFirmVersionOfSdk first.
     */
    private QueryListener queryListener = null;
    private Context mContext;
    private ExIHuayuMiFiSDK mifiSDKHandler = null;
    /**
     * Built once in the constructor so the same instance can be registered for each query and
     * unregistered again when a result or timeout is reported.
     */
    private ExIHuayuMiFiSDK.IMiFiSDKObserver observer = null;
    /**
     * Created lazily by getUpgradeObject on first use.
     */
    private UpgradeRelative upgrade = null;
    /**
     * Text between "持续" and "分钟" in the Chinese description, set by isVersionValid; empty when
     * either marker is missing.
     */
    private String upgradeTime;
    
    public FirmVersionUpdate(Context context)
    {
        mContext = context;
        updateHandler = new SystemUpdate();
        mifiSDKHandler = ExIHuayuMiFiSDK.GetInstance();
        initSDKObserver();
    }

    /**
     * The task is only scheduled later, with the caller's timeout, in queryFirmVersionOfSdk; when
     * it fires it unregisters the observer before reporting QUERY_TIMEOUT, so later SDK reports
     * stop reaching it.
     */
    private void initTimer()
    {
        mTimer = new Timer();
        mTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                Log.d(TAG,"query timeout");
                mifiSDKHandler.unregistered(observer);
                queryListener.queryCallback(QUERY_TIMEOUT);
            }
        };
    }

    /**
     * Cancelling both Timer and task stops a pending timeout; nulling them makes repeated calls
     * no-ops, which matters because several result paths call this.
     */
    private void closeTimer()
    {
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        
        if (mTimerTask != null){
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
    
    /**
     * The observer waits for two kinds of report: a local network change with state 1 starts the
     * query, and an upgrade query change with state 2 or 3 ends it.
     */
    private void initSDKObserver()
    {
        observer = new ExIHuayuMiFiSDK.IMiFiSDKObserver()
        {
            @Override
            public void OnDataChanged(int which, int state)
            {
                Log.d(TAG,"OnDataChanged which=" + which + " state=" + state);
                switch (which)
                {
                    case ExIHuayuMiFiSDK.MIFI_SDK_EVENT_LOCAL_NETWORK_CHANGED:
                        // Matches the value 1 that queryFirmVersionOfSdk checks before querying
                        // directly, so a query begun while that state differed resumes here.
                        if (state == 1)
                        {
                            queryUpgradeVer();
                        }
                        break;
                    case ExIHuayuMiFiSDK.MIFI_SDK_EVENT_UPGRADE_QUERY_STATE_CHANGED:
                        switch (state)
                        {
                            // Handled like return code 2 in queryUpgradeVer, but isVersionValid
                            // runs on its own thread, so the observer may be unregistered before
                            // the listener hears the result.
                            case 2:
                                closeTimer();
                                new Thread(){
                                    @Override
                                    public void run()
                                    {
                                        if(isVersionValid()){
                                            queryListener.queryCallback(QUERY_EXIST_VERSION);
                                        }else{
                                            queryListener.queryCallback(QUERY_NO_VERSION);
                                        }
                                    }
                                }.start();
                           
                                mifiSDKHandler.unregistered(observer);
                                
                                break;
                            // Handled like return code 3 in queryUpgradeVer: no new version.
                            case 3:
                                closeTimer();
                                queryListener.queryCallback(QUERY_NO_VERSION);
                                mifiSDKHandler.unregistered(observer);
                                
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }
    
    /**
     * Returns true whenever the SDK has package info with a non-null version, whatever the save
     * step does. The size string becomes a float, 0 when null or empty, and an upgrade log is
     * saved only when UpgradeRelative returns a non-empty one. For a description with "持续" at
     * index 10 and "分钟" at 14, upgradeTime is the characters at 12 and 13.
     */
    private boolean isVersionValid()
    {
        boolean ret = false;
        ExIHuayuMiFiSDK.UpgradePackageInfo info = updateHandler.GetQueryUpgradePackageInfo();
        if (info != null && info.version != null)
        {
            String version = info.version;
            String chdes = info.chDescription;
            String endes = info.enDescription;
            String sizeStr = info.size;
            int index = chdes.indexOf("持续");
            int index2 = chdes.indexOf("分钟");
            if(index != -1 && index2 != -1){
                // The +2 skips the two characters of "持续", so only the text between the markers is
                // kept.
                upgradeTime = chdes.substring(index+2, index2);
            }else{
                upgradeTime = "";
            }
            
            float size = sizeStr != null && sizeStr.length() > 0 ? Float.parseFloat(sizeStr) : 0;
            String upgradeLog = getUpgradeObject().getMifiUpgradePackageInfo(size, version, chdes, endes);
            if(upgradeLog != null && !upgradeLog.equals("")){
                MifiUpgradeInfo upgradeInfo = new MifiUpgradeInfo();
                upgradeInfo.upgradeLog = upgradeLog;
                upgradeInfo.upgradeTime = upgradeTime;
                getUpgradeObject().saveMifiUpgradeInfo(upgradeInfo);
            }
            ret = true;
        }
        return ret;
    }
    
    private UpgradeRelative getUpgradeObject(){
        if(upgrade == null){
            upgrade = new UpgradeRelative(mContext);
        }
        return upgrade;
    }
    
    /**
     * Synchronized so calls from the query thread and from the observer do not overlap. The return
     * of QueryUpgradePackage picks the result: -1 gives QUERY_ERROR, 0 and 1 defer to the
     * observer, 2 checks the package info, and 3 or any other value gives QUERY_NO_VERSION. An
     * immediate result ends the query by cancelling the timer and unregistering the observer.
     */
    public synchronized void queryUpgradeVer()
    {
        boolean needWaitReport = false;
        int event = -1;
        int ret = updateHandler.QueryUpgradePackage();
        Log.d(TAG, "QueryUpgradePackage ret=" + ret);
        switch (ret)
        {
            case -1:
                event = QUERY_ERROR;
                break;
            case 0:
            case 1:
                // the result is reported later through the observer
                needWaitReport = true;
                break;
            case 2:
                if (isVersionValid())
                {
                    event = QUERY_EXIST_VERSION;
                }
                else
                {
                    event = QUERY_NO_VERSION;
                }
                break;
            case 3:
                event = QUERY_NO_VERSION;
                break;
            default:
                event = QUERY_NO_VERSION;
                break;
        }
        if (!needWaitReport)
        {
            // Checked here because this public method can run before any listener has been set.
            if (queryListener != null)
            {
                queryListener.queryCallback(event);
            }
            closeTimer();
            mifiSDKHandler.unregistered(observer);
        }
    }

    /**
     * A null listener makes the call do nothing. The timeout, in milliseconds as Timer.schedule
     * takes it, starts before the observer is registered, so it covers waiting for the connection
     * as well as the query itself. Each call replaces the stored listener and timer.
     */
    public void queryFirmVersionOfSdk(final QueryListener listener, final long timeout)
    {
        Log.d(TAG,"queryFirmVersionOfSdk start!");
        if (listener != null)
        {
            queryListener = listener;
            initTimer();
            new Thread()
            {
                @Override
                public void run()
                {
                    mTimer.schedule(mTimerTask, timeout);
                    mifiSDKHandler.registered(observer);
                    int connectState = mifiSDKHandler.exGetLocalConnectState();
                    Log.d(TAG, "queryFirmVersionOfSdk connectState=" + connectState);
                    // When the state is not 1, the observer starts the query on the next
                    // local-network report with state 1.
                    if (connectState == 1)
                    {
                        queryUpgradeVer();
                    }
                }
            }.start();
        }
    }

    /**
     * Called from the timer thread, from threads this class starts, from the thread the SDK
     * reports on, or from whoever calls queryUpgradeVer directly.
     */
    public interface QueryListener
    {
        public void queryCallback(int result);
    }
}
