/*
 * Runs in the background and, while automatic switching is enabled and the phone is on the
 * device's own Wi-Fi (the stored "mifissid"), looks for better saved networks to move the phone
 * to. A 10-second timer, and each screen-on broadcast, call wifiProcess, which does the work on a
 * new thread. That thread scans, adds newly saved networks to the "auto_switch" table, and
 * compares the visible auto-switch networks against a stored "last_public_list" snapshot. When a
 * new candidate with signal magnitude of 70 or less appears, it posts the auto-switch list to the
 * device, connects to the strongest other candidate, and checks the result 20 seconds later. The
 * timer task must run first, because it opens switchDb, which the receiver and the worker thread
 * both use.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.WiFiAutoSwitchDb;
import com.rallevia.wifihotspot2.data.WiFiAutoSwitchItem;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFi;
import com.rallevia.wifihotspot2.module.mifimanager.WiFiAutoSwitchRelative;
import com.rallevia.wifihotspot2.util.Hojy_Notify;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.WiFiManager;
import com.rallevia.wifihotspot2.util.http.EntityAdapter;
import com.rallevia.wifihotspot2.util.http.HttpRequestListener;
import com.rallevia.wifihotspot2.util.http.HttpSocket;
import com.rallevia.wifihotspot2.util.xml.XmlFactory;
import com.rallevia.wifihotspot2.util.xml.XmlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;

/**
 * Binding is not supported, so the service lives only through start requests; the timer and the
 * screen receiver hold all its work.
 */
public class WiFiSwitchService extends Service
{
    /**
     * Set to the service itself in onCreate; the timer thread, the worker threads, the receiver
     * and the HTTP listener all read preferences and system services through it.
     */
    private Context mContext;
    /**
     * The timer and its task are created by initTimer, scheduled in onCreate, and cancelled and
     * nulled by closeTimer.
     */
    private Timer mTimer = null;

    private TimerTask mTimerTask = null;
    HashMap<String, Object> strongwifi;
    /**
     * Counts consecutive runs in which no auto-switch network was visible; the tenth one clears
     * "last_public_list". It is static, so it keeps its value across service instances in the same
     * process. With only the timer driving it, ten runs span about 100 seconds.
     */
    private static int currentComTimes = 0;

    /**
     * Counts consecutive runs in which fewer candidates were visible than the stored snapshot
     * holds; at ten the snapshot is replaced with the smaller list.
     */
    private static int compareTimes = 0;

    /**
     * Both lists are overwritten by each worker thread; refreshWiFiResult reads wifiConfig later,
     * so it sees whatever the latest run stored.
     */
    List<ScanResult> scanResult;
    List<WifiConfiguration> wifiConfig;

    /**
     * Reassigned on every timer run with a freshly opened database; the screen-on receiver reuses
     * whatever the timer last stored.
     */
    private WiFiAutoSwitchDb switchDb;
    private XmlParser xmlParser = XmlFactory.getDefaultParser();

    /**
     * Cleared and refilled on every worker run with the visible networks whose SSID is in the
     * auto-switch table; getStrongestWifi chooses its target from this list.
     */
    List<HashMap<String, Object>> currentPublicList = new ArrayList<HashMap<String, Object>>();

    /**
     * Loaded from the "auto_switch" table on each run and reused to build the SSID list sent to
     * the device.
     */
    List<WiFiAutoSwitchItem> autoSwitchWifi = null;
    List<WiFiAutoSwitchItem> neverSwitchWifi = null;
    
    /**
     * While false, printlog writes nothing; the direct Log.e calls in the receiver still log.
     */
    private boolean logFlag = false;

    /**
     * Created when the service object is constructed, so it posts to the thread that created the
     * service (the main thread for Android services). The delayed result check therefore runs
     * there, not on the worker thread.
     */
    private Handler handler = new Handler();

