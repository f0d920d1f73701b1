/*
 * Keeps lists of Wi-Fi networks in five SQLite tables of identical shape, with each row holding an
 * ssid, an encryption and a bssid string, through one lazily built shared instance. Callers choose
 * the table by passing its public name constant as the sheet argument to the generic add, get and
 * delete methods. Every data method reuses the dbHandle field, which the open-helper callbacks
 * fill in, or a late getWritableDatabase call does. The data methods are synchronized on the
 * instance, so they run one at a time. Failures are logged and reported as false or null instead
 * of thrown.
 */
package com.rallevia.wifihotspot2.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rallevia.wifihotspot2.AppExManager.ApplicationHojy;

import java.util.ArrayList;
import java.util.List;

public class WiFiAutoSwitchDb extends SQLiteOpenHelper {
	
	private static final String TAG = "WiFiAutoSwitchDb";
	private static final String TABLE_ITEM_SSID = "ssid";
	private static final String TABLE_ITEM_ENCRYPTION = "encryption";
	private static final String TABLE_ITEM_BSSID  = "bssid";
	
	/**
	 * Raising this number makes the helper call onUpgrade with it as newVersion, and onUpgrade
	 * acts only when newVersion equals this value.
	 */
	private static final int WIFI_SWITCH_VERSION = 2;  
	private static final String WIFI_SWITCH_DB_NAME = "wifi_auto_switch.db";
	
	public static final String TABLE_AUTO_SWITCH_NAME = "auto_switch";
	public static final String TABLE_NEVER_REMIND_NAME = "never_remind";
	public static final String TABLE_LAST_PUBLIC_NAME = "last_public_list";
	public static final String TABLE_LAST_CONFIG_NAME = "last_config_list";
	public static final String TABLE_HOME_WIFI_NAME = "home_wifi";
	
	/**
	 * All five tables share these three nullable columns and have no key or unique constraint, so
	 * the same network can be stored more than once. SQLite gives VERCHAR columns text affinity
	 * because the type name contains CHAR.
	 */
	private static final String CREATE_TABLE_AUTO_SWITCH = 
			"create table if not exists " + TABLE_AUTO_SWITCH_NAME + "(" +
	 				TABLE_ITEM_SSID + " VERCHAR(64) DEFAULT NULL," +
	 				TABLE_ITEM_ENCRYPTION + " VERCHAR(25) DEFAULT NULL," +
	 				TABLE_ITEM_BSSID + " VERCHAR(20) DEFAULT NULL)";
	
	private static final String CREATE_TABLE_NEVER_REMIND = 
			"create table if not exists " + TABLE_NEVER_REMIND_NAME + "(" +
	 				TABLE_ITEM_SSID + " VERCHAR(64) DEFAULT NULL," +
	 				TABLE_ITEM_ENCRYPTION + " VERCHAR(25) DEFAULT NULL," +
	 				TABLE_ITEM_BSSID + " VERCHAR(20) DEFAULT NULL)";
	
	private static final String CREATE_TABLE_LAST_PUBLIC = 
			"create table if not exists " + TABLE_LAST_PUBLIC_NAME + "(" +
 				TABLE_ITEM_SSID + " VERCHAR(64) DEFAULT NULL," +
 				TABLE_ITEM_ENCRYPTION + " VERCHAR(25) DEFAULT NULL," +
 				TABLE_ITEM_BSSID + " VERCHAR(20) DEFAULT NULL)";
	
	private static final String CREATE_TABLE_LAST_CONFIG = 
			"create table if not exists " + TABLE_LAST_CONFIG_NAME + "(" +
				TABLE_ITEM_SSID + " VERCHAR(64) DEFAULT NULL," +
	 			TABLE_ITEM_ENCRYPTION + " VERCHAR(25) DEFAULT NULL," +
	 			TABLE_ITEM_BSSID + " VERCHAR(20) DEFAULT NULL)";
	
