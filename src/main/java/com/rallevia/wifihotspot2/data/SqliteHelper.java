/*
 * Keeps short messages in a local SQLite database named icase.db and offers insert, query, update,
 * count and delete helpers over its message table. One shared instance is created through
 * getDatabaseManager or getDefaultManager. Each helper fills the cached db handle through
 * getWritableDatabase if it is still empty. Opening the database writable runs onCreate on first
 * creation and onOpen on every open, and onOpen drops and recreates the message table, so messages
 * last only for one open database session while the config table persists. Read methods map each
 * row into a ShotMsg by column name.
 */
package com.rallevia.wifihotspot2.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rallevia.wifihotspot2.AppExManager.ApplicationHojy;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库辅助类
 * 管理数据库的创建/打开等操作
 */
public class SqliteHelper extends SQLiteOpenHelper {

	private String TAG = "SqliteHelper";

	/**
	 * Captured once when the class loads; getDefaultManager can only build the singleton if this
	 * was non-null at that moment.
	 */
	static Context context = ApplicationHojy.getAppContext();
	static SqliteHelper instance = null;
	static String name = "icase.db";

	/**
	 * Cached handle shared by every method; filled by onCreate, onOpen or the first lazy
	 * getWritableDatabase call.
	 */
	SQLiteDatabase db = null;

