/*
 * Reads per-app network byte counts from PackageManager and TrafficStats for installed packages
 * that request the INTERNET permission, and turns successive snapshots into running hotspot
 * totals. The scanning methods build lists whose system count is an app's received plus sent bytes
 * since boot. calcUsedFlux, policyFlux and calcSysFlux pair a fresh list with a stored one by
 * package name to produce the next list. getTotalUsedFlux, unifySystemFlux and getTopFlux sum or
 * filter such a list, and the last two methods report device-wide mobile and non-mobile byte
 * totals as decimal strings. No state is kept between calls.
 */
package com.rallevia.wifihotspot2.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;

import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.data.StatisticsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members, so callers never need an instance.
 */
public class PackageHelper {
    private static final String TAG = "PackageHelper";
    /**
     * This package and the older one are both left out of the StatisticsItem scans, so the app's
     * own traffic is not counted.
     */
    public static final String SELF_APP_PACKAGE_NAME = "com.rallevia.wifihotspot2";
    public static final String SELF_OLD_APP_PACKAGE_NAME = "com.rallevia.wifihotspot";
    /*
     * 获取已安装且申请了网络权限的应用列表
     */
    public static List<AppInfo> getInternetAppInfos(Context mContext)
    {
        // The list is filled in PackageManager's package order; it stays empty when no package
        // requests INTERNET.
        List<AppInfo> mlistAppInfo = new ArrayList<AppInfo>();

        PackageManager pm=mContext.getPackageManager();// 获得PackageManager对象
        //Return a List of all packages that are installed on the
        // device.
        List<PackageInfo> packinfos=pm.getInstalledPackages(
                PackageManager.GET_PERMISSIONS| PackageManager.GET_UNINSTALLED_PACKAGES); //通过调用此方法可以获取到手机安装的所有软件(应用程序)：
        // requestedPermissions is only filled because GET_PERMISSIONS is set;
        // GET_UNINSTALLED_PACKAGES also lists packages that were removed with their data kept.
        for(PackageInfo packinfo:packinfos)
        {
            String[] permissions=packinfo.requestedPermissions;
            // requestedPermissions is null for a package that asks for no permissions, so such
            // packages are skipped rather than dereferenced.
            if(permissions!=null)
            {
                for(String permission:permissions){
                    if(permission.equals(Manifest.permission.INTERNET))
                    {
                        ApplicationInfo appinfo=packinfo.applicationInfo;//通过调用此方法可以获取到应用程序包的
                        // 详细信息(如图标，名称等)
                        String appname=appinfo.loadLabel(pm).toString();//用户可识别的应用程序名
                        String packagename=appinfo.packageName;
                        // Masking keeps only the FLAG_SYSTEM bit, so level is 1 for a system app
                        // and 0 otherwise.
                        int level=appinfo.flags&ApplicationInfo.FLAG_SYSTEM;
                        int uid=appinfo.uid;
                        Drawable icon=pm.getApplicationIcon(appinfo);//得到该应用程序的图标
                        // These counters run from boot, and TrafficStats returns UNSUPPORTED (-1)
                        // for a counter it cannot read; that value is stored here unchanged.
                        long inTraffic = TrafficStats.getUidRxBytes(uid);
                        long outTraffic = TrafficStats.getUidTxBytes(uid);
                        System.out.println( "appname=="
                                +appname);
                        System.out.println("packageName=="
                                +packagename);
                        System.out.println("uid=="+
                                uid);
                        System.out.println("inTraffic=="+inTraffic);
                        System.out.println("outTraffic=="+outTraffic);
                        System.out.println("icon=="+icon);
                        System.out.println("level=="+level);

                        AppInfo app = new AppInfo();
                        app.setAppIcon(icon);
                        app.setAppName(appname);
                        app.setAppUid(uid);
                        app.setInTraffic(inTraffic);
                        app.setOutTraffic(outTraffic);
                        app.setPkgName(packagename);
                        app.setAppLevel(level);

                        mlistAppInfo.add(app);

                    }
                }
            }
        }

        return mlistAppInfo;
    }
    /*
     * 根据包名获取应用图标，找不到时返回null
     */
    public static Drawable getAppIcon(Context mContext, String packname)
    {
        // Stays null when the package is not installed, because NameNotFoundException is caught
        // and only printed.
        Drawable icon = null;

        PackageManager pm=mContext.getPackageManager();// 获得PackageManager对象
        try {
            //根据包名得到包的信息
            ApplicationInfo appinfo = pm.getApplicationInfo(packname, 0);
            //得到应用程序的图标
            icon = appinfo.loadIcon(pm);

        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }



        return icon;
    }
    /*
     * 获取各联网应用的系统流量统计
     */
    public static List<StatisticsItem> getSysStatisticsInfo(Context mContext)
    {
        // Runs the same scan as getInternetAppInfos but builds StatisticsItem rows without icons.
        List<StatisticsItem> listData = new ArrayList<StatisticsItem>();
        PackageManager pm=mContext.getPackageManager();// 获得PackageManager对象
        //Return a List of all packages that are installed on the
        // device.
        List<PackageInfo> packinfos=pm.getInstalledPackages(
                PackageManager.GET_PERMISSIONS| PackageManager.GET_UNINSTALLED_PACKAGES); //通过调用此方法可以获取到手机安装的所有软件(应用程序)：
        for(PackageInfo packinfo:packinfos)
        {
            String[] permissions=packinfo.requestedPermissions;
            if(permissions!=null)
            {
                for(String permission:permissions){
                    if(permission.equals(Manifest.permission.INTERNET))
                    {
                        ApplicationInfo appinfo=packinfo.applicationInfo;//通过调用此方法可以获取到应用程序包的
                        // 详细信息(如图标，名称等)
                        String appname=appinfo.loadLabel(pm).toString();//用户可识别的应用程序名
                        String packagename=appinfo.packageName;
                        int level=appinfo.flags&ApplicationInfo.FLAG_SYSTEM;
                        int uid=appinfo.uid;
                        long inTraffic = TrafficStats.getUidRxBytes(uid);
                        long outTraffic = TrafficStats.getUidTxBytes(uid);
                        // The combined count is not clamped, so two UNSUPPORTED counters give -2
                        // here.
                        long sysUsedFlux = inTraffic+outTraffic;
                        Log.i(TAG, "uid=" + uid);
                        Log.i(TAG, "packageName=" + packagename);
                        Log.i(TAG, "appname=" + appname);
                        Log.i(TAG, "inTraffic=" + inTraffic);
                        Log.i(TAG, "outTraffic=" + outTraffic);
                        Log.i(TAG, "sysUsedFlux=" + sysUsedFlux);
                        Log.i(TAG, "level=" + level);
                        //不将自己统计进去
                        if(packagename.equals(SELF_APP_PACKAGE_NAME) || packagename.equals(SELF_OLD_APP_PACKAGE_NAME))
                        {
                            // continue only moves on to the next permission string. The
                            // own-package test runs after the log lines, so these packages are
                            // still logged but never added.
                            continue;
                        }
                        // Each qualifying package adds one row with its uid, names, combined count
                        // and level; the -1 arguments fill the remaining constructor slots.
                        listData.add(new StatisticsItem(uid, packagename, appname,
                                -1, sysUsedFlux, -1, -1, level));

                    }
                }
            }
        }

        return listData;

    }
    /**
     * 获取设备上流量不为零的应用信息
     * @param mContext 上下文
     * @return List<StatisticsItem>
     */
    public static List<StatisticsItem> getSysStatisticsInfoNotZero(Context mContext)
    {
        // Differs from getSysStatisticsInfo only in the size test on the combined count.
        List<StatisticsItem> listData = new ArrayList<StatisticsItem>();
        PackageManager pm = mContext.getPackageManager();  // 获得PackageManager对象
        List<PackageInfo> packinfos=pm.getInstalledPackages(
                PackageManager.GET_PERMISSIONS| PackageManager.GET_UNINSTALLED_PACKAGES); //通过调用此方法可以获取到手机安装的所有软件(应用程序)：
        for(PackageInfo packinfo : packinfos) {
            String[] permissions = packinfo.requestedPermissions;
            if(permissions != null) {
                for(String permission:permissions) {
                    if(permission.equals(Manifest.permission.INTERNET)) {
                        ApplicationInfo appinfo = packinfo.applicationInfo;//通过调用此方法可以获取到应用程序包的
                        // 详细信息(如图标，名称等)
                        String appname = appinfo.loadLabel(pm).toString(); // 用户可识别的应用程序名
                        String packagename = appinfo.packageName; // 应用包名
                        int level = appinfo.flags & ApplicationInfo.FLAG_SYSTEM; // 判断是否是系统APP
                        int uid = appinfo.uid;
                        long inTraffic = TrafficStats.getUidRxBytes(uid);  // 接收流量
                        long outTraffic = TrafficStats.getUidTxBytes(uid); // 发送流量
                        long sysUsedFlux = inTraffic + outTraffic;
                        // The test is strict, so a package whose combined count equals
                        // GlobalVar.comonDateValue is dropped, along with its log lines.
                        if(sysUsedFlux > GlobalVar.comonDateValue) {
                            Log.i(TAG, "uid="+uid);
                            Log.i(TAG, "packageName="+packagename);
                            Log.i(TAG, "appname="+appname);
                            Log.i(TAG, "inTraffic="+inTraffic);
                            Log.i(TAG, "outTraffic="+outTraffic);
                            Log.i(TAG, "sysUsedFlux="+sysUsedFlux);
                            Log.i(TAG, "level="+level);

                            //不将自己统计进去
                            if(packagename.equals(SELF_APP_PACKAGE_NAME) || packagename.equals(SELF_OLD_APP_PACKAGE_NAME)) {
                                continue;
                            }
                            listData.add(new StatisticsItem(uid, packagename, appname,
                                    -1, sysUsedFlux, -1, -1, level));
                        }
                    }
                }
            }
        }
        return listData;
    }
    /**
     * 计算包含wifi热点流量的总流量
     *
     * @param newInfo
     * @param oldInfo
     * @return  List<StatisticsItem>
     */
    public static List<StatisticsItem> calcUsedFlux(List<StatisticsItem> newInfo,
                                                    List<StatisticsItem> oldInfo)
    {
        // Returns null rather than an empty list when either input is null. Otherwise there is one
        // row per newInfo entry, in newInfo order, and old rows with no new counterpart are
        // dropped.
        List<StatisticsItem> listData;
        if((newInfo == null) || (oldInfo == null))
        {
            Log.e(TAG, "input data is null");
            return null;
        }
        listData = new ArrayList<StatisticsItem>();
        for (int i = 0; i < newInfo.size(); i++) {
            // Starts from a copy of the new row, so a row with no old match keeps the new row's
            // other fields.
            StatisticsItem itemData = new StatisticsItem(newInfo.get(i));
            int j = 0;
            // Linear search by package name that uses the first old row with the same name; the
            // cost grows with the product of the two list sizes.
            for ( ; j < oldInfo.size(); j++) {
                if( !newInfo.get(i).packageName.equals(oldInfo.get(j).packageName)) {
                    continue;
                }

                long diffFlux = newInfo.get(i).sysFluxUsed - oldInfo.get(j).sysFluxUsed;

                // A zero delta means the system counter did not grow, and a negative one means it
                // was reset by a reboot. After a reset the new counter, counted since the reset, is
                // added to the stored totals, so a reset never lowers them. For example, old sys
                // 500 with mifi 200 and new sys 800 gives mifi 500.
                // After a reboot, new sys 100 gives mifi 300.
                if (diffFlux > 0) {
                    itemData.mifiFluxUsed = oldInfo.get(j).mifiFluxUsed +
                            diffFlux;
                    // 今日wifi流量 = 原今日流量 + 系统流量增量
                    itemData.todaysMifiFluxUsed = oldInfo.get(j).todaysMifiFluxUsed
                            + diffFlux;
                }
                else {
                    // Covers a zero delta and a drop to a counter of 0 or below, which both add
                    // nothing: old sys 500 and new sys 0 leaves mifi as it was.
                    long resetFlux = (diffFlux < 0 && newInfo.get(i).sysFluxUsed > 0)
                            ? newInfo.get(i).sysFluxUsed : 0;
                    itemData.mifiFluxUsed = oldInfo.get(j).mifiFluxUsed + resetFlux;
                    itemData.todaysMifiFluxUsed = oldInfo.get(j).todaysMifiFluxUsed + resetFlux;
                }
                // Yesterday's count is carried over unchanged, and the stored system count moves
                // to the new reading, which becomes the next call's baseline.
                itemData.yesterdayMifiFluxUsed = oldInfo.get(j).yesterdayMifiFluxUsed;
                itemData.sysFluxUsed = newInfo.get(i).sysFluxUsed;
                break;
            }
            // j reaches the size only when no old row matched. The whole current count is then
            // taken as hotspot use, so new sys 300 gives mifi 300 and today 300, while yesterday
            // stays as copied from the new row.
            if (j >= oldInfo.size()) {
                itemData.mifiFluxUsed = newInfo.get(i).sysFluxUsed;
                itemData.todaysMifiFluxUsed = newInfo.get(i).sysFluxUsed;
            }
            listData.add(itemData);
        }

        return listData;
    }

