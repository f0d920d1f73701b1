/*
 * Runs in the background and polls a hotspot device over HTTP for battery, status and SMS data
 * while the phone's current Wi-Fi passes a device check. A Timer task fires every ten seconds;
 * isNeedReqFromCalcRunTimes and the screen state decide whether it sends requests through the one
 * HttpRequestListener built in initListener. That listener routes each response by its user-agent
 * tag to SaveStatus1Data, SaveBatteryData or handleMessageGetSuccess. Parsed values go to shared
 * preferences, the static listItem and a SQLite message table, and broadcasts tell other screens
 * to refresh. Message pages are gathered across several responses in the static insertMsgs before
 * the table is rewritten.
 */
package com.rallevia.wifihotspot2.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.activity.FlowRechargeActivity;
import com.rallevia.wifihotspot2.activity.ViewPagerActivity;
import com.rallevia.wifihotspot2.activity.factoryVersion.FactoryViewPagerActivity;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.data.ShotMsg;
import com.rallevia.wifihotspot2.data.SqliteHelper;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFi;
import com.rallevia.wifihotspot2.module.mifimanager.FlowRelative;
import com.rallevia.wifihotspot2.module.mifimanager.MiFiInfoManage;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.IsHojyMiFi_MAC;
import com.rallevia.wifihotspot2.util.JudgeIsNormalVersion;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.http.EntityAdapter;
import com.rallevia.wifihotspot2.util.http.HttpRequestListener;
import com.rallevia.wifihotspot2.util.xml.ShotMsgParser;
import com.rallevia.wifihotspot2.util.xml.XmlFactory;
import com.rallevia.wifihotspot2.util.xml.XmlObject;
import com.rallevia.wifihotspot2.util.xml.XmlParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class HojyGetDeviceInfo extends Service{

	private  String TAG = "HojyGetDeviceInfo";
	/**
	 * Recomputed on every eligible timer tick and in onStartCommand.
	 */
	private boolean isHojyMiFi = false;
	private String WiFiName = "WiFiName";
	private String currentWiFiName = "";
	private Timer mTimer;
    private TimerTask mTask;
	/**
	 * Shared by SaveStatus1Data and SaveBatteryData; handleMessageGetSuccess uses its own local
	 * ShotMsgParser instead.
	 */
	private XmlParser xmlParser = XmlFactory.getDefaultParser();
	/**
	 * Static and public, so other code can read the connected-client list; it is cleared and
	 * rebuilt on every status1 response that gets past the early checks.
	 */
	public static List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
	/**
	 * Starts true, so requests go out before any screen broadcast has arrived.
	 */
	private boolean isSreenOn = true;
	private HttpRequestListener listener = null;
	/**
	 * A field initializer runs during construction, so this holds the service itself and is usable
	 * before onCreate.
	 */
	private Context mContext = this;
	/**
	 * When another part of the app sets this, the next message response is dropped and the flag is
	 * reset, so that response never touches the database.
	 */
	public static boolean smsDelete = false;
	private String smsPage1 = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<RGW>\n<message><page_number>1</page_number>\n</message>\n</RGW>";
	/**
	 * Counts eligible ticks so the SMS request goes out on every third one; it wraps to 0 once it
	 * passes 1000.
	 */
	private int isSendSms = 0;
	private int smsFailTime = 0;
	/**
	 * Static flag that is 1 only while insertMessages is running.
	 */
	private static int isInsertSms = 0;
	/**
	 * The page the last message response reported; set back to 1 whenever a paging run ends or
	 * fails.
	 */
	private int pageNum = 1;
	private int totalNum = 0;
	/**
	 * Static buffer that collects messages from every page of one paging run; it is cleared once
	 * the run finishes or is abandoned.
	 */
	private static List<ShotMsg> insertMsgs = new ArrayList<ShotMsg>();
	
	/**
	 * Counts ticks while the app is not in the foreground; see isNeedReqFromCalcRunTimes.
	 */
	private int runTimes = 0;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	
	
	//检测屏亮屏幕的状态
	private BroadcastReceiver receiver = new BroadcastReceiver()  
	{
  	  // Registered in onCreate and unregistered in onDestroy; it only records screen state for the
  	  // timer task.
  	  @Override  
  	  	public void onReceive(Context context, Intent intent) 
	  	{  
		  if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
		  {  
			  isSreenOn = true;
		  } 
		  else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
		  {  
			  isSreenOn = false;
		  }		     
	  	}  
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		//注册 监听
		IntentFilter mBatteryFilter = new IntentFilter();
		mBatteryFilter.addAction(Intent.ACTION_SCREEN_ON);
		mBatteryFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// The filter holds only the screen on and off actions, at the highest priority.
		mBatteryFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(this.receiver, mBatteryFilter);	
		
		// The listener must exist before the first tick, which comes one second later; the task
		// also checks it for null.
		initListener();
		
		mTimer = new Timer();
		mTask = new TimerTask(){
           public void run() {
        	   Log.d(TAG, "------------------------------------------------------------------");
               try {
            	   // In the background, most ticks return false here, so the device check and
            	   // requests are skipped entirely.
            	   if(isNeedReqFromCalcRunTimes())
            	   {
	            	   // Checked again on each tick, so leaving the device's network flips the
	            	   // globals to false on the next run.
	            	   isHojyMiFi = IsHojyMiFi_MAC.IsHojyMAC(HojyGetDeviceInfo.this);
	            	   currentWiFiName = IsHojyMiFi_MAC.getWiFiSSID(HojyGetDeviceInfo.this);
		               if(isHojyMiFi)
		               {
		            	 GlobalVar.isMiFi = true;
		                 GlobalVar.isWiFiNetSave = true;
		                 // runTimes is 1 only on the first background tick of each cycle, so that
		                 // tick polls even with the screen off; at other times a screen-off phone
		                 // sends nothing.
		                 if(isSreenOn || runTimes == 1)
		                 {
		                	 if( listener != null)
		                	 {
			                	 ExIHuayuMiFi.sendBatteryRequest(listener);
			                	 ExIHuayuMiFi.sendStatus1Request(listener, 1500);
			                	 
			                	 // With isSendSms at 0, 3, 6 and so on the first inbox page is
			                	 // requested; the other ticks send only battery and status.
			                	 if(isSendSms % 3 == 0)
			                		 ExIHuayuMiFi.sendSmsRequest(listener, smsPage1, 4000);
				                 isSendSms++;
				                 if(isSendSms > 1000)
				                	 isSendSms = 0;
		                	 } 
		                 }
		               }
		               else
		               {
		            	 GlobalVar.isMiFi = false;
		                 GlobalVar.isWiFiNetSave = false;
		                 // Sent on every eligible tick while the Wi-Fi is not the device.
		                 Hojy_Intent.sendBroadcast(mContext, "failed");
		               }
            	   }
               } catch (Exception e) {}
           }
       };
        // First run after 1 s, then every 10 s, on the Timer's single background thread.
        mTimer.schedule(mTask, 1000, 10000);
	}
	
	/**
	 * In the foreground runTimes stays 0 and every tick is allowed. In the background a cycle runs
	 * like this: 0 becomes 1 and the tick is allowed; the next 59 ticks raise it to 60 and are
	 * refused; at 60 it goes back to 0 and is allowed; then 0 becomes 1 again. So the
	 * screen-independent poll at runTimes==1 comes about every 61 ticks, roughly 610 s.
	 */
	private boolean isNeedReqFromCalcRunTimes()
	{
		boolean result = false;
		 if(!CommonMethods.isTopActivity(mContext, CommonMethods.getAppPkgName(mContext)))
	   	  {
	   	   Log.d(TAG, "app is in background runTimes=" + runTimes);
	   	   if(runTimes==0){
	   	    runTimes++;
	   	   }else if(runTimes < 60){
	   	    runTimes++;
	   	    return result;
	   	   }else{
	   	    runTimes = 0;
	   	   }
	   	  }else{
	   	   runTimes = 0;
	   	  }
		 
		 result = true;
		 return result;
	}

	private void initListener()
	{
		 listener = new HttpRequestListener()
		   {

				@Override
				public void requestFinished(HttpResponse response, String userAgent)
				{
					// Used only for the status1 and battery bodies; the message body is read
					// straight from the entity below.
					EntityAdapter adapter = new EntityAdapter(response.getEntity());
					boolean isUpdate = false;
					// The three checks are independent; each response carries one tag, so only one
					// branch runs.
					if (userAgent.equals("status1"))
					{
						String status1Xml = adapter.toString();
						if(!status1Xml.equals("")){
							isUpdate =  HojyGetDeviceInfo.this.SaveStatus1Data(status1Xml);
						}
						// Only an accepted status1 response triggers the home and hotspot refresh
						// broadcasts and the data-usage check in onReciveEnd.
						if(isUpdate){
							Hojy_Intent.sendBroadcast(mContext , "update_home");
							Hojy_Intent.sendBroadcast(mContext , "update_hotinfo");
							onReciveEnd();
						}
							  
					}
					
				    if (userAgent.equals("battery_charge"))
				   {
					   String batteryXml = adapter.toString();
					   if(!batteryXml.equals("")){
							HojyGetDeviceInfo.this.SaveBatteryData(batteryXml);
					   }

				   }
				    
				   if (userAgent.equals("message"))
				   {
					    String messageXml = "";
					    try
					    {
					    	StringBuffer sb = new StringBuffer();
					        HttpEntity entity = response.getEntity();
					        
							InputStream is = entity.getContent();
					        BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
					        // Each line keeps its line break so the XML text is unchanged; if
					        // reading fails, messageXml stays empty and is still passed on.
					        for (String data = br.readLine(); data != null; data = br.readLine()) {
					          sb.append(data);
					          sb.append('\n');
					        }
					        messageXml = sb.toString();
					    }
				        catch(Exception e){
				        	
				        }
				      handleMessageGetSuccess(messageXml);
				   }
							
				}

				@Override
				public void requestFailed(HttpResponse response, String userAgent)
				{
					// A failed page request abandons the whole run, so the next run starts again
					// from page 1 with an empty buffer.
					if(userAgent.equals("message"))
					{
						pageNum = 1;
						insertMsgs.clear();
					}
				}
		   };
	}
	
	/**
	 * Handles one page of the inbox. It records page and total counts, adds the page's messages to
	 * insertMsgs, and then asks isNeedUpdateSms whether the local table differs. If it does, it
	 * either requests the next page or replaces the whole table with the buffered messages.
	 */
	private void handleMessageGetSuccess(String xmlString)
	{
		Log.d("messageNumber", "xmlString=" + xmlString);
		smsFailTime = 0;
		if(smsDelete)
		{
			smsDelete = false;
			return;
		}
		
		ShotMsgParser xmlParser = new ShotMsgParser();

		// Without a database the partial run is thrown away so the next run starts clean.
		SqliteHelper sqlManager = SqliteHelper.getDefaultManager();
		
		//数据库如果崩了就不再初始化
		if(sqlManager == null)
		{
			insertMsgs.clear();
			pageNum = 1;
			return;
		}	
		
		// A missing page_number counts as page 1, and a missing total_number counts as an empty
		// inbox.
		String temp = xmlParser.getString(xmlString, "page_number");
		if(temp != null && !temp.equals(""))
		{
			pageNum = Integer.parseInt(temp);
		}
		else
		{
			pageNum = 1;
		}
		
		temp = xmlParser.getString(xmlString, "total_number");
		if(temp != null && !temp.equals(""))
		{
			totalNum = Integer.parseInt(temp);
		}
		else
		{
			totalNum = 0;
		}
		
		String strIsFull = xmlParser.getString(xmlString, "isFull");
		if (strIsFull == null || strIsFull.equals(""))
			strIsFull = "0";
		// isFull is always written, as "0" when the response lacks it.
		SharedPreferencesTool.writeStrConfig("isFull", strIsFull, mContext);
		
		String unReadSmsNum = xmlParser.getString(xmlString, "unread_number");
		if(unReadSmsNum == null)
		{
			// An empty string means the device gave no unread count, and isNeedUpdateSms then
			// falls back to counting statuses itself.
			unReadSmsNum = "";
		}
		Log.d("messageNumber", "unReadSmsNum=" + unReadSmsNum);
		
		List<ShotMsg> msgs = xmlParser.getMsgsFromXml(xmlString);
		
		int iSmsNum = xmlParser.sizeOf(xmlString, "RGW/message/message_list/index");
		Log.d("messageNumber", "iSmsNum=" + iSmsNum);
		
		if(msgs.size() > 0)
		{
			for(int i=0; i<msgs.size(); i++)
			{
				// Pages are appended in the order they arrive, so insertMsgs keeps the device's
				// order across pages.
				insertMsgs.add(msgs.get(i));
			}
		}
		
		int sqlSmsTotal = 0;
		if(sqlManager != null)
		{
			sqlSmsTotal = sqlManager.sizeOfAllMessages();
		}
		
		Log.d("messageNumber", "message=" + msgs);
		Log.d("messageNumber", "SQLManager.messageNumber=" + sqlSmsTotal);
		Log.d("messageNumber", "totalNumber=" + totalNum);
		Log.d("messageNumber", "insertMsgs=" + insertMsgs.size());
		
		if(isNeedUpdateSms(unReadSmsNum, sqlManager, sqlSmsTotal))
		{
			// Messages come in pages of 10, and we keep asking for the next page until pageNum*10
			// reaches totalNum. For example, with totalNum=25, pages 1 and 2 ask for more, and
			// page 3 gives 30, so we stop and write to the database (as on a page past the last,
			// when the inbox shrank meanwhile).
			if(pageNum*10 < totalNum)
			{
				pageNum += 1;
				String xmlStringPost = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<RGW>\n<message><page_number>"+ pageNum +"</page_number>\n</message>\n</RGW>";
				ExIHuayuMiFi.sendSmsRequest(listener, xmlStringPost, 0);
				return;
			}
			
			Log.d("messageNumber", "insertMsgs=" + insertMsgs);
			// The table is fully replaced, not merged; with totalNum 0 it is simply left empty.
			sqlManager.deleteAllMessage();
			if(totalNum != 0)
			{
				isInsertSms = 1;
				Log.d("messageNumber", "start insert Msgs");
				sqlManager.insertMessages(insertMsgs);
				Log.d("messageNumber", "end insert Msgs");
				isInsertSms = 0;
			}	
			
			// The stored counts are read back from the table after the write, not taken from the
			// response.
			SharedPreferencesTool.writeStrConfig("smsSize", String.valueOf(sqlManager.sizeOfAllMessages()), mContext);
			SharedPreferencesTool.writeStrConfig("unreadSmsSize", String.valueOf(sqlManager.sizeOfNotReadMessages()), mContext);
			Log.d("messageNumber", "after insert messageNumber=" + sqlManager.sizeOfAllMessages());
			Hojy_Intent.sendBroadcast(mContext , "get_sms_success");
			// Resets for the next paging run that starts on a later tick.
			insertMsgs.clear();
			pageNum = 1;
		}
		else
		{
			pageNum = 1;
			insertMsgs.clear();
		}
	}
	
	/**
	 * Returns true, meaning rewrite the table, unless the device and local counts agree and a
	 * cheaper check shows nothing changed. If the totals differ and both are nonzero, it returns
	 * true without further checks.
	 */
	private boolean isNeedUpdateSms(String unReadSmsNum, SqliteHelper sqlManager, int sqlSmsTotal)
	{
		boolean result = true;
		
		// An empty message box on the device triggers a rewrite only when local rows remain.
		if(totalNum == 0)
		{
			result = sqlSmsTotal != 0;
		}

		else if(totalNum == sqlSmsTotal && sqlSmsTotal != 0)
		{
			// On the first page insertMsgs holds only that page, so index 0 is the device's first
			// message. A difference in any of the five fields against the first local row forces a
			// rewrite.
			if(pageNum == 1)
			{
				ShotMsg latestSms = insertMsgs.get(0);
				
				List<ShotMsg> smsList = sqlManager.getAllMsgs();
				
				if(smsList.size() == 0)
				{
					Log.d("messageNumber", "result=" + result);
					return result;
				}
				
				ShotMsg localLatestSms = smsList.get(0);
			
				Log.d("messageNumber", "latestSms index=" + latestSms.index + " status=" + latestSms.status + " fromNumber=" + latestSms.fromNumber + " dateTime=" + latestSms.dateTime + " content=" + latestSms.content);
				Log.d("messageNumber", "localLatestSms index=" + localLatestSms.index + " status=" + localLatestSms.status + " fromNumber=" + localLatestSms.fromNumber + " dateTime=" + localLatestSms.dateTime + " content=" + localLatestSms.content);
				
				if(  latestSms.index.equals(localLatestSms.index) &&
					 latestSms.status.equals(localLatestSms.status) &&
					 latestSms.fromNumber.equals(localLatestSms.fromNumber) &&
					 latestSms.dateTime.equals(localLatestSms.dateTime) &&
					 latestSms.content.equals(localLatestSms.content))
				{
					
				}
				else
				{
					Log.d("messageNumber", "result=" + result);
					return result;
				}	
			}
	
			// When both totals and unread counts match, the table is left alone. For example, with
			// 12 messages both sides and unread "3" against a local 3, it returns false and paging
			// stops.
			if(!unReadSmsNum.equals(""))
			{
		        String localUnreadSmsNum = String.valueOf(sqlManager.sizeOfNotReadMessages());
		        Log.d("messageNumber", "localUnreadSmsNum=" + localUnreadSmsNum);
		        if(unReadSmsNum.equals(localUnreadSmsNum))
		        {
		        	result = false;
		        }
			}
			else
			{
				// Without an unread count, messages with status "0" are counted as unread. For
				// example, three buffered messages with statuses "0","1","0" give 2, and if the
				// table also has 2 unread there is no rewrite.
				if(insertMsgs.size() > totalNum)
				{
					result = false;
				}
				else if(insertMsgs.size() == totalNum)
				{
					int unreadSmscount = 0;
					for(int i=0; i<insertMsgs.size(); i++)
					{
						if(insertMsgs.get(i).status.equals("0"))
						{
							unreadSmscount++;
						}
					}
					Log.d("messageNumber", "unreadSmscount=" + unreadSmscount + " localUnreadSmsNum=" + sqlManager.sizeOfNotReadMessages());
					if(unreadSmscount == sqlManager.sizeOfNotReadMessages())
					{
						result = false;
					}
				}
				else
				{
					result = true;
				}
			}
		}
		
		Log.d("messageNumber", "result=" + result);
		return result;
	}
	

	/**
	 * Sets the globals to true before checking; the next timer tick sets them again from its own
	 * check. When the check passes, the current SSID is stored under the key "WiFiName".
	 */
	public int onStartCommand(Intent intent, int flags, int startId)
	{           
		GlobalVar.isMiFi = true;
		GlobalVar.isWiFiNetSave = true;
		isHojyMiFi = IsHojyMiFi_MAC.IsHojyMAC(this);
        if(isHojyMiFi)
        {
        	SharedPreferencesTool.writeStrConfig(WiFiName, IsHojyMiFi_MAC.getWiFiSSID(this), this);
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
	}
	
	 /**
	  * Cancels both the timer and the task and clears the references, so calling it twice does
	  * nothing more.
	  */
	 private void closeTimer()
	    {
	        if (mTimer != null)
	        {
	            mTimer.cancel();
	            mTimer = null;
	        }

	        if (mTask != null)
	        {
	            mTask.cancel();
	            mTask = null;
	        }
	    }
	 
	 @Override
	 public void onDestroy() {
		// The timer is stopped first, so no tick runs after the receiver it depends on has been
		// removed.
		closeTimer();
		unregisterReceiver(this.receiver);
		super.onDestroy();
	 }
	 	 
	/**
	 * 保存status1数据
	 * @param status1Xml
	 */
	private boolean SaveStatus1Data(String status1Xml)
	{
		boolean result = false;
		
		String errorFlag = xmlParser.getString(status1Xml, "error_flag");
		if (errorFlag.equals("1"))
		{
			return result;
		}
		
		
		String WanStatistics_tx_byte_all = xmlParser.getString(status1Xml, "WanStatistics/tx_byte_all");
		String WanStatistics_tx_byte = xmlParser.getString(status1Xml, "WanStatistics/tx_byte");
		
		if (WanStatistics_tx_byte_all.equals(""))
		{
			return result;
		}
		
		if(WanStatistics_tx_byte_all.equals("0") && !WanStatistics_tx_byte.equals("0"))
		{
			return result;
		}
		
		result = true;
		
		List<XmlObject> clientXmlObj = xmlParser.parseString(status1Xml,"Item");
		// Cleared before the client list is parsed, so the list is rebuilt even when the method
		// later returns false.
		listItem.clear();
		if(clientXmlObj != null)
		{
			int device_phones = 0;
			for (int i = 0; i < clientXmlObj.size(); i++)
			{
					String name = "";
					String time = "";
					String mac = "";
					String ip = "";
					
					String itemXml = clientXmlObj.get(i).getXml();
					// A missing tag throws here and is caught. That item is still added with
					// whatever fields were read but is not counted. USB clients are skipped
					// completely.
					try{
						name = xmlParser.parseString(itemXml ,"name").get(0).getValue();
						time = xmlParser.parseString(itemXml ,"conn_time").get(0).getValue();
						mac = xmlParser.parseString(itemXml ,"mac").get(0).getValue();
						ip = xmlParser.parseString(itemXml ,"ip_address").get(0).getValue();
						String conn_type = xmlParser.parseString(itemXml ,"conn_type").get(0).getValue();
						if (conn_type.equals("USB"))
							continue;
						device_phones++;
					} catch (Exception e){}
		
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", name);
					map.put("time", MiFiInfoManage.timeFormat(time));
					map.put("mac", mac);
					map.put("ip", ip);
					listItem.add(map);
			}
			// For example, one USB and one Wi-Fi client give a count of 1 and a one-entry
			// listItem. With only USB clients nothing further is stored and no refresh broadcast
			// follows.
			if (device_phones==0)
				return false;
			SharedPreferencesTool.writeStrConfig("RGW/device_management/known_devices_list/mac",String.valueOf(device_phones),mContext);
		}
		else
		{
			// With no Item elements at all, one placeholder entry is listed and the method goes on
			// to store the other fields.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", "none");
			map.put("time", "none");
			map.put("mac", "00:00:00:00:00:00");
			map.put("ip", "0.0.0.0 ");
			listItem.add(map);
		}
				
		
		SharedPreferencesTool.writeStrConfig("version_num",xmlParser.getString(status1Xml, "version_num"),mContext);
		String wan_link_status = xmlParser.getString(status1Xml,"wan_link_status");
		if (!wan_link_status.equals(""))
			SharedPreferencesTool.writeStrConfig("wan_link_status",wan_link_status,mContext);
		
		SharedPreferencesTool.writeStrConfig("ConnType",xmlParser.getString(status1Xml, "ConnType"),mContext);
		
		String ispName = xmlParser.getString(status1Xml, "ISP_name");
		if (!ispName.equals(""))
		{
			// "CT" is stored as "TELECOM"; an empty ISP name keeps the previous stored value.
			if (ispName.equals("CT"))
				ispName = "TELECOM";
			SharedPreferencesTool.writeStrConfig("ISP_name",ispName,mContext);
		}
		
		SharedPreferencesTool.writeStrConfig("sys_submode",xmlParser.getString(status1Xml, "sys_submode"),mContext);
		
		// rssi and wan_link_status are written only when present, so an empty reading keeps the
		// previous value.
		String rssi = xmlParser.getString(status1Xml,"rssi");
		if (!rssi.equals(""))
			SharedPreferencesTool.writeStrConfig("rssi",rssi,mContext);
		   SharedPreferencesTool.writeStrConfig("WanStatistics/rx_byte_all",xmlParser.getString(status1Xml, "WanStatistics/rx_byte_all"), mContext);
		   SharedPreferencesTool.writeStrConfig("WanStatistics/tx_byte_all",xmlParser.getString(status1Xml, "WanStatistics/tx_byte_all"), mContext);
			  android.util.Log.i("zx", "status1Xml====="+status1Xml); 
		   SharedPreferencesTool.writeStrConfig("payment_package",xmlParser.getString(status1Xml,"payment_package"),mContext);
		   SharedPreferencesTool.writeStrConfig("payment_day",xmlParser.getString(status1Xml,"payment_day"),mContext);
			
			SharedPreferencesTool.writeStrConfig("sim_status",xmlParser.getString(status1Xml, "sim_status"),mContext);
			
			SharedPreferencesTool.writeStrConfig("pin_status",xmlParser.getString(status1Xml, "pin_status"),mContext);
			
			SharedPreferencesTool.writeStrConfig("pin_attempts",xmlParser.getString(status1Xml, "pin_attempts"),mContext);
			
			SharedPreferencesTool.writeStrConfig("puk_attempts",xmlParser.getString(status1Xml, "puk_attempts"),mContext);
			
			// Takes the first mac element anywhere in the response and stores an empty string when
			// its value is empty; ip and mask below work the same way.
			List<XmlObject> deviceMacXmlObj = xmlParser.parseString(status1Xml,"mac");
			if(deviceMacXmlObj != null)
			{
				String macStr = deviceMacXmlObj.get(0).getValue();
				if(macStr != null && macStr.length() > 0)
				{
				   SharedPreferencesTool.writeStrConfig("mac",macStr,mContext);
				}
				else
				{
				   SharedPreferencesTool.writeStrConfig("mac","",mContext);
				}
			}
			
			List<XmlObject> deviceIpXmlObj = xmlParser.parseString(status1Xml,"ip");
			if(deviceIpXmlObj != null)
			{
				String ipStr = deviceIpXmlObj.get(0).getValue();
				if(ipStr != null && ipStr.length() > 0)
				{
				   SharedPreferencesTool.writeStrConfig("ip",ipStr,mContext);
				}
				else
				{
				   SharedPreferencesTool.writeStrConfig("ip","",mContext);
				}
			}
			
			List<XmlObject> deviceMaskXmlObj = xmlParser.parseString(status1Xml,"mask");
			if(deviceMaskXmlObj != null)
			{
				String maskStr = deviceMaskXmlObj.get(0).getValue();
				if(maskStr != null && maskStr.length() > 0)
				{
				   SharedPreferencesTool.writeStrConfig("mask",maskStr,mContext);
				}
				else
				{
				   SharedPreferencesTool.writeStrConfig("mask","",mContext);
				}
			}
			
			SharedPreferencesTool.writeStrConfig("gateway",xmlParser.getString(status1Xml, "gateway"),mContext);
			
			SharedPreferencesTool.writeStrConfig("dns1",xmlParser.getString(status1Xml, "dns1"),mContext);
			
			SharedPreferencesTool.writeStrConfig("dns2",xmlParser.getString(status1Xml, "dns2"),mContext);
			
			SharedPreferencesTool.writeStrConfig("mifi_ssid",xmlParser.getString(status1Xml, "wlan_security/ssid"),mContext);
			SharedPreferencesTool.writeStrConfig("version_num",xmlParser.getString(status1Xml, "version_num"),mContext);
			SharedPreferencesTool.writeStrConfig("device_name",xmlParser.getString(status1Xml, "device_name"),mContext);
			SharedPreferencesTool.writeStrConfig("hardware_version",xmlParser.getString(status1Xml, "hardware_version"),mContext);
			SharedPreferencesTool.writeStrConfig("phone_num",xmlParser.getString(status1Xml, "phone_num"),mContext);

			// The IMEI and version also go into GlobalVar, but only when not empty.
			String imei = xmlParser.getString(status1Xml, "IMEI");
			if(!imei.equals(""))
			{
				GlobalVar.imei = imei;
				SharedPreferencesTool.writeStrConfig("mifi_imei",imei,mContext);
			}
			else
			{
				Log.d("yuc","yuc: xml get empty imei");
			}
			
			String swVersion = xmlParser.getString(status1Xml, "version_num");
			if(!swVersion.equals(""))
			{
				GlobalVar.swVersion = swVersion;
				
			}
			else
			{
				Log.d("yuc","yuc: xml get empty swVersion");
			}
		return result;
	}
	/**
	 * 保存battery数据
	 * @param batteryXml
	 */
	private boolean SaveBatteryData(String batteryXml)
	{
		boolean result = false;
		
		String errorFlag = xmlParser.getString(batteryXml, "error_flag");
		if (errorFlag.equals("1"))
		{
			return result;
		}
		
		result = true;
		
		String battery_capacity = xmlParser.getString(batteryXml,"capacity");
		int capacity = 255;
		if(battery_capacity != null && !battery_capacity.equals(""))
		{
			try
			{
				capacity = Integer.parseInt(battery_capacity);
			}
			catch(Exception e)
			{
				Log.d("alen", "capacity parseInt error");
			}
		}
			
		if(battery_capacity != null && !battery_capacity.equals(""))
		{
			SharedPreferencesTool.writeStrConfig("capacity",battery_capacity,this);
		}
		String current_battery_status = xmlParser.getString(batteryXml,"charge/status");
		SharedPreferencesTool.writeStrConfig("charge/status",current_battery_status,this);
		Log.d("alen", "battery = "+capacity+"current_battery_status = "+current_battery_status);
		
		//如果电池不处于充电状态并且电量不足20%则进行弹窗提示
		if(current_battery_status!=null&&!current_battery_status.equals("1")&& capacity<=20)
			LowBatteryNotification();
		
		SharedPreferencesTool.writeStrConfig("type",xmlParser.getString(batteryXml,"type"),mContext);
		SharedPreferencesTool.writeStrConfig("standby",xmlParser.getString(batteryXml,"standby"),mContext);
		SharedPreferencesTool.writeStrConfig("phone_net",xmlParser.getString(batteryXml,"phone_net"),mContext);
		SharedPreferencesTool.writeStrConfig("pc_net",xmlParser.getString(batteryXml,"pc_net"),mContext);
		return result;

      }
	
	/**
	 * Runs on a new thread each time. currentTime is used as an hour from 0 to 24, and no notice
	 * is sent from 22 to 24 or from 0 to 7, both ends included.
	 */
	public  void LowBatteryNotification() {
		 new Thread(new Runnable() {
			 public void run() { 
				 try{
					int currentTime=CommonMethods.GetCurrentTime();
					if((22 <= currentTime && currentTime <= 24) ||(currentTime >= 0 && currentTime <= 7))
					 {
						Log.d("xuh","current time point belong to (22-24) and (0-7)");
					 }
					else
					 {
						
						     String preTime=SharedPreferencesTool.readStrConfig("NotifyTime",mContext);
						     // For example, a last notice at hour 20 and now hour 9 gives
						     // (9-20+24)%24 = 13, so a notice goes out; last 10 and now 15 gives
						     // 5, so it is suppressed.
						     if (!preTime.equals("")){
						      // A notice is suppressed if fewer than 7 hours have passed since the
						      // last one stored in NotifyTime, counted across midnight.
						      if ((currentTime - Integer.parseInt(preTime) + 24) % 24 < 7)
						      {
						    	  Log.d("xuh","The Last Time had Notified, Next Notify will start after 6 hours.");
						      }
						      else
						      {
						    	  // The factory flag decides which activity the notice opens.
						    	  if(Macro_Support.Macro_factoryVersion){
						    		  showNotify(mContext.getResources().getString(R.string.charge_notify),mContext.getResources().getString(R.string.battery_low),FactoryViewPagerActivity.class);
						    	  }else{
						    		  showNotify(mContext.getResources().getString(R.string.charge_notify),mContext.getResources().getString(R.string.battery_low),ViewPagerActivity.class);
						    	  }
						    	   SharedPreferencesTool.writeStrConfig("NotifyTime",String.valueOf(currentTime),mContext);
						      }
						     }
						     else
						     {
								  // With no stored hour, the first low reading notifies at once
								  // and stores the hour.
								  if(Macro_Support.Macro_factoryVersion){
									  showNotify(mContext.getResources().getString(R.string.charge_notify),mContext.getResources().getString(R.string.battery_low),FactoryViewPagerActivity.class);
								  }else{
									  showNotify(mContext.getResources().getString(R.string.charge_notify),mContext.getResources().getString(R.string.battery_low),ViewPagerActivity.class);
								  }
				                   SharedPreferencesTool.writeStrConfig("NotifyTime",String.valueOf(currentTime),mContext);
						     }			     
					 }  
				 }catch(Exception e ){
			        	e.printStackTrace();
			        }
				} 
			}).start();   	
		}
	 			
		/**
		 * Every notice uses id 3, so a new battery or data notice replaces the one shown before.
		 * FLAG_AUTO_CANCEL removes it when tapped.
		 */
		private void showNotify(String mcontentTitle,String mcontentText,Class<?> cls){
			 NotificationManager mNotificationManager;
			 mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		     int icon = R.drawable.app_icon;
		     CharSequence tickerText = JudgeIsNormalVersion.judgeAndsetTitle(mContext);
		     long when = System.currentTimeMillis();
		     Notification notification = new Notification(icon, tickerText, when);
			 notification.defaults=Notification.DEFAULT_SOUND;
			 notification.flags |= Notification.FLAG_AUTO_CANCEL;
			 Intent notificationIntent = new Intent(mContext,cls);	
			 PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		     notification.setLatestEventInfo(mContext, mcontentTitle, mcontentText,contentIntent);
		     mNotificationManager.notify(3, notification);
					}
		/**
		 * Returns -1 when the stored index is missing or not a number.
		 */
		private int getLocationIndex()
		{
			int ret = -1;
			try{
				ret=Integer.parseInt(SharedPreferencesTool.readStrConfig("sim_location_index",mContext));
			}catch(Exception e){}
			return ret;
		}
		
		/**
		 * Runs after each accepted status1 response, and only when Flow_Recharge_ is on and the
		 * location index is 20. The usage percentage is used*100 divided by the month package
		 * times 1024*1024, or 0 when the package is 0.
		 */
		void onReciveEnd(){
			if(!Macro_Support.Flow_Recharge_){
				return;
			}
			int index = getLocationIndex();
			Log.i(TAG,"service: location index is "+ index);
			if(index != 20){
				return;
			}
			FlowRelative fr = new FlowRelative(this);
			long used = fr.getRxTxAll();
			long all = fr.getMonthPackage()*1024L*1024L;
			int nowP = 0;
			if(all != 0L){
				nowP = (int) (used*100/all);
			}
			
			// The first run stores the current percentage as the baseline, so no notice is sent
			// before one exists.
			if(!SharedPreferencesTool.getSharedPreferences(this).contains("last_percentage_notice_flow")){
				SharedPreferencesTool.writeStrConfig("last_percentage_notice_flow", ""+nowP, this);
			}
			int preP = Integer.parseInt(SharedPreferencesTool.readStrConfig("last_percentage_notice_flow", this));
			
			// Above 90, a notice is sent each time usage rises at least 2 points past the
			// baseline: with a baseline of 91, 93 notifies and becomes the new baseline, 94 does
			// not, 95 does. A drop only lowers the baseline. Below 90, a baseline of 90 or more is
			// reset; at exactly 90 nothing changes.
			if(nowP > 90){
				if(nowP >= preP + 2){
					showNotify("您的剩余流量不足10%", "快来充值吧！", FlowRechargeActivity.class);
					SharedPreferencesTool.writeStrConfig("last_percentage_notice_flow", ""+nowP, this);
				}else if(preP>nowP){
					SharedPreferencesTool.writeStrConfig("last_percentage_notice_flow", ""+nowP, this);
				}
			}else{
				if(preP >= 90&&nowP < 90){
					SharedPreferencesTool.writeStrConfig("last_percentage_notice_flow", ""+nowP, this);
				}
			}
		}
	 }
