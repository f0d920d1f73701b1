/*
 * Home screen for a hotspot device. It shows the carrier name, signal, battery, device name,
 * connected-device count, unread SMS badge and data usage drawn as an hourglass, and it routes
 * button taps to detail screens. onCreate binds the views, builds and registers one broadcast
 * receiver, and records the window height that sizes the hourglass. It then draws once. Later
 * broadcasts redraw the screen, refresh only the SMS badge, close the power-off wait dialog, or
 * finish the activity. Most buttons act only while the static GlobalVar.isWiFiNetSave and
 * GlobalVar.isMiFi flags are both true.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.view.LayoutInflater;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.data.SqliteHelper;
import com.rallevia.wifihotspot2.middleControl.FluxMonitorService;
import com.rallevia.wifihotspot2.middleControl.WiFiHotManager;
import com.rallevia.wifihotspot2.module.mifimanager.Battery;
import com.rallevia.wifihotspot2.module.mifimanager.ConnectInfo;
import com.rallevia.wifihotspot2.module.mifimanager.FlowRelative;
import com.rallevia.wifihotspot2.util.CustomWaitDialog;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.actionlog.ActionLog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class HomeActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
	
	
	private ImageView signal_img;
	private TextView tip_tv,td_use,td_nouse,td_nouse_text,td_use_text,MiFi_Name;
	private Button battery_btn,shutdown_btn,sms_btn,phoneDeviceNum,menuBtn;
	/**
	 * Stays null until initReceiver builds it. The same instance is registered in onCreate and
	 * unregistered either in onDestroy or on command 99.
	 */
	private BroadcastReceiver receiver = null;
   /**
    * Shown while a power-off request is pending. Only the power-off success or fail broadcast
    * closes it.
    */
   private  CustomWaitDialog waitDialog;
	private LinearLayout hourglass_layout,liuliang_wenzi_layout,part_one_layout,part_two_layout,liuliang_layout,liuliang_touch_layout;
	
	private ImageView shangliuliang,xialiuliang,shaxian,shaxia;
	
	private TextView nonet;
	 private int duration = 2000;
	 
	/**
	 * Window height in pixels. The hourglass uses 15% of it as the full height of its two sand
	 * bars.
	 */
	int totalHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		
		// Views must be bound before updateView runs. The receiver must exist before it is
		// registered, so these three calls keep their order.
		findview();
		initReceiver();
		registerReceiver();
		// Must be set before updateView, because every bar height is a fraction of this value.
		totalHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		updateView();
		waitDialog = new CustomWaitDialog(this);		
		FuncSupport funcsupport=new FuncSupport(HomeActivity.this);		

		// The flux monitor service starts only when this compile-time switch is on.
		if (Macro_Support.Lock_Screen_Switch){
			Hojy_Intent
			.startService(HomeActivity.this, FluxMonitorService.class);
		}		
		
	}

	/**
	 * Each case first checks that both connection flags are true. When they are not, it shows the
	 * not-connected toast instead of opening anything.
	 */
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.shutdown_btn:
			if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
	    	    // Devices whose FuncSupport.supportPoweroff flag is false get a toast, and no
	    	    // dialog opens.
	    	    if (FuncSupport.supportPoweroff==false){
	    	    	Toast.makeText(this, R.string.device_manager_sv_not_support, Toast.LENGTH_LONG).show();
	    	        break;
	    	    }				
				Hojy_CustomDialog.Builder poweroff_builder = new Hojy_CustomDialog.Builder(HomeActivity.this);
				poweroff_builder.setMessage(R.string.device_manager_dialog_poweroff);
				poweroff_builder.setTitle(R.string.device_manager_poweroff);
				poweroff_builder.setButtonInverse();
				poweroff_builder.setNegativeButton(R.string.cancel,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();		
							}
						});
				poweroff_builder.setPositiveButton(R.string.ok,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The request is asynchronous. The wait dialog stays up until
								// Action_SetPoweroffSuccess or Action_SetPoweroffFail arrives at
								// the receiver.
								dialog.dismiss();
								MobclickAgent.onEvent(HomeActivity.this, "shutdown_device");
								ActionLog.log(HomeActivity.this, 22);

								WiFiHotManager mWifiHotManager = new WiFiHotManager(HomeActivity.this);
								waitDialog.setContent(R.string.device_manager_poweroff);
								waitDialog.show();
								mWifiHotManager.SendPoweroffRequest();	
							}
						});
				Dialog dialogbutton=poweroff_builder.create();
				dialogbutton.show();	
					
				break;
			} else {
				// A duration of 0 is the value of Toast.LENGTH_SHORT.
				Toast.makeText(this, R.string.not_connect_wifi, 0).show();
			}
			break;
		case R.id.phoneDeviceNum:
			if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
				MobclickAgent.onEvent(HomeActivity.this, "hot_info");
				ActionLog.log(HomeActivity.this, 3);
				final String supportSdk=SharedPreferencesTool.readStrConfig(
						"supportSdk", this);
				Log.i("phoneDeviceNum","Macro_Blacklist"+Macro_Support.Macro_Blacklist +" supportSdk="+supportSdk
						+" black_list="+FuncSupport.black_list);
				// A blacklist screen opens only when both the blacklist macro and
				// FuncSupport.black_list are true. A stored supportSdk of "2" picks
				// NewBlackListActivity; any other value picks BlackListActivity. Otherwise the
				// plain hotspot details open.
				if ((Macro_Support.Macro_Blacklist) && (supportSdk.equals("2"))&&(FuncSupport.black_list)) {
						Hojy_Intent.startIntent(HomeActivity.this, NewBlackListActivity.class); 
				}else  if ((Macro_Support.Macro_Blacklist) && (!supportSdk.equals("2"))&&(FuncSupport.black_list)) {
						Hojy_Intent.startIntent(HomeActivity.this, BlackListActivity.class); 
				}else{
						Hojy_Intent.startIntent(HomeActivity.this, HotInfoDetailsActivity.class); 
							
				}
		
	      }else {
						Toast.makeText(this, R.string.not_connect_wifi,Toast.LENGTH_SHORT).show();
						
			}
			break;
		case R.id.battery_btn:
			if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
				MobclickAgent.onEvent(HomeActivity.this, "battery");
				ActionLog.log(HomeActivity.this, 4);
				Hojy_Intent.startIntent(HomeActivity.this, BatteryActivity.class);
			} else {
				Toast.makeText(this, R.string.not_connect_wifi, 0).show();
			}
			break;
		case R.id.sms_btn:
			if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
				Hojy_Intent.startIntent(HomeActivity.this, MsgActivity.class);
			} else {
				Toast.makeText(this, R.string.not_connect_wifi, 0).show();
			}
		// The sms_btn case has no break and falls into default, which only breaks.
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	protected void onStart() {
     	  super.onStart();
	}

	private void findview() {
		
		signal_img = (ImageView) findViewById(R.id.signal_img);
		tip_tv = (TextView) findViewById(R.id.tip_tv);
		battery_btn = (Button) findViewById(R.id.battery_btn);
		shutdown_btn = (Button) findViewById(R.id.shutdown_btn);
		sms_btn = (Button) findViewById(R.id.sms_btn);
		td_use = (TextView) findViewById(R.id.td_use);
		td_nouse = (TextView) findViewById(R.id.td_nouse);
		td_nouse_text = (TextView) findViewById(R.id.td_nouse_text);
		shangliuliang=(ImageView) findViewById(R.id.shangliuliang);
		xialiuliang=(ImageView) findViewById(R.id.xialiuliang);
		phoneDeviceNum=(Button) findViewById(R.id.phoneDeviceNum);
		shaxian=(ImageView) findViewById(R.id.shaxian);
		shaxia=(ImageView) findViewById(R.id.shaxia);
		nonet=(TextView) findViewById(R.id.notnet);
		MiFi_Name=(TextView) findViewById(R.id.mifi_name);
		hourglass_layout=(LinearLayout) findViewById(R.id.hourglass_bg_layout);
		liuliang_wenzi_layout=(LinearLayout) findViewById(R.id.liuliang_wenzi_layout);
		part_two_layout=(LinearLayout) findViewById(R.id.part_two_layout);
		part_one_layout=(LinearLayout) findViewById(R.id.part_one_layout);
		td_use_text=(TextView) findViewById(R.id.td_use_text);
		liuliang_layout=(LinearLayout) findViewById(R.id.liuliang_layout);
		menuBtn = (Button)findViewById(R.id.home_menu);
		// The menu button gets its own listener, separate from onClicked, and opens the popup from
		// showMenu anchored under itself.
		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(HomeActivity.this, v);
			}
		});
	}



	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_Home);
		filter.addAction(GlobalVar.ViewPageAction);
		filter.addAction(GlobalVar.Action_Check_Sms_Success);
		filter.addAction(GlobalVar.Action_Delete_Sms_Success);
		filter.addAction(GlobalVar.Action_Get_Sms_Success);
		filter.addAction(GlobalVar.Action_SetPoweroffSuccess); 
		filter.addAction(GlobalVar.Action_SetPoweroffFail);
		// Each of these seven actions is handled in the receiver built by initReceiver. Any other
		// action never reaches it.
		registerReceiver(receiver, filter);
	}

	   @Override
		protected void onPause() {
			super.onPause();
			 MobclickAgent.onPause(this);
			 JPushInterface.onPause(this);
		}

		@Override
		protected void onStop() {
			super.onStop();
		}

		@Override
		protected void onDestroy() {
			// The 99 command may have unregistered the receiver already; that failure is only
			// logged.
			try {
				unregisterReceiver(receiver);
			} catch (Exception ex) {
				Log.d("HomeActivity", "onDestroy ex=" + ex.toString());
			}
			super.onDestroy();
		}

		@Override
		protected void onResume() {
			super.onResume();
			 MobclickAgent.onResume(this);
			 JPushInterface.onResume(this);
		}
	/**
	 * 接收通知来的广播信息
	 */
	private void initReceiver() {

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(GlobalVar.Action_Home)) {
					updateView();
				} else if (action.equals(GlobalVar.ViewPageAction)) {
					// A ViewPageAction sent without a command defaults to 99, so it closes this
					// screen. Index values other than 0 and 99 are ignored.
					int Index = intent.getIntExtra(GlobalVar.ViewPageCommand,
							99);
					switch (Index) {
					case 0:
						updateView();
						break;
					case 99:
						try {
							// The receiver unregisters itself before finishing, so the later call
							// in onDestroy throws and is caught.
							unregisterReceiver(receiver);
						} catch (Exception ex) {
							Log.d("HomeActivity", "ex=" + ex.toString());
						}
						finish();
						break;
					}
				} else if (intent.getAction().equals(
						GlobalVar.Action_Check_Sms_Success)
						|| intent.getAction().equals(
								GlobalVar.Action_Delete_Sms_Success)
						|| intent.getAction().equals(
								GlobalVar.Action_Get_Sms_Success)) {
					// The three SMS actions refresh only the unread badge, not the whole view.
					updateSms();
				}else       
					 if (intent
								.getAction()
									.equals(GlobalVar.Action_SetPoweroffSuccess)) {
							waitDialog.close();
							Toast.makeText(HomeActivity.this,
									R.string.device_manager_poweroff_success, Toast.LENGTH_SHORT)
									.show();
						} else if (intent
								.getAction()
								.equals(GlobalVar.Action_SetPoweroffFail)) {
							waitDialog.close();
							Toast.makeText(
									HomeActivity.this,
									getString(R.string.device_manager_sendrequest_fail),
									Toast.LENGTH_SHORT).show();
						}
				}
		};
	}
	
	
	/**
	 * Converts dp to pixels, rounding to the nearest pixel. For example, at density 2.0, 3dp gives
	 * 3*2+0.5 = 6.5, which truncates to 6 px.
	 */
	public static int dipTopx(Context ctx, float dip){
		float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
	

	private void updateSms() {
		// Any exception while reading the database is swallowed, and the badge keeps whatever it
		// showed before.
		try {
		SqliteHelper sqlManager = SqliteHelper.getDefaultManager();
		if (sqlManager != null) {
			int unreadSize = sqlManager.sizeOfNotReadMessages();
			// A count of zero and a missing database manager both show the empty badge with no
			// text.
			if (unreadSize == 0) {
				sms_btn.setText("");
				sms_btn.setBackgroundResource(R.drawable.btn_home_nosms);
			} else {
				// Counts of 10 or more get 6dp of right padding instead of 9dp, leaving room for
				// the second digit.
				if (Integer.valueOf(unreadSize) >= 10){
					int iUpPx = dipTopx(this, 3);
					int iRightPx = dipTopx(this, 6);				
	                sms_btn.setPadding(0, iUpPx, iRightPx, 0);
	       		} else {
	       		    int iUpPx = dipTopx(this, 3);
	       		    int iRightPx = dipTopx(this, 9);
	       		    sms_btn.setPadding(0, iUpPx, iRightPx, 0);                      				
	       		}
				sms_btn.setText(String.valueOf(unreadSize));
				sms_btn.setBackgroundResource(R.drawable.btn_home_sms);
			}
		} else {
			sms_btn.setText("");
			sms_btn.setBackgroundResource(R.drawable.btn_home_nosms);
		}} catch (Exception ex) {
			
		}
	}

	/**
	 * Rebuilds the whole screen from ConnectInfo, Battery, stored preferences and the FlowRelative
	 * usage map. The layouts are first reset to the paid-package state, and the payment_package
	 * check below then overrides that state when needed.
	 */
	private void updateView() {
		updateSms();
		tip_tv.setText(ConnectInfo.getISPname(this));
		signal_img.setImageResource(ConnectInfo.getRssi(this));
		battery_btn.setBackgroundResource(Battery.getbattery(this));
		battery_btn.setText(Battery.getbatteryNum(this) + "%");
		MiFi_Name.setText(SharedPreferencesTool.readStrConfig("mifi_ssid",this));
		Map<String, Object> TDdata = FlowRelative.getTDdata(this);
		hourglass_layout.setBackgroundResource(R.drawable.hourglass_bg_on);
		liuliang_wenzi_layout.setVisibility(View.VISIBLE);
		liuliang_layout.setVisibility(View.VISIBLE);
		hourglass_layout.setClickable(false);
		td_use.setText(TDdata.get("TD_use").toString());
		td_nouse.setText(TDdata.get("TD_nouse").toString());

		// The map holds its flags as objects, so they are compared by their string form.
		if (TDdata.get("IsTDOut").toString().equals("true")) {
			td_nouse_text.setText("超出");
			td_nouse_text.setTextColor(Color.RED);
			td_nouse.setTextColor(Color.RED);
		} else {
			td_nouse_text.setText("剩余");
			td_nouse_text.setTextColor(getResources().getColor(R.color.activity_td_content_color));
			td_nouse.setTextColor(getResources().getColor(R.color.activity_td_content_color));
		}
		String phoneNum = SharedPreferencesTool.readStrConfig("RGW/device_management/known_devices_list/mac",this);
 
		// An empty stored device list is shown as "0".
		if (phoneNum.equals("")) {
			phoneNum = "0";
		}
		phoneDeviceNum.setText(phoneNum);

		// The remaining fraction is raised to the power 0.6, which enlarges small remainders. For
		// example, with a height of 1920 and sha_nouse 0.5: 0.5^0.6 ≈ 0.66, and 1920*0.15*0.66
		// gives hei ≈ 190 px for the top bar, leaving 288-190 = 98 px for the bottom bar.
		double nouse = Math.pow(Float.valueOf(TDdata.get("sha_nouse").toString()),0.6);
		
		int hei=(int)(totalHeight*0.15*nouse);
		// Once usage is over the limit, the top bar is emptied and the bottom bar takes the full
		// 15% height. A negative sha_nouse makes Math.pow return NaN, which casts to 0 with the
		// same result.
		if (TDdata.get("IsTDOut").toString().equals("true")) {
			hei = 0;
		}
		if (hei>=0){
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)shangliuliang.getLayoutParams();
			params.height=hei;
			params.width=RelativeLayout.LayoutParams.MATCH_PARENT;
			shangliuliang.setLayoutParams(params);
			
			RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams)xialiuliang.getLayoutParams();
			// Pinning the bottom bar to the parent's bottom makes it grow upward as the top bar
			// shrinks.
			params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params1.height=(int)(totalHeight*0.15-hei);
			params1.width=RelativeLayout.LayoutParams.MATCH_PARENT;
			xialiuliang.setLayoutParams(params1);
			shangliuliang.postInvalidate();
			xialiuliang.postInvalidate();
			
			shaxia.postInvalidate();
		}else{
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)shangliuliang.getLayoutParams();
			params.height=(int)(totalHeight*0.15);
			params.width=RelativeLayout.LayoutParams.MATCH_PARENT;
			shangliuliang.setLayoutParams(params);
			
			RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams)xialiuliang.getLayoutParams();
			params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params1.height=5;
			params1.width=RelativeLayout.LayoutParams.MATCH_PARENT;
			xialiuliang.setLayoutParams(params1);
			shangliuliang.postInvalidate();
			xialiuliang.postInvalidate();
			
			shaxia.postInvalidate();
		}
		
		// At zero height both sand images are hidden. Heights from 1 to 29 match neither branch,
		// so those images keep the visibility set by the previous refresh.
		if (hei==0){
			shaxian.setVisibility(View.GONE);
			shaxia.setVisibility(View.GONE);
		}else if (hei>=30 || hei<=0){
			shaxian.setVisibility(View.VISIBLE);
			shaxia.setVisibility(View.VISIBLE);
			shaxia.setBackgroundResource(R.drawable.sha_xia);
		}
			// A payment_package of "0" hides the usage part and makes part_two_layout a clickable,
			// touch-tracked area that opens settings. Any other value restores the usage display
			// and turns that click off.
			if (TDdata.get("payment_package").toString().equals("0")){
				hourglass_layout.setBackgroundResource(R.drawable.hourglass_bg_on_style);
				liuliang_layout.setVisibility(View.INVISIBLE);
				part_one_layout.setVisibility(View.INVISIBLE);	
				td_use_text.setText("");
				td_use.setText("");
				part_two_layout.setClickable(true);
				part_two_layout.setOnClickListener(this);
				part_two_layout.setOnTouchListener(this);
				
			}else{
				part_two_layout.setClickable(false);
				part_one_layout.setVisibility(View.VISIBLE);
				liuliang_layout.setVisibility(View.VISIBLE);
				td_use_text.setText("已用");
			}
			// The carrier text is compared against two literal status strings. Only these two show
			// the clickable help link; any other text hides it.
			if (tip_tv.getText().toString().equals("网络未连接")||(tip_tv.getText().toString().equals("服务受限"))){
				notNetWarming("为什么不能上网？");
				
			}else{
				nonet.setVisibility(View.INVISIBLE);
			}
			

		
	}

	
	private  void notNetWarming(CharSequence textNotNetWarming){
		
		// The whole text becomes a single link that opens ReasonNotNetActivity.
		SpannableString spanstr = new SpannableString(textNotNetWarming);
		spanstr.setSpan(new ClickableSpan() {
			 @Override
			 public void onClick(View widget)
			 {		
					 Hojy_Intent.startIntent(HomeActivity.this, ReasonNotNetActivity.class);
					
			}
			@Override
			public void updateDrawState(TextPaint ds) {
			  super.updateDrawState(ds);
			  ds.setColor(0xFF15CEA5);
			  ds.setUnderlineText(true);
			 }
			
		}, 0, spanstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		nonet.setHighlightColor(0xFF15CEA5);
		nonet.setText(spanstr);
		// Without LinkMovementMethod, taps on the TextView would not be dispatched to the
		// ClickableSpan.
		nonet.setMovementMethod(LinkMovementMethod.getInstance());
		nonet.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.part_two_layout:
				// The static flag is set before NewSettingActivity starts.
				GlobalVar.isFlowBackBtnShow=true;
				Hojy_Intent.startIntent(HomeActivity.this, NewSettingActivity.class);
				break;
		}
	}

	/**
	 * Touches land on part_two_layout, but the pressed look is shown on hourglass_layout. The
	 * pressed state is cleared on release or once the finger moves outside the view's bounds.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
			case R.id.part_two_layout:
				int action = event.getAction();
			    int x = (int)event.getX();//获取相对自身左上角的x坐标  
			    int y = (int)event.getY();// 获取相对自身左上角的y坐标  
			   
			    if (action == MotionEvent.ACTION_DOWN){
			    	hourglass_layout.setPressed(true);
			    	}else if (action == MotionEvent.ACTION_UP
			        || x > v.getWidth() || x < 0
			        || y > v.getHeight() || y < 0) {
			    	hourglass_layout.setPressed(false);
			    }
			    
			    break;
		}
		// Returning false leaves the event unconsumed, so the click listener still fires on
		// release.
		return false;
	}
	
	

	/** 首页菜单: the title_popup menu under the menu button; its entry opens About. */
	public static void showMenu(final Activity activity, View anchor) {
		View content = LayoutInflater.from(activity).inflate(R.layout.title_popup, null);
		// The popup is focusable, so it takes focus while shown.
		final PopupWindow popup = new PopupWindow(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		content.findViewById(R.id.menu_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				Hojy_Intent.startIntent(activity, AboutActivity.class);
			}
		});
		// Giving the popup a background drawable lets taps outside it dismiss it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.showAsDropDown(anchor);
	}
}