    /**
     * 只保留增量不小于阈值的条目，其流量记为本次增量
     */
    public static List<StatisticsItem> policyFlux(List<StatisticsItem> newInfo,
                                                  List<StatisticsItem> oldInfo)
    {
        // Null input yields null. Otherwise only matched rows whose growth reaches the threshold
        // are returned, so the list can be shorter than newInfo.
        List<StatisticsItem> listData;
        if ((newInfo == null) || (oldInfo == null)) {
            Log.e(TAG, "input data is null");
            return null;
        }
        listData = new ArrayList<StatisticsItem>();
        for (int i = 0; i < newInfo.size(); i++) {
            StatisticsItem itemData = new StatisticsItem(newInfo.get(i));
            long diffFlux;
            int j = 0;
            // A new row with no old row of the same name is never added.
            for (; j < oldInfo.size(); j++) {
                if( !newInfo.get(i).packageName.equals
                        (oldInfo.get(j).packageName)) {
                    continue;
                }
                diffFlux = newInfo.get(i).sysFluxUsed -
                        oldInfo.get(j).sysFluxUsed;
                // The hotspot and today counts are set to this call's growth alone, not added to
                // the old totals. Old sys 1000 and new sys 1500 give 500 in both, provided 500 is
                // at least GlobalVar.comonDateValue.
                if (diffFlux >= GlobalVar.comonDateValue) {
                    itemData.mifiFluxUsed = diffFlux;
                    itemData.todaysMifiFluxUsed = diffFlux;

                    listData.add(itemData);
                }
                Log.i("111", "888888888");
                break;
            }
        }
        return listData;
    }

