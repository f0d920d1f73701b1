package com.rallevia.wifihotspot2.util;

import android.content.Context;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.HourFlowDb;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小时流量的上报: HourFlowCalc记下的已结束的各小时流量表经AppInfoSendServer发给服务器,
 * 发送成功后删除已发送的表
 */
public class HourFlowSend {
	private static final String TAG = GlobalVar.HOUR_FLOW;

	private Context mContext;

	public HourFlowSend(Context context) {
		mContext = context;
	}

	/**
	 * 在工作线程里发送小时流量, 服务器不要时不发
	 */
	public void startServiceSendHourFlow() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendHourFlow();
			}
		}).start();
	}

	private void sendHourFlow() {
		try {
			HourFlowDb db = HourFlowDb.getInstance();
			// 当前小时还在统计, 不发
			String curTime = new SimpleDateFormat("yyyyMMddHH", Locale.US).format(Calendar.getInstance().getTime());
			List<HourFlowDb.ListInfo> hours = new ArrayList<HourFlowDb.ListInfo>();
			JSONArray hourFlow = new JSONArray();
			for (HourFlowDb.ListInfo info : db.getListInfo()) {
				if (curTime.equals(info.time)) {
					continue;
				}
				JSONArray apps = new JSONArray();
				for (HourFlowDb.HourFlowInfo flow : db.getHourFlowNotZero(GlobalVar.HOUR_FLOW + info.tableIndex)) {
					apps.put(new JSONObject().put("packetName", flow.pkgName)
							.put("appName", URLEncoder.encode(flow.appName == null ? "" : flow.appName, "UTF-8"))
							.put("mifiFlow", flow.mifiFlow).put("onScreenFlow", flow.onScreenFlow)
							.put("offScreenFlow", flow.offScreenFlow));
				}
				hours.add(info);
				hourFlow.put(new JSONObject().put("time", info.time).put("apps", apps));
			}
			if (hours.size() == 0) {
				Log.d(TAG, "HourFlowSend nothing to send");
				return;
			}
			AppInfoSendServer sender = new AppInfoSendServer(mContext);
			if (sender.isNeedSendAppInfo() != AppInfoSendServer.REQ_RETURN_SUCCESS) {
				Log.d(TAG, "HourFlowSend server does not ask");
				return;
			}
			JSONObject json = new JSONObject();
			json.put("hourFlow", hourFlow);
			json.put("mifiIMEI", SharedPreferencesTool.readStrConfig("mifi_imei", mContext));
			json.put("mobileMac", CommonMethods.getPhoneMac(mContext));
			int result = sender.sendJsonToServer(json);
			Log.d(TAG, "HourFlowSend result=" + result);
			if (result == AppInfoSendServer.REQ_RETURN_SUCCESS) {
				for (HourFlowDb.ListInfo info : hours) {
					db.delHourFlowTable(GlobalVar.HOUR_FLOW + info.tableIndex);
					db.delListInfoByIndex(info.tableIndex);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "HourFlowSend fail: " + e.toString());
		}
	}
}
