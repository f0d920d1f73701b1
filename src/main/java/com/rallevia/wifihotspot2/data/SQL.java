/*
 * Collects SQL text and names for a SQLite database, icase.db at version 1, with a message table
 * and a config table; the create statements use "if not exists", so running them again leaves
 * existing tables alone.
 */
package com.rallevia.wifihotspot2.data;

public final class SQL {

	/**
	 * 数据库名
	 */
	public static final String DB_NAME = "icase.db";

	/**
	 * 数据库版本号
	 */
	public static final int DB_VERSION = 1;

	// message表
	// 表名
	public static final String MSG_TABLE_NAME = "message";
	// 各字段名
	public static final String MSG_COLUMN_ID = "id";
	/**
	 * These names feed MSG_CREATE_TABLE, whose VERCHAR columns get TEXT affinity in SQLite because
	 * the type name contains CHAR; SQLite does not enforce the stated lengths.
	 */
	public static final String MSG_COLUMN_INDEX = "ind";
	public static final String MSG_COLUMN_FROM = "fromNum";
	public static final String MSG_COLUMN_TO = "toNum";
	public static final String MSG_COLUMN_TIME = "dateTime";
	public static final String MSG_COLUMN_CONTENT = "content";
	public static final String MSG_COLUMN_STATUS = "status";
	public static final String MSG_COLUMN_LOCATION = "location";

	public static final String RECORD_TABLE_NAME = "record";

	// 创建表
	public static final String MSG_CREATE_TABLE = "create table if not exists "
			+ MSG_TABLE_NAME + "(" + MSG_COLUMN_ID + " integer PRIMARY KEY AUTOINCREMENT,"
			+ MSG_COLUMN_INDEX + " VERCHAR(8) DEFAULT NULL,"
			+ MSG_COLUMN_FROM + " VERCHAR(45) DEFAULT NULL,"
			+ MSG_COLUMN_TO + " VERCHAR(45) DEFAULT NULL,"
			+ MSG_COLUMN_TIME + " VERCHAR(40) DEFAULT NULL,"
			+ MSG_COLUMN_CONTENT + " VERCHAR(150) DEFAULT NULL,"
			+ MSG_COLUMN_STATUS + " VERCHAR(8) DEFAULT NULL,"
			+ MSG_COLUMN_LOCATION + " VERCHAR(8) DEFAULT NULL)";

	// 删除表
	public static final String MSG_DROP_TABLE = "drop table if exists " + MSG_TABLE_NAME;

	/**
	 * Removes every message row but keeps the table; with AUTOINCREMENT, new ids continue after
	 * the highest one used instead of restarting at 1.
	 */
	public static final String MSG_DELETE_ALL = "delete from " + MSG_TABLE_NAME;

	// config表
	// 表名
	public static final String CONF_TABLE_NAME = "config";
	// 各字段名
	public static final String CONF_COLUMN_ID = "id";
	/**
	 * CONF_CREATE_TABLE makes this column UNIQUE, so each key has at most one row and a plain
	 * insert of an existing key violates the constraint.
	 */
	public static final String CONF_COLUMN_KEY = "key";
	public static final String CONF_COLUMN_VALUE = "value";

	// 创建表
	public static final String CONF_CREATE_TABLE = "create table if not exists " + CONF_TABLE_NAME + "("
			+ CONF_COLUMN_ID + " integer PRIMARY KEY AUTOINCREMENT,"
			+ CONF_COLUMN_KEY + " VERCHAR(40) DEFAULT NULL,"
			+ CONF_COLUMN_VALUE + " VERCHAR(150) DEFAULT NULL,"
			+ "UNIQUE(" + CONF_COLUMN_KEY + "))";

	// 删除表
	public static final String CONF_DROP_TABLE = "drop table if exists " + CONF_TABLE_NAME;

}
