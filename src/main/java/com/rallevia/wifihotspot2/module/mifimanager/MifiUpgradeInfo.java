/*
 * Holds one MiFi upgrade record as a time string and a log string, set through the constructor or
 * the public fields.
 */
package com.rallevia.wifihotspot2.module.mifimanager;

/**
 * MiFi升级信息
 */
public class MifiUpgradeInfo {

	public String upgradeTime;
	public String upgradeLog;
	
	
	public MifiUpgradeInfo() {
	
	}
	public MifiUpgradeInfo(String time, String log) {
		super();
		this.upgradeTime = time;
		this.upgradeLog = log;
	}
	
}
