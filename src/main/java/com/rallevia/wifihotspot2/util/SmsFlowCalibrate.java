/*
 * Schedules, starts and records calibration of the SIM data allowance; the query itself runs in
 * AutoSetFlowService. setAutoCalibrateAlarm arms a daily 08:00 broadcast to
 * NetworkStateChangedReceiver. startFlowCalibrate checks the carrier, the WAN link and the SMS
 * query content, then starts the service with them as extras, and autoQueryResultProcess restarts
 * it after a failed automatic run. Results, the last stored calibration, the manual/automatic mode
 * and the alarm and monthly-clean timestamps live in the flow_calibrate SharedPreferences file,
 * while the automatic-success flag goes through SharedPreferencesTool. The parse methods turn the
 * stored JSON detail list into display text.
 */
package com.rallevia.wifihotspot2.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.rallevia.wifihotspot2.data.FlowCalibrateDb;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.module.mifimanager.ConnectInfo;
import com.rallevia.wifihotspot2.module.mifimanager.FlowRelative;
import com.rallevia.wifihotspot2.myreceiver.NetworkStateChangedReceiver;
import com.rallevia.wifihotspot2.service.AutoSetFlowService;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流量校正实现功能:
 * 1.接收用户手动查询流量、自动查询流量命令，进行流量校正
 * 2.保存、清空此次流量校正的结果信息
 * 3.获取上一次流量校正的时间，便于定时器每次只启动一次(每个固定时间只能启动一次流量校正功能)
 * 4.对格式数据进行解析，从而得到想要的流量结果
 */

/**
 * @description 流量校正实现
 */
public class SmsFlowCalibrate
{	
    private static final String TAG = "SmsFlowCalibrate";
	
    /**
     * Name of the private SharedPreferences file used by every time, mode, info and result
     * accessor below, under fixed keys such as calibrate_time, clean_time, mode and result.
     */
    public static final String FLOW_CALIBRATE_INFO = "flow_calibrate";  //保存本次流量校正的信息
    
    //流量校正的结果
    public static final int CALIBRATE_RESULT_SUCCESS = 0;  		//流量校正成功(包括剩余流量和详单流量都校正成功)
    /**
     * These codes describe a finished calibration and are stored under the result key. The query
     * codes below reuse the same numbers with other meanings, so which set a value belongs to
     * depends on which method produced it.
     */
    public static final int CALIBRATE_RESULT_FAIL = -1;	  		//流量校正未校正，发生没有网络等其它问题
    public static final int CALIBRATE_RESULT_TIMEOUT = -2;		//流量校正操作超时
    public static final int CALIBRATE_RESULT_SMS_SEND_FAIL = -3;//发短信出错，导致流量不能校正
    public static final int CALIBRATE_RESULT_UNKOWN = -4;		//流量校正未知错误
    public static final int CALIBRATE_BOSSSYSTEM_SET_FAIL = -5;	//流量校正未开启，报错说boss系统不在短信宝中，未添加
    
    //流量校正开始校正时的返回信息
    public static final int START_QUERY_SUCCESS = 0;		//通知给服务的Intent发送成功
  
    //流量校正初始化的返回结果
    public static final int QUERY_CONDITION_OK = 0;		//流量校正启动的条件都具备(网络良好，SIM卡中信息都是可知)
    /**
     * Returned only by startFlowCalibrate, and only for an automatic start that finds
     * AutoSetFlowService already running.
     */
    public static final int QUERY_IS_RUNING = -1;		//流量校正功能正在运行中
    public static final int NO_OPERATOR = -2;			//流量校正时运营商信息为空,查询流量时需要对应的运营商信息
    public static final int NO_SIM_INFO = -3;			//流量校正时SIM卡信息为空(主要指该卡不能用，可能欠费等情况)
    public static final int TELECOM_4G_UNSUPPORT = -4;	//当前是联通或电信的4G卡, 目前不支持流量查询
    public static final int NETWORK_DISCONNECTED = -5;  //当前无网络
    
    /**
     * Unlike the other start codes, this one is returned after the service has already been
     * started, so it does not mean the query was skipped.
     */
    public static final int BOSSSYSTEM_AND_NOPHONENUM = -6;	//短信宝系统中，且没有sim_num
    
    private Context mContext;
    
    /**
     * @description 构造函数
     * @param context 上下文资源
     */
    public SmsFlowCalibrate(Context context)
    {
        this.mContext = context;
    }
    
