package com.rallevia.wifihotspot2.util;

import android.content.Context;
import android.os.Build;

import com.rallevia.wifihotspot2.data.GlobalVar;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports this device's per-app traffic and phone details to the server. It runs at most once per
 * install, on a background thread.
 */
public class AppInfoSendServer {
	private static final String TAG = "AppInfoSendServer";
	
	private static final String SEND_APP_INFO_URI = GlobalVar.SERVER_8080_URI + "/hsworkweb/getAppInfo";
	/**
	 * This is the same path as SEND_APP_INFO_URI. The query and the upload differ only in the body
	 * they post.
	 */
	private static final String IS_GET_APP_INFO_URI = GlobalVar.SERVER_8080_URI + "/hsworkweb/getAppInfo";

	// 0成功; 1失败; -1网络错误; -2执行错误; -3服务器错误
	public static final int REQ_RETURN_SUCCESS = 0;               // 成功
	public static final int REQ_RETURN_FAIL = 1;                  // 失败
	public static final int REQ_NET_ERROR = -1;                   // 网络错误
	public static final int REQ_RUN_ERROR = -2;                   // 执行错误
	public static final int REQ_INPUT_PARAM_ERROR = -3;    // 输入参数有误
	/**
	 * This shares -3 with REQ_INPUT_PARAM_ERROR, so callers get the same value for an empty upload
	 * and for an unexpected server reply.
	 */
	public static final int REQ_SERVER_ERROR = -3;           // 服务器错误
	
	private Context mContext;
	
	public static class AppFluxInfo {
		public String pkgName;           	// 包名
		public String appName;          	// 应用名称
		public String totalFlux;        	// 应用流量
		
		public AppFluxInfo(String pkgName, String appName,
										String totalFlux) {
			this.pkgName = pkgName;
			this.appName = appName;
			this.totalFlux = totalFlux;
		}
	}
	
	public static class AppInfoOfSend {
		public List<AppFluxInfo> appFluxInfoList;
		public String totalMobileFlux;   
		public String totalWifiFlux;    
		public String mifiVer;         
		public String mifiImei;          
		public String phoneSysVer;      
		public String phoneModel;       
		public String phoneMac;         		
	}
	
	public AppInfoSendServer(Context context) {
		mContext = context;
	}
	
	/**
	 * Asks the server whether an upload is wanted. "getApp" 0 maps to REQ_RETURN_SUCCESS (send), 1
	 * to REQ_RETURN_FAIL (don't send), and any other number to REQ_SERVER_ERROR.
	 */
	public int isNeedSendAppInfo() {
		int result = REQ_RUN_ERROR;
		
		try {
			HttpPost httpRequest = new HttpPost(IS_GET_APP_INFO_URI);
			  
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT,
					60 * 1000);
			httpClient.getParams().setParameter(
					HttpConnectionParams.SO_TIMEOUT, 60 * 1000);
			// The body is the fixed text "request", not JSON.
			StringEntity se = new StringEntity("request");
			httpRequest.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			if(httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
				android.util.Log.v(TAG, "resp=" + strResult);
				if((strResult == null) || strResult.equals("")) {
					result = REQ_SERVER_ERROR;
				} else {
					JSONObject respJsonObject = new JSONObject(strResult);
					// getInt throws when "getApp" is missing or not a number. The catch below then
					// leaves REQ_RUN_ERROR.
					int isNeedSendFlag = respJsonObject.getInt("getApp");
					if(isNeedSendFlag == REQ_RETURN_SUCCESS) {
						result = REQ_RETURN_SUCCESS;
					} else if(isNeedSendFlag == REQ_RETURN_FAIL ){
						result = REQ_RETURN_FAIL;
					} else {
						result = REQ_SERVER_ERROR;
					}
				}
			} else {
				// Any status other than 200 is reported as a network error, whatever the code.
				result = REQ_NET_ERROR;
			}
		} catch (Exception e) {
			// Timeouts, I/O failures and malformed JSON all end here and return REQ_RUN_ERROR
			// (-2).
			e.printStackTrace();		
		}
	
