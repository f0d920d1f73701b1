package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.mActivityManager;
import com.rallevia.wifihotspot2.views.MiFiUserSetView;
import com.umeng.analytics.MobclickAgent;

/**
 * 更多-WiFi名称和密码: 设置页的 MiFiUserSetView(修改名称和密码, 设备屏幕是否显示), 设备回复后刷新
 */
public class SsidAndPasswordActivity extends Activity {

	private MiFiUserSetView musview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ssid_password);
		mActivityManager.addActivity(this);
		musview = (MiFiUserSetView) findViewById(R.id.mifi_user_set);
		findViewById(R.id.ssid_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_SSID_Password);
		filter.addAction(GlobalVar.Action_MIFI_SSID_STATUS);
		registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			musview.updata();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		mActivityManager.removeActivity(this);
		super.onDestroy();
	}
}
