package com.rallevia.wifihotspot2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rallevia.wifihotspot2.util.AppFlowStatistics;
import com.rallevia.wifihotspot2.util.Log;

/**
 * 存储用户应用流量: 离开MiFi或关机时, 把连着MiFi期间各应用用的流量记下
 */
public class UpdateApplicationFlowService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppFlowStatistics.getInstance().updateMiFiConnectStatus();
				Log.d("flowcollection", "UpdateApplicationFlowService end");
				UpdateApplicationFlowService.this.stopSelf();
			}
		}).start();
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
