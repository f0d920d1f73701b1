package com.rallevia.wifihotspot2.util;

import android.content.Context;

import com.rallevia.wifihotspot2.data.AppInfoManagerDb;
import com.rallevia.wifihotspot2.data.GlobalVar;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用IP信息的上报: AppManagerService收集的应用与IP对应表(app_info)经AppInfoSendServer发给服务器
 */
public class AppInfoCollection {
	private static final String TAG = GlobalVar.IP_INFO_SEND_TAG;

	private Context mContext;

	public AppInfoCollection(Context context) {
		mContext = context;
	}

	/**
	 * 在工作线程里发送应用IP信息, 服务器不要时不发
	 */
	public void startsendAppIpInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendAppIpInfo();
			}
		}).start();
	}

	private void sendAppIpInfo() {
		try {
			List<AppManagerInfo> list = AppInfoManagerDb.getAppInfoManagerDb().getData(AppInfoManagerDb.TABLE_APP_INFO);
			if (list.size() == 0) {
				Log.d(TAG, "sendAppIpInfo nothing to send");
				return;
			}
			AppInfoSendServer sender = new AppInfoSendServer(mContext);
			if (sender.isNeedSendAppInfo() != AppInfoSendServer.REQ_RETURN_SUCCESS) {
				Log.d(TAG, "sendAppIpInfo server does not ask");
				return;
			}
			JSONArray apps = new JSONArray();
			for (AppManagerInfo info : list) {
				apps.put(new JSONObject().put("packetName", info.packageName)
						.put("appName", URLEncoder.encode(info.appName == null ? "" : info.appName, "UTF-8"))
						.put("ip", info.ipAddress).put("port", info.port).put("domain", info.domain));
			}
			JSONObject json = new JSONObject();
			json.put("appIpInfo", apps);
			json.put("mifiIMEI", SharedPreferencesTool.readStrConfig("mifi_imei", mContext));
			json.put("mobileMac", CommonMethods.getPhoneMac(mContext));
			Log.d(TAG, "sendAppIpInfo result=" + sender.sendJsonToServer(json));
		} catch (Exception e) {
			Log.e(TAG, "sendAppIpInfo fail: " + e.toString());
		}
	}
}
