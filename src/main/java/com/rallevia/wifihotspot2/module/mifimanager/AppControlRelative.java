/*
 * Keeps a record of which app packages have been granted network access. Each add or delete first
 * sends a rule string through AppControlManager on a new background thread. Only when that call
 * reports success does it update the "permission_info" table of the AppNetworkPermissionDb passed
 * in. Lookups read package names back from that table. Both add and delete return before their
 * worker thread finishes, so a check made right after an add may not yet see the package.
 */
package com.rallevia.wifihotspot2.module.mifimanager;

import android.content.Context;

import com.rallevia.wifihotspot2.data.AppNetworkPermissionDb;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.util.AppControlManager;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.permissionInfo;

import java.util.List;

public class AppControlRelative {

	private Context mContext;
	private AppControlManager appUtil = null;
	private AppNetworkPermissionDb db = null;
	
	/**
	 * The AppControlManager is built here from the context and SDK handle, while the database
	 * object is stored as given and used by all later calls.
	 */
	public AppControlRelative(Context ctx,AppNetworkPermissionDb sDb,ExIHuayuMiFiSDK dk){
		mContext = ctx;
		db = sDb;
		appUtil = new AppControlManager(mContext,dk);
	}
	
	public void addAppPackageName(final String packageName){
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean addSuc = appUtil.addAppPermissionRule(getString(packageName));
				if(addSuc){
					// A row is written only the first time a package is granted, so repeated
					// grants do not store the package again; the second field is an empty string.
					if(!isIncludeIntoDb(packageName)){
						//第一次放开某个应用的网络权限，存入属性表
						permissionInfo pInfo = new permissionInfo(packageName, new String());
						db.addData("permission_info", pInfo);
					}
					Log.d("appControl", "包名"+packageName+"添加成功.");
				}else{
					Log.d("appControl", "包名"+packageName+"添加失败.");
				}
			}
		}).start();
		
	}
	
	//拼接规则字符串：包名 + ", :"
	private String getString(String packageName){
		StringBuffer sbf = new StringBuffer();
		sbf.append(packageName);
		String encode = sbf.toString();
		// Example: "com.example.app" becomes "com.example.app, :".
		encode+=","+" "+":";
		return encode;
	}
	
	//查询当前包名是否已经存入到 数据库
	public boolean isIncludeIntoDb(String packageName){
		// The match is exact and case-sensitive against every stored name, and it is re-read from
		// the table on each call.
		List<String> packageNames = db.getAllPackageName("permission_info");
		if(packageNames.contains(packageName))
			return true;
		return false;
	}
	
	public void deleteAppPackageName(final String packageName){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Deletion sends "<package>:", without the comma and space that getString puts in
				// the add rule.
				String password = packageName + ":";
				boolean DeleSuc = appUtil.deleteAppPermissionRule(password);
				
				if(DeleSuc){
					//是否已经添加过该包名
					if(isIncludeIntoDb(packageName)){
						//删除属性表中的信息。
						db.delDataByPackageName("permission_info", packageName);
						//删除策略表中的信息。
						db.delDataByPackageName("app_control_info", packageName);
					}
					
					Log.d("appControl", "取消 "+packageName+"权限成功.");
				}else{
					
					Log.d("appControl", "取消 "+packageName+"权限失败.");
				}
				
			}
		}).start();
		
		
	}
	
	/**
	 * Answers from the local table only; it does not query the rules held by AppControlManager.
	 */
	public boolean checkAppPackageName(String packageName){
		return isIncludeIntoDb(packageName);
	}
}