	/* 受保护的构造方法，记录上下文与库名并设置单例 */
	protected SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
		super(context, name, factory, version);
		// Assigning through instance writes the static fields, so these two lines work even while
		// instance is still null during the first construction.
		instance.context = context;
		instance.name = name;
		// Set before getWritableDatabase so the singleton already points at this object while
		// onCreate and onOpen run.
		instance = this;
		instance.getWritableDatabase();		/*创建表，保证使用的时候已经创建了表*/
	}

	/**获取单例*/
	public static SqliteHelper getDatabaseManager(Context ctxt) {
		// Returns null when no instance exists yet and ctxt is null; once an instance exists, any
		// ctxt passed later is ignored.
		if (instance == null) {
			if (ctxt != null) {
				instance = new SqliteHelper(ctxt);
				instance.getWritableDatabase();
			}
		}
		return instance;
	}

	/**获取默认单例*/
	public static SqliteHelper getDefaultManager() {
		// Uses the context captured at class load; returns null if that was null and no instance
		// exists.
		if (instance == null) {
			if (context != null) {
				instance = new SqliteHelper(context);
				instance.getWritableDatabase();
			}
		}
		return instance;
	}

	/**创建*/
	public SqliteHelper(Context context) {
		this(context, name, null, 1);
		instance.getWritableDatabase();	/*创建表，保证使用的时候已经创建了表*/
	}

	/**根据索引删除短消息 */
	public void deleteMsgById(String indexId){
		if (db == null) {
			db = getWritableDatabase();
		}
		// Removes every row whose ind equals indexId; result is the number of rows deleted, 0 when
		// nothing matched.
		int  result = db.delete("message", "ind=?", new String[] {indexId});
		Log.i(TAG, "数据库操作删除"+indexId +"result:"+result);
	}
	/**根据手机号码删除短消息*/
	public void deleteMsgByTel(String telNum){
		if (db == null) {
			db = getWritableDatabase();
		}
		db.delete("message", "fromNum=?", new String[] {telNum});
	}
	/**
	 * 通过索引查找记录
	 * @param index
	 * @return
	 */
	public boolean findMsgById(String index) {
		if (db == null) {
			db = getWritableDatabase();
		}
		Cursor cursor = db
				.query("message", null, "ind=?", new String[] { index }, null, null,
						null);
		List<ShotMsg> messages = new ArrayList<ShotMsg>();
		// Rows are built only to be counted, so the result is true as soon as at least one row has
		// this ind.
		if(cursor.moveToFirst()){
			do{
				ShotMsg message = new ShotMsg(
						cursor.getString(cursor.getColumnIndex("id")),
						cursor.getString(cursor.getColumnIndex("ind")),
						cursor.getString(cursor.getColumnIndex("fromNum")),
						cursor.getString(cursor.getColumnIndex("toNum")),
						cursor.getString(cursor.getColumnIndex("dateTime")),
						cursor.getString(cursor.getColumnIndex("content")),
						cursor.getString(cursor.getColumnIndex("status")),
						cursor.getString(cursor.getColumnIndex("location")));
				messages.add(message);
				Log.d("icase.db", "selectMsgsByIndex:" + message.index);
			}while(cursor.moveToNext());
		}
		cursor.close();
		if(messages.size()>0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 获取内容包含“叠加包”的短消息，按时间倒序
	 * @return 短消息List
	 */
	public List<ShotMsg> getRecordMsgs() {
		if (db == null) {
			db = getWritableDatabase();
		}
		// The pattern %叠加包% matches content containing that text anywhere; the columns have TEXT
		// affinity, so dateTime DESC orders by string comparison rather than by parsed time.
		Cursor cursor = db
				.query("message",
						null,"content like?",new String[]{"%叠加包%"}, null, null,
						"dateTime DESC");
		List<ShotMsg> messages = new ArrayList<ShotMsg>();

		if(cursor.moveToFirst()){
			do{
				ShotMsg message = new ShotMsg(
						cursor.getString(cursor.getColumnIndex("id")),
						cursor.getString(cursor.getColumnIndex("ind")),
						cursor.getString(cursor.getColumnIndex("fromNum")),
						cursor.getString(cursor.getColumnIndex("toNum")),
						cursor.getString(cursor.getColumnIndex("dateTime")),
						cursor.getString(cursor.getColumnIndex("content")),
						cursor.getString(cursor.getColumnIndex("status")),
						cursor.getString(cursor.getColumnIndex("location")));
				messages.add(message);
				Log.d( "icase.db", "getAllMsgs:" + message.id);
			}while(cursor.moveToNext());
		}
		cursor.close();

		return messages;
	}

	/**
	 * 获取所有记录，按时间倒序
	 * @return
	 */
	public List<ShotMsg> getAllMsgs() {
		if (db == null) {
			db = getWritableDatabase();
		}
		Cursor cursor = db
				.query("message",
						null, null,null, null, null,
						"dateTime DESC");
		List<ShotMsg> messages = new ArrayList<ShotMsg>();

		if(cursor.moveToFirst()){
			do{
				ShotMsg message = new ShotMsg(
						cursor.getString(cursor.getColumnIndex("id")),
						cursor.getString(cursor.getColumnIndex("ind")),
						cursor.getString(cursor.getColumnIndex("fromNum")),
						cursor.getString(cursor.getColumnIndex("toNum")),
						cursor.getString(cursor.getColumnIndex("dateTime")),
						cursor.getString(cursor.getColumnIndex("content")),
						cursor.getString(cursor.getColumnIndex("status")),
						cursor.getString(cursor.getColumnIndex("location")));
				messages.add(message);
				Log.d( "icase.db", "getAllMsgs:" + message.id);
			}while(cursor.moveToNext());
		}
		cursor.close();

		return messages;
	}


	/**获取默认数据库句柄，所有的数据库操作最终都由数据库句柄来操作，从而简化*/
	public SQLiteDatabase getDefaultDatabase() {
		// Hands out the same cached handle the helper methods use, so callers and helpers share
		// one connection.
		if(db == null){
			db = getWritableDatabase();
		}
		return db;
	}

	/**
	 * 获取当前所有短消息的发送人号码（按号码分组）
	 * @return 手机号码List
	 */
	public List<String> getFromTelGroup() {
		if (db == null) {
			db = getWritableDatabase();
		}
		// Grouping on fromNum yields one row per distinct sender, with all null senders collapsed
		// into a single null entry.
		Cursor cursor = db.query("message", new String[] { "fromNum" },
				null, null, "fromNum", null,null);
		List<String> telList = new ArrayList<String>();
		// An empty table skips the loop and returns an empty list.
		if ((cursor.getCount() > 0) && (cursor.getColumnCount() > 0)) {
			Log.d("SqlManager", "cursor.getCount(=" + cursor.getCount());
			Log.d("SqlManager", "cursor.getColumnCount(=" + cursor.getColumnCount());
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				telList.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return telList;
	}

	/**
	 * 在数据库中插入完整消息
	 * @param message
	 */
	public void insertMessages(List<ShotMsg> message) {
		// The try wraps the whole loop, so an exception on one element stops every later insert
		// while rows already inserted stay, as no transaction is used.
		try {
			if (db == null) {
				db = getWritableDatabase();
			}
			for (int j = 0; j < message.size(); j++) {
				ContentValues values = new ContentValues();
				// id is left out so AUTOINCREMENT assigns it; insert reports failure by returning
				// -1 rather than throwing.
				values.put("ind", message.get(j).index);
				values.put("fromNum", message.get(j).fromNumber);
				values.put("toNum", message.get(j).toNumber);
				values.put("dateTime", message.get(j).dateTime);
				values.put("content", message.get(j).content);
				values.put("status", message.get(j).status);
				values.put("location", message.get(j).location);
				long ret = db.insert("message", null, values);
				if (-1 == ret) {
					Log.d("icase.db", "insertMessages(index = "+message.get(j).index+") failed!!.");
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("MSGERROR",e.toString());
		}
	}
	/**
	 * 在数据库中插入完整消息
	 * @param message
	 */
	public void insertMessagesSdk(List<ExIHuayuMiFiSDK.SmsMessage> message) {
		try {
			if (db == null) {
				db = getWritableDatabase();
			}
			for (int j = 0; j < message.size(); j++) {
				ContentValues values = new ContentValues();
				// ind has TEXT affinity because its declared type contains CHAR, so this integer
				// is stored as text and still matches the string arguments of ind=? lookups.
				values.put("ind", Integer.valueOf(message.get(j).smsId));
				values.put("fromNum", message.get(j).smsNumber);
				// The SDK message carries no recipient or location, so both columns get empty
				// strings instead of NULL.
				values.put("toNum", "");
				values.put("dateTime", message.get(j).smsTime);
				values.put("content", message.get(j).smsContent);
				values.put("status", message.get(j).smsState);
				values.put("location", "");
				long ret = db.insert("message", null, values);
				if (-1 == ret) {
					Log.d("icase.db", "insertMessages(index = "+message.get(j).smsId+") failed!!.");
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("MSGERROR",e.toString());
		}
	}

	/**
	 * 按短消息索引修改消息数据，包括状态等
	 *@param messages 提送来短消息消息数组
	 */
	public void modifyMsgs(List<ShotMsg> messages) {
		if(db == null){
			db = getWritableDatabase();
		}
		for(int j = 0; j < messages.size(); j ++){
			ContentValues values = new ContentValues();
			// Elements without an index are skipped, and only non-null fields are written, so a
			// null field keeps the value already stored.
			if(messages.get(j).index != null ){
				if(messages.get(j).fromNumber != null){
					values.put("fromNum", messages.get(j).fromNumber);
				}

				if(messages.get(j).toNumber != null){
					values.put("toNum", messages.get(j).toNumber);
				}

				if(messages.get(j).dateTime != null){
					values.put("dateTime", messages.get(j).dateTime);
				}

				if(messages.get(j).content != null){
					values.put("content", messages.get(j).content);
				}

				if(messages.get(j).status != null){
					values.put("status", messages.get(j).status);
				}

				if(messages.get(j).location != null){
					values.put("location", messages.get(j).location);
				}
				// Every row sharing this ind is updated, not only the first.
				long ret = db.update("message", values,"ind=?", new String[]{messages.get(j).index});
				if(-1 == ret){
					Log.d("icase.db", "updateMessages(index = "+messages.get(j).index+") failed!!.");
				}
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("sqlManager", "onCreateDb");
		if(db != null){
			this.db = db;
			// SQLite does not enforce the VERCHAR lengths; the declared type only gives each
			// column TEXT affinity.
			String strSql = "create table if not exists message(id integer PRIMARY KEY AUTOINCREMENT,"
					+"ind VERCHAR(8) DEFAULT NULL,"
					+"fromNum VERCHAR(45) DEFAULT NULL,"
					+"toNum VERCHAR(45) DEFAULT NULL,"
					+"dateTime VERCHAR(40) DEFAULT NULL,"
					+"content VERCHAR(150) DEFAULT NULL,"
					+"status VERCHAR(8) DEFAULT NULL,"
					+"location VERCHAR(8) DEFAULT NULL"
					+")";
			db.execSQL(strSql);
			// UNIQUE(key) makes a second insert with an existing key fail instead of adding a
			// duplicate row.
			String strConfigSql = "create table if not exists config(id integer PRIMARY KEY AUTOINCREMENT,"
					+"key VERCHAR(40) DEFAULT NULL,"
					+"value VERCHAR(150) DEFAULT NULL,"
					+"UNIQUE(key)"
					+")";
			db.execSQL(strConfigSql);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// 每次打开可写数据库时重建短消息表
		if(!db.isReadOnly()){
			this.db = db;
			// On a fresh database this runs right after onCreate, so the table made there is
			// immediately replaced here; the config table is never dropped.
			db.execSQL("drop table if exists message");
			String strSql = "create table if not exists message(id integer PRIMARY KEY AUTOINCREMENT,"
					+"ind VERCHAR(8) DEFAULT NULL,"
					+"fromNum VERCHAR(45) DEFAULT NULL,"
					+"toNum VERCHAR(45) DEFAULT NULL,"
					+"dateTime VERCHAR(40) DEFAULT NULL,"
					+"content VERCHAR(150) DEFAULT NULL,"
					+"status VERCHAR(8) DEFAULT NULL,"
					+"location VERCHAR(8) DEFAULT NULL"
					+")";
			db.execSQL(strSql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void reCreatMsgTable(){
		if(db == null){
			db = getWritableDatabase();
		}
		// Dropping the table also removes its AUTOINCREMENT counter, so new ids start again from
		// 1, unlike deleteAllMessage and removeAllMsgs, which keep counting.
		db.execSQL("drop table if exists message");
		String strSql = "create table if not exists message(id integer PRIMARY KEY AUTOINCREMENT,"
				+"ind VERCHAR(8) DEFAULT NULL,"
				+"fromNum VERCHAR(45) DEFAULT NULL,"
				+"toNum VERCHAR(45) DEFAULT NULL,"
				+"dateTime VERCHAR(40) DEFAULT NULL,"
				+"content VERCHAR(150) DEFAULT NULL,"
				+"status VERCHAR(8) DEFAULT NULL,"
				+"location VERCHAR(8) DEFAULT NULL"
				+")";
		db.execSQL(strSql);
	}
	public boolean removeAllMsgs(){
		boolean ret = true;
		if(db == null){
			db = getWritableDatabase();
		}
		try {
			// A where clause of 1 is true for every row, so all rows go; errors come back as a
			// false return instead of being thrown.
			db.delete("message", "1", null);
		} catch (Exception e) {
			ret = false;
			Log.e("MSGERROR",e.toString());
		}
		return ret;
	}
	/**
	 * 来源电话将所有记录显示出来
	 * @return
	 *
	 */
	public List<ShotMsg> selectMsgsByFromTel(String fromTel) {
		//根据来源号码从数据库中查找指定内容
		if(db == null){
			db = getWritableDatabase();
		}
		// No sort order is given, so rows come back in whatever order SQLite returns them.
		Cursor cursor = db.query("message", null, "fromNum=?",new String[]{fromTel}, null, null, null);
		List<ShotMsg> messages = new ArrayList<ShotMsg>();
		if(cursor.moveToFirst()){
			do{
				ShotMsg message = new ShotMsg(
						cursor.getString(cursor.getColumnIndex("id")),
						cursor.getString(cursor.getColumnIndex("ind")),
						cursor.getString(cursor.getColumnIndex("fromNum")),
						cursor.getString(cursor.getColumnIndex("toNum")),
						cursor.getString(cursor.getColumnIndex("dateTime")),
						cursor.getString(cursor.getColumnIndex("content")),
						cursor.getString(cursor.getColumnIndex("status")),
						cursor.getString(cursor.getColumnIndex("location")));
				messages.add(message);
				Log.d("icase.db", "selectMsgsByFromTel:" + message.id);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return messages;
	}

	public int sizeOfAllMessages(){
		if(db == null){
			db = getWritableDatabase();
		}
		// Counts rows by fetching only the id column.
		Cursor cursor = db.query("message", new String[]{"id"}, null, null, null,null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public int sizeOfNotReadMessages(){
		if(db == null){
			db = getWritableDatabase();
		}
		// Counts only rows whose status is the string 0.
		Cursor cursor = db.query("message", new String[]{"id"}, "status=?",new String[]{"0"},  null,null, null);
		int count = cursor.getCount();
		Log.e("czqsms1",String.valueOf(count));
		cursor.close();
		return count;
	}

	public void deleteAllMessage(){
		if(db == null){
			db = getWritableDatabase();
		}
		// Unlike removeAllMsgs, an SQL error here propagates to the caller.
		db.execSQL("delete from message");
	}
	/**
	 * 通过索引查找所有匹配的记录
	 */
	public List<ShotMsg> findMsgByIndex(String index) {
		if (db == null) {
			db = getWritableDatabase();
		}
		// Same lookup as findMsgById but returns the matched rows; an empty list means no row has
		// this ind.
		Cursor cursor = db
				.query("message", null, "ind=?", new String[] { index }, null, null,
						null);
		List<ShotMsg> messages = new ArrayList<ShotMsg>();
		if(cursor.moveToFirst()){
			do{
				ShotMsg message = new ShotMsg(
						cursor.getString(cursor.getColumnIndex("id")),
						cursor.getString(cursor.getColumnIndex("ind")),
						cursor.getString(cursor.getColumnIndex("fromNum")),
						cursor.getString(cursor.getColumnIndex("toNum")),
						cursor.getString(cursor.getColumnIndex("dateTime")),
						cursor.getString(cursor.getColumnIndex("content")),
						cursor.getString(cursor.getColumnIndex("status")),
						cursor.getString(cursor.getColumnIndex("location")));
				messages.add(message);
				Log.d("icase.db", "selectMsgsByIndex:" + message.index);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return messages;
	}
}