    /**
     * 沿用旧数据中的wifi流量，只更新系统流量
     * @param newInfo
     * @param oldInfo
     * @return List<StatisticsItem>
     */
    public static List<StatisticsItem> calcSysFlux(List<StatisticsItem> newInfo,
                                                   List<StatisticsItem> oldInfo)
    {
        // Null input yields null; otherwise there is one row per newInfo entry, in order.
        List<StatisticsItem> listData;
        if ((newInfo == null) || (oldInfo == null)) {
            Log.e(TAG, "input data is null");
            return null;
        }
        listData = new ArrayList<StatisticsItem>();
        for (int i = 0; i < newInfo.size(); i++)
        {
            StatisticsItem itemData = new StatisticsItem(newInfo.get(i));
            int j = 0;
            for (; j < oldInfo.size(); j++) {
                if( !newInfo.get(i).packageName.equals
                        (oldInfo.get(j).packageName)) {
                    continue;
                }
                // A matched row keeps the stored hotspot, today and yesterday counts and takes
                // only the new system count, so no traffic is credited on this call. An unmatched
                // row keeps whatever its copy of the new row holds.
                itemData.mifiFluxUsed = oldInfo.get(j).mifiFluxUsed;
                itemData.todaysMifiFluxUsed = oldInfo.get(j).todaysMifiFluxUsed;
                itemData.yesterdayMifiFluxUsed = oldInfo.get(j).yesterdayMifiFluxUsed;
                itemData.sysFluxUsed = newInfo.get(i).sysFluxUsed;
                break;
            }
            listData.add(itemData);

        }
        return listData;
    }

