/*
 * Reads MiFi device settings saved through SharedPreferencesTool and returns them as maps for the
 * UI. getMifiInfoData and getSSID_PasswordInfoData each reuse a map held in GlobalVar, clearing it
 * and refilling it on every call. A caller that keeps the returned reference will therefore see
 * its contents replaced the next time the method runs. timeFormat turns an uptime string of the
 * form "H hours, M mins, S secs" into zero-padded HH:MM:SS.
 */
package com.rallevia.wifihotspot2.module.mifimanager;

import android.content.Context;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.service.HojyGetDeviceInfo;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.util.HashMap;
import java.util.Map;

/**
* MiFi信息管理类
*/
public class MiFiInfoManage {

	/**
	* 获取本地保存的MIFI的SSID发射状态
	* @param mContext
	* @return  String
	*/
	public static String getMifi_SSID_Status(Context mContext) {
		String SSID_Status = "";
		SSID_Status = SharedPreferencesTool.readStrConfig("mifi_ssid_status", mContext);
	
		return SSID_Status;
	
	}
	
	
	/**
	 * 获取MiFi相关信息，动态更新适配器
	 * @param mContext
	 * @return Map<String,Object>
	 */
	public static Map<String, Object> getMifiInfoData(Context mContext){
		// Cleared rather than replaced, so every holder of the previous result shares the
		// refreshed contents.
		if(GlobalVar.MifiInfoData==null){
			GlobalVar.MifiInfoData = new HashMap<String, Object>();
	    }else{
	    	GlobalVar.MifiInfoData.clear();
	    }
		
    	String mac = "", ip = "", mask = "", gateway = "",dns1 = "", dns2 = "";
    	String link_status = "";

    	    	
    	
    	mac = SharedPreferencesTool.readStrConfig("mac", mContext);
    	if( mac.equals("") ) {
    		mac =  "";
    	}
    	ip = SharedPreferencesTool.readStrConfig("ip", mContext);
    	if( ip.equals("") ) {
    		ip =  "";
    	}
    	mask = SharedPreferencesTool.readStrConfig("mask", mContext);
    	if( mask.equals("") ) {
    		mask =  "";
    	}
    	gateway = SharedPreferencesTool.readStrConfig("gateway", mContext);
    	if( gateway.equals("") ) {
    		gateway =  "";
    	}
    	dns1 = SharedPreferencesTool.readStrConfig("dns1", mContext);
    	if( dns1.equals("") ) {
    		dns1 =  "";
    	}
    	dns2 = SharedPreferencesTool.readStrConfig("dns2", mContext);
    	if( dns2.equals("") ) {
    		dns2 =  "";
    	}
    	// An empty status becomes "未知" (unknown) and "Connected" becomes "已连接" (connected); any
    	// other stored text is passed through unchanged.
    	link_status = SharedPreferencesTool.readStrConfig("wan_link_status", mContext);
    	if( link_status.equals("") ) {
    		link_status = "未知";
    	} else {
    		if ( link_status.equals("Connected") ) {
    			link_status = "已连接";
    		}
    	}
    	GlobalVar.MifiInfoData.put("mac",mac);
    	GlobalVar.MifiInfoData.put("ip", ip);
    	GlobalVar.MifiInfoData.put("mask", mask);
    	GlobalVar.MifiInfoData.put("gateway", gateway);
    	GlobalVar.MifiInfoData.put("dns1", dns1);
    	GlobalVar.MifiInfoData.put("dns2",dns2);
    	GlobalVar.MifiInfoData.put("wan_link_status", link_status);
    	
    	// Places the current HojyGetDeviceInfo.listItem reference in the map under "clientinfo".
    	GlobalVar.MifiInfoData.put("clientinfo", HojyGetDeviceInfo.listItem);
    	
		return GlobalVar.MifiInfoData;
	}
	
	 /**
     * 描述：格式化时间
     * @return
     */
    public static String timeFormat(String time) {
    	String time0 = "";
    	int h = 0, m = 0, s = 0;
    	// Empty input gives "00:00:00"; non-empty input of five characters or fewer skips parsing
    	// and returns "".
    	if( time.equals("") ) {
    		time0 = "00:00:00";
		} else {
			if ( !time.equals("") && time != null && time.length() > 5 ) {
				
				try{
					// Expects "hours," then "mins," then "secs"; e.g. "2 hours, 5 mins, 30 secs"
					// yields 2, 5 and 30, giving "02:05:30".
					int h_st = time.indexOf("hours,");
					h = Integer.parseInt(time.substring(0, h_st).trim());
					int m_st = time.indexOf("mins,");
					m = Integer.parseInt(time.substring(h_st + 6, m_st).trim());
					int s_st = time.indexOf("secs");
					s = Integer.parseInt(time.substring(m_st + 5, s_st).trim());
					//时
					if (h < 10) {	//当个数
						time0 = "0" + h + ":";
					} else {
						time0 = "" + h + ":";
					}
					//分
					if (m < 10) {
						time0 = time0 + "0" + m + ":";
					} else {
						time0 = time0 + "" + m + ":";
					}
					//秒
					if (s < 10) {
						time0 = time0 + "0" + s;
					} else {
						time0 = time0 + "" + s;
					}
				}catch(Exception ex){
					// Any missing marker or non-numeric part lands here and yields "".
					time0 = "";
				}
		    }
		}
    	return time0;
    }
    
	//获取本地保存的MIFI的SSID、密码、SSID的值信息 Map的格式
    public static Map<String, Object> getSSID_PasswordInfoData(Context mContext) {
    	String ssid = "", password = "", ssid_mode = "";
    	// Same shared-map reuse as getMifiInfoData, via GlobalVar.SSID_PasswordInfoData.
    	if(GlobalVar.SSID_PasswordInfoData==null){
    		GlobalVar.SSID_PasswordInfoData = new HashMap<String, Object>();
	    }else{
	    	GlobalVar.SSID_PasswordInfoData.clear();
	    }
    	ssid = SharedPreferencesTool.readStrConfig("mifi_ssid", mContext);
    	if( ssid.equals("") ) {
    		ssid =  "";
    	}
    	password = SharedPreferencesTool.readStrConfig("mifi_password", mContext);
    	if( password.equals("") ) {
    		password =  "";
    	}
    	ssid_mode = SharedPreferencesTool.readStrConfig("ssid_mode", mContext);
    	if( ssid_mode.equals("") ) {
    		ssid_mode =  "";
    	}
    	GlobalVar.SSID_PasswordInfoData.put("mifi_ssid", ssid);
    	GlobalVar.SSID_PasswordInfoData.put("mifi_password", password);
    	GlobalVar.SSID_PasswordInfoData.put("ssid_mode", ssid_mode);
		return GlobalVar.SSID_PasswordInfoData;
	
	}
	
}
