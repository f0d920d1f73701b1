/*
 * Keeps hourly traffic statistics in one SQLite file. A list_info table maps an integer tableIndex
 * to a display time string, and any number of separately named flow tables each hold one row per
 * package with hotspot, screen-on and screen-off counters. A single lazily built instance from
 * getInstance opens the database in its constructor, and onCreate/onOpen store the live handle in
 * the static dbHandle and make sure list_info exists. Every public method is synchronized on that
 * instance and reopens the handle if it is null; it logs SQL exceptions and reports false, null or
 * an empty list. Flow tables must exist, via createHourFlowTable, before replaceHourFlowInfo or
 * the readers use them.
 */
package com.rallevia.wifihotspot2.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallevia.wifihotspot2.AppExManager.ApplicationHojy;
import com.rallevia.wifihotspot2.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief HourFlowDb
 * 数据库管理
 */
public class HourFlowDb extends SQLiteOpenHelper
{
    /**
     * One list_info row. tableIndex links the row to a flow table. time is the text shown for it,
     * and the *ByTime methods also use it as a lookup key, so they expect it to be unique.
     */
    public static class ListInfo // 列表信息表的记录
    {
        public int tableIndex;
        public String time;

        public ListInfo(int index, String time)
        {
            this.tableIndex = index;
            this.time = time;
        }

        public ListInfo()
        {

        }
    }

    /**
     * One flow-table row. replaceHourFlowInfo treats pkgName as the row's identity, so two items
     * with the same package end up as one row holding the values of the later item.
     */
    public static class HourFlowInfo // 流量信息表的记录
    {
        public String pkgName;
        public String appName;
        public long mifiFlow;
        public long onScreenFlow;
        public long offScreenFlow;

        public HourFlowInfo(String pkg, String app, long mifi, long on, long off)
        {
            this.pkgName = pkg;
            this.appName = app;
            this.mifiFlow = mifi;
            this.onScreenFlow = on;
            this.offScreenFlow = off;
        }

        public HourFlowInfo()
        {

        }
    }

    private static final String TAG = "hourflow";

    /**
     * Prefix on every log message so this class's lines can be told apart under the shared
     * "hourflow" tag.
     */
    private static final String CLASS_NAME = "HourFlowDb ";
    /**
     * Read once when the class loads and never reassigned here. If the application context is
     * still null at that moment, getInstance keeps returning null for the rest of the process.
     */
    private static Context mContext = ApplicationHojy.getAppContext();
    // 所有表公用的关键字
    private static final String FIND_TABLE_NAME_HEAD = "SELECT name FROM sqlite_master WHERE type='table' AND name=";
    /**
     * The table name is appended directly after this prefix, so callers must pass a plain SQL
     * identifier.
     */
    private static final String DEL_TABLE_HEAD = "drop table ";
    /**
     * Lists every table in the file, including list_info itself, so callers filter the names by
     * prefix afterwards.
     */
    private static final String GET_ALL_TABLE_NAME = "SELECT name FROM sqlite_master WHERE type='table'";

    /**
     * Shared open database. onCreate and onOpen set it, and any method that finds it null fetches
     * it again with getWritableDatabase before using it.
     */
    private static SQLiteDatabase dbHandle = null;
    /**
     * Singleton returned by getInstance; it stays null until the first call that has a context.
     */
    private static HourFlowDb hourFlowDb = null;
    /**
     * The first call with a context builds the instance. The constructor opens the database at
     * once, so this first call does file I/O and may run onCreate.
     */
    public static HourFlowDb getInstance()
    {
        if ( (hourFlowDb == null)
                && (mContext != null) )
        {
            hourFlowDb = new HourFlowDb(mContext);
        }
        return hourFlowDb;
    }

