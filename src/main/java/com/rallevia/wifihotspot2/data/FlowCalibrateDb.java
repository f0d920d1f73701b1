/*
 * Stores SMS-based data-usage calibration records in a single SQLite table, each row holding
 * totals parsed from a usage SMS or entered by hand. A lazily created singleton opens the database
 * in its constructor. The open callbacks and every data method share one cached handle, which each
 * method reopens on demand if it is null. Upgrades from older schema versions wipe the table and
 * also clear the calibration state kept by SmsFlowCalibrate, so stored rows and that state are
 * reset together.
 */
package com.rallevia.wifihotspot2.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rallevia.wifihotspot2.AppExManager.ApplicationHojy;
import com.rallevia.wifihotspot2.util.SmsFlowCalibrate;

import java.util.ArrayList;
import java.util.List;

public class FlowCalibrateDb extends SQLiteOpenHelper
{
	//当前数据库版本。当使用更新的流量校准记录时，需要更新该版本
	private static final int FLOW_CALIBRATE_DB_VERSION = 4;
	private static final String TAG = "FlowCalibrateDb";
	private static final String FLOW_CALIBRATE_DB_NAME = "flowCalibrate.db";
	private static final String TABLE_CALIBRATE_INFO = "calibrate_info";
	private static final String CLEAR_TABLE_CALIBRATE_INFO = "delete from calibrate_info";
	private static final String DELETE_TABLE_CALIBRATE_INFO = "drop table calibrate_info";
	
	/**
	 * Columns not supplied on insert default to -1, or NULL for the text columns. The table has no
	 * key or unique constraint, so identical records are stored as separate rows.
	 */
	private static final String CREATE_TABLE_CALIBRATE_INFO = "create table if not exists " + TABLE_CALIBRATE_INFO + 
			"(" +
			"sms_index int DEFAULT -1," +         //上一次短信条数
			"sms_time VERCHAR(30) DEFAULT NULL," +  //上一次短信信息的时间
			"is_manual int DEFAULT -1," +        //是否是手动输入短信
			"total_flux bitint DEFAULT -1," +     //用户总流量
			"rest_flux bitint DEFAULT -1," +      //剩余流量
			"used_flux bitint DEFAULT -1," +   //已用流量
			"details VERCHAR(512) DEFAULT NULL" + //流量短信的详细信息
			")";
	/**
	 * Read once when the class loads; if the application context is not yet available here, the
	 * singleton can never be created.
	 */
	private static final Context mContext = ApplicationHojy.getAppContext();
	private static FlowCalibrateDb flowCalibrateDb = null;
	/**
	 * Set by onCreate or onOpen while the database opens, and lazily by each data method; close()
	 * sets it back to null.
	 */
	private SQLiteDatabase dbHandle = null;
	
	/**
	 * One table row: the SMS index and time, a manual-entry flag stored as an int, total,
	 * remaining and used amounts, and the raw details text.
	 */
	public static class FlowCalibrateInfo
	{
		public FlowCalibrateInfo(int index, String time, int manual, long totalFlow, long restFlow, long usedFlow, String detailsStr){
			smsIndex = index;
			smsTime = time;
			isManual = manual;
			totalFlux = totalFlow;
			restFlux = restFlow;
			usedFlux = usedFlow;
			details = detailsStr;
		}
		public FlowCalibrateInfo(){
		}
		public int 		smsIndex;
		public String 	smsTime;
		public int 		isManual;
		public long 	totalFlux;
		public long 	restFlux;
		public long 	usedFlux;
		public String 	details;
	}
	
	//private construction function for singleton
	private FlowCalibrateDb(Context context)
	{
		// Opening the database here runs onCreate or onUpgrade and then onOpen, so dbHandle is
		// already set before any data method is called.
		super(context, FLOW_CALIBRATE_DB_NAME, null, FLOW_CALIBRATE_DB_VERSION);
		
		//preload all db settings on db start.
		getWritableDatabase();
	}
	
