/*
 * On screen-on and screen-off broadcasts, records the screen state and sends the device's WiFi IP
 * with a 1 or 0 to FlowControlManager, toggling a screen-off data-saving mode. Nothing happens
 * unless the Lock_Screen_Switch flag, loaded first, is set.
 */
package com.rallevia.wifihotspot2.myreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.middleControl.FlowControlManager;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

public class LockMiFiScreenFlux extends BroadcastReceiver {
	
	
    private FlowControlManager flowControlmanager ; 

	@Override
	public void onReceive(Context mContext, Intent intent) {
		Log.e("4gapp", "老子收到广播了！！！！！");
		
		new Macro_Support(mContext, FuncSupport.MiFi_Model, FuncSupport.batterySupport);
		if(!Macro_Support.Lock_Screen_Switch){
			return;
		}
		    
		    
		    flowControlmanager = new FlowControlManager(mContext);
		    WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		    WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		    
			// intToIp reads the address low byte first; for example, 0x0101A8C0 gives 192.168.1.1.
			String ipadress = intToIp(wifiinfo.getIpAddress());
		    
		    if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
		    	Log.e("4gapp", "亮屏了！！！！！");
		    	GlobalVar.currentScreenStatuse = true;
		    	// The state is stored both in GlobalVar and in preferences as "1" or "0", so it
		    	// survives a new process.
		    	SharedPreferencesTool.writeStrConfig("currentScreenStatuse", "1", mContext);
		    	String domainStr = ipadress + "\t1";
		    	Log.e("4gapp", "关闭锁屏省流量模式");
		    	flowControlmanager.searchFlowControllerStatus(0, domainStr);
		    }else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
		    	Log.e("4gapp", "灭屏了！！！！！");
		    	GlobalVar.currentScreenStatuse = false;
		    	SharedPreferencesTool.writeStrConfig("currentScreenStatuse", "0", mContext);
		    	// Screen-off enables the mode only when fluxModelStatus is "1", while screen-on
		    	// always sends the disable request.
		    	if(SharedPreferencesTool.readStrConfig("fluxModelStatus", mContext).equals("1")){
			    	String domainStr = ipadress + "\t0";
			    	Log.e("4gapp", "设置锁屏省流量模式");
			    	flowControlmanager.searchFlowControllerStatus(0, domainStr);
		    	}
		    }
	}
	
	private   String   intToIp(int   i)   
    {   
         
        // Each shift and 0xFF mask extracts one byte; the mask on the last part also strips the
        // sign bits that >> copies when the top byte is above 127.
        return   (i   &   0xFF   )   +   "."   +       
        ((i   >>   8   )   &   0xFF)   +   "."   +       
        ((i   >>   16   )   &   0xFF)   +   "."   +       
        (   i   >>   24   &   0xFF   )   ; 
    } 

}
