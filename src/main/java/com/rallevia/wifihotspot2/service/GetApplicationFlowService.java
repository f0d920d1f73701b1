package com.rallevia.wifihotspot2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rallevia.wifihotspot2.util.AppFlowStatistics;
import com.rallevia.wifihotspot2.util.Log;

/**
 * 连上MiFi时取应用流量初值: 刚连上时只记下各应用当前的系统流量, 已连着时把增量记为MiFi流量
 */
public class GetApplicationFlowService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppFlowStatistics statistics = AppFlowStatistics.getInstance();
				boolean wasConnected = statistics.isMiFiConnected();
				statistics.updateMiFiConnectStatus();
				if (statistics.isMiFiConnected()) {
					if (wasConnected) {
						statistics.calcMiFiFlow();
					} else {
						statistics.updateFlowStatisticsInitValue();
					}
				}
				Log.d("flowcollection", "GetApplicationFlowService end");
				GetApplicationFlowService.this.stopSelf();
			}
		}).start();
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
