/*
 * Asks the connected device, through ExIHuayuMiFi, whether it is a MiFi, and handles the answer in
 * one shared listener. A reply with a function_list or app_fun_support_list element stores the SDK
 * level in "supportSdk", sets GlobalVar.isMiFi, broadcasts "start_service" and starts
 * FluxMonitorService. A "flow_control_status" reply then goes on to process_flux_control_request.
 * A failed request, an empty body or an invalid body clears isMiFi, stops both hotspot services,
 * sets "supportSdk" to "0" and broadcasts "failed". The preferences "netStatus" and "switchNotify"
 * record which network is in use and whether a Wi-Fi switch notice is still due.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFi;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.Hojy_Notify;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.http.EntityAdapter;
import com.rallevia.wifihotspot2.util.http.HttpRequestListener;
import com.rallevia.wifihotspot2.util.xml.XmlFactory;
import com.rallevia.wifihotspot2.util.xml.XmlParser;

import java.util.List;

import org.apache.http.HttpResponse;

public class NetStatusMonitorProcess {

	String Tag = "WiFiAutoSwitch";
	
	private Context context;
	private ActivityManager activityManager;
	private String packageName;
	/**
	 * Holds the last "flow_control_status" body. It is set just before
	 * process_flux_control_request reads it.
	 */
	private String fluxControlStatusGetXml = "";
	private XmlParser xmlParser = XmlFactory.getDefaultParser();
    private int failTimes=0; 
    WiFiHotManager mWiFiHotManager;
    
    public NetStatusMonitorProcess(Context context) {
    	this.context = context;
    	mWiFiHotManager = new WiFiHotManager(this.context);
    	
    }
    /**
     * True only when a process named exactly like the package has foreground importance. A null
     * process list gives false.
     */
    public boolean isAppOnForeground() {
        
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        packageName = context.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The answer is handled asynchronously by listener, which is used for both success and
     * failure.
     */
    public void isMiFiCheck(){   	
    	ExIHuayuMiFi.sendIsHojyMiFiCheck(listener);    
    }
     
    //获得Response之后处理：
  	HttpRequestListener listener = new HttpRequestListener() {		
  		@Override
  		public void requestFailed(HttpResponse response, String userAgent) {
				GlobalVar.isMiFi = false;
				Hojy_Intent.stopService(context,WiFiHotspotService.class);
				Hojy_Intent.stopService(context,WiFiHotspotServiceSDK.class);
				SharedPreferencesTool.writeStrConfig("supportSdk","0", context);
				Hojy_Intent.sendBroadcast(context, "failed");
				new EntityAdapter(response.getEntity());
				if(userAgent.equals("app_fun_support_list")){
					SharedPreferencesTool.writeStrConfig("netStatus","wifiNet", context);
					Log.e("dev_c", "Current accept Network is wifi ...");	
					
					// The switch notice is shown only while "switchNotify" is "1". Setting it to
					// "0" afterward limits it to one notice per switch.
					if(SharedPreferencesTool.readStrConfig("switchNotify", context).equals("1"))
					{
						 WifiManager wifiManager2 = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						 WifiInfo winfo = wifiManager2.getConnectionInfo();
						 // The notice names the current SSID, or uses the freenet text when the
						 // SSID is null.
						 if(winfo.getSSID()!=null)
							 Hojy_Notify.showNotify(context.getResources().getString(R.string.remind), context.getResources().getString(R.string.wifiswitch)+winfo.getSSID(), 1);
						 else
							 Hojy_Notify.showNotify(context.getResources().getString(R.string.remind), context.getResources().getString(R.string.wifiswitch)+context.getResources().getString(R.string.freenet), 1);
						 SharedPreferencesTool.writeStrConfig("switchNotify", "0", context);
					
					}
				}
				else if(userAgent.equals("flow_control_status")){
				}
  		}

		@Override
		public void requestFinished(HttpResponse response, String userAgent) {
			XmlParser parser = XmlFactory.getDefaultParser();
			String xmlString = "";
			try {
				xmlString = new EntityAdapter(response.getEntity()).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}			
			// If reading the entity throws, xmlString stays "" and this falls through to the
			// failure path.
			if (xmlString != null && !xmlString.equals("")) {
				String checkedStr = parser.getString(xmlString,"function_list");
				String checkedStr2 = parser.getString(xmlString,"app_fun_support_list");
				// The body is treated as invalid only when both elements are empty. Either one
				// alone is enough to count as a MiFi.
				if(checkedStr.equals("") && checkedStr2.equals("")){
					//没有该值
					Log.e("app_fun_support_list", "xml is invalid");
					requestFailed(response,userAgent);
				}else{
					String supportSdk = parser.getString(xmlString,"function_list/support_sdk");
					// The device value maps to the stored value as follows: support_sdk "1" stores
					// "2", and anything else, null included, stores "1". LowBatteryNotifyService
					// reads "2" as the signal to use the SDK.
					if(supportSdk != null && supportSdk.equals("1")){
						SharedPreferencesTool.writeStrConfig("supportSdk","2", context);
					}else{
						SharedPreferencesTool.writeStrConfig("supportSdk","1", context);
					}
					Hojy_Intent.sendBroadcast(context, "start_service");
					GlobalVar.isMiFi = true;					
					Hojy_Intent.startService(context,FluxMonitorService.class);
					if(userAgent.equals("app_fun_support_list")){ 
						SharedPreferencesTool.writeStrConfig("netStatus","mifiNet", context);
						Log.e("dev_c", "Current accept Network is MiFi...");
						WifiManager wifiManager2 = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						wifiManager2.getConnectionInfo();				
						// On a MiFi network, clearing "switchNotify" means no Wi-Fi switch notice
						// is pending.
						SharedPreferencesTool.writeStrConfig("switchNotify", "0", context);
					 	
					 	
					}else if(userAgent.equals("flow_control_status")){
						
						// The body is kept in a field because process_flux_control_request reads
						// it from there, not from a parameter.
						fluxControlStatusGetXml = new EntityAdapter(response.getEntity()).toString();
						
						process_flux_control_request();// do process status get xml   do notify 
					}
				}
			}else{
				Log.e("app_fun_support_list", "xml is null or no value");
				//没有该值									
				requestFailed(response,userAgent);
			}
		}
  	};
  	
  	/**
  	 * Only status "1", which the notice text calls traffic-saving mode, does anything here.
  	 * "notifyflag" alternates, so a notice shows on every other such reply. For example, with the
  	 * flag at "1" a notice shows and the flag becomes "2", the next reply only resets it to "1",
  	 * and the one after shows again. The notice opens the home page if WiFiHotspotService is
  	 * running, and the load page otherwise.
  	 */
  	private void process_flux_control_request(){
		String strGetStatus = xmlParser.getString(fluxControlStatusGetXml, "flow_control/status");
		Log.i("dev_b", "xmlParser success, status = "+strGetStatus);
		
		if(strGetStatus.equals("1")){
			//notification  
			
			if(CommonMethods.isServiceExisted(context,"com.rallevia.wifihotspot2.middleControl.WiFiHotspotService")){
				if(!SharedPreferencesTool.readStrConfig("notifyflag", context).equals("2")){
					Hojy_Notify.showNotifyToHomePage("通知",
			    			"您已开启了省流量模式，点击可进入应用！", 2);
					SharedPreferencesTool.writeStrConfig("notifyflag","2",context);
				}else{
					SharedPreferencesTool.writeStrConfig("notifyflag","1",context);
				}
			}else{
				if(!SharedPreferencesTool.readStrConfig("notifyflag", context).equals("2")){
					Hojy_Notify.showNotifyToLoadPage("通知",
			    			"您已开启了省流量模式，点击可进入应用！", 2);
					SharedPreferencesTool.writeStrConfig("notifyflag","2",context);
				}else{
					SharedPreferencesTool.writeStrConfig("notifyflag","1",context);
				}
			}
		}
	}
    
    /**
     * The check is handed off entirely to CommonMethods.isTopActivity with the stored context.
     */
    private boolean isRunningForegound(String PackageName) { 
    	   return CommonMethods.isTopActivity(context, PackageName);
    }
    
}
