/*
 * Hosts the combined settings screen, which holds several setting panels and routes device-status
 * broadcasts to them. onCreate looks up the panels and shows either the SIM panel or the
 * user-manager panel, depending on a build flag. It then creates the broadcast receiver, registers
 * it, and may scroll to the flow-package button. Each received action is forwarded to the panels,
 * which decide for themselves whether it applies. The receiver stays registered from onCreate
 * until onDestroy.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.util.mActivityManager;
import com.rallevia.wifihotspot2.views.FuncSettingView;
import com.rallevia.wifihotspot2.views.MiFiDeviceManagerView;
import com.rallevia.wifihotspot2.views.MiFiUserSetView;
import com.rallevia.wifihotspot2.views.SIMSettingView;
import com.rallevia.wifihotspot2.views.UserManagerView;

public class NewSettingActivity extends Activity {
	static final String tag = "NewSettingActivity";
	private UserManagerView user_set;
	private SIMSettingView simview;
	private MiFiDeviceManagerView mdmview;
	private MiFiUserSetView musview;
	private FuncSettingView fsview;
	private RelativeLayout back_btn;
	private ScrollView settingScroll;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_setting);
		// Registering with the activity tracker here is paired with removeActivity in onDestroy.
		mActivityManager.addActivity(this);
		simview = (SIMSettingView) findViewById(R.id.simview);
		mdmview = (MiFiDeviceManagerView) findViewById(R.id.mifi_manager_view);
		musview = (MiFiUserSetView) findViewById(R.id.mifi_user_set);
		fsview = (FuncSettingView) findViewById(R.id.func_set);
		user_set = (UserManagerView)findViewById(R.id.user_set);
		back_btn = (RelativeLayout) findViewById(R.id.back_btn);
		settingScroll = (ScrollView) findViewById(R.id.setting_scroll);
		// The factory-version flag makes exactly one of the SIM panel and the user-manager panel
		// visible.
		if(Macro_Support.Macro_factoryVersion){
			simview.setVisibility(View.GONE);
			user_set.setVisibility(View.VISIBLE);
		}else{
			simview.setVisibility(View.VISIBLE);
			user_set.setVisibility(View.GONE);
		}
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// initReceiver must run before registerReceiver, because registerReceiver passes the
		// receiver field and would otherwise register nothing.
		initReceiver();
		registerReceiver();
		// This runs last so that every panel and the scroll view are already looked up.
		JumpToSetFlowPackageView();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here balances the registration done in onCreate; skipping it would leak
		// the receiver after the activity is gone.
		unregisterReceiver(receiver);
		mActivityManager.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The push SDK's onResume here and its onPause below must stay paired for every visible
		// period.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	};

	/**
	 * Acts only when the starting intent carries setPackageflag=true; otherwise the screen opens
	 * at the top.
	 */
	private void JumpToSetFlowPackageView() {
		boolean flag = getIntent().getBooleanExtra("setPackageflag", false);
		if (flag)
			settingScroll.post(new Runnable() {
				@Override
				public void run() {
					int[] location = new int[2];
					View view = simview.findViewById(R.id.month_package_btn);
					view.getLocationInWindow(location);
					// Scrolls by the button's window coordinates, so the target is whatever
					// position getLocationInWindow reported.
					settingScroll.scrollTo(location[0], location[1]);
				}
			});
	}

	/**
	 * Every action listed here reaches onReceive; a new action also needs handling in one of the
	 * panels' checkToDO methods.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_SSID_Password);
		filter.addAction(GlobalVar.Action_MIFI_SSID_STATUS);
		filter.addAction(GlobalVar.Action_SetSuccess);
		filter.addAction(GlobalVar.Action_SetFail);
		filter.addAction(GlobalVar.Action_SetResetSuccess);
		filter.addAction(GlobalVar.Action_SetResetFail);
		filter.addAction(GlobalVar.Action_Set_Used_Flow_Success);
		filter.addAction(GlobalVar.Action_Set_Used_Flow_Fail);
		filter.addAction(GlobalVar.Action_Set_Flow_Package_Success);
		filter.addAction(GlobalVar.Action_Set_Flow_Package_Fail);
		filter.addAction(GlobalVar.Action_Set_Flow_Payday_Success);
		filter.addAction(GlobalVar.Action_Set_Flow_Payday_Fail);
		filter.addAction(GlobalVar.Action_Clean_Flow_Success);
		filter.addAction(GlobalVar.Action_Clean_Flow_Fail);
		filter.addAction(GlobalVar.Action_no_home_wifi);
		filter.addAction(GlobalVar.Action_FlowModelStatus);
		filter.addAction(GlobalVar.Action_FlowModelFlag);
		filter.addAction(GlobalVar.Action_Flow_Alarm_Value_Set_Success);
		filter.addAction(GlobalVar.Action_Flow_Alarm_Value_Set_Fail);
		filter.addAction(GlobalVar.Action_Flow_Alarm_Status_Set_Success);
		filter.addAction(GlobalVar.Action_Flow_Alarm_Status_Set_Fail);
		filter.addAction(GlobalVar.Action_Auto_Disconnect_Network_Success);
		filter.addAction(GlobalVar.Action_Auto_Disconnect_Network_Fail);
		filter.addAction(GlobalVar.Action_Set_Wan_Success);
		filter.addAction(GlobalVar.Action_Set_Wan_Failed);
		registerReceiver(receiver, filter);
	}

	private void initReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// SSID/password and SSID-status actions go only to the user-set panel; every other
				// action is offered to all three other panels.
				if (action.equals(GlobalVar.Action_SSID_Password)
						|| action.equals(GlobalVar.Action_MIFI_SSID_STATUS)) {
					Log.i("NewSettingActivity", "修改密码成功");
					musview.updata();
				}else{
					mdmview.checkToDO(action);
					simview.checkToDO(action);
					// Only the function panel also gets the intent, so it can read extras carried
					// with the action.
					fsview.checkToDO(action,intent);
				}
			}
		};
	}
}