    /**
     * @description 流量校正初始化(设置定时器)
     * @param null
     * @return void
     */
    public void flowCalibrateInit()
    {
        // Runs on a new thread, so the caller returns before the alarm is set or the preferences
        // are written.
        new Thread()
        {
            public void run()
            {
                setAutoCalibrateAlarm();
            }
        }.start();
    }
    
    /**
     * @description 设置自动校正的定时器闹钟，自动校正为早上8点校正一次
     * @param null
     * @return void
     */
    public void setAutoCalibrateAlarm()
    {
        // The alarm fires NetworkStateChangedReceiver with action
        // ACTION_FLOW_AUTO_CALIBRATE_TIMER. Because set is one-shot, not repeating, the next day's
        // alarm exists only if this method is called again.
        AlarmManager alarmMge = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        
        Intent intent = new Intent(mContext, NetworkStateChangedReceiver.class);
        intent.setAction("ACTION_FLOW_AUTO_CALIBRATE_TIMER");
        
        Calendar rightNow = Calendar.getInstance();  //当前时间
        int rightNowHour = rightNow.get(Calendar.HOUR_OF_DAY);
        Log.d(TAG, "current time: " + rightNow.getTime().toString());
        // nextTime is the same Calendar object as rightNow, so the set calls below change rightNow
        // too; the hour was read before them. Example: at 14:30 the hour 14 is at least 8, so the
        // target becomes 08:00:00 tomorrow; at 06:10 it becomes 08:00:00 today.
        Calendar nextTime = rightNow;  //自动流量校正的下次时间(设置闹钟的时间)
        if (rightNowHour >= 8)
        {
            //早上 8 点之后，设置第二天的 8 点
            nextTime.set(Calendar.HOUR_OF_DAY, 8);
            nextTime.set(Calendar.MINUTE, 0);
            nextTime.set(Calendar.SECOND, 0);
            nextTime.add(Calendar.DAY_OF_YEAR, 1);  //第二天
        }
        else
        {
            //早上 8 点之前，设置当天的 8 点
            nextTime.set(Calendar.HOUR_OF_DAY, 8);
            nextTime.set(Calendar.MINUTE, 0);
            nextTime.set(Calendar.SECOND, 0);
        }
        // Request code 0 with the same explicit intent yields the same PendingIntent on every
        // call, so AlarmManager.set replaces any earlier pending timer instead of adding a second
        // one. RTC does not wake a sleeping device, so delivery can come after 08:00.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        alarmMge.set(AlarmManager.RTC, nextTime.getTimeInMillis(), sender);  //定时器启动，是绝对时间
        String nextTimeStr = nextTime.getTime().toString();
        String lastTimeStr = this.getLastCalibrateFlowTime();
        Log.d(TAG, "new calibrate time: " + nextTimeStr);
        Log.d(TAG, "last calibrate time: " + lastTimeStr);
        // The formatted target time works as a once-per-slot guard. Calling again before the alarm
        // fires produces the same string, so the automatic success flag is reset only when a new
        // 08:00 target is first scheduled.
        if (!nextTimeStr.equals(lastTimeStr))
        {
            //自动流量校正下次校正闹钟设置成功后，自动校正结果重置为没有自动流量校正的状态
            this.saveAutoQueryFlowResult(false);
            this.saveLastCalibrateFlowTime(nextTimeStr);
        }
    }
    
    /**
     * @description 判断流量校正查询条件是否满足(手机视角看其启动的条件)
     * @param null
     * @return int 流量校正开始的条件
     */
    public int judgeQueryCondition()
    {
        // A lighter check than startFlowCalibrate: it looks only at the operator id and the 4G
        // case, not at the WAN link, the running service or the SMS content.
        if (ConnectInfo.getOperatorId(mContext) == -1)
        {
        	//如果检测不到运营商信息，说明手机卡等有问题，不能进行校正,其实也有可能是没查询过号码
            return this.NO_OPERATOR;
        }
        else if (ConnectInfo.isTelecom4G(mContext))
        {
            //如果当前是电信卡或联通卡，走的是4G网络，则不进行流量校正
            return this.TELECOM_4G_UNSUPPORT;
        }
      
        return this.QUERY_CONDITION_OK;
    }
    