    /**
     * initTimer has to run before schedule, because schedule needs the task it creates. A delay of
     * 0 makes the first check run at once, then every 10,000 ms.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        mContext = WiFiSwitchService.this;

        initTimer();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        registerReceiver(receiver, intentFilter);

        mTimer.schedule(mTimerTask, 0, 10000);
    }

    /**
     * On screen-on, runs the same checks as the timer task, except the first-time seeding, and
     * uses the existing switchDb without reopening it. Screen-off is only logged.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
            {
                Log.e("alen", "isScreenOn = " + true);

                WiFiManager mywifiManager = new WiFiManager(context);

                // The feature counts as enabled only when the stored value is exactly "1"; any
                // other value takes the else branch.
                if (SharedPreferencesTool.readStrConfig("auto_switch_on_off", mContext).equals("1"))
                {
                    try
                    {
                        if (mywifiManager.getWifiStatus())
                        {
                            String myssid = SharedPreferencesTool.readStrConfig("mifissid", mContext);

                            // Switching is only considered while the phone is on the device's own
                            // network. Connected to any other SSID, nothing happens.
                            if (mywifiManager != null && mywifiManager.getSSID().equals(myssid))
                            {
                                wifiProcess(mywifiManager);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        printlog("alen", "onReceive error!");
                    }
                }
                else
                {
                    // Clearing the snapshot while disabled means that, after re-enabling, every
                    // visible auto-switch network counts as new on the first run.
                    switchDb.delAllData("last_public_list");
                }

            }
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
            {
                Log.e("alen", "isScreenOn = " + false);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Builds the check that runs 20 seconds after a successful connect call. If the phone is on
     * the target network but its Wi-Fi state is not CONNECTED, it disables the target by its netid
     * and notifies. If the phone is on a different SSID, or no connection info is returned, it
     * only notifies. Each notifying branch resets "switchNotify" to "0". Fully connected to the
     * target, it only logs.
     */
    private Runnable refreshWiFiResult(final HashMap<String, Object> connWifi, final WiFiManager oWifiManager)
    {
        Runnable mRunable = new Runnable()
        {
            public void run()
            {
                WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo connectionInfo = mWifiManager.getConnectionInfo();

                if(connectionInfo != null)
                {
                    // A missing or empty current SSID or a null target ends the check early. No
                    // notification is shown and the loop over the saved networks below is skipped.
                    if (connectionInfo.getSSID() == null || connectionInfo.getSSID().replace("\"", "").equals("") || connWifi == null)
                    {
                        return;
                    }
                    // WifiInfo reports SSIDs wrapped in quotes, so the quotes are removed before
                    // comparing with the target's "ssid" value.
                    if (connectionInfo.getSSID().replace("\"", "").equals(connWifi.get("ssid")))
                    {
                        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo mobNetInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo.State mState = mobNetInfo.getState();

                        if (NetworkInfo.State.CONNECTED != mState)
                        {
                            printlog("alen","network is connecting");

                            SharedPreferencesTool.writeStrConfig("switchNotify", "0", mContext);

                            // A netid stored as an empty string skips the disable call but still
                            // shows the notification.
                            String netid = connWifi.get("netid").toString();

                            if (!netid.equals(""))
                            {
                                oWifiManager.disabaleNetwork(Integer.parseInt(netid));
                            }

                            Hojy_Notify.showNotifyToNet(mContext.getResources().getString(R.string.notification),
                                    new StringBuilder(mContext.getResources().getString(R.string.notify_pre)).append(connWifi.get("ssid")).append(mContext.getResources().getString(R.string.notify_after)).toString(),1);

                        }
                        else
                        {
                            printlog("alen", "network has connected");
                        }
                    }
                    else
                    {
                        SharedPreferencesTool.writeStrConfig("switchNotify", "0", mContext);

                        Hojy_Notify.showNotifyToNet(mContext.getResources().getString(R.string.notification),
                                new StringBuilder(mContext.getResources().getString(R.string.notify_pre)).append(connWifi.get("ssid")).append(mContext.getResources().getString(R.string.notify_after)).toString(),1);

                    }
                }
                else
                {
                    printlog("alen","network is disconnect");

                    SharedPreferencesTool.writeStrConfig("switchNotify", "0", mContext);

                    Hojy_Notify.showNotifyToNet(mContext.getResources().getString(R.string.notification),
                            new StringBuilder(mContext.getResources().getString(R.string.notify_pre)).append(connWifi.get("ssid")).append(mContext.getResources().getString(R.string.notify_after)).toString(),1);

                }
                // Runs after every branch except the early return above. It calls
                // connectConfiguration with false for each index of the saved-network list from
                // the most recent scan, which may be newer than the one the target came from.
                for (int i = 0; i < wifiConfig.size(); i++)
                {
                    oWifiManager.connectConfiguration(i, false);
                    printlog("alen","netid = " + wifiConfig.get(i).networkId + "status = " + wifiConfig.get(i).status);

                }

            }

        };
        return mRunable;
    }

