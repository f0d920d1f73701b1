package com.rallevia.wifihotspot2.util;

import android.content.Context;

import com.rallevia.wifihotspot2.AppExManager.ApplicationHojy;
import com.rallevia.wifihotspot2.data.FluxDb;
import com.rallevia.wifihotspot2.data.StatisticsItem;

import java.util.List;

/**
 * 应用流量统计: 记下手机是否连着MiFi, 连着时把各应用系统流量的增量记为MiFi流量(FluxDb)
 */
public class AppFlowStatistics {
	private static final String TAG = "flowcollection";
	private static AppFlowStatistics instance = null;

	private Context context = ApplicationHojy.getAppContext();
	private boolean mifiConnected = false;

	public static synchronized AppFlowStatistics getInstance() {
		if (instance == null) {
			instance = new AppFlowStatistics();
		}
		return instance;
	}

	public boolean isMiFiConnected() {
		return mifiConnected;
	}

	/**
	 * 更新mifi连接状态; 之前连着MiFi时, 先把到此在MiFi上用的流量记下
	 */
	public synchronized void updateMiFiConnectStatus() {
		boolean connected = CommonMethods.isWifi(context) && IsHojyMiFi_MAC.IsHojyMAC(context);
		if (mifiConnected) {
			calcMiFiFlow();
		}
		mifiConnected = connected;
		Log.d(TAG, "AppFlowStatistics mifi connected=" + mifiConnected);
	}

	/**
	 * 计算MiFi流量(同步): 上次记录以来各应用的系统流量增量记为MiFi流量
	 */
	public synchronized void calcMiFiFlow(){
    	FluxDb DB = FluxDb.openFluxDb();
    	List<StatisticsItem> oldinfolist = DB.getStatisticsTableData();
    	List<StatisticsItem> newinfolist = PackageHelper.getSysStatisticsInfo(context);//sdk调用系统获取的流量值
    	List<StatisticsItem> currentinfolist = PackageHelper.calcUsedFlux(newinfolist, oldinfolist);
    	if (DB.delStatisticsTableAllData()) {
    		Log.i("updateMiFIFlows","删除库表数据成功");
    		DB.addStatisticsTableData(currentinfolist);
    	}else
    		Log.i("updateMiFIFlows","删除库表数据失败");
    }

	/**
	 * 更新流量初值: 只记下各应用当前的系统流量, 之前不在MiFi上用的流量不计
	 */
	public synchronized void updateFlowStatisticsInitValue(){
    	FluxDb DB = FluxDb.openFluxDb();
    	List<StatisticsItem> oldinfolist = DB.getStatisticsTableData();
    	
    	List<StatisticsItem> newinfolist = PackageHelper.getSysStatisticsInfo(context);//sdk调用系统获取的流量值
    	
    	List<StatisticsItem> currentinfolist = PackageHelper.calcSysFlux(newinfolist, oldinfolist);
    	// The old rows are replaced only if deleting them succeeds. If the delete fails, the newly
    	// computed list is dropped.
    	if (DB.delStatisticsTableAllData()) {
			Log.v("updateSystemFlows","删除库表数据成功");
			DB.addStatisticsTableData(currentinfolist);
		}else
			Log.v("updateSystemFlows","删除库表数据失败");
    	
    }

	/**
	 * 清除今日流量: 今日的MiFi流量移到昨日, 今日归零
	 */
	public synchronized void clearTodayFlow() {
		if (mifiConnected) {
			calcMiFiFlow();
		}
		FluxDb db = FluxDb.openFluxDb();
		List<StatisticsItem> list = db.getStatisticsTableData();
		if (list == null) {
			Log.e(TAG, "AppFlowStatistics clearTodayFlow read fail");
			return;
		}
		for (StatisticsItem item : list) {
			item.yesterdayMifiFluxUsed = item.todaysMifiFluxUsed;
			item.todaysMifiFluxUsed = 0;
		}
		db.updateStatisticsTableByPkgName(list);
	}
}
