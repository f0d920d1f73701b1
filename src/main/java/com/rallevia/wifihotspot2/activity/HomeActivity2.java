/*
 * Shows the home summary of the hotspot device: signal, a flow-package ring, battery,
 * connected-device count, carrier name and an offline notice. onCreate binds the views, fills them
 * once, registers a receiver and may start the flux monitoring service. The receiver refreshes
 * every view on Action_Home and closes the screen on a ViewPageAction whose command is 99 or
 * absent. Taps on the three circle views are gated by CommonMethods.ConnectMiFiPrompt and lead to
 * the diagnosis, battery or device-list screens.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.middleControl.FluxMonitorService;
import com.rallevia.wifihotspot2.module.mifimanager.Battery;
import com.rallevia.wifihotspot2.module.mifimanager.ConnectInfo;
import com.rallevia.wifihotspot2.module.mifimanager.FlowRelative;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.views.RolateButtonView;
import com.umeng.analytics.MobclickAgent;

/**
 * 新主页Activity
 * 
 */
public class HomeActivity2 extends Activity {
	private static final String TAG = "HomeActivity2";
	private ImageView signalImage;
	private TextView signalText;
	private RolateButtonView flowView;
	private ImageView capacityImage;
	private TextView wifiNumText;
	private TextView netStateText;
	private TextView goOnlineFailText;
	/**无设备或设备无电池的容量text*/
	private TextView device_capacity_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home2);
		// Must run before updateView, because every update method writes through the view fields
		// set here.
		getViewId();
		updateView();
		// Registered after the first fill, so later Action_Home broadcasts repaint the values that
		// were already loaded.
		registerBrodercast();
		startFlowControlOnLockScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		try {
			// The receiver may already have been unregistered by a ViewPageAction with command 99.
			// A second unregisterReceiver throws IllegalArgumentException, which is logged here so
			// destruction still completes.
			unregisterReceiver(receiver);
		} catch (Exception ex) {
			Log.e(TAG, "onDestroy ex=" + ex.toString());
		}
		super.onDestroy();
	}

	/**
	 * 注册广播
	 */
	private void registerBrodercast() {
		// Only these two actions reach onReceive, which handles each of them separately.
		final IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_Home);
		filter.addAction(GlobalVar.ViewPageAction);
		registerReceiver(receiver, filter);
	}

	private void getViewId() {
		signalImage = (ImageView) findViewById(R.id.signal_img);
		signalText = (TextView) findViewById(R.id.signal_text);
		flowView = (RolateButtonView) findViewById(R.id.circle_center);
		capacityImage = (ImageView) findViewById(R.id.capacity_image);
		wifiNumText = (TextView) findViewById(R.id.wifi_num);
		netStateText = (TextView) findViewById(R.id.network_state);
		goOnlineFailText = (TextView) findViewById(R.id.go_online_fail);
		device_capacity_text = (TextView) findViewById(R.id.device_capacity_text);
	}

	/**
	 * 更新界面数据
	 */
	private void updateView() {
		updateSignalView();
		updateFlowView();
		updateCapacityView();
		updateWifiNumView();
		updateNetStateView();
		updateGoOnlineFailView();
	}

	private void updateSignalView() {
		signalImage.setImageResource(ConnectInfo.getSignalNumDrawableId(this));
		signalText.setText(ConnectInfo.getSignalNetModeStringId(this));
	}

	private void updateFlowView() {
		FlowRelative flowRelative = new FlowRelative(this);
		// A package size of exactly 0 counts as not set. The ring then stops rotating, shows the
		// hollow-ball image on both faces, and a tap opens the package settings instead.
		boolean isSetFlowPackage = flowRelative.getPackageFlow().valueDouble != 0;
		if (!isSetFlowPackage) {
			flowView.setAbleRolate(false);
			flowView.setPositiveImageResource(R.drawable.set_flow_package);// 套餐流量未设置（只有空心小球）
			flowView.setNegativeImageRescource(R.drawable.set_flow_package);
			flowView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					jumpToSetFlowPackage();
				}
			});
		} else {
			flowView.setAbleRolate(true);
			// When a package is set, an overrun shows the excess amount with the excess image.
			// Otherwise the remaining amount is shown. The total is always the package size.
			boolean hasFlowKeepBack = flowRelative.isFlowExcess();
			if (hasFlowKeepBack) {
				flowView.setPositiveImageResource(R.drawable.flow_excess);
				flowView.setCurrentFlow(flowRelative.getExcessFlow());
			} else {
				flowView.setPositiveImageResource(R.drawable.ball);// 实心小球
				flowView.setCurrentFlow(flowRelative.getRestFlow());
			}
			flowView.setNegativeImageRescource(R.drawable.ball_);// 空心小球
			flowView.setTotalFlow(flowRelative.getPackageFlow());
		}
	}

	private void updateCapacityView() {
		capacityImage.setImageResource(Battery.getCapacityDrawableId(this));
		// With battery control off, the label is the literal "USB供电". The capacity image is still
		// set from Battery above.
		if (!Macro_Support.Battery_Contorl) { // 无设备或设备无电池
			device_capacity_text.setText("USB供电");
		} else {
			device_capacity_text.setText(getResources().getString(
					R.string.device_capacity));
		}
	}

	private void updateWifiNumView() {
		// Concatenating with "" passes a String, so the count is shown as text and is never looked
		// up as a resource id.
		wifiNumText.setText(ConnectInfo.getWifiNum(this) + "");
	}

	private void updateNetStateView() {
		netStateText.setText(ConnectInfo.getISPname(this));
	}

	private void updateGoOnlineFailView() {
		// When connected, INVISIBLE hides the notice but keeps its space, so the surrounding
		// layout does not shift.
		if (ConnectInfo.isNetDisconnected(this)) {
			goOnlineFailPrompt(getResources().getString(
					R.string.go_online_fail_reason));
		} else {
			goOnlineFailText.setVisibility(View.INVISIBLE);
		}
	}

	private void goOnlineFailPrompt(CharSequence text) {
		SpannableString str = new SpannableString(text);
		// The span covers the whole text, from 0 to its length, so a tap anywhere on it opens
		// ReasonNotNetActivity. updateDrawState recolours and underlines it like a link.
		str.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Hojy_Intent.startIntent(HomeActivity2.this,
						ReasonNotNetActivity.class);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(0xff15cea5);
				ds.setUnderlineText(true); // 设置下划线
			}
		}, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		goOnlineFailText.setHighlightColor(0x000000); // 选中项背景
		goOnlineFailText.setText(str);
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
		goOnlineFailText.setMovementMethod(LinkMovementMethod.getInstance());
		goOnlineFailText.setVisibility(View.VISIBLE);
	}

	/**
	 * 跳转到流量套餐设置界面
	 */
	private void jumpToSetFlowPackage() {
		Intent intent = new Intent();
		intent.putExtra("setPackageflag", true);
		intent.setClass(this, NewSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * 屏锁界面启动流量监控
	 */
	private void startFlowControlOnLockScreen() {
		// When Lock_Screen_Switch is off, nothing is started here.
		if (Macro_Support.Lock_Screen_Switch) {
			Hojy_Intent.startService(this, FluxMonitorService.class);
		}
	}

	/**
	 * receiver
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals(GlobalVar.Action_Home)) {
				updateView();
			} else if (action.equals(GlobalVar.ViewPageAction)) {
				// A missing ViewPageCommand extra defaults to 99, so a ViewPageAction sent without
				// it also closes the screen. Any other value is ignored. Unregistering before
				// finish stops further broadcasts, and the later attempt in onDestroy is then
				// caught.
				switch (intent.getIntExtra(GlobalVar.ViewPageCommand, 99)) {
				case 99:
					try {
						unregisterReceiver(receiver);
					} catch (Exception ex) {
						Log.e(TAG, "ex=" + ex.toString());
					}
					finish();
					break;
				}
			}
		}
	};

	/**
	 * 启动连接设备数界面
	 */
	private void startWifiConnectNumActivity() {
		String supportSdk = SharedPreferencesTool.readStrConfig("supportSdk",
				this);
		// Example: with Macro_Blacklist on, supportSdk "1" and black_list off, neither early
		// return fires and HotInfoDetailsActivity opens. With supportSdk "2" and black_list on,
		// NewBlackListActivity opens instead.
		if (Macro_Support.Macro_Blacklist) {// 是否使用黑名单功能
			// 新SDK
			if (supportSdk.equals("2")) {
				if (FuncSupport.black_list) {// 是否支持黑名单功能
					Hojy_Intent.startIntent(HomeActivity2.this,
							NewBlackListActivity.class);
					return;
				}
			} else {// 旧SDK
				if (FuncSupport.black_list) {// 是否支持黑名单功能
					Hojy_Intent.startIntent(HomeActivity2.this,
							BlackListActivity.class);
					return;
				}
			}
		}
		Hojy_Intent.startIntent(HomeActivity2.this,
				HotInfoDetailsActivity.class);
	}

	/**
	 * Each target opens only when ConnectMiFiPrompt returns true. The left circle also needs
	 * battery control enabled, and the right circle takes the branching in
	 * startWifiConnectNumActivity.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.circle_top:
			if (CommonMethods.ConnectMiFiPrompt(this)) {
				Hojy_Intent.startIntent(HomeActivity2.this,
						WifiDiagnoseActivity.class);
			}
			break;
		case R.id.circle_left:
			if (CommonMethods.ConnectMiFiPrompt(this)
					&& Macro_Support.Battery_Contorl) { // 电池监控功能
				Hojy_Intent.startIntent(this, BatteryActivity.class);
			}
			break;
		case R.id.circle_right:
			if (CommonMethods.ConnectMiFiPrompt(this)) {
				startWifiConnectNumActivity();

			}
			break;
		default:
			break;
		}
	}
}
