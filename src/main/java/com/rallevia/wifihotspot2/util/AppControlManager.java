/*
 * Links installed apps to their network connections for per-app access rules. Package names are
 * resolved to Linux uids through PackageManager, and connection records (Tcp6) are joined to apps
 * by comparing the uid as a string, giving permissionInfo or AppManagerInfo lists. Rule storage
 * and related-IP lookup go to ExIHuayuMiFiSDK, so those methods need the two-argument constructor;
 * with the context-only constructor mifiSdk stays null and they throw NullPointerException. The
 * other methods parse and build text formats: entries are separated by ";" or ":", and package and
 * address are joined by ",".
 */
package com.rallevia.wifihotspot2.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppControlManager {
	private Context mContext = null;
	private ExIHuayuMiFiSDK mifiSdk = null;
	
	/**
	 * Non-static inner class, so each instance needs an enclosing AppControlManager;
	 * getInternetAppPackageInfo fills it from ApplicationInfo.
	 */
	public class appInfo{
		public String packageName = "";//应用程序包名
		public int uid = -1;//uid号
		public String appName;//应用程序名

		public appInfo(String packageName, String appName, int uid){
			this.packageName = packageName;
			this.appName = appName;
			this.uid = uid;
		}
	}
	
	public AppControlManager(Context context, ExIHuayuMiFiSDK mSDK){
		mContext = context;
		mifiSdk = mSDK;
	}
	
	public AppControlManager(Context context){
		mContext = context;
	}
	
	/**
     * 获取当前应用权限列表
     *
     * */
    public String getAppPermission(){
    	return mifiSdk.exGetAppRuleConfig();
    }
    

    /**
     * 为一个应用新建权限规则
     *
     * */
    public boolean addAppPermissionRule(String data){
    	// Returns the SDK's result unchanged; the local flag adds no extra condition.
    	boolean ifSuc = false;
    	if(mifiSdk.exAddAppRuleConfig(data)){
    	    ifSuc = true;
    	}
    	return ifSuc;
    }
    
    /**
     * 为一个应用删除权限规则
     *
     * */
    public boolean deleteAppPermissionRule(String Packagename){
    	boolean ifSuc = false;
    	if(mifiSdk.exDeleteAppRuleConfig(Packagename)){
    	    ifSuc = true;
    	}
    	return ifSuc;
    }
    
    /**
     * 获取一个应用软件的所有相关的ip地址
     *
     * */
    public String getAppRelateIpAdress(String name){
    	return mifiSdk.exGetAppRelatedIpAddress(name);
    }
	
    
    /**
     * 获取当前用户已安装应用程序，对应的Uid
     *
     * */
    public  List<String> getCurrentAppUid(List<String> PackageData){
		// An empty input gives null, not an empty list. Packages that PackageManager cannot find
		// are skipped after printing the trace, so ["a","gone","b"] yields [uidA, uidB] and
		// positions no longer line up.
		List<String> AppUid = null;
		if(PackageData.size()!=0){
			AppUid = new ArrayList<String>();
			for(String item:PackageData){
				try {
					ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(item, PackageManager.GET_ACTIVITIES);
					AppUid.add(String.valueOf(ai.uid));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		return AppUid;
	}
	
	/**
     * 返回所要限制的ip对象，同时结构化数据
     *
     * */
	public  List<Tcp6> getIpObject(List<String> IDFilterList, List<Tcp6> tcp6List){
		// Filter uids form the outer loop, so results are grouped in filter order, and a uid
		// listed twice adds its connections twice.
		List<Tcp6> stopIP = new ArrayList<Tcp6>();
		for(int j=0;j<IDFilterList.size();j++){
			for(int i=0;i<tcp6List.size();i++){
				if(tcp6List.get(i).uid.equals(IDFilterList.get(j))){
					stopIP.add(tcp6List.get(i));
				}
			}
		}
		Log.d("appControl", "发现需限制IP数量 = "+stopIP.size());
		return stopIP;
	}
	
	/**
     * 删除Application不需要限制的ip对象
     *
     * */
	public  List<Tcp6> getExtraAddress(List<String> IP, List<Tcp6> stopIP){
		// Modifies and returns the caller's stopIP list. Stepping i back after remove rechecks the
		// element shifted into slot i: removing A from [A,A,B] drops both A entries and leaves
		// [B].
		for(int j=0;j<IP.size();j++){
			for(int i=0;i<stopIP.size();i++){
				if(stopIP.get(i).remoteIP.equals(IP.get(j))){
					stopIP.remove(i);
					i--;
				}
			}
		}
		return stopIP;
	}
    

    
    /**
     * 构建所传输的数据结构
     *
     * */
    public List<permissionInfo> StructObject(List<String> pakList,List<Tcp6> tcpList){
    	 
    	 // Null unless pakList is non-empty and tcpList is non-null and non-empty. Each connection
    	 // whose uid matches a package's uid adds one (package, remote IP) pair, and a package
    	 // that cannot be resolved is skipped.
    	 List<permissionInfo> sendList = null;
		 if((pakList.size()!=0)&&(tcpList!=null)&&(tcpList.size()!=0)){
			 //如果包名列表和连接列表不为空，开始构造相应对象
			 sendList = new ArrayList<permissionInfo>();
			 //构造permissionInfo对象
			 for(String item:pakList){
			 try {
				ApplicationInfo ai;
				ai = mContext.getPackageManager().getApplicationInfo(item, PackageManager.GET_ACTIVITIES);
				for(int i=0;i<tcpList.size();i++){
					if(String.valueOf(ai.uid).equals(tcpList.get(i).uid)){
					permissionInfo info = new permissionInfo(item,tcpList.get(i).remoteIP);
					sendList.add(info);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
		 }
		
    	return sendList;
    	
    }
    
    /**************************************************************   
    * Function:   把解析到对象，填充成结构化数据 */ 
    public List<AppManagerInfo> estalishMapRelate(List<appInfo> pakList,List<Tcp6> tcpList){
    	// Uses the uid already stored in appInfo, so there is no PackageManager lookup. Empty
    	// inputs give an empty list rather than null, and domainName is always empty.
    	List<AppManagerInfo> sendList = null;
		 if((tcpList!=null)&&(pakList!=null)){
			 //如果应用列表和连接列表不为空，开始构造相应对象
			 sendList = new ArrayList<AppManagerInfo>();
			 //构造AppManagerInfo对象
			 for(appInfo item:pakList){
			 try {
				 
				for(int i=0;i<tcpList.size();i++){
					if(String.valueOf(item.uid).equals(tcpList.get(i).uid)){
					String ip = tcpList.get(i).remoteIP;
					String port = tcpList.get(i).remotePORT;
					String pkgName = item.packageName;
					String appName = item.appName;
					String domainName = "";
					AppManagerInfo itemInfo = new AppManagerInfo(pkgName,ip,port,domainName,appName);
					sendList.add(itemInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
		 }
		
    	return sendList;
    }
    
    
    /**
     * 构建所传输的数据内容
     *
     * */
    public List<String> createString(Map<String,List<String>> dataList,List<Tcp6> tcpList){
    	List<String> sendList = null;
		 if((dataList!=null)&&(tcpList!=null)&&(tcpList.size()!=0)){
			 //如果数据表和连接列表不为空，开始构造相应内容
			 sendList = new ArrayList<String>();
			 //构造数据字符串
			 for(String key :dataList.keySet()){
			 try {
				ApplicationInfo ai;
				ai = mContext.getPackageManager().getApplicationInfo(key, PackageManager.GET_ACTIVITIES);
				for(int i=0;i<tcpList.size();i++){
					if(String.valueOf(ai.uid).equals(tcpList.get(i).uid)){
					    String ip = tcpList.get(i).remoteIP;
					    String temp = String.valueOf(dataList.get(key))+","+ip;
					    sendList.add(temp);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		 }
		 }
		
    	return sendList;
    	
    }

    
    /**
     * 解析传递回来的数据包中的ip
     *
     * */
    public List<permissionInfo> ParserIPResult(String result){
    	// Expects "pkg,ip;pkg,ip". Only the first comma splits, so "a,x,y" gives address "x,y". An
    	// entry with no comma makes substring throw and the whole result becomes null; null or
    	// empty input also returns null.
    	List<permissionInfo> dataList = null;
    	if((result!=null)&&(!result.equals(""))){
    		dataList = new ArrayList<permissionInfo>();
    		try{
    		   String[] body = result.split(";");
        	   for(int i=0;i<body.length;i++){
        		   permissionInfo info = new permissionInfo(body[i].substring(0, body[i].indexOf(",")),
        				   body[i].substring(body[i].indexOf(",")+1, body[i].length()));
        		   dataList.add(info);
        	   }
    		}catch(Exception e){
    		   Log.e("appControl", "Exception = "+e.toString());
    		   dataList = null;
    		}
    	}
    	return dataList;
    }
    
    /**
     * 解析传递回来的数据包中的包名
     *
     * */
    public List<permissionInfo> ParserPackageName(String result){
    	List<permissionInfo> dataList = null;
    	if((result!=null)&&(!result.equals(""))){
    		dataList = new ArrayList<permissionInfo>();
    		try{
    		   // split drops trailing empty strings, so "a:b:" gives two entries, each with an
    		   // empty address.
    		   String[] body = result.split(":");
        	   for(int i=0;i<body.length;i++){
        		   permissionInfo info = new permissionInfo();
        		   info.packageName = body[i];
        		   info.ipAdress = new String();
        		   dataList.add(info);
        	   }
    		}catch(Exception e){
    		   Log.e("appControl", "Exception = "+e.toString());
    		   dataList = null;
    		}
    	}
    	return dataList;
    }
    
    
    /**************************************************************   
    * Function:   解析传递回来的数据包   */ 
    public Map<String,List<String>> ParserResult(String result){
    	// Groups values by key from "key,value;" entries split at the first comma: "p,1;p,2;q,3"
    	// becomes {p:[1,2], q:[3]}. Unlike ParserIPResult there is no catch, so an entry without a
    	// comma throws StringIndexOutOfBoundsException to the caller.
    	Map<String,List<String>> dataMap = null;
    	String DOUBLE_LINE = ";";
    	String LINE = ",";
    	if((result!=null)&&(!result.equals(""))){
    	   String[] body = result.split(DOUBLE_LINE);
    	   dataMap = new HashMap<String,List<String>>();
    	   for(int i=0;i<body.length;i++){
    		   String key = body[i].substring(0, body[i].indexOf(LINE));
    		   String value = body[i].substring(body[i].indexOf(LINE)+1, body[i].length());
    		   boolean ifExist = false;
    		   // This scan only decides whether key already has a list, the same answer
    		   // containsKey would give here.
    		   for(String temp:dataMap.keySet()){
    			   if(temp == null){
    				   break;
    			   }else{
    				   if(temp.equals(key)){
    					   ifExist = true;
    					   break;
    				   }
    			   }
    		   }
    		   if(!ifExist){
    			   dataMap.put(key, new ArrayList<String>());
        		   dataMap.get(key).add(value);
    		   }else{
    			   dataMap.get(key).add(value);
    		   }
    	   }
    	}
    	
    	return dataMap;
    }
    

	
    /**
     * 获取设备上安装的所有App包名，并筛选出用到Internet权限的
     *
     * */
    public List<appInfo> getInternetAppPackageInfo(){
    	 List<appInfo> mlistAppInfo = new ArrayList<appInfo>();
    	 
    	 PackageManager manager = mContext.getPackageManager();
    	 
    	 List<PackageInfo> packageInfos = manager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES |PackageManager.GET_PERMISSIONS);  
    	 
    	
    	 for(PackageInfo info:packageInfos){
    		 
    		 String[] permissions = info.requestedPermissions;
   	      
   	      if(permissions !=null){
   	    	 for(String str:permissions){
   	    		 // Each requested permission equal to INTERNET adds an entry, so a package that
   	    		 // lists it twice appears twice.
   	    		 if(str.equals("android.permission.INTERNET")){
   	    			ApplicationInfo appInfo = info.applicationInfo;
   	    			
   	    			//获取应用程序的Uid
   	    			int uid = appInfo.uid;
   	    			//	获取应用程序的包名和应用程序名
   	   	            String packageName = appInfo.packageName;
   	   	            
   	   	            String appName = appInfo.loadLabel(manager).toString();
   	   	            // The app's own two package names are kept out of the list.
   	   	            if(!(packageName.equals("com.rallevia.wifihotspot2")||packageName.equals("com.rallevia.wifihotspot"))){
   	   	            appInfo curAppInfo = new appInfo(packageName, appName, uid);
   	   	            mlistAppInfo.add(curAppInfo);
  	    			}
   	    		 }
   	    	 }

   	      }
   	      
         }
    	 return mlistAppInfo;
    }
    

    
    //构造应用程序对应该的IP列表，返回结构化数据
    public List<permissionInfo> getIpList(List<permissionInfo> nameList){
    	List<permissionInfo> ipList = null;
    	// The condition reduces to nameList being non-null and non-empty; otherwise null is
    	// returned.
    	if((nameList!=null)&&(!((nameList!=null)&&(nameList.size()==0)))){
    	    ipList = new ArrayList<permissionInfo>();
    	    try{
    	      for(permissionInfo item:nameList){
       		    // The SDK reply for each package is split at colons, and each address becomes one
       		    // (package, address) pair. Any exception, such as a null reply, discards
       		    // everything and returns null.
       		    String[] ipArray = getAppRelateIpAdress(item.packageName).split(":");
       		    for(int i=0;i<ipArray.length;i++){
       		    	 permissionInfo info = new permissionInfo(item.packageName, ipArray[i]);
       		    	 ipList.add(info);
       		    }
       	     }
    	    }catch(Exception e){
    	    	Log.e("appControl", "Exception:"+e.toString());
    	    	ipList = null;
    	    }
    	    
    	}
     
    	return ipList;
    }
    
    /**
     * 构建权限请求数据
     *
     * */
    public String ConstructionRule(List<permissionInfo> list){
    	String rule = "";
    	StringBuffer sbf = new StringBuffer();
    	for(int i=0;i<list.size();i++){
    		// Each pass stores the whole buffer so far, so [(a,1),(b,2)] ends as "a,1:b,2:" with a
    		// trailing colon; an empty list gives "".
    		rule = sbf.append(list.get(i).packageName+","+list.get(i).ipAdress+":").toString();
    	}
    	return rule;
    }
    
    
}
