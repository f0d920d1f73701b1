package com.rallevia.wifihotspot2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rallevia.wifihotspot2.util.HourFlowCalc;
import com.rallevia.wifihotspot2.util.Log;

/**
 * 小时流量闹钟(ACTION_HOUR_FLOW)到时: 结算上一小时的流量, 并设置下一个整点的闹钟
 */
public class HourCalcService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("hourflow", "HourCalcService in");
		HourFlowCalc.getInstance().asyncSetHourFlowData();
		stopSelf();
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