	private static final String CREATE_TABLE_HOME_WIFI = 
			"create table if not exists " + TABLE_HOME_WIFI_NAME + "(" +
					TABLE_ITEM_SSID + " VERCHAR(64) DEFAULT NULL," +
		 			TABLE_ITEM_ENCRYPTION + " VERCHAR(25) DEFAULT NULL," +
		 			TABLE_ITEM_BSSID + " VERCHAR(20) DEFAULT NULL)";
	
	/**
	 * Shared handle for all queries. It is set by onCreate, onUpgrade and onOpen, or by a data
	 * method that finds it still null.
	 */
	private SQLiteDatabase dbHandle = null;
	
	private static WiFiAutoSwitchDb autoSwitchDb = null;
	/**
	 * Read once when the class is initialised; if it is null then, openWiFiAutoSiwtchDb returns
	 * null on every call.
	 */
	private static final Context mContext = ApplicationHojy.getAppContext();
	
	private WiFiAutoSwitchDb(Context context) {
		super(context, WIFI_SWITCH_DB_NAME, null, WIFI_SWITCH_VERSION);
		// Opening here runs onCreate or onUpgrade as needed and then onOpen, so dbHandle is
		// already set when the instance is handed out.
		getWritableDatabase();
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized WiFiAutoSwitchDb openWiFiAutoSiwtchDb() {
		if ((autoSwitchDb == null) && (mContext != null)) {
			autoSwitchDb = new WiFiAutoSwitchDb(mContext);
		}
		return autoSwitchDb;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e(TAG, "onCreate enter");
		if(db == null) {
			dbHandle = this.getWritableDatabase();
		} else {
			dbHandle = db;
		}
		// The statements run in order and a failure is only logged, so an error in one leaves the
		// later tables uncreated.
		try {
			dbHandle.execSQL(CREATE_TABLE_AUTO_SWITCH);
			dbHandle.execSQL(CREATE_TABLE_NEVER_REMIND);
			dbHandle.execSQL(CREATE_TABLE_LAST_PUBLIC);
			dbHandle.execSQL(CREATE_TABLE_LAST_CONFIG);
			dbHandle.execSQL(CREATE_TABLE_HOME_WIFI);
		} catch (Exception e1) {
			Log.e(TAG, "onCreate error");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG, "newVersion=" + newVersion);
		// version 2 adds the home_wifi table
		switch (newVersion) {
			case WIFI_SWITCH_VERSION:
				if(db == null) {
					Log.e(TAG, "db is null");
				} else {
					dbHandle = db;
					dbHandle.execSQL(CREATE_TABLE_HOME_WIFI);
				}
				break;
			default:
				break;
		}
		
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		Log.e(TAG, "onOpen enter");
		super.onOpen(db);
		dbHandle = db;
	}
	
	/**
	 * Inserts rows one by one without a transaction and stops at the first failed insert, so
	 * earlier rows stay. For example, with three items where the second fails, one row is kept and
	 * false is returned. A null list throws inside the try and also yields false.
	 */
	public synchronized boolean addData(String sheet, List<WiFiAutoSwitchItem> listData) {
		boolean ret = true;
		if(dbHandle == null) {
			dbHandle = this.getWritableDatabase();
		}
		try {
			ContentValues values;
			for(int i = 0; i < listData.size(); i++) {
				values = new ContentValues();
				values.put(TABLE_ITEM_SSID, listData.get(i).ssid);
				values.put(TABLE_ITEM_ENCRYPTION, listData.get(i).encryption);
				values.put(TABLE_ITEM_BSSID, listData.get(i).bssid);
				// insert reports an error by returning -1 rather than by throwing.
				long ins = dbHandle.insert(sheet, null, values);
				if(ins == -1) {
					Log.e(TAG, "addData fail " + i);
					return false;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "addData" + ex.toString());
			ret = false;
		}
		return ret;
	}
	
	public synchronized boolean addData(String sheet, WiFiAutoSwitchItem listData) {
		boolean ret = true;
		if(dbHandle == null) {
			dbHandle = this.getWritableDatabase();
		}
		try {
			ContentValues values = new ContentValues();
			values.put(TABLE_ITEM_SSID, listData.ssid);
			values.put(TABLE_ITEM_ENCRYPTION, listData.encryption);
			values.put(TABLE_ITEM_BSSID, listData.bssid);
			long ins = dbHandle.insert(sheet, null, values);
			if(ins == -1) {
				Log.e(TAG, "addData fail");
				return false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "addData" + ex.toString());
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns every row of the sheet, or an empty list when it has none. It returns null when the
	 * query fails, for example on an unknown table name, so callers must tell null from empty.
	 */
	public synchronized List<WiFiAutoSwitchItem> getData(String sheet) {
		List<WiFiAutoSwitchItem> listData = new ArrayList<WiFiAutoSwitchItem>();
		Cursor cursor = null;
		if(dbHandle == null) {
			dbHandle = this.getWritableDatabase();
		}
		try {
			cursor = dbHandle.query(sheet, null, null, null, null, null, null);
			if(cursor.moveToFirst()) {
				do {
					WiFiAutoSwitchItem data = new WiFiAutoSwitchItem(
							cursor.getString(cursor.getColumnIndex(TABLE_ITEM_SSID)),
							cursor.getString(cursor.getColumnIndex(TABLE_ITEM_ENCRYPTION)),
							cursor.getString(cursor.getColumnIndex(TABLE_ITEM_BSSID)));
					listData.add(data);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {
			if(cursor != null) {
				cursor.close();
			}
			ex.printStackTrace();
			Log.e(TAG, "getData" + ex.toString());
			listData = null;
		}
		return listData;
	}
	
	public synchronized List<WiFiAutoSwitchItem> getDataBySsid(String sheet, String ssid) {
		List<WiFiAutoSwitchItem> listData = new ArrayList<WiFiAutoSwitchItem>();
		Cursor cursor = null;
		if(dbHandle == null) {
			dbHandle = this.getWritableDatabase();
		}
		try {
			// The ssid is bound as an argument, so matching is exact and the value is never parsed
			// as SQL.
			cursor = dbHandle.query(sheet, null, TABLE_ITEM_SSID + "=?", new String[] {ssid}, null, null, null);
			if(cursor.moveToFirst()) {
				do {
					WiFiAutoSwitchItem data = new WiFiAutoSwitchItem(
							cursor.getString(cursor.getColumnIndex(TABLE_ITEM_SSID)),
							cursor.getString(cursor.getColumnIndex(TABLE_ITEM_ENCRYPTION)),
							cursor.getString(cursor.getColumnIndex(TABLE_ITEM_BSSID)));
					listData.add(data);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {
			if(cursor != null ) {
				cursor.close();
			}
			ex.printStackTrace();
			Log.e(TAG, "getDataBySsid" + ex.toString());
			listData = null;
		}
		return listData;
	}
	
	/**
	 * Deletes every row whose ssid matches. It returns false both on error and when nothing
	 * matched, so a missing ssid looks like a failure.
	 */
	public synchronized boolean delDataBySsid(String sheet, String ssid) {
		boolean ret = true;
		if(dbHandle == null) {
			dbHandle = this.getWritableDatabase();
		}
		try {
			int del = dbHandle.delete(sheet, TABLE_ITEM_SSID + "=?", new String[]{ssid});
			if(del == 0) {
				Log.e(TAG, "delDataBySsid fail");
				ret = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "delDataBySsid" + ex.toString());
			ret = false;
		}
		return ret;
	}
	
	public synchronized boolean delAllData(String sheet) {
		boolean ret = true;
		if(dbHandle == null) {
			dbHandle = this.getWritableDatabase();
		}
		try {
			// Passing "1" rather than null as the where clause makes delete return the number of
			// removed rows, so an already empty sheet yields 0 and false.
			int del = dbHandle.delete(sheet, "1", null);
			if(del == 0) {
				Log.e(TAG, "dbHandle fail");
				ret = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "delAllData" + ex.toString());
			ret = false;
		}
		return ret;
	}
}
