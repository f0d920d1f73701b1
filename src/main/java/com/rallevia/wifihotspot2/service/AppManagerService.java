package com.rallevia.wifihotspot2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rallevia.wifihotspot2.data.AppInfoManagerDb;
import com.rallevia.wifihotspot2.data.AppNetworkPermissionDb;
import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.util.AppControlManager;
import com.rallevia.wifihotspot2.util.AppInfoSendServer;
import com.rallevia.wifihotspot2.util.AppIpDataInfo;
import com.rallevia.wifihotspot2.util.AppManagerInfo;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.Tcp6;
import com.rallevia.wifihotspot2.util.permissionInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Long-running sticky service. It rebuilds the permission tables once, then polls connections
 * every 15 s for app control and IP collection.
 */
public class AppManagerService extends Service{
	private AppNetworkPermissionDb db = null;
	private AppInfoManagerDb appdb = null;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private ExIHuayuMiFiSDK sdk;
	private AppControlManager appTools;
	private AppIpDataInfo appIpInfo;
	/**
	 * Polling period in milliseconds: 15 * 1000 = 15000.
	 */
	private static final long QUERY_INTERVEl = 15*1000;
	@Override
	public void onCreate() {
		Log.d("appControl", "onCreate Enter");
		super.onCreate();
		sdk = ExIHuayuMiFiSDK.GetInstance();
		db = AppNetworkPermissionDb.getAppNetworkPermissionDb();
		appdb = AppInfoManagerDb.getAppInfoManagerDb();
		// 首次安装时, 服务器要则上报应用统计
		new AppInfoSendServer(this).startSendAppInfoToServer(3*1000);
		// Start() rebuilds the tables before the timer exists, so the first tick already sees the
		// new permission data.
		new Thread(new Runnable(){
			public synchronized void run() //加synchronized在实际中无意义
			{
				Start();
				initTimer();
				startTimer();
			}
		}).start();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("appControl", "onStartCommand Enter");
		return START_STICKY;
	}
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	private void initTimer(){
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The connection list is read once per tick and shared by both control and
				// collection. A null list skips both for this tick.
				List<Tcp6> appIpInfoList = obtainAppInfoTool().getAppIpInfo();
				if(appIpInfoList == null){
					Log.d("appControl","getAppIpInfo return null");
					return; 
				}
				// Control only runs when all three switches are on, the same gate Start() checks.
				if(Macro_Support.App_Net_Switch && FuncSupport.mApp_control && GlobalVar.isMiFi){
					Log.d("appControl","App Control Service Running");
					StartControlProcess(appIpInfoList);
				}
				Log.d("appControl","App IP Collection Service Running");
				// IP collection runs every tick whatever the control switches are.
				StratIpCollection(appIpInfoList);
			}
		};
	}

	/**
	 *  应用控制主流程
	 */
	private void StartControlProcess(List<Tcp6> ipInfoList){
        //1.应用配置的权限，是需要进行网络控制的应用
		Log.d("appControl", "timer start, read package name from db");
		// Only packages listed in permission_info are controlled. An empty table ends control for
		// this tick.
		List<String> packageNameCollection = db.getAllPackageName("permission_info");
		if(packageNameCollection == null || packageNameCollection.size() == 0){
			Log.d("appControl", "No application need to control.");
			return;
		}
		Log.d("appControl", "print all package name read from db");
		for (int i = 0; i < packageNameCollection.size(); i++) {
			Log.d("appControl", "packageNameList["+i+"]="+packageNameCollection.get(i));
		}
		List<String> uidCollection = obtainControlTool().getCurrentAppUid(packageNameCollection);
		Log.d("appControl", "print uid converted");
		for (int i = 0; i < uidCollection.size(); i++) {
			Log.d("appControl", "uidCollection["+i+"]="+uidCollection.get(i));
		}   
        //2.要从应用连接地址里面找到需要进行网络控制的连接地址
		//本版本里通过package name去查找需要进行权限控制的uid（objectData），然后遍历ipInfo中的address（ipData），将这些地址找出来
		Log.d("appControl", "To determine which uid needs to be controlled.");
		// Keeps only the connections whose uid belongs to a controlled package.
		List<Tcp6> tempIpList = obtainControlTool().getIpObject(uidCollection, ipInfoList);
		
        //3.对比从sqlite读取的已控制的网络地址与当前正在进行控制的网络地址之间的差值，从而筛选出当前新增控制的网络地址
		Log.d("appControl", "Reading has been controlled address from the database.");
		List<String> localIpCollection = db.getAllIP("app_control_info");
		if(localIpCollection == null){
			return;
		}
		for(int i=0;i<localIpCollection.size();i++){
			Log.d("appControl", "localIpCollection["+i+"]="+localIpCollection.get(i));
		}
		Log.d("appControl", "Traversal address, find new increased address.");
		// Drops addresses already recorded as controlled, so each address is sent to the device
		// only once.
		tempIpList = obtainControlTool().getExtraAddress(localIpCollection, tempIpList);
		if(tempIpList == null){
			Log.d("appControl", "No additional address discovery");
			return;
		}
		
        //4.将应用配置的权限列表的每一条数据，与配置该应用需要控制的网络地址列表一一对应，封装成permissionInfo对象，
		Log.d("appControl", "Construction of the mapping relation between package name and address");
		List<permissionInfo> targetCollection = obtainControlTool().StructObject(packageNameCollection, tempIpList);
		// The second check is redundant after the null test; both null and empty end the tick.
		if(targetCollection == null || (targetCollection != null&&(targetCollection.size() == 0))){
			Log.d("appControl", "No any data need send");
			return;
		}
		String rule = obtainControlTool().ConstructionRule(targetCollection);
		// An empty rule string means nothing to send.
		if(rule.equals("")){
			Log.d("appControl", "No any rules to send");
			return;
		}
		Log.d("appControl", "rule="+rule);
        //5.调用接口将封装应用控制规则发送给MiFi，接口返回设置成功后，再将应用网络控制地址添加至数据库
		Log.d("appControl", "call sdk interface send rule");
		// Addresses are recorded only after the device accepts the rule. On failure they stay new
		// and are retried on the next tick.
		boolean isOk = obtainControlTool().addAppPermissionRule(rule);
		if(isOk){
			db.addData("app_control_info", targetCollection);
			Log.d("appControl", "call sdk interface to set String success");
		}
	}
	/**
	 * 应用管理主流程
	 */
	public void StratIpCollection(List<Tcp6> ipInfoList){
		Log.d("appControl", "read ip infos from Loacal db..");
	    List<String> appIpCollection = appdb.getAllIP("app_info");//从app_info表中读取已经收集到的APP对应的IP
	    //从所有IP地址中去除已经收集到App信息的IP地址（处理方法分为两步):
		//1.先将本地表中的所有IP（appIpCollection）与系统正在使用的手机应用程序的IP（ipInfoList）进行对比，找到额外的IP，存入tcp6Collection内
	    List<Tcp6> tcp6Collection = obtainControlTool().getExtraAddress(appIpCollection,ipInfoList);
        // No new IPs means nothing to map; the next attempt is on the next timer tick.
        if(tcp6Collection == null || tcp6Collection.size() == 0){  //如果未找到额外的IP，应用管理将结束本次服务，等待下次应用管理服务开启
			Log.d("appControl", "not find extra ip, program will return.");
        }else{ //如果找到新增的IP，与应用程序包名和UID进行对比
			List<AppControlManager.appInfo> AppInfoCollection = obtainControlTool().getInternetAppPackageInfo();//去获得所有可连接网络的APP的包名和应用UID
			if(AppInfoCollection.size() != 0){
				Log.d("appControl", "Start print all application detail info installed device.");
				for(int i = 0;i < AppInfoCollection.size();i++){
					Log.d("appControl", "packageName= "+AppInfoCollection.get(i).packageName+", uid = "+AppInfoCollection.get(i).uid);
				}
				Log.d("appControl", "Start establish map relationship.");
				// Maps new IPs to installed network apps. Only mapped entries are stored, so
				// unmapped IPs reappear as extra on later ticks.
				List<AppManagerInfo> mapList = obtainControlTool().estalishMapRelate(AppInfoCollection, tcp6Collection);//建立映射关系存入数据库
				if(mapList.size() == 0){
					Log.d("appControl", "mapList size is zero.");
					return;
				}
				for(AppManagerInfo s1 :mapList){//输出本次新增IP的所属应用
					Log.d("appControl", "appName="+s1.appName+", packageName="+s1.packageName+", ip="+s1.ipAddress+", port = "+s1.port+",domain="+s1.domain);
				}
				appdb.addData("app_info", mapList);
				Log.d("appControl", "this time is complete, the next time will start after 10 seconds");
			}else{
				Log.d("appControl", "the device not install any application.");
			}
        } 
	}

	/**
	 * 读取应用网络权限配置，并重建权限表和控制地址表
	 * */ 
	public void Start(){
		Log.d("appControl", "GlobalVar.isMiFi = "+GlobalVar.isMiFi);
		// Without the switches and MiFi, the tables are left untouched.
		if(!Macro_Support.App_Net_Switch || !FuncSupport.mApp_control || !GlobalVar.isMiFi){
			return;
		}
		String Collection = obtainControlTool().getAppPermission();
		Log.d("appControl", "Collection="+Collection);
		//解析数据
		List<permissionInfo> retrunData = obtainControlTool().ParserPackageName(Collection);
		List<String> name = db.getAllPackageName("permission_info"); 
		if(name != null && name.size() > 0){
			Log.d("appControl", "db size is full, clear this db at the moment");
			db.delAllData("permission_info");
		}
		db.delAllData("app_control_info");
		if(retrunData != null && retrunData.size() > 0){
			Log.d("appControl", "add all data into db");
			db.addData("permission_info", retrunData);
			for(permissionInfo s1 : retrunData){
				Log.d("appControl", "packageName="+s1.packageName);
			}
			Log.d("appControl", "get ip from db according package name");
			// Seeds the controlled-address table from the freshly parsed permissions.
			List<permissionInfo> ipCollection = obtainControlTool().getIpList(retrunData);
			if(ipCollection != null){
				for(int i=0;i<ipCollection.size();i++){
					Log.d("appControl", "ipCollection["+i+"]="+ipCollection.get(i).packageName+"address"+ipCollection.get(i).ipAdress);
				}
				db.addData("app_control_info", ipCollection);
			}
		}else{
			Log.d("appControl", "return data is null");
			return;
		}
	}
	private void startTimer(){
		if(mTimer == null || mTimerTask == null){
			initTimer();
		}
		// First run after 3000 ms, then every QUERY_INTERVEl ms with fixed delay.
		mTimer.schedule(mTimerTask, 3*1000, QUERY_INTERVEl);
	}
	/**
	 * Cancels both the timer and the task and nulls them, so startTimer would build new ones.
	 */
	private void closeTimer(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		closeTimer();
	}
	/**
	 * Created on first use and reused afterwards, by the timer thread and by Start().
	 */
	public AppControlManager obtainControlTool(){
		if(appTools == null)
			appTools = new AppControlManager(this,sdk);
		return appTools;
	}
	public AppIpDataInfo obtainAppInfoTool(){
		if(appIpInfo == null)
			appIpInfo = new AppIpDataInfo();
		return appIpInfo;
	}
}
