/*
 * Schedules the daily reset of today's traffic figures. The next reset instant is 8:01:00 local
 * time; it is saved in preferences as "nextTimeClearTodaysFlow" and registered as an alarm
 * broadcast to AlarmReceiver. asynReSetAlarm runs on a new thread under a static lock, so
 * overlapping calls take turns. It starts ClearTodaysFlowService when the alarm fired or the saved
 * instant has passed, otherwise asks AppFlowInfoCollection to send flow info, and then schedules
 * the next alarm.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.content.Context;
import android.content.Intent;

import com.rallevia.wifihotspot2.myreceiver.AlarmReceiver;
import com.rallevia.wifihotspot2.service.ClearTodaysFlowService;
import com.rallevia.wifihotspot2.util.AlarmHelper;
import com.rallevia.wifihotspot2.util.AppFlowInfoCollection;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.util.Calendar;

public class TodaysFlowManager {
	
	private static final String PREFIX = "TodaysFlowManager:";
	private static final String TAG="TodaysFlow";
	/**
	 * Shared by every asynReSetAlarm thread so a check and its rescheduling are not interleaved
	 * with another call.
	 */
	private static Object lock = new Object();

	/**
	 * 是否超过设定的时间
	 * 
	 * @return
	 */
	public static Boolean isOverTime(Context context) {
		Boolean result = true;
		Calendar nowCalendar = Calendar.getInstance();
		// A missing key counts as overdue, so the first run clears the figures.
		if (SharedPreferencesTool.getSharedPreferences(context)
				.contains("nextTimeClearTodaysFlow")) {
			// The instant is stored as a millisecond string; text that is not numeric throws here.
			Long time = Long.valueOf(SharedPreferencesTool.readStrConfig(
					"nextTimeClearTodaysFlow", context));
			Calendar nextRechargeTime = Calendar.getInstance();
			nextRechargeTime.setTimeInMillis(time);
			// after is strict, so a current time equal to the saved instant still counts as in
			// range.
			if (nowCalendar.after(nextRechargeTime)) {
				Log.i(TAG, PREFIX + "Overtime, need to clear.");
				result = true;
				Log.d("flowcollection", "isOverTime true");
			} else {
				Log.i(TAG, PREFIX + "Still in range");
				result = false;
				Log.d("flowcollection", "isOverTime false");
			}
		} else {
			result = true;
			Log.d("flowcollection", "isOverTime null");
		}

		return result;
	}
	
	public static void initAlarm(Context context) {
		Intent alarmIntent = new Intent("hojy.action.alarm.clear.todays.flow");
		alarmIntent.setClass(context, AlarmReceiver.class);
		Calendar nowCalendar = Calendar.getInstance();
		Log.i(TAG, "now time:" + nowCalendar.get(Calendar.YEAR) + "-"
				+ nowCalendar.get(Calendar.MONTH) + "-"
				+ nowCalendar.get(Calendar.DAY_OF_MONTH) + "-"
				+ nowCalendar.get(Calendar.HOUR_OF_DAY) + ":"
				+ nowCalendar.get(Calendar.MINUTE) + ":"
				+ nowCalendar.get(Calendar.SECOND));
		Log.d("flowcollection", "now time:" + nowCalendar.getTime().toString());
		int hour = nowCalendar.get(Calendar.HOUR_OF_DAY);// 当前小时数
		int min = nowCalendar.get(Calendar.MINUTE);

		// For example, at 07:30 the alarm is today at 08:01:00; at exactly 08:01 or at 15:00 it
		// moves to tomorrow at 08:01:00.
		nowCalendar.set(Calendar.HOUR_OF_DAY, 8);
		nowCalendar.set(Calendar.MINUTE, 1);
		nowCalendar.set(Calendar.SECOND, 0);
		if (hour > 8 || (hour == 8 && min >= 1)) // 当前时间为8:01以后，改为第二天
		{
			nowCalendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		Log.i(TAG, "new Alarm:" + nowCalendar.get(Calendar.YEAR) + "-"
				+ nowCalendar.get(Calendar.MONTH) + "-"
				+ nowCalendar.get(Calendar.DAY_OF_MONTH) + "/"
				+ nowCalendar.get(Calendar.HOUR_OF_DAY) + ":"
				+ nowCalendar.get(Calendar.MINUTE) + ":"
				+ nowCalendar.get(Calendar.SECOND));
		Log.d("flowcollection", "new Alarm:" + nowCalendar.getTime().toString());

		// 将定时的时间保存到sharedpreference文件中
		SharedPreferencesTool.writeStrConfig("nextTimeClearTodaysFlow",
				nowCalendar.getTimeInMillis() + "", context);
		

		AlarmHelper.setAlarmBroadcast(context, alarmIntent,
				nowCalendar.getTimeInMillis(), 0);
	}
	
	/**
	 * 重新设置alarm
	 * 
	 * @param context
	 */
	public static void asynReSetAlarm(final Context context,final boolean isAlarmTrigger) {
		new Thread(new Runnable() {
			public void run() {
				synchronized (lock) {
					//如果不是当前方法由Alarm触发过来，直接发送流量消息并累积
					if(isAlarmTrigger){
						// An alarm-triggered call clears straight away without checking the saved
						// instant.
						Hojy_Intent.startService(context, ClearTodaysFlowService.class);
					}else {
						if (isOverTime(context)) {				
							Hojy_Intent.startService(context, ClearTodaysFlowService.class);
						} else {
							new AppFlowInfoCollection(context)
									.startServiceSendFlowInfo();
						}
					}
					// Reached on every branch, so each call leaves the next 08:01 alarm and saved
					// instant in place.
					initAlarm(context);
				}
			}
		}).start();
	}

}
