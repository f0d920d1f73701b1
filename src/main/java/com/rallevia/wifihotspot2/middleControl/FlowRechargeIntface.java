/*
 * Declares a source of data-plan recharge offers: it lists, refreshes and indexes FlowRechargeInfo
 * records, reports the SIM's location and operator index, and stores and reads a last-handled time
 * value.
 */
package com.rallevia.wifihotspot2.middleControl;

import java.util.List;

public interface FlowRechargeIntface {
	
	class FlowRechargeInfo
	{
		public String title;	
		public String detail;
		public String price;
		public String code;
		public String number;
		public Boolean isRecommand;
	}
	List<FlowRechargeInfo> getFlowRechargeInfos();
	
	List<FlowRechargeInfo> updateFlowRechargeInfos();
	
	FlowRechargeInfo getFlowRechargeInfo(int order);
	
	String  getLocation();
	
	int getSizeOfInfos();
	
	int getOpratorIndex();
	
	void  writeLastTimeHandle(Long sysTimesl);
	
	Long  readLastTimeHandle();

}