		android.util.Log.v(TAG, "isNeedSendAppInfo result=" + result);
		return result;	
	}
	
	public int sendAppInfoToServer(AppInfoOfSend appInfoOfSend) {
		int result = REQ_RUN_ERROR;
		
		// A null object, a null list or an empty list is rejected before any network call and
		// returns -3.
		if((appInfoOfSend == null) || (appInfoOfSend.appFluxInfoList == null)
				|| (appInfoOfSend.appFluxInfoList.size() == 0)) {
			android.util.Log.v(TAG, "sendAppInfoToServer param error");
			result = REQ_SERVER_ERROR;
		} else {
			try {
 
				JSONObject jsonObject = new JSONObject();
				
				JSONArray jsonArray = new JSONArray();	
				for(int i = 0; i < appInfoOfSend.appFluxInfoList.size(); i++) {
					JSONObject json = new JSONObject();
				    json.put("packetName",  appInfoOfSend.appFluxInfoList.get(i).pkgName);
				    // Only appName is percent-encoded, so a space becomes "+". The other values go
				    // into the JSON unchanged.
				    json.put("appName",     							    URLEncoder.encode(appInfoOfSend.appFluxInfoList.get(i).appName,"UTF-8"));
				    json.put("GPRS", 		 			    appInfoOfSend.appFluxInfoList.get(i).totalFlux);
					jsonArray.put(json);
				}
				    
				// These key names ("userInfo", "GPRS", "packetName" and the rest) form the request
				// body. Renaming one changes what is sent.
				jsonObject.put("userInfo",                 jsonArray);
				jsonObject.put("totalGprs",               appInfoOfSend.totalMobileFlux);
				jsonObject.put("totalWifi",               appInfoOfSend.totalWifiFlux);
				jsonObject.put("mifiVer",                    appInfoOfSend.mifiVer);
				jsonObject.put("mifiIMEI",                appInfoOfSend.mifiImei);
				jsonObject.put("mobileSys",             appInfoOfSend.phoneSysVer);
				jsonObject.put("mobileType",           appInfoOfSend.phoneModel);
				jsonObject.put("mobileMac",           appInfoOfSend.phoneMac);
				result = sendJsonToServer(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();		
			}
	
			android.util.Log.v(TAG, "sendAppInfoToServer result=" + result);
		}
		
		return result;
	}
	
	/**
	 * Posts one JSON object to getAppInfo; the reply's "success" gives the result.
	 */
	public int sendJsonToServer(JSONObject jsonObject) {
		int result = REQ_RUN_ERROR;
		
		try {
			HttpPost httpRequest = new HttpPost(SEND_APP_INFO_URI);
			  
			HttpClient httpClient = new DefaultHttpClient();
			// The upload allows 120 s for connect and for read, twice the query's 60 s.
			httpClient.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT,
					120 * 1000);
			httpClient.getParams().setParameter(
					HttpConnectionParams.SO_TIMEOUT, 120 * 1000);
			StringEntity se = new StringEntity(jsonObject.toString());
			httpRequest.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			if(httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
				android.util.Log.v(TAG, "resp=" + strResult);
				if((strResult == null) || strResult.equals("")) {
					result = REQ_SERVER_ERROR;
				} else {
					JSONObject respJsonObject = new JSONObject(strResult);
					// The reply is mapped with the same 0/1/other rule as "getApp".
					int isNeedSendFlag = respJsonObject.getInt("success");
					if(isNeedSendFlag == REQ_RETURN_SUCCESS) {
						result = REQ_RETURN_SUCCESS;
					} else if(isNeedSendFlag == REQ_RETURN_FAIL ){
						result = REQ_RETURN_FAIL;
					} else {
						result = REQ_SERVER_ERROR;
					}
				}
			} else {
				result = REQ_NET_ERROR;
			}
		} catch (Exception e) {
			e.printStackTrace();		
		}

		android.util.Log.v(TAG, "sendJsonToServer result=" + result);
		
		return result;
	}
	
	/**
	 * Collects the upload snapshot. Firmware version and IMEI come from stored prefs; OS release
	 * and model come from Build.
	 */
	public AppInfoOfSend getSendData() {	
		AppInfoOfSend appInfoOfSend = new AppInfoOfSend();
		appInfoOfSend.appFluxInfoList = PackageHelper.getSysAppFluxInfo(mContext);
		appInfoOfSend.totalMobileFlux = PackageHelper.getTotalMobileFlux();
		appInfoOfSend.totalWifiFlux = PackageHelper.getTotalWifiFlux();
		appInfoOfSend.mifiVer = SharedPreferencesTool.readStrConfig(
				"version_num", mContext);
		appInfoOfSend.mifiImei = SharedPreferencesTool.readStrConfig(
				"mifi_imei", mContext);
		appInfoOfSend.phoneSysVer = Build.VERSION.RELEASE;
		appInfoOfSend.phoneModel = Build.MODEL;
		appInfoOfSend.phoneMac = CommonMethods.getPhoneMac(mContext);
		return appInfoOfSend;
	}
	
	/**
	 * An empty "last_version" pref is taken as a first install. Once saveCurAppVersion writes it,
	 * this returns false.
	 */
	private boolean isAppFristTimeInstalled() {
		boolean result = false;
		final String lastVersion = SharedPreferencesTool.readStrConfig("last_version",
				mContext);
		if(lastVersion.equals("")) {
			result = true;
		}
		
		android.util.Log.v(TAG, "isAppFristTimeInstalled=" + result);
		
		return result;
	}
	
	private final void saveCurAppVersion() {
		String newVwesion = String.valueOf(
				CommonMethods.getAppVersion(mContext));
		SharedPreferencesTool.writeStrConfig(
				"last_version", newVwesion, mContext);
	}
	
	/**
	 * Waits delay ms, then runs the query and upload off the calling thread.
	 */
	public void startSendAppInfoToServer(final long delay) {
		Thread sendThread = new Thread() {
			@Override
			public void run() {
				android.util.Log.v(TAG, "startSendAppInfoToServer start");
				
				try {
					// An interrupted sleep is logged, and the work goes on at once.
					Thread.sleep(delay);
				} catch(Exception e) {
					e.printStackTrace();
				}

				// The version is saved only after a successful upload or a "don't send" reply. On
				// any error "last_version" stays empty, so the next call tries again.
				if(isAppFristTimeInstalled()) {
					int ret = isNeedSendAppInfo();
					if(ret == REQ_RETURN_SUCCESS) {
						int result = sendAppInfoToServer(getSendData());
						if(result == REQ_RETURN_SUCCESS) {
							saveCurAppVersion();
						}
					} else if(ret == REQ_RETURN_FAIL) {
						saveCurAppVersion();
					}
				}
			}
		};
		
		sendThread.start();
	}
}
