/*
 * Reacts to shutdown, boot, the SMS flow-calibration result and timer broadcasts, and treats any
 * other action as a network change. Shutdown starts a service that stores app flow usage, boot
 * re-arms the today's-flow alarm, and the calibration broadcasts drive SmsFlowCalibrate. For a
 * network change it checks whether WiFi is connected and whether the access point's MAC marks it
 * as the MiFi device. It then starts or stops the matching services and sets GlobalVar.isMiFi, and
 * on losing WiFi it clears the MiFi details and tells the UI to refresh.
 */
package com.rallevia.wifihotspot2.myreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.MacDbManager;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.middleControl.FluxMonitorService;
import com.rallevia.wifihotspot2.middleControl.TodaysFlowManager;
import com.rallevia.wifihotspot2.middleControl.WiFiHotspotServiceSDK;
import com.rallevia.wifihotspot2.service.AppManagerService;
import com.rallevia.wifihotspot2.service.DeviceInfoServiceSwitch;
import com.rallevia.wifihotspot2.service.GetApplicationFlowService;
import com.rallevia.wifihotspot2.service.HojyGetDeviceInfo;
import com.rallevia.wifihotspot2.service.UpdateApplicationFlowService;
import com.rallevia.wifihotspot2.util.AppInfoCollection;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.HourFlowCalc;
import com.rallevia.wifihotspot2.util.HourFlowSend;
import com.rallevia.wifihotspot2.util.IsHojyMiFi_MAC;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.SmsFlowCalibrate;

public class NetworkStateChangedReceiver extends BroadcastReceiver {
    private static String TAG = "SmsFlowCalibrate";
    private Context mContext ;
    boolean flag_MifiStatus = false;
    public long waitTime = 3000L;
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String action = intent.getAction();
	
		// The database is opened and closed at once, before any action is handled, and nothing is
		// read from it here.
		MacDbManager macdb = new MacDbManager(context);
		macdb.openDataBase();
		macdb.closeDatabse();
		// The Macro_ flags below are loaded here, as the process may have just started.
		new Macro_Support(context,FuncSupport.MiFi_Model, FuncSupport.batterySupport);
		
		Log.e(TAG, "action=" + action);
		Log.d(GlobalVar.TAG,"action="+action);
		Log.d("flowcollection","action="+action);
		
