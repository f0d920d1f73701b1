package com.rallevia.wifihotspot2.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SQLTest {

	@Test
	public void messageTableKeepsRowsUntilDeleteAll() {
		SQLiteDatabase db = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), SQL.DB_NAME, null,
				SQL.DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(SQL.MSG_CREATE_TABLE);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put(SQL.MSG_COLUMN_INDEX, "3");
		row.put(SQL.MSG_COLUMN_FROM, "10086");
		row.put(SQL.MSG_COLUMN_CONTENT, "您本月已用流量100MB");
		db.insert(SQL.MSG_TABLE_NAME, null, row);

		Cursor c = db.query(SQL.MSG_TABLE_NAME, null, null, null, null, null, null);
		c.moveToFirst();
		assertEquals("10086", c.getString(c.getColumnIndex(SQL.MSG_COLUMN_FROM)));
		assertEquals("您本月已用流量100MB", c.getString(c.getColumnIndex(SQL.MSG_COLUMN_CONTENT)));
		c.close();

		db.execSQL(SQL.MSG_DELETE_ALL);
		c = db.query(SQL.MSG_TABLE_NAME, null, null, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
