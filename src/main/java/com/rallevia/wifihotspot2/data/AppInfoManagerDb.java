/*
 * Stores per-application records of package name, app name, IP address, port and domain in one
 * SQLite table, behind a helper kept as a process-wide singleton. The singleton is built lazily
 * from the application context and opens the database at once. As a result, the create and open
 * callbacks store the live handle in dbHandle before any data method runs. Each data method takes
 * the table name as an argument and reopens the handle if close has cleared it. Failures caught
 * inside a method come back as false, an empty list or -1 instead of an exception.
 */
package com.rallevia.wifihotspot2.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallevia.wifihotspot2.AppExManager.ApplicationHojy;
import com.rallevia.wifihotspot2.util.AppManagerInfo;
import com.rallevia.wifihotspot2.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序信息管理的数据表
 * 包名+应用名+IP + PORT+域名
 *
 */
public class AppInfoManagerDb extends SQLiteOpenHelper {
	private static final String TAG = "AppInfoManagerDb";
	private static final int INFO_MANAGER_DB_VERSION = 1;
	private static final String INFO_MANAGER_DB_NAME = "infoManager.db";

	/**
	 * Read once when the class loads; if the application context is null at that moment,
	 * getAppInfoManagerDb returns null for the rest of the process.
	 */
	private static final Context mContext = ApplicationHojy.getAppContext();
	private static AppInfoManagerDb appInfoDb = null;

	/**
	 * 应用程序信息数据表名
	 */
	public final static String TABLE_APP_INFO = "app_info";

	/**
	 * Shared handle set by onCreate and onOpen, reopened lazily by every data method and set back
	 * to null by close.
	 */
	private SQLiteDatabase dbHandle = null;

	/**
	 * 创建应用程序数据库表语句.
	 */
	private final static String CREATE_TABLE_APP_INFO = "create table if not exists "
			+ TABLE_APP_INFO
			+ "(package_name VERCHAR(100) DEFAULT NULL"
			+ ","
			+ "app_name VERCHAR(50) DEFAULT NULL"
			+ ","
			+ "ip_adress VERCHAR(25) DEFAULT NULL"
			+ ","
			+ "port VERCHAR(10) DEFAULT NULL"
			+ ","
			+ "domain VERCHAR(100) DEFAULT NULL"
			+ ")";

	/**
	 * 用DbHelper构造器初始化一个对象,将数据库版本号等参数包含进对象信息
	 * 
	 * @param context
	 */
	private AppInfoManagerDb(Context context) {

		super(context, INFO_MANAGER_DB_NAME, null, INFO_MANAGER_DB_VERSION);
		// Opening here runs onCreate on a fresh file and onOpen on every open, so dbHandle is
		// already filled when the constructor returns.
		this.getWritableDatabase();
	}

	/**
	 * 获取单例
	 * @return 类的唯一实例.
	 */
	public static synchronized AppInfoManagerDb getAppInfoManagerDb() {
		// The method is synchronized, so two threads cannot both see null and build two helpers on
		// the same database file.
		if (appInfoDb == null) {
			if (mContext != null) {
				appInfoDb = new AppInfoManagerDb(mContext);
			}
		}
		return appInfoDb;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate enter");
		// The framework normally passes a non-null database; the fallback goes back through the
		// helper to obtain one.
		if (db == null)
			dbHandle = this.getWritableDatabase();
		else
			dbHandle = db;
		try {
			// Because of "if not exists", rerunning the statement on an existing table does
			// nothing; an error is only logged, and later queries then fail into their own catch
			// blocks.
			dbHandle.execSQL(CREATE_TABLE_APP_INFO);
		} catch (Exception e) {
			Log.e(TAG, "onCreate error");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG, "newVersion=" + newVersion + " oldVersion=" + oldVersion);
		// Recreates the table only when the stored version is older than the current constant;
		// existing rows survive because the statement is idempotent.
		if (oldVersion < INFO_MANAGER_DB_VERSION) {
			try {

				db.execSQL(CREATE_TABLE_APP_INFO);
			} catch (Exception e) {
				Log.e(TAG, "onUpgrade error");
			}
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		Log.e(TAG, "onOpen enter");
		super.onOpen(db);
		// Runs after onCreate or onUpgrade on every open, including reopenings after close, so the
		// shared handle always points at the current connection.
		if (db == null)
			dbHandle = this.getWritableDatabase();
		else
			dbHandle = db;
	}

	/**
	 * Inserts rows one at a time without a transaction, so a failure midway returns false but
	 * keeps the rows already written. Example: with three items and the second insert failing, row
	 * one stays, row three is never tried, and the result is false.
	 */
	public synchronized boolean addData(String db_name,
			List<AppManagerInfo> listData) {
		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}

		try {
			for (int i = 0; i < listData.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("package_name", listData.get(i).packageName);
				values.put("ip_adress", listData.get(i).ipAddress);
				values.put("port", listData.get(i).port);
				values.put("domain", listData.get(i).domain);
				values.put("app_name", listData.get(i).appName);
				// insert reports a constraint or SQL error by returning -1 instead of throwing.
				if (dbHandle.insert(db_name, null, values) == -1) {
					Log.e(TAG, "addData fail");
					return false;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "addData" + ex.toString());
			return false;
		}
		return true;
	}

	/**
	 * Single-row form with the same column mapping; a null argument throws inside the try and
	 * yields false.
	 */
	public synchronized boolean addData(String db_name, AppManagerInfo listData) {
		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}

		try {
			ContentValues values = new ContentValues();
			values.put("package_name", listData.packageName);
			values.put("ip_adress", listData.ipAddress);
			values.put("port", listData.port);
			values.put("domain", listData.domain);
			values.put("app_name", listData.appName);
			if (dbHandle.insert(db_name, null, values) == -1) {
				Log.e(TAG, "addData fail");
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "addData" + ex.toString());
			return false;
		}
		return true;
	}