    /**
     * Each run opens the database, seeds the auto-switch table once if needed, then applies the
     * same enabled, Wi-Fi-on and own-SSID checks as the screen-on receiver before starting
     * wifiProcess.
     */
    private void initTimer()
    {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {

            @Override
            public void run()
            {
                WiFiManager mwifiManager = new WiFiManager(mContext);

                switchDb = WiFiAutoSwitchDb.openWiFiAutoSiwtchDb();

                if (mwifiManager != null)
                {
                    // Seeding happens before the enabled check, so a first-time run stores the
                    // initial list and its on/off setting before that setting is read.
                    fristTimeInit(mwifiManager);
                }
                if (SharedPreferencesTool.readStrConfig("auto_switch_on_off", mContext).equals("1"))
                {
                    try
                    {
                        if (mwifiManager.getWifiStatus())
                        {
                            String myssid = SharedPreferencesTool.readStrConfig("mifissid", mContext);

                            if (mwifiManager != null && mwifiManager.getSSID().equals(myssid))
                            {
                                wifiProcess(mwifiManager);
                            }
                        }
                    }
                    catch (Exception exception)
                    {
                        // Any failure in this run, such as a null SSID from getSSID, is printed
                        // and swallowed, so the timer keeps firing every 10 seconds.
                        exception.printStackTrace();
                    }
                }
                else
                {
                    switchDb.delAllData("last_public_list");
                }
            }
        };
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; onCreate then
     * reschedules the timer.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return Service.START_STICKY;
    }

