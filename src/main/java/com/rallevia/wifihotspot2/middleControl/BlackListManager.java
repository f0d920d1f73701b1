/*
 * Keeps one shared instance that asks the hotspot for its device lists over HTTP. It parses the
 * XML reply into three public lists of maps: currently known devices, blacklisted devices and
 * connection history. It then broadcasts a success or failure intent, so other components should
 * read the lists after that broadcast. Add and delete requests remember the last MAC they were
 * given, so that a failed request can be resent. Each kind of request retries through its own
 * failure counter before it broadcasts failure. Device aliases are kept apart from the network in
 * a "blacklist" SharedPreferences file keyed by MAC, and logo names are looked up in the MAC
 * database.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.MacDbManager;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFi;
import com.rallevia.wifihotspot2.util.http.EntityAdapter;
import com.rallevia.wifihotspot2.util.http.HttpRequestListener;
import com.rallevia.wifihotspot2.util.xml.XmlFactory;
import com.rallevia.wifihotspot2.util.xml.XmlObject;
import com.rallevia.wifihotspot2.util.xml.XmlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class BlackListManager {
		private static final String ADD_BLACKLIST = "add_blacklist";
		private static final String DEL_BLACKLIST = "del_blacklist";
		
		/**
		 * Created by the first get call with the application context; later calls return the same
		 * instance and ignore the context they pass.
		 */
		private static BlackListManager sBLManager = null;
		
		private Context mContext;

		private SQLiteDatabase database;

		/**
		 * These lists are cleared and refilled in place by the reply listener rather than
		 * replaced. Each map holds "mac" and "name", and history maps also hold "time".
		 */
		public List<Map<String, Object>> mCurrentList;
		public List<Map<String, Object>> mHistoryList;
		public List<Map<String, Object>> mBlackList;
		
		/**
		 * Count consecutive failures for each request kind. A counter goes back to zero on success
		 * or once the failure broadcast has been sent.
		 */
		private int getFailTimes = 0;
		private int addFailTimes = 0;
		private int delFailTimes = 0;
		
		/**
		 * Last MAC passed to addBlackList or deleteBlackList, reused when actionListener resends a
		 * failed request.
		 */
		private String mAddMac = "";
		private String mDelMac = "";
		
		private XmlParser xmlParser;

		public BlackListManager(Context ctx) {
			mContext = ctx;
			xmlParser = XmlFactory.getDefaultParser();
			mCurrentList = new ArrayList<Map<String, Object>>();
			mHistoryList = new ArrayList<Map<String, Object>>();
			mBlackList = new ArrayList<Map<String, Object>>();
		}
		
		public static BlackListManager get(Context ctx) {
			if (sBLManager == null) {
				sBLManager = new BlackListManager(ctx.getApplicationContext());
			}
			return sBLManager;
		}
		
		/**
		 * Handles replies to getBlackList and rebuilds all three lists from one XML response.
		 */
		HttpRequestListener listener = new HttpRequestListener() {
			
			@Override
			public void requestFinished(HttpResponse response, String userAgent) {
				Log.i("BlackListManager", "dev requestFinished:" + userAgent);
				EntityAdapter adapter = new EntityAdapter(response.getEntity());
				
				String respXml = adapter.toString();
				
				// Cleared before the reply is checked, so after a non-XML reply the current list
				// is empty while the black and history lists keep their previous contents.
				mCurrentList.clear();
				String knownListXml = xmlParser.getString(respXml, "device_management");
				List<XmlObject> itemXmlObj = xmlParser.parseString(knownListXml, "known_devices_list/Item");
				
				// Only the known-devices section decides success. If the blacklist or history
				// section is missing, that list is simply left empty.
				if (itemXmlObj != null) {
					getFailTimes = 0;
					String conn_type;
					String itemXml;
					for (int i = 0; i < itemXmlObj.size(); i++) {
						itemXml = itemXmlObj.get(i).getXml();
						
						conn_type = xmlParser.getString(itemXml, "conn_type");
						// USB-connected entries are skipped, and entries with a missing or empty
						// MAC are dropped.
						if (!conn_type.equals("USB")) {
							String mac = xmlParser.getString(itemXml, "mac");
							String name = xmlParser.getString(itemXml, "name");							
							
							if (mac != null && !mac.equals("")) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("mac", mac);
								map.put("name", name);
								mCurrentList.add(map);
							}
						}
					}
					
					Log.e("dev", "dev getBlackList success: " + respXml);
					
					mBlackList.clear();
					String blackListXml = xmlParser.getString(respXml, "black_list_management");
					itemXmlObj = xmlParser.parseString(blackListXml, "black_list/Item");
					if (itemXmlObj != null) {
						for (int i = 0; i < itemXmlObj.size(); i++) {
							itemXml = itemXmlObj.get(i).getXml();
							conn_type = xmlParser.getString(itemXml, "conn_type");
							if (!conn_type.equals("USB")) {
								String mac = xmlParser.getString(itemXml, "mac");
								String name = xmlParser.getString(itemXml, "name");
								
								if (mac != null && !mac.equals("")) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("mac", mac);
									map.put("name", name);
									mBlackList.add(map);
								}
							}
						}
					}
					
					mHistoryList.clear();
					String historyListXml = xmlParser.getString(respXml, "history_connected_list_management");
					itemXmlObj = xmlParser.parseString(historyListXml, "history_connected_list/Item");
					if (itemXmlObj != null) {
						for (int i = 0; i < itemXmlObj.size(); i++) {
							itemXml = itemXmlObj.get(i).getXml();
							conn_type = xmlParser.getString(itemXml, "conn_type");
							if (!conn_type.equals("USB")) {
								String mac = xmlParser.getString(itemXml, "mac");
								String name = xmlParser.getString(itemXml, "name");
								String time = xmlParser.getString(itemXml, "time");
								
								if (mac != null && !mac.equals("")) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("mac", mac);
									map.put("name", name);
									map.put("time", time);
									mHistoryList.add(map);
									}
							}
						}
					}
					// Sent only after all three lists are rebuilt, so receivers see them together.
					mContext.sendBroadcast(new Intent(GlobalVar.Action_Get_Blacklist_Success));
				} else {
					Log.e("dev", "dev getBlackList failed" + getFailTimes + ": not xml: " + respXml);
					// Up to three retries after the first attempt. Counter 0→1, 1→2 and 2→3 each
					// resend the request; at 3 the counter resets and failure is broadcast, for
					// four attempts in all.
					if (getFailTimes < 3) {
						getFailTimes ++;
						getBlackList();
					} else {
						getFailTimes = 0;
						mContext.sendBroadcast(new Intent(GlobalVar.Action_Get_Blacklist_Fail));
					}
				}					
				
			}

			@Override
			public void requestFailed(HttpResponse response, String userAgent) {
				Log.d("BlackListManager", "dev requestFailed: " + userAgent);
				if (getFailTimes < 3) {
					getFailTimes ++;
					getBlackList();
				} else {
					getFailTimes = 0;
					mContext.sendBroadcast(new Intent(GlobalVar.Action_Get_Blacklist_Fail));
				}
			}
		};
		
		/**
		 * Shared by add and delete requests. The userAgent tag passed when sending tells them
		 * apart, so success for one kind resets only that kind's counter.
		 */
		HttpRequestListener actionListener = new HttpRequestListener() {
			
			@Override
			public void requestFinished(HttpResponse response, String userAgent) {
				EntityAdapter adapter = new EntityAdapter(response.getEntity());				
				Log.i("BlackListManager", "dev requestFinished " + userAgent + " response: " + adapter.toString());
				
				if (userAgent.equals(ADD_BLACKLIST)) {
					addFailTimes = 0;
					mContext.sendBroadcast(new Intent(GlobalVar.Action_Add_Blacklist_Success));					
				} else if (userAgent.equals(DEL_BLACKLIST)) {
					delFailTimes = 0;
					mContext.sendBroadcast(new Intent(GlobalVar.Action_Del_Blacklist_Success));
				}
			}

			@Override
			public void requestFailed(HttpResponse response, String userAgent) {
				Log.d("BlackListManager", "dev requestFailed: " + userAgent);
				if (userAgent.equals(ADD_BLACKLIST)) {
					if (addFailTimes < 3) {
						addFailTimes ++;
						// Resends using the remembered MAC, because the listener does not receive
						// it back.
						addBlackList(mAddMac);
					} else {
						addFailTimes = 0;
						mContext.sendBroadcast(new Intent(GlobalVar.Action_Add_Blacklist_Fail));
					}					
				} else if (userAgent.equals(DEL_BLACKLIST)) {
					if (delFailTimes < 3) {
						delFailTimes ++;
						deleteBlackList(mDelMac);
					} else {
						delFailTimes = 0;
						mContext.sendBroadcast(new Intent(GlobalVar.Action_Del_Blacklist_Fail));
					}
				}
			}
		};
		
		public void getBlackList() {
			ExIHuayuMiFi.getBlackList(listener);
		}
		
		public void addBlackList(String mac) {
			// Stored before sending so a retry from actionListener can reuse it.
			mAddMac = mac;
			ExIHuayuMiFi.addToBlackList(actionListener, ADD_BLACKLIST, mAddMac);
		}
		
		public void deleteBlackList(String mac) {
			mDelMac = mac;
			ExIHuayuMiFi.deleteFromBlackList(actionListener, DEL_BLACKLIST, mDelMac);
		}
		
		public void setDeviceName(String mac, String name) {
			// The alias is stored under the MAC as key; commit writes synchronously.
			SharedPreferences sp = mContext.getSharedPreferences("blacklist", Context.MODE_PRIVATE);
			sp.edit().putString(mac, name).commit();
		}
		
		/**
		 * 获取设备别名，如果没有设置，则返回指定的名字
		 */
		public String getDeviceName(Map<String, Object> map) {
			// The name from the map is passed as the default, so it is returned when no alias was
			// saved for this MAC.
			String name = (String) map.get("name");
			String mac = (String) map.get("mac");
			
			SharedPreferences sp = mContext.getSharedPreferences("blacklist", Context.MODE_PRIVATE);
			return sp.getString(mac, name);
		}
		
		public String getLogoName(String mac) {
			// The database is opened and closed on every call.
			database = SQLiteDatabase.openOrCreateDatabase(MacDbManager.DB_PATH+ "/"
							+ MacDbManager.DB_NAME, null);
			String mac_info=mac; 
			String result = null;
			Log.d("mac_info","mac_info = " +mac_info);
          // LIKE with the MAC as pattern matches exactly unless the MAC contains the wildcards %
          // or _.
          String sql = "SELECT logo_name from tb_mac_info where mac like ?";
          Cursor cur = database.rawQuery(sql, new String[] { String.valueOf(mac_info) });
          if (cur != null) {
          	if (cur.moveToFirst()) {
          		// Each row overwrites result, so the last matching row wins.
          		do {
          			int logoNameIndex = cur.getColumnIndex("logo_name");
  		            result = cur.getString(logoNameIndex);
          		}while (cur.moveToNext());
          	}
          	cur.close();
          }
          database.close();
		
		  // No row, or an empty logo_name, falls back to "logo".
		  if(result==null||result.equals(""))
                result="logo";
         return result;   
      
		}
  	
}
