/*
 * Represents one stored message and turns the rows from SqliteHelper into display maps. getMsgs(),
 * getMsgsDealwithTime and getRecordMsgs each clear and refill the single static msgs list and
 * return that same list, so a later call changes what an earlier caller holds. getMsgs(String)
 * filters whatever msgs last received, so one of the loaders must run first. Each map carries
 * index, number, time, msg, status and an img_read drawable chosen from status.
 */
package com.rallevia.wifihotspot2.data;

import android.util.Log;

import com.rallevia.wifihotspot2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ShotMsg {

	public String id;
	public String fromNumber;
	public String toNumber;
	public String dateTime;
	public String content;
	public String status;
	public String location;
	public String index;

	/**
	 * Shared by all static loaders; final fixes only the reference, while the contents are
	 * replaced on every load.
	 */
	public static final List<HashMap<String, Object>> msgs = new ArrayList<HashMap<String, Object>>();

	/**
	 * The parameter order (id, index, then the numbers) differs from the field order above;
	 * positional callers must follow this signature.
	 */
	public ShotMsg(String id, String index, String fromNumber, String toNumber,
			String dateTime, String content, String status, String location) {
		this.fromNumber = fromNumber;
		this.toNumber = toNumber;
		this.dateTime = dateTime;
		this.content = content;
		this.status = status;
		this.location = location;
		this.index = index;
		this.id = id;
	}

	public static List<HashMap<String, Object>> getMsgs() {

		SqliteHelper manager = SqliteHelper.getDefaultManager();

		// With no manager, msgs is not cleared, so the previous contents are returned.
		if (manager != null) 
	     {	
		    List<ShotMsg>msgList = manager.getAllMsgs();
		
	    	msgs.clear();
	    	SimpleDateFormat ss = new SimpleDateFormat("yyyy-MM-dd");//小写的mm表示的是分钟
	        String now_date_str =  ss.format(new Date());
	        Log.d("dongxl", "now date is"+now_date_str);
	        for (ShotMsg msg : msgList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
	
			map.put("index", msg.index);
			map.put("number", msg.fromNumber);
			String  temp_date_str = msg.dateTime.substring(0, 10) ;
			
			
			// Splitting on a single space needs dateTime to contain one, or index 1 throws; only
			// the first two fields are kept, e.g. "a b c" yields "a b". The substring above also
			// needs at least ten characters.
			String[] temp_date_time = msg.dateTime.split("\\ "); 
			
			
			Log.d("dongxl", "String 0 ="+temp_date_time[0]);
			Log.d("dongxl", "String 1 ="+temp_date_time[1]);
			
			String date_time= temp_date_time[0]+" "+temp_date_time[1];
			
			map.put("time", date_time);
			map.put("msg", msg.content);
			map.put("status", msg.status);
			// Status "0" picks the unread icon; any other text picks the read icon.
			if(msg.status.equals("0"))
		        map.put("img_read", R.drawable.sms_unread);
			else 
				map.put("img_read", R.drawable.sms_read);
			msgs.add(map);
            }	
	     } 

		 return msgs;
	}
	
	public static List<HashMap<String, Object>> getMsgsDealwithTime() {

		SqliteHelper manager = SqliteHelper.getDefaultManager();

		if (manager != null) 
	     {	
		    List<ShotMsg>msgList=manager.getAllMsgs();
	    	msgs.clear();
	    
	        for (ShotMsg msg : msgList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
	
			map.put("index", msg.index);
			map.put("number", msg.fromNumber);
			// Unlike getMsgs(), this passes the stored dateTime through unchanged, so it needs
			// neither a space nor ten characters.
			map.put("time", msg.dateTime);
			map.put("msg", msg.content);
			map.put("status", msg.status);
			if(msg.status.equals("0"))
		        map.put("img_read", R.drawable.sms_unread);
			else 
				map.put("img_read", R.drawable.sms_read);
			msgs.add(map);
            }	
	     } 

		 return msgs;
	}

	public static List<Map<String, Object>> getMsgs(String number) {

		List<Map<String, Object>> msg_this_number = new ArrayList<Map<String, Object>>();

		ListIterator<HashMap<String, Object>> it = msgs.listIterator();

		while (it.hasNext()) {

			Map<String, Object> msg = it.next();
	
			// The number key holds fromNumber; a map whose number is null throws here.
			if (msg.get("number").equals(number)) {

				// Only time and msg are copied into each result map.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("time", msg.get("time"));
				map.put("msg", msg.get("msg"));

				msg_this_number.add(map);
			}
		}

		return msg_this_number;
	}

	/**
	 * Collects the leading run of messages that share the first entry's dateTime. This relies on
	 * getAllMsgs returning the newest message first. Like the loaders, it checks the manager
	 * for null, returning an empty list without one.
	 */
	public static List<ShotMsg> getLatest() {
		
	
    	  List<ShotMsg> lastestSms=new ArrayList<ShotMsg>();
		  SqliteHelper manager = SqliteHelper.getDefaultManager();
		  List<ShotMsg> smsList=manager!=null?manager.getAllMsgs():null;
		  if(smsList!=null&&smsList.size()>0)
		  {
			  String timestatus=smsList.get(0).dateTime;
			  int size=smsList.size();
			  
			  lastestSms.add(smsList.get(0));
			  
			  for(int i=1;i<size;i++)
			  {
				  ShotMsg tempsms=smsList.get(i);
				  // Stops at the first differing dateTime, e.g. times T1, T1, T2, T1 keep only the
				  // first two.
				  if(!tempsms.dateTime.equals(timestatus))
				     break;
				  else
					 lastestSms.add(tempsms);
			  }
		  }

		  return lastestSms;
		   
	}
	
	public static List<HashMap<String, Object>> getRecordMsgs() {

		SqliteHelper manager = SqliteHelper.getDefaultManager();

		if (manager != null) {

			// Record rows fill the same msgs list, replacing any message rows loaded before.
			List<ShotMsg> msgList = manager.getRecordMsgs();

			msgs.clear();

			for (ShotMsg msg : msgList) {

				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("index", msg.index);
				map.put("number", msg.fromNumber);
				String  temp_date_str = msg.dateTime.substring(0, 10) ;
				
				
				String[] temp_date_time = msg.dateTime.split("\\ "); 
				
				
				String date_time= temp_date_time[0]+" "+temp_date_time[1];
				
				map.put("time",date_time);
				map.put("msg", msg.content);
				map.put("status",msg.status);
				if(msg.status.equals("0"))
			        map.put("img_read", R.drawable.sms_unread);
				else 
					map.put("img_read", R.drawable.sms_read);
				msgs.add(map);
			}

		}

		return msgs;
	}	
	
	/**
	 * 根据短信id删除短信
	 * @param index
	 */
	public static void deleteMsgs(String[] index) {

		SqliteHelper manger = SqliteHelper.getDefaultManager();
		Log.d("index", "index");
		// A null array deletes nothing; otherwise each id goes to deleteMsgById one at a time.
		if (index != null) 
		{
		   for (int i = 0; i < index.length; i++) 
		    { Log.d("i", "i");
		      // String.valueOf turns a null element into the text "null", which is then used as
		      // the id.
		      String a = new StringBuilder(String.valueOf(index[i])).toString();
		      manger.deleteMsgById(a);
		   }
	   }
	}

	

	@Override
	public String toString() {
		// Yields only the body text, or null when content is null.
		return content;
	}

}