    /**
     * @description 启动流量校正 (总的启动流量校正，只有启动了这个，看到流量校正的结果才是可以查询的)
     * @param isManualQuery 是否是手动查询的
     * @return int 流量校正开始的条件/流量校正开始是否成功
     */
    public int startFlowCalibrate(boolean isManualQuery)
    {
        // Checks run in this order and the first failing one decides the code: running service
        // (automatic only), 4G carrier, WAN link, operator id, then province and SMS text. Only
        // when all of them pass is the service started.
        Log.d(TAG, "startFlowCalibrate enter isManual=" + isManualQuery);
        
        //如果是手动校正，则先停止正在进行流量校正的服务
        if (isManualQuery)
        {
        	// A manual request stops any running service first so the new request replaces it. The
        	// existence check below also does not return early for a manual start, even if the
        	// service is still reported as running.
        	Hojy_Intent.stopService(mContext, AutoSetFlowService.class);
        }
        
        if (CommonMethods.isServiceExisted(mContext, "com.rallevia.wifihotspot2.service.AutoSetFlowService"))
        {
            Log.d(TAG, "current service is running");
            
            if (!isManualQuery)
            {
                //如果当前流量校正服务是存在的，则不重复启动服务
                return QUERY_IS_RUNING;
            }
        }
        
        int result = -1;
        
        if (ConnectInfo.isTelecom4G(mContext))
        {
            //如果当前是电信卡或联通卡，走的是4G网络，则不进行流量校正
        	result = TELECOM_4G_UNSUPPORT;
        	return result;
        }
        
        //判断到wan口是否连接正常，如果不连接，则不能开始流量校正
        String wanLinkStatus = SharedPreferencesTool.readStrConfig("wan_link_status", mContext);
        // Only the exact string Connected stored under wan_link_status counts as online; any other
        // value returns NETWORK_DISCONNECTED.
        if (!wanLinkStatus.equals("Connected"))
        {
        	result = NETWORK_DISCONNECTED;
        	return result;
        }
        
        FlowRelative flowRelative = new FlowRelative(mContext);
        // The operator id, province and SMS text come from FlowRelative and are passed unchanged
        // to the service as extras. An empty province or SMS text is treated as unknown SIM
        // details.
        FlowRelative.SmsQueryFlowInfo smsQueryFlowInfo = flowRelative.getFlowQuerySmsContent();
        
        if (smsQueryFlowInfo.operatorId < 0)
        {
        	Log.d(TAG, "no operatorId");
        	return NO_OPERATOR;
        }
        else if (smsQueryFlowInfo.province == null || smsQueryFlowInfo.province.equals("") || 
        		 smsQueryFlowInfo.smsContent == null || smsQueryFlowInfo.smsContent.equals(""))
        {
        	Log.d(TAG, "no sim info");
        	return this.NO_SIM_INFO;
        }
        
        Intent intent = new Intent();
        intent.putExtra("operatorId", smsQueryFlowInfo.operatorId);
        intent.putExtra("province", smsQueryFlowInfo.province);
        intent.putExtra("sms_content", smsQueryFlowInfo.smsContent);
        intent.putExtra("manual_query", isManualQuery);
        intent.setClass(mContext, AutoSetFlowService.class);
        
        mContext.startService(intent);
        
        result = START_QUERY_SUCCESS;
        
        //对于短信宝系统的单独处理
        if (Macro_Support.Macro_BossSystem_Control)
        {
        	//短信宝系统中没有sim_num时，返回单独的状态
        	if (CommonMethods.isBossSystem(mContext))
        	{
        		String sim_num = SharedPreferencesTool.readStrConfig("sim_num", mContext);
        		if (sim_num.equals(""))
        		{
        			result = BOSSSYSTEM_AND_NOPHONENUM;
        		}
        	}
        }
        
        return result;
    }

    /**
     * @description 流量校正信息的清空操作，每个月的1号都将进行清空操作
     * @param null
     * @return void
     */
    public void calibrateInfoCleanPorcess()
    {
    	// Runs only on the first day of the month and at most once per date. The date from
    	// CommonMethods.getYearMonthDay is stored under clean_time, so repeated calls on the same
    	// day skip the reset.
    	Calendar rightNow = Calendar.getInstance();
    	int dayOfMonth = rightNow.get(Calendar.DAY_OF_MONTH);
    	if (dayOfMonth == 1)
    	{
    		String curDateStr = CommonMethods.getYearMonthDay();
    		String lastDateStr = getLastCleanFlowTime();
    		if (!curDateStr.equals(lastDateStr))
            {
	    		// Deletes the database rows, then writes the -1 and empty defaults for info and
	    		// result. Afterwards the info getter reads the same as when nothing was ever
	    		// saved; phoneTime is kept, because saveCurrentCalibrateResult skips empty values.
	    		FlowCalibrateDb.getFlowCalibrateDbManager().delAllData();
	    		//清空当前流量查询的结果
	    		this.clearCurrentCalibrateResult();
	    		this.clearCurrentCalibrateInfo();
	    		saveLastCleanFlowTime(curDateStr);
            }
    	}
    }
    
