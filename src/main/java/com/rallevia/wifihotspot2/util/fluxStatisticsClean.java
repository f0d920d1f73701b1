/*
 * Keeps a monthly traffic-statistics window in shared preferences as a start day and an end day,
 * and empties the FluxDb statistics table when the current time falls outside it.
 * saveStatisticsTime seeds the window when nothing is stored. fluxCleanProcess later compares the
 * network time against the window. Both derive the end through calcNextPaydayTime.
 */
package com.rallevia.wifihotspot2.util;

import android.content.Context;

import com.rallevia.wifihotspot2.AppExManager.ApplicationHojy;
import com.rallevia.wifihotspot2.data.FluxDb;

public class fluxStatisticsClean{
	
    /**
     * Two-digit day-of-month used as the reset day, both as the replaced day of a new start and as
     * the suffix of every computed end.
     */
    public static  String DEFAULT_CLEAN_PAYDAY  = "01";
    
    /**
     * Read once when the class is loaded and reused by the save calls below.
     */
    private static Context mContext = ApplicationHojy.getAppContext();
    
   public static void fluxCleanProcess(){
        
        String curTime = null;
        // Declared outside the loop so the log shows the index of the attempt that succeeded, or 3
        // when every attempt returned null.
        int requestTime = 0;
        //First, get the current network time,try 3 times
        for(requestTime=0;requestTime<3;requestTime++){
            curTime =  CommonMethods.GetCurrentNetTime();
            if((null != curTime)){
                break;
            }
        }
        android.util.Log.v("fluxCleanProcess","request times="+requestTime+" curTime="+curTime);
        // Without a network time nothing is checked, cleaned or saved.
        if((null != curTime)){
            String startTimeSave = getStatisticsStartTime(ApplicationHojy.getAppContext());
            String endTimeSave = getStatisticsEndTime(ApplicationHojy.getAppContext());
            android.util.Log.v("fluxCleanProcess","startTimeSave="+startTimeSave + " endTimeSave="+endTimeSave);
            //clean time has come: clean the db, calc next clean time
            if(CommonMethods.compareTimeYearMonthDay(curTime,endTimeSave) >= 0){
                // reset the startTime and endTime
               FluxDb.openFluxDb().delStatisticsTableAllData();
               String startTime = CommonMethods.replaceDayOfTime(CommonMethods.getYearMonthDay(curTime), DEFAULT_CLEAN_PAYDAY);
               String endTime = calcNextPaydayTime(startTime);
               android.util.Log.v("fluxCleanProcess","startTime="+startTime + " endTime="+endTime);
               saveStatisticsStartTime(startTime,mContext);
               saveStatisticsEndTime(endTime,mContext);
            }
            //current time is before the saved start time: clean the db, restart from now
            else if(CommonMethods.compareTimeYearMonthDay(curTime,startTimeSave) < 0){
                FluxDb.openFluxDb().delStatisticsTableAllData();
                String endTime = calcNextPaydayTime(curTime);
                android.util.Log.v("fluxCleanProcess","small startTime="+curTime + "endTime"+endTime);
                saveStatisticsStartTime(curTime,mContext);
                saveStatisticsEndTime(endTime,mContext);
            }
            
        }
        
    }
    
    
    /**
     * Builds the year digits, the two-digit month after curTime's month, then
     * DEFAULT_CLEAN_PAYDAY. Month 12 wraps to month 1 of the next year, and month 8 becomes "09"
     * through the zero padding. If reading the year or month throws, the error is logged and null
     * is returned.
     */
    public static String calcNextPaydayTime(String curTime){
        String nextTime = null;
        try{
            int year = CommonMethods.getYear(curTime);
            int month = CommonMethods.getMonth(curTime);
            if(month == 12){
                month = 1;
                year ++;
            }else{
                month ++;
            }
            nextTime = new StringBuilder(String.valueOf(year)).toString();
            // 设置月份   
            if(month < 10){
                nextTime = nextTime + "0";
                nextTime = nextTime + month;
            }else{
                nextTime = nextTime + month;
            }
            nextTime = nextTime + DEFAULT_CLEAN_PAYDAY;
        }catch(Exception e){
            android.util.Log.e("calcNextPaydayTime","error" );
        }
        android.util.Log.e("calcNextPaydayTime","nextTime"+nextTime );
        
        return nextTime;
    }
    /**
     * Save the statistics start and end time
     */
    public static void saveStatisticsTime(){
        String startTimeSave = getStatisticsStartTime(mContext);
        String endTimeSave = getStatisticsEndTime(mContext);
        android.util.Log.i("saveStatisticsTime","startTimeSave="+startTimeSave + " endTimeSave="+endTimeSave);
        // With no stored start, the window begins at the current day (network time, else system
        // time), unsnapped to the reset day. A stored start is never replaced here; only a missing
        // end is filled from it.
        if(startTimeSave.equals("")){
            String time = CommonMethods.GetCurrentNetTime();
            if(null == time){
                time = CommonMethods.getCurrentSysTime();
                android.util.Log.i("saveStatisticsTime","sys time="+time);
            }
            android.util.Log.i("saveStatisticsTime","current time="+time);
            String startTime = CommonMethods.getYearMonthDay(time);
            String endTime = calcNextPaydayTime(startTime);
            android.util.Log.i("saveStatisticsTime","startTime="+startTime + " endTime="+endTime);
            saveStatisticsStartTime(startTime,mContext);
            saveStatisticsEndTime(endTime,mContext);
        }else if(endTimeSave.equals("")){
            String endTime = calcNextPaydayTime(startTimeSave);
            saveStatisticsEndTime(endTime,mContext);
        }
    }
    /**
     * Save the flux statistics start time
     */
    public static void saveStatisticsStartTime(String startTime,Context context){
        SharedPreferencesTool.writeStrConfig("statistics_start_time",startTime,context);
    }
    public static String getStatisticsStartTime(Context context){
        return SharedPreferencesTool.readStrConfig("statistics_start_time",context);
    }
    /**
     * 保存流量统计结束时间
     */
    public static void saveStatisticsEndTime(String endTime,Context context){
        SharedPreferencesTool.writeStrConfig("statistics_end_time",endTime,context);
    }
    public static String getStatisticsEndTime(Context context){
        return SharedPreferencesTool.readStrConfig("statistics_end_time",context);
    }
}
