/*
 * Stores per-app hotspot and system traffic counters in a local SQLite database, flux.db, and
 * keeps a second table of apps with the time each was ignored. A single instance is built on
 * demand from the application context. Its constructor opens the database, which makes Android
 * call onCreate or onUpgrade and then onOpen, and each of those saves the open SQLiteDatabase in
 * fluxDbHandle. Every public data method is synchronized on that one instance and works through
 * fluxDbHandle. When the handle was never set, a method logs, does nothing and returns false, -1
 * or null.
 */
package com.rallevia.wifihotspot2.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rallevia.wifihotspot2.AppExManager.ApplicationHojy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FluxDb extends SQLiteOpenHelper {
    private static final String TAG = "FluxDb";

	public static final String FLUX_DB_NAME = "flux.db";
    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes onUpgrade run for older files,
     * so each new column needs both an ALTER step there and an entry in CREATE_TABLE_STATISTICS
     * for fresh installs.
     */
    public static final int FLUX_DB_VERSION = 4;
	
	public static final String TABLE_STATISTICS_NAME = "flux_statistics";
	
	public static final String TABLE_STATISTICS_APP_UID = "app_uid";
	
	public static final String TABLE_STATISTICS_PKG_NAME = "package_name";
	
	public static final String TABLE_STATISTICS_APP_NAME = "app_name";
	
	public static final String TABLE_STATISTICS_MIFI_FLUX = "mifi_flux";
	
	public static final String TABLE_STATISTICS_SYS_FLUX = "sys_flux";
	
	public static final String TABLE_STATISTICS_TODAY_MIFI_FLUX = "today_mifi_flux";
	
	public static final String TABLE_STATISTICS_YESTERDAY_MIFI_FLUX = "yesterday_mifi_flux";
	
	public static final String TABLE_STATISTICS_APP_LEVEL = "level";
	
	public static final String TABLE_IGRONEAPP_NAME = "igroneapp";
	
	public static final String TABLE_IGRONEAPP_TIME = "igrono_time";

	/**
	 * SQLite accepts any type name and picks affinity from its text, so "bitint" columns get
	 * INTEGER affinity (the name contains "INT") and "VERCHAR" columns get TEXT affinity (it
	 * contains "CHAR"); the length limits are not enforced. The table has no key or unique
	 * constraint, so the same app can occupy several rows.
	 */
	public static final String CREATE_TABLE_STATISTICS = "create table if not exists " 
			+ TABLE_STATISTICS_NAME + "(" 
			+ TABLE_STATISTICS_APP_UID + " int DEFAULT 0," //uid
			+ TABLE_STATISTICS_PKG_NAME + " VERCHAR(125) DEFAULT NULL," //包名
			+ TABLE_STATISTICS_APP_NAME + " VERCHAR(50) DEFAULT NULL," //应用名
			+ TABLE_STATISTICS_MIFI_FLUX + " bitint DEFAULT 0," //热点流量
			+ TABLE_STATISTICS_SYS_FLUX + " bitint DEFAULT 0," //系统流量
			+ TABLE_STATISTICS_TODAY_MIFI_FLUX + " bitint DEFAULT 0," //当天热点流量
			+ TABLE_STATISTICS_YESTERDAY_MIFI_FLUX + " bitint DEFAULT 0," //昨日热点流量
			+ TABLE_STATISTICS_APP_LEVEL + " int DEFAULT 0" //消耗等级
			+ ")";//流量情况表
	
	/**
	 * Same columns as the statistics table minus the today and yesterday counters, plus a text
	 * column for the ignore time.
	 */
	public static final String CREATE_TABLE_IGRONEAPP = "create table if not exists " 
			+ TABLE_IGRONEAPP_NAME + "(" 
			+ TABLE_STATISTICS_APP_UID + " int DEFAULT 0," //uid
			+ TABLE_STATISTICS_PKG_NAME + " VERCHAR(125) DEFAULT NULL," //包名
			+ TABLE_STATISTICS_APP_NAME + " VERCHAR(50) DEFAULT NULL," //应用名
			+ TABLE_STATISTICS_MIFI_FLUX + " bitint DEFAULT 0," //热点流量
			+ TABLE_STATISTICS_SYS_FLUX + " bitint DEFAULT 0," //系统流量
			+ TABLE_STATISTICS_APP_LEVEL + " int DEFAULT 0," //消耗等级
			+ TABLE_IGRONEAPP_TIME + " VERCHAR(50) DEFAULT NULL)";//忽略时的时间
	        
	/**
	 * Each ALTER adds one column, with the same default a fresh table would have, so old rows read
	 * as 0 for the new counter.
	 */
	public static final String ONUPGRADE_1_2 = "ALTER TABLE " 
	        + TABLE_STATISTICS_NAME + " ADD " + TABLE_STATISTICS_TODAY_MIFI_FLUX + " bitint DEFAULT 0;";
	//增加当天的热点流量
	public static final String ADD_YESTERDAY_FLUX_ITEM = "ALTER TABLE " 
	        + TABLE_STATISTICS_NAME + " ADD " + TABLE_STATISTICS_YESTERDAY_MIFI_FLUX + " bitint DEFAULT 0;";
	//增加昨天的热点流量
	public static final String ADD_APP_LEVEL_ITEM = "ALTER TABLE " 
	        + TABLE_STATISTICS_NAME + " ADD " + TABLE_STATISTICS_APP_LEVEL + " int DEFAULT 0;";
	//增加应用流量耗损等级
	private static final Context context = ApplicationHojy.getAppContext();
	
	/**
	 * Set by onCreate, onUpgrade and onOpen; every data method checks it rather than calling
	 * getWritableDatabase again.
	 */
	private SQLiteDatabase fluxDbHandle = null;
	
	/**
	 * Lazily built singleton; openFluxDb is the only place that assigns it.
	 */
	private static FluxDb fluxDb = null;
	
	private FluxDb(Context context) {
		super(context, FLUX_DB_NAME, null, FLUX_DB_VERSION);
		// Opening here forces creation, upgrade and onOpen to run at once, so fluxDbHandle is
		// already set when openFluxDb returns the instance.
		getWritableDatabase();
	}

	/**
	 * Class-level lock ensures two threads cannot build two helpers. Because the context is a
	 * static final captured when the class loads, a null application context at that moment makes
	 * this return null for every later call.
	 */
	public synchronized static FluxDb openFluxDb() {
		if ((fluxDb == null) && context != null) {
			fluxDb = new FluxDb(context);
		}
		return fluxDb;
	}
	
	/**
	 * Only checks whether the database file is on disk; it neither opens nor creates it, so it can
	 * be called before openFluxDb to tell a first run from a later one.
	 */
	public synchronized static boolean isExistDb() {
	    boolean isExist;
	    
        if (context == null) {
            isExist = false;
        } else {
            File dbFile = context.getDatabasePath(FLUX_DB_NAME);
            isExist = dbFile.exists();
        }
        
        return isExist;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Called only for a brand-new file, and builds just the statistics table with all current
		// columns; the ignore table comes from onOpen, which Android runs right after. A failed
		// CREATE is logged and swallowed, so the open still succeeds with a missing table.
		if (db != null) {
			fluxDbHandle = db;
			
			try {
				fluxDbHandle.execSQL(CREATE_TABLE_STATISTICS);
			} catch (Exception e) {
				Log.e(TAG, "onCreate create table fail");
			}
		}
		
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
	    // Unlike onCreate, the CREATE here is not wrapped in try, so a failure propagates out of
	    // getWritableDatabase and the constructor.
	    super.onOpen(db);
	    
	    fluxDbHandle = db;
	    // made on every open, so databases created before this table get it too
	    db.execSQL(CREATE_TABLE_IGRONEAPP);
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
        // The three checks are cumulative, not exclusive: a version 1 file gets all three ALTERs
        // in order, a version 3 file only the level column. Each step catches its own error, so a
        // column that already exists makes that ALTER throw and be logged while the later steps
        // still run.
        if (oldVersion < 2) {
            Log.e(TAG, "upgrade:Ver." + oldVersion + " to Ver." + newVersion);
            try {
                db.execSQL(ONUPGRADE_1_2);
                fluxDbHandle = db;
            } catch (Exception e) {
                Log.e(TAG, "onCreate create table fail");
                e.printStackTrace();
            }
        }
        if (oldVersion < 3) {
            try {
                db.execSQL(ADD_YESTERDAY_FLUX_ITEM);
                fluxDbHandle = db;
            } catch (Exception e) {
                Log.e(TAG, "onCreate create ADD_YESTERDAY_FLUX_ITEM fail");
                e.printStackTrace();
            }
        }
        if (oldVersion < 4) {
            try {
                db.execSQL(ADD_APP_LEVEL_ITEM);
            } catch (Exception e) {
                Log.e(TAG, "onCreate create add applevel item fail");
            }
        }
    }
	
	/**
	 * Synchronized so the database cannot be closed halfway through one of the synchronized data
	 * methods.
	 */
	public synchronized void close() {
		super.close();
	}
	
    /**
     * Inserts one new row per item, always, so calling this for an app already in the table adds a
     * duplicate. An empty list inserts nothing and returns true.
     */
    public synchronized boolean addStatisticsTableData(List<StatisticsItem> listData) {
        
        boolean bReturn = true;
        
        if ((fluxDbHandle == null) || (listData == null)) {
            bReturn = false;
            Log.e(TAG, "addStatisticsTableData fluxDbHandle null");
        } else {
            int i;
            ContentValues contentValues;
            
            try {
                for (i = 0; i < listData.size(); i++) {
                    contentValues = new ContentValues();
                    
                    // Values of -1 or below (or -1 exactly for level) and null strings act as "not
                    // set": the column is left out, so its DEFAULT applies. An item with
                    // mifiFluxUsed of -5 is stored with mifi_flux 0.
                    if (listData.get(i).appUid >= 0)
                        contentValues.put(TABLE_STATISTICS_APP_UID, listData.get(i).appUid);
                    if (listData.get(i).packageName != null)
                        contentValues.put(TABLE_STATISTICS_PKG_NAME, listData.get(i).packageName);
                    if (listData.get(i).appName != null)
                        contentValues.put(TABLE_STATISTICS_APP_NAME, listData.get(i).appName);
                    if (listData.get(i).mifiFluxUsed >= 0)
                        contentValues.put(TABLE_STATISTICS_MIFI_FLUX, listData.get(i).mifiFluxUsed);
                    if (listData.get(i).sysFluxUsed >= 0)
                        contentValues.put(TABLE_STATISTICS_SYS_FLUX, listData.get(i).sysFluxUsed);
                    if (listData.get(i).todaysMifiFluxUsed >= 0)
                        contentValues.put(TABLE_STATISTICS_TODAY_MIFI_FLUX, listData.get(i).todaysMifiFluxUsed);
                    if (listData.get(i).yesterdayMifiFluxUsed >= 0)
                        contentValues.put(TABLE_STATISTICS_YESTERDAY_MIFI_FLUX, listData.get(i).yesterdayMifiFluxUsed);
                    if (listData.get(i).applevel != -1)
                        contentValues.put(TABLE_STATISTICS_APP_LEVEL, listData.get(i).applevel);
                    
                    // A failed row is only logged; the remaining rows are still inserted
                    if (fluxDbHandle.insert(TABLE_STATISTICS_NAME, null, contentValues) == -1) {
                        Log.e(TAG, "addStatisticsTableData fail " + i);
                    }
                }
            } catch (Exception e) {
                // Only an exception yields false, and it stops the loop, so rows before the
                // failing item stay inserted while later ones are skipped.
                bReturn = false;
                e.printStackTrace();
                Log.e(TAG, "addStatisticsTableData" + e.toString());
            }
        }
        return bReturn;
    }

	/**
	 * Same field rules as the list form, but here an insert that returns -1 is reported as false.
	 */
	public synchronized boolean addStatisticsTableData(StatisticsItem data) {
		
		boolean bReturn = true;
		
		if ((fluxDbHandle == null) || (data == null)) {
			bReturn = false;
            Log.e(TAG, "addStatisticsTableData fluxDbHandle null");
		} else {
            Log.i(TAG, "addStatisticsTableData List");
			ContentValues contentValues;
			try {
				contentValues = new ContentValues();
				
				if (data.appUid >= 0)
				    contentValues.put(TABLE_STATISTICS_APP_UID, data.appUid);
				if (data.packageName != null)
				    contentValues.put(TABLE_STATISTICS_PKG_NAME, data.packageName);
				if (data.appName != null)
                    contentValues.put(TABLE_STATISTICS_APP_NAME, data.appName);
				if (data.mifiFluxUsed >= 0)
					contentValues.put(TABLE_STATISTICS_MIFI_FLUX, data.mifiFluxUsed);
				if (data.sysFluxUsed >= 0)
				    contentValues.put(TABLE_STATISTICS_SYS_FLUX, data.sysFluxUsed);
				if (data.todaysMifiFluxUsed >= 0)
				    contentValues.put(TABLE_STATISTICS_TODAY_MIFI_FLUX, data.todaysMifiFluxUsed);
				if (data.yesterdayMifiFluxUsed >= 0)
				    contentValues.put(TABLE_STATISTICS_YESTERDAY_MIFI_FLUX, data.yesterdayMifiFluxUsed);
				if (data.applevel != -1)
                    contentValues.put(TABLE_STATISTICS_APP_LEVEL, data.applevel);
				
				if (fluxDbHandle.insert(TABLE_STATISTICS_NAME, null, contentValues) == -1) {
	                bReturn = false;
	                Log.e(TAG, "addStatisticsTableData fail");
				}
			} catch (Exception e) {
				bReturn = false;
				e.printStackTrace();
				Log.e(TAG, "addStatisticsTableData" + e.toString());
			}
		}
		return bReturn;
	}
	
	/**
	 * Writes to the ignore table, not the statistics table; the today and yesterday counters of
	 * the item are not stored because that table has no such columns. The time string is stored as
	 * given, with no format check.
	 */
	public synchronized boolean addIgnoreTableData(StatisticsItem data,String timeString) {
		
		boolean bReturn = true;
		
		if ((fluxDbHandle == null) || (data == null)) {
			bReturn = false;
            Log.e(TAG, "addStatisticsTableData fluxDbHandle null");
		} else {
            Log.i(TAG, "addStatisticsTableData data");
			ContentValues contentValues;
			try {
				contentValues = new ContentValues();
				
				if (data.appUid >= 0)
				    contentValues.put(TABLE_STATISTICS_APP_UID, data.appUid);
				if (data.packageName != null)
				    contentValues.put(TABLE_STATISTICS_PKG_NAME, data.packageName);
				if (data.appName != null)
                    contentValues.put(TABLE_STATISTICS_APP_NAME, data.appName);
				if (data.mifiFluxUsed >= 0)
					contentValues.put(TABLE_STATISTICS_MIFI_FLUX, data.mifiFluxUsed);
				if (data.sysFluxUsed >= 0)
				    contentValues.put(TABLE_STATISTICS_SYS_FLUX, data.sysFluxUsed);
				if (data.applevel != -1)
                    contentValues.put(TABLE_STATISTICS_APP_LEVEL, data.applevel);
				// A null time leaves the column at its NULL default.
				if (timeString != null)
					contentValues.put(TABLE_IGRONEAPP_TIME, timeString);
				
				if (fluxDbHandle.insert(TABLE_IGRONEAPP_NAME, null, contentValues) == -1) {
	                bReturn = false;
	                Log.e(TAG, "addStatisticsTableData fail");
				}
			} catch (Exception e) {
				bReturn = false;
				e.printStackTrace();
				Log.e(TAG, "addStatisticsTableData" + e.toString());
			}
		}
		return bReturn;
	}
	
	/**
	 * Updates rows matched by app_uid and never inserts, so an item whose uid has no row changes
	 * nothing and goes unreported. The uid in the WHERE is taken as-is even when negative, though
	 * a negative uid is left out of the values written.
	 */
	public synchronized boolean updateStatisticsTableByUid(List<StatisticsItem> listData) {
		
		boolean bReturn = true;
		
		if ((fluxDbHandle == null) || (listData == null)) {
			bReturn = false;
            Log.e(TAG, "updateStatisticsTableByUid fluxDbHandle null");
		} else {
		    Log.i(TAG, "updateStatisticsTableByUid List");
			ContentValues contentValues;
			try {
				for (int i = 0; i < listData.size(); i++) {
		            contentValues = new ContentValues();
		            
                    if (listData.get(i).appUid >= 0)
                        contentValues.put(TABLE_STATISTICS_APP_UID, listData.get(i).appUid);
                    if (listData.get(i).packageName != null)
                        contentValues.put(TABLE_STATISTICS_PKG_NAME, listData.get(i).packageName);
                    if (listData.get(i).appName != null)
                        contentValues.put(TABLE_STATISTICS_APP_NAME, listData.get(i).appName);
                    if (listData.get(i).mifiFluxUsed >= 0)
                        contentValues.put(TABLE_STATISTICS_MIFI_FLUX, listData.get(i).mifiFluxUsed);
                    if (listData.get(i).sysFluxUsed >= 0)
                        contentValues.put(TABLE_STATISTICS_SYS_FLUX, listData.get(i).sysFluxUsed);
                    if (listData.get(i).todaysMifiFluxUsed >= 0)
                        contentValues.put(TABLE_STATISTICS_TODAY_MIFI_FLUX, listData.get(i).todaysMifiFluxUsed);
                    if (listData.get(i).yesterdayMifiFluxUsed >= 0)
                        contentValues.put(TABLE_STATISTICS_YESTERDAY_MIFI_FLUX, listData.get(i).yesterdayMifiFluxUsed);
                    if (listData.get(i).applevel != -1)
                        contentValues.put(TABLE_STATISTICS_APP_LEVEL, listData.get(i).applevel);
                    
		            // update returns the number of rows changed, so every row sharing the uid
		            // receives the same values.
		            if (fluxDbHandle.update(TABLE_STATISTICS_NAME, 
		                                    contentValues,
                                            TABLE_STATISTICS_APP_UID + "=?",
                                            new String[]{Integer.toString(listData.get(i).appUid)}) == -1) {
		                Log.e(TAG, "updateStatisticsTableByUid fail " + i);
		            }
                }
			} catch (Exception e) {
				bReturn = false;
				e.printStackTrace();
				Log.e(TAG, "updateStatisticsTableByUid" + e.toString());
			}
		}
		return bReturn;
	}
	
	/**
	 * Upsert keyed by package name: a query counts the existing rows, then either all rows with
	 * that name are updated or one new row is inserted. Two rows for the same package are both
	 * overwritten with identical values. A null packageName becomes a null bind argument, which
	 * Android rejects with an exception, so the loop stops and false is returned.
	 */
	public synchronized boolean updateStatisticsTableByPkgName(List<StatisticsItem> listData) {
		
		boolean bReturn = true;
		
		if ((fluxDbHandle == null) || (listData == null)) {
			bReturn = false;
            Log.e(TAG, "updateStatisticsTableByPkgName fluxDbHandle null");
		} else {
			ContentValues contentValues;
			try {
				for (int i = 0; i < listData.size(); i++) {
		            contentValues = new ContentValues();
                    if (listData.get(i).appUid >= 0)
                        contentValues.put(TABLE_STATISTICS_APP_UID, listData.get(i).appUid);
                    if (listData.get(i).packageName != null)
                        contentValues.put(TABLE_STATISTICS_PKG_NAME, listData.get(i).packageName);
                    if (listData.get(i).appName != null)
                        contentValues.put(TABLE_STATISTICS_APP_NAME, listData.get(i).appName);
                    if (listData.get(i).mifiFluxUsed >= 0)
                        contentValues.put(TABLE_STATISTICS_MIFI_FLUX, listData.get(i).mifiFluxUsed);
                    if (listData.get(i).sysFluxUsed >= 0)
                        contentValues.put(TABLE_STATISTICS_SYS_FLUX, listData.get(i).sysFluxUsed);
                    if (listData.get(i).todaysMifiFluxUsed >= 0)
                        contentValues.put(TABLE_STATISTICS_TODAY_MIFI_FLUX, listData.get(i).todaysMifiFluxUsed);
                    if (listData.get(i).yesterdayMifiFluxUsed >= 0)
                        contentValues.put(TABLE_STATISTICS_YESTERDAY_MIFI_FLUX, listData.get(i).yesterdayMifiFluxUsed);
                    if (listData.get(i).applevel != -1)
                        contentValues.put(TABLE_STATISTICS_APP_LEVEL, listData.get(i).applevel);
                    
                    // Update the existing row for this package, or insert a new one
                    Cursor c = fluxDbHandle.query(TABLE_STATISTICS_NAME, null, 
                            TABLE_STATISTICS_PKG_NAME + "=?",
                            new String[]{listData.get(i).packageName},
                            null, null, null);
                    // The cursor is only used for its row count and is closed after the branch,
                    // before the next item is examined.
                    if (c != null && c.getCount() > 0) {
                        if (fluxDbHandle.update(TABLE_STATISTICS_NAME, 
                                                contentValues,
                                                TABLE_STATISTICS_PKG_NAME + "=?",
                                                new String[]{listData.get(i).packageName}) == -1) {
                            Log.e(TAG, "updateStatisticsTableByPkgName fail");
                        }
                    } else {
                        if (fluxDbHandle.insert(TABLE_STATISTICS_NAME, null, contentValues) == -1) {
                            Log.e(TAG, "updateStatisticsTableByPkgName insert fail");
                        }
                    }
                    if (c != null) c.close();
		        }
			} catch (Exception e) {
				bReturn = false;
				e.printStackTrace();
                Log.e(TAG, "updateStatisticsTableByPkgName" + e.toString());
			}
		}
        return bReturn;
	}
	
	/**
	 * Prunes the statistics table to the packages in listData. Each stored row is compared with
	 * every item by package name, so the cost grows with rows times items. An empty list deletes
	 * every row. A row whose package name is NULL throws on equals, which ends the scan and
	 * returns false.
	 */
	public synchronized boolean delDbNotExistItem(List<StatisticsItem> listData) {

		boolean bReturn = true;
		
		if ((fluxDbHandle == null) || (listData == null)) {
			bReturn = false;
            Log.e(TAG, "delDbNotExistItem fluxDbHandle null");
		} else {
			// The cursor snapshot still lists rows after they are deleted. Two rows for the same
			// missing package lead to two deletes: the first removes both, the second matches
			// none, returns 0 and logs a failure.
			Cursor c = fluxDbHandle.query(TABLE_STATISTICS_NAME, null, null, null, null, null, null);
			try {
				if (c.moveToFirst()) {
					do {
						String pkgNameDb = c.getString(c.getColumnIndex(TABLE_STATISTICS_PKG_NAME));
						int i;
						// If the loop finishes without a break, i equals the list size, which is
						// the "not found" signal tested below.
						for (i = 0; i < listData.size(); i++) {
							if (pkgNameDb.equals(listData.get(i).packageName))
								break;
						}
						// Delete rows whose package is not in the given list
						if (i >= listData.size()) {
							if (fluxDbHandle.delete(TABLE_STATISTICS_NAME, 
								                   TABLE_STATISTICS_PKG_NAME + "=?", 
								                   new String[]{pkgNameDb}) == 0) {
			                    Log.e(TAG, "delDbNotExistItem del fail");
							}
						}
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				bReturn = false;
				Log.e(TAG, "delDbNotExistItem" + e.toString());
			} finally {
			    if (c != null) c.close();
			}
		}

		return bReturn;
	}

	/**
	 * Returns every statistics row, highest today's flux first. An empty table gives an empty
	 * list, no handle gives null, and any exception while reading gives null rather than a partial
	 * list.
	 */
	public synchronized List<StatisticsItem> getStatisticsTableData() {

		List<StatisticsItem> listData = null;

		if (fluxDbHandle == null) {
            Log.e(TAG, "getStatisticsTableData fluxDbHandle null");
		} else {
			// All seven query arguments after the table name are null except orderBy, so every
			// column and row is read; only the sort is applied.
			Cursor cursor = fluxDbHandle.query(TABLE_STATISTICS_NAME, 
				                               null, 
				                               null, 
				                               null, 
				                               null, 
				                               null, 
				                               TABLE_STATISTICS_TODAY_MIFI_FLUX + " DESC");
			listData = new ArrayList<StatisticsItem>();
			
			try {

                if (cursor.moveToFirst()) {
                    do {
        				// Columns are looked up by name, not position, so rows read correctly
        				// whether the table was built fresh or got its later columns through
        				// ALTER.
        				StatisticsItem data = new StatisticsItem(cursor.getInt(cursor.getColumnIndex(TABLE_STATISTICS_APP_UID)),
        						                                 cursor.getString(cursor.getColumnIndex(TABLE_STATISTICS_PKG_NAME)),
        						                 			  	 cursor.getString(cursor.getColumnIndex(TABLE_STATISTICS_APP_NAME)),
        							                             cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_MIFI_FLUX)),
        							                             cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_SYS_FLUX)),
        							                             cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_TODAY_MIFI_FLUX)),
        							                             cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_YESTERDAY_MIFI_FLUX)),
        							                             cursor.getInt(cursor.getColumnIndex(TABLE_STATISTICS_APP_LEVEL)));
        				listData.add(data);
                    } while (cursor.moveToNext());
    			}
            } catch (Exception e) {
                // The cursor is closed on this path because the close below the try is skipped by
                // the early return.
                if (cursor != null) cursor.close();
                
                e.printStackTrace();
                Log.e(TAG, "getStatisticsTableData" + e.toString());
                return null;
            }
			cursor.close();
		}
		return listData;
	}

   /**
    * Same reading and return rules as getStatisticsTableData, but limited to rows whose total
    * hotspot flux is above 0, in no set order. The comparison is a literal in the SQL, not a bound
    * argument.
    */
   public synchronized List<StatisticsItem> getMiFiFluxNotZero() {

        List<StatisticsItem> listData = null;

        if (fluxDbHandle == null) {
            Log.e(TAG, "getMiFiFluxNotZero fluxDbHandle null");
        } else {
            Cursor cursor = fluxDbHandle.query(TABLE_STATISTICS_NAME, 
                                               null, 
                                               TABLE_STATISTICS_MIFI_FLUX    + ">0", 
                                               null, 
                                               null, 
                                               null, 
                                               null);
            listData = new ArrayList<StatisticsItem>();
            
            try {

                if (cursor.moveToFirst()) {
                    do {
                        StatisticsItem data = new StatisticsItem(cursor.getInt(cursor.getColumnIndex(TABLE_STATISTICS_APP_UID)),
                                                                 cursor.getString(cursor.getColumnIndex(TABLE_STATISTICS_PKG_NAME)),
                                                                 cursor.getString(cursor.getColumnIndex(TABLE_STATISTICS_APP_NAME)),
                                                                 cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_MIFI_FLUX)),
                                                                 cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_SYS_FLUX)),
                                                                 cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_TODAY_MIFI_FLUX)),
                                                                 cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_YESTERDAY_MIFI_FLUX)),
                                                                 cursor.getInt(cursor.getColumnIndex(TABLE_STATISTICS_APP_LEVEL)));
                        listData.add(data);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                if (cursor != null) cursor.close();
                
                e.printStackTrace();
                Log.e(TAG, "getMiFiFluxNotZero" + e.toString());
                return null;
            }
            cursor.close();
        }
        return listData;
    }

   public synchronized void clearTodaysMifiFlux() {
       Log.i(TAG, "clear TodaysMifiFlux");
       ContentValues values = new ContentValues();
       values.put(TABLE_STATISTICS_TODAY_MIFI_FLUX, 0);
       // A null WHERE clause updates every row, resetting the today counter for all apps at once
       // while the other counters stay unchanged. This method and the next use fluxDbHandle
       // without the null check the other methods make.
       fluxDbHandle.update(TABLE_STATISTICS_NAME, values, null, null);
   }
    
    /**
     * Same as clearTodaysMifiFlux but for the yesterday column.
     */
    public synchronized void clearYesterdayMifiFlux() {
        Log.i(TAG, "clear TodaysMifiFlux");
        ContentValues values = new ContentValues();
        values.put(TABLE_STATISTICS_YESTERDAY_MIFI_FLUX, 0);
        fluxDbHandle.update(TABLE_STATISTICS_NAME, values, null, null);
    }

	/**
	 * Rows whose yesterday's flux is above 0, not total flux; the daily clear moves today's flux
	 * there. The "0" is bound as a string, so the comparison depends on SQLite type affinity for
	 * the column.
	 */
	public synchronized List<StatisticsItem> getYesterdayMiFiFluxNotZero() {

        List<StatisticsItem> listData = null;

        if (fluxDbHandle == null) {
            Log.e(TAG, "getStatisticsTableData fluxDbHandle null");
        } else {
            Cursor cursor = fluxDbHandle.query(TABLE_STATISTICS_NAME, 
                                               null, 
                                               TABLE_STATISTICS_YESTERDAY_MIFI_FLUX + " > " + "?", 
                                               new String[]{"0"}, 
                                               null, 
                                               null, 
                                               null);
            listData = new ArrayList<StatisticsItem>();
            
            try {

                if (cursor.moveToFirst()) {
                    do {
                        StatisticsItem data = new StatisticsItem(cursor.getInt(cursor.getColumnIndex(TABLE_STATISTICS_APP_UID)),
                                                                 cursor.getString(cursor.getColumnIndex(TABLE_STATISTICS_PKG_NAME)),
                                                                 cursor.getString(cursor.getColumnIndex(TABLE_STATISTICS_APP_NAME)),
                                                                 cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_MIFI_FLUX)),
                                                                 cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_SYS_FLUX)),
                                                                 cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_TODAY_MIFI_FLUX)),
                                                                 cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_YESTERDAY_MIFI_FLUX)),
                                                                 cursor.getInt(cursor.getColumnIndex(TABLE_STATISTICS_APP_LEVEL)));
                        listData.add(data);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                if (cursor != null) cursor.close();
                
                e.printStackTrace();
                Log.e(TAG, "getStatisticsTableData" + e.toString());
                return null;
            }
            cursor.close();
        }
        return listData;
    }
	
   /**
    * Deletes every row with the given uid. A uid with no row gives 0 deleted and therefore false,
    * so "already absent" cannot be told from a failure by the result.
    */
   public synchronized boolean delStatisticsTableDataByUid(int uid) {
       
       boolean bReturn = true;
       if (fluxDbHandle == null) {
           bReturn = false;
           Log.e(TAG, "delStatisticsTableDataByUid fluxDbHandle null");
       } else if (fluxDbHandle.delete(TABLE_STATISTICS_NAME, 
               TABLE_STATISTICS_APP_UID + "=?",
               new String[] {Integer.toString(uid)}) == 0) {
           bReturn = false;
           Log.e(TAG, "delStatisticsTableDataByUid fail");
       }
       return bReturn;
   }
   
	/**
	 * Counts rows by running a full query; the ORDER BY does not change the count. Returns -1 when
	 * there is no handle, which callers can tell apart from an empty table's 0.
	 */
	public synchronized int getStatisticsTableItemNum() {
		
		int num;
		
		if (fluxDbHandle == null) {
			num = -1;
            Log.e(TAG, "getStatisticsTableItemNum fluxDbHandle null");
		} else {
			Cursor cursor = fluxDbHandle.query(TABLE_STATISTICS_NAME, 
				                               null, //查询的列
				                               null, //查询条件
				                               null, //查询条件参数
				                               null,
				                               null,
				                               TABLE_STATISTICS_MIFI_FLUX + " DESC"); //排序
			num = cursor.getCount();
			cursor.close();
		}
		return num;
	}
	
	/**
	 * Empties the statistics table; the ignore table is not touched. An empty table counts as
	 * success: it is checked first because deleting from it would return 0 and be reported as
	 * failure. The nested getStatisticsTableItemNum call is allowed because Java monitors are
	 * re-entrant. Passing "1" as the WHERE clause makes Android's delete return the real number of
	 * removed rows.
	 */
	public synchronized boolean delStatisticsTableAllData() {
		
		boolean bReturn = true;
		if (fluxDbHandle == null) {
			bReturn = false;
            Log.e(TAG, "delStatisticsTableAllData fluxDbHandle null");
		} else if (getStatisticsTableItemNum() == 0) {
            Log.e(TAG, "delStatisticsTableAllData num is 0");
		} else if (fluxDbHandle.delete(TABLE_STATISTICS_NAME, "1", null) == 0) {
			bReturn = false;
            Log.e(TAG, "delStatisticsTableAllData fail");
		}
		return bReturn;
	}
	
	/**
	 * Closes the handle and the static singleton when the collector finalizes an instance.
	 */
	@Override
    protected void finalize() throws Throwable {
        super.finalize();
        
        if (fluxDbHandle != null) fluxDbHandle.close();
        if (fluxDb != null) fluxDb.close();
    }
}
