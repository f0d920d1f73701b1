package com.rallevia.wifihotspot2.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志: 写入外部存储下的日志目录(每天一个文件, LocalLogActivity 列出并打开), 类型为 3 时同时写 logcat。
 * 写入是同步的(WiFiHotspotException 写完即退出进程)且线程安全。
 */
public class Log {
	/** 1: logcat, 2: 文件, 3: logcat 和文件 */
	private static int logType = 2;
	/** 相对外部存储的目录, 由 SetLogPath 设置; 未设置时写入默认目录 */
	private static String logPath = null;
	private static final String DEFAULT_PATH = "hotSpot2/log";

	public static void SetLogType(int type) {
		logType = type;
	}

	public static void SetLogPath(String path) {
		logPath = path;
	}

	/** 日志目录的绝对路径, 未设置时为 "" */
	public static String GetLogPath() {
		return logPath == null ? "" : folder(logPath).getAbsolutePath();
	}

	public static void d(String tag, String msg) {
		write(android.util.Log.DEBUG, "D", tag, msg);
	}

	public static void e(String tag, String msg) {
		write(android.util.Log.ERROR, "E", tag, msg);
	}

	public static void i(String tag, String msg) {
		write(android.util.Log.INFO, "I", tag, msg);
	}

	public static void v(String tag, String msg) {
		write(android.util.Log.VERBOSE, "V", tag, msg);
	}

	private static File folder(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	private static synchronized void write(int priority, String level, String tag, String msg) {
		if ((logType & 1) != 0) {
			android.util.Log.println(priority, tag, String.valueOf(msg));
		}
		if ((logType & 2) == 0) {
			return;
		}
		Date now = new Date();
		File dir = folder(logPath == null ? DEFAULT_PATH : logPath);
		dir.mkdirs();
		File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".txt");
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag
				+ "(" + android.os.Process.myPid() + "): " + msg + "\n";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, true);
			out.write(line.getBytes("UTF-8"));
		} catch (IOException e) {
			android.util.Log.w("Log", "write " + file + ": " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