    /**
     * Result holder for getTotalUsedFlux; both sums start at 0.
     */
    public static class SumFlowInfo
    {
        public long mifiTodayUsed = 0;
        public long mifiHistoryUsed = 0;
    }

    /**
     * 汇总所有应用的历史和今日wifi热点流量
     * @param listData
     * @return
     */
    public static SumFlowInfo getTotalUsedFlux(List<StatisticsItem> listData)
    {
        // A null list gives both sums as 0.
        SumFlowInfo flowInfo = new SumFlowInfo();
        if (listData != null) {
            for (int i = 0; i < listData.size(); i++) {
                // A row counts only when its hotspot total is positive, and its today count is
                // then added too. Rows with mifi 300/today 100 and mifi 0/today 50 give history
                // 300 and today 100.
                if (listData.get(i).mifiFluxUsed > 0) {
                    flowInfo.mifiHistoryUsed += listData.get(i).mifiFluxUsed;
                    flowInfo.mifiTodayUsed += listData.get(i).todaysMifiFluxUsed;
                }
            }
        }
        return flowInfo;
    }
    /**
     *  统一系统产生的流量到Android系统
     * @param listData
     * @return
     */
    public static List<StatisticsItem> unifySystemFlux(List<StatisticsItem> listData)
    {
        List<StatisticsItem> resultList;

        // A null or empty list is returned as the same reference, not as a new list.
        if (listData == null || listData.size() == 0) {
            return listData;
        }
        resultList = new ArrayList<StatisticsItem>();

        // Synthetic row under uid 0 that collects the hotspot, system and today counts of every
        // system-uid row; yesterday counts are not summed into it.
        StatisticsItem systemItem = new StatisticsItem(0, "com.android", "Android操作系统",
                0, 0, 0, 0, 1);

        for (int i = 0; i < listData.size(); i++) {
            StatisticsItem tempItem = listData.get(i);

            // Non-system rows are added as the same objects, in their original order.
            if (isSysApp(tempItem)) {
                systemItem.mifiFluxUsed += tempItem.mifiFluxUsed;
                systemItem.sysFluxUsed += tempItem.sysFluxUsed;
                systemItem.todaysMifiFluxUsed +=tempItem.todaysMifiFluxUsed;
                Log.d(TAG, "mifiused="+systemItem.mifiFluxUsed);
                Log.d(TAG, "sysFluxUsed="+systemItem.sysFluxUsed);
                Log.d(TAG, "todaysMifiFluxUsed="+systemItem.todaysMifiFluxUsed);
            }
            else {
                resultList.add(tempItem);
            }
        }
        //其使用流量不能为空
        if (systemItem.mifiFluxUsed > 0) {
            resultList.add(systemItem);
        }

        return resultList;
    }

