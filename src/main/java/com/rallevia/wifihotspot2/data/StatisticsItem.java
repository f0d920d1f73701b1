/*
 * Holds one app's traffic figures for the history statistics in public fields, filled either from
 * explicit values or by copying another item.
 */
package com.rallevia.wifihotspot2.data;

/**
 * 流量历史统计项
 */
public class StatisticsItem {
    /**
     * 应用程序的uid<br>
     * 用于查询应用程序对应于wifi设备使用的流量<br>
     * 注：有的应用程序是由多个程序组成，但是它们的优先级是相同的。使用同一个uid
     */
    public int appUid;
    /**
     * 应用程序包名
     */
    public String packageName;
    /**
     * 应用程序名称
     */
    public String appName;

    /**
     * 此应用程序wifi(mifi)设备使用的流量（总共）
     */
    public long mifiFluxUsed;
    /**
     * 此应用程序手机网使用的流量（总共）
     */
    public long sysFluxUsed;
    /**
     * 此应用程序wifi(mifi)设备使用的流量（今天总共）
     */
    public long todaysMifiFluxUsed;
    /**
     * 此应用程序wifi设备使用的流量（昨天总共）
     */
    public long yesterdayMifiFluxUsed ;

    /**
     * 应用程序优先级<br>
     * 0：表示程序为系统程序
     */
    public int applevel;


    public StatisticsItem(int uid,
            String pkgName,
            String nameApp,
            long mifiFlux,
            long sysFlux,
            long todaysFlow,
            long yseterdayFlux,
            int level){
        // Arguments map one to one onto the fields in declaration order, with no validation or
        // unit conversion.
        appUid = uid;
        packageName = pkgName;
        appName = nameApp;
        mifiFluxUsed = mifiFlux;
        sysFluxUsed = sysFlux;
        todaysMifiFluxUsed = todaysFlow;
        yesterdayMifiFluxUsed = yseterdayFlux;
        applevel = level;
    }

    public StatisticsItem(StatisticsItem data){
        // A null source leaves every field at its default, 0 or null, instead of throwing.
        if(data != null){
            // Only primitives and String references are copied, so the copy shares no mutable
            // state with the source.
            appUid =  data.appUid;
            packageName = data.packageName;
            appName = data.appName;
            mifiFluxUsed = data.mifiFluxUsed;
            sysFluxUsed = data.sysFluxUsed;
            todaysMifiFluxUsed = data.todaysMifiFluxUsed;
            yesterdayMifiFluxUsed = data.yesterdayMifiFluxUsed;
            applevel = data.applevel;
        }
    }
}
