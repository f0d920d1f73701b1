/*
 * Plain holder pairing a package name with an IP address string.
 */
package com.rallevia.wifihotspot2.util;

public class permissionInfo {
	public String packageName;
	public String ipAdress;
	public permissionInfo(){}
	
	public permissionInfo(String packageName,String ipAdress){
		this.packageName = packageName;
		this.ipAdress = ipAdress;
	}

}