    public static boolean isSysApp(StatisticsItem item)
    {
        // Android gives installed apps uids from 10000 upward, so any lower uid belongs to the
        // system.
        return (item.appUid < 10000);
    }

    /**
     * 复制流量列表；未开启应用联网控制时只保留有流量的条目
     * @param listData
     * @return
     */
    public static List<StatisticsItem> getTopFlux(List<StatisticsItem> listData)
    {
        // A null list gives null; otherwise the result is a new list of copy-constructed rows.
        if (listData == null){
            return null;
        }
        List<StatisticsItem> listRetData = new ArrayList<StatisticsItem>();

        // With both switches on, every row is kept, including zero-traffic ones. Otherwise only
        // rows with a positive hotspot count are kept, in their original order.
        if (Macro_Support.App_Net_Switch && FuncSupport.mApp_control) {
            for (int i = 0; i < listData.size(); i++) {
                StatisticsItem itemData = new StatisticsItem(listData.get(i));
                listRetData.add(itemData);
            }
        }
        else {
            int i;
            for (i = 0; i < listData.size(); i++) {
                if (listData.get(i).mifiFluxUsed > 0) {
                    StatisticsItem itemData = new StatisticsItem(listData.get(i));
                    listRetData.add(itemData);
                }
            }
        }

        return listRetData;
    }
    /*
     * 获取各联网应用的总流量，用于上报服务器
     */
    public static List<AppInfoSendServer.AppFluxInfo> getSysAppFluxInfo(Context mContext)
    {
        // Unlike the StatisticsItem scans, this one keeps the app's own packages.
        List<AppInfoSendServer.AppFluxInfo> listData = new ArrayList<AppInfoSendServer.AppFluxInfo>();
        PackageManager pm=mContext.getPackageManager();// 获得PackageManager对象
        //Return a List of all packages that are installed on the
        // device.
        List<PackageInfo> packinfos=pm.getInstalledPackages(
                PackageManager.GET_PERMISSIONS| PackageManager.GET_UNINSTALLED_PACKAGES); //通过调用此方法可以获取到手机安装的所有软件(应用程序)：
        for(PackageInfo packinfo:packinfos)
        {
            String[] permissions=packinfo.requestedPermissions;
            if(permissions!=null)
            {
                for(String permission:permissions){
                    if(permission.equals(Manifest.permission.INTERNET))
                    {
                        ApplicationInfo appinfo=packinfo.applicationInfo;//通过调用此方法可以获取到应用程序包的
                        // 详细信息(如图标，名称等)
                        String appname=appinfo.loadLabel(pm).toString();//用户可识别的应用程序名
                        String packagename=appinfo.packageName;
                        int uid=appinfo.uid;

                        long sysFluxUsed;
                        long inTraffic = TrafficStats.getUidRxBytes(uid);

                        long outTraffic = TrafficStats.getUidTxBytes(uid);

                        sysFluxUsed = inTraffic+outTraffic;
                        // Unreadable counters come back as UNSUPPORTED (-1), so the sum can be -2;
                        // it is reported as 0.
                        if(sysFluxUsed<0) sysFluxUsed=0;
                        String sFlux ="";
                        try     //取总流量
                        {
                            sFlux=Long.toString(sysFluxUsed);
                        }
                        catch (Exception ex) {
                            sFlux ="0";
                            ex.printStackTrace();
                        }

                        listData.add(new AppInfoSendServer.AppFluxInfo(packagename, appname,
                                sFlux));
                        // break stops reading permission strings once the package is added, so
                        // each package gives at most one entry.
                        break;

                    }
                }
            }
        }

        return listData;

    }

