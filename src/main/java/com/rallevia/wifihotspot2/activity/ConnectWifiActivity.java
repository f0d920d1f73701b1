/*
 * Screen asking the user to connect to Wi-Fi. It shows the current SSID when one is reported. The
 * button opens the system Wi-Fi settings and calls mActivityManager.exit. A back press shows a
 * toast, and a second one within 2 seconds calls mActivityManager.exit and finishes.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.util.mActivityManager;

public class ConnectWifiActivity extends Activity implements  View.OnClickListener{

	private Button setWlan_Btn = null;
	private TextView wifitv = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.connect_wifi);
		setWlan_Btn = (Button) findViewById(R.id.setnet_btn);
		wifitv = (TextView) findViewById(R.id.ssid);
		setWlan_Btn.setOnClickListener(this);
		mActivityManager.addActivity(this);
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// getSSID returns the name wrapped in double quotes, which are stripped for display.
		if (wifiInfo.getSSID() != null && !wifiInfo.getSSID().equals("")) {
			wifitv.setText(wifiInfo.getSSID().replace("\"", ""));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivityManager.removeActivity(this);
	}
	@Override
	public void onClick(View v) {
		int id =  v.getId();
		switch (id) {
		case R.id.setnet_btn:
			
			startActivity(new Intent(
					android.provider.Settings.ACTION_WIFI_SETTINGS));   
			mActivityManager.exit();
			finish();
			break;
		default:
			break;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	/**
	 * Window in milliseconds for the second back press; touchTime is when the last toast was
	 * shown.
	 */
	long waitTime = 2000;
	long touchTime = 0 ;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTime = System.currentTimeMillis();
			// touchTime starts at 0, so the first press always shows the toast. Pressing at t and
			// then at t+1500 exits; pressing at t+2500 shows the toast again and restarts the
			// window.
			if (currentTime - touchTime >= waitTime) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			}else {
				mActivityManager.exit();
				finish();
			}
			// The back key is consumed here, so the default back behavior never runs.
			return true;
		}  
		  return super.onKeyDown(keyCode, event);  
	}
}
