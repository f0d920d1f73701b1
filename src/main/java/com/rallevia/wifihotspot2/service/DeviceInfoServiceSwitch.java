package com.rallevia.wifihotspot2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.middleControl.WiFiHotspotServiceSDK;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.RequestListener;

/**
 * 设备查询切换: asks the device for its support list and starts the device query that fits it,
 * the SDK service or the HTTP one, as the launcher does; then stops itself.
 */
public class DeviceInfoServiceSwitch extends Service {

	private FuncSupport funcSupport;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		funcSupport = new FuncSupport(this, new RequestListener() {
			@Override
			public void requestSuccess(String content) {
				if (funcSupport.isNewSdkVersion(content)) {
					Hojy_Intent.stopService(DeviceInfoServiceSwitch.this, HojyGetDeviceInfo.class);
					Hojy_Intent.startService(DeviceInfoServiceSwitch.this, WiFiHotspotServiceSDK.class);
				} else {
					Hojy_Intent.stopService(DeviceInfoServiceSwitch.this, WiFiHotspotServiceSDK.class);
					Hojy_Intent.startService(DeviceInfoServiceSwitch.this, HojyGetDeviceInfo.class);
				}
				stopSelf();
			}

			@Override
			public void requestFail() {
				stopSelf();
			}
		});
		return START_NOT_STICKY;
	}
}