	/**
	 * Reads every row of the named table, in cursor order, into AppManagerInfo objects, passing
	 * columns as package, IP, port, domain, app name. On an error the rows read so far are still
	 * returned, so an empty list can mean an empty table or a failed query.
	 */
	public synchronized List<AppManagerInfo> getData(String db_name) {
		List<AppManagerInfo> listData = new ArrayList<AppManagerInfo>();
		Cursor cursor = null;

		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}

		try {
			cursor = dbHandle.query(db_name, null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					AppManagerInfo data = new AppManagerInfo(
							cursor.getString(cursor.getColumnIndex("package_name")),
							cursor.getString(cursor.getColumnIndex("ip_adress")),
							cursor.getString(cursor.getColumnIndex("port")),
							cursor.getString(cursor.getColumnIndex("domain")),
							cursor.getString(cursor.getColumnIndex("app_name")));
					listData.add(data);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {
			if (cursor != null) {
				cursor.close();
			}
			ex.printStackTrace();
			Log.e(TAG, "getData" + ex.toString());
		}
		return listData;
	}

	public List<String> getAllIP(String db_name) {
		Cursor cursor = null;
		List<String> IPList = new ArrayList<String>();

		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}

		try
		{
			// The table name is concatenated into the SQL text, so callers must pass an existing
			// table name such as TABLE_APP_INFO. Duplicate addresses are kept, one entry per row.
			String sql = "SELECT ip_adress FROM " + db_name + " ;";
			cursor = dbHandle.rawQuery(sql, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst()) {
					do {
						String ip = cursor.getString(cursor
								.getColumnIndex("ip_adress"));
						IPList.add(ip);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Log.e(TAG, "getAllIP" + e.toString());
		}
		return IPList;
	}
	
	public List<String> getAllPackageName(String db_name) {
		Cursor cursor = null;
		List<String> IPList = new ArrayList<String>();

		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}

		try
		{
			// DISTINCT collapses rows sharing a package name, so an app stored with three
			// addresses appears once.
			String sql = "SELECT DISTINCT " + "package_name FROM " + db_name + ";";
			cursor = dbHandle.rawQuery(sql, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst()) {
					do {
						String ip = cursor.getString(cursor
								.getColumnIndex("package_name"));
						IPList.add(ip);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Log.e(TAG, "getAllPackageName" + e.toString());
		}
		return IPList;
	}

	/**
	 * Counts rows by querying the whole table and reading the cursor count; -1 means the query
	 * failed, while 0 means the table is empty.
	 */
	public int size(String db_name) {

		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}

		int size = -1;
		Cursor cursor = null;
		try {
			cursor = dbHandle.query(db_name, null, null, null, null, null, null);
			size = cursor.getCount();
			cursor.close();
		} catch (Exception ex) {
			if (cursor != null) {
				cursor.close();
			}
			size = -1;
			ex.printStackTrace();
			Log.e(TAG, "getData" + ex.toString());
		}
		return size;
	}

	/**
	 * The where clause "1" matches every row and makes delete return the number of rows removed.
	 * Zero counts as failure, so clearing an already empty table returns false.
	 */
	public synchronized boolean delAllData(String db_name) {
		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}

		try {
			if (dbHandle.delete(db_name, "1", null) == 0) {
				Log.e(TAG, "dbHandle fail");
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "delAllData" + ex.toString());
			return false;
		}
		return true;
	}

	/**
	 * Removes every row for one package; returns false when no row matched or the delete threw.
	 */
	public synchronized boolean delDataByPackageName(String db_name, String packageName) {

		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}

		try {
			if (dbHandle.delete(db_name, "package_name=?", new String[] { packageName }) == 0) {
				Log.e(TAG, "delDataByPackageName fail");
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "delDataByPackageName" + ex.toString());
			return false;
		}
		return true;
	}

	@Override
	public synchronized void close() {
		if (dbHandle != null) {
			dbHandle.close();
			dbHandle = null;
		}
		super.close();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (dbHandle != null) {
			dbHandle.close();
			dbHandle = null;
		}
		this.close();
	}
}
