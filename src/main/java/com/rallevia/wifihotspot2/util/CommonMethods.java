package com.rallevia.wifihotspot2.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 公共方法: 单位换算、日期、服务与应用状态、MiFi 连接提示。
 * 日期串: getYearMonthDay 为 yyyyMMdd, 时间串为 "yyyy-MM-dd HH:mm:ss"; 按年月日处理的方法两种都接受。
 */
public class CommonMethods {

	/** 字节数换算为 B/KB/MB/GB, KB 与 MB 保留一位小数, GB 两位, 如 1536 为 "1.5KB" */
	public static String fluxUnitConvert(long flux) {
		if (flux < 1024) {
			return flux + "B";
		} else if (flux < 1024 * 1024) {
			return (long) (flux * 10 / 1024.0 + 0.5) / 10.0 + "KB";
		} else if (flux < 1024 * 1024 * 1024) {
			return (long) (flux * 10 / (1024.0 * 1024) + 0.5) / 10.0 + "MB";
		}
		return (long) (flux * 100 / (1024.0 * 1024 * 1024) + 0.5) / 100.0 + "GB";
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** 去掉小数末尾的0和小数点, 如 "1.50" 为 "1.5", "2.0" 为 "2" */
	public static String delEndZeroAndDot(String s) {
		if (s != null && s.indexOf('.') >= 0) {
			s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
		}
		return s;
	}

	/** 当前的小时(0-23) */
	public static int GetCurrentTime() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static boolean isServiceExisted(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 今天, yyyyMMdd */
	public static String getYearMonthDay() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/** 时间串的年月日, yyyyMMdd */
	public static String getYearMonthDay(String time) {
		String digits = time.replaceAll("[^0-9]", "");
		return digits.length() > 8 ? digits.substring(0, 8) : digits;
	}

	/**
	 * 网络时间: 厂商服务器(GlobalVar.SERVER_URI)应答的 Date, "yyyy-MM-dd HH:mm:ss"; 取不到时为 null
	 */
	public static String GetCurrentNetTime() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(GlobalVar.SERVER_URI).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("HEAD");
			conn.getResponseCode();
			long date = conn.getDate();
			return date == 0 ? null : format(new Date(date));
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 手机时间, "yyyy-MM-dd HH:mm:ss" */
	public static String getCurrentSysTime() {
		return getPhoneTime();
	}

	/** 比较两个时间串的年月日: 小于0为前者早, 0为同一天, 大于0为前者晚 */
	public static int compareTimeYearMonthDay(String time1, String time2) {
		return getYearMonthDay(time1).compareTo(getYearMonthDay(time2));
	}

	/** 把 yyyyMMdd 的日换成 day(两位), 如 ("20240315", "01") 为 "20240301" */
	public static String replaceDayOfTime(String time, String day) {
		return getYearMonthDay(time).substring(0, 6) + day;
	}

	public static int getYear(String time) {
		return Integer.parseInt(getYearMonthDay(time).substring(0, 4));
	}

	public static int getMonth(String time) {
		return Integer.parseInt(getYearMonthDay(time).substring(4, 6));
	}

	/** 手机时间, "yyyy-MM-dd HH:mm:ss" */
	public static String getPhoneTime() {
		return format(new Date());
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	/** 去掉开头的换行 */
	public static StringBuilder deleteFirstWrap(StringBuilder s) {
		if (s.length() > 0 && s.charAt(0) == '\n') {
			s.deleteCharAt(0);
		}
		return s;
	}

	/** 秒数换成 "HH时mm分ss秒" */
	public static String secToTime(int time) {
		return String.format(Locale.US, "%02d时%02d分%02d秒", time / 3600, time / 60 % 60, time % 60);
	}

	/** SIM 卡是否由短信宝(BOSS)系统查询流量: 中国移动的卡 */
	public static boolean isBossSystem(Context context) {
		String isp = SharedPreferencesTool.readStrConfig("ISP_name", context);
		String simStatus = SharedPreferencesTool.readStrConfig("sim_status", context);
		return (simStatus.equals("0") || simStatus.equals(""))
				&& (isp.equalsIgnoreCase("CMCC") || isp.equalsIgnoreCase("China_Mobile"));
	}

	/** 最上层的Activity是否属于该包 */
	public static boolean isTopActivity(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the top task; with no task the app is not on top.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return false;
		}
		ComponentName cn = tasks.get(0).topActivity;
		return cn.getPackageName().equals(packageName);
	}

	public static String getAppPkgName(Context context) {
		return context.getPackageName();
	}

	public static String getPhoneMac(Context context) {
		return new LoaclMacManager(context).getLocalMac();
	}

	/** 应用的 versionCode, 取不到时为 0 */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 是否连着 MiFi 的 WiFi */
	public static boolean isMiFiConnected() {
		return GlobalVar.isWiFiNetSave && GlobalVar.isMiFi;
	}

	/** 连着 MiFi 时为 true, 否则提示未连接 */
	public static boolean ConnectMiFiPrompt(Context context) {
		if (isMiFiConnected()) {
			return true;
		}
		Toast.makeText(context, R.string.not_connect_wifi, Toast.LENGTH_SHORT).show();
		return false;
	}

	/** 未连 MiFi 时提示未连接 */
	public static void notConnectMiFiPrompt(Context context) {
		ConnectMiFiPrompt(context);
	}

	public static boolean isWifi(Context context) {
		return CheckPhoneNet.isWifiConnected(context);
	}
}