    public static String getTotalMobileFlux()
    {
        // Sums the bytes received and sent on mobile interfaces since boot and clamps a negative
        // sum to 0; "0" is also returned if anything throws.
        String totalMobileFlux ="0";
        try {
            long sysFluxUsed;
            long inTraffic = TrafficStats.getMobileRxBytes();

            long outTraffic = TrafficStats.getMobileTxBytes();

            sysFluxUsed = inTraffic+outTraffic;
            if(sysFluxUsed<0) sysFluxUsed=0;

            totalMobileFlux = Long.toString(sysFluxUsed);
        } catch (Exception e) {
            totalMobileFlux = "0";
            e.printStackTrace();
        }
        return totalMobileFlux;
    }

    public static String getTotalWifiFlux()
    {
        String totalWifiFlux ="0";
        try {
            long sysFluxUsed;
            // Each total is clamped before the subtraction. Total 5000 and mobile 2000 give
            // "3000"; if the mobile counters are unsupported, their -2 sum becomes 0 and the whole
            // total is reported.
            long mobileInTraffic = TrafficStats.getMobileRxBytes();
            long mobileOutTraffic = TrafficStats.getMobileTxBytes();
            long mobileTraffic = mobileInTraffic + mobileOutTraffic;
            if(mobileTraffic<0) mobileTraffic=0;

            long inTraffic = TrafficStats.getTotalRxBytes();
            long outTraffic = TrafficStats.getTotalTxBytes();
            long totalTraffic = inTraffic+outTraffic;
            if(totalTraffic<0) totalTraffic=0;

            // 总流量减去移动网络流量即为wifi流量
            sysFluxUsed = totalTraffic-mobileTraffic;
            // Covers mobile exceeding total: for example, total clamped from -2 to 0 with mobile
            // 2000 gives -2000, which is reported as 0.
            if(sysFluxUsed<0) sysFluxUsed=0;

            totalWifiFlux = Long.toString(sysFluxUsed);
        } catch (Exception e) {
            totalWifiFlux = "0";
            e.printStackTrace();
        }
        return totalWifiFlux;
    }

}
