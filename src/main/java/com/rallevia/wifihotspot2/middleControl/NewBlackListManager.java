/*
 * Keeps three device lists read from ExIHuayuMiFiSDK (online clients, connection history and
 * blacklist) as maps keyed "mac" and "name", with "flux" and "time" where the source has them. get
 * hands out one shared instance bound to the application context. The synchronized getAllList
 * rebuilds each list in a scratch list, copies it into the public one and broadcasts
 * Action_Get_Blacklist_Success after all three steps; exitQuery sets a flag the loops check
 * between device reads. It also adds and removes blacklist entries, keeps user-given names in the
 * "blacklist" preferences and looks up vendor data by MAC prefix in MacDbManager's SQLite
 * database.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.MacDbManager;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取黑名单列表，包含当前连接列表，历史连接列表，黑名单列表
 * 
 */
// 列表管理中间层

public class NewBlackListManager {
	/**
	 * Created lazily by get with no locking.
	 */
	private static NewBlackListManager sBLManager = null;
	private Context mContext;
	private ExIHuayuMiFiSDK mifiSdk = null;
	private String mAddMac = "";
	private String mDelMac = "";
	/**
	 * Cancel flag: exitQuery sets it, and getAllList clears it at its start, at its end and
	 * whenever a check honours it.
	 */
	private boolean isExitQuery = false;
	private SQLiteDatabase database;
	private Toast toast = null;
	
	/**
	 * The public lists are refilled in place (clear plus addAll), so holders of these references
	 * see each refresh.
	 */
	public List<Map<String, Object>> mCurrentList;
	public List<Map<String, Object>> mHistoryList;
	public List<Map<String, Object>> mBlackList;

	/**
	 * Leaves the context and all three lists null; only the Context constructor prepares them.
	 */
	public NewBlackListManager() {

	}

	public NewBlackListManager(Context ctx) {
		mContext = ctx;
		mCurrentList = new ArrayList<Map<String, Object>>();
		mHistoryList = new ArrayList<Map<String, Object>>();
		mBlackList = new ArrayList<Map<String, Object>>();

	}

	public static NewBlackListManager get(Context ctx) {
		if (sBLManager == null) {
			sBLManager = new NewBlackListManager(ctx.getApplicationContext());
		}
		return sBLManager;
	}

	/**
	 * Runs the whole refresh on the calling thread, and only when the SDK instance is non-null.
	 */
	public void getBlackList() {
		mifiSdk = ExIHuayuMiFiSDK.GetInstance();
		if (mifiSdk != null) {
			isExitQuery = true;
			getAllList(mifiSdk);
		}
	}

	/**
	 * A running getAllList returns at its next check, keeping the lists already refreshed and
	 * sending no broadcast.
	 */
	public void exitQuery() {
		isExitQuery = true;
	}

