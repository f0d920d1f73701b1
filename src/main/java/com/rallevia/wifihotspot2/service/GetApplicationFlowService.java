package com.rallevia.wifihotspot2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rallevia.wifihotspot2.util.AppFlowStatistics;
import com.rallevia.wifihotspot2.util.Log;

/**
 * 连上MiFi时取应用流量初值, 同启动页: 更新MiFi连接状态, 连着MiFi时更新流量初值
 */
public class GetApplicationFlowService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppFlowStatistics statistics = AppFlowStatistics.getInstance();
				statistics.updateMiFiConnectStatus();
				if (statistics.isMiFiConnected()) {
					statistics.updateFlowStatisticsInitValue();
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