	public static synchronized FlowCalibrateDb getFlowCalibrateDbManager()
	{
		// Returns null when mContext is null, so callers must check the result before use.
		if (flowCalibrateDb == null && mContext != null)
		{
			flowCalibrateDb = new FlowCalibrateDb(mContext);
		}
		return flowCalibrateDb;
	}
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.e(TAG, "onCreate enter");
		if(db == null){
			db = getWritableDatabase();
		}
		dbHandle = db;
		
		try
		{
			db.execSQL(CREATE_TABLE_CALIBRATE_INFO);
		} catch (Exception e)
		{
			Log.e(TAG, "onCreate error");
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Upgrade paths: from 2 to 4 only the first branch runs, because the second needs
		// oldVersion exactly 3; from 3 to 4 only the second runs.
		Log.e(TAG, "newVersion=" + newVersion + " oldVersion=" + oldVersion);

		// Versions 1 and 2 get the table dropped and recreated with the current columns, and
		// SmsFlowCalibrate's stored result and info are cleared to match.
		if(oldVersion <= 2){
			try
			{
				db.execSQL(DELETE_TABLE_CALIBRATE_INFO);
				db.execSQL(CREATE_TABLE_CALIBRATE_INFO);
				
				SmsFlowCalibrate smsFlowCal = new SmsFlowCalibrate(mContext);
				//清除输入的流量值结果
				smsFlowCal.clearCurrentCalibrateResult();
				//清除流量校准界面流量信息
				smsFlowCal.clearCurrentCalibrateInfo();
			} catch (Exception e)
			{
				Log.e(TAG, "onCreate error");
			}
		}
		// From version 3 the schema is kept and only the rows are deleted before the same
		// SmsFlowCalibrate state is cleared.
		if(oldVersion == 3 && newVersion == 4){
			db.execSQL(CLEAR_TABLE_CALIBRATE_INFO);
			
			SmsFlowCalibrate smsFlowCal = new SmsFlowCalibrate(mContext);
			//清除输入的流量值结果
			smsFlowCal.clearCurrentCalibrateResult();
			//清除流量校准界面流量信息
			smsFlowCal.clearCurrentCalibrateInfo();
		}
	}
	
	@Override
	public void onOpen(SQLiteDatabase db)
	{
		Log.e(TAG, "onOpen enter");
		super.onOpen(db);
		
		if(db == null){
			db = getWritableDatabase();
		}
		dbHandle = db;
	}
	
