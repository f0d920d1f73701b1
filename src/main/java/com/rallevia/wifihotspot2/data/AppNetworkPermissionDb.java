/*
 * Keeps two SQLite tables with the same package name and IP address columns in one database,
 * reached through a lazily built singleton helper. Building the helper opens the database
 * immediately, and the create and open callbacks store the live connection in dbHandle, which
 * every data method reuses. Each data method receives the target table name, so both tables share
 * the same insert, query, count and delete code. Caught failures are reported as false, an empty
 * list or -1 instead of an exception.
 */
package com.rallevia.wifihotspot2.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallevia.wifihotspot2.AppExManager.ApplicationHojy;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.permissionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序网络权限管理的数据表
 * 1、应用程序网络访问权限数据表 AP 的白名单
 * 2、应用程序控制数据表，当前要禁止哪个
 *
 */
public class AppNetworkPermissionDb extends SQLiteOpenHelper {
	private static final String TAG = "AppNetworkPermissionDb";
	private static final int PERMISSION_MANAGER_DB_VERSION = 1;
	private static final String PERMISSION_MANAGER_DB_NAME = "permissionManager.db";

	/**
	 * Fixed at class load; if the application context is null then, no instance is ever created
	 * and the getter keeps returning null.
	 */
	private static final Context mContext = ApplicationHojy.getAppContext();
	private static AppNetworkPermissionDb appPermissionDb = null;

	/**
	 * 应用程序访问权限数据表名
	 */
	public final static String TABLE_PERMISSION_INFO = "permission_info";
	/**
	 * 应用程序控制数据表名
	 */
	public final static String TABLE_APP_CONTROL_INFO = "app_control_info";

	/**
	 * Connection shared by all data methods; onCreate and onOpen assign it, close nulls it, and
	 * each data method reopens it when null.
	 */
	private SQLiteDatabase dbHandle = null;
	/**
	 * 创建应用程序权限数据(白名单)的数据库表语句；
	 * 应用程序包名，IP地址
	 */
	private final static String CREATE_TABLE_PERMISSION_INFO = "create table if not exists "
			+ TABLE_PERMISSION_INFO
			+ "(package_name VERCHAR(100) DEFAULT NULL"
			+ ","
			+ "ip_adress VERCHAR(25) DEFAULT NULL"
	        +")";

	/**
	 * 创建应用程序控制数据表语句
	 */
	private final static String CREATE_TABLE_APP_CONTROL_INFO = "create table if not exists "
			+ TABLE_APP_CONTROL_INFO
			+ "(package_name VERCHAR(100) DEFAULT NULL"
			+ ","
			+ "ip_adress VERCHAR(25) DEFAULT NULL"
			+")";

	/**
	 * 用DbHelper构造器初始化一个对象,将数据库版本号等参数包含进对象信息
	 * 
	 * @param context
	 */
	private AppNetworkPermissionDb(Context context) {

		super(context, PERMISSION_MANAGER_DB_NAME, null,
				PERMISSION_MANAGER_DB_VERSION);
		// Forces the database open so the callbacks below run and dbHandle is set before the
		// singleton is handed out.
		this.getWritableDatabase();
	}

	/**
	 * 获取单例
	 * @return 类的唯一实例.
	 */
	public static synchronized AppNetworkPermissionDb getAppNetworkPermissionDb() {
		// The lock keeps concurrent first calls from creating two helpers over the same file.
		if (appPermissionDb == null) {
			if (mContext != null) {
				appPermissionDb = new AppNetworkPermissionDb(mContext);
			}
		}
		return appPermissionDb;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate enter");
		if (db == null)
			dbHandle = this.getWritableDatabase();
		else
			dbHandle = db;
		try {
			// Both tables are created in one try block, so if the first statement throws, the
			// second is skipped too and only one log line is written.
			dbHandle.execSQL(CREATE_TABLE_PERMISSION_INFO);
			dbHandle.execSQL(CREATE_TABLE_APP_CONTROL_INFO);
		} catch (Exception e) {
			Log.e(TAG, "onCreate error");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG, "newVersion=" + newVersion + " oldVersion=" + oldVersion);
		// Rebuilds both tables only for a stored version below the current constant; "if not
		// exists" leaves existing tables and rows untouched.
		if (oldVersion < PERMISSION_MANAGER_DB_VERSION) {
			try {
				db.execSQL(CREATE_TABLE_PERMISSION_INFO);
				db.execSQL(CREATE_TABLE_APP_CONTROL_INFO);
			} catch (Exception e) {
				Log.e(TAG, "onUpgrade error");
			}
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		Log.e(TAG, "onOpen enter");
		super.onOpen(db);
		// Called on every open, after any create or upgrade, so the handle tracks the connection
		// the helper currently holds.
		if (db == null)
			dbHandle = this.getWritableDatabase();
		else
			dbHandle = db;
	}

	/**
	 * Rows are written one by one with no transaction; if the third of five inserts fails, the
	 * first two remain and the method returns false.
	 */
	public synchronized boolean addData(String db_name,
			List<permissionInfo> listData) {
		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}

		try {
			for (int i = 0; i < listData.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("package_name", listData.get(i).packageName);
				values.put("ip_adress", listData.get(i).ipAdress);
				// A -1 result from insert marks a rejected row, which stops the loop.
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
	 * Single-row insert with the same two columns; a null record throws inside the try and returns
	 * false.
	 */
	public synchronized boolean addData(String db_name, permissionInfo listData) {

		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}

		try {
			ContentValues values = new ContentValues();
			values.put("package_name", listData.packageName);
			values.put("ip_adress", listData.ipAdress);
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
	 * Builds one permissionInfo per row, package name first and IP second. An error keeps whatever
	 * rows were read before it, so an empty result does not prove the table is empty.
	 */
	public synchronized List<permissionInfo> getData(String db_name) {
		List<permissionInfo> listData = new ArrayList<permissionInfo>();
		Cursor cursor = null;

		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}

		try {
			cursor = dbHandle.query(db_name, null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					permissionInfo data = new permissionInfo(
							cursor.getString(cursor.getColumnIndex("package_name")),
							cursor.getString(cursor.getColumnIndex("ip_adress")));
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

	public synchronized List<String> getAllIP(String db_name) {
		Cursor cursor = null;
		List<String> IPList = new ArrayList<String>();

		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}

		try
		{
			// The table name is placed directly into the SQL, so it must be one of the table
			// constants; every row contributes its IP, duplicates included.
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

	public synchronized List<String> getAllPackageName(String db_name) {
		Cursor cursor = null;
		List<String> IPList = new ArrayList<String>();

		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}

		try
		{
			// DISTINCT returns each package once, however many IP rows it has.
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
	 * Gives the row count of the whole table, or -1 when the query throws, which separates a
	 * failed query from an empty table.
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

	public synchronized boolean delAllData(String db_name) {
		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}

		try {
			// Passing "1" deletes all rows and returns their count. An empty table yields 0 and
			// therefore false, the same as an error.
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

	public synchronized boolean delDataByPackageName(String db_name, String packageName) {

		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}

		try {
			// The package name is bound as a parameter; false means no matching rows or an
			// exception.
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
