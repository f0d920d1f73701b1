package com.rallevia.wifihotspot2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rallevia.wifihotspot2.data.AppNetworkPermissionDb;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.util.AppControlManager;
import com.rallevia.wifihotspot2.util.AppIpDataInfo;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.Tcp6;
import com.rallevia.wifihotspot2.util.permissionInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Variant that only does app control. It polls every 10 s without the switch checks.
 */
public class AppPermissionManagerService extends Service{
	private AppNetworkPermissionDb db = null;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private ExIHuayuMiFiSDK sdk;
	private AppControlManager appTools;
	private AppIpDataInfo appIpInfo;
	/**
	 * Polling period in milliseconds: 10 * 1000 = 10000.
	 */
	private static final long QUERY_INTERVEl = 10*1000;
	@Override
	public void onCreate() {
		Log.d("appControl", "onCreate Enter");
		super.onCreate();
		sdk = ExIHuayuMiFiSDK.GetInstance();
		db = AppNetworkPermissionDb.getAppNetworkPermissionDb();
		new Thread(new Runnable(){
			@Override
			public void run() {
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
			public synchronized void run() {
				Log.d("appControl", "timer start, read package name from db");
				List<String> NameCollection = db.getAllPackageName("permission_info");
				if(NameCollection == null || NameCollection.size() == 0){
					Log.d("appControl", "No application need to control.");
					return;
				}
				Log.d("appControl", "print all package name read from db");
				for (int i = 0; i < NameCollection.size(); i++) {
					Log.d("appControl", "packageNameList["+i+"]="+NameCollection.get(i));
				}
				// Uids are resolved each tick, so reinstalled packages pick up their new uid.
				List<String> uidCollection = obtainControlTool().getCurrentAppUid(NameCollection);
				Log.d("appControl", "print uid converted");
				for (int i = 0; i < uidCollection.size(); i++) {
					Log.d("appControl", "uidCollection["+i+"]="+uidCollection.get(i));
				}
				List<Tcp6> appIpInfoList = obtainAppInfoTool().getAppIpInfo();
				if(appIpInfoList == null){
					Log.d("appControl","getAppIpInfo return null");
					return; 
				}
				Log.d("appControl", "To determine which uid needs to be controlled.");
				List<Tcp6> tempIpList = obtainControlTool().getIpObject(uidCollection, appIpInfoList);
				Log.d("appControl", "Reading has been controlled address from the database.");
				List<String> localIPCollection = db.getAllIP("app_control_info");
				// With no recorded controlled addresses, every matching address is treated as new
				// and sent.
				if(localIPCollection != null && localIPCollection.size() != 0){
					for(int i=0;i<localIPCollection.size();i++){
						Log.d("appControl", "localIPCollection["+i+"]="+localIPCollection.get(i));
					}
					Log.d("appControl", "Traversal address, find new increased address.");
					tempIpList = obtainControlTool().getExtraAddress(localIPCollection, tempIpList);
					if(tempIpList == null){
						Log.d("appControl", "No additional address discovery");
						return;
					}
				}
				Log.d("appControl", "Construction of the mapping relation between package name and address");
				List<permissionInfo> targetCollection = obtainControlTool().StructObject(NameCollection, tempIpList);
				if(targetCollection == null || (targetCollection != null&&(targetCollection.size() == 0))){
					Log.d("appControl", "No any data need send");
					return;
				}
				String rule = obtainControlTool().ConstructionRule(targetCollection);
				if(rule.equals("")){
					Log.d("appControl", "No any rules to send");
					return;
				}
				Log.d("appControl", "rule="+rule);
				Log.d("appControl", "call sdk interface send rule");
				boolean isOk = obtainControlTool().addAppPermissionRule(rule);
				// Recording only on success lets a rejected rule be resent next tick.
				if(isOk){
					db.addData("app_control_info", targetCollection);
					Log.d("appControl", "call sdk interface to set String success");
				}
			}
		};
	}
	/**
	 * Replaces permission_info with the device configuration and reseeds app_control_info.
	 * app_control_info is cleared even if parsing returns nothing.
	 */
	public void Start(){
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
		// First check 3000 ms after the tables are rebuilt, then every 10000 ms.
		mTimer.schedule(mTimerTask, 3*1000, QUERY_INTERVEl);
	}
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