	/**
	 * Inserts each element on its own; the first insert that returns -1 ends the loop with false.
	 * Rows inserted before that point stay, since no transaction wraps the loop. An empty list
	 * returns true, and a null list throws inside the try, which yields false.
	 */
	public synchronized boolean addData(List<FlowCalibrateInfo> listData)
	{
		boolean result = false;
		if (dbHandle == null)
		{
			dbHandle = getWritableDatabase();
		}
		
		try
		{
			for(int i = 0; i < listData.size(); i++){
				ContentValues values = new ContentValues();
				values.put("sms_index", listData.get(i).smsIndex);
				values.put("sms_time", listData.get(i).smsTime);
				values.put("is_manual", listData.get(i).isManual);			
				values.put("total_flux", listData.get(i).totalFlux);		
				values.put("rest_flux", 	listData.get(i).restFlux);	
				values.put("used_flux", 	listData.get(i).usedFlux);	
				values.put("details", 	listData.get(i).details);	
				
				if (dbHandle.insert(TABLE_CALIBRATE_INFO, null, values) == -1)
				{
					Log.e(TAG, "addData fail");
					return false;
				}
			}
			result = true;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			Log.e(TAG, "addData" + ex.toString());
		}
		return result;
	}
	/**
	 * Single-record form of the list insert: returns true only when the insert returns a row id
	 * other than -1.
	 */
	public synchronized boolean addData(FlowCalibrateInfo listData)
	{
		boolean result = false;
		if (dbHandle == null)
		{
			dbHandle = getWritableDatabase();
		}
		
		try
		{
			ContentValues values = new ContentValues();
			values.put("sms_index", listData.smsIndex);
			values.put("sms_time", listData.smsTime);
			values.put("is_manual", listData.isManual);			
			values.put("total_flux", listData.totalFlux);		
			values.put("rest_flux", 	listData.restFlux);	
			values.put("used_flux", 	listData.usedFlux);	
			values.put("details", 	listData.details);	
			
			if (dbHandle.insert(TABLE_CALIBRATE_INFO, null, values) == -1)
			{
				Log.e(TAG, "addData fail");
				return false;
			}
			result = true;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			Log.e(TAG, "addData" + ex.toString());
		}
		return result;
	}
	//一次获取全部数据，可能导致卡顿
	public synchronized List<FlowCalibrateInfo> getData()
	{
		Cursor cursor = null;
		List<FlowCalibrateInfo> listData = new ArrayList<FlowCalibrateInfo>();
		
		if (dbHandle == null)
		{
			dbHandle = getWritableDatabase();
		}
		
		try
		{
			// Loads every row into memory at once, ordered by sms_time descending.
			cursor = dbHandle.query(TABLE_CALIBRATE_INFO, null, null, null, null, null,
				    "sms_time DESC");
			if (cursor != null && cursor.moveToFirst())
			{
				do{
					FlowCalibrateInfo data = new FlowCalibrateInfo(cursor.getInt(cursor.getColumnIndex("sms_index")), 
							cursor.getString(cursor.getColumnIndex("sms_time")), 
							cursor.getInt(cursor.getColumnIndex("is_manual")), 
							cursor.getLong(cursor.getColumnIndex("total_flux")), 
							cursor.getLong(cursor.getColumnIndex("rest_flux")), 
							cursor.getLong(cursor.getColumnIndex("used_flux")),
							cursor.getString(cursor.getColumnIndex("details")));	
					listData.add(data);
				}while (cursor.moveToNext());
			}
			// An empty table, or a query that fails, yields an empty list rather than null.
			cursor.close();
		} catch (Exception ex)
		{
			if (cursor != null)
			{
				cursor.close();
			}
			ex.printStackTrace();
			Log.e(TAG, "getData" + ex.toString());
		}
		return listData;
	}
	
	public int size(){
		// Stays -1 if the query throws, so -1 signals an error, while 0 means an empty table.
		int n = -1;
		if (dbHandle == null)
		{
			dbHandle = getWritableDatabase();
		}
		Cursor cursor = null;
		try
		{
			cursor = dbHandle.query(TABLE_CALIBRATE_INFO, null, null, null, null, null,null);
			n = cursor.getCount(); 
			cursor.close();
		} catch (Exception ex)
		{
			if (cursor != null)
			{
				cursor.close();
			}
			ex.printStackTrace();
			Log.e(TAG, "getData" + ex.toString());
		}
		return n;
	}
	
	public synchronized boolean delAllData()
	{
		boolean result = false;
		if (dbHandle == null)
		{
			dbHandle = getWritableDatabase();
		}
		
		try
		{
			// The where clause "1" matches every row, so the count returned is the number of rows
			// removed. An already empty table therefore returns false.
			if (dbHandle.delete(TABLE_CALIBRATE_INFO, "1", null) == 0)
			{
				Log.e(TAG, "dbHandle fail");
				return false;
			}
			result = true;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			Log.e(TAG, "delAllData" + ex.toString());
		}
		return result;
	}
	
	/**
	 * Close the server and release resources.
	 */
	@Override
	public synchronized void close()
	{
		// Clearing the handle lets a later data call reopen the database through
		// getWritableDatabase.
		if (dbHandle != null)
		{
			dbHandle.close();
			dbHandle = null;
		}
		super.close();
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		
		if (dbHandle != null)
		{
			dbHandle.close();
			dbHandle = null;
		}
		this.close();
	}
}
