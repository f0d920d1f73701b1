package com.rallevia.wifihotspot2.util;

import android.content.Context;

import com.rallevia.wifihotspot2.data.FluxDb;
import com.rallevia.wifihotspot2.data.StatisticsItem;
import com.rallevia.wifihotspot2.service.AppFlowColletionService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用MiFi流量的收集与上报: 每天清除今日流量前, 把各应用今日在MiFi上用的流量累加进数据文件;
 * 联网时由AppFlowColletionService经AppInfoSendServer发给服务器, 发送成功(或服务器不要)后清空文件
 */
public class AppFlowInfoCollection {
	private static final String TAG = "flowcollection";
	/** 数据文件: {包名: {"appName": 应用名, "flow": 流量}} */
	private static final String FLOW_INFO_FILE = "app_flow_info.json";
	private static final Object lock = new Object();

	private Context mContext;

	public AppFlowInfoCollection(Context context) {
		mContext = context;
	}

	/**
	 * 收集应用流量信息: 今日各应用的MiFi流量累加进数据文件
	 */
	public void flowCollection() {
		AppFlowStatistics statistics = AppFlowStatistics.getInstance();
		if (statistics.isMiFiConnected()) {
			statistics.calcMiFiFlow();
		}
		List<StatisticsItem> list = FluxDb.openFluxDb().getStatisticsTableData();
		if (list == null) {
			Log.e(TAG, "flowCollection read flux db fail");
			return;
		}
		synchronized (lock) {
			try {
				JSONObject saved = readFile();
				for (StatisticsItem item : list) {
					if (item.todaysMifiFluxUsed <= 0) {
						continue;
					}
					JSONObject app = saved.optJSONObject(item.packageName);
					long flow = (app == null) ? 0 : app.getLong("flow");
					saved.put(item.packageName, new JSONObject().put("appName", item.appName)
							.put("flow", flow + item.todaysMifiFluxUsed));
				}
				writeFile(saved);
				Log.d(TAG, "flowCollection apps=" + saved.length());
			} catch (Exception e) {
				Log.e(TAG, "flowCollection fail: " + e.toString());
			}
		}
	}

	/**
	 * 发送收集到的MiFi流量信息(同步, 在工作线程里调用)
	 */
	public void startMiFiFlowCollection() {
		synchronized (lock) {
			try {
				JSONObject saved = readFile();
				if (saved.length() == 0) {
					Log.d(TAG, "startMiFiFlowCollection nothing to send");
					return;
				}
				AppInfoSendServer sender = new AppInfoSendServer(mContext);
				int need = sender.isNeedSendAppInfo();
				if (need == AppInfoSendServer.REQ_RETURN_SUCCESS) {
					List<AppInfoSendServer.AppFluxInfo> flowList = new ArrayList<AppInfoSendServer.AppFluxInfo>();
					Iterator<String> keys = saved.keys();
					while (keys.hasNext()) {
						String pkgName = keys.next();
						JSONObject app = saved.getJSONObject(pkgName);
						flowList.add(new AppInfoSendServer.AppFluxInfo(pkgName, app.getString("appName"),
								String.valueOf(app.getLong("flow"))));
					}
					AppInfoSendServer.AppInfoOfSend data = sender.getSendData();
					data.appFluxInfoList = flowList;
					need = sender.sendAppInfoToServer(data);
				}
				// 发送成功, 或服务器不要, 都清空数据文件
				if ((need == AppInfoSendServer.REQ_RETURN_SUCCESS) || (need == AppInfoSendServer.REQ_RETURN_FAIL)) {
					mContext.deleteFile(FLOW_INFO_FILE);
				}
				Log.d(TAG, "startMiFiFlowCollection result=" + need);
			} catch (Exception e) {
				Log.e(TAG, "startMiFiFlowCollection fail: " + e.toString());
			}
		}
	}

	/**
	 * 启动AppFlowColletionService发送MiFi流量信息
	 */
	public void startServiceSendFlowInfo() {
		Hojy_Intent.startService(mContext, AppFlowColletionService.class);
	}

	private JSONObject readFile() throws Exception {
		File file = mContext.getFileStreamPath(FLOW_INFO_FILE);
		if (!file.exists()) {
			return new JSONObject();
		}
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
		} finally {
			in.close();
		}
		return new JSONObject(new String(data, "UTF-8"));
	}

	private void writeFile(JSONObject saved) throws Exception {
		FileOutputStream out = mContext.openFileOutput(FLOW_INFO_FILE, Context.MODE_PRIVATE);
		try {
			out.write(saved.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
