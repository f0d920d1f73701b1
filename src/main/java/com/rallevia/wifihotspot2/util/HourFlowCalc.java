package com.rallevia.wifihotspot2.util;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.rallevia.wifihotspot2.AppExManager.ApplicationHojy;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.HourFlowDb;
import com.rallevia.wifihotspot2.data.StatisticsItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @brief HourFlowCalc
 * 小时流量统计: 每个小时一张流量表(HourFlowDb, 表名 hourflow+小时, list_info 记录其时间 yyyyMMddHH),
 * 按应用累计本小时的热点流量、亮屏流量和黑屏流量; 每到整点由 ACTION_HOUR_FLOW 闹钟结算上一小时
 */
public class HourFlowCalc
{
    private static final String TAG = GlobalVar.HOUR_FLOW;
    private static HourFlowCalc instance = null;

    private Map<String, Long> lastFlow = null; // 上次结算时各应用的系统流量
    private String curTime = ""; // 当前小时 yyyyMMddHH
    private boolean isScreenOn = true; // 上次结算以来的屏幕状态

    public static synchronized HourFlowCalc getInstance()
    {
        if (instance == null)
        {
            instance = new HourFlowCalc();
        }
        return instance;
    }

    /**
     * 异步: 结算到当前时刻, 打开当前小时的流量表, 并设置下一个整点的闹钟
     */
    public void asyncSetHourFlowData()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                setHourFlowData();
            }
        }).start();
    }

    private synchronized void setHourFlowData()
    {
        Context context = ApplicationHojy.getAppContext();
        calcFlow(context);
        String time = new SimpleDateFormat("yyyyMMddHH", Locale.US).format(Calendar.getInstance().getTime());
        if (!time.equals(curTime))
        {
            openHourTable(time);
        }
        Calendar next = Calendar.getInstance();
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.HOUR_OF_DAY, 1);
        Log.d(TAG, "HourFlowCalc next alarm: " + next.getTime());
        AlarmHelper.setAlarmBroadcast(context, new Intent(GlobalVar.ACTION_HOUR_FLOW),
                next.getTimeInMillis(), AlarmManager.RTC_WAKEUP);
    }

    /**
     * 亮屏(true)或黑屏(false)时调用: 之前一段按相反的屏幕状态记入当前小时
     */
    public synchronized void calcScreenFlow(boolean screenOn)
    {
        calcFlow(ApplicationHojy.getAppContext());
        isScreenOn = screenOn;
    }

    // 表名
    private static String tableName(int index)
    {
        return GlobalVar.HOUR_FLOW + index;
    }

    // 每小时一张表, 按小时(0-23)循环使用; 同一索引的旧表是前一天的, 先删除
    private void openHourTable(String time)
    {
        HourFlowDb db = HourFlowDb.getInstance();
        int index = Integer.parseInt(time.substring(8));
        HourFlowDb.ListInfo old = null;
        for (HourFlowDb.ListInfo info : db.getListInfo())
        {
            if (info.tableIndex == index)
            {
                old = info;
            }
        }
        if ((old != null) && !time.equals(old.time))
        {
            db.delHourFlowTable(tableName(index));
            db.delListInfoByIndex(index);
            old = null;
        }
        db.createHourFlowTable(tableName(index));
        if (old == null)
        {
            db.insertListInfo(new HourFlowDb.ListInfo(index, time));
        }
        curTime = time;
        Log.d(TAG, "HourFlowCalc open table " + tableName(index) + " time=" + time);
    }

    // 把上次结算以来各应用的流量增量累加到当前小时的流量表
    private void calcFlow(Context context)
    {
        List<StatisticsItem> sysFlow = PackageHelper.getSysStatisticsInfo(context);
        Map<String, Long> newFlow = new HashMap<String, Long>();
        for (StatisticsItem item : sysFlow)
        {
            newFlow.put(item.packageName, item.sysFluxUsed);
        }
        if ((lastFlow != null) && !curTime.equals(""))
        {
            String table = tableName(Integer.parseInt(curTime.substring(8)));
            Map<String, HourFlowDb.HourFlowInfo> saved = new HashMap<String, HourFlowDb.HourFlowInfo>();
            for (HourFlowDb.HourFlowInfo info : HourFlowDb.getInstance().getHourFlowInfo(table))
            {
                saved.put(info.pkgName, info);
            }
            List<HourFlowDb.HourFlowInfo> changed = new ArrayList<HourFlowDb.HourFlowInfo>();
            for (StatisticsItem item : sysFlow)
            {
                Long last = lastFlow.get(item.packageName);
                // 新装应用或重启后计数归零时, 本次只记基准
                long diff = (last == null) ? 0 : item.sysFluxUsed - last;
                if (diff <= 0)
                {
                    continue;
                }
                HourFlowDb.HourFlowInfo info = saved.get(item.packageName);
                if (info == null)
                {
                    info = new HourFlowDb.HourFlowInfo(item.packageName, item.appName, 0, 0, 0);
                }
                if (GlobalVar.isMiFi)
                {
                    info.mifiFlow += diff;
                }
                if (isScreenOn)
                {
                    info.onScreenFlow += diff;
                }
                else
                {
                    info.offScreenFlow += diff;
                }
                changed.add(info);
            }
            HourFlowDb.getInstance().replaceHourFlowInfo(table, changed);
            Log.d(TAG, "HourFlowCalc " + table + " apps changed: " + changed.size());
        }
        lastFlow = newFlow;
    }
}
