package com.rallevia.wifihotspot2.util.actionlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.location.LocationManager;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 用户操作记录: log把操作码和时间存入本地数据库, 由ActionTransmitter发给服务器后删除
 */
public class ActionLog {
	private static final String TAG = "ActionLog";
	private static final String DB_NAME = "action_log.db";
	private static final String TABLE = "action_log";
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_CODE = "code";
	private static final String COLUMN_TIME = "time";

	/** 一条操作记录 **/
	static class Record {
		long id;
		int code;
		String time;
	}

	private static DbHelper dbHelper = null;

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists " + TABLE + "(" + COLUMN_ID
					+ " integer PRIMARY KEY AUTOINCREMENT," + COLUMN_CODE + " integer,"
					+ COLUMN_TIME + " VERCHAR(20))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static synchronized SQLiteDatabase getDb(Context context) {
		if (dbHelper == null) {
			dbHelper = new DbHelper(context.getApplicationContext());
		}
		return dbHelper.getWritableDatabase();
	}

	/** 记录一次用户操作 **/
	public static synchronized void log(Context context, int code) {
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_CODE, code);
			values.put(COLUMN_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
					.format(new Date()));
			getDb(context).insert(TABLE, null, values);
		} catch (Exception e) {
			Log.e(TAG, "log " + code + " fail: " + e.toString());
		}
	}

	/** 已存的记录, 按先后 **/
	static synchronized List<Record> getRecords(Context context) {
		List<Record> records = new ArrayList<Record>();
		Cursor cursor = getDb(context).query(TABLE, null, null, null, null, null, COLUMN_ID);
		while (cursor.moveToNext()) {
			Record record = new Record();
			record.id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
			record.code = cursor.getInt(cursor.getColumnIndex(COLUMN_CODE));
			record.time = cursor.getString(cursor.getColumnIndex(COLUMN_TIME));
			records.add(record);
		}
		cursor.close();
		return records;
	}

	/** 删除id不大于lastId的记录(已发送的) **/
	static synchronized void deleteRecords(Context context, long lastId) {
		getDb(context).delete(TABLE, COLUMN_ID + " <= ?", new String[] { String.valueOf(lastId) });
	}

	/**
	 * 由系统定位服务最近一次的位置填入GlobalVar.location("经度,纬度"), 无位置时不变
	 */
	public static void getLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
			if (best != null) {
				GlobalVar.location = best.getLongitude() + "," + best.getLatitude();
			}
		} catch (SecurityException e) {
			Log.e(TAG, "no location permission");
		}
	}
}