		if(action.equals(Intent.ACTION_SHUTDOWN)){     //关机广播
			/***** 关机存储最后用户流量使用情况 ******/
			Hojy_Intent.startService(context, UpdateApplicationFlowService.class);
		}else if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
			 //@ 重置今日流量闹钟
			TodaysFlowManager.asynReSetAlarm(context, false);
		
		}else if(action.equals("ACTION_FLOW_AUTO_CALIBRATE_RESULT")){
			//查询短信流量校正结果的通知广播
			SmsFlowCalibrate smsFlowCalibrate = new SmsFlowCalibrate(mContext);
			// With no "result" extra the default true is used, so a bare broadcast counts as a
			// successful query.
			boolean ret = intent.getBooleanExtra("result", true);
			smsFlowCalibrate.autoQueryResultProcess(ret);
		}else if(action.equals("ACTION_FLOW_AUTO_CALIBRATE_TIMER")){
			// Ignored unless calibration is enabled. Order matters: the timer is re-armed first,
			// so the next run stays scheduled even if a later step throws; then the expired
			// attempt is cleared and recorded as unsuccessful.
			if(Macro_Support.Flow_Calibration){
				SmsFlowCalibrate smsFlowCalibrate = new SmsFlowCalibrate(mContext);
				//短信流量校正定时器到期，重新设置定时器
				smsFlowCalibrate.setAutoCalibrateAlarm();
				//清除校正信息
				smsFlowCalibrate.calibrateInfoCleanPorcess();
				//认为校正是一次不成功的校正
				smsFlowCalibrate.saveAutoQueryFlowResult(false);
				// A new calibration starts only while connected to the MiFi and when isDayEquas1
				// returns false.
				if(GlobalVar.isMiFi && !smsFlowCalibrate.isDayEquas1()){
					Log.d(TAG,"current is MiFi");
					smsFlowCalibrate.startFlowCalibrate(false);   
				}				
			}
		}else{
			// Any exception in this branch is caught and dropped, so a failure partway through
			// leaves earlier service starts and flag changes in place.
			try{
				/***** 获得当前wifi连接状态 ******/
				ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiNet = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo.State wifiNetState = wifiNet.getState();
				// Only CONNECTED counts as WiFi; states such as CONNECTING or DISCONNECTED take
				// the non-WiFi path and clear the MiFi details.
				if(NetworkInfo.State.CONNECTED==wifiNetState){   //wifi 已连接
					Log.d("flowcollection","net is wifi");
					if(Macro_Support.Macro_collection_ip){
						new AppInfoCollection(context).startsendAppIpInfo();
					}
					if (IsHojyMiFi_MAC.IsHojyMAC(context)) {
						Log.d(GlobalVar.TAG, "NetworkStateChangedReceiver: mifi");
						GlobalVar.isMiFi = true;
						GlobalVar.isWiFiNetSave = true;
						/***** 连接MiFi的初始化 begin ******/
						new Macro_Support(context,FuncSupport.MiFi_Model, FuncSupport.batterySupport);
						Hojy_Intent.startService(context, GetApplicationFlowService.class);
						//停止服务
						Hojy_Intent.stopService(context, DeviceInfoServiceSwitch.class);
						//开启服务 启动查询序列
						Hojy_Intent.startService(context, DeviceInfoServiceSwitch.class);
						if (Macro_Support.Lock_Screen_Switch) {
							Hojy_Intent.startService(context, FluxMonitorService.class);
						}
						/***** 连接MiFi的初始化 end ******/
					} else {
						// On ordinary WiFi it starts the flow-usage update service and stops the
						// MiFi device-info services, as the non-WiFi path does, but without
						// clearing the stored MiFi details.
						GlobalVar.isMiFi = false;
						Log.e(GlobalVar.TAG,"NetworkStateChangedReceiver: wifi ");
						Hojy_Intent.startService(context, UpdateApplicationFlowService.class);
						Hojy_Intent.stopService(mContext, HojyGetDeviceInfo.class);
						Hojy_Intent.stopService(mContext, WiFiHotspotServiceSDK.class);
					}
					if(Macro_Support.Macro_collection_ip || (Macro_Support.App_Net_Switch && FuncSupport.mApp_control)){
						Log.d("ipinfocollection","NetworkStateChangedReceiver Comes");
						//开启对应用列表的监听  判断应用对网络的状态
						Hojy_Intent.stopService(context,AppManagerService.class);
						Hojy_Intent.startService(context,AppManagerService.class);
					}
					// The today's-flow alarm (also re-armed at boot) and the hourly alarm are
					// re-armed on each WiFi connection, so a lost alarm is restored here.
					if(Macro_Support.Hour_Flow){
						TodaysFlowManager.asynReSetAlarm(context, false);
						HourFlowCalc.getInstance().asyncSetHourFlowData();
						/***** 在wifi上网时发送小时流量信息 *****/
						new HourFlowSend(context).startServiceSendHourFlow();
					}
					
				}else {
					Log.d(GlobalVar.TAG, "NetworkStateChangedReceiver: not wifi");
					Log.d("flowcollection","net is not wifi");
					GlobalVar.isMiFi = false;
					Hojy_Intent.startService(context, UpdateApplicationFlowService.class);
					Hojy_Intent.stopService(mContext, HojyGetDeviceInfo.class);
					Hojy_Intent.stopService(mContext, WiFiHotspotServiceSDK.class);
					/***** 非wifi时清除MiFi信息并刷新界面 *****/
					FuncSupport.MiFi_Model = "";
					SharedPreferencesTool.RemoveStrArrayConfig(GlobalVar.ArrayConfig,mContext);
					Hojy_Intent.sendBroadcast(context, "update_home");
					Hojy_Intent.sendBroadcast(context, "get_sms_success");
				}	
				
			}catch(Exception e){
				
			}

		}
	}

}