	/*
	 * 获取所有列表
	 */
	synchronized public void getAllList(ExIHuayuMiFiSDK mifiSDK) {

		isExitQuery = false;

		int currentNums = 0;
		int historyNums = 0;
		int blackNums = 0;
		ExIHuayuMiFiSDK.BlackListInfo deviceTemp = null;
		String macTemp = "";
		String hostTemp = "";
		long nFlowTemp = 1L;
		String timeTemp = "";

		List<Map<String, Object>> listTemp = new ArrayList<Map<String, Object>>();

		// 当前连接列表
		currentNums = mifiSDK.exGetOnlineClientNum();
		Log.e("123", "onlineNums=" + currentNums);
		// Devices are numbered from 1 to the count inclusive; null entries, USB connections and
		// blank MACs are skipped.
		for (int i = 1; i <= currentNums; i++) {// i表示第几个设备

			if (isExitQuery) {
				isExitQuery = false;
				return;
			}
			deviceTemp = mifiSDK.exGetOnlineClientInfo(i);
			if (deviceTemp == null
					|| deviceTemp.conn_type.equals("USB")) {
				continue;
			}
			macTemp = deviceTemp.mac_addr;
			hostTemp = deviceTemp.name;
			if (macTemp == null || macTemp.equals("")) {
				continue;
			}
			nFlowTemp = mifiSDK.exGetClientCurrentFlowByMac(macTemp);
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("mac", macTemp);
			item.put("name", hostTemp);
			item.put("flux", nFlowTemp);
			listTemp.add(item);
		}

		if (isExitQuery) {
			isExitQuery = false;
			return;
		}
		// A count of 0 clears the list, but a positive count whose entries were all skipped keeps
		// the old list. For example, 2 online devices that are both USB leave mCurrentList
		// unchanged, as does a negative count.
		if (currentNums == 0) {
			mCurrentList.clear();
		} else if (listTemp.size() > 0) {
			mCurrentList.clear();
			mCurrentList.addAll(listTemp);
			for (int j = 0; j < mCurrentList.size(); j++) {
				Log.e("123", "mCurrentList[" + j + "]="
						+ mCurrentList.get(j).get("name") + "mac="
						+ mCurrentList.get(j).get("mac"));
			}
		}
		// The scratch list is reused by the next step, so it is emptied here.
		listTemp.clear();

		// 第二步：获取历史记录

		historyNums = mifiSDK.exGetHistoryClientNum();
		Log.e("123", "historyNums nums = " + historyNums);
		if (historyNums <= 0) {
			;
		} else {
			for (int i = 1; i <= historyNums; i++) {// i表示第几个设备
				if (isExitQuery) {
					isExitQuery = false;
					return;
				}
				deviceTemp = mifiSDK.exGetHistoryClientInfo(i);
				if (deviceTemp == null
						|| deviceTemp.conn_type.equals("USB")) {
					continue;
				}
				macTemp = deviceTemp.mac_addr;
				hostTemp = deviceTemp.name;
				timeTemp = deviceTemp.conn_time;
				// History entries take day_flow from the record instead of asking the SDK per MAC,
				// and they add the connection time.
				nFlowTemp = deviceTemp.day_flow;

				if (macTemp == null || macTemp.equals("")) {
					continue;
				}
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("mac", macTemp);
				item.put("name", hostTemp);
				item.put("flux", nFlowTemp);
				item.put("time", timeTemp);
				listTemp.add(item);

			}
		}
			
		if (isExitQuery) {
			isExitQuery = false;
			return;
		}

		// Same replace rule as the online list: 0 clears, and an all-skipped read keeps the old
		// entries.
		if (historyNums == 0) {
			mHistoryList.clear();
		} else if (listTemp.size() > 0) {
			mHistoryList.clear();
			mHistoryList.addAll(listTemp);
			for (int j = 0; j < mHistoryList.size(); j++) {
				Log.e("123", "mHistoryList[" + j + "]="
						+ mHistoryList.get(j).get("name") + "mac="
						+ mHistoryList.get(j).get("mac"));
			}
		}
		listTemp.clear();

		// 第三步：获取黑名单
		blackNums = mifiSDK.exGetBlackClientNum();
		Log.e("123", "blacklist nums = " + blackNums);
		if (blackNums <= 0) {
			;
		} else {
			for (int i = 1; i <= blackNums; i++) {// i表示第几个设备
				if (isExitQuery) {
					isExitQuery = false;
					return;
				}
				deviceTemp = mifiSDK.exGetBlackClientInfo(i);
				if (deviceTemp == null
						|| deviceTemp.conn_type.equals("USB")) {
					continue;
				}
				macTemp = deviceTemp.mac_addr;
				hostTemp = deviceTemp.name;
				if (macTemp == null || macTemp.equals("")) {
					continue;
				}
				// Blacklist entries carry only "mac" and "name".
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("mac", macTemp);
				item.put("name", hostTemp);
				listTemp.add(item);
			}
		}

		if (isExitQuery) {
			isExitQuery = false;
			return;
		}
		if (blackNums == 0) {
			mBlackList.clear();
		} else if (listTemp.size() > 0) {
			mBlackList.clear();
			mBlackList.addAll(listTemp);
		}
		listTemp.clear();

		isExitQuery = false;

		// Reached only when no cancel check fired, so the broadcast means all three lists were
		// refreshed.
		mContext.sendBroadcast(new Intent(GlobalVar.Action_Get_Blacklist_Success));

	}

	/*
	 * 加入黑名单操作
	 */
	public boolean addBlackList(String str) {
		// exSetBlackClient with 1 adds the MAC; the cached lists are not touched, so a refresh is
		// needed to see the change.
		boolean isOK = false;
		mAddMac = str;
		mifiSdk = ExIHuayuMiFiSDK.GetInstance();
		isOK = mifiSdk.exSetBlackClient(mAddMac, 1);
		return isOK;
	}

	/*
	 * 从黑名单中删除操作
	 */
	public boolean deleteBlackList(String str) {
		// Same call as addBlackList with 0, which removes the MAC; the cached lists stay as they
		// were.
		boolean isOK = false;
		mDelMac = str;
		mifiSdk = ExIHuayuMiFiSDK.GetInstance();
		isOK = mifiSdk.exSetBlackClient(mDelMac, 0);
		return isOK;
	}

