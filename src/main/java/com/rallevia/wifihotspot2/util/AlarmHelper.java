/*
 * Schedules a one-shot broadcast of intent at trigger_time through AlarmManager.set.
 */
package com.rallevia.wifihotspot2.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmHelper {
    
	//定时发送广播
	public static void setAlarmBroadcast(Context context,Intent intent,long trigger_time,int type){
		AlarmManager alrm_mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Because the request code is fixed at 9, an equal Intent yields the same PendingIntent,
		// so a new call replaces the alarm still pending.
		PendingIntent pendingintent = PendingIntent.getBroadcast(context, 9, intent, 0); 
		alrm_mgr.set(type, trigger_time, pendingintent);
	}

}