    // 列表信息表
    private static final String LIST_INFO_INDEX = "tableIndex"; // 流量数据表的索引号，用于和 列表信息表关联
    private static final String LIST_INFO_TIME = "time"; // 显示的时间
    private static final String TABLE_LIST_INFO = "list_info"; // 数据库表名
    /**
     * Run on every open with "if not exists", so a file that lacks list_info gets it and an
     * existing table is left alone. tableIndex defaults to 0 and time to NULL.
     */
    private static final String CREATE_LIST_INFO = "create table if not exists "
        + TABLE_LIST_INFO + "("
        + LIST_INFO_INDEX + " int DEFAULT 0,"
        + LIST_INFO_TIME + " VERCHAR(30) DEFAULT NULL)";

    // 流量信息表
    private static final String HOUR_FLOW_PKGNAME = "pkgName";
    private static final String HOUR_FLOW_APPNAME = "appName";
    private static final String HOUR_FLOW_MIFIFLOW = "mifiFlow"; // 热点流量
    private static final String HOUR_FLOW_ONFLOW = "onScreenFlow"; // 亮屏流量
    private static final String HOUR_FLOW_OFFFLOW = "offScreenFlow"; // 黑屏流量
    /**
     * All flow tables share one column layout. Each is created on demand under a caller-chosen
     * name, built as head + name + body.
     */
    private static final String CREATE_HOUR_FLOW_HEAD = "create table if not exists ";
    /**
     * The package and app names are text. The three counters default to 0, so a row inserted
     * without counters reads back as zero traffic.
     */
    private static final String CREATE_HOUR_FLOW_BODY = "("
        + HOUR_FLOW_PKGNAME + " VERCHAR(125) DEFAULT NULL,"
        + HOUR_FLOW_APPNAME + " VERCHAR(50) DEFAULT NULL,"
        + HOUR_FLOW_MIFIFLOW + " bitint DEFAULT 0,"
        + HOUR_FLOW_ONFLOW + " bitint DEFAULT 0,"
        + HOUR_FLOW_OFFFLOW + " bitint DEFAULT 0)";

    // 基础配置信息
    private static final String DB_NAME = "hourFlow"; // 数据库文件名
    private static final int DB_VERSION = 1; // 存储用数据库版本号 不处理更新
    /**
     * Private so that instances come only from getInstance. Calling getWritableDatabase here makes
     * the framework run onCreate (for a new file) and onOpen now, which fills dbHandle before any
     * API call.
     */
    private HourFlowDb(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
        getWritableDatabase();
    }

    /**
     * Runs only when the database file is first made. It records db as the shared handle and
     * creates list_info; flow tables are not created here.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Log.d(TAG, CLASS_NAME+"onCreate enter");
        if (db == null)
        {
            Log.d(TAG, CLASS_NAME+"onCreate db null");
            db = this.getWritableDatabase();
        }
        dbHandle = db;
        // A failure to create list_info is only logged. Later list_info calls then fail inside
        // their own try blocks and return their default results.
        try {
            // 创建表 列表信息
            dbHandle.execSQL(CREATE_LIST_INFO);
        }
        catch (Exception e)
        {
            Log.e(TAG, CLASS_NAME+"onCreate error: "+e.toString());
        }
    }

    /**
     * DB_VERSION is 1 and nothing is migrated, so raising the version would leave every existing
     * table and row unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    /**
     * Runs on every open, including right after onCreate on a new file. dbHandle is refreshed to
     * the database just opened, and list_info is created again with "if not exists".
     */
    @Override
    public void onOpen(SQLiteDatabase db)
    {
        Log.d(TAG, CLASS_NAME+"onOpen enter");
        super.onOpen(db);
        if (db == null)
        {
            Log.d(TAG, CLASS_NAME+"onOpen db null");
            db = this.getWritableDatabase();
        }
        dbHandle = db;
        try {
            // 创建表 列表信息
            dbHandle.execSQL(CREATE_LIST_INFO);
        }
        catch (Exception e)
        {
            Log.e(TAG, CLASS_NAME+"onOpen error: "+e.toString());
        }
    }