    /**
     * The receiver is unregistered and the timer stopped, but a result check already posted to the
     * handler can still run.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(receiver);
        closeTimer();
    }

    /**
     * Nulling both fields makes a second call do nothing.
     */
    private void closeTimer()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null)
        {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * The lock covers only creating and starting the thread. The scan and database work run on the
     * new thread outside it, so a timer run and a screen-on run can overlap.
     */
    private synchronized void wifiProcess(final WiFiManager oWifiManager)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    printlog("alen","thread start !");
                    oWifiManager.startScan();
                    scanResult = oWifiManager.getWifiList();
                    wifiConfig = oWifiManager.getWifiConfigList();

                    // Detects networks the user saved since the previous run. Example: last list
                    // holds "A" and "B" and the phone now has "A", "B" and "C", so C is added to
                    // "auto_switch" with bssid "0". When the last list is empty, as on the first
                    // run, nothing is added.
                    List<WiFiAutoSwitchItem> lastConfigWifiList = switchDb.getData("last_config_list");

                    if (lastConfigWifiList.size() != 0)
                    {
                        boolean mIsSame = false;
                        List<WiFiAutoSwitchItem> newWifiList = new ArrayList<WiFiAutoSwitchItem>();
                        for (WifiConfiguration currentWifi : wifiConfig)
                        {
                            mIsSame = false;
                            for (WiFiAutoSwitchItem lastWifi : lastConfigWifiList)
                            {
                                // Both sides still carry the quotes from WifiConfiguration.SSID,
                                // because the snapshot below stores them unstripped. Only the
                                // entries added to "auto_switch" are stripped.
                                if (currentWifi.SSID.equals(lastWifi.ssid))
                                {
                                    mIsSame = true;
                                    break;
                                }
                            }
                            if (!mIsSame)
                            {
                                WiFiAutoSwitchItem mNewWifi = new WiFiAutoSwitchItem();
                                mNewWifi.ssid = currentWifi.SSID.replace("\"", "");
                                mNewWifi.bssid = "0";
                                newWifiList.add(mNewWifi);
                            }
                        }
                        if (newWifiList.size() != 0)
                        {
                            switchDb.addData("auto_switch", newWifiList);
                        }
                        else
                        {
                            printlog("alen","newWifiList == null");
                        }
                    }
                    else
                    {
                        printlog("alen","read lastConfigWifiList == null");
                    }

                    // The saved-network snapshot is replaced on every run, so each new network is
                    // added to the auto-switch table only once.
                    switchDb.delAllData("last_config_list");

                    List<WiFiAutoSwitchItem> configList = new ArrayList<WiFiAutoSwitchItem>();

                    for (WifiConfiguration configWifi : wifiConfig)
                    {
                        WiFiAutoSwitchItem data = new WiFiAutoSwitchItem();
                        data.ssid = configWifi.SSID;
                        data.bssid = "0";
                        configList.add(data);
                    }
                    switchDb.addData("last_config_list", configList);

                    printlog("alen","configWifi has been saved lastconfigDb");

                    List<HashMap<String, Object>> ableConnwifi = oWifiManager.filterAbleConnWifi(wifiConfig, scanResult);
                    autoSwitchWifi = switchDb.getData("auto_switch");

                    // With an empty auto-switch table there is nothing to switch to, so the public
                    // snapshot is cleared and the run ends.
                    if (autoSwitchWifi.size() == 0)
                    {
                        printlog("alen","autoSwitchWifidb = null");

                        switchDb.delAllData("last_public_list");
                        return;
                    }

                    boolean equalFlag = false;

                    int mIndex = 0;
                    currentPublicList.clear();
                    // Keeps only the connectable networks whose SSID appears in the auto-switch
                    // table, copying their five fields.
                    for (HashMap<String, Object> ableConn : ableConnwifi)
                    {
                        equalFlag = false;
                        printlog("alen","come times = " + mIndex++);

                        for (WiFiAutoSwitchItem autoSwitch : autoSwitchWifi)
                        {
                            if (ableConn.get("ssid").equals(autoSwitch.ssid))
                            {
                                equalFlag = true;
                                break;
                            }
                        }
                        if (equalFlag)
                        {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("ssid", ableConn.get("ssid"));
                            map.put("bssid", ableConn.get("bssid"));
                            map.put("singnal", ableConn.get("singnal"));
                            map.put("encryption", ableConn.get("encryption"));
                            map.put("netid", ableConn.get("netid"));
                            currentPublicList.add(map);
                        }
                    }
                    // No candidate visible: the run ends here, and ten such runs in a row clear
                    // the snapshot. Any visible candidate resets the count.
                    if (currentPublicList.size() == 0)
                    {
                        ++currentComTimes;
                        if (currentComTimes == 10)
                        {
                            switchDb.delAllData("last_public_list");
                            currentComTimes = 0;
                        }
                        return;
                    }
                    else
                    {
                        currentComTimes = 0;
                    }

                    // Collects candidates not present in the stored snapshot, that is, networks
                    // that appeared since it was saved; only these can start a switch.
                    List<HashMap<String, Object>> List1 = new ArrayList<HashMap<String, Object>>();
                    List<WiFiAutoSwitchItem> mLastPublicList = switchDb.getData("last_public_list");
                    for (HashMap<String, Object> currentWifi : currentPublicList)
                    {
                        boolean findSame = false;
                        for (WiFiAutoSwitchItem lastWifi : mLastPublicList)
                        {
                            if (currentWifi.get("ssid").equals(lastWifi.ssid))
                            {
                                findSame = true;
                                break;
                            }
                        }
                        if (!findSame)// 没有找到
                        {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("ssid", currentWifi.get("ssid"));
                            map.put("singnal", currentWifi.get("singnal"));
                            map.put("encryption", currentWifi.get("encryption"));
                            map.put("bssid", currentWifi.get("bssid"));
                            map.put("netid", currentWifi.get("netid"));
                            List1.add(map);
                        }
                    }

                    // The snapshot grows or is refreshed at once, but shrinks only after ten
                    // consecutive smaller runs. Example: stored 3, visible 2 for ten runs, then it
                    // becomes those 2. A short dropout therefore does not make the same networks
                    // look new when they come back.
                    if ((currentPublicList.size() >= mLastPublicList.size()))
                    {
                        compareTimes = 0;
                        switchDb.delAllData("last_public_list");

                        List<WiFiAutoSwitchItem> tempList = new ArrayList<WiFiAutoSwitchItem>();
                        for (HashMap<String, Object> mData : currentPublicList)
                        {
                            WiFiAutoSwitchItem data = new WiFiAutoSwitchItem();
                            data.ssid = mData.get("ssid").toString();
                            data.encryption = mData.get("encryption").toString();
                            tempList.add(data);
                        }
                        switchDb.addData("last_public_list", tempList);

                    }
                    else
                    {
                        ++compareTimes;
                        if (compareTimes == 10)
                        {
                            compareTimes = 0;
                            switchDb.delAllData("last_public_list");

                            List<WiFiAutoSwitchItem> tempList = new ArrayList<WiFiAutoSwitchItem>();
                            for (HashMap<String, Object> mData : currentPublicList)
                            {
                                WiFiAutoSwitchItem data = new WiFiAutoSwitchItem();
                                data.ssid = mData.get("ssid").toString();
                                data.encryption = mData.get("encryption").toString();
                                tempList.add(data);
                            }
                            switchDb.addData("last_public_list", tempList);

                        }
                    }

                    // A switch needs at least one new candidate with signal magnitude of 70 or
                    // less. If all new ones are weaker, the snapshot is cleared, so the next run
                    // treats every visible candidate as new again.
                    if (List1.size() != 0)
                    {
                        List<HashMap<String, Object>> specifySignalList = getSpecifySignalLevelWifi(List1);

                        if (specifySignalList.size() == 0)
                        {
                            switchDb.delAllData("last_public_list");
                            return;
                        }

                    }
                    else
                    {
                        return;
                    }

                    HashMap<String, Object> strongWifiAble = new HashMap<String, Object>();

                    if (oWifiManager != null)
                    {
                        // The target is chosen from all visible auto-switch networks, not only the
                        // new ones, so a new network can trigger a switch to an older one with a
                        // stronger signal.
                        strongWifiAble = getStrongestWifi(oWifiManager, currentPublicList);
                        if(strongWifiAble == null)return;

                        String connId = strongWifiAble.get("netid").toString();

                        // No saved network id means there is nothing to connect to, so no request
                        // is sent.
                        if (connId.equals(""))
                        {
                            return;
                        }

                        // switchNotify is set to "1" only when the connect call reports success.
                        // The check 20,000 ms later sets it back to "0" in every branch that
                        // reaches a notification.
                        // The device is told the auto-switch list while the phone is still on its Wi-Fi.
                        StringBuilder ssidXml = new StringBuilder();
                        // Each SSID is escaped before being placed in its own <ssid> element, so
                        // characters such as < or & cannot break the document.
                        for (WiFiAutoSwitchItem autoSwitch : autoSwitchWifi)
                        {
                            ssidXml.append("<ssid>").append(ExIHuayuMiFi.escapeXml(autoSwitch.ssid)).append("</ssid>");
                        }
                        sendCloseAPRequest(ssidXml.toString());
                        // A netid that is not a number throws here, and the catch below ends the
                        // run without connecting.
                        if (oWifiManager.connNetWork(Integer.parseInt(connId)))
                        {
                            SharedPreferencesTool.writeStrConfig("switchNotify", "1", mContext);

                            if(handler == null)
                            {
                                handler = new Handler();
                            }
                            handler.postDelayed(refreshWiFiResult(strongWifiAble, oWifiManager), 20000);
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Linear SSID match against the map's "ssid" value; an empty list returns false.
     */
    Boolean isInNeverSwitchDb(List<WiFiAutoSwitchItem> neverWifiList, HashMap<String, Object> wifi)
    {
        for (WiFiAutoSwitchItem neverSwitch : neverWifiList)
        {
            if (neverSwitch.ssid.equals(wifi.get("ssid")))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same match as isInNeverSwitchDb, applied to the auto-switch list.
     */
    Boolean isInAutoSwitchDb(List<WiFiAutoSwitchItem> autoSwitchWifiList, HashMap<String, Object> wifi)
    {
        for (WiFiAutoSwitchItem autoSwitch : autoSwitchWifiList)
        {
            if (autoSwitch.ssid.equals(wifi.get("ssid")))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the entry with the smallest absolute signal, skipping the network the phone is on.
     * Example: -45 and -60 give 45 < 60, so -45 is chosen; ties keep the first. Values of
     * magnitude 100 or more never win, and null is returned when nothing qualifies.
     */
    HashMap<String, Object> getStrongestWifi(WiFiManager wifimanager, List<HashMap<String, Object>> ableConnList)
    {
        int tempSingnal = 100;
        HashMap<String, Object> strongestWifi = null;

        for (HashMap<String, Object> ableConnwifi : ableConnList)
        {
            if (!ableConnwifi.get("ssid").equals(wifimanager.getSSID().replace("\"", "")))
            {
                int wifiSingnal = Math.abs(Integer.parseInt(ableConnwifi.get("singnal").toString()));
                if (wifiSingnal < tempSingnal)
                {
                    tempSingnal = wifiSingnal;
                    strongestWifi = ableConnwifi;
                }
            }
        }
        return strongestWifi;
    }

    /**
     * Keeps entries whose signal magnitude is at most 70, copying the five fields into new maps.
     * Example: -70 is kept, -71 is dropped. Throws if a "singnal" value is not an integer.
     */
    List<HashMap<String, Object>> getSpecifySignalLevelWifi(List<HashMap<String, Object>> List1)
    {
        List<HashMap<String, Object>> specifyList = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> mWifi : List1)
        {
            if (Math.abs(Integer.parseInt(mWifi.get("singnal").toString())) <= 70)
            {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ssid", mWifi.get("ssid"));
                map.put("encryption", mWifi.get("encryption"));
                map.put("singnal", mWifi.get("singnal"));
                map.put("bssid", mWifi.get("bssid"));
                map.put("netid", mWifi.get("netid"));
                specifyList.add(map);
            }
        }
        return specifyList;
    }

    /**
     * Wraps the escaped <ssid> elements in an RGW wifilist document and posts it to the device's
     * CGI endpoint. The "closeApcmd" tag lets the listener match the response to this request.
     */
    public void sendCloseAPRequest(String ssidXml)
    {
        String dataXml = "<?xml version=\"1.0\" encoding=\"US-ASCII\"?>\n" + "<RGW>" + "<wifilist>" + ssidXml + "</wifilist>" + "</RGW>";

        String url = GlobalVar.HTTPUri + "xml_action.cgi?method=set&module=duster&file=auto_switch_ap_list";

        HttpSocket.httpPost(url, "closeApcmd", dataXml, Listener, 0);
    }

    /**
     * Handles replies to the post. When the reply's wifilist value is "0", "switchNotify" is set
     * to "1"; a failed request sets it to "0".
     */
    private HttpRequestListener Listener = new HttpRequestListener()
    {
        @Override
        public void requestFinished(HttpResponse response, String userAgent)
        {
            EntityAdapter entityAdapter = new EntityAdapter(response.getEntity());

            if (userAgent.equals("closeApcmd"))
            {
                String ssidXml = entityAdapter.toString();
                String nopassList = xmlParser.getString(ssidXml, "wifilist");

                if (nopassList.equals("0"))
                {
                    SharedPreferencesTool.writeStrConfig("switchNotify", "1", mContext);
                }
            }
        }

        @Override
        public void requestFailed(HttpResponse response, String userAgent)
        {
            EntityAdapter entityAdapter = new EntityAdapter(response.getEntity());

            if (userAgent.equals("closeApcmd"))
            {
                SharedPreferencesTool.writeStrConfig("switchNotify", "0", mContext);
                entityAdapter.toString();
            }
        }
    };

    /**
     * Seeds the auto-switch table only while the stored on/off value is -1 and Wi-Fi is on. It
     * stores the networks returned for the device's SSID, using "0" when no bssid is known, then
     * saves the setting as 1 so later runs skip this. It writes through switchDb, so it must be
     * called after the database is opened.
     */
    public void fristTimeInit(WiFiManager mWifiManager)
    {
        if (WiFiAutoSwitchRelative.getAutoSwitchOnOffValue(mContext) == -1 && mWifiManager.getWifiStatus())
        {
            mWifiManager.startScan();
            String mifiSsid = SharedPreferencesTool.readStrConfig("mifissid", mContext);
            List<HashMap<String, Object>> ableConWifiMap = mWifiManager.getConfigcationwifi(mWifiManager.getWifiConfigList(), mWifiManager.getWifiList(), mifiSsid);

            List<WiFiAutoSwitchItem> itemList = new ArrayList<WiFiAutoSwitchItem>();
            for (int i = 0; i < ableConWifiMap.size(); i++)
            {
                WiFiAutoSwitchItem data = new WiFiAutoSwitchItem();
                data.ssid = ableConWifiMap.get(i).get("ssid").toString();
                data.encryption = ableConWifiMap.get(i).get("encryption").toString();

                if (ableConWifiMap.get(i).get("bssid") != null)
                {
                    data.bssid = ableConWifiMap.get(i).get("bssid").toString();
                }
                else
                {
                    data.bssid = "0";
                }
                itemList.add(data);
            }

            switchDb.addData("auto_switch", itemList);
            WiFiAutoSwitchRelative.saveAutoSwitchOnOff(1, this);
        }
    }

    /**
     * Central switch for this service's debug logging; every message goes through logFlag.
     */
    private void printlog(String tag, String content)
    {
        if(logFlag)
        {
            Log.e(tag, content);
        }
    }
}
