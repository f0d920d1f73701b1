/*
 * Shows a battery detail screen: a charging icon, two rows of digit images for times read from
 * Battery, the charge percentage as text and an arc gauge drawn by BatteryView. onCreate binds the
 * views, fills them once through updateBatteryView, then creates and registers a receiver that
 * reruns updateBatteryView on each GlobalVar.Action_Home broadcast. onDestroy unregisters that
 * receiver and removes the activity from mActivityManager, pairing with the add done in onCreate.
 * When GlobalVar.isMiFi is false, both time readouts show zero whatever Battery returns.
 */
package com.rallevia.wifihotspot2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.module.mifimanager.Battery;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.mActivityManager;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class BatteryActivity extends Activity {

	/**
	 * Charging indicator: an animation while charging, a static drawable otherwise.
	 */
	private ImageView batteryStatus;
	private TextView batterytextView;
	private TextView percentView;
	private LinearLayout batterylayout;
	RelativeLayout back;
	/**
	 * Built by initReceiver and registered by registerReceiver, so initReceiver must run first or
	 * a null receiver would be registered.
	 */
	private BroadcastReceiver receiver = null;
	/**
	 * Stays null until the first updateBatteryView, which creates it once and adds it to
	 * linearBattery; later refreshes reuse it.
	 */
	BatteryView batterView ;
	
	/**
	 * Three digit slots for the estimated device use time; slot 0 is hidden for values shorter
	 * than three characters.
	 */
	private ImageView leftimageView0 ;
	private ImageView leftimageView1 ;
	private ImageView leftimageView2 ;
	/**
	 * Same three-slot digit layout for the standby time.
	 */
	private ImageView rightimageView0 ;
	private ImageView rightimageView1 ;
	private ImageView rightimageView2 ;
	
	LinearLayout linearBattery ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 无title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.batterydetail);
		
		DisplayMetrics metric = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(metric);    
		int screenWidth = metric.widthPixels; 
		
		mActivityManager.addActivity(BatteryActivity.this);
		
		back = (RelativeLayout) this.findViewById(R.id.back_btn);
		batterytextView = (TextView) this.findViewById(R.id.batterytextView);
		percentView = (TextView) this.findViewById(R.id.batterytextView1);
		batteryStatus = (ImageView) this.findViewById(R.id.batteryStatus);
		batterylayout = (LinearLayout) this.findViewById(R.id.batterylayout);
		
		leftimageView0 = (ImageView) this.findViewById(R.id.leftimageView0);
		leftimageView1 = (ImageView) this.findViewById(R.id.leftimageView1);
		leftimageView2 = (ImageView) this.findViewById(R.id.leftimageView2);
		rightimageView0 = (ImageView) this.findViewById(R.id.rightimageView0);
		rightimageView1 = (ImageView) this.findViewById(R.id.rightimageView1);
		rightimageView2 = (ImageView) this.findViewById(R.id.rightimageView2);

		// The first fill happens before the receiver exists, so the screen shows data even if no
		// broadcast arrives.
		updateBatteryView();// 更新界面
		initReceiver();
		registerReceiver();// 注册广播
		
		CommonMethods.notConnectMiFiPrompt(BatteryActivity.this);
	}

	/**
	 * 创建广播接收器
	 */
	private void initReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(GlobalVar.Action_Home)) {
					updateBatteryView();
				}
			}
		};
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_Home);
		this.registerReceiver(receiver, filter);
	}

	private void updateBatteryView() {
		final AnimationDrawable animationDrawable;
		// 电池充电提示图标
		if (Battery.getCharge_status(this) == 1) {
			batteryStatus.setBackgroundResource(R.anim.charge_anim);
			animationDrawable = (AnimationDrawable) batteryStatus.getBackground();
			// Posting defers start() until the UI thread handles the queued task, after onCreate
			// has returned on the first call, rather than starting the animation inside the
			// current call.
			batteryStatus.post(new Runnable() {
				@Override
				public void run() {
					animationDrawable.start();
				}
			});
		} else {
			batteryStatus.setBackgroundResource(R.drawable.betterynote);
		}

		// 设备预计使用时间
		String phoneTime = Battery.getphone_netTime(this);
		if(!GlobalVar.isMiFi){
			phoneTime = "00" ;
		}
		// Only the first three characters are drawn; for example "123" fills all three slots,
		// while "1234" drops the 4.
		if (phoneTime.length() >= 3) {
			leftimageView0.setVisibility(View.VISIBLE);
			int tmpNum = Integer.parseInt(phoneTime.substring(0, 1));
			leftimageView0.setImageResource(Battery.getTimeIconInfo(tmpNum));

			tmpNum = Integer.parseInt(phoneTime.substring(1, 2));
			leftimageView1.setImageResource(Battery.getTimeIconInfo(tmpNum));

			tmpNum = Integer.parseInt(phoneTime.substring(2, 3));
			leftimageView2.setImageResource(Battery.getTimeIconInfo(tmpNum));
		} else if (phoneTime.length() == 2) {
			leftimageView0.setVisibility(View.INVISIBLE);
			int tmpNum = Integer.parseInt(phoneTime.substring(0, 1));
			leftimageView1.setImageResource(Battery.getTimeIconInfo(tmpNum));

			tmpNum = Integer.parseInt(phoneTime.substring(1, 2));
			leftimageView2.setImageResource(Battery.getTimeIconInfo(tmpNum));
		} else if (phoneTime.length() == 1) {
			leftimageView0.setVisibility(View.INVISIBLE);
			int tmpNum = Integer.parseInt(phoneTime.substring(0, 1));
			leftimageView1.setImageResource(Battery.getTimeIconInfo(0));

			leftimageView2.setImageResource(Battery.getTimeIconInfo(tmpNum));
		}

		// 待机使用时间
		String standby = Battery.getstandbyTime(this);
		// Same forcing to "00" as the device time, so the standby readout shows 00 with its
		// leading slot hidden.
		if(!GlobalVar.isMiFi){
			standby = "00" ;
		}
		if (standby.length() >= 3) {
			rightimageView0.setVisibility(View.VISIBLE);
			int tmpNum = Integer.parseInt(standby.substring(0, 1));
			rightimageView0.setImageResource(Battery.getTimeIconInfo(tmpNum));

			tmpNum = Integer.parseInt(standby.substring(1, 2));
			rightimageView1.setImageResource(Battery.getTimeIconInfo(tmpNum));

			tmpNum = Integer.parseInt(standby.substring(2, 3));
			rightimageView2.setImageResource(Battery.getTimeIconInfo(tmpNum));
		} else if (standby.length() == 2) {
			rightimageView0.setVisibility(View.INVISIBLE);
			int tmpNum = Integer.parseInt(standby.substring(0, 1));
			rightimageView1.setImageResource(Battery.getTimeIconInfo(tmpNum));

			tmpNum = Integer.parseInt(standby.substring(1, 2));
			rightimageView2.setImageResource(Battery.getTimeIconInfo(tmpNum));
		} else if (standby.length() == 1) {
			rightimageView0.setVisibility(View.INVISIBLE);
			int tmpNum = Integer.parseInt(standby.substring(0, 1));
			rightimageView1.setImageResource(Battery.getTimeIconInfo(0));

			rightimageView2.setImageResource(Battery.getTimeIconInfo(tmpNum));
		}

		if (batterView == null) {
			linearBattery = (LinearLayout) findViewById(R.id.linearBattery);
			batterView = new BatteryView(this,null);
			linearBattery.addView(batterView);
		}
		
		int value = Battery.getbatteryValue(this);
		// Margins, padding and the percent text size are reset first because an earlier refresh
		// may have changed them for a different value range.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) batterylayout.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		batterylayout.setLayoutParams(params);
		batterytextView.setPadding(0, 0, 0, 0);
		percentView.setTextSize(20);
		// Text size depends on the digit count: 100 gets 63 and a 40px top margin, 10 to 99 get
		// 80, and anything else, such as 5, gets 90 with an 18dp right padding and a larger
		// percent sign.
		if (value == 100) {
			batterytextView.setTextSize(63);
			params.setMargins(0, 40, 0, 0); // 设置距离顶部的距离
			batterylayout.setLayoutParams(params);
			
			batterytextView.setText(String.valueOf(value)+"");
		}
		else if (value >= 10 && value <= 99) {
				batterytextView.setTextSize(80);
				batterytextView.setText(String.valueOf(value)+"");
			}else {
				int iRight = CommonMethods.dip2px(this, 18); // dp 转化成 px
				percentView.setTextSize(30);
				batterytextView.setPadding(0, 0, iRight, 0);
				batterytextView.setTextSize(90);
				batterytextView.setText(String.valueOf(value)+"");
			}

		// 100 gives 290 degrees
		float tt = value/10f ;
		float aa = 29 * tt ;
		batterView.updeteAngleView(aa);

		// Rebound on every refresh; each call replaces the previous listener, and clicking closes
		// the screen.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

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


	/**
	 * 在销毁前取消广播
	 */
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
		mActivityManager.removeActivity(BatteryActivity.this);
	}
}
