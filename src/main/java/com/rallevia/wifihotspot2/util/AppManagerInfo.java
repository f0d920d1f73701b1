package com.rallevia.wifihotspot2.util;

public class AppManagerInfo {
	/**
	 * 包名
	 */
	public  String packageName;
	/**
	 * 应用程序的名称
	 */
	public String appName;
	public String ipAddress;
	public String port;
	public String domain;
	
	public AppManagerInfo(){}
	/**
	 * The constructor takes appName last, after domain, which is not the field order.
	 */
	public AppManagerInfo(String package_name,String ip_address,String port,String domain,String appName){
		this.packageName = package_name;
		this.ipAddress = ip_address;
		this.port = port;
		this.domain = domain;
		this.appName = appName;
	}
}