	// 设置设备名称
	public void setDeviceName(String mac, String name) {
		// Names are keyed by MAC, and getDeviceName falls back to the device-reported name when
		// none is saved.
		SharedPreferences prefs = mContext.getSharedPreferences("blacklist",
				Context.MODE_PRIVATE);
		prefs.edit().putString(mac, name).commit();
	}

	// 获取设备名称
	public String getDeviceName(Map<String, Object> item) {
		String name = (String) item.get("name");
		String mac = (String) item.get("mac");
		SharedPreferences prefs = mContext.getSharedPreferences("blacklist",
				Context.MODE_PRIVATE);
		return prefs.getString(mac, name);
	}

	// 通过MAC地址获取logo名称
	public String getLogoName(String mac) {
		String logoName = null;
		// The database is opened and closed on each call. The whole MAC is the LIKE prefix, the
		// last matching row wins, and no match or an empty name gives "logo".
		database = SQLiteDatabase.openOrCreateDatabase((MacDbManager.DB_PATH + "/"
				+ MacDbManager.DB_NAME), null);

		String stmt = "SELECT logo_name from tb_mac_info where mac like ?";

		Cursor cur = database.rawQuery(stmt, new String[] { mac + "%" });
		Log.e("mac_info", "SELECT logo_name from tb_mac_info where mac like '" + mac + "%'");
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					logoName = cur.getString(cur
							.getColumnIndex("logo_name"));
				} while (cur.moveToNext());
			}
			cur.close();
		}
		database.close();
		if (logoName == null || logoName.equals("")) {
			logoName = "logo";
		}
		return logoName;
	}

	// 通过MAC地址获取手机类型
	public String getPhoneType(String mac) {

		if (mac == null) {
			return null;
		}
		String macTemp = null;

		String phone_type = null;
		try {
			// Keeps the first 8 characters, e.g. "AA:BB:CC:DD:EE:FF" gives "AA:BB:CC". A shorter
			// MAC throws and returns null, and no database row also leaves null.
			macTemp = mac.substring(0, 8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		database = SQLiteDatabase.openOrCreateDatabase((MacDbManager.DB_PATH + "/"
				+ MacDbManager.DB_NAME), null);

		String stmt = "SELECT name_cn from tb_mac_info where mac like ?";

		Cursor cur = database.rawQuery(stmt, new String[] { macTemp + "%" });

		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					phone_type = cur.getString(cur
							.getColumnIndex("name_cn"));
				} while (cur.moveToNext());
			}
			cur.close();
		}
		database.close();
		return phone_type;
	}

	/*
	 * 判断目标列表中是否存在该mac地址
	 */
	public Map<String, Object> findItem(List<Map<String, Object>> descList,
			String descMac) {
		// Returns an empty map, never null, for an empty list, an empty MAC or no match. The match
		// ignores case. An exception, such as an entry without "mac", is printed and the empty map
		// is returned.
		Map<String, Object> item = new HashMap<String, Object>();
		try {
			if (descList.size() == 0) {
				return item;
			}
			if (descMac.equals("")) {
				return item;
			}
			for (int i = 0; i < descList.size(); i++) {
				String macTemp = descList.get(i).get("mac").toString();
				if (macTemp.equalsIgnoreCase(descMac)) {
					item = descList.get(i);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * One Toast is reused, so quick repeated calls replace its text instead of queueing new
	 * toasts.
	 */
	public void showToast(int id) {

		if (toast == null) {
			toast = Toast.makeText(mContext,
					mContext.getResources().getString(id), Toast.LENGTH_SHORT);
		} else {
			toast.setText(mContext.getResources().getString(id));
		}
		toast.show();
	}

	/*
	 * 在原始列表中判断是否存在目标item
	 */
	public boolean isExist(List<Map<String, Object>> destList,
			Map<String, Object> destItem) {
		// MACs are compared ignoring case, and a null destItem gives false. Any exception, such as
		// an entry without "mac", counts as found.
		boolean isExist = false;
		if (destList.size() == 0) {
			return isExist;
		}
		try {
			if (destList.size() != 0 && destItem != null) {
				String srcMac = destItem.get("mac").toString();
				for (int i = 0; i < destList.size(); i++) {
					String destMac = destList.get(i).get("mac").toString();

					if (destMac.equalsIgnoreCase(srcMac)) {
						isExist = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			isExist = true;
			Log.e("1234", e.toString());
		}

		return isExist;
	}

	// 清除缓存列表
	public void cleanAllList() {
		// Clears in place, so outside references to the lists become empty too.
		mBlackList.clear();
		mCurrentList.clear();
		mHistoryList.clear();
	}

}
