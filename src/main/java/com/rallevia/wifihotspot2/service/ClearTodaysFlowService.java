package com.rallevia.wifihotspot2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rallevia.wifihotspot2.util.AppFlowInfoCollection;
import com.rallevia.wifihotspot2.util.AppFlowStatistics;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.fluxStatisticsClean;

/**
 * Clear Todays Flow
 */
public class ClearTodaysFlowService extends Service {

	/**
	 * All log lines use this tag, with PREFIX marking this service.
	 */
	private final String TAG="TodaysFlow";
	private final String PREFIX="ClearTodaysFlowService";

	public ClearTodaysFlowService() {
	}

	@Override
	public void onCreate() {
		Log.i(TAG, PREFIX + "Clear Todays Flow Service start");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, PREFIX + "Cleared");
		// Collection and clearing run off the main thread, then the service stops itself.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d("flowcollection", "ClearTodaysFlowService in");

				// 搜集数据，到数据文件
				AppFlowInfoCollection appFlowInfoCollect = new AppFlowInfoCollection(ClearTodaysFlowService.this);
				// Flow is collected into the data file before today's counters are cleared, so
				// today's usage is kept.
				appFlowInfoCollect.flowCollection();// 收集应用流量信息
				// clear todays flow
				AppFlowStatistics.getInstance().clearTodayFlow();
				// the monthly statistics window: kept from the first clear on; when it has run out
				// the table is emptied and the counters start again
				fluxStatisticsClean.saveStatisticsTime();
				fluxStatisticsClean.fluxCleanProcess();
				AppFlowStatistics.getInstance().updateFlowStatisticsInitValue();

				Log.d("flowcollection", "ClearTodaysFlowService end");
				ClearTodaysFlowService.this.stopSelf();

			}
		}).start();
		
		// Keeps the default start mode; the work is tied to this start, not to stickiness.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
