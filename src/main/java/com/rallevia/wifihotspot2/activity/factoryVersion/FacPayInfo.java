/*
 * Holds one purchase record as five plain strings. The adapter shows the time and package text,
 * passes the sequence and flow info to PayTask, and enables the recharge button when the use state
 * is "0".
 */
package com.rallevia.wifihotspot2.activity.factoryVersion;

public class FacPayInfo {
	private String timeInfo;
	private String flowInfo;
	private String packageInfo;
	private String sequence;
	public String getSequence() {
		return sequence;
	}
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
	private String useState;
	public String getFlowInfo() {
		return flowInfo;
	}
	public void setFlowInfo(String flowInfo) {
		this.flowInfo = flowInfo;
	}
	public String getTimeInfo() {
		return timeInfo;
	}
	public void setTimeInfo(String timeInfo) {
		this.timeInfo = timeInfo;
	}
	public String getPackageInfo() {
		return packageInfo;
	}
	public void setPackageInfo(String packageInfo) {
		this.packageInfo = packageInfo;
	}
	public String getUseState() {
		return useState;
	}
	public void setUseState(String useState) {
		this.useState = useState;
	}

}
