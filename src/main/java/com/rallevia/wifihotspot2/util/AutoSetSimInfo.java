package com.rallevia.wifihotspot2.util;

import android.content.Context;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.module.mifimanager.ConnectInfo;
import com.rallevia.wifihotspot2.module.mifimanager.FlowRelative;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Looks up the SIM's home province from its SMS centre number and stores its index for
 * FlowRelative.
 */
public class AutoSetSimInfo {
	private static final String TAG = "AutoSetSimInfo";
	
	private static final String GET_SIM_LOCATION_URI =
			GlobalVar.UPDATE_SERVER_URI + "/wifihotspot/servlet/flowset.jsp";
	
	private Context mContext;
	
	public AutoSetSimInfo(Context context) {
		mContext = context;
	}
	
	public void startAutoSetSimLocation() {
		Thread newThread = new Thread()  {
			@Override
			public void run() {
				// This serialises runs on the same instance only. Separate instances can run at
				// the same time.
				synchronized (AutoSetSimInfo.this) {
					Log.d(TAG, "startAutoSetSimLocation enter");
					
					setSimLocation();
				}
			}
		};
		
		newThread.start();
	}

	/**
	 * Posts the JSON as a form field named "path". Returns the location only when "result" is "0",
	 * and "" on any other reply or error.
	 */
	public String getSimLocation(String smsCenterNum) {
		String result = "";
		
		try {
			JSONObject jsonObject = new JSONObject();
		    jsonObject.put("version", 								"v1.0");
		    jsonObject.put("smsc", 												    smsCenterNum);
		    jsonObject.put("phonenumber",                                                 "");
		    
		    Log.d(TAG, "getSimLocation JSONObject=" + jsonObject.toString());
				
			HttpPost httpRequest = new HttpPost(GET_SIM_LOCATION_URI);
			  
			HttpClient httpClient = new DefaultHttpClient();
			// Both timeouts are 10 s.
			httpClient.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT,
					10 * 1000);
			httpClient.getParams().setParameter(
					HttpConnectionParams.SO_TIMEOUT, 10 * 1000);
			  
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("path", jsonObject.toString()));
			httpRequest.setEntity(new UrlEncodedFormEntity(
					params, HTTP.UTF_8));
    
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(),
						HTTP.UTF_8);
				Log.d(TAG, "getSimLocation resp=" + strResult);
				if((strResult != null) && !strResult.equals("")) {
					JSONObject respJsonObject = new JSONObject(strResult);
					String rsString = respJsonObject.getString("result");
					if(rsString.equals("0")) {
						result = respJsonObject.getString("location");
					}
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "getSimLocation ex=" + e.toString());		
		}
		
		return result;
	}
	
	public void setSimLocation() {
		String operatorName = ConnectInfo.getOperatorName(mContext);
		Log.d(TAG, "getSimLocation operatorName=" + operatorName);
		
		// Only these four operator names, matched case-insensitively, get a lookup.
		if(!operatorName.equalsIgnoreCase("CMCC")
				&& !operatorName.equalsIgnoreCase("China_Mobile")
				&& !operatorName.equalsIgnoreCase("UNICOM")
				&& !operatorName.equalsIgnoreCase("TELECOM")) {
			Log.e(TAG, "operatorName is not valid");
			
			return;
		}
		
		FlowRelative mFlowRelative = new FlowRelative(mContext);
		String lastOperatorName = mFlowRelative.getOldIspName();
		Log.d(TAG, "getSimLocation lastOperatorName="
				+ lastOperatorName);
		
		// This is case-sensitive, unlike the check above. A change resets the class index, the
		// location index, the manual flag and the stored ISP name.
		if(!operatorName.equals(lastOperatorName)) {
			if (operatorName.equalsIgnoreCase("CMCC")
					|| operatorName.equalsIgnoreCase("China_Mobile")) {
				mFlowRelative.saveSimClassIndex(
						FlowRelative.CMCC_DEFAULT_SIM_CLASS_INDEX);
			} else {
				mFlowRelative.saveSimClassIndex(
						FlowRelative.OTHER_DEFAULT_SIM_CLASS_INDEX);
			}
			
			mFlowRelative.saveSimLocationIndex(-1);
			
			saveManualSetSimLocationState(false);
			
			// The ISP name is cleared until a province match saves it again. Until then, every run
			// takes this reset branch.
			mFlowRelative.saveOldIspName("");
		}
		
		int simLocationIndex = mFlowRelative.getSimLocationIndex();
		
		Log.d(TAG, "getSimLocation simLocationIndex=" + simLocationIndex);
		
		// -1 means no location is stored. The lookup then runs even if the manual flag is set.
		if(simLocationIndex == -1) {
			String  smsCenterNum = ExIHuayuMiFiSDK.GetInstance()
					.exGetSmscAddress();
			if((smsCenterNum == null) || smsCenterNum.equals("")) {
				Log.e(TAG, "smsCenterNum is not valid");
				
				return;
			}
			
			getSimLocationAndSet(smsCenterNum, operatorName,
					mFlowRelative);
		} else {
			// A stored location is refreshed only when not set manually and the SMS centre number
			// has changed.
			if(!isManualSetSimLocationState()) {
				String  smsCenterNum = ExIHuayuMiFiSDK.GetInstance()
						.exGetSmscAddress();
				if((smsCenterNum == null) || smsCenterNum.equals("")) {
					Log.e(TAG, "getSimLocation smsCenterNum is not valid");
					
					return;
				}
				
				String lastSmsCenterNum = mFlowRelative.getSmsCenterNumber();
				Log.d(TAG, "getSimLocation lastSmsCenterNum=" + lastSmsCenterNum);
				if(!smsCenterNum.equals(lastSmsCenterNum)) {
					getSimLocationAndSet(smsCenterNum, operatorName,
							mFlowRelative);
				}
			}
		}
	}
	
	private void getSimLocationAndSet(String smsCenterNum, String operatorName,
			FlowRelative mFlowRelative) {
		String simLocation = getSimLocation(smsCenterNum);
		if((simLocation == null) || simLocation.equals("")) {
			return;
		}
		 
		SmsFilter smsFilter = new SmsFilter(mContext);
        List<SmsPacket> simLocationList = smsFilter.getSmsPacketList(
        		operatorName);

		// The first province name found inside the location string wins. The saved value is that
		// position in getSmsPacketList's order.
		int i = 0;
		for(i = 0; i < simLocationList.size(); i++) {
			if(simLocation.contains(
					simLocationList.get(i).province_name)) {
				break;
			}
		}
		
		Log.d(TAG, "getSimLocation province index=" + i);
		
		// When nothing matches, i equals the list size and nothing is saved.
		if(i < simLocationList.size()) {
			mFlowRelative.saveSimLocationIndex(i);
			mFlowRelative.saveOldIspName(operatorName);
			mFlowRelative.saveSmsCenterNumber(smsCenterNum);
		}
	}
	
	public void saveManualSetSimLocationState(boolean isManual) {
		String stateStr = isManual ? "1" : "0";
		SharedPreferencesTool.writeStrConfig(
				"manualSetLocation", stateStr, mContext);
	}
	
	public boolean isManualSetSimLocationState() {
		String stateStr = SharedPreferencesTool.readStrConfig(
				"manualSetLocation",
				mContext);
		// Only "1" counts as manual. Null and any other value mean false.
		if(stateStr != null) {
			return stateStr.equals("1");
		}
		
		return false;
	}
	
	public static void setNeedAutoSetSimLocation(Context context,
			boolean needAutoSet) { 
		String stateStr = needAutoSet ? "1" : "0";
		SharedPreferencesTool.writeStrConfig(
				"needAutoSetLocation", stateStr, context);
	}
	
	public static boolean isNeedAutoSetSimLocation(Context context) {
		String stateStr = SharedPreferencesTool.readStrConfig(
				"needAutoSetLocation",
				context);
		// Only "1" enables auto set. Null and any other value mean false.
		if(stateStr != null) {
			return stateStr.equals("1");
		}
		
		return false;
	}
}
