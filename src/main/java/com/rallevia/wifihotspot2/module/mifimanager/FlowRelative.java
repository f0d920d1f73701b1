/*
 * Turns the stored WAN byte counters, the monthly package size in MB and the billing day into
 * usage figures and display strings. Each reader fetches its setting through SharedPreferencesTool
 * and falls back to a default when the text is absent or does not parse. The remaining, excess and
 * used amounts are all derived from package MB × 1024 × 1024 minus rx+tx bytes, then passed
 * through one of several unit formatters with different thresholds and rounding. getTDdata writes
 * its results into the process-wide GlobalVar.TDdata map. getFlowQuerySmsContent picks the
 * flow-query SMS text from the saved class and location indexes.
 */
package com.rallevia.wifihotspot2.module.mifimanager;

import android.content.Context;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.FlowData;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.SmsFilter;
import com.rallevia.wifihotspot2.util.SmsPacket;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowRelative {
	
	/**
	 * Fallback billing day used when the stored day is missing, unparsable or out of range.
	 */
	public static final int DEFUALT_PAYDAY = 1;//默认结算日
	
	// The settings panel (SIMSettingView) takes its defaults from these two.
	public static final int CMCC_DEFAULT_SIM_CLASS_INDEX = 3;		//移动默认套餐类别位置
	public static final int OTHER_DEFAULT_SIM_CLASS_INDEX = 0;		//联通和电信默认套餐类别位置
	
	public Context mContext;
	
	public  FlowRelative(Context context){
		mContext = context;
	}
	
	public  long getRxAll(){
    	long rx_byte_all = 0;
    	// Stored as text; a missing or non-numeric value leaves the count at 0 because the parse
    	// exception is swallowed.
    	String rx_byte = SharedPreferencesTool.readStrConfig("WanStatistics/rx_byte_all", mContext);
    	if (rx_byte != null && rx_byte.length() > 0) {
	    	try{
	    		rx_byte_all = Long.parseLong(rx_byte);
	        }catch(Exception e){
	        }
    	}
    	return rx_byte_all;
    }
    
    public long getTxAll(){
    	long tx_byte_all = 0;
    	String tx_byte = SharedPreferencesTool.readStrConfig("WanStatistics/tx_byte_all", mContext);
    	if (tx_byte != null && tx_byte.length() > 0) {
	    	try{
	    		tx_byte_all = Long.parseLong(tx_byte);
	        }catch(Exception e){
	        }
    	}
    	return tx_byte_all;
    }
    
    public  long getRxTxAll(){
    	// Plain sum with no overflow check; both parts default to 0 when unreadable.
    	long rxtx_byte_all = (getRxAll() + getTxAll());
    	return rxtx_byte_all;
    }
    
  //获取用户设置的套餐流量
	public long getMonthPackage(){
		long payment_package = 0;
    	String payment_pack = SharedPreferencesTool.readStrConfig("payment_package", mContext);
    	if (payment_pack != null && payment_pack.length() > 0) {
	    	try{
	    		payment_package = Long.parseLong(payment_pack);
	        }catch(Exception e){
	        }//MB
    	}
    	return payment_package;
	}
	
	/**
	 * 获取套餐总流量
	 * @return
	 */
	public BigDecimal getMonthFlowPackage(){
		BigDecimal flowInMb;		
		try{
			String flow = SharedPreferencesTool.readStrConfig("payment_package", mContext);
			// Unlike getMonthPackage, any failure here yields ZERO, including a missing value that
			// BigDecimal cannot parse.
			flowInMb = new BigDecimal(flow);
		}catch(Exception e){
			flowInMb = BigDecimal.ZERO;
		}
		
		return flowInMb;
	}
	
	//获取用户设置的结算日
	public int getPayday() {
		int payday = DEFUALT_PAYDAY;
		String paydayStr = SharedPreferencesTool.readStrConfig("payment_day", mContext);
		if (paydayStr != null && paydayStr.length() > 0) {
	    	try{
	    		// An unparsable day keeps DEFUALT_PAYDAY; a parsed one is still range-checked.
	    		payday = this.getValidatePayday(Integer.parseInt(paydayStr));
	        }catch(Exception e){
	        }
    	}	     
		return payday;
	}
	
	public int getValidatePayday(final int payday) {
		// Accepts 0 to 31 inclusive and maps anything else to DEFUALT_PAYDAY.
		if (payday < 0 || payday > 31) {
			return DEFUALT_PAYDAY;
		}
		
		return payday;
	}
	
	public String getUsedFlowShowStr(final long flowInBytes) {
		return this.getUsedAmount(flowInBytes);
	}
	
	public String getPackageShowStr(final long flowInMB) {
        // Zero or negative means no package is set, so the localized "please set" text is shown
        // instead of a number.
        if (flowInMB <= 0) {
        	return mContext.getResources().getString(R.string.please_set);
        }
        
    	String flowPakageInfo;
    	if (flowInMB < 1024) {
    		int intMB = (int)flowInMB;
    		flowPakageInfo = String.valueOf(intMB) + " " + "MB";
    	}else {
    		// Rounds to two decimals, e.g. 1500 MB → 1.4648 → (int)(146.98) = 146 → "1.46 GB";
    		// 1536 MB gives "1.5 GB".
    		double doubleGB = flowInMB / 1024.0;
    		doubleGB = (int)(doubleGB * 100 + 0.5) / 100.0;
    		flowPakageInfo = String.valueOf(doubleGB) + " " + "GB";
    	}
    	
    	return flowPakageInfo;
	}
	
	public String getPaydayShowStr(final int payday) {
		return String.valueOf(payday)+" "+mContext.getResources().getString(R.string.flow_day);
	}

	/**
	 * 流量转换单位
	 * @param flowInBytes
	 * @return
	 */
	public  boolean convertUsedFlowUnit(long flowInBytes,FlowData flowData){
		if(flowData ==null)
			return false;
		
		// Usage under 100 KB is reported as 0 M rather than a tiny fraction.
		if(flowInBytes < 100*1024){
			flowData.value = 0;
			flowData.unit = "M";
		}else{
			float flowInMb;
			
			flowInMb = flowInBytes / (1024f * 1024);
			
			// Truncates to 0.01 MB first, then the branch below rounds that to 0.1 MB or 0.01 GB,
			// e.g. 1572864 bytes → 1.5 → "1.5 M".
			int flowInMb100 = (int) (flowInMb * 100);
			
			flowInMb = flowInMb100 / 100.0f;
			
			
			if(flowInMb <1024){
		        flowData.value = (int)  (flowInMb * 10 + 0.5) / 10.0f;
		        flowData.unit="M";
			}else{
				flowData.value = (int) ((flowInMb /1024.0f)*100 +0.5) / 100.0f;
				
				flowData.unit="G";
			}
		}
		
		return true;
		
	}
	
	public boolean convertFlowPackageUnit(long flowInMByte,FlowData flowData){
		if(flowData ==null)
			return false;
		
		// Values below 1024 MB stay unrounded in MB; larger ones become GB rounded to two
		// decimals, e.g. 2560 → 2.5 G.
		if(flowInMByte < 1024){
			flowData.value = flowInMByte;
			flowData.unit = "M";
		}else{
			float flowInGB;						
			flowInGB = flowInMByte /1024f;
	        flowInGB = (int) (flowInGB * 100 +0.5) / 100.0f;
	        
	        flowData.value = flowInGB;
	        flowData.unit = "G";
	        
		}
		
		return true;
	}
	
	//获取告警流量
		public static  Map<String, Object> getTDdata(Context mContext){
			// The map is shared through GlobalVar and cleared in place, so any map returned by an
			// earlier call is refilled by this one.
			if(GlobalVar.TDdata==null){
		    	GlobalVar.TDdata = new HashMap<String, Object>();
		    }else{
		    	GlobalVar.TDdata.clear();
		    }
			
			long payment_package = 0;
			String rx_byte=null,tx_byte=null,payment_pack=null,payment_day = null;
	    	long rx_byte_all = 0,tx_byte_all = 0;
	    	rx_byte = SharedPreferencesTool.readStrConfig("WanStatistics/rx_byte_all", mContext);
	    	tx_byte = SharedPreferencesTool.readStrConfig("WanStatistics/tx_byte_all", mContext);
	    	payment_pack = SharedPreferencesTool.readStrConfig("payment_package", mContext);
	    	payment_day = SharedPreferencesTool.readStrConfig("payment_day", mContext);
	    	if (payment_pack != null && payment_pack.length() > 0) {
		    	try{
		    		payment_package = Long.parseLong(payment_pack);
		        }catch(Exception e){
		        }//MB
		    	if( payment_package == 0 ) {
		    		payment_package = 0;
		    	}
	    	}
	    	
	    	if (rx_byte != null && rx_byte.length() > 0) {
	    		// Long.MAX_VALUE has 19 digits, so a longer reading is reset to "0" instead of
	    		// being parsed.
	    		if( rx_byte.length() > 19 ) {
	    			rx_byte = "0";
	    		}
		    	try {
		    		rx_byte_all = Long.parseLong(rx_byte);
		        } catch(Exception ex) {
		        	
                }
	    	}
	    	
	    	if (tx_byte != null && tx_byte.length() > 0) {
	    		if( tx_byte.length() > 19 ) {
	    			tx_byte = "0";
	    		}
		    	try {
		    		tx_byte_all = Long.parseLong(tx_byte);
		        } catch(Exception ex) {
                }
	    	}
	    	
	    	// The package is stored in MB; multiplying by 1024 × 1024 puts it in bytes to match
	    	// the counters.
	    	long paymentAll = payment_package * 1024 * 1024; //转换为Byte
	    	long use_all = rx_byte_all + tx_byte_all;
	    	// Totals under 100 KB count as zero, matching getUsedAmount, which prints such amounts
	    	// as "0B".
	    	if( use_all < 100 * 1024 ) {
	    		use_all = 0;
	    	}
	    	long nouse_all = paymentAll - use_all;
	    	    	
	    	// Example: package 100 MB = 104857600 bytes, used 115343360 bytes gives -10485760, so
	    	// IsTDOut is "true" and TD_nouse is the 10.0MB excess.
	    	if( nouse_all >= 0 ) {//没有超出
	    		GlobalVar.TDdata.put("TD_nouse",getUsedAmount(nouse_all));
	    		GlobalVar.TDdata.put("IsTDOut", "false");
	    	} else {//超出流量
	    		nouse_all = Math.abs(nouse_all);//超出了多少
	    		// getTrueUsedAmount is used here so an excess below 100 KB still shows in KB
	    		// instead of collapsing to "0B".
	    		GlobalVar.TDdata.put("TD_nouse",getTrueUsedAmount(nouse_all));
	    		GlobalVar.TDdata.put("IsTDOut", "true");
	    	}	    	
	    	GlobalVar.TDdata.put("payment_package",payment_package);
	    	GlobalVar.TDdata.put("payment_day",payment_day);
	    	GlobalVar.TDdata.put("TD_use",getUsedAmount(use_all));

	    	
	    	// After the overflow branch nouse_all holds the positive excess, so sha_nouse then
	    	// carries excess/package; it is 0 only when usage equals the package exactly.
	    	if (nouse_all <= 0) {
	    		GlobalVar.TDdata.put("sha_nouse",0);
	    	} else {
	    		GlobalVar.TDdata.put("sha_nouse",(float) (nouse_all)/paymentAll);
	    	}
	    	
	    	GlobalVar.TDdata.put("sha_use",(float) (use_all)/paymentAll);
	    	
			return GlobalVar.TDdata;
		}
		
		
		
		public  String unitChange(float rx_byte_all){
			String unit = "MB";			
			// Picks MB up to 1024 and GB up to 1024 × 1024; larger values keep the initial "MB".
			if ( rx_byte_all <= (1024)) { 
				unit = "MB";
			}else if((rx_byte_all) <= (1024*1024)){
				unit = "GB";
			}
			
			return unit;
	}
		    


		
	   /*@Params allUseamount byte单位
	    *@return String 不同单位下字符串信息
	    * */
	    public static String getUsedAmount(long allUseamount) {
			String usedAmountInfo = "";
			// Input is bytes. Below 100 KB the text is "0B"; e.g. 1536000 bytes → 1.4648 MB →
			// (int)(15.148) = 15 → "1.5MB".
			if ( allUseamount < 100 * 1024) { 
			//	使用流量已小于100k 
				int temp = (int)0 ;
				usedAmountInfo = String.valueOf(temp)+"B";
			}else if(allUseamount <1024*1024){
			//	使用流量在100k和1M之间 
				double temp =allUseamount/1024f;
				temp= (int) (temp * 10 + 0.5) / 10.0;//精确到0.1
		        usedAmountInfo = String.valueOf(temp)+"KB";
			}else if(allUseamount <1024*1024*1024){
			//	使用流量在1mb和1gb之间
				double temp =allUseamount/(1024*1024f);
				temp= (int) (temp * 10 + 0.5) / 10.0;//精确到0.1
		        usedAmountInfo = String.valueOf(temp)+"MB";
			}else{
			//	使用流量在1gb以上
				double temp =allUseamount/(1024*1024*1024f);
				// The GB range keeps two decimals, e.g. 2684354560 bytes → "2.5GB".
				temp= (int) (temp * 100 + 0.5) / 100.0;//精确到0.01
				usedAmountInfo = String.valueOf(temp)+"GB";
			}
			return usedAmountInfo;
		}

	    /*@Params allUseamount byte单位
	     *@return String 不同单位下字符串信息,且无最小单位限制
	     * */
	     public static String getTrueUsedAmount(long allUseamount) {
	 		String usedAmountInfo = "";
	 		// Same bands as getUsedAmount but with no 100 KB floor, so 51200 bytes becomes
	 		// "50.0KB".
	 		if ( allUseamount < (1024*1024)) { 	
	 			double temp =allUseamount/1024f;
	 			temp= (int) (temp * 10 + 0.5) / 10.0;//精确到0.1
	 	        usedAmountInfo = String.valueOf(temp)+"KB";
	 		}else if(allUseamount <(1024*1024*1024)){
	 		//	使用流量在1mb和1gb之间
	 			double temp =allUseamount/(1024*1024f);
				temp= (int) (temp * 10 + 0.5) / 10.0;//精确到0.1
	 	      usedAmountInfo = String.valueOf(temp)+"MB";
	 		}else{
	 			double temp =allUseamount/(1024*1024*1024f);
				temp= (int) (temp * 100 + 0.5) / 100.0;//精确到0.01
	 			usedAmountInfo = String.valueOf(temp)+"GB";
	 		}
	 		
	 		return usedAmountInfo;
	 	}
	
	     
	     
	public void saveSimClassIndex(final int index) {
		SharedPreferencesTool.writeStrConfig("sim_class_index", 
				String.valueOf(index), mContext);
	}
	
	public void saveSimLocationIndex(final int index) {
		SharedPreferencesTool.writeStrConfig("sim_location_index", 
				String.valueOf(index), mContext);
	}
	
	public void saveOldIspName(final String ispName) {
		SharedPreferencesTool.writeStrConfig("old_isp_name", ispName, mContext);
	}
	
	public void saveSmsCenterNumber(final String number) {
		SharedPreferencesTool.writeStrConfig("sms_center_number", number, mContext);
	}
	
	public String getSmsCenterNumber() {
		return SharedPreferencesTool.readStrConfig("sms_center_number", mContext);
	}
	
	public int getSimClassIndex() {
		// -1 marks "never saved" and is what callers test for before applying a default class.
		int index = -1;
		String indexStr = SharedPreferencesTool.readStrConfig("sim_class_index", mContext);
		if (indexStr != null && indexStr.length() > 0) {
	    	try{
	    		index = Integer.parseInt(indexStr);
	        }catch(Exception e){
	        }
    	}
		
		return index;
	}
	
	public int getSimLocationIndex() {
		// -1 means no location has been chosen; getFlowQuerySmsContent then leaves province and
		// smsContent null.
		int index = -1;
		String indexStr = SharedPreferencesTool.readStrConfig("sim_location_index", mContext);
		if (indexStr != null && indexStr.length() > 0) {
	    	try{
	    		index = Integer.parseInt(indexStr);
	        }catch(Exception e){
	        }
    	}
		
		return index;
	}
	
	public String getOldIspName() {
		return SharedPreferencesTool.readStrConfig("old_isp_name", mContext);
	}
	
	/**
	 * Inner (non-static) class, so instances need an enclosing FlowRelative; operatorId -1 with
	 * null fields means no operator matched.
	 */
	public class SmsQueryFlowInfo {
		public int    operatorId;
		public String province;
		public String smsContent;
		
		public SmsQueryFlowInfo(final int id, final String pro, final String msg) {
			operatorId = id;
			province = pro;
			smsContent = msg;
		}
	}
	
	public SmsQueryFlowInfo getFlowQuerySmsContent() {
		SmsQueryFlowInfo flowInfo = new SmsQueryFlowInfo(-1 , null, null);
		final List<SmsPacket> packets;
		final SmsFilter smsFilter = new SmsFilter(mContext);		
		int  classIndex = this.getSimClassIndex();		
		final String operatorName = ConnectInfo.getOperatorName(mContext);
		
		// The operator id 0, 1 or 2 follows the order of these branches; an unmatched name returns
		// the -1/null placeholder at once.
		if (operatorName.equalsIgnoreCase("CMCC") || operatorName.equalsIgnoreCase("China_Mobile")) {
			packets = smsFilter.getSmsPacketList(operatorName);
			flowInfo.operatorId = 0;
			// Only the first operator branch defaults an unset class to
			// CMCC_DEFAULT_SIM_CLASS_INDEX (3); the other two fall through to
			// OTHER_DEFAULT_SIM_CLASS_INDEX (0) below.
			if (classIndex < 0) {
				classIndex = CMCC_DEFAULT_SIM_CLASS_INDEX;
			}			
		}else if (operatorName.equalsIgnoreCase("UNICOM")) {
			packets = smsFilter.getSmsPacketList(operatorName);
			flowInfo.operatorId = 1;
		}else if (operatorName.equalsIgnoreCase("TELECOM")) {
			packets = smsFilter.getSmsPacketList(operatorName);
			flowInfo.operatorId = 2;
		}else {
			return flowInfo;
		}
		
		if (classIndex < 0) {
			classIndex = OTHER_DEFAULT_SIM_CLASS_INDEX;
		}
		
		int provinceIndex = this.getSimLocationIndex();

		Log.d("SmsFlowCalibrate", "SmsQueryFlowInfo simLocationIndex="+provinceIndex);
		if (provinceIndex >= 0) {			
			// The saved location index is used directly as a position in the operator's packet
			// list.
			flowInfo.province = packets.get(provinceIndex).province_name;
			Log.d("SmsFlowCalibrate", "SmsQueryFlowInfo province="+flowInfo.province);
			flowInfo.smsContent = smsFilter.getSmsContentMobile(packets.get(provinceIndex), 0, classIndex, operatorName);
		}
		
		return flowInfo;		
	}
	
	public FlowData getFlowData(final long flowInbytes, final boolean ignore100KB) {
		FlowData data = new FlowData();
		
		// Bands: below 1 KB in B, below 1 MB in K, below 1 GB in M to 0.1, otherwise G to 0.01.
		if (flowInbytes < 1024) {
			// With the flag set, amounts below 100 KB are replaced by zero in unit B.
			if (ignore100KB) {
				data.valueDouble = 0;
				data.unit = "B";
			}else {
				data.valueDouble = flowInbytes;
				data.unit = "B";
			}
			
		}else if (flowInbytes < 100 * 1024) {
			if (ignore100KB) {
				data.value = 0;
				data.unit = "B";
			}else {
				double temp = flowInbytes / 1024f;
				data.valueDouble = (int) (temp * 10 + 0.5) / 10.0;
				data.unit = "K";
			}			
		} else if (flowInbytes < 1024 * 1024) {
			double temp = flowInbytes / 1024f;
			data.valueDouble = (int) (temp * 10 + 0.5) / 10.0;
			data.unit = "K";
		} else if (flowInbytes < 1024 * 1024 * 1024) {
			double temp = flowInbytes / (1024 * 1024f);
			data.valueDouble = (int) (temp * 10 + 0.5) / 10.0;
			data.unit = "M";
		}else {
			double temp = flowInbytes / (1024 * 1024 * 1024f);
			data.valueDouble = (int) (temp * 100 + 0.5) / 100.0;
			data.unit = "G";
		}
		
		return data;
		
	}
	
	/**
	 * 已用流量
	 * @return
	 */
	public FlowData getUsedFlow() {
		final long flowInBytes = getRxTxAll();
		// Used flow ignores amounts under 100 KB, while package, rest and excess flow show every
		// byte.
		return getFlowData(flowInBytes,true);
	}
	
	/**
	 * 总流量
	 * @return
	 */
	public FlowData getPackageFlow() {
		final long flowInBytes =  getMonthPackage() * 1024 * 1024;
		return this.getFlowData(flowInBytes,false);
	}
	
	/**
	 * 剩余流量
	 * @return
	 */
	public FlowData getRestFlow() {
		// The remaining amount is clamped at zero; the overshoot is reported separately by
		// getExcessFlow.
		long remainFlowInBytes = (getMonthPackage() * 1024 * 1024) - getRxTxAll();
		if (remainFlowInBytes < 0) {
			remainFlowInBytes = 0;
		}
		
		return this.getFlowData(remainFlowInBytes,false);
	}
	
	/**
	 * 是否流量溢出
	 * @return
	 */
	public boolean isFlowExcess() {
		long remainFlowInBytes = (getMonthPackage() * 1024 * 1024) - getRxTxAll();
		if (remainFlowInBytes < 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 溢出流量
	 * @return
	 */
	public FlowData getExcessFlow() {
		// Example: package 100 MB and usage 115343360 bytes leave -10485760, reported as 10.0 M;
		// any non-negative remainder gives 0.
		long remainFlowInBytes = (getMonthPackage() * 1024 * 1024) - getRxTxAll();
		if (remainFlowInBytes < 0) {
			remainFlowInBytes = Math.abs(remainFlowInBytes);
		}else {
			remainFlowInBytes = 0;
		}				
		return this.getFlowData(remainFlowInBytes,false);
	}
	
	/**
	 * 剩余流量
	 * @return
	 */
	public long getRemainFlow() {
		long remainFlowInBytes = (getMonthPackage() * 1024 * 1024) - getRxTxAll();
		if (remainFlowInBytes < 0) {
			remainFlowInBytes = 0;
		}
		return remainFlowInBytes;
	}
}