    /**
     * @description 判断日期是否为1，从而知道是不是清除流量校正信息的时机(每个月初清空)
     * @param null
     * @return boolean
     */
    public boolean isDayEquas1()
    {
    	Calendar rightNow = Calendar.getInstance();
    	boolean isSued = false;
    	int dayOfMonth = rightNow.get(Calendar.DAY_OF_MONTH);
    	if (dayOfMonth == 1)
    	{
    		isSued = true;
    	}
    	return isSued;
    }
    
    /**
     * @description 保存上一次流量校正时间,避免一些无意义的操作
     * @param timeStr 流量校正时间
     * @return void
     */
    public void saveLastCalibrateFlowTime(String timeStr)
    { 	
    	// setAutoCalibrateAlarm stores its formatted alarm target under calibrate_time and
    	// compares the next target against it.
    	SharedPreferences sharedPrfes = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO, Context.MODE_PRIVATE);
		sharedPrfes.edit().putString("calibrate_time", timeStr).commit();
    }
    
    /**
     * @description 获取上一次流量校正时间,避免一些无意义的操作
     * @param null
     * @return String
     */
    public String getLastCalibrateFlowTime()
    { 	
    	SharedPreferences sharedPrfes = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO, Context.MODE_PRIVATE);
    	// Returns an empty string when nothing is saved. That never equals a formatted date, so
    	// the first setAutoCalibrateAlarm call always records its time.
    	String time = sharedPrfes.getString("calibrate_time", "");
    	return time;
    }
    
    /**
     * @description 保存上一次流量校正清空时间,避免一些无意义的操作
     * @param timeStr 清空时间
     * @return void
     */
    public void saveLastCleanFlowTime(String timeStr)
    { 	
    	// Holds the year-month-day string that calibrateInfoCleanPorcess uses to run the monthly
    	// reset once per date.
    	SharedPreferences sharedPrfes = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO, Context.MODE_PRIVATE);
		sharedPrfes.edit().putString("clean_time", timeStr).commit();
    }
    
    /**
     * @description 获取上一次流量校正清空时间,避免一些无意义的操作
     * @param null
     * @return String
     */
    public String getLastCleanFlowTime()
    { 	
    	SharedPreferences sharedPrfes = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO, Context.MODE_PRIVATE);
    	String time = sharedPrfes.getString("clean_time", "");
    	return time;
    }
    
    /**
     * @description 当前是手动流量校正在进行中
     * @param null
     * @return boolean
     */
    public boolean isCurrentManualCalibrate()
    {
        boolean isManual = false;
        
        // The stored mode flag remains after the service stops, so it counts only while
        // AutoSetFlowService is running; otherwise the answer is false whatever was saved.
        if (!CommonMethods.isServiceExisted(mContext, "com.rallevia.wifihotspot2.service.AutoSetFlowService"))
        {
            isManual = false;
        }
        else
        {
            isManual = isManualCalibrateMode();
        }
        
        return isManual;
    }
    
    /**
     * @description 保存自动流量查询结果
     * @param result 本次自动流量查询是否成功
     * @return void
     */
    public void saveAutoQueryFlowResult(boolean result)
    {
    	// Stored as the text 1 or 0 through SharedPreferencesTool, not in the flow_calibrate file.
    	// setAutoCalibrateAlarm sets it to 0 whenever a new alarm time is scheduled.
    	SharedPreferencesTool.writeStrConfig("AutoQueryFlowState", (result ? "1" : "0"), mContext);
    }
    
    /**
     * @description 获取自动流量查询结果
     * @param null
     * @return boolean 本次自动流量查询是否成功
     */
    public boolean getAutoQueryFlowResult()
    {
    	boolean bResult = false;
    	String strResult = SharedPreferencesTool.readStrConfig("AutoQueryFlowState", mContext);
    	// Only the exact text 1 counts as success; a missing value or 0 reads as false.
    	if (strResult != null && strResult.equals("1"))
    	{
    		bResult = true;
    		Log.d(TAG, "getAutoQueryFlowResult true");
    	}
    	else
    	{
    		Log.d(TAG, "getAutoQueryFlowResult false");
    	}
    	return bResult;
    }
    
    /**
     * @description 保存当前是手动流量校正还是自动流量校正
     * @param bManual 是否是手动流量校正
     * @return void
     */
    public void saveCalibrateMode(boolean bManual)
    {
        SharedPreferences sharedPrfes = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO, Context.MODE_PRIVATE);
        sharedPrfes.edit().putBoolean("mode", bManual).commit();
    }
    
    /**
     * @description 获取当前是否是手动流量校正
     * @param null
     * @return boolean 是否是手动流量校正
     */
    public boolean isManualCalibrateMode()
    {
    	SharedPreferences sharedPrfes = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO, Context.MODE_PRIVATE);
    	boolean isManual = sharedPrfes.getBoolean("mode", false);
        return isManual;
    }
    
    /**
     * @description 保存当前流量校正成功的信息
     * @param calibrateInfo 流量校正的消息变量
     * @return void
     */
    public void saveCurrentCalibrateInfo(FlowCalibrateDb.FlowCalibrateInfo calibrateInfo)
    {
    	SharedPreferences sharedPrfes = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO, Context.MODE_PRIVATE);
        // Each field is committed through its own editor, one write per key.
        // clearCurrentCalibrateInfo reuses this method to store its -1 and empty defaults.
        sharedPrfes.edit().putInt("smsIndex", calibrateInfo.smsIndex).commit();
        sharedPrfes.edit().putString("smsTime", calibrateInfo.smsTime).commit();
        sharedPrfes.edit().putInt("isManual", calibrateInfo.isManual).commit();
        sharedPrfes.edit().putLong("totalFlux", calibrateInfo.totalFlux).commit();
        sharedPrfes.edit().putLong("restFlux", calibrateInfo.restFlux).commit();
        sharedPrfes.edit().putLong("usedFlux", calibrateInfo.usedFlux).commit();
        sharedPrfes.edit().putString("fluxDetails", calibrateInfo.details).commit();
    }
    
    /**
     * @description 获取当前流量校正的信息
     * @param null
     * @return FlowCalibrateInfo 流量校正信息变量
     */
    public FlowCalibrateDb.FlowCalibrateInfo getCurrentCalibrateInfo()
    {
    	FlowCalibrateDb.FlowCalibrateInfo calibrateInfo = new FlowCalibrateDb.FlowCalibrateInfo();
    	SharedPreferences sharedPrfes = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO, Context.MODE_PRIVATE);
        if (sharedPrfes == null)
        {
            return null;
        }
        else
        {
        	// These defaults of -1 and empty string match what clearCurrentCalibrateInfo writes,
        	// so a cleared record and a never-saved one read the same.
        	calibrateInfo.smsIndex = sharedPrfes.getInt("smsIndex", -1);
        	calibrateInfo.smsTime = sharedPrfes.getString("smsTime", "");
        	calibrateInfo.isManual = sharedPrfes.getInt("isManual", -1);
        	calibrateInfo.totalFlux = sharedPrfes.getLong("totalFlux", -1L);
        	calibrateInfo.restFlux = sharedPrfes.getLong("restFlux", -1L);
        	calibrateInfo.usedFlux = sharedPrfes.getLong("usedFlux", -1L);
        	calibrateInfo.details = sharedPrfes.getString("fluxDetails", "");
        	return calibrateInfo;
        }
    }
    
    /**
     * @description 清空上一次流量校正的信息，为下次流量校正做准备
     * @param null
     * @return void
     */
    public void clearCurrentCalibrateInfo()
    {
    	FlowCalibrateDb.FlowCalibrateInfo calibrateInfo = new FlowCalibrateDb.FlowCalibrateInfo();
    	calibrateInfo.smsIndex = -1;
    	calibrateInfo.smsTime = "";
    	calibrateInfo.isManual = -1;
    	calibrateInfo.totalFlux = -1L;
    	calibrateInfo.restFlux = -1L;
    	calibrateInfo.usedFlux = -1L;
    	calibrateInfo.details = "";
    	saveCurrentCalibrateInfo(calibrateInfo);
    }
    
    /**
     * @description 保存当前流量校正结果的信息
     * @param resultInfo 流量校正的结果
     * @return void
     */
    public void saveCurrentCalibrateResult(CalibrateResult resultInfo)
    {
    	SharedPreferences sharedPrfes = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO, Context.MODE_PRIVATE);
    	Log.d(TAG, "saveCurrentCalibrateResult result=" + resultInfo.result + " phoneTime=" + resultInfo.phoneTime);
        sharedPrfes.edit().putInt("result", resultInfo.result).commit();
        // A null or empty phoneTime leaves the previous value in place. As a result,
        // clearCurrentCalibrateResult resets result, phoneLatestTime and the manual flag, but not
        // phoneTime.
        if (resultInfo.phoneTime != null && !resultInfo.phoneTime.equals(""))
        {
	        sharedPrfes.edit().putString("phoneTime", resultInfo.phoneTime).commit();
        }
        sharedPrfes.edit().putString("phoneLatestTime", resultInfo.phoneLatestTime).commit();
        // The result keeps its own key: "isManual" is the stored calibration's.
        sharedPrfes.edit().putInt("resultIsManual", resultInfo.isManual).commit();
    }
    
    /**
     * @description 获取当前流量校正的结果
     * @param null
     * @return CalibrateResult 流量校正结果变量
     */
    public CalibrateResult getCurrentCalibrateResult()
    {
    	CalibrateResult resultInfo = new CalibrateResult();
    	SharedPreferences sharedPrfes = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO, Context.MODE_PRIVATE);
        if (sharedPrfes == null)
        {
            return null;
        }
        else
        {
        	// If nothing is stored, result reads as CALIBRATE_RESULT_UNKOWN.
        	resultInfo.result = sharedPrfes.getInt("result", CALIBRATE_RESULT_UNKOWN);
        	resultInfo.phoneTime = sharedPrfes.getString("phoneTime", "");
        	resultInfo.phoneLatestTime = sharedPrfes.getString("phoneLatestTime", "");
        	resultInfo.isManual = sharedPrfes.getInt("resultIsManual", -1);
        	Log.d(TAG, "getCurrentCalibrateResult result=" + resultInfo.result + " phoneTime=" + resultInfo.phoneTime);
        	return resultInfo;
        }
    }
    
    /**
     * @description 清空当前流量校正的结果
     * @param null
     * @return void
     */
    public void clearCurrentCalibrateResult()
    {
    	CalibrateResult resultInfo = new CalibrateResult();
    	// CALIBRATE_RESULT_UNKOWN is the same default the getter uses.
    	resultInfo.result = CALIBRATE_RESULT_UNKOWN;
    	resultInfo.phoneTime = "";
    	resultInfo.phoneLatestTime = "";
    	resultInfo.isManual = -1;
    	this.saveCurrentCalibrateResult(resultInfo);
    }
    
    
    /**
     * @description 判断是否为空
     * @param field 传入参数
     * @return boolean 为空返回true，不为空返回false
     */
    private boolean isNull(String field)
    {
        // A field holding the literal text null is treated like an absent or empty one.
        return (field == null || field.equals("") || field.equals("null"));
    }
    
    /**
     * @description 将字符串转换为long值
     * @param surplusFlow 传入参数
     * @return long 转换成功，返回转换值；转换失败，返回0
     */
    private long parseDouble(String surplusFlow)
    {
        // Parses as a double and truncates toward zero: 12.9 gives 12 and -0.5 gives 0. Null,
        // empty or non-numeric text lands in the catch and yields 0, so callers cannot tell a real
        // 0 from bad input.
        long val = 0L;
        try
        {
            val = (long) Double.parseDouble(surplusFlow) ;
        }
        catch(Exception ex)
        {
            //转换失败，返回0
        }
        
        return val;
    }
    
    /**
     * @description 判断name是否是前面有空格，主要是为了保留原名，不去掉前导空格
     * @param name 传入参数
     * @return boolean 返回true为有空格，没有则返回false
     */
    private boolean isChild(String name)
    {
        // A leading space marks an entry as a child of the nearest preceding parent. An empty name
        // makes charAt throw StringIndexOutOfBoundsException, which reaches the catch in
        // parseFluxDetailsV4.
        if(name.charAt(0) == ' ')
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * @description 对V4格式的流量详单进行解析
     * @param details 传入参数
     * @return FluxDeatails 详细的流量数据
     */
    public FluxDeatails parseFluxDetailsV4(String details)
    {
        // Builds three parallel columns: name, label and value. Each entry normally adds one
        // newline-led line to every column so the rows line up. Example: parent Pkg with flow
        // 1024, followed by child " Sub" with surplusFlow 100, gives name \nPkg总共:X\nSub, word
        // \n\n剩: and values \n\nY, where X and Y are the converted amounts.
        FluxDeatails fluxDeatails = new FluxDeatails();
        JSONArray dataArrayJson;
        try
        {
            dataArrayJson = new JSONArray(details);
            for(int i = 0; i < dataArrayJson.length(); i++)
            {
                // getString throws for any missing key. The catch below then returns an empty
                // FluxDeatails, dropping the rows already parsed.
                JSONObject objectJson = (JSONObject)(dataArrayJson.get(i));
                String name = objectJson.getString("name");
                String flow = objectJson.getString("flow");
                String surplusFlow = objectJson.getString("surplusFlow");
                String usedFlow = objectJson.getString("usedFlow");
                long flowValue;
                
                //保留名字
                if(isChild(name))
                {
                    // The child's leading space is trimmed for display, and its values always go
                    // through dealChild.
                    fluxDeatails.name.append('\n' + name.trim());
                    fluxDeatails = dealChild(fluxDeatails, flow, surplusFlow, usedFlow); 
                }
                else if(!isChild(name))
                {
                    fluxDeatails.name.append('\n' + name);
                    //显示总共流量
                    if(!isNull(flow))
                    {
                        flowValue = parseDouble(flow);
                        fluxDeatails.name.append("总共:" + CommonMethods.fluxUnitConvert(flowValue));
                    }
                    
                    // A parent followed by a child gets blank label and value lines so its
                    // children's rows stay aligned. A parent with no child shows its own values on
                    // its own row.
                    if(haveChild(dataArrayJson, i))
                    {
                        //不显示任何东西，使得和子节点行数保持一致
                        fluxDeatails.word.append('\n');
                        fluxDeatails.surplusUsedFlow.append('\n');
                    }
                    else
                    {
                        fluxDeatails = dealChild(fluxDeatails, flow, surplusFlow, usedFlow); 
                    }
                }
            }
            
            return fluxDeatails;
        }
        catch(Exception ex)
        {
            fluxDeatails = new FluxDeatails();
            Log.d(TAG, "parseFluxDetails ex=" + ex.toString());
            return fluxDeatails;
        }
    }

    /**
     * @description 判断是否有子节点，如果有，则下一个节点应当是子节点
     * @param dataArray 传入参数
     * @param pos 当前的节点位置
     * @return boolean 
     */
    private boolean haveChild(JSONArray dataArray, int pos)
    {
        boolean result = false;
        try
        {
            // For the last entry pos + 1 is out of range, so JSONArray.get throws JSONException
            // and the result is false.
            JSONObject objectJson = (JSONObject)(dataArray.get(pos + 1));
            String name = objectJson.getString("name");
            if(isChild(name))
            {
                result = true;
            }
            else
            {
            	result = false;
            }
        }
        catch(JSONException jsonex)
        {
            result = false;
        }
        
        return result;
    }

    
    /**
     * @description 对当前节点的孩子节点进行解析
     * @param fluxDeatails 传入参数
     * @param flow 流量参数
     * @param surplusFlow 剩余流量
     * @param usedFlow 已用流量
     * @return FluxDeatails 详细的流量数据
     */
    private FluxDeatails dealChild(FluxDeatails fluxDeatails, String flow, String surplusFlow,
            String usedFlow)
    {
        // Picks one value per row in priority order: the remaining flow if given; else total minus
        // used, so flow 1000 and used 300 shows 700 as remaining; else used alone; else total
        // alone. If all three are missing, nothing is appended to either column.
        long surplusValue = parseDouble(surplusFlow);
        long usedValue = parseDouble(usedFlow);
        long flowValue = parseDouble(flow);
        if(!isNull(surplusFlow))
        {
            fluxDeatails.surplusUsedFlow.append('\n' + CommonMethods.fluxUnitConvert(surplusValue));
            fluxDeatails.word.append("\n剩:");
        }
        else if(!isNull(usedFlow) && (!isNull(flow)))
        {
            fluxDeatails.surplusUsedFlow.append('\n' + CommonMethods.fluxUnitConvert(flowValue - usedValue));
            fluxDeatails.word.append("\n剩:");
        }
        else if(!isNull(usedFlow))
        {
            fluxDeatails.surplusUsedFlow.append('\n' + CommonMethods.fluxUnitConvert(usedValue));
            fluxDeatails.word.append("\n已用:");
        }
        else if((!isNull(flow)) && (isNull(usedFlow)) && (isNull(surplusFlow)))
        {
            flowValue = parseDouble(flow);
            fluxDeatails.surplusUsedFlow.append('\n'
                    + CommonMethods.fluxUnitConvert(flowValue));
            fluxDeatails.word.append("\n总共:");
        }
        
        return fluxDeatails;
    }
 
    /**
     * @description 对流量详单进行解析
     * @param details 流量详单
     * @return String 详细的流量数据
     */
    public String parseFluxDetails(String details)
    {
        // Produces one "name: amount" line per entry, joined by newlines with no trailing newline;
        // two entries give A: x\nB: y. Invalid JSON or a missing name or flow key discards
        // everything and returns an empty string.
        String retStr = "";
        JSONArray dataArrayJson;
        try
        {
            dataArrayJson = new JSONArray(details);
            for (int i = 0; i < dataArrayJson.length(); i++)
            {
                JSONObject objectJson = (JSONObject)(dataArrayJson.get(i));
                String name = objectJson.getString("name");
                String flow = objectJson.getString("flow");
                long lFlow = 0;
                try
                {
                    lFlow = parseDouble(flow);
                }
                catch(Exception ex)
                {
                    Log.d(TAG, "parseFluxDetails lFlow ex=" + ex.toString());
                    //已经是最后一个，并且还有前行换行，删除前行换行
                	if (i == (dataArrayJson.length() - 1) && retStr.length() > 0)
                	{
                		retStr = retStr.substring(0, retStr.length() - 1);
                	}
                	continue;
                }
                
                retStr += name + ": " + CommonMethods.fluxUnitConvert(lFlow);
                
                //不是最后一个，则要加回车换行
                if (i != (dataArrayJson.length() - 1))
                {
                	retStr += "\n";
                }
            }
                
            return retStr;
        }
        catch (Exception e)
        {
            retStr = "";
            Log.d(TAG, "parseFluxDetails ex=" + e.toString());
            return retStr;
        }
        
    }

    /**
     * @description 当前的流量校正过程结束，向当前Activity界面发出广播
     * @param isSuccess 流量校正的结果
     * @return void
     */
    public void sendBroadcastAboutAutoCalibrate(boolean isSuccess)
    {
        // Sent as a broadcast with action ACTION_FLOW_AUTO_CALIBRATE_RESULT; receivers registered
        // for that action get the boolean under the result extra.
        Intent intent = new Intent();
        intent.setAction("ACTION_FLOW_AUTO_CALIBRATE_RESULT");
        intent.putExtra("result", isSuccess);
        mContext.sendBroadcast(intent);
    }

    /**
     * @description 自动流量校正的结果的处理，包括是否进行再次查询的处理
     * @param isSuccess 上次自动流量校正结果
     * @return void
     */
	public void autoQueryResultProcess(boolean isSuccess) 
	{
		// GlobalVar.flowAutoCalibrateQueryTimes counts retries across calls. Trace: a first
		// failure at 0 raises it to 1 and restarts; a second raises it to 2 and restarts; a third
		// finds 2, restarts nothing and resets it to 0, so at most two retries follow the original
		// run. Success, a non-MiFi device, or any start code other than START_QUERY_SUCCESS
		// (including BOSSSYSTEM_AND_NOPHONENUM after the service did start) also resets it to 0.
		boolean isNeedQuery = false;
		Log.d(TAG, "flowAutoCalibrateQueryTimes=" + GlobalVar.flowAutoCalibrateQueryTimes + "isSuccess=" + isSuccess);
		if (isSuccess != true)
		{  
			if (GlobalVar.flowAutoCalibrateQueryTimes < 2)
		    {
		    	GlobalVar.flowAutoCalibrateQueryTimes += 1;
		    	if (GlobalVar.isMiFi && this.startFlowCalibrate(false) == START_QUERY_SUCCESS)
		        {
		    		isNeedQuery = true;
		        }
		    }
		}
		
		//只有再次流量查询启动才能继续加1
		if (isNeedQuery != true)
		{
			GlobalVar.flowAutoCalibrateQueryTimes = 0;
		}
	}
    
    /**
     * @description 描述流量校正返回结果信息的变量
     */
    public static class CalibrateResult
    {
    	public int result;     //流量校正结果的信息
    	public String phoneTime;     //手机端的流量校正结果的最新的时间
    	public String phoneLatestTime;     //手机端的流量校正结果的流量支持的最新时间更新
    	/**
    	 * Stored under resultIsManual; reads as -1 after clearing or when nothing is saved.
    	 */
    	public int isManual;     //是否是手动流量校正
    	public CalibrateResult()
    	{
    		
    	}
    }
    
    /**
     * @description 描述解析详细流量的数据结构，为接收者Activity服务
     */
    public static class FluxDeatails
    {
        /**
         * Display columns filled by parseFluxDetailsV4: entry names, the per-row label (剩:, 已用: or
         * 总共:) and the converted amount, with rows separated by leading newlines.
         */
        public StringBuilder name;
        public StringBuilder word;
        public StringBuilder surplusUsedFlow;
        public int cnt;

        public FluxDeatails()
        {
            name = new StringBuilder();
            word = new StringBuilder();
            surplusUsedFlow = new StringBuilder();
            cnt = 0;
        }
    }
}
