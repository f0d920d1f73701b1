/*
 * Builds a multi-line feedback report from the two text fields, stored device values (SIM number,
 * firmware and hardware versions, WAN link status), the app version constant, the phone model, the
 * Android SDK level and release, and the screen size in pixels. The context is cast to an Activity
 * in the constructor because the screen size is read through that Activity's window manager.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

public class WiFiFeedBack {
	
	private Context context=null;
	private Activity activity=null;
	private EditText userInfoEt=null;
	private EditText contentEt=null;

	/**
	 * Holds the last report built; each call to getFeedBackContent overwrites it.
	 */
	private String all=null;
	
	public WiFiFeedBack(Context context,EditText userInfoEt,EditText contentEt){
		this.context=context;
		// The cast throws ClassCastException unless the context passed in is an Activity.
		activity=(Activity) context;
		this.userInfoEt=userInfoEt;
		this.contentEt=contentEt;
	}
	
	public String getFeedBackContent(){
		String contextStr=contentEt.getText().toString();
		
		String userInfoStr=userInfoEt.getText().toString();
		String device_phones= SharedPreferencesTool.readStrConfig("phone_num", context);
		String firm_versionStr=SharedPreferencesTool.readStrConfig("version_num", context);
				
		String hard_versionStr=SharedPreferencesTool.readStrConfig("hardware_version", context);
		String softwareVersionStr=Macro_Support.SOFTWARE_VERSION_NAME;
		
		
		String wanconnStr=SharedPreferencesTool.readStrConfig("wan_link_status", context);
		
		
		
		String modelString=Build.MODEL;	
		DisplayMetrics dm =new DisplayMetrics();
		// Fills dm with the default display's metrics; widthPixels and heightPixels give the
		// resolution line, e.g. 1080x2340.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int sW=dm.widthPixels;
		int sH=dm.heightPixels;
		
		// Yields "SDK level,release", e.g. 30 and "11" give "30,11".
		String version=new StringBuilder(String.valueOf(Build.VERSION.SDK_INT)).append(",").append(Build.VERSION.RELEASE).toString();	
		// Each labelled field goes on its own line, joined with CRLF. The user's feedback text
		// comes first and the contact details last.
		all="反馈内容:"+contextStr+"\r\n联网状态:"+wanconnStr+"\r\n终端类型:安卓手机 "+modelString+"\r\n终端系统:"+version+"\r\n屏幕分辨率:"+sW+"x"+sH+"\r\n硬件版本:"+hard_versionStr+"\r\n嵌入式版本:"+firm_versionStr+"\r\nAPP版本:"+softwareVersionStr+"\r\n流量卡号码:"+device_phones+"\r\n联系方式:"+userInfoStr;
		return all;
	}
}
