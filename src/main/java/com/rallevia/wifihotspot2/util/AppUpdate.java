package com.rallevia.wifihotspot2.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.util.http.Http;
import com.rallevia.wifihotspot2.util.http.HttpParameter;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AppUpdate {
	private static final String TAG = "CheckAppVersionService";

	private Context mContext;
	
	private static final int QUERY_INTERVAL_SECONDS = 60 * 60 * 24;

	public final static int UPDATE_APP = 1;

	public static final String WEB_ROOT = GlobalVar.UPDATE_SERVER_URI + "/wifihotspot/";
	
	public AppUpdate(Context context) {
		mContext = context;
	}
	
	/**
	 * Returns true once a day has passed since the stored time (86400 s, e.g. 10:00:00 to 10:00:00
	 * next day). It also returns true when no time is stored, the time is unparsable, or the
	 * interval is negative.
	 */
	public boolean isNeedQuery() {
		boolean result = false;
		
		final SimpleDateFormat sdf = new SimpleDateFormat(
    			"yyyyMMddHHmmss"); 
		Date nowDate = new Date(System.currentTimeMillis());
		final String nowDateStr = sdf.format(nowDate);
	
		Log.d(TAG, "isNeedQuery curDateStr=" + nowDateStr);
		
		String oldDateStr = getVersionQueryTime();
		Log.d(TAG, "isNeedQuery oldQueryTime=" + oldDateStr);
		
		long lIntervalSecond = -1;
		
		if(oldDateStr.equals("")) {
			lIntervalSecond = -1;
		} else {
			try {
			
				java.util.Date oldDate = sdf.parse(oldDateStr);
				java.util.Date curDate = sdf.parse(nowDateStr);
				lIntervalSecond = (curDate.getTime() - oldDate.getTime())/1000;
				
				Log.d(TAG, "isNeedQuery lIntervalSecond=" + lIntervalSecond);
	 
			} catch (Exception e) {
				lIntervalSecond = -1;
			}
		}
		
		if((lIntervalSecond >= QUERY_INTERVAL_SECONDS)
				|| (lIntervalSecond < 0)) {
			result = true;
			
			// The time is saved as soon as a query is due. The next query is therefore a day later
			// whatever the check returns.
			saveVersionQueryTime(nowDateStr);
		}
		
		return result;
	}
	
	public void checkAppVersion(Http.NetActionListener listner) {
			HttpParameter parameter = new HttpParameter();
			parameter.what = UPDATE_APP;
			parameter.url = WEB_ROOT + "getNewVersion";
			parameter.param2 = new HashMap<String, String>();
			// If getCurAppVersion fails, this sends just "V".
			parameter.param2.put("version", "V" + getCurAppVersion());
			parameter.param2.put("os", "android");
			parameter.param2.put("uid", Macro_Support.HREMOTE_CUSTOMER_CODE);
			// Spaces are stripped from every stored value before sending.
			parameter.param2.put("firm_version", 
					SharedPreferencesTool.readStrConfig(
							"version_num", mContext).replace(" ", ""));
			parameter.param2.put("device_name", 
					SharedPreferencesTool.readStrConfig(
							"device_name", mContext).replace(" ", ""));
			
			String imei = SharedPreferencesTool.readStrConfig(
					"mifi_imei", mContext).replace(" ", "");
			parameter.param2.put("imei", imei);
			
			Log.d(TAG, "imei=" + imei);;
			
			String locationStr = SharedPreferencesTool.readStrConfig(
					"location", mContext).replace(" ", "");
			Log.d(TAG, "location=" + locationStr);
				
		    if(locationStr == null) {
		    	locationStr = "";
		    } 
		    
		    try {
		    	// The location is encoded twice. For example, "," becomes "%2C" and then "%252C".
		    	locationStr = URLEncoder.encode(locationStr, "UTF-8");
		    	locationStr = URLEncoder.encode(locationStr, "UTF-8");
			} catch(Exception e) {
				locationStr = "";
			}
		    
			parameter.param2.put("location", locationStr);
			
			parameter.listener = listner;
			new Http(parameter).get();
	}
	
	/**
	 * Returns "" when the package info cannot be read.
	 */
	public String getCurAppVersion() {
		String result = "";
		
		try {
		    PackageManager manager = mContext.getPackageManager();
		    PackageInfo info = manager.getPackageInfo(
		    			mContext.getPackageName(), 0);
		    result = info.versionName;
		} catch (Exception e) {
		    e.printStackTrace();
		}

		return result;
	}
	
	public void saveVersionQueryTime(String time) {
		SharedPreferencesTool.writeStrConfig(
				"version_query_time", time, mContext);
	}
	
	public String getVersionQueryTime() {
		return SharedPreferencesTool.readStrConfig(
				"version_query_time", mContext);
	}
}
