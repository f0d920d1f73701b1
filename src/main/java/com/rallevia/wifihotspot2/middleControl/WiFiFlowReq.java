/*
 * Sets used traffic, package size and billing day on the hotspot, resets usage and sends SMS. Each
 * public entry point reads the "supportSdk" preference: "2" runs a blocking SDK call on a new
 * thread, and any other value sends an HTTP request through ExIHuayuMiFi with a listener that
 * resends on failure. Both paths report results as broadcasts such as "set_used_flow_success" or
 * "..._fail". autoSetFlow asks a server for used and remaining traffic. It turns the answer into
 * package and used-flow requests against the locally stored transmitted-byte total.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.content.Context;
import android.util.Log;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFi;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.HttpUtil;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.http.HttpRequestListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class WiFiFlowReq {

	private ExIHuayuMiFiSDK mifiSdk;
	private String supportSdk;

	private Context mContext = null;

	/**
	 * Retry cap for the HTTP listeners: a failing request gets up to 3 resends, so 4 attempts,
	 * before the fail broadcast.
	 */
	private final int REQ_MAX_TIMES = 3;
	private final long REQ_DELAY_TIME = 300;

	/**
	 * Last computed used-flow offset and package size from autoSetFlow. setTxFlow is kept so
	 * listenerAutoSetFlow can store it if the automatic request finally fails.
	 */
	private long setTxFlow = 0;
	private long setPackage = 0;

	/**
	 * Arguments of the pending request for one operation, so a failed request can be resent
	 * unchanged, plus the count of resends made so far.
	 */
	class SavedData {
		int reqTimes = 0;
		long flowValue;
		int intValue;
		String phone;
		String content;
	}

	/**
	 * One SavedData per operation. The manual and automatic used-flow listeners share
	 * usedFlowData, and the manual and automatic package listeners share flowPackageData, so a new
	 * request of either kind resets the other's count.
	 */
	private SavedData usedFlowData = new SavedData();
	private SavedData flowPackageData = new SavedData();
	private SavedData flowPaydayData = new SavedData();
	private SavedData cleanFlowData = new SavedData();
	private SavedData sendSmsData = new SavedData();

	HttpRequestListener listenerUsedFlow = new HttpRequestListener() {

		@Override
		public void requestFailed(HttpResponse response, String result) {
			// reqTimes goes 0, 1, 2 across failures, and each resend passes REQ_DELAY_TIME as its
			// delay. The fourth failure sends "set_used_flow_fail".
			if (usedFlowData.reqTimes < REQ_MAX_TIMES) {
				ExIHuayuMiFi.setUsedFlowRequest(listenerUsedFlow, usedFlowData.flowValue, REQ_DELAY_TIME);
				usedFlowData.reqTimes++;
			} else {
				Hojy_Intent.sendBroadcast(mContext, "set_used_flow_fail");
			}
		}

		@Override
		public void requestFinished(HttpResponse response, String result) {
			Hojy_Intent.sendBroadcast(mContext, "set_used_flow_success");
		}
	};

	HttpRequestListener listenerFlowPackage = new HttpRequestListener() {

		@Override
		public void requestFailed(HttpResponse response, String result) {
			if (flowPackageData.reqTimes < REQ_MAX_TIMES) {
				ExIHuayuMiFi.setFlowPackageRequest(listenerFlowPackage, flowPackageData.flowValue, REQ_DELAY_TIME);
				flowPackageData.reqTimes++;
			} else {
				Hojy_Intent.sendBroadcast(mContext, "set_flow_package_fail");
			}
		}

		@Override
		public void requestFinished(HttpResponse response, String result) {
			Hojy_Intent.sendBroadcast(mContext, "set_flow_package_success");
		}
	};

	HttpRequestListener listenerFlowPayday = new HttpRequestListener() {

		@Override
		public void requestFailed(HttpResponse response, String result) {
			if (flowPaydayData.reqTimes < REQ_MAX_TIMES) {
				ExIHuayuMiFi.setFlowPaydayRequest(listenerFlowPayday, flowPaydayData.intValue, REQ_DELAY_TIME);
				flowPaydayData.reqTimes++;
			} else {
				Hojy_Intent.sendBroadcast(mContext, "set_flow_payday_fail");
			}
		}

		@Override
		public void requestFinished(HttpResponse response, String result) {
			Hojy_Intent.sendBroadcast(mContext, "set_flow_payday_success");
		}
	};

	HttpRequestListener listenerCleanFlow = new HttpRequestListener() {

		@Override
		public void requestFailed(HttpResponse response, String result) {
			if (cleanFlowData.reqTimes < REQ_MAX_TIMES) {
				ExIHuayuMiFi.cleanFlowRequest(listenerCleanFlow, REQ_DELAY_TIME);
				cleanFlowData.reqTimes++;
			} else {
				Hojy_Intent.sendBroadcast(mContext, "clean_flow_fail");
			}
		}

		@Override
		public void requestFinished(HttpResponse response, String result) {
			Hojy_Intent.sendBroadcast(mContext, "clean_flow_success");
		}
	};

	HttpRequestListener listenerSendSms = new HttpRequestListener() {

		@Override
		public void requestFailed(HttpResponse response, String result) {
			// The cap here is 2 resends, so 3 attempts in all. sendSmsRequest does not reset
			// sendSmsData.reqTimes.
			if (sendSmsData.reqTimes < 2) {
				ExIHuayuMiFi.sendSmsRequest(listenerSendSms, sendSmsData.intValue, sendSmsData.phone, sendSmsData.content,
						REQ_DELAY_TIME);
				sendSmsData.reqTimes++;
			} else {
				Hojy_Intent.sendBroadcast(mContext, "send_sms_fail");
			}
		}

		@Override
		public void requestFinished(HttpResponse response, String result) {
			Hojy_Intent.sendBroadcast(mContext, "send_sms_success");
		}
	};

	HttpRequestListener listenerAutoSetFlow = new HttpRequestListener() {

		@Override
		public void requestFailed(HttpResponse response, String result) {
			if (usedFlowData.reqTimes < REQ_MAX_TIMES) {
				ExIHuayuMiFi.setUsedFlowRequest(listenerAutoSetFlow, usedFlowData.flowValue, REQ_DELAY_TIME);
				usedFlowData.reqTimes++;
			} else {
				// Once the resends are used up, the computed offset is stored as the local
				// transmitted-byte total before the fail broadcast.
				SharedPreferencesTool.writeStrConfig("WanStatistics/tx_byte_all", String.valueOf(setTxFlow), mContext);
				Hojy_Intent.sendBroadcast(mContext, "get_sms_auto_set_used_flow_fail");
			}
		}

		@Override
		public void requestFinished(HttpResponse response, String result) {
			// On success the count is cleared and the time held under "tempSetFlowTime" is copied
			// to "setFlowTime".
			usedFlowData.reqTimes = 0;
			SharedPreferencesTool.writeStrConfig("setFlowTime",
					SharedPreferencesTool.readStrConfig("tempSetFlowTime", mContext), mContext);
			Hojy_Intent.sendBroadcast(mContext, "auto_set_used_flow_success");
		}
	};

	HttpRequestListener listenerAutoFlowPackage = new HttpRequestListener() {

		@Override
		public void requestFailed(HttpResponse response, String result) {
			// Automatic package requests retry silently: no broadcast is sent on final failure or
			// on success.
			if (flowPackageData.reqTimes < REQ_MAX_TIMES) {
				ExIHuayuMiFi.setFlowPackageRequest(listenerAutoFlowPackage, flowPackageData.flowValue, REQ_DELAY_TIME);
				flowPackageData.reqTimes++;
			}
		}

		@Override
		public void requestFinished(HttpResponse response, String result) {
			flowPackageData.reqTimes = 0;
		}
	};

	public WiFiFlowReq(Context context) {
		mContext = context;
	}

	public void setUsedFlowRequest(final long value) {
		// Read again on every call, so a change to the preference applies to the next request.
		supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
		if (supportSdk.equals("2")) {
			new Thread() {
				@Override
				public void run() // 耗时函数
				{
					// The SDK path sends the absolute value, e.g. -500 becomes 500. The HTTP path
					// passes value unchanged.
					setUsedFlowRequestSdk(Math.abs(value));
				}
			}.start();
		} else {
			setUsedFlowRequest(value, 0);
		}
	}

	public void setUsedFlowRequest(long value, long delay) {
		// Saves the value and clears the count before sending, so listenerUsedFlow resends this
		// value with a fresh set of retries.
		usedFlowData.flowValue = value;
		usedFlowData.reqTimes = 0;
		ExIHuayuMiFi.setUsedFlowRequest(listenerUsedFlow, value, delay);
	}

	public void setUsedFlowRequestSdk(long value) {
		mifiSdk = ExIHuayuMiFiSDK.GetInstance();
		// This call blocks, so the public entry point runs it on its own thread; the result is
		// reported only by broadcast.
		boolean boolTest = mifiSdk.exSetUsedTraffic(value);
		Log.d("sdk test", "exSetUsedTraffic = " + boolTest);
		if (boolTest) {
			Hojy_Intent.sendBroadcast(mContext, "set_used_flow_success");
		} else {
			Hojy_Intent.sendBroadcast(mContext, "set_used_flow_fail");
		}
	}

	public void setFlowPackageRequest(final long value) {
		supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
		if (supportSdk.equals("2")) {
			new Thread() {
				@Override
				public void run() // 耗时函数
				{
					// The SDK takes bytes, so megabytes are scaled, e.g. 100 becomes 104857600.
					// The HTTP path passes the megabyte value as is.
					setFlowPackageSdk(value * 1024 * 1024);
				}
			}.start();
		} else {
			setFlowPackageRequest(value, 0);
		}
	}

	public void setFlowPackageRequest(long value, long delay) {
		flowPackageData.flowValue = value;
		flowPackageData.reqTimes = 0;
		ExIHuayuMiFi.setFlowPackageRequest(listenerFlowPackage, value, delay);
	}

	public void setFlowPackageSdk(long value) {
		mifiSdk = ExIHuayuMiFiSDK.GetInstance();
		// The SDK sets package size and billing day in one call, so the stored "payment_day" is
		// sent with it. A non-numeric value throws NumberFormatException.
		boolean boolTest = mifiSdk.exSetTrafficPackage(value,
				Integer.parseInt(SharedPreferencesTool.readStrConfig("payment_day", mContext)));
		Log.d("sdk test", "exSetTrafficPackage = " + boolTest);
		if (boolTest) {
			Hojy_Intent.sendBroadcast(mContext, "set_flow_package_success");
		} else {
			Hojy_Intent.sendBroadcast(mContext, "set_flow_package_fail");
		}
	}

	public void setFlowPaydayRequest(final int value) {
		supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
		if (supportSdk.equals("2")) {
			new Thread() {
				@Override
				public void run() // 耗时函数
				{
					setFlowPaydaySdk(value);
				}
			}.start();
		} else {
			setFlowPaydayRequest(value, 0);
		}
	}

	public void setFlowPaydayRequest(int value, long delay) {
		flowPaydayData.intValue = value;
		flowPaydayData.reqTimes = 0;
		ExIHuayuMiFi.setFlowPaydayRequest(listenerFlowPayday, value, delay);
	}

	public void setFlowPaydaySdk(int value) {
		mifiSdk = ExIHuayuMiFiSDK.GetInstance();
		boolean boolTest = mifiSdk.exSetTrafficPackage(
				Long.parseLong(SharedPreferencesTool.readStrConfig("payment_package", mContext)) * 1024 * 1024, value);

		Log.d("sdk test", "exSetTrafficPackage = " + boolTest);
		if (boolTest) {
			Hojy_Intent.sendBroadcast(mContext, "set_flow_payday_success");
		} else {
			Hojy_Intent.sendBroadcast(mContext, "set_flow_payday_fail");
		}
	}

	public void cleanFlowRequest() {

		supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
		if (supportSdk.equals("2")) {
			new Thread() {
				@Override
				public void run() // 耗时函数
				{
					cleanFlowRequestSdk();
				}
			}.start();
		} else {
			cleanFlowRequest(0);
		}
	}

	public void cleanFlowRequest(long delay) {
		cleanFlowData.reqTimes = 0;
		ExIHuayuMiFi.cleanFlowRequest(listenerCleanFlow, delay);
	}

	public void cleanFlowRequestSdk() {
		mifiSdk = ExIHuayuMiFiSDK.GetInstance();
		// On the SDK path a reset is done by setting used traffic to 0.
		boolean boolTest = mifiSdk.exSetUsedTraffic(0);
		Log.d("sdk test", "exResetUsedTraffic = " + boolTest);
		if (boolTest) {
			Hojy_Intent.sendBroadcast(mContext, "clean_flow_success");
		} else {
			Hojy_Intent.sendBroadcast(mContext, "clean_flow_fail");
		}
	}

	public void sendSmsRequest(final int operator, final String phone, final String content) {
		supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
		if (supportSdk.equals("2")) {
			new Thread() {
				@Override
				public void run() // 耗时函数
				{
					// The operator argument is used only by the HTTP path.
					sendSmsRequestSdk(phone, content);
				}
			}.start();
		} else {
			sendSmsRequest(operator, phone, content, 0);
		}
	}

	private void sendSmsRequestSdk(String phone, String content) {
		mifiSdk = ExIHuayuMiFiSDK.GetInstance();
		int result = mifiSdk.exSendSms(phone, content);
		Log.d("sdk test", "exSendSms id = " + result);

		// exSendSms returns an id; only a positive id counts as success.
		if (result > 0) {
			Hojy_Intent.sendBroadcast(mContext, "send_sms_success");
		} else {
			Hojy_Intent.sendBroadcast(mContext, "send_sms_fail");
		}
	}

	private void sendSmsRequest(int operator, String phone, String content, long delay) {
		sendSmsData.intValue = operator;
		sendSmsData.phone = phone;
		sendSmsData.content = content;
		ExIHuayuMiFi.sendSmsRequest(listenerSendSms, operator, phone, content, delay);
	}

	/**
	 * Like setUsedFlowRequest(long, long), but uses listenerAutoSetFlow, which records
	 * "setFlowTime" on success and stores setTxFlow on final failure.
	 */
	public void autoSetUsedFlowRequest(long value, long delay) {
		usedFlowData.flowValue = value;
		usedFlowData.reqTimes = 0;
		ExIHuayuMiFi.setUsedFlowRequest(listenerAutoSetFlow, value, delay);
	}

	public void autoSetFlowPackageRequest(long value) {
		autoSetFlowPackageRequest(value, 0);
	}

	public void autoSetFlowPackageRequest(long value, long delay) {
		flowPackageData.flowValue = value;
		flowPackageData.reqTimes = 0;
		ExIHuayuMiFi.setFlowPackageRequest(listenerAutoFlowPackage, value, delay);
	}

	// 上传集团平台进行校准
	public Integer autoSetFlow(String encode) throws Exception {
		// Posts encode as the "path" form field. Returns 1 for no response, result "1", neither
		// figure known or a zero stored package. It returns 2 for any other result code and 0 once
		// calibration requests are queued; their outcome arrives later by broadcast. JSON or
		// number parse errors propagate to the caller.
		String path = GlobalVar.SERVER_8080_URI + "/hsworkweb/servlet/flows.jsp";

		Map<String, String> param = new HashMap<String, String>();
		param.put("path", encode);

		String result = HttpUtil.postRequest(path, param);
		Log.d("auto set flow", "post result = " + result);

		if (null == result)
			return 1;

		JSONObject dataJson = new JSONObject(result);
		Log.d("校准结果", dataJson.getString("result"));

		String statusStr = dataJson.getString("result");
		if (statusStr.equals("0")) {
			String stringUsedFlow = dataJson.getString("usedFlow");
			String stringSurplusFlow = dataJson.getString("surplusFlow");
			double usedFlow = Double.parseDouble(stringUsedFlow);
			double surplusFlow = Double.parseDouble(stringSurplusFlow);

			// Used flow set on the device is an offset on top of the locally counted transmitted
			// bytes, so that total is subtracted in each case below.
			long txByteAll = getTxAll();

			// -1 marks a figure the server does not know.
			if ((usedFlow == -1) && (surplusFlow == -1))
				return 1;
			else {
				// The server answers both figures in bytes; the package is kept in MB.
				if (surplusFlow == -1) {
					// 校准已用流量
					SharedPreferencesTool.writeStrConfig("setFlowTimeType", "1", mContext); // 保存设置流量类型-已用流量
					// E.g. used 5000000 with a local total of 3000000 gives an offset of 2000000.
					setTxFlow = (long) usedFlow - txByteAll;
					autoSetUsedFlowRequest(setTxFlow, 0);
				} else if (usedFlow == -1) {
					// 用总流量校准已用流量
					SharedPreferencesTool.writeStrConfig("setFlowTimeType", "1", mContext); // 保存设置流量类型-已用流量
					Long packageValue = Long.parseLong(SharedPreferencesTool.readStrConfig("payment_package", mContext));
					// Returns 1 here with "setFlowTimeType" already written as "1".
					if (packageValue == 0)
						return 1;
					// Used is worked out as package minus remaining, e.g. 1024 MB (1073741824)
					// minus 73741824 remaining minus 0 local gives 1000000000.
					setTxFlow = (long) (packageValue * 1024 * 1024 - surplusFlow - txByteAll);
					autoSetUsedFlowRequest(setTxFlow, 0);
				} else {
					// 校准总流量
					SharedPreferencesTool.writeStrConfig("setFlowTimeType", "2", mContext); // 保存设置流量类型-流量包
					setTxFlow = (long) usedFlow - txByteAll;
					// The byte sum is cast to long before dividing, so the megabyte count is
					// truncated. E.g. 524288000 + 524288000 gives 1000.
					setPackage = (long) (usedFlow + surplusFlow) / (1024 * 1024);

					// 先设置流量包，延迟后再设置已用流量
					autoSetFlowPackageRequest(setPackage, 0);
					// The package request goes first, and the used-flow request is passed a delay
					// of 1000 so it is sent after it.
					autoSetUsedFlowRequest(setTxFlow, 1000);
				}
				return 0;
			}
		} else if (dataJson.getString("result").equals("1")) {
			return 1;
		} else {
			return 2;
		}
	}

	public long getTxAll() {
		long txByteAll = 0;
		String txAllValue = SharedPreferencesTool.readStrConfig("WanStatistics/tx_byte_all", mContext);
		// Returns 0 when the stored total is missing, empty or not a valid long.
		if (txAllValue != null && txAllValue.length() > 0) {
			try {
				txByteAll = Long.parseLong(txAllValue);
			} catch (Exception ex) {

			}
		}
		return txByteAll;
	}
}
