/*
 * A background service that checks the battery every 600 seconds and posts a low-battery notice
 * when the device is not charging and is at or below 20 percent. The "supportSdk" preference picks
 * the path. With "2", charge and battery readings come straight from the SDK singleton. With any
 * other value, an HTTP battery request is sent and its reply is parsed in the listener. Both paths
 * end in LowBatteryNotification. It runs on its own thread, stays silent at night and within 7
 * hours of the hour stored under "NotifyTime", and opens the home or load page depending on
 * whether WiFiHotspotService is running. initListener runs before the timer is scheduled, because
 * a tick with a null listener does nothing.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFi;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.Hojy_Notify;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.http.EntityAdapter;
import com.rallevia.wifihotspot2.util.http.HttpRequestListener;
import com.rallevia.wifihotspot2.util.xml.XmlFactory;
import com.rallevia.wifihotspot2.util.xml.XmlParser;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;

public class LowBatteryNotifyService extends Service {

    /**
     * These flags are static, so they keep the last reading across ticks. When the SDK returns
     * null for a reading, the previous value is used in the decision.
     */
    private static boolean isCharge = false;
    private static boolean isLowBattery = false;
    private Context mContext;
    private ExIHuayuMiFiSDK mifiSdk;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private HttpRequestListener listener = null;
    private XmlParser xmlParser = XmlFactory.getDefaultParser();
    /**
     * Counts consecutive failed "battery_charge" requests. A successful reply resets it to 0.
     */
    private int FailIndex = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        this.mContext = this;
        initListener();
        initTimer();
        // The first tick comes after GlobalVar.TimerDelay, then one every 600 * 1000 ms, which is
        // 10 minutes.
        mTimer.schedule(mTimerTask, GlobalVar.TimerDelay, 600 * 1000);
    }

    private void initTimer() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                if (listener != null) {
                    Log.e("dev_a", "Notify定时器正在运行,该服务将在APP启动时关闭！");
                    getBatteryInfo(listener);
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed, so polling
        // resumes.
        return Service.START_STICKY;
    }

    private void getBatteryInfo(HttpRequestListener listener) {
        String sdkSupport = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
        // "2" is written by NetStatusMonitorProcess when the device reports support_sdk "1". Null
        // or any other value falls back to the HTTP request.
        if (sdkSupport != null && sdkSupport.equals("2")) {
            mifiSdk = ExIHuayuMiFiSDK.GetInstance();
            Log.e("dev_a", "start get charge info");
            ExIHuayuMiFiSDK.ChargeInfos chargeInfos = mifiSdk.exGetChargeInfos();
            if (chargeInfos != null) {
                // A state of 0 means not charging, and any other value means charging.
                if (chargeInfos.state == 0) {
                    isCharge = false;
                } else {
                    isCharge = true;
                }
            }
            ExIHuayuMiFiSDK.BatteryInfos batteryInfos = mifiSdk.exGetBatteryInfos();
            Log.e("dev_a", "start get bettery info");
            if (batteryInfos != null) {
                // The threshold is inclusive: power 20 is low, power 21 is not.
                if (batteryInfos.power <= 20) {
                    isLowBattery = true;
                } else {
                    isLowBattery = false;
                }
            }
            // Both conditions must hold. For example, power 15 with state 0 notifies, while power
            // 15 with a nonzero state does not.
            if (!isCharge && isLowBattery) {
                Log.e("dev_a", "start send notification for low battery");
                LowBatteryNotification();
            }
        } else {
            Log.e("dev_a", "send Battery request");
            // The reply comes back through requestFinished or requestFailed of the listener built
            // in initListener.
            ExIHuayuMiFi.sendBatteryRequest(listener);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        closeTimer();
    }

    /**
     * Both the timer and the task are cancelled, so no tick runs after the service is destroyed.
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

    private void initListener() {
        listener = new HttpRequestListener() {
            @Override
            public void requestFinished(HttpResponse response, String userAgent) {
                Log.i("dev_b", "请求成功，返回userAgent:" + userAgent);
                EntityAdapter adapter = new EntityAdapter(response.getEntity());

                // Only replies tagged "battery_charge" are parsed here. Other tags are ignored.
                if (userAgent.equals("battery_charge")) {
                    FailIndex = 0;
                    String batteryXml = adapter.toString();
                    if (batteryXml == null || batteryXml.equals(""))
                        return;
                    String battery_capacity = xmlParser.getString(batteryXml, "capacity");
                    // The default is 0xFF (255), so a missing or unparsable capacity never passes
                    // the "<= 20" test.
                    int capacity = 0xFF;
                    if (battery_capacity != null && !battery_capacity.equals("")) {
                        try {
                            capacity = Integer.parseInt(battery_capacity);
                        } catch (Exception e) {
                        }
                    }
                    String current_battery_status = xmlParser.getString(batteryXml, "charge/status");
                    // Status "1" means charging. A null status skips the notice. Any other value,
                    // "0" included, counts as not charging.
                    if (current_battery_status != null && !current_battery_status.equals("1")) {//未充电
                        if (capacity <= 20) {
                            LowBatteryNotification();
                        }
                    }
                }
            }

            @Override
            public void requestFailed(HttpResponse response, String userAgent) {
                Log.i("dev_b", "请求失败，返回userAgent:" + userAgent);

                // On the fourth failure in a row the count goes back to 0, and only a log line is
                // written.
                if (userAgent.equals("battery_charge")) {
                    if (FailIndex >= 3) {
                        Log.i("dev_b", "失败次数超过3次。发送广播通知Failed");
                        FailIndex = 0;
                    } else
                        FailIndex++;
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works when started.
        return null;
    }

    private void LowBatteryNotification() {
        // Preference reads and the running-service lookup happen on a fresh thread, off the timer
        // and HTTP callback threads. Any exception is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int currentTime = CommonMethods.GetCurrentTime();
                    // Hours 22 through 24 and 0 through 7, both ends included, are quiet hours.
                    // For example, hour 23 or hour 7 posts nothing.
                    if ((22 <= currentTime && currentTime <= 24) || (currentTime >= 0 && currentTime <= 7)) {
                        Log.d("dev_b", "current time point belong to (22-24) and (0-7)");
                    } else {
                        String preTime = SharedPreferencesTool.readStrConfig("NotifyTime", mContext);
                        // An empty stored hour means no notice has been recorded, so one is shown
                        // at once.
                        if (!preTime.equals("")) {
                            // The gap wraps past midnight: a notice at hour 20 blocks until 3.
                            if ((currentTime - Integer.parseInt(preTime) + 24) % 24 < 7) {
                                Log.d("dev_b", "The Last Time had Notified, Next Notify will start after 6 hours.");
                            } else {

                                // This is reached only after at least 7 hours have passed. For
                                // example, with a last notice at 9, hour 15 gives 6 and stays
                                // blocked, while hour 16 gives 7 and notifies.
                                if (isServiceExisted(mContext, "com.rallevia.wifihotspot2.middleControl.WiFiHotspotService")) {
                                    Hojy_Notify.showNotifyToHomePage(mContext.getResources().getString(R.string.charge_notify), mContext.getResources().getString(R.string.battery_low),
                                            3);
                                } else {
                                    Hojy_Notify.showNotifyToLoadPage(mContext.getResources().getString(R.string.charge_notify), mContext.getResources().getString(R.string.battery_low),
                                            3);
                                }
                                // The current hour is recorded, so the next 7-hour gap is measured
                                // from this notice.
                                SharedPreferencesTool.writeStrConfig("NotifyTime", String.valueOf(currentTime),
                                        mContext);
                            }
                        } else {

                            if (isServiceExisted(mContext, "com.rallevia.wifihotspot2.middleControl.WiFiHotspotService")) {
                                Hojy_Notify.showNotifyToHomePage(mContext.getResources().getString(R.string.charge_notify), mContext.getResources().getString(R.string.battery_low),
                                        3);
                            } else {
                                Hojy_Notify.showNotifyToLoadPage(mContext.getResources().getString(R.string.charge_notify), mContext.getResources().getString(R.string.battery_low),
                                        3);
                            }
                            SharedPreferencesTool.writeStrConfig("NotifyTime", String.valueOf(currentTime),
                                    mContext);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns true at the first running service whose class name equals className exactly. An
     * empty list gives false.
     */
    private boolean isServiceExisted(Context context, String className) {
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, not a limited count.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList.size() > 0) {
            for (int i = 0; i < serviceList.size(); i++) {
                ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
                ComponentName serviceName = serviceInfo.service;
                if (serviceName.getClassName().equals(className)) {
                    return true;
                }
            }
        }

        return result;
    }

}