    /********************************************** list_info APIs Begin **************************************************/
    /**
     * @brief insertListInfo
     * 插入1条列表记录（表list_info）
     * 线程安全，可在多个线程使用。
     * @param list
     *      用于插入的参数
     * @return
     *      是否插入成功
     */
    public synchronized boolean insertListInfo(ListInfo list)
    {
        // Starts as failure, so an exception thrown while building or inserting leaves the result
        // false.
        boolean result = false;
        if (dbHandle == null)
        {
            Log.d(TAG, CLASS_NAME+"insertListInfo dbHandle null");
            dbHandle = this.getWritableDatabase();
        }
        try {
            ContentValues values = new ContentValues();
            values.put(LIST_INFO_INDEX, list.tableIndex);
            values.put(LIST_INFO_TIME, list.time);
            // SQLiteDatabase.insert returns -1 on error instead of throwing. The table has no
            // unique constraint, so inserting the same tableIndex or time twice makes two rows.
            if (dbHandle.insert(TABLE_LIST_INFO, null, values) == -1)
            {
                result = false;
                Log.e(TAG, CLASS_NAME + "insertListInfo fail");
            }
            else
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, CLASS_NAME+"insertListInfo error: "+e.toString());
        }
        return result;
    }

    /**
     * @brief getListInfo
     * 获取list_info表的所有记录 按time从晚到早排列
     * 线程安全，可在多个线程使用。
     * @return
     *      list_info表的所有记录
     */
    public synchronized List<ListInfo> getListInfo()
    {
        Cursor cursor = null;
        ListInfo data;
        List<ListInfo> listData = new ArrayList<ListInfo>();
        if (dbHandle == null)
        {
            Log.d(TAG, CLASS_NAME+"getListInfo dbHandle null");
            dbHandle = this.getWritableDatabase();
        }
        try {
            // The sort is on the time text, so "latest first" holds only if the strings sort
            // lexically. A zero-padded hour gives '10' after '09', while an unpadded '9' would
            // sort after '10'.
            cursor = dbHandle.query(TABLE_LIST_INFO, null, null, null, null, null, LIST_INFO_TIME+" DESC"); // time降序
            if (cursor.moveToFirst()) {
                do {
                    // Columns are looked up by name for each row. If an exception occurs mid-loop,
                    // the rows added so far are still returned.
                    data = new ListInfo(cursor.getInt(cursor.getColumnIndex(LIST_INFO_INDEX)),
                        cursor.getString(cursor.getColumnIndex(LIST_INFO_TIME)));
                    listData.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e)
        {
            // 查询失败，也要关闭cursor来释放内存
            if (cursor != null)
                cursor.close();
            Log.e(TAG, CLASS_NAME+"getListInfo error: "+e.toString());
        }
        // Empty list when list_info has no rows or the query failed; never null.
        return listData;
    }

    /**
     * @brief delListInfoByIndex
     * 根据tableIndex 删除一条记录
     * 线程安全，可在多个线程使用。
     * @param tableIndex
     *     要删除的记录的tableIndex号码
     * @return
     *      是否删除成功
     */
    public synchronized boolean delListInfoByIndex(int tableIndex)
    {
        boolean result = false;
        if (dbHandle == null)
        {
            Log.d(TAG, CLASS_NAME+"delListInfoByIndex dbHandle null");
            dbHandle = this.getWritableDatabase();
        }
        try {
            // delete returns the number of rows removed, so 0 means no row had this index. Every
            // matching row is deleted, not just the first one.
            if (dbHandle.delete(TABLE_LIST_INFO, LIST_INFO_INDEX + "=?",
                    new String[]{tableIndex + ""}) == 0) {
                result = false;
                Log.e(TAG, CLASS_NAME + "delListInfoByIndex del fail");
            } else {
                result = true;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, CLASS_NAME+"delListInfoByIndex error: "+e.toString());
        }
        return result;
    }

    /**
     * @brief updateListInfoByIndex
     * 根据tableIndex 更新一条记录
     * 线程安全，可在多个线程使用。
     * @param list
     *      需要更新记录的数据。根据数据中的tableIndex来更新
     * @return
     *     是否更新成功
     */
    public synchronized boolean updateListInfoByIndex(ListInfo list)
    {
        // Starts as true, so only an exception makes the result false. An update that matched no
        // row still reports success.
        boolean result = true;
        if (dbHandle == null)
        {
            Log.d(TAG, CLASS_NAME+"updateListInfoByIndex dbHandle null");
            dbHandle = this.getWritableDatabase();
        }
        try {
            ContentValues values = new ContentValues();
            // The where clause uses the same tableIndex, so for matched rows the index stays as it
            // was and only time changes.
            values.put(LIST_INFO_INDEX, list.tableIndex);
            values.put(LIST_INFO_TIME, list.time);
            if (dbHandle.update(TABLE_LIST_INFO, values, LIST_INFO_INDEX + "=?",
                    new String[]{list.tableIndex + ""}) == -1)
            {
                Log.e(TAG, CLASS_NAME + "updateListInfoByIndex fail");
            }
        }
        catch (Exception e)
        {
            result = false;
            Log.e(TAG, CLASS_NAME+"updateListInfoByIndex error: "+e.toString());
        }
        return result;
    }

    /**
     * @brief isExistTableIndexInInfoList
     * 判断是否表list_info中是否存在该tableIndex
     * 线程安全，可在多个线程使用。
     * @param tableIndex
     *     在表list_info中查询该tableIndex是否存在
     * @return
     *     表list_info中是否存在
     */
    public synchronized boolean isExistTableIndexInInfoList(int tableIndex)
    {
        boolean result = false;
        Cursor cursor = null;
        if (dbHandle == null)
        {
            Log.d(TAG, CLASS_NAME+"isExistTableIndexInInfoList dbHandle null");
            dbHandle = this.getWritableDatabase();
        }
        try {
            // The index is bound as text; SQLite compares it against the integer column through
            // type affinity. Any count above zero means present, so duplicate rows still give
            // true.
            cursor = dbHandle.query(TABLE_LIST_INFO, null, LIST_INFO_INDEX+"=?",
                new String[]{tableIndex+""}, null, null, null);
            if ( (cursor != null)
                && (cursor.getCount() > 0) )
            {
                result = true;
            }
            cursor.close();
        }
        catch (Exception e)
        {
            // 查询失败，也要关闭cursor来释放内存
            Log.e(TAG, CLASS_NAME+"isExistTableIndexInInfoList error: "+e.toString());
        }
        if (cursor != null)
            cursor.close();
        return result;
    }

    /**
     * @brief getInfoListByTime
     * 表list_info中以time为索引查询一条记录 time不允许重复
     * 线程安全，可在多个线程使用。
     * @param time
     *     用于查询的time
     * @return
     *     表list_info中time查询后的记录
     */
    public synchronized ListInfo getInfoListByTime(String time)
    {
        ListInfo data = null;
        Cursor cursor = null;
        // Null or empty time returns null without opening or querying the database.
        if ( (time == null)
            || (time.equals("")) )
        {
            Log.d(TAG, CLASS_NAME+"getInfoListByTime time null");
            return data;
        }
        if (dbHandle == null)
        {
            Log.d(TAG, CLASS_NAME+"getInfoListByTime dbHandle null");
            dbHandle = this.getWritableDatabase();
        }
        try {
            cursor = dbHandle.query(TABLE_LIST_INFO, null, LIST_INFO_TIME+"=?", new String[]{time}, null, null, null);
            // The loop overwrites data on each row. If several rows share this time, the last row
            // the cursor yields is returned, and no match leaves null.
            if (cursor.moveToFirst()) {
                do {
                    data = new ListInfo(cursor.getInt(cursor.getColumnIndex(LIST_INFO_INDEX)),
                        cursor.getString(cursor.getColumnIndex(LIST_INFO_TIME)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e)
        {
            // 查询失败，也要关闭cursor来释放内存
            if (cursor != null)
                cursor.close();
            Log.e(TAG, CLASS_NAME+"getInfoListByTime error: "+e.toString());
        }
        return data;
    }

    /**
     * @brief isExistTimeInInfoList
     * 判断表list_info是否存在该time
     * 线程安全，可在多个线程使用。
     * @param time
     *     判断该time是否存在
     * @return
     *     表list_info中是否存在该time
     */
    public synchronized boolean isExistTimeInInfoList(String time)
    {
        boolean result = false;
        Cursor cursor = null;
        // Null or empty time answers false without a query.
        if ( (time == null)
            || (time.equals("")) )
        {
            Log.d(TAG, CLASS_NAME+"isExistTimeInInfoList time null");
            return result;
        }
        if (dbHandle == null)
        {
            Log.d(TAG, CLASS_NAME+"isExistTimeInInfoList dbHandle null");
            dbHandle = this.getWritableDatabase();
        }
        try {
            // Exact text match on time; any count above zero means present.
            cursor = dbHandle.query(TABLE_LIST_INFO, null, LIST_INFO_TIME+"=?",
                    new String[]{time}, null, null, null);
            if ( (cursor != null)
                && (cursor.getCount() > 0) )
            {
                result = true;
            }
            cursor.close();
        }
        catch (Exception e)
        {
            // 查询失败，也要关闭cursor来释放内存
            Log.e(TAG, CLASS_NAME+"isExistTimeInInfoList error: "+e.toString());
        }
        if (cursor != null)
            cursor.close();

        return result;
    }

    /**
     * @brief delListInfoByTime
     * 根据time查找后删除1条记录 time不允许重复
     * 线程安全，可在多个线程使用。
     * @param time
     *     用于查询删除的time
     * @return
     *     是否删除成功
     */
    public synchronized boolean delListInfoByTime(String time)
    {
        boolean result = false;
        // Null or empty time returns false before any database work.
        if ( (time == null)
                || (time.equals("")) )
        {
            Log.d(TAG, CLASS_NAME+"delListInfoByTime time null");
            return result;
        }
        if (dbHandle == null)
        {
            Log.d(TAG, CLASS_NAME+"delListInfoByTime dbHandle null");
            dbHandle = this.getWritableDatabase();
        }
        try {
            // Every row with this time is removed. A return of 0 means none matched and gives
            // false.
            if (dbHandle.delete(TABLE_LIST_INFO, LIST_INFO_TIME+"=?", new String[]{time}) == 0)
            {
                Log.e(TAG, CLASS_NAME + "delListInfoByTime del fail");
            }
            else
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, CLASS_NAME+"delListInfoByTime error: "+e.toString());
        }

        return result;
    }

    /**
     * @brief updateListInfoByTime
     * 根据time更新1条记录 time不允许重复
     * 线程安全，可在多个线程使用。
     * @param list
     *      需要更新的数据。根据time来更新记录
     * @return
     *      是否更新成功
     */
    public synchronized boolean updateListInfoByTime(ListInfo list)
    {
        // As with the index-based update, the result is true unless an exception occurs, even when
        // no row matched.
        boolean result = true;
        if (dbHandle == null)
        {
            Log.d(TAG, CLASS_NAME+"updateListInfoByTime dbHandle null");
            dbHandle = this.getWritableDatabase();
        }
        try {
            ContentValues values = new ContentValues();
            values.put(LIST_INFO_INDEX, list.tableIndex);
            values.put(LIST_INFO_TIME, list.time);
            // The time in the where clause equals the new time, so this only ever changes
            // tableIndex on the matched rows.
            if (dbHandle.update(TABLE_LIST_INFO, values, LIST_INFO_TIME + "=?",
                    new String[]{list.time}) == -1) {
                Log.e(TAG, CLASS_NAME + "updateListInfoByTime fail");
            }
        }
        catch (Exception e)
        {
            result = false;
            Log.e(TAG, CLASS_NAME+"updateListInfoByTime error: "+e.toString());
        }
        return result;
    }

    /********************************************** list_info APIs End **************************************************/



    /********************************************** hour_flow_table APIs Begin **************************************************/

    /**
     * @brief createHourFlowTable
     * 创建流量表 初始化表中内容为空
     * 线程安全，可在多个线程使用。
     * @param tableName
     *     要创建表的表名
     */
    public synchronized void createHourFlowTable(String tableName)
    {
        // Null or empty names are ignored, since the name is concatenated straight into the
        // statement.
        if ( (tableName == null)
                || (tableName.equals("")) )
        {
            Log.d(TAG, CLASS_NAME+"createHourFlowTable name null");
            return;
        }
        if (dbHandle == null)
        {
            Log.d(TAG, CLASS_NAME+"createHourFlowTable dbHandle null");
            dbHandle = this.getWritableDatabase();
        }
        try {
            // Because of "if not exists", calling this again for an existing table keeps its rows.
            // Only a new table starts empty.
            dbHandle.execSQL(CREATE_HOUR_FLOW_HEAD + tableName + CREATE_HOUR_FLOW_BODY);
        }
        catch (Exception e)
        {
            Log.e(TAG, CLASS_NAME+"createHourFlowTable error: "+e.toString());
        }
    }

    /**
     * @brief delHourFlowTable
     * 删除该流量统计表
     * 线程安全，可在多个线程使用。
     * @param tableName
     *     要删除表的表名
     */
    public synchronized void delHourFlowTable(String tableName)
    {
        // Null or empty names return at once, with no database work.
        if ( (tableName == null)
                || (tableName.equals("")) )
        {
            Log.d(TAG, CLASS_NAME+"delHourFlowTable name null");
            return;
        }
        if (dbHandle == null)
        {
            Log.d(TAG, CLASS_NAME+"delHourFlowTable dbHandle null");
            dbHandle = this.getWritableDatabase();
        }
        try {
            // There is no "if exists", so dropping a missing table raises an SQL error. The catch
            // below logs and ignores it.
            dbHandle.execSQL(DEL_TABLE_HEAD + tableName);
        }
        catch (Exception e)
        {
            Log.e(TAG, CLASS_NAME+"delHourFlowTable error: "+e.toString());
        }

    }

    /**
     * @brief getAllHourFlowTableName
     * 获取所有的流量统计表的表名
     * 线程安全，可在多个线程使用。
     * @param keyword
     *     用于筛选出以此前缀开头的表名
     * @return
     *     流量统计表的名称列表
     */
    public synchronized List<String> getAllHourFlowTableName(String keyword)
    {
        Cursor cursor = null;
        List<String> tableNameList = new ArrayList<String>();
        String name;
        if (dbHandle == null)
        {
            Log.d(TAG, CLASS_NAME+"getAllHourFlowTable dbHandle null");
            dbHandle = this.getWritableDatabase();
        }
        try{
            // The query selects only the name column, so each row's value is at index 0.
            cursor = dbHandle.rawQuery(GET_ALL_TABLE_NAME, null);
            if (cursor.moveToFirst()) {
                do {
                    name = cursor.getString(0);
                    // Prefix filter. For example, keyword "flow_" keeps "flow_3" but drops
                    // "list_info". If keyword is null, the exception is caught and the names
                    // gathered so far are returned.
                    if (name.startsWith(keyword))
                    {
                        tableNameList.add(name);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e)
        {
            // 查询失败 也关闭cursor释放内存
            Log.e(TAG, CLASS_NAME+"getAllHourFlowTable error: "+e.toString());
            if (cursor != null)
                cursor.close();
        }
        return tableNameList;
    }

    /**
     * @brief isExistHourFlowTableByName
     * 判断该表名是否存在
     * 线程安全，可在多个线程使用。
     * @param tableName
     *     用于查询的表名
     * @return
     *     是否存在该表名
     */
    public synchronized boolean isExistHourFlowTableByName(String tableName)
    {
        boolean result = false;
        Cursor cursor = null;
        if (dbHandle == null)
        {
            Log.d(TAG, CLASS_NAME+"isExistHourFlowTableByName dbHandle null");
            dbHandle = this.getWritableDatabase();
        }
        try {
            // The name is bound as a parameter to the sqlite_master lookup, so only an exact name
            // match counts.
            cursor = dbHandle.rawQuery(FIND_TABLE_NAME_HEAD + "?", new String[]{tableName});
            if ( (cursor != null)
                && (cursor.getCount() > 0) )
            {
                result = true;
            }
            cursor.close();
        }
        catch (Exception e)
        {
            // 查询失败 也关闭cursor释放内存
            Log.e(TAG, CLASS_NAME+"isExistHourFlowTableByName error: "+e.toString());
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * @brief getHourFlowInfo
     * 获取流量信息表的所有记录
     * 线程安全，可在多个线程使用。
     * @param tableName
     *     表名
     * @return
     *     流量信息表的所有记录
     */
    public synchronized List<HourFlowInfo> getHourFlowInfo(String tableName)
    {
        Cursor cursor = null;
        HourFlowInfo data;
        List<HourFlowInfo> listData = new ArrayList<HourFlowInfo>();
        // Null or empty table names return an empty list without a query.
        if ( (tableName == null)
                || (tableName.equals("")) )
        {
            Log.d(TAG, CLASS_NAME+"getHourFlowInfo tableName null");
            return listData;
        }
        if (dbHandle == null)
        {
            Log.d(TAG, CLASS_NAME+"getHourFlowInfo dbHandle null");
            dbHandle = this.getWritableDatabase();
        }
        try {
            // Every row is read in storage order; no sorting is applied.
            cursor = dbHandle.query(tableName, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    data = new HourFlowInfo(cursor.getString(cursor.getColumnIndex(HOUR_FLOW_PKGNAME)),
                        cursor.getString(cursor.getColumnIndex(HOUR_FLOW_APPNAME)),
                        cursor.getLong(cursor.getColumnIndex(HOUR_FLOW_MIFIFLOW)),
                        cursor.getLong(cursor.getColumnIndex(HOUR_FLOW_ONFLOW)),
                        cursor.getLong(cursor.getColumnIndex(HOUR_FLOW_OFFFLOW)));
                    listData.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e)
        {
            // 查询失败 也关闭cursor释放内存
            if (cursor != null)
                cursor.close();
            Log.e(TAG, CLASS_NAME+"getHourFlowInfo error: "+e.toString());
        }

        return listData;
    }

    /**
     * @brief getHourFlowNotZero
     * 获取流量信息表中亮屏或黑屏流量大于0的记录
     * 线程安全，可在多个线程使用。
     * @param tableName
     *     表名
     * @return
     *     符合条件的记录
     */
    public synchronized List<HourFlowInfo> getHourFlowNotZero(String tableName)
    {
        Cursor cursor = null;
        HourFlowInfo data;
        List<HourFlowInfo> listData = new ArrayList<HourFlowInfo>();
        if ( (tableName == null)
            || (tableName.equals("")) )
        {
            Log.d(TAG, CLASS_NAME+"getHourFlowNotZero tableName null");
            return listData;
        }
        if (dbHandle == null)
        {
            Log.d(TAG, CLASS_NAME+"getHourFlowNotZero dbHandle null");
            dbHandle = this.getWritableDatabase();
        }
        try {
            // Keeps rows where screen-on or screen-off traffic is positive. Hotspot traffic alone
            // does not qualify: mifi 500, on 0, off 0 is skipped, while mifi 0, on 1, off 0 is
            // returned.
            cursor = dbHandle.query(tableName, null, HOUR_FLOW_ONFLOW+">0 OR "+HOUR_FLOW_OFFFLOW+">0", null, null, null, null);
            if (cursor.moveToFirst())
            {
                do {
                    data = new HourFlowInfo(cursor.getString(cursor.getColumnIndex(HOUR_FLOW_PKGNAME)),
                        cursor.getString(cursor.getColumnIndex(HOUR_FLOW_APPNAME)),
                        cursor.getLong(cursor.getColumnIndex(HOUR_FLOW_MIFIFLOW)),
                        cursor.getLong(cursor.getColumnIndex(HOUR_FLOW_ONFLOW)),
                        cursor.getLong(cursor.getColumnIndex(HOUR_FLOW_OFFFLOW)));
                    listData.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e)
        {
            // 查询失败 也关闭cursor释放内存
            if (cursor != null)
                cursor.close();
            Log.e(TAG, CLASS_NAME+"getHourFlowNotZero error: "+e.toString());
        }
        return listData;
    }

    /**
     * @brief replaceHourFlowInfo
     * 替换插入流量记录表的多条记录
     * 线程安全，可在多个线程使用。
     * @param tableHandle
     *      表名
     * @param listData
     *      需要替换插入的数据
     * @return
     *     是否替换插入成功
     */
    public synchronized boolean replaceHourFlowInfo(String tableHandle, List<HourFlowInfo> listData)
    {
        boolean result = false;
        // A null or empty table name, a null list or an empty list each return false before any
        // database work.
        if ( (tableHandle == null)
                || (tableHandle.equals("")) )
        {
            Log.d(TAG, CLASS_NAME+"replaceHourFlowInfo input param error");
            return result;
        }
        if (listData == null)
        {
            Log.d(TAG, CLASS_NAME+"replaceHourFlowInfo input param error");
            return result;
        }
        if (listData.size() == 0)
        {
            Log.d(TAG, CLASS_NAME+"replaceHourFlowInfo input param error");
            return result;
        }

        if (dbHandle == null)
        {
            Log.d(TAG, CLASS_NAME+"replaceHourFlowInfo dbHandle null");
            dbHandle = this.getWritableDatabase();
        }
        try {
            Cursor cursor;
            // Each item is an upsert keyed by pkgName. A lookup query decides between insert and
            // update, and items are written one by one with no surrounding transaction, so items
            // written before an exception stay in the table.
            for (int i = 0; i < listData.size(); i++)
            {
                ContentValues values = new ContentValues();
                values.put(HOUR_FLOW_PKGNAME, listData.get(i).pkgName);
                values.put(HOUR_FLOW_APPNAME, listData.get(i).appName);
                values.put(HOUR_FLOW_MIFIFLOW, listData.get(i).mifiFlow);
                values.put(HOUR_FLOW_ONFLOW, listData.get(i).onScreenFlow);
                values.put(HOUR_FLOW_OFFFLOW, listData.get(i).offScreenFlow);

                cursor = dbHandle.query(tableHandle, null, HOUR_FLOW_PKGNAME+"=?", new String[]{listData.get(i).pkgName},
                        null, null, null);
                // No row with this package yet, so a new row is inserted with all five columns.
                if ((cursor == null) || (cursor.getCount() <= 0)) // 无此记录 插入
                {
                    if (dbHandle.insert(tableHandle, null, values) == -1)
                    {
                        Log.e(TAG, CLASS_NAME+"replaceHourFlowInfo insert fail");
                    }
                }
                else // 有此记录 更新
                {
                    // update overwrites all five columns rather than adding to them. For example,
                    // an existing row with onScreenFlow 300 and an item with 50 ends at 50.
                    if (dbHandle.update(tableHandle, values, HOUR_FLOW_PKGNAME + "=?",
                            new String[]{listData.get(i).pkgName}) == -1)
                    {
                        Log.e(TAG, CLASS_NAME+"replaceHourFlowInfo fail");
                    }
                }
                if (cursor != null)
                    cursor.close();
            }
            // Set once the loop finishes, even if some insert or update calls only logged a
            // failure.
            result = true;
        }
        catch (Exception e)
        {
            Log.e(TAG, CLASS_NAME+"replaceHourFlowInfo" + e.toString());
        }

        return result;
    }

}
/********************************************** hour_flow_table APIs End **************************************************/
