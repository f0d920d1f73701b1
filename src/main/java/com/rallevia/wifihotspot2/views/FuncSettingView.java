/*
 * A settings panel that inflates one layout and wires a set of on/off rows: lock-screen flow mode,
 * automatic AP switching, closing the MiFi on a home network, new-client notices, blocking the
 * WAN, a flow-speed window, a flow threshold reminder and auto-disconnect with an adjustable
 * danger value. Each row is shown or hidden by build flags in Macro_Support and device
 * capabilities in FuncSupport, then seeded from SharedPreferences or device queries. onClick flips
 * a switch at once, saves it locally or sends it to the device through FlowAlarmRelative,
 * WiFiHotManager or services, and most toggles need GlobalVar.isWiFiNetSave and GlobalVar.isMiFi.
 * Device replies arrive later through checkToDO as action strings, which confirm the change or
 * roll the switch back. A background thread reads the alarm states from the SDK and posts the UI
 * updates through the handler field.
 */
package com.rallevia.wifihotspot2.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.activity.APNSettingActivity;
import com.rallevia.wifihotspot2.activity.CloseMiFiActivity;
import com.rallevia.wifihotspot2.activity.MiFiCloseGuideActivity;
import com.rallevia.wifihotspot2.activity.WiFiSmartSwitchActivity2;
import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.data.WiFiAutoSwitchDb;
import com.rallevia.wifihotspot2.data.WiFiAutoSwitchItem;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.middleControl.CloseMiFiService;
import com.rallevia.wifihotspot2.middleControl.WiFiHotManager;
import com.rallevia.wifihotspot2.module.mifimanager.FlowAlarmRelative;
import com.rallevia.wifihotspot2.module.mifimanager.FlowRelative;
import com.rallevia.wifihotspot2.module.mifimanager.WiFiAutoSwitchRelative;
import com.rallevia.wifihotspot2.module.mifimanager.closeMiFiRelative;
import com.rallevia.wifihotspot2.util.CustomWaitDialog;
import com.rallevia.wifihotspot2.util.FlowData;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.InputFilterFactory;
import com.rallevia.wifihotspot2.util.NetFlowWindowDialog;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.WiFiManager;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * 功能设置View
 * 
 */
public class FuncSettingView extends LinearLayout implements View.OnClickListener
{
	/**
	 * Root of the inflated func_set layout; every findViewById in this class goes through it, and
	 * it becomes the single child added to this LinearLayout.
	 */
	private View view;
	/**
	 * One Toast is reused, so a new message replaces the text of the one on screen instead of
	 * queuing another toast.
	 */
	private Toast toast = null;
	private RelativeLayout closeMiFiLayout;
	/**
	 * Holds lineview1 only while autoSwitchWifiInit runs; close_MiFi_Init then points it at
	 * line_view, so after construction it refers to the close-MiFi divider.
	 */
	private View lineView;
	private RelativeLayout wifiAutoSwitchLayout;
	/**
	 * Mirrors the stored auto-switch value and decides whether tapping the row opens
	 * WiFiSmartSwitchActivity2.
	 */
	private boolean autoSwitchOpen = false;
	private Button autoDisnetBtn;
	private Button closeMiFiBtn;
	private Button newClientBtn;
	private TextView ssidview;
	private String simNum = "";
	private Button flowSpeedBtn;
	private View newlineView;
	private boolean newClientOpen = false;
	/**
	 * True when the WAN link is considered connected; the forbid-net switch shows the "off" image
	 * in that state and the "on" image when the WAN is cut.
	 */
	private boolean wanConnected = false;
	private RelativeLayout newClientLayout;
	private Button forbidNetBtn;
	private View forbidlineView;
	private RelativeLayout forBidLayout;
	/**
	 * A WiFiManager despite its name; its only use here is the phone WiFi check before auto-switch
	 * is turned on.
	 */
	private WiFiManager mHandler;
	int forbidStatus = 200;
	private String supportSdk = "";
	private Button wifiAutoSwitchBtn;
	boolean connectFlag = true;
	private boolean mifiConnectFlag = true;
	private boolean flowSpeedOpen = false;
	private boolean flowRemindOpen = false;
	private EditText editText;

	// 一：闪屏落锁
	private boolean lock_screen_switch_button_isOpen;
	private Button lock_screen_switch_button;
	private RelativeLayout lock_screen_switch_layout_btn;
	private View lineview0;

	// 二：WiFi流量自动管理
	// 1.阈值提醒
	private RelativeLayout flowRemindLayout;// 阈值提醒
	private SeekBar flow_seekBar;
	private TextView progresstv;
	private ExIHuayuMiFiSDK mifiSdk;
	private Button flowRemindBtn;
	/**
	 * currentFlow and relativeFlow hold the flow estimate for the seek bar position and are
	 * recomputed on every progress change.
	 */
	private long currentFlow;
	private long mPackageFlow;
	private String relativeFlow;
	private FlowAlarmRelative flowAlarm;
	/**
	 * Last seek bar percentage. initDialogView overwrites the default 100 with the stored
	 * progress, and the dialog's OK button sends this value to the device.
	 */
	private int p = 100;
	private FlowRelative flowRelative;
	private BroadcastReceiver receiver;
	/**
	 * Returned by the threshold alarm value query when it fails; such a result is then not saved.
	 */
	public static final int ERROR_STATUS = -1;
	/**
	 * The values 0, 1, 2, 3 and 4 are message codes for the handler, while SET_STATUS_OPEN and
	 * SET_STATUS_CLOSE are the values written to the device and compared with the "status" intent
	 * extra.
	 */
	public static final int GET_FLOW_ALARM_VALUE_SUCCESS = 0;
	private TextView remind_content;// 阈值提醒-剩余百分比
	// 2.断网提醒
	private RelativeLayout disConnectNetLayout;
	public static final int FLOW_ALARM_STATUS_OPEN = 1;
	public static final int FLOW_ALARM_STATUS_CLOSE = 2;
	public static final int FLOW_DISCONNECT_NET_OPEN = 3;
	public static final int FLOW_DISCONNECT_NET_CLOSE = 4;
	public static final int FORBID_NET_TRUE = 6;
	public static final int FORBID_NET_FALSE = 7;
	public static final int SET_CONNECTION_SUCCESS = 8;
	public static final int SET_CONNECTION_FAIL = 9;
	public static final int SET_STATUS_OPEN = 1;
	public static final int SET_STATUS_CLOSE = 0;
	private boolean autoDisnetOpen = false;
	private boolean closeMiFiOpen = false;
	/**
	 * Shown while a WAN connect or disconnect command is pending; the success or failure action in
	 * checkToDO closes it.
	 */
	private CustomWaitDialog waitDialog;
	private Context mContext;
	WiFiHotManager mWifiHotManager;
	private View lineview5;
	private View lineview6;
	private View flowSpeedlineView;
	private RelativeLayout flowSpeedLayout;
	private TextView simTextview;
	/**
	 * Raw states returned by the SDK on the worker thread in getAllRelativeState.
	 */
	private int flowAlarmState = 0;
	private int autoDisnetState = 0;
	private View apnSettingPanel;
	private WiFiAutoSwitchDb wifiautoswitchDb;
	private TextView dangerousTips;
	/**
	 * Shared by the close_wifi click handler and flowDangerousListener; the listener changes its
	 * unit and value in place before it checks them.
	 */
	public FlowData dangerousFlowData;


