/*
 * Reads and changes the hotspot's SSID, password, hidden-SSID status and maximum client count,
 * caches the results in shared preferences and announces each change with a broadcast. Each SSID,
 * password or hidden-status request reads the "supportSdk" preference: "2" sends the work through
 * ExIHuayuMiFiSDK on a new thread, and any other value sends it through ExIHuayuMiFi with
 * listener, whose callbacks parse the XML reply and store it. The max-client calls always take the
 * HTTP path with their own listeners. On the SDK path, the single-field setters take the other
 * field from the cache, so an earlier read should have filled it.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFi;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.http.EntityAdapter;
import com.rallevia.wifihotspot2.util.http.HttpRequestListener;
import com.rallevia.wifihotspot2.util.xml.XmlFactory;
import com.rallevia.wifihotspot2.util.xml.XmlObject;
import com.rallevia.wifihotspot2.util.xml.XmlParser;

import java.util.List;

import org.apache.http.HttpResponse;

//热点设置中间层
public class NetworkSetting {

	 /**
	  * Holds only the latest requested value, and setWifiClientsListener stores whatever is here
	  * when a reply arrives.
	  */
	 private int wifiMaxClients;
	 private Context mContext;
	 /**
	  * Incremented by listener.requestFailed and reset to 0 by listener.requestFinished, so it
	  * counts consecutive HTTP failures.
	  */
	 private int FailTime = 0;
	 private XmlParser xmlParser = XmlFactory.getDefaultParser();
	 /**
	  * Message codes for handler; in this class only SEND_SSID_PASSWORD_FAILED and
	  * SEND_SSID_PASSWORD_SUCCESS are posted, both through createMsg.
	  */
	 private final int SEND_SSID_PASSWORD_FAILED = 1;
	 private final int SEND_SSID_PASSWORD_SUCCESS = 2;
	 private final int SET_SSID_PASSWORD_METHOD1 = 3;
     private final int SET_SSID_PASSWORD_METHOD2 = 4;
     private final int SET_SSID_PASSWORD_METHOD3 = 5;
     private final int MODEL_SSID_PASSWORD_WEP = 1;
     private final int MODEL_SSID_PASSWORD_OTHERS = 2;
     ExIHuayuMiFiSDK mifiSdk;
     private String strSsid;
     private String strPassword;
     private String supportSdk;
	 
	 
	 public NetworkSetting(Context context)
	 {
		 mContext =context;
	 }
	 //创建handler消息
		public  void createMsg(int msg) {
			Message message = handler.obtainMessage();
			message.what = msg;
			message.sendToTarget();
		}
		
		/**
		 * The no-argument Handler binds to the Looper of the thread that builds this object, so
		 * NetworkSetting must be constructed on a thread that has one, such as the main thread.
		 */
		Handler handler = new Handler(){
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case SEND_SSID_PASSWORD_FAILED:
					
					break;
				case SEND_SSID_PASSWORD_SUCCESS:
					
					break;
				case SET_SSID_PASSWORD_METHOD1:
				
					break;
				case SET_SSID_PASSWORD_METHOD2:
				
					break;
				case SET_SSID_PASSWORD_METHOD3:
					
					break;
				default:
				
					break;
				}
			}
		};
		//保存MIFI SSID Password Status
		private void SaveMIFI_SSID_PasswordStatus(String strFromMifi)
		{
			// Writes to the same "mifi_ssid_status" key that the SDK branches fill with "0" or
			// "1".
			String strGetStatus = xmlParser.getString(strFromMifi, "hiddenpasswd/status");
			SharedPreferencesTool.writeStrConfig("mifi_ssid_status", strGetStatus, mContext);
		}
		//保存SSID Password
		private void SaveSSID_PasswordData(String strFromMifi)
		{
			// The SSID is stored only when it is non-empty, so a reply without one keeps the
			// cached value.
			String ssidStr = xmlParser.getString(strFromMifi, "wlan_security/ssid");
			if(ssidStr != null && ssidStr.length() > 0)
			{
				SharedPreferencesTool.writeStrConfig("mifi_ssid", ssidStr, mContext);
			}
			try
			{
				// The mode chooses where the key sits: "WPA2-PSK" reads
				// "wlan_security/WPA2-PSK/key", "WEP" reads "wlan_security/WEP/key1", "None" or an
				// unknown mode leaves pwdStr null. An empty list from parseString makes get(0)
				// throw, which the catch below absorbs.
				List<XmlObject> modeobj = xmlParser.parseString (strFromMifi, "wlan_security/mode");
				String modeStr = null;
				if (modeobj != null)
					modeStr = modeobj.get(0).getValue();
				if(modeStr != null && modeStr.length() > 0)
				{
					String pwdStr = null;
					if(modeStr.equals("WPA2-PSK") || modeStr.equals("WPA-PSK") || modeStr.equals("Mixed"))
					{
						pwdStr = xmlParser.getString(strFromMifi, "wlan_security/" + modeStr + "/key");
					}
					else if(!modeStr.equals("None"))
					{
						if ( modeStr.equals("WEP"))
							pwdStr = xmlParser.getString(strFromMifi, "wlan_security/" + modeStr + "/key1");
						else
						if ( modeStr.equals("WAPI-PSK"))
							pwdStr = xmlParser.getString(strFromMifi, "wlan_security/" + modeStr + "/key");
					}		
					// The cached password is replaced only by a non-empty key, so after a change
					// to "None" the old password stays while ssid_mode becomes "None".
					if(pwdStr != null && pwdStr.length() > 0)
					{
						SharedPreferencesTool.writeStrConfig("mifi_password", pwdStr, mContext);
					}
					SharedPreferencesTool.writeStrConfig("ssid_mode", modeStr, mContext);
					Log.d("handlerStatus1Success","ssid="+ssidStr+",modeStr="+modeStr);
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		/**
		 * One listener serves every HTTP SSID, password and hidden-status request; userAgent tells
		 * which request replied.
		 */
		HttpRequestListener listener = new HttpRequestListener() {
			
			@Override
			public void requestFinished(HttpResponse response, String userAgent) {
				FailTime = 0;
				// The returned parser is not kept; the parsing below uses xmlParser.
				XmlFactory.getDefaultParser();
				String strFromMifi = new EntityAdapter(response.getEntity())
						.toString();

				// The success message is posted even for an empty body, but only a non-empty body
				// is saved and broadcast.
				if (userAgent.equals("uapxb_wlan_security_settings")) {
					createMsg(SEND_SSID_PASSWORD_SUCCESS);

					if (!strFromMifi.equals("")) {
						// 保存ssid 和 password
						NetworkSetting.this.SaveSSID_PasswordData(strFromMifi);
						// 发送广播
						Hojy_Intent.sendBroadcast(mContext,
								"update_ssid_password");
					}
				} else if (userAgent.equals("hidden_ssid_passwd")) {

					// The hidden-status reply is saved and broadcast without an empty check.
					NetworkSetting.this.SaveMIFI_SSID_PasswordStatus(strFromMifi);

					Hojy_Intent.sendBroadcast(mContext,
							"update_mifi_ssid_status");
				}
			}
			
			@Override
			public void requestFailed(HttpResponse response, String userAgent) {
			
				// Failures of other requests are only counted: no message and no broadcast.
				FailTime++;
				if (userAgent.equals("uapxb_wlan_security_settings")) {
					createMsg(SEND_SSID_PASSWORD_FAILED);
				}

			}
		};
		
		
		public void sendSSID_PasswordRequest() {
			// Only "2" selects the SDK path; any other stored value uses the HTTP request.
			supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
			if(supportSdk.equals("2")) {
				getMifiSdkWifiInfo();
			}else {
				ExIHuayuMiFi.sendSSID_PasswordRequest(listener);
			}
			
		}

		/**
		 * 通过sdk获取wifi信息
		 */
		private void getMifiSdkWifiInfo() {
			// Nothing is stored or broadcast when exGetWifiConfig returns null; otherwise the
			// SSID, password and authMode are cached as given.
			new Thread() {
				@Override
				public void run() {
					mifiSdk = ExIHuayuMiFiSDK.GetInstance();
					ExIHuayuMiFiSDK.WifiConfig wificfg = mifiSdk.exGetWifiConfig();
					if(wificfg != null) {
						SharedPreferencesTool.writeStrConfig("mifi_ssid", wificfg.ssid, mContext);
						SharedPreferencesTool.writeStrConfig("mifi_password", wificfg.password, mContext);
						SharedPreferencesTool.writeStrConfig("ssid_mode", wificfg.authMode, mContext);
						Hojy_Intent.sendBroadcast(mContext,
		 						"update_ssid_password");
					}
				}
            	
            }.start();
		}

		
		/**
		 * Changes only the SSID; the SDK path pairs it with the cached mifi_password.
		 */
		public void setSSID_PasswordRequest (String strSSID)
		{
			supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
			if(supportSdk.equals("2")) {
				String password = SharedPreferencesTool.readStrConfig("mifi_password", mContext);
				updateSsidPwdSdk(strSSID, password, "");
			}else {
				ExIHuayuMiFi.sendUpdateSSIDRequest (listener,strSSID);
			}
		}
		
		/**
		 * Changes only the password; strMode reaches only the HTTP path, and the SDK path pairs
		 * the password with the cached mifi_ssid.
		 */
		public void setSSID_PasswordRequest (String strPassword ,String strMode)
		{
			supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
			if(supportSdk.equals("2")) {
				String ssidStr = SharedPreferencesTool.readStrConfig("mifi_ssid", mContext);
				updateSsidPwdSdk(ssidStr, strPassword, "");
			}else {
				ExIHuayuMiFi.sendUpdatePasswordRequest(listener,strPassword, strMode);
			}
		}
		/**
		 * Changes both at once; strEncrypType is forwarded to updateSsidPwdSdk on the SDK path.
		 */
		public void setSSID_PasswordRequest (String strSSID ,String strPassword, String strEncrypType)
		{
			supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
			if(supportSdk.equals("2")) {
				updateSsidPwdSdk(strSSID, strPassword, strEncrypType);
			}else {
				ExIHuayuMiFi.sendUpdateSSID_PasswordRequest(listener,strSSID,strPassword, strEncrypType);
			}
		}
		/**
		 * The cached status is the inverse of the SDK value: true sends exSetShowSsidConfig(1) and
		 * stores "0", false sends 0 and stores "1". The status is written only when the SDK call
		 * returns true, but the broadcast goes out either way, so receivers must re-read the
		 * preference.
		 */
		public void sendMIFI_SSID_PasswordRequest(final boolean boolk) {	
			String sdkSupport = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
			if(sdkSupport != null && sdkSupport.equals("2")) {
				new Thread() {
					@Override
					public void run() {
						mifiSdk = ExIHuayuMiFiSDK.GetInstance();
						if(boolk) {
							
							if(mifiSdk.exSetShowSsidConfig(1)){
								
								Log.e("1234", "exSetShowSsidConfig 1 success");
							    SharedPreferencesTool.writeStrConfig("mifi_ssid_status", "0", mContext);
							}
						
						}else {
							if (mifiSdk
									.exSetShowSsidConfig(0)){
								  Log.e("1234", "exSetShowSsidConfig 0 success");
								  SharedPreferencesTool.writeStrConfig("mifi_ssid_status", "1", mContext);
							}
						}
						   Hojy_Intent.sendBroadcast(mContext,
	  								"update_mifi_ssid_status");
					}
				}.start();
			}else {
				ExIHuayuMiFi.sendMIFI_SSID_PasswordRequest(listener,boolk);
			}
			
		}
		/**
		 * Uses the same inverse mapping as the setter: an SDK value of 1 stores "0", and any other
		 * value stores "1".
		 */
		public void sendMIFI_SSID_PasswordRequest() {
			String sdkSupport = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
			if(sdkSupport != null && sdkSupport.equals("2")) {
				new Thread() {
					@Override
					public void run() {
						mifiSdk = ExIHuayuMiFiSDK.GetInstance();
						if (mifiSdk
								.exGetShowSsidConfig() != 1){
							SharedPreferencesTool.writeStrConfig("mifi_ssid_status", "1", mContext);
						}else {
							SharedPreferencesTool.writeStrConfig("mifi_ssid_status", "0", mContext);
						}
						   Hojy_Intent.sendBroadcast(mContext,
	  								"update_mifi_ssid_status");
					}
				}.start();
			}else {
				ExIHuayuMiFi.sendMIFI_SSID_PasswordRequest(listener);
			}
			
			
			
		}
		
		/**
		 * 通过sdk更新WIFI SSID 密码
		 * @param strSsid
		 * @param strPassword
		 * @param strEncrypType
		 */
		
		public void updateSsidPwdSdk(String strSsid, String strPassword, String strEncrypType) {
			// The SSID and password go through the fields to the thread, and the SDK receives ""
			// as the third argument whatever strEncrypType holds. A broadcast follows only when
			// exSetWifiConfig returns true; a false result only logs.
			mifiSdk = ExIHuayuMiFiSDK.GetInstance();
			this.strSsid = strSsid;
			this.strPassword = strPassword;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					boolean boolTest = mifiSdk.exSetWifiConfig(NetworkSetting.this.strSsid,
							NetworkSetting.this.strPassword, "");
					Log.d("sdk test", "SetWifiConfig = "+boolTest);
					if(boolTest) {
						  Hojy_Intent.sendBroadcast(mContext,
  								"update_ssid_password");
					}
					
				}
			}).start();
			
		}
		
		/**
		 * The success broadcast is sent even when parsing throws or max_clients is empty, in which
		 * case the cached value is left unchanged.
		 */
		private HttpRequestListener getWifiClientsListener = new HttpRequestListener() {
			@Override
			public void requestFinished(HttpResponse response, String userAgent) {
				try {

					String strFromMifi = new EntityAdapter(response.getEntity()).toString();

					String maxClients = xmlParser.getString(strFromMifi,
							"wlan_settings/max_clients");
					if (maxClients != null && !maxClients.equals("")) {
						SharedPreferencesTool.writeStrConfig("wifi_max_clients",
								maxClients, mContext);
					}
				} catch (Exception e) {
					Log.v("NetworkSetting", "getWifiClientsListener error");
				}

				Hojy_Intent.sendBroadcast(mContext, "get_wifi_max_clients_success");
			}

			@Override
			public void requestFailed(HttpResponse response, String userAgent) {
				Hojy_Intent.sendBroadcast(mContext, "get_wifi_max_clients_fail");
			}
		};

		public void getWifiMaxClients() {
			ExIHuayuMiFi.getWifiMaxClients(getWifiClientsListener,0);
		}

		private HttpRequestListener setWifiClientsListener = new HttpRequestListener() {
			@Override
			public void requestFinished(HttpResponse response, String userAgent) {
				// Stores the requested value kept in wifiMaxClients, not a value read from the
				// reply.
				SharedPreferencesTool.writeStrConfig("wifi_max_clients",
						Integer.toString(wifiMaxClients), mContext);
				Hojy_Intent.sendBroadcast(mContext, "set_wifi_max_clients_success");
			}

			@Override
			public void requestFailed(HttpResponse response, String userAgent) {
				Hojy_Intent.sendBroadcast(mContext, "set_wifi_max_clients_fail");
			}
		};
		
		public void setWifiMaxClients(int maxClients) {
			// The value is kept so that the success handler can store it.
			wifiMaxClients = maxClients;
			ExIHuayuMiFi.setWifiMaxClients(wifiMaxClients, setWifiClientsListener,0);
		}
	 
}
