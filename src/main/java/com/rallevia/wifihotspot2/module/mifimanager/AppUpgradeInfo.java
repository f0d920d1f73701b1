/*
 * Holds the download URL and update notes of the newest app version found, both defaulting to
 * empty strings.
 */
package com.rallevia.wifihotspot2.module.mifimanager;

public class AppUpgradeInfo {
	// 软件更新url地址
	public String url="";
	// 软件更新内容
	public String upgradeInfo="";//记录检测到的最新app版本的更新内容信息
	
	public AppUpgradeInfo(){
		
	}

	public AppUpgradeInfo(String url, String upgradeInfo) {
		super();
		this.url = url;
		this.upgradeInfo = upgradeInfo;
	}
}