	public FuncSettingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		waitDialog = new CustomWaitDialog(context);
		// With a null root the attach flag has no effect; the returned hierarchy is attached only
		// by the addView call at the end of the constructor.
		view = LayoutInflater.from(context).inflate(R.layout.func_set, null, true);
		mHandler = new WiFiManager(mContext);
		mWifiHotManager = new WiFiHotManager(context);
		flowAlarm = new FlowAlarmRelative(mContext);
		flowRelative = new FlowRelative(mContext);
		mifiSdk = ExIHuayuMiFiSDK.GetInstance();

		// Order matters: close_MiFi_Init finds dangerousTips, and threshold_Control_init finds
		// disConnectNetLayout and loads autoDisnetOpen; initDangerousFlow reads all three, so it
		// must run after both.
		lockScreenInit();
		autoSwitchWifiInit();
		close_MiFi_Init();
		newClientNotificationInit();
		forBidNetInit();
		FlowSpeedInit();
		threshold_Control_init();
		apnSet_init();
		initDangerousFlow();
		addView(view);
	}

	/**
	 * @Description: 流量预警-锁屏断网
	 * @param
	 * @return void
	 */
	private void lockScreenInit()
	{
		lock_screen_switch_button = (Button) view.findViewById(R.id.lock_screen_switch_button);
		lock_screen_switch_layout_btn = (RelativeLayout) view.findViewById(R.id.lock_screen_switch_layout_btn);
		lineview0 = view.findViewById(R.id.lineview0);
		lock_screen_switch_button.setOnClickListener(this);
		lock_screen_switch_layout_btn.setOnClickListener(this);
		// Off until the stored value proves otherwise; a stored value other than "0" or "1" leaves
		// the flag false and the button image as the layout set it.
		lock_screen_switch_button_isOpen = false;
		// 默认不显示，适配之后在显示
		if (Macro_Support.Lock_Screen_Switch)
		{
			if (FuncSupport.supportFlow_control)
			{
				lock_screen_switch_layout_btn.setVisibility(View.VISIBLE);
				lineview0.setVisibility(View.VISIBLE);
				String flag = SharedPreferencesTool.readStrConfig("fluxModelStatus", mContext);
				if (flag.equals("0"))
				{
					lock_screen_switch_button.setBackgroundResource(R.drawable.off);
					lock_screen_switch_button_isOpen = false;
				}
				else if (flag.equals("1"))
				{
					lock_screen_switch_button.setBackgroundResource(R.drawable.on);
					lock_screen_switch_button_isOpen = true;
				}
			}
			else
			{
				lock_screen_switch_layout_btn.setVisibility(View.GONE);
				lineview0.setVisibility(View.GONE);

			}
		}
		else
		{
			lock_screen_switch_layout_btn.setVisibility(View.GONE);
			lineview0.setVisibility(View.GONE);

		}

	}

	/**
	 * @Description: 免费WiFi-连接WiFi自动开启AP模式
	 * @param
	 * @return void
	 */
	private void autoSwitchWifiInit()
	{
		wifiAutoSwitchBtn = (Button) view.findViewById(R.id.wifi_auto_switch_button);
		wifiAutoSwitchLayout = (RelativeLayout) view.findViewById(R.id.auto_switch_layout_btn);
		lineView = view.findViewById(R.id.lineview1);
		wifiAutoSwitchBtn.setOnClickListener(this);
		wifiAutoSwitchLayout.setOnClickListener(this);
		// 默认不显示，适配之后在显示
		if (Macro_Support.Macro_FreeWiFiSwitch)
		{
			lineView.setVisibility(View.VISIBLE);
			wifiAutoSwitchLayout.setVisibility(View.VISIBLE);

			// Any nonzero stored value counts as on.
			int isOpen = WiFiAutoSwitchRelative.getAutoSwitchOnOffValue(mContext);
			if (isOpen != 0)
			{
				autoSwitchOpen = true;
				wifiAutoSwitchBtn.setBackgroundResource(R.drawable.on);
				// The row is clickable only while the feature is on, so the detail screen can be
				// reached only when auto-switch is enabled.
				wifiAutoSwitchLayout.setClickable(true);
			}
			else
			{
				autoSwitchOpen = false;
				wifiAutoSwitchBtn.setBackgroundResource(R.drawable.off);
				wifiAutoSwitchLayout.setClickable(false);
			}
		}
		else
		{
			lineView.setVisibility(View.GONE);
			wifiAutoSwitchLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * @Description: 连接到家里WiFi自动断WAN
	 * @param
	 * @return void
	 */
	private void close_MiFi_Init()
	{
		closeMiFiBtn = (Button) view.findViewById(R.id.close_mifi_button);
		closeMiFiLayout = (RelativeLayout) view.findViewById(R.id.close_mifi_layout_btn);
		lineView = view.findViewById(R.id.line_view);
		ssidview = (TextView) view.findViewById(R.id.home_ssid);
		// The danger-value tip lives in this part of the layout, but only the auto-disconnect code
		// uses it.
		dangerousTips = (TextView) view.findViewById(R.id.flow_dangerous_tips);
		closeMiFiBtn.setOnClickListener(this);
		closeMiFiLayout.setOnClickListener(this);
		// 默认不显示，适配之后在显示
		// 在功能支持文件中判断macro_support文件 FuncSupport.supportPoweroff
		if (FuncSupport.supportPoweroff && Macro_Support.Macro_CloseMiFi)
		{
			lineView.setVisibility(View.VISIBLE);
			closeMiFiLayout.setVisibility(View.VISIBLE);
			updateCloseMiFiView();
		}
		else
		{
			lineView.setVisibility(View.GONE);
			closeMiFiLayout.setVisibility(View.GONE);
		}

	}
	
	/**
	 * @Description:根据WiFi配置信息更新此界面
	 * @param
	 * @return void
	 */
	private void updateCloseMiFiView(){
	    
	    // Opens the home-WiFi table on each call, so a refresh from checkToDO sees the current
	    // rows.
	    wifiautoswitchDb = WiFiAutoSwitchDb.openWiFiAutoSiwtchDb();
        List<WiFiAutoSwitchItem> homewifidb = wifiautoswitchDb.getData("home_wifi");
        if (homewifidb != null && homewifidb.size() != 0)
        {
            String ssid;
            ssidview.setText("");
            // SSIDs longer than 18 characters are cut to their first 16 and get "..."; a
            // 20-character SSID shows 16 characters plus the dots, while 17 or 18 characters are
            // shown whole.
            if (homewifidb.get(0).ssid.length() > 18)
            {
                ssid = homewifidb.get(0).ssid.substring(0, 16);
                ssidview.setText(getResources().getString(R.string.home_ssid_pre) + ssid + "...");

            }
            else
            {
                ssidview.setText(getResources().getString(R.string.home_ssid_pre) + homewifidb.get(0).ssid);
            }

            // Only "1" shows the switch as on; every other stored value, including the -1 written
            // below, shows it off.
            String on_off = SharedPreferencesTool.readStrConfig("close_mifi_on_off", mContext);
            if (on_off.equals("1"))
            {
                closeMiFiOpen = true;
                closeMiFiBtn.setBackgroundResource(R.drawable.on);
                closeMiFiLayout.setClickable(true);
            }
            else
            {
                closeMiFiOpen = false;
                closeMiFiBtn.setBackgroundResource(R.drawable.off);
                closeMiFiLayout.setClickable(false);
            }
        }
        else
        {
            // With no home WiFi saved the feature cannot work, so the switch is forced off and the
            // service stopped. The stored value is reset to -1, which the click handler treats as
            // a first-time enable.
            closeMiFiOpen = false;
            closeMiFiBtn.setBackgroundResource(R.drawable.off);
            closeMiFiLayout.setClickable(false);
            closeMiFiRelative.saveCloseMiFiSwitchOnOff(-1, mContext);
            ssidview.setText(R.string.home_ssid);
            Hojy_Intent.stopService(mContext, CloseMiFiService.class);
        }
	}

	/**
	 * @Description: 新设备连接通知
	 * @param
	 * @return void
	 */
	private void newClientNotificationInit()
	{
		newClientBtn = (Button) view.findViewById(R.id.new_client_btn);
		newlineView = view.findViewById(R.id.lineview3);
		newClientLayout = (RelativeLayout) view.findViewById(R.id.layout3);
		newClientBtn.setOnClickListener(this);
		// 默认不显示，适配之后在显示
		if (SharedPreferencesTool.readStrConfig("supportSdk", mContext).equals("2") && Macro_Support.Macro_NewClient && FuncSupport.new_client_remind)
		{
			newlineView.setVisibility(View.VISIBLE);
			newClientLayout.setVisibility(View.VISIBLE);

			String isOpen = SharedPreferencesTool.readStrConfig("new_client_notify_on_off", mContext);
			// Any value other than "0", including a missing key, counts as on. Enabling removes
			// the key instead of writing "1", so the two paths agree.
			if (!isOpen.equals("0"))
			{
				newClientOpen = true;
				newClientBtn.setBackgroundResource(R.drawable.on);
			}
			else
			{
				newClientOpen = false;
				newClientBtn.setBackgroundResource(R.drawable.off);
			}
		}
		else
		{

			newlineView.setVisibility(View.GONE);
			newClientLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * @Description: 禁止连网
	 * @param
	 * @return void
	 */
	private void forBidNetInit()
	{
		forbidNetBtn = (Button) view.findViewById(R.id.forbid_net_btn);
		forbidlineView = view.findViewById(R.id.lineview4);
		forBidLayout = (RelativeLayout) view.findViewById(R.id.layout4);
		forbidNetBtn.setOnClickListener(this);
		if (Macro_Support.Macro_Forbidnet_Control)
		{

			forbidlineView.setVisibility(View.VISIBLE);
			forBidLayout.setVisibility(View.VISIBLE);
			// The forbid-net switch is seeded from the stored wan_link_status, not from a device
			// query.
			setConnectDisplayState();
		}
		else
		{
			forbidlineView.setVisibility(View.GONE);
			forBidLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * @Description: 初始化流量速度
	 * @param
	 * @return void
	 */
	private void FlowSpeedInit()
	{
		flowSpeedBtn = (Button) view.findViewById(R.id.flow_speed_switch_button);
		flowSpeedlineView = view.findViewById(R.id.lineview_flow_speed);
		flowSpeedLayout = (RelativeLayout) view.findViewById(R.id.flow_speed_layout_btn);
		flowSpeedBtn.setOnClickListener(this);
		if (Macro_Support.Flow_Speed)
		{
			flowSpeedlineView.setVisibility(View.VISIBLE);
			flowSpeedLayout.setVisibility(View.VISIBLE);
			// Same scheme as new-client notices: "0" means off, and a missing key or any other
			// value means on.
			String isOpen = SharedPreferencesTool.readStrConfig("flow_speed_On_Off", mContext);
			if (!isOpen.equals("0"))
			{
				flowSpeedOpen = true;
				flowSpeedBtn.setBackgroundResource(R.drawable.on);
			}
			else
			{
				flowSpeedOpen = false;
				flowSpeedBtn.setBackgroundResource(R.drawable.off);
			}
		}
		else
		{
			flowSpeedlineView.setVisibility(View.GONE);
			flowSpeedLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * @Description: 阈值提醒与断网提醒
	 * @param
	 * @return void
	 */
	private void threshold_Control_init()
	{
		flowRemindBtn = (Button) view.findViewById(R.id.flow_forcast_button);
		flowRemindLayout = (RelativeLayout) view.findViewById(R.id.flow_forcast);
		// 一：断网提醒
		autoDisnetBtn = (Button) view.findViewById(R.id.close_wifi_button);
		disConnectNetLayout = (RelativeLayout) view.findViewById(R.id.close_wifi);
		lineview5 = view.findViewById(R.id.line_view5);
		lineview6 = view.findViewById(R.id.line_view6);
		remind_content = (TextView) view.findViewById(R.id.flow_remind);
		flowRemindBtn.setOnClickListener(this);
		flowRemindLayout.setOnClickListener(this);
		autoDisnetBtn.setOnClickListener(this);

		// The auto-disconnect row's click listener is not set here; initDangerousFlow registers it
		// only when a user-set danger value is supported.
		if (SharedPreferencesTool.readStrConfig("supportSdk", mContext).equals("2") && Macro_Support.Macro_Threshold_Control && FuncSupport.mTraffic_alarm)
		{
			flowRemindLayout.setVisibility(View.VISIBLE);
			flowRemindBtn.setVisibility(View.VISIBLE);
			autoDisnetBtn.setVisibility(View.VISIBLE);
			disConnectNetLayout.setVisibility(View.VISIBLE);
			lineview5.setVisibility(View.VISIBLE);
			lineview6.setVisibility(View.VISIBLE);
			// updateDisplay first shows the cached preference states at once, then
			// getAllRelativeState refreshes them from the device on a background thread.
			updateDisplay();
			getAllRelativeState();
		}
		else
		{
			flowRemindLayout.setVisibility(View.GONE);
			flowRemindBtn.setVisibility(View.GONE);
			autoDisnetBtn.setVisibility(View.GONE);
			lineview5.setVisibility(View.GONE);
			lineview6.setVisibility(View.GONE);
			disConnectNetLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * @Description:APN设置
	 * @param
	 * @return void
	 */
	private void apnSet_init()
	{
		apnSettingPanel = view.findViewById(R.id.apn_setting_panel);
		// Made visible only when the model string contains "VF360"; otherwise the panel keeps the
		// visibility set in the layout.
		if (FuncSupport.MiFi_Model.contains("VF360"))
		{
			apnSettingPanel.setVisibility(View.VISIBLE);
		}
		apnSettingPanel.setOnClickListener(new OnClickListener()
		{
			

			@Override
			public void onClick(View v)
			{
				// The same guard as most toggles: the APN screen opens only while GlobalVar
				// reports the WiFi link and a MiFi connection.
				if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)
				{
					Hojy_Intent.startIntent(mContext, APNSettingActivity.class);
				}
				else
					toastDisplay(R.string.not_connect_wifi);

			}
		});
	}

	@Override
	public void onClick(View arg0)
	{
		// Each switch button and its surrounding row share this handler; a button toggles its
		// state, while a row opens a detail screen or dialog, and only when its switch is on.
		switch (arg0.getId())
		{
			case R.id.lock_screen_switch_layout_btn:
			case R.id.lock_screen_switch_button:
			{
				// The lock-screen mode is stored only locally as "0" or "1", but changing it in
				// either direction still needs the MiFi connection.
				if (lock_screen_switch_button_isOpen)
				{
					if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)
					{
						lock_screen_switch_button_isOpen = false;
						SharedPreferencesTool.writeStrConfig("fluxModelStatus", "0", mContext);
						lock_screen_switch_button.setBackgroundResource(R.drawable.off);

					}
					else
					{
						toastDisplay(R.string.not_connect_wifi);
					}
				}
				else
				{
					if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)
					{

						lock_screen_switch_button_isOpen = true;
						SharedPreferencesTool.writeStrConfig("fluxModelStatus", "1", mContext);
						lock_screen_switch_button.setBackgroundResource(R.drawable.on);

					}
					else
					{
						toastDisplay(R.string.not_connect_wifi);
					}
				}

			}
				break;
			case R.id.auto_switch_layout_btn:
			{
				// The row is also made non-clickable while auto-switch is off, so this check
				// repeats that rule.
				if (autoSwitchOpen)
				{
					Hojy_Intent.startIntent(mContext, WiFiSmartSwitchActivity2.class);
				}
			}
				break;
			case R.id.wifi_auto_switch_button:
			{// 连接WiFi自动开启便携AP模式-start-----------------------------------------------
				if (autoSwitchOpen)
				{
					autoSwitchOpen = false;
					WiFiAutoSwitchRelative.saveAutoSwitchOnOff(0, mContext);
					wifiAutoSwitchBtn.setBackgroundResource(R.drawable.off);
					wifiAutoSwitchLayout.setClickable(false);

				}
				else
				{
					// Turning auto-switch off always works, but turning it on is refused while the
					// phone's WiFi is off, and nothing is saved.
					if (mHandler != null && !mHandler.getWifiStatus())
					{
						toastDisplay(R.string.no_start_wifi);
						return;
					}
					autoSwitchOpen = true;
					WiFiAutoSwitchRelative.saveAutoSwitchOnOff(1, mContext);
					wifiAutoSwitchBtn.setBackgroundResource(R.drawable.on);
					wifiAutoSwitchLayout.setClickable(true);
				}
			}
				break;
			// 连接WiFi自动开启便携AP模式-end-------------------------------------------------
			case R.id.close_mifi_layout_btn:
			{
			    if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)
	            {
			        if(closeMiFiOpen){
			            
			            Hojy_Intent.startIntent(mContext, CloseMiFiActivity.class);
			        }
				
	            }
	            else
	            {
	                toastDisplay(R.string.not_connect_wifi);
	            }
			

			}
				break;
			case R.id.close_mifi_button:
			{
				
				if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)
				{
					// Disabling saves 0 rather than -1, so a later enable is no longer treated as
					// the first one.
					if (closeMiFiOpen)
					{
						closeMiFiOpen = false;
						closeMiFiBtn.setBackgroundResource(R.drawable.off);
						closeMiFiLayout.setClickable(false);
						closeMiFiRelative.saveCloseMiFiSwitchOnOff(0, mContext);
						// 应该先 判断该服务是否已经开启，开启则停止
						Hojy_Intent.stopService(mContext, CloseMiFiService.class);
						// Records an analytics event for the switch change; the enable branch
						// records "open_home".
						MobclickAgent.onEvent(mContext, "close_home");

					}
					else
					{
						closeMiFiOpen = true;
						closeMiFiBtn.setBackgroundResource(R.drawable.on);
						closeMiFiLayout.setClickable(true);
						Hojy_Intent.startService(mContext, CloseMiFiService.class);
						MobclickAgent.onEvent(mContext, "open_home");

						// -1 marks a first enable: one never made before, or one after
						// updateCloseMiFiView found no home WiFi. It then opens CloseMiFiActivity
						// so a home network can be chosen.
						int isFrist = closeMiFiRelative.getCloseMiFiSwitchOnOffValue(mContext);
						if (isFrist == -1)
						{
							// Models shorter than two characters are compared whole to avoid a
							// substring exception; a model such as "mi-ab" gives "mi", which
							// matches case-insensitively and also opens MiFiCloseGuideActivity.
							String phoneModel = Build.MODEL.length() < 2 ? Build.MODEL : Build.MODEL.substring(0, 2);
							if (phoneModel != null && phoneModel.equalsIgnoreCase("mi"))
							{
								Hojy_Intent.startIntent(mContext, CloseMiFiActivity.class);
								// Saving 1 after the screens launch makes later enables skip this
								// first-time path.
								closeMiFiRelative.saveCloseMiFiSwitchOnOff(1, mContext);
								Hojy_Intent.startIntent(mContext, MiFiCloseGuideActivity.class);
							}
							else
							{
								Hojy_Intent.startIntent(mContext, CloseMiFiActivity.class);
								closeMiFiRelative.saveCloseMiFiSwitchOnOff(1, mContext);
							}

						}
						else
						{
							closeMiFiRelative.saveCloseMiFiSwitchOnOff(1, mContext);
						}

					}
				}
				else
				{
					toastDisplay(R.string.not_connect_wifi);
				}
			}
				break;
			case R.id.new_client_btn:
			{
				if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)
				{
					if (newClientOpen)
					{
						newClientOpen = false;
						SharedPreferencesTool.writeStrConfig("new_client_notify_on_off", "0", mContext);
						newClientBtn.setBackgroundResource(R.drawable.off);
					}
					else
					{
						newClientOpen = true;
						// The key is removed rather than set to "1"; newClientNotificationInit
						// reads a missing key as on.
						SharedPreferencesTool.RemoveStrConfig("new_client_notify_on_off", mContext);
						newClientBtn.setBackgroundResource(R.drawable.on);
					}
				}
				else
				{
					toastDisplay(R.string.not_connect_wifi);
				}
			}
				break;
			case R.id.forbid_net_btn:
			{
				if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)
				{
					// A connected WAN shows the "off" image. The flag is flipped before the
					// device answers.
					// updateSuccessConnectStatus saves it, and updateFailConnectStatus reloads it
					// from "wan_link_status".
					if (wanConnected)
					{
						wanConnected = false;
						waitDialog.setContent(R.string.seting_net_connection);
						waitDialog.show();
						mWifiHotManager.SetMiFiconnect(false);
						forbidNetBtn.setBackgroundResource(R.drawable.on);
					}
					else
					{
						wanConnected = true;
						waitDialog.setContent(R.string.seting_net_connection);
						waitDialog.show();
						mWifiHotManager.SetMiFiconnect(true);
						forbidNetBtn.setBackgroundResource(R.drawable.off);
						// 未开启阈值提醒，设置套餐内流量超出的情况
						try
						{
							// A local FlowRelative shadows the field. Used and package flow are
							// compared in MB by parsing their display strings, so "1.5GB" becomes
							// 1536.0 and "800MB" becomes 800.0.
							FlowRelative flowRelative = new FlowRelative(mContext);
							long lFlowUsed = flowRelative.getRxTxAll();
							Double flowUsed = 0.0;
							long lPackage = flowRelative.getMonthPackage();
							Double flowPackage = 0.0;
							String flowUsedStr = flowRelative.getUsedFlowShowStr(lFlowUsed);
							if (flowUsedStr.contains("GB"))
								flowUsed = Double.parseDouble(flowUsedStr.replace("GB", "")) * 1024;
							else
								flowUsed = Double.parseDouble(flowUsedStr.replace("MB", "") );
							String packAgeStr = flowRelative.getPackageShowStr(lPackage);
							if (packAgeStr.contains("GB"))
								flowPackage = Double.parseDouble(packAgeStr.replace("GB", "")) * 1024;
							else
								flowPackage = Double.parseDouble(packAgeStr.replace("MB", ""));
							// When used flow already exceeds the package, auto-disconnect is
							// turned off both on screen and on the device.
							if (flowUsed > flowPackage)
							{
								autoDisnetOpen = false;
								autoDisnetBtn.setBackgroundResource(R.drawable.off);
								flowAlarm.setDisConnectNetSwitch(SET_STATUS_CLOSE);
							}
						}
						catch (Exception e)
						{}
					}
				}
				else
				{
					toastDisplay(R.string.not_connect_wifi);
				}
			}
				break;
			case R.id.flow_speed_switch_button:
			{
				if (flowSpeedOpen)
				{
					flowSpeedOpen = false;
					SharedPreferencesTool.writeStrConfig("flow_speed_On_Off", "0", mContext);
					flowSpeedBtn.setBackgroundResource(R.drawable.off);
					// The flow-speed window is closed or shown at once; no connection is needed
					// because nothing is sent to the device.
					NetFlowWindowDialog.getInstance(mContext).close();
				}
				else
				{
					flowSpeedOpen = true;
					SharedPreferencesTool.RemoveStrConfig("flow_speed_On_Off", mContext);
					flowSpeedBtn.setBackgroundResource(R.drawable.on);
					NetFlowWindowDialog.getInstance(mContext).show();
				}
			}
				break;
			case R.id.flow_forcast:
			{// 流量阈值提醒
				if (flowRemindOpen)
				{
					// initDialogView must run before the dialog is built, since it creates the
					// seek bar and text views and loads p.
					showSeekBarDialog(mContext.getResources().getString(R.string.traffic_excess_remind), initDialogView());
				}
			}
				break;
			case R.id.flow_forcast_button:
			{
				if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)
				{
					// Both reminder and auto-disconnect toggles refuse to act until a monthly
					// package flow has been set.
					if (!flowAlarm.isPackageFlowSet())
					{
						toastDisplay(R.string.set_package_flow);
						return;
					}
					// The switch flips before the device answers;
					// Action_Flow_Alarm_Status_Set_Fail in checkToDO puts it back.
					if (flowRemindOpen)
					{
						flowRemindOpen = false;
						flowRemindBtn.setBackgroundResource(R.drawable.off);
						flowRemindLayout.setClickable(false);
						flowAlarm.setAlarmSwitchState(SET_STATUS_CLOSE);
					}
					else
					{
						flowRemindOpen = true;
						flowRemindLayout.setClickable(true);
						flowRemindBtn.setBackgroundResource(R.drawable.on);
						flowAlarm.setAlarmSwitchState(SET_STATUS_OPEN);
					}
				}
				else
				{
					toastDisplay(R.string.not_connect_wifi);
				}
			}
				break;
			case R.id.close_wifi:// 断网设置-流量危险阀值
			{
				if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)
				{
					if (!flowAlarm.isPackageFlowSet())
					{
						toastDisplay(R.string.set_package_flow);
						return;
					}
					if (autoDisnetOpen && FuncSupport.support_user_control_flow_dangerous)
					{
						dangerousFlowData = getFlowDangerous();
						// A stored value of 0 opens the editor empty. The radio index is 0 for "M"
						// and 1 for any other unit, matching how flowDangerousListener reads it
						// back.
						View contenView = Hojy_CustomDialog.EditRadioFactory(
								mContext,
								dangerousFlowData.value == 0.0f ? "" : dangerousFlowData.value + "",
								new InputFilter[] { InputFilterFactory.numberFilter(11, 1) });

						Hojy_CustomDialog dialog = new Hojy_CustomDialog.Builder(mContext)
								.setTitle(R.string.flow_dangerous_title)
								.setContentView(contenView,3)
								.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								}).setPositiveButton(R.string.ok, flowDangerousListener).create();
						dialog.setSelectedRadio(dangerousFlowData.unit.equals("M") ? 0 : 1);
						dialog.show();
					}
				}
				else
				{
					toastDisplay(R.string.not_connect_wifi);
				}
			}
				break;
			case R.id.close_wifi_button:// 断网设置
			{
				if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)
				{
					if (!flowAlarm.isPackageFlowSet())
					{
						toastDisplay(R.string.set_package_flow);
						return;
					}
					// Flipped before the device answers, like the reminder switch;
					// Action_Auto_Disconnect_Network_Fail restores the image and flag but not the
					// row's clickability.
					if (autoDisnetOpen)
					{
						autoDisnetOpen = false;
						autoDisnetBtn.setBackgroundResource(R.drawable.off);
						flowAlarm.setDisConnectNetSwitch(SET_STATUS_CLOSE);
						if (FuncSupport.support_user_control_flow_dangerous)
							disConnectNetLayout.setClickable(false);
					}
					else
					{
						autoDisnetOpen = true;
						autoDisnetBtn.setBackgroundResource(R.drawable.on);
						flowAlarm.setDisConnectNetSwitch(SET_STATUS_OPEN);
						if (FuncSupport.support_user_control_flow_dangerous)
						{
							disConnectNetLayout.setClickable(true);
							// 获取当前危险值及显示
							dangerousFlowData = getFlowDangerous();
							if (dangerousTips != null)
							{
								// A value of 0 or less means no danger value is stored, so one is
								// seeded from the monthly package and read back.
								if (dangerousFlowData.value <= 0f)
								{
									// 设置 套餐*流量超出百分比 为危险值
									setFlowDangerousPackage();
									dangerousFlowData = getFlowDangerous();
								}
								// Strips a trailing ".0" so 2.0 shows as "2", while 1.5 stays
								// "1.5".
								String dataTemp = String.valueOf(dangerousFlowData.value).replaceAll("\\.0$", "");
								dangerousTips.setText(getResources().getString(R.string.flow_dangerous_tips) + dataTemp + dangerousFlowData.unit);
							}

						}

					}
				}
				else
				{
					toastDisplay(R.string.not_connect_wifi);
				}

			}
				break;
			default:
				break;
		}
	}

	/**
	 * @Description: 初始化及根据配置文件（暂定）显示设置后的“流量危险阀值”
	 * @param
	 * @return void
	 */
	private void initDangerousFlow()
	{
		// With a user-set danger value, the alternate labels, icon and tip appear and the row gets
		// its listener; without it the row is never clickable.
		if (FuncSupport.support_user_control_flow_dangerous)
		{
			view.findViewById(R.id.textsize_four).setVisibility(View.GONE);
			view.findViewById(R.id.textsize_five).setVisibility(View.VISIBLE);
		    view.findViewById(R.id.flow_dangerous_image).setVisibility(View.VISIBLE);
			dangerousTips.setVisibility(View.VISIBLE);
			disConnectNetLayout.setOnClickListener(this);
			// autoDisnetOpen holds whatever the constructor has loaded so far, normally the cached
			// state from updateDisplay.
			if (autoDisnetOpen)
				disConnectNetLayout.setClickable(true);
			else
				disConnectNetLayout.setClickable(false);
			dangerousFlowData = getFlowDangerous();
			if (dangerousTips != null)
			{
				// With no stored value, a value is seeded from the package only if auto-disconnect
				// is on; otherwise the first-use tip is shown.
				if (dangerousFlowData.value <= 0f)
				{
					if (autoDisnetOpen)
					{
						// 设置 套餐*流量超出百分比 为危险值
						setFlowDangerousPackage();
						dangerousFlowData = getFlowDangerous();
						String dataTemp = String.valueOf(dangerousFlowData.value).replaceAll("\\.0$", "");
						dangerousTips.setText(getResources().getString(R.string.flow_dangerous_tips) + dataTemp + dangerousFlowData.unit);
					}
					else
					{
						dangerousTips.setText(getResources().getString(R.string.flow_dangerous_tips_init));
					}
				}
				else
				{
					String dataTemp = String.valueOf(dangerousFlowData.value).replaceAll("\\.0$", "");
					dangerousTips.setText(getResources().getString(R.string.flow_dangerous_tips) + dataTemp + dangerousFlowData.unit);
				}
			}
		}
		else
		{
			view.findViewById(R.id.textsize_four).setVisibility(View.VISIBLE);
			view.findViewById(R.id.textsize_five).setVisibility(View.GONE);
			view.findViewById(R.id.flow_dangerous_image).setVisibility(View.GONE);
			dangerousTips.setVisibility(View.GONE);
			disConnectNetLayout.setClickable(false);
		}
	}

	/**
	 * 将流量危险值换算为字节后写入设备
	 * 
	 * @param flowData
	 * @return 是否设置成功
	 */
	private Boolean setFlowDangerous(FlowData flowData)
	{
		// Converts the value to bytes by multiplying by the unit factor: 1024 for "K", 1048576 for
		// "M" and 1073741824 for "G". For example, 1.5 with "G" gives 1610612736.
		BigDecimal retDecimal = new BigDecimal("0");
		try
		{
			if (flowData != null)
			{
				Long f = 1l;
				if (flowData.unit == "B")
				{
					f = 1l;
				}
				else if (flowData.unit == "K")
				{
					f = 1024l;
				}
				else if (flowData.unit == "M")
				{
					f = 1l * 1024 * 1024;
				}
				else if (flowData.unit == "G")
				{
					f = 1l * 1024 * 1024 * 1024;
				}
				else
				{
					// An unknown unit uses a factor of 1, so the value is sent as bytes.
					f = 1l * 1;
				}
				BigDecimal unitDecimal = new BigDecimal(f);
				// The float is passed through its String form, so BigDecimal gets the printed
				// digits, such as "1.5", not the binary expansion of the float.
				BigDecimal valueDecimal = new BigDecimal(String.valueOf(flowData.value));
				retDecimal = unitDecimal.multiply(valueDecimal);
			}
			// A null flowData still reaches the device as 0 bytes. Any exception makes the method
			// return false.
			return flowAlarm.setFlowDangerousValue(retDecimal);
		}
		catch (Exception e)
		{}
		return false;
	}

	/**
	 * Seeds the danger value from the monthly package, which is treated as MB, since it is
	 * compared with 1024 and 1 and not with byte sizes.
	 */
	private Boolean setFlowDangerousPackage()
	{
		FlowData packageData = new FlowData();
		BigDecimal retDecimal = new BigDecimal("0");
		try
		{
			BigDecimal data = flowRelative.getMonthFlowPackage();
			if (data.compareTo(BigDecimal.ZERO) == 1)
			{
				BigDecimal gbDecimal = new BigDecimal(1024);
				BigDecimal mbDecimal = new BigDecimal(1);
				// Packages of 1024 MB or more become G with three decimals rounded up: 1536 gives
				// 1.5 and 3000 gives 2.930. Smaller ones stay in M.
				if (data.compareTo(gbDecimal) == 1 || data.compareTo(gbDecimal) == 0)
				{
					packageData.unit = "G";
					retDecimal = data.divide(gbDecimal, 3, RoundingMode.UP);
				}
				else
				{
					packageData.unit = "M";
					retDecimal = data.divide(mbDecimal, 3, RoundingMode.UP);
				}
			}
			else
			{
				// A package of 0 or less, or a failed read, seeds 0 M, which then writes 0 bytes
				// to the device.
				packageData.unit = "M";
				retDecimal = new BigDecimal("0");
			}
		}
		catch (Exception e)
		{
			packageData.unit = "M";
			retDecimal = new BigDecimal("0");
		}
		packageData.value = retDecimal.floatValue();
		return setFlowDangerous(packageData);
	}

	/**
	 * Reads the stored danger value in bytes and converts it back for display.
	 */
	private FlowData getFlowDangerous()
	{
		FlowData nowFlowData = new FlowData();
		BigDecimal retDecimal = new BigDecimal("0");
		try
		{
			BigDecimal data = flowAlarm.getFlowDangerousValue();
			if (data.compareTo(BigDecimal.ZERO) == 1)
			{
				BigDecimal gbDecimal = new BigDecimal(1024 * 1024 * 1024);
				BigDecimal mbDecimal = new BigDecimal(1024 * 1024);
				// From 1 GiB up the unit is "G", and below it "M", both rounded up to three
				// decimals. For example, 1610612736 gives 1.5 G, and 524288000 gives 500 M, shown
				// as "500".
				if (data.compareTo(gbDecimal) == 1 || data.compareTo(gbDecimal) == 0)
				{
					nowFlowData.unit = "G";
					retDecimal = data.divide(gbDecimal, 3, RoundingMode.UP);
				}
				else
				{
					nowFlowData.unit = "M";
					retDecimal = data.divide(mbDecimal, 3, RoundingMode.UP);
				}
			}
			else
			{
				// Zero, negative or failed reads give 0 M; callers treat a value of 0 or less as
				// not set.
				nowFlowData.unit = "M";
				retDecimal = new BigDecimal("0");
			}
		}
		catch (Exception e)
		{
			nowFlowData.unit = "M";
			retDecimal = new BigDecimal("0");
		}
		nowFlowData.value = retDecimal.floatValue();
		return nowFlowData;
	}

	/**
	 * Toast显示提示信息
	 * 
	 * @param paramString
	 */
	private void toastDisplay(String paramString)
	{
		// Reusing one Toast means only the latest message is visible when several arrive quickly.
		if (toast == null)
			toast = Toast.makeText(mContext, paramString, Toast.LENGTH_SHORT);
		else
		{
			toast.setText(paramString);
		}
		toast.show();
	}

	private void toastDisplay(int id)
	{
		if (toast == null)
			toast = Toast.makeText(mContext, getResources().getString(id), Toast.LENGTH_SHORT);
		else
		{
			toast.setText(getResources().getString(id));
		}
		toast.show();
	}

	/**
	 * Handles an action string and its intent, and is the only place where device replies confirm
	 * or undo the optimistic changes made in onClick.
	 */
	public void checkToDO(String action, Intent intent)
	{
	    if(action.equals(GlobalVar.Action_no_home_wifi)){
	        updateCloseMiFiView();
	    }
		else if (action.equals(GlobalVar.Action_Flow_Alarm_Value_Set_Success))
		{
			toastDisplay(R.string.set_success);
			// A missing alarm_value defaults to 100, and the long is cut to int before it is saved
			// and shown.
			long progress = intent.getLongExtra("alarm_value", 100);
			flowAlarm.saveAlarmProgress((int) progress);
			remind_content.setText(mContext.getResources().getString(R.string.remind_str) + " " + (int) progress + "%");
		}
		else if (action.equals(GlobalVar.Action_Flow_Alarm_Status_Set_Success))
		{
			int status = intent.getIntExtra("status", 0);
			if (status == SET_STATUS_OPEN)
			{
				toastDisplay(R.string.open_success);
			}
			else
			{
				toastDisplay(R.string.close_success);
			}
			// Only a confirmed status is saved to preferences; the toggle in onClick did not save
			// it.
			flowAlarm.saveCurrentAlarmStatus(status);
		}
		else if (action.equals(GlobalVar.Action_Auto_Disconnect_Network_Success))
		{
			int status = intent.getIntExtra("status", 0);
			if (status == SET_STATUS_OPEN)
			{
				toastDisplay(R.string.open_success);
			}
			else
			{
				toastDisplay(R.string.close_success);
			}
			flowAlarm.saveAutoDisnetStatus(status);
		}
		else if (action.equals(GlobalVar.Action_Flow_Alarm_Value_Set_Fail))
		{
			toastDisplay(R.string.set_fail);
		}
		else if (action.equals(GlobalVar.Action_Flow_Alarm_Status_Set_Fail))
		{
			// Undo for a failed reminder change: a failed open leaves the reminder off and a
			// failed close leaves it on, with the row's clickability to match.
			int status = intent.getIntExtra("status", 0);
			if (status == SET_STATUS_OPEN)
			{
				flowRemindBtn.setBackgroundResource(R.drawable.off);
				flowRemindOpen = false;
				flowRemindLayout.setClickable(false);
				toastDisplay(R.string.open_fail);
			}
			else
			{
				flowRemindBtn.setBackgroundResource(R.drawable.on);
				flowRemindOpen = true;
				flowRemindLayout.setClickable(true);
				toastDisplay(R.string.close_fail);
			}
		}
		else if (action.equals(GlobalVar.Action_Auto_Disconnect_Network_Fail))
		{
			// Only the image and flag are restored here, so the row's clickability may still
			// reflect the failed change.
			int status = intent.getIntExtra("status", 0);
			if (status == SET_STATUS_OPEN)
			{
				autoDisnetBtn.setBackgroundResource(R.drawable.off);
				autoDisnetOpen = false;
				toastDisplay(R.string.open_fail);
			}
			else
			{
				autoDisnetBtn.setBackgroundResource(R.drawable.on);
				autoDisnetOpen = true;
				toastDisplay(R.string.close_fail);
			}
		}
		else if (action.equals(GlobalVar.Action_Set_Wan_Success))
		{
			waitDialog.close();
			// On success the flag that onClick flipped is saved; on failure
			// updateFailConnectStatus reloads the saved value, which undoes the flip.
			updateSuccessConnectStatus();
			toastDisplay(R.string.set_connect_success);
		}
		else if (action.equals(GlobalVar.Action_Set_Wan_Failed))
		{
			waitDialog.close();
			updateFailConnectStatus();
			toastDisplay(R.string.set_connection_fail);
		}
	}

	/**
	 * @Description: 初始化SeekBar对话框
	 * @param
	 * @return void
	 */
	private View initDialogView()
	{
		// Builds a fresh view on each call and replaces flow_seekBar and progresstv, so those
		// fields always point to the most recent dialog.
		View contenView = LayoutInflater.from(mContext).inflate(R.layout.dialog_seekbar, null, true);
		flow_seekBar = (SeekBar) contenView.findViewById(R.id.seekBar);
		progresstv = (TextView) contenView.findViewById(R.id.content);
		flow_seekBar.setOnSeekBarChangeListener(new SeekBarProgressChanged());
		p = flowAlarm.readAlarmProgress();
		currentFlow = flowAlarm.progressConvertFlow(p);
		relativeFlow = flowAlarm.getRelativeFlow(currentFlow);
		// The listener is already attached, so if this changes the progress it also runs
		// onProgressChanged and recomputes the same text.
		flow_seekBar.setProgress(p);
		progresstv.setText(p + "%" + "  (约" + relativeFlow + ")");
		return contenView;
	}

	/**
	 * @Description: 显示已实例初始话的SeekBar对话框
	 * @param
	 * @return void
	 */
	private void showSeekBarDialog(String title, View contenView)
	{
		Hojy_CustomDialog.Builder flow_builder = new Hojy_CustomDialog.Builder(mContext);
		flow_builder.setTitle(title);
		flow_builder.setContentView(contenView);
		flow_builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// A stored progress of 255 makes cancel reset the label to 100%; updateDisplay and
				// the handler skip showing that value.
				if (flowAlarm.readAlarmProgress() == 255)
				{
					remind_content.setText(mContext.getResources().getString(R.string.remind_str) + " " + 100 + "%");
				}
			}
		});
		flow_builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Only sends p to the device; the progress is saved and shown once
				// Action_Flow_Alarm_Value_Set_Success arrives in checkToDO.
				flowAlarm.setFlowAlarmValue(p);
			}
		});
		flow_builder.create().show();
	}

	/**
	 * @Description: 初始化 流量预警-各功能开关
	 * @param
	 * @return void
	 */
	private void updateDisplay()
	{
		String alarmStatus = flowAlarm.readCurrentAlarmStatus();
		// Only "1" counts as on for both cached states; a missing or other value shows the switch
		// off.
		if (alarmStatus.equals("1"))
		{
			flowRemindOpen = true;
			flowRemindLayout.setClickable(true);
			flowRemindBtn.setBackgroundResource(R.drawable.on);
		}
		else
		{
			flowRemindOpen = false;
			flowRemindLayout.setClickable(false);
			flowRemindBtn.setBackgroundResource(R.drawable.off);
		}

		String disnetStatus = flowAlarm.readAutoDisnetStatus();
		if (disnetStatus.equals("1"))
		{
			autoDisnetOpen = true;
			autoDisnetBtn.setBackgroundResource(R.drawable.on);
		}
		else
		{
			autoDisnetOpen = false;
			autoDisnetBtn.setBackgroundResource(R.drawable.off);
		}
		int progress = flowAlarm.readAlarmProgress();
		// The reminder text is skipped when the stored progress is 255 or when no alarm status has
		// been cached yet.
		if (progress != 255 && !alarmStatus.equals(""))
			remind_content.setText(mContext.getResources().getString(R.string.remind_str) + " " + progress + "%");

	}

	/**
	 * @Description: 修改连网栏状态显示
	 * @param
	 * @return void
	 */
	private void setConnectDisplayState()
	{
		// Only the exact string "Connected" counts as connected; a missing value shows the WAN as
		// cut.
		if (SharedPreferencesTool.readStrConfig("wan_link_status", mContext).equals("Connected"))
		{
			wanConnected = true;
			forbidNetBtn.setBackgroundResource(R.drawable.off);
		}
		else
		{
			wanConnected = false;
			forbidNetBtn.setBackgroundResource(R.drawable.on);
		}

	}

	/**
	 * @Description: 获取各项功能信息
	 * @return void
	 */
	private synchronized void getAllRelativeState()
	{

		// synchronized only covers starting the thread. The three SDK queries run in order on the
		// worker thread, and widget changes go through sendHandlerMsg so they run on the handler's
		// thread.
		new Thread(new Runnable()
		{
			public void run()
			{

				flowAlarmState = mifiSdk.exGetTrafficThresholdAlarmState();
				if (flowAlarmState == FLOW_ALARM_STATUS_OPEN)
				{
					flowRemindOpen = true;
					sendHandlerMsg(FLOW_ALARM_STATUS_OPEN);
					// Open is saved as FLOW_ALARM_STATUS_OPEN and closed as SET_STATUS_CLOSE,
					// which gives the values 1 and 0, the same ones the click handler writes.
					flowAlarm.saveCurrentAlarmStatus(FLOW_ALARM_STATUS_OPEN);

				}
				else
				{
					flowRemindOpen = false;
					sendHandlerMsg(FLOW_ALARM_STATUS_CLOSE);
					flowAlarm.saveCurrentAlarmStatus(SET_STATUS_CLOSE);
				}
				autoDisnetState = mifiSdk.exGetTrafficExcessDisconnectNet();

				// Any SDK result other than SET_STATUS_OPEN, including an error value, is treated
				// and saved as off.
				if (autoDisnetState == SET_STATUS_OPEN)
				{
					autoDisnetOpen = true;
					sendHandlerMsg(FLOW_DISCONNECT_NET_OPEN);
					flowAlarm.saveAutoDisnetStatus(SET_STATUS_OPEN);
				}
				else
				{
					autoDisnetOpen = false;
					sendHandlerMsg(FLOW_DISCONNECT_NET_CLOSE);
					flowAlarm.saveAutoDisnetStatus(SET_STATUS_CLOSE);
				}
				long alarmFlow = mifiSdk.exGetTrafficThresholdAlarmValue();
				// A failed read leaves the stored progress as it was and sends no refresh message.
				if (alarmFlow != ERROR_STATUS)
				{
					flowAlarm.saveAlarmProgress((int) alarmFlow);
					sendHandlerMsg(GET_FLOW_ALARM_VALUE_SUCCESS);
				}

			}
		}).start();
	}

	private void sendHandlerMsg(int message)
	{
		// Only what is set; the handler reads everything else back from preferences.
		Message msg = handler.obtainMessage();
		msg.what = message;
		msg.sendToTarget();
	}

	/**
	 * Created by a field initializer during construction, so this no-argument Handler is bound to
	 * the looper of the thread that built the view, and handleMessage runs there instead of on the
	 * worker thread.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case GET_FLOW_ALARM_VALUE_SUCCESS:
				{
					// Re-reads the progress the worker just saved and uses the same skip rule as
					// updateDisplay.
					int progress = flowAlarm.readAlarmProgress();
					String status = flowAlarm.readCurrentAlarmStatus();
					if (progress != 255 && !status.equals(""))
						remind_content.setText(mContext.getResources().getString(R.string.remind_str) + " " + progress + "%");
				}
					break;
				case FLOW_ALARM_STATUS_OPEN:
				{
					// The reminder cases also set the row's clickability, while the disconnect
					// cases below only change the button image.
					flowRemindLayout.setClickable(true);
					flowRemindBtn.setBackgroundResource(R.drawable.on);

				}
					break;
				case FLOW_ALARM_STATUS_CLOSE:
				{
					flowRemindLayout.setClickable(false);
					flowRemindBtn.setBackgroundResource(R.drawable.off);
				}
					break;
				case FLOW_DISCONNECT_NET_OPEN:
				{
					autoDisnetBtn.setBackgroundResource(R.drawable.on);
				}
					break;
				case FLOW_DISCONNECT_NET_CLOSE:
				{
					autoDisnetBtn.setBackgroundResource(R.drawable.off);
				}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Reloads from wan_link_status, which undoes the optimistic flip made in onClick.
	 */
	public void updateFailConnectStatus()
	{
		setConnectDisplayState();
	}

	public void updateSuccessConnectStatus()
	{

		// Saves the flag as onClick flipped it, now that the device has confirmed the change.
		if (wanConnected)
		{
			SharedPreferencesTool.writeStrConfig("wan_link_status", "Connected", mContext);

		}
		else
		{
			SharedPreferencesTool.writeStrConfig("wan_link_status", "Disconnected", mContext);
		}
	}

	private class SeekBarProgressChanged implements SeekBar.OnSeekBarChangeListener
	{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Runs for every change, whether made by the user or by code, since fromUser is not
			// checked; p always holds the last position.
			p = progress;
			currentFlow = flowAlarm.progressConvertFlow(progress);
			relativeFlow = flowAlarm.getRelativeFlow(currentFlow);
			progresstv.setText(progress + "%" + "  (约" + relativeFlow + ")");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{}
	}

	private DialogInterface.OnClickListener flowDangerousListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Radio index 0 means "M" and any other index means "G". The unit is written into the
			// shared dangerousFlowData before the input is checked.
			int selectedIndex = ((Hojy_CustomDialog) dialog).getSelectedRadio();
			dangerousFlowData.unit = selectedIndex == 0 ? "M" : "G";
			CharSequence content = ((Hojy_CustomDialog) dialog).getEditContent();
			if (content.toString().trim().equals(""))
			{
				dialog.dismiss();
				toastDisplay(getResources().getString(R.string.input_empty));
				return;
			}
			else
			{
				try
				{
					// Input that cannot be parsed becomes 0, which the lower bound below then
					// rejects.
					dangerousFlowData.value = Float.parseFloat(content.toString());
				}
				catch (Exception e)
				{
					dangerousFlowData.value = 0.0f;
				}

			}
			// Bounds are checked in MB: at least 1 and at most 1048576, which is 1024 G. For
			// example, 0.5 M is too small, 2 G (2048) passes and 1025 G (1049600) is too big.
			float lSetFlowMB = dangerousFlowData.unit.equals("G") ? dangerousFlowData.value * 1024 : dangerousFlowData.value;
			if (lSetFlowMB < 1)
			{
				dialog.dismiss();
				toastDisplay(getResources().getString(R.string.flow_dangerous_small));
				return;
			}
			if (lSetFlowMB > 1024 * 1024)
			{
				dialog.dismiss();
				toastDisplay(getResources().getString(R.string.flow_dangerous_big));
				return;
			}
			dialog.dismiss();
			Boolean flag = setFlowDangerous(dangerousFlowData);
			if (flag)
			{
				if (dangerousTips != null)
				{
					String dataTemp = String.valueOf(dangerousFlowData.value).replaceAll("\\.0$", "");
					dangerousTips.setText(getResources().getString(R.string.flow_dangerous_tips) + dataTemp + dangerousFlowData.unit);
				}

			}
			else
			{
				// If the device write fails, the stored value is read back, and if there is none
				// one is seeded from the package, so the tip never shows the rejected input.
				dangerousFlowData = getFlowDangerous();
				if (dangerousTips != null)
				{
					if (dangerousFlowData.value <= 0f)
					{
						// 设置 套餐*流量超出百分比 为危险值
						setFlowDangerousPackage();
						dangerousFlowData = getFlowDangerous();
					}
					String dataTemp = String.valueOf(dangerousFlowData.value).replaceAll("\\.0$", "");
					dangerousTips.setText(getResources().getString(R.string.flow_dangerous_tips) + dataTemp + dangerousFlowData.unit);
				}
			}
		}
	};

}
