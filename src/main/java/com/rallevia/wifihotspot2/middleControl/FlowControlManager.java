/*
 * Reads and sets the device's flow-control state through ExIHuayuMiFi and separately fetches a
 * flow-control strategy from the server. Both ExIHuayuMiFi requests share one HttpRequestListener,
 * which uses the userAgent tag to tell replies apart. A "flow_control_status" reply saves the
 * status and broadcasts "update_flowModel_status", and a "flow_control_rule_filter" reply saves
 * control_sum/number as "flow_model_flag". getFlowControlStrategy posts an RSA-encrypted value,
 * stores the returned domainPath under "domainsign" and returns 1 or -1.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.content.Context;
import android.util.Log;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFi;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.HttpUtil;
import com.rallevia.wifihotspot2.util.Rsa;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.http.EntityAdapter;
import com.rallevia.wifihotspot2.util.http.HttpRequestListener;
import com.rallevia.wifihotspot2.util.xml.XmlFactory;
import com.rallevia.wifihotspot2.util.xml.XmlParser;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class FlowControlManager {
	private Context mContext;
	private int FailTime = 0;
	private XmlParser xmlParser = XmlFactory.getDefaultParser();
	/**
	 * Kept as a field, so when getFlowControlStrategy throws it returns the value from the
	 * previous call, which starts at -1.
	 */
	private int backval = -1;

	public FlowControlManager(Context context) {
		mContext = context;

	}

	public void searchFlowControllerStatus() {
		ExIHuayuMiFi.searchFlowControllerStatus(listener);
	}

	/**
	 * Despite its name this sends a rule update with a count and a list; the reply arrives tagged
	 * "flow_control_rule_filter".
	 */
	public void searchFlowControllerStatus(int number, String list) {
		
		Log.e("4gapp","请求成功，返回list:"+list);
		ExIHuayuMiFi.setFlowControllerRuleUserdomain(listener, number,list);
	}

	HttpRequestListener listener = new HttpRequestListener() {

		@Override
		public void requestFinished(HttpResponse response, String userAgent) {
			FailTime = 0;
			XmlFactory.getDefaultParser();
			String xmlString = new EntityAdapter(response.getEntity()).toString();
			if(userAgent.equals("flow_control_status")){
				// An empty body is ignored, so the saved status and the broadcast are skipped.
				if (!xmlString.equals("")) {
					SaveflowStatues(xmlString);
					Hojy_Intent.sendBroadcast(mContext, "update_flowModel_status");
				}
			}else if(userAgent.equals("flow_control_rule_filter")){
				Log.e("4gapp","请求成功，返回userAgent:"+userAgent);
				if (!xmlString.equals("")) {
					SaveflowFlag(xmlString);
				}
			}
		}

		// Failed requests are ignored and stored preferences keep their earlier values.
		@Override
		public void requestFailed(HttpResponse response, String userAgent) {

		}

	};

	private void SaveflowStatues(String xmlString) {
		String strGetStatus = xmlParser.getString(xmlString, "flow_control/status");
		SharedPreferencesTool.writeStrConfig("flow_model_status", strGetStatus, mContext);
	}

	private void SaveflowFlag(String xmlString) {
		String strGetFlag = xmlParser.getString(xmlString, "control_sum/number");
		SharedPreferencesTool.writeStrConfig("flow_model_flag", strGetFlag, mContext);		
	}
	
	public int getFlowControlStrategy() {
		try {
			// Line breaks are removed so the encrypted value goes out as one line in the "path"
			// field.
			String encodedData = Rsa.encryptByPublic("777").replace("\r", "").replace("\n", "");
			String requestUrl = GlobalVar.SERVER_8080_URI + "/hsworkweb/servlet/flowLimit.jsp";
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "");
			map.put("path", encodedData);
			String result = HttpUtil.postRequest(requestUrl, map);
			JSONObject dataJson = new JSONObject(result);
			String statusStr = dataJson.getString("success");
			Log.d("流量控制策略返回结果",dataJson.getString("success"));
			// Success is the string "true" in the "success" field; only then is domainPath saved.
			if (statusStr.equals("true")) {
				String domainStr = dataJson.getString("domainPath");
				SharedPreferencesTool.writeStrConfig("domainsign",domainStr,mContext);
				backval = 1;
			} else {
				Log.d("dev_a", "获取流量控制策略失败");
				dataJson.getString("result");
				backval = -1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return backval;
	}
		/**
		 * Splits on commas; String.split drops trailing empty parts, so "a,b," gives two elements.
		 */
		public static String[] convertStrToArray(String str){    
	        String[] strArr = null;    
	        strArr = str.split(",");  //拆分字符为"," ","号分割  
	        return strArr; //拆分后的string数组   
	    }
	}
