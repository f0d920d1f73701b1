package com.rallevia.wifihotspot2.util.actionlog;

import android.content.Context;
import android.os.Build;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把ActionLog存下的操作记录发给厂商服务器(GlobalVar.SERVER_8080_URI), 服务器答success为0时删除已发送的记录
 */
public class ActionTransmitter extends Thread {
	private static final String TAG = "ActionTransmitter";
	private static final String SEND_ACTION_LOG_URI = GlobalVar.SERVER_8080_URI + "/hsworkweb/getAppInfo";
	private Context mContext;

	public ActionTransmitter(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	public void run() {
		try {
			List<ActionLog.Record> records = ActionLog.getRecords(mContext);
			if (records.size() == 0) {
				return;
			}
			JSONArray actions = new JSONArray();
			for (ActionLog.Record record : records) {
				JSONObject action = new JSONObject();
				action.put("code", record.code);
				action.put("time", record.time);
				actions.put(action);
			}
			JSONObject json = new JSONObject();
			json.put("actions", actions);
			json.put("mifiIMEI", GlobalVar.imei);
			json.put("mifiVer", GlobalVar.swVersion);
			json.put("location", GlobalVar.location);
			json.put("mobileSys", Build.VERSION.RELEASE);
			json.put("mobileType", Build.MODEL);

			HttpURLConnection conn = (HttpURLConnection) new URL(SEND_ACTION_LOG_URI).openConnection();
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream os = conn.getOutputStream();
			os.write(json.toString().getBytes("UTF-8"));
			os.close();
			if (conn.getResponseCode() != 200) {
				Log.e(TAG, "send fail: " + conn.getResponseCode());
				conn.disconnect();
				return;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			is.close();
			conn.disconnect();
			String resp = bos.toString("UTF-8");
			Log.d(TAG, "resp=" + resp);
			if (new JSONObject(resp).getInt("success") == 0) {
				// 发送期间新记下的不删
				ActionLog.deleteRecords(mContext, records.get(records.size() - 1).id);
			}
		} catch (Exception e) {
			Log.e(TAG, "send fail: " + e.toString());
		}
	}
}
