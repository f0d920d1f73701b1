/*
 * Marks SMS messages read, deletes them and sends new ones, updating the local SQLite store and
 * the unread count in shared preferences before it talks to the device. Each operation picks its
 * route from the "supportSdk" preference: "2" calls the ExIHuayuMiFiSDK singleton directly, and
 * any other value goes through ExIHuayuMiFi XML requests or a sync send. Results reach callers
 * only as context broadcasts such as "check_sms_success" or "send_sms_fail". The shared tag field
 * tells the common listener whether a failed request was a read-mark (1) or a delete (2), so it
 * knows which stored XML string to resend.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.content.Context;
import android.util.Log;

import com.rallevia.wifihotspot2.data.ShotMsg;
import com.rallevia.wifihotspot2.data.SqliteHelper;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFi;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.service.HojyGetDeviceInfo;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.http.HttpRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

public class SmsManager {
	private String TAG = "SmsManager";
	/**
	 * Resend counters for the read-mark and delete XML requests; each is reset on success or when
	 * it reaches 3.
	 */
	private int checkFailTimes = 0;
	private int deleteFailTimes= 0;
	/**
	 * 1 while a read-mark request is pending, 2 while a delete is pending, 0 otherwise; the common
	 * listener branches on it.
	 */
	private int tag = 0;
	/**
	 * Last XML bodies built, kept so the listener can resend the same request after a failure.
	 */
	private String xmlSetReadString = "";
	private String xmlDeleteString = "";
	/**
	 * Arguments of the last send, kept so the send listeners can repeat it.
	 */
	private SavedData sendSmsData = new SavedData();
	private Context mContext;
	private final long REQ_DELAY_TIME = 300l;
	
	/**
	 * 
	 * 
	 * @param context
	 * @function 添加构造函数
	 */
	public SmsManager(Context context){
		mContext = context;
	}
	
	class SavedData
	{
		int operator = 0;
		String phone;
		String content;
		long delay = 0;
		int reqTimes = 0;
	}
	
	/**
	 * On success this clears the counter of the pending kind and resets tag. On failure it resends
	 * the stored XML. For example, with checkFailTimes at 0, 1 or 2 it resends and counts up, so
	 * there are three resends after the first try. At 3 it resets the counter, broadcasts
	 * "check_sms_fail" and clears tag.
	 */
	HttpRequestListener listener = new HttpRequestListener(){

		@Override
		public void requestFinished(HttpResponse response,
				String responseString) {
			if(tag==1)
			{
				checkFailTimes = 0;
			}
			if(tag==2)
			{
				deleteFailTimes = 0;
			}
			tag=0;
		}

		@Override
		public void requestFailed(HttpResponse response, String errorString) {
			if(tag==1)
			{
				if(checkFailTimes<3)
				{
					ExIHuayuMiFi.sendSmsRequest(listener, xmlSetReadString, 0);
					checkFailTimes++;
				}else{
					checkFailTimes = 0;
					Hojy_Intent.sendBroadcast(mContext, "check_sms_fail");
					tag=0;
				}			
			}
			if(tag==2)
			{
				if(deleteFailTimes<3)
				{
					ExIHuayuMiFi.sendSmsRequest(listener,xmlDeleteString, 0);
					deleteFailTimes++;
				}else{
					deleteFailTimes = 0;
					Hojy_Intent.sendBroadcast(mContext, "delete_sms_fail");
					tag=0;
				}			
			}
		}
	};
	
	/**
	 * Repeats the stored send after REQ_DELAY_TIME while reqTimes is below 2, so at most two
	 * repeats, then broadcasts "send_sms_fail".
	 */
	HttpRequestListener listenerSendSms = new HttpRequestListener() {

		@Override
		public void requestFinished(HttpResponse response,
				String responseString) {
			Hojy_Intent.sendBroadcast(mContext, "send_sms_success");
		}

		@Override
		public void requestFailed(HttpResponse response, String errorString) {
			if (sendSmsData.reqTimes < 2) {
				ExIHuayuMiFi.sendSmsRequest(listenerSendSms,
						sendSmsData.operator, sendSmsData.phone,
						sendSmsData.content, REQ_DELAY_TIME);
				sendSmsData.reqTimes++;
			} else {
				Hojy_Intent.sendBroadcast(mContext, "send_sms_fail");
			}
		}
	};
	
	/**
	 * Shares the reqTimes counter with listenerSendSms and repeats the send through
	 * listenerSendSms.
	 */
	HttpRequestListener listenerSendSmsOnece = new HttpRequestListener() {

		@Override
		public void requestFinished(HttpResponse response,
				String responseString) {
			Hojy_Intent.sendBroadcast(mContext, "send_sms_success");
		}

		@Override
		public void requestFailed(HttpResponse response, String errorString) {
			if (sendSmsData.reqTimes < 2) {
				ExIHuayuMiFi.sendSmsRequest(listenerSendSms,
						sendSmsData.operator, sendSmsData.phone,
						sendSmsData.content, REQ_DELAY_TIME);
				sendSmsData.reqTimes++;
			} else {
				Hojy_Intent.sendBroadcast(mContext, "send_sms_fail");
			}
		}
	};
		
	 /**
	  * 
	  * @param index
	  * @function 发送设置短信已读的请求，更新号码
	  */
	 public void checkSms(String index)
	{
		// Set before any request so the listener treats a later failure as a read-mark failure.
		tag = 1;
		// The local database and the "check_sms_success" broadcast come before the device call, so
		// a device failure shows up later as a separate "check_sms_fail".
		setSmsReaded(index);
		if (SharedPreferencesTool.readStrConfig("supportSdk", mContext).equals("2")) {
			// Parsed on the caller's thread; an index that is not numeric throws
			// NumberFormatException before any thread starts.
			final int intIndex = Integer.valueOf(index);
			new Thread() {
				public void run() {					
					checkSmsFromMifiSdk(intIndex);
				}
			}.start();
		}else {
			checkSmsFromMifi(index);
		}
	}
	 
	public void setSmsReaded(String index)
	{
		// Only the index and the value "1" are filled in; modifyMsgs receives it as a one-item
		// list.
		ShotMsg msg = new ShotMsg(null,index,null,null,null,null,"1",null);
		SqliteHelper manager = SqliteHelper.getDefaultManager();
		List<ShotMsg> msgs = new ArrayList<ShotMsg>();
		msgs.add(msg);
		manager.modifyMsgs(msgs);

		// Recounts unread messages after the change and stores the count as a string.
		SharedPreferencesTool.writeStrConfig("unreadSmsSize",String.valueOf(manager.sizeOfNotReadMessages()), mContext);
		Hojy_Intent.sendBroadcast(mContext, "check_sms_success");
	}

	/**
	 * 
	 * @param index 
	 * @function 从MIFI发送设置短信已读请求，更新号码
	 */
	private void checkSmsFromMifi(String index)
	{
		//发送短信已读的请求
		xmlSetReadString = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
				+ "<RGW>\n<message><read_message_table>" + index
				+ "</read_message_table></message>\n</RGW>";
		// Sent with no delay; retries come from the listener, driven by tag 1.
		ExIHuayuMiFi.sendSmsRequest(listener,xmlSetReadString, 0);
	}
	
	/**
	 * 
	 * @param index 
	 * @function 从SDK发送设置短信已读请求，更新号码
	 */
	private void checkSmsFromMifiSdk(int index) {
		ExIHuayuMiFiSDK mifiSdk = ExIHuayuMiFiSDK.GetInstance();
		boolean result = mifiSdk.exSetSmsReadedState(index);
		// The SDK path has no retry, and success needs no broadcast because setSmsReaded already
		// sent one.
		if (!result) {
			Hojy_Intent.sendBroadcast(mContext, "check_sms_fail");
		}
	}
	
	/**
	 * 
	 * @function 从短信接口发送删除短信的请求，并更新数据库和设置信息中的新短信条数
	 */
	public void deleteSms(final String[] indexs)
	{
		// Both the local deletion and the device request run on a new thread, off the caller's
		// thread.
		new Thread(){
			public void run(){			
				tag = 2;				
				// Local rows go first, so "delete_sms_success" is broadcast before the device
				// answers.
				setSmsDeleted(indexs);//设置未读数,根据需求改变SharedPerferenses中的内容。					
				if (SharedPreferencesTool.readStrConfig("supportSdk", mContext).equals("2")) {
					deleteSmsSdk(indexs);
				}else {
					deleteSmsFromMifi(indexs);
				}
			}
		}.start();
	}
	
	/**
	 * 
	 * @function 更改本地新短信数目，设置中的新短信数目，并广播该信息
	 */
	public void setSmsDeleted(String[] indexs)
	{
		HojyGetDeviceInfo.smsDelete = true;
		WiFiHotspotService.smsDelete = true;
		SqliteHelper manager = SqliteHelper.getDefaultManager();
		ShotMsg.deleteMsgs(indexs);
		int unreadSize = manager.sizeOfNotReadMessages();
		String getUnreadSize = SharedPreferencesTool.readStrConfig("unreadSmsSize", mContext);
		Log.i(TAG,"getUnreadSize" + getUnreadSize);
		// The stored count is rewritten only when it exists, is non-empty and differs from the
		// recount; parseInt throws if the stored text is not numeric.
		if(getUnreadSize != null && !getUnreadSize.equals("") && unreadSize != Integer.parseInt(getUnreadSize))	
		{
			SharedPreferencesTool.writeStrConfig("unreadSmsSize", String.valueOf(unreadSize), mContext);
		}
		
		Hojy_Intent.sendBroadcast(mContext, "delete_sms_success");
	}
	
	private void deleteSmsFromMifi(String[] indexs)
	{		
		// An empty array builds and sends nothing.
		if(indexs.length > 0)
		{
			xmlDeleteString = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
					+ "<RGW>\n<message><delete_message_table>";
			
			// Joins every index but the last with commas, then appends the last. For example,
			// {"3","7","9"} gives "3,7,9".
			for(int i = 0 ; i < indexs.length - 1 ; i++)
			{
				xmlDeleteString = xmlDeleteString + indexs[i];
				xmlDeleteString = xmlDeleteString + ",";
			}
			xmlDeleteString = xmlDeleteString + indexs[indexs.length - 1];
			xmlDeleteString = xmlDeleteString + "</delete_message_table></message>\n</RGW>";
			ExIHuayuMiFi.sendSmsRequest(listener, xmlDeleteString, 0l);
		}
	}
	
	private void deleteSmsSdk(String[] indexs) {
		int deleteResult = 0;
		int size = indexs.length;
		// Each index is deleted with its own SDK call; a failure is logged and counted, and the
		// loop goes on with the next index.
		for(int i=0; i<size; i++){
			ExIHuayuMiFiSDK mifiSdk = ExIHuayuMiFiSDK.GetInstance();
			int intIndex = Integer.valueOf(indexs[i]);
			boolean result = mifiSdk.exDeleteSms(intIndex);
			if (result == false) {
				Log.d("deleteSmsSdk", "deleteResult"+deleteResult);
				deleteResult++;
			}
		}
	}

	
	/**
	 * 发送短信,sync
	 * @param operator
	 * @param phone
	 * @param content
	 * @return
	 */
	public int sendSmsSync(int operator,String phone,String content)
	{
		int result = -1;
		if (SharedPreferencesTool.readStrConfig("supportSdk", mContext).equals("2")) {
			result = sendSmsRequestSdk(phone,content);
		} else {
			result = sendSmsRequest(operator,phone,content,0l);
		}
		
		// Any non-negative result counts as success: 0 on the MiFi path, or the id returned by
		// exSendSms on the SDK path.
		if (result>=0)
		{
			Hojy_Intent.sendBroadcast(mContext, "send_sms_success");
		}
		else
		{
			Hojy_Intent.sendBroadcast(mContext, "send_sms_fail");
		}
		
		return result;
	}
	
	private int sendSmsRequestSdk(String phone, String content) {
		ExIHuayuMiFiSDK mifiSdk = ExIHuayuMiFiSDK.GetInstance();
		int result = mifiSdk.exSendSms(phone, content);
		Log.d("sdk test", "exSendSms id = "+result);
		return result;
	}
	
	/**
	 * 
	 * @param operator
	 * @param phone
	 * @param content
	 */
	private int sendSmsRequest(int operator,String phone,String content,long delay)
	{
		// Stored for the send listeners, which repeat a send from these fields.
		sendSmsData.operator = operator;
		sendSmsData.phone = phone;
		sendSmsData.content = content;
		boolean result = ExIHuayuMiFi.syncSendSmsRequest(operator,phone,content);
		// Maps the boolean reply to 0 or -1 so both paths share sendSmsSync's sign check.
		return (result==false) ? -1 : 0;
	}
}
