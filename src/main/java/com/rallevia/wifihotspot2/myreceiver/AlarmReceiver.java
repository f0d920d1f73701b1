/*
 * Handles the app's two alarm broadcasts: the clear-today's-flow alarm is passed to
 * TodaysFlowManager to arm the next one, and the hourly flow alarm starts HourCalcService. Any
 * other action is logged and otherwise ignored.
 */
package com.rallevia.wifihotspot2.myreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.middleControl.TodaysFlowManager;
import com.rallevia.wifihotspot2.service.HourCalcService;
import com.rallevia.wifihotspot2.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    private static String TAG = "TodaysFlow";
    private static String PREFIX = "AlarmReceiver:";
    /**
     * Set on each onReceive call and used to start the hourly service, so it holds only the
     * context of the latest broadcast.
     */
    Context mContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String broadAction = intent.getAction();
        Log.d("hourflow", "AlarmReceiver action=" + broadAction);
        // Matching is exact and case-sensitive, so the sender must use this action string
        // unchanged or the broadcast is ignored.
        if (broadAction.equals("hojy.action.alarm.clear.todays.flow")) {
            Log.i(TAG, PREFIX + "set new alarm for clear todays flow");
            Log.d("flowcollection", "AlarmReceiver coming");
            //设置新的闹钟
            TodaysFlowManager.asynReSetAlarm(context, true);
        }else if(broadAction.equals("ACTION_HOUR_FLOW")){
        	// Hourly collection runs only when the Hour_Flow switch is on; otherwise the alarm is
        	// swallowed. The flags are loaded first, as the process may have just started.
        	new Macro_Support(context, FuncSupport.MiFi_Model, FuncSupport.batterySupport);
        	if(Macro_Support.Hour_Flow){
        		// An explicit intent naming the class, so the service is started directly rather
        		// than resolved by an action.
        		Intent collectionHourFlow = new Intent();
            	collectionHourFlow.setClass(mContext, HourCalcService.class);
            	mContext.startService(collectionHourFlow);
        	}
        }
    }

}
