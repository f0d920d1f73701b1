package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.middleControl.WiFiHotManager;
import com.rallevia.wifihotspot2.util.CustomWaitDialog;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.actionlog.ActionLog;
import com.rallevia.wifihotspot2.util.mActivityManager;
import com.rallevia.wifihotspot2.views.MiFiDeviceManagerView;
import com.umeng.analytics.MobclickAgent;

/**
 * 更多-设备管理: 重启、恢复出厂设置(设置页的 MiFiDeviceManagerView)和关机(同首页的关机按钮)
 */
public class DeviceManagerActivity extends Activity implements View.OnClickListener {

	private MiFiDeviceManagerView mdmview;
	private CustomWaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manager);
		mActivityManager.addActivity(this);
		mdmview = (MiFiDeviceManagerView) findViewById(R.id.mifi_manager_view);
		waitDialog = new CustomWaitDialog(this);
		findViewById(R.id.devive_back).setOnClickListener(this);
		findViewById(R.id.poweroff_btn).setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_SetSuccess);
		filter.addAction(GlobalVar.Action_SetFail);
		filter.addAction(GlobalVar.Action_SetResetSuccess);
		filter.addAction(GlobalVar.Action_SetResetFail);
		filter.addAction(GlobalVar.Action_SetPoweroffSuccess);
		filter.addAction(GlobalVar.Action_SetPoweroffFail);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.devive_back:
			finish();
			break;
		case R.id.poweroff_btn:
			if (!GlobalVar.isWiFiNetSave || !GlobalVar.isMiFi) {
				Toast.makeText(this, R.string.not_connect_wifi, Toast.LENGTH_SHORT).show();
			} else if (!FuncSupport.supportPoweroff) {
				Toast.makeText(this, R.string.device_manager_sv_not_support, Toast.LENGTH_LONG).show();
			} else {
				new Hojy_CustomDialog.Builder(this).setTitle(R.string.device_manager_poweroff)
						.setMessage(R.string.device_manager_dialog_poweroff).setButtonInverse()
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								MobclickAgent.onEvent(DeviceManagerActivity.this, "shutdown_device");
								ActionLog.log(DeviceManagerActivity.this, 22);
								waitDialog.setContent(R.string.device_manager_poweroff);
								waitDialog.show();
								new WiFiHotManager(DeviceManagerActivity.this).SendPoweroffRequest();
							}
						}).create().show();
			}
			break;
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(GlobalVar.Action_SetPoweroffSuccess)) {
				waitDialog.close();
				Toast.makeText(DeviceManagerActivity.this, R.string.device_manager_poweroff_success, Toast.LENGTH_SHORT).show();
			} else if (action.equals(GlobalVar.Action_SetPoweroffFail)) {
				waitDialog.close();
				Toast.makeText(DeviceManagerActivity.this, R.string.device_manager_sendrequest_fail, Toast.LENGTH_SHORT).show();
			} else {
				mdmview.checkToDO(action);
			}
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
