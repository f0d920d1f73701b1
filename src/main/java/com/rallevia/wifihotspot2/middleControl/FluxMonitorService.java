/*
 * Runs as a started, unbound Android service that watches the screen state and per-app traffic.
 * onCreate registers a screen on/off receiver and schedules a repeating timer. Both pass the
 * device's Wi-Fi IP plus a tab and a flag to FlowControlManager: "0" is sent only when the screen
 * turns off while the saved fluxModelStatus is "1"; otherwise "1" is sent, and the timer resends
 * "1" on each tick while the screen is on. A message with what 1, posted through createMsg,
 * rebuilds the stored traffic table and raises a system-alert dialog for an app over the limit,
 * whose buttons can force-stop it through su or launch it.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Formatter;
import android.view.WindowManager;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.FluxDb;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.StatisticsItem;
import com.rallevia.wifihotspot2.util.CheckPhoneNet;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.PackageHelper;
import com.rallevia.wifihotspot2.util.ProcessInfo;
import com.rallevia.wifihotspot2.util.ProcessInfoProvider;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ShowToast")
public class FluxMonitorService extends Service {
	/**
	 * Set to the service itself in onCreate; the handler, receiver and timer all depend on it
	 * being set before they run.
	 */
	private Context mContext;
	/**
	 * Created by initTimer and discarded by closeTimer; a cancelled Timer cannot be rescheduled,
	 * so restarting needs a fresh initTimer call.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * Written by the receiver on the main thread and read by the timer thread; it decides whether
	 * a tick resends the "1" flag.
	 */
	private boolean isSreenOn=true;
	
	/**
	 * Holds the dialog currently on screen so the next alert can cancel it first.
	 */
	Hojy_CustomDialog builder;
	
	
	private String[] list = null;//选中项
	
	/**
	 * These three are filled by oneKeyClear on each call and hold the processes it has not killed.
	 */
	private ProcessInfoProvider provider;
	private List<ProcessInfo> systemProcessInfos;
	private List<ProcessInfo> userProcessInfos;
	
	private int number;


	long precurruntTraffic=0 ;
	
	
	private boolean showUserApp;
	
	//排查管控系统
	//--------------------------------------------------------------------
	 private static final int kSystemRootStateUnknow = -1;
	  private static final int kSystemRootStateDisable = 0;
	  private static final int kSystemRootStateEnable = 1;
	  /**
	   * Static cache for isRootSystem: it stays unknown until the first check, then keeps that
	   * result for the life of the process.
	   */
	  private static int systemRootState = kSystemRootStateUnknow;
	  //-------------------------------------------------------------------
	
	/********************************************************************
	 * 功能: 添加flux测量消息处理
	 *******************************************************************/
	Handler handler = new Handler() {
		// Runs on the looper of the thread that created the service, which is the main thread for
		// a service; the dialogs below need that looper thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				FluxDb DB = FluxDb.openFluxDb();
				List<StatisticsItem> oldinfolist = DB.getYesterdayMiFiFluxNotZero();
				List<StatisticsItem> newinfolist = PackageHelper.getSysStatisticsInfoNotZero(mContext);
				// policyList supplies the items checked against the limit, and currentinfolist is
				// what gets stored, both derived from today's and yesterday's figures.
				List<StatisticsItem> policyList = PackageHelper.policyFlux(newinfolist, oldinfolist);
				List<StatisticsItem> currentinfolist = PackageHelper.calcUsedFlux(newinfolist, oldinfolist);
				//删除原先流量表数据
				boolean isDeleteSuccess = DB.delStatisticsTableAllData();
				// The table is only refilled after it has been emptied, so a failed delete leaves
				// the old rows in place rather than adding rows on top of them.
				if (isDeleteSuccess == true) {
					Log.i("111", "删除库表数据成功");
					DB.addStatisticsTableData(currentinfolist);
				} else {
					Log.i("111", "删除库表数据失败");
				}
				
				//按任务管控
				if (policyList.size()>=0) {
					// Each item that qualifies cancels the previous item's dialog, so after the
					// loop only the last qualifying app's alert is still shown.
					for (int i = 0; i < policyList.size(); i++) {
						final StatisticsItem item= policyList.get(i);
						//超过任务流量应对
						if (item.mifiFluxUsed>=GlobalVar.comonDateValue) {
							//读取remeber开关,若没有,则默认为弹出框
							String oldTime = SharedPreferencesTool.readStrConfig(item.appName, mContext);
							// Stays 0 when the stored time cannot be parsed, for example when
							// nothing was stored yet, so the empty-string test below is what lets
							// a first alert through.
							long lIntervalSecond=0;
							SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
							try {
								Date oldDate = dateFormat.parse(oldTime);
								Date curDate = dateFormat.parse(currentTime());
								// Both strings are in the 14-digit year-to-second form written by
								// currentTime, so the difference is whole seconds; 7200 seconds is
								// the two-hour quiet period.
								lIntervalSecond=(curDate.getTime()-oldDate.getTime())/1000;
							} catch (ParseException e) {
								e.printStackTrace();
							}
							//若上次管控时间超过两小时,对任务进行管控
							if (lIntervalSecond>7200||oldTime.equals("")||oldTime==null) {
								
								if(builder != null){
									builder.cancel();
									builder = null;
								}
								//判断是否root
								if (isRootSystem()) {
									
									// On a rooted device the dialog offers three choices: keep
									// using (which records the time and starts the quiet period),
									// force-stop the app, or open it.
									builder = new Hojy_CustomDialog.Builder(
											FluxMonitorService.this)
											.setTitle(R.string.warning)
											.setMessage(
													"检测到"+item.appName
															+"在MIFI模式下短时间内使用超过了"
															+ item.mifiFluxUsed/(1024*1024)+"MB")
											.setNegativeButton(
													"继续使用",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Only this button records the time, so closing or
															// opening the app leaves the quiet period unset and
															// the alert can return on the next check.
															SharedPreferencesTool.writeStrConfig(item.appName, currentTime(), mContext);
														}
													})
											.setPositiveButton(
													"关闭该应用",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// forceStopAPK blocks until the su process exits, so
															// it runs on a new thread to keep the main thread
															// free.
															new Thread(new Runnable() {
																@Override
																public void run() {
																	forceStopAPK(item.packageName);
																}
															}).start();
															
														}
													})
											.setNeutralButton(
													"查看该应用",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															new Thread(new Runnable() {
																@Override
																public void run() {
																	startAnotherApp(item.packageName);
																}
															}).start();
															
														}
													})
											.create();
								} else {
									// Without root, force-stop is not offered; the user can only
									// keep using the app or open it.
									builder = new Hojy_CustomDialog.Builder(
											FluxMonitorService.this)
											.setTitle(R.string.warning)
											.setMessage(
													"检测到"+item.appName
													+"在MIFI模式下短时间内使用超过了"
													+ item.mifiFluxUsed/(1024*1024)+"MB")
											.setNegativeButton(
													"继续使用",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															SharedPreferencesTool.writeStrConfig(item.appName, currentTime(), mContext);
														}
													})
											.setPositiveButton(
													"进入应用查看",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															new Thread(new Runnable() {
																@Override
																public void run() {
																	startAnotherApp(item.packageName);
																}
															}).start();
														}
													}).create();
								}
								builder.setCancelable(false);
								// The system-alert window type lets the dialog appear from a
								// service, which has no activity window of its own.
								builder.getWindow().setType(
										(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
								builder.show();
							}
						}
					}
				}
				break;
			}
		}
	};
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.e("4gapp", "开始服务");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("4gapp", "创建服务");
		mContext = this;
		initTimer();
		//初始化监听器
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(receiver, filter);
		// 开始计时
		mTimer.schedule(mTimerTask, GlobalVar.TimerDelay,
				GlobalVar.TimerPeriod);
	}
	 private FlowControlManager flowControlmanager;
	// 监听屏幕解锁和锁屏
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("4gapp", "收到了！！！！！");
			// A new FlowControlManager is made on each broadcast; the field is shared with the
			// timer thread, which replaces it too.
			flowControlmanager = new FlowControlManager(mContext);
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
	        WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
	        // Computed before the action check because every branch below sends this address.
	        String ipadress = intToIp(wifiInfo.getIpAddress());  
			
	        
			// Turning the screen on always clears save mode by sending "1"; the status is also
			// stored as "1" or "0" in preferences for other readers.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.e("4gapp", "亮屏了！！！！！");
				isSreenOn = true;//表示屏幕开启
				GlobalVar.currentScreenStatuse = true;
				SharedPreferencesTool.writeStrConfig("currentScreenStatuse", "1", mContext);
				String domainStr = ipadress + "\t1";
				Log.e("4gapp", "关闭锁屏省流量模式");
				flowControlmanager.searchFlowControllerStatus(0, domainStr);
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.e("4gapp", "灭屏了！！！！！");
				isSreenOn = false;//表示屏幕关闭
				GlobalVar.currentScreenStatuse = false;
				SharedPreferencesTool.writeStrConfig("currentScreenStatuse", "0", mContext);
				if (SharedPreferencesTool.readStrConfig("fluxModelStatus", mContext).equals("1")) {
					String domainStr = ipadress + "\t0";
					Log.e("4gapp", "设置锁屏省流量模式");
					flowControlmanager.searchFlowControllerStatus(0, domainStr);
				} else {
					String domainStr = ipadress + "\t1";
					Log.e("4gapp", "取消设置锁屏省流量模式");
					flowControlmanager.searchFlowControllerStatus(0, domainStr);
				}
			}
		}
	};
	
	/**
	 * Only what value 1 is handled by the handler; any other id is ignored.
	 */
	public void createMsg(int msgId){
		Message msg = handler.obtainMessage();
		msg.what = msgId;
		msg.sendToTarget();
	}
	/********************************************************************
	 * 功能: 关闭用户应用
	 *******************************************************************/
	private void forceStopAPK(String pkgName) {
		Process sh = null;
		try {
			// 申请获取root权限，这一步很重要，不然会没有作用
			sh = Runtime.getRuntime().exec("su");
			// 获取输出流
			DataOutputStream os = new DataOutputStream(sh.getOutputStream());
			// The command is written to the su shell's stdin followed by exit so the shell ends
			// and waitFor below can return.
			String Command = "am force-stop " + pkgName + "\n";
			// 将命令写入到输出流中
			os.writeBytes(Command);
			os.writeBytes("exit\n");
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// When exec fails there is no process to wait for, so the method ends after logging.
		if (sh == null) {
			return;
		}
		try {
			sh.waitFor();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Produces a 14-digit year-to-second string; it is both what gets stored and what the handler
	 * parses, so the two formats must stay identical.
	 */
	private String currentTime(){
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
		Date date=new Date(System.currentTimeMillis());
		String curDateStr=dateFormat.format(date);
		return curDateStr;
	}
	/********************************************************************
	 * 功能: 连续定时器初始化
	 *******************************************************************/
	private void initTimer(){
		mTimer = new Timer();
		// Each tick records in GlobalVar whether a Wi-Fi connection is up, then, only while the
		// screen is on, resends the "1" flag so save mode stays cleared.
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (CheckPhoneNet.isNetworkConnected(FluxMonitorService.this)
						&& CheckPhoneNet.isWifiConnected(FluxMonitorService.this)){
					GlobalVar.isWiFiNetSave = true;
				} else {
					GlobalVar.isWiFiNetSave = false;
				}

				//判断屏幕是否开启
				if (isSreenOn) {
					flowControlmanager = new FlowControlManager(mContext);
					WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);  
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
					String ipadress = intToIp(wifiInfo.getIpAddress());
					String domainStr = ipadress + "\t1";
					Log.e("4gapp", "10秒轮询设置当前状态为不受控制状态");
					flowControlmanager.searchFlowControllerStatus(0, domainStr);
				}
			}
		};
	}
	
	/********************************************************************
	 * 功能: 关闭定时器
	 *******************************************************************/
	private void closeTimer(){
		// Both objects are cancelled and cleared so the timer thread ends and nothing keeps
		// running after onDestroy.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering matches the registerReceiver in onCreate; skipping it would leak the
		// receiver.
		unregisterReceiver(receiver);
		closeTimer();
		Log.e("4gapp", "销毁服务");
	}


	@Override
	public IBinder onBind(Intent intent) {
		
		// Returning null makes the service start-only; it cannot be bound.
		return null;
	}
	/**
	 * WifiInfo.getIpAddress keeps the first octet in the lowest byte, so bytes are read low to
	 * high: 0x0101A8C0 gives 192.168.1.1.
	 */
	private String intToIp(int i)   {       
		return (i & 0xFF)+ "." +       
		((i >> 8) & 0xFF) + "." +       
		((i >> 16) & 0xFF) + "." +       
		(i >> 24 & 0xFF) ;  
		} 
	
	
	
	
	/**
	 * Kills background processes from one of the two lists, adding up their memory, then drops the
	 * killed entries so the lists keep only the survivors.
	 */
	public void oneKeyClear(String packName){
		int count = 0;
		long memsize = 0;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ProcessInfo> killedProcessInfo = new ArrayList<ProcessInfo>();
		// The running processes are read now and split into user and system ones.
		provider = new ProcessInfoProvider(this);
		systemProcessInfos = new ArrayList<ProcessInfo>();
		userProcessInfos = new ArrayList<ProcessInfo>();
		for(ProcessInfo info : provider.getProcessInfos()){
			if(info.isUserprocess())
				userProcessInfos.add(info);
			else
				systemProcessInfos.add(info);
		}
		
		// showUserApp selects which list is cleared. Only background processes of those packages
		// are killed; packName, the caller's own package, is spared.
		if(showUserApp){
			for(ProcessInfo info : userProcessInfos){
				if(info.getPackname().equals(packName))
					continue;
				count ++;
				memsize += info.getMemsize();
				am.killBackgroundProcesses(info.getPackname());
				killedProcessInfo.add(info);//定义一个临时的集合,记录已经杀死的进程
				// This log runs inside the loop, so it prints running totals after each kill; the
				// final log prints the full totals.
				Log.d("leileilei","杀死了"+count+"个进程,释放了"+Formatter.formatFileSize(this, memsize)+"内存");
			}
		}else{
			for(ProcessInfo info : systemProcessInfos){
				if(info.getPackname().equals(packName))
					continue;
				count ++;
				memsize += info.getMemsize();
				am.killBackgroundProcesses(info.getPackname());
				killedProcessInfo.add(info);//定义一个临时的集合,记录已经杀死的进程
				Log.d("leileilei","杀死了"+count+"个进程,释放了"+Formatter.formatFileSize(this, memsize)+"内存");
			}
		}
					
		// Removal happens after the loop, not during it, because removing from a list while
		// iterating it with for-each would throw.
		for(ProcessInfo info : killedProcessInfo){
			if(info.isUserprocess()){
				if(userProcessInfos.contains(info)){
					userProcessInfos.remove(info);
				}
				
			}else{
				if(systemProcessInfos.contains(info)){
					systemProcessInfos.remove(info);
				}
				
			}
		}				
		Log.d("leileilei","杀死了"+count+"个进程,释放了"+Formatter.formatFileSize(this, memsize)+"内存");
	}
	
	  /**
	   * Root排查控制系统
	   */
	  public static boolean isRootSystem()  {
	    if (systemRootState == kSystemRootStateEnable) {
	      return true;
	    } else if (systemRootState == kSystemRootStateDisable) {
	      return false;
	    }
	    // The first call scans these five directories for an su binary; any exception while
	    // checking counts as not rooted.
	    final String kSuSearchPaths[] = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };
	    try {
	      for (int i = 0; i < kSuSearchPaths.length; i++) {
	        File file = new File(kSuSearchPaths[i] + "su");
	        if (file != null && file.exists()) {
	          systemRootState = kSystemRootStateEnable;
	          return true;
	        }
	      }
	    } catch (Exception e) {
	    }
	    systemRootState = kSystemRootStateDisable;
	    return false;
	  }

	private void startAnotherApp(String packageName) {
		Intent intent = new Intent();
		PackageManager packageManager = mContext.getPackageManager();
		intent = packageManager.getLaunchIntentForPackage(packageName);
		// A package with no launchable activity gives a null intent, and then nothing is started.
		if (intent == null) {
			return;
		}
		mContext.startActivity(intent );
	}
	
	
}
