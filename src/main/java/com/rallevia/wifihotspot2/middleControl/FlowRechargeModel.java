/*
 * Builds recharge offers from Android array resources, chosen by the operator index from
 * ConnectInfo and the SIM location index saved in preferences. The constructor seeds
 * "last_time_flow_recharge" with "0" so readLastTimeHandle always has a number to parse.
 * updateFlowRechargeInfos must run before the getters return anything, because they only read the
 * cached mListInfos. The operator and location indexes are read at construction and refreshed only
 * by getLocation, so updateFlowRechargeInfos uses whatever values those calls last stored.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.content.Context;
import android.content.res.TypedArray;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.module.mifimanager.ConnectInfo;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.SmsFilter;
import com.rallevia.wifihotspot2.util.SmsPacket;

import java.util.ArrayList;
import java.util.List;

public class FlowRechargeModel implements FlowRechargeIntface {
	private String TAG ="FlowRechargeModel";
	Context mContext ;
	List<FlowRechargeInfo> mListInfos;
	int mOperatorIndex;
	int mLocationIndex;
	
	public FlowRechargeModel(Context context)
	{
		mContext =context;
		mListInfos =new ArrayList<FlowRechargeInfo>();
		if(! SharedPreferencesTool.getSharedPreferences(mContext).contains("last_time_flow_recharge"))
		{
			SharedPreferencesTool.writeStrConfig("last_time_flow_recharge", "0", mContext);
		}
		mOperatorIndex =getOperatorIndex();
		mLocationIndex =getLocationIndex();
	}
	
	/**
	 * A missing or non-numeric preference gives -1, which getLocation treats as "not set".
	 */
	private int getLocationIndex(){
		int location =-1;
		try{
			location =Integer.parseInt(SharedPreferencesTool.readStrConfig("sim_location_index", mContext));	
			}catch(Exception e){};
			
		return location;
	}
	private int getOperatorIndex(){
		return ConnectInfo.getOperatorId(mContext);
	}

	@Override
	public String getLocation() {
		mOperatorIndex =getOperatorIndex();
		mLocationIndex =getLocationIndex();
		// The "not set" text is also what callers get when the lookup below throws.
		String location ="未设置";
		
		if((mOperatorIndex ==-1) ||(mLocationIndex ==-1) ){
			 location ="未设置";
		}
		else 
		{
			try{	 
				location = getLocationText(mOperatorIndex,mLocationIndex);
				}catch(Exception e)
				{
					
				}
		}
		return location;
	}
	
	private String getLocationText(int operator,int location){
		String tempOperatorName;
		
		tempOperatorName =ConnectInfo. getOperatorName( mContext);
		
		List<SmsPacket> simLocationList =new SmsFilter(mContext).getSmsPacketList(tempOperatorName);
		// The saved location index is used as a position in the operator's SmsPacket list.
		return  simLocationList.get(location).province_name;
	}
	
	@Override
	public   List<FlowRechargeInfo>        updateFlowRechargeInfos() {
	mListInfos.clear();
		String number =null;
		
		// Only operator 0 together with location 20 yields offers; every other combination returns
		// an empty list.
		switch(mOperatorIndex ==0 ? mLocationIndex : -1){
		
			case 20:
			{
				TypedArray rechargeInfo =mContext.getResources().obtainTypedArray(R.array.flow_recharge_info_guangdong);
				number ="10086";
				mListInfos =StringsToRechargeInfo(mListInfos, rechargeInfo,number);
			}
			break;
			
			
			
			default:
			
			break;
		}	
		return mListInfos;
	}
	
	
	/**
	 * Each typed-array entry is the resource ID of a string array holding title, detail, price,
	 * code and a flag, where "1" marks the offer as recommended. Entries that are short or
	 * non-numeric are skipped with a log line, and the TypedArray is recycled afterwards, so it
	 * cannot be used again.
	 */
	private List<FlowRechargeInfo> StringsToRechargeInfo(List<FlowRechargeInfo>listInfos,TypedArray rechargeInfo,String number){
		
		for(int i=0;i<rechargeInfo.length();i++)
		{
			try{
			String[] infoStrings =mContext.getResources().getStringArray(rechargeInfo.getResourceId(i,-1));
			FlowRechargeInfo info =new FlowRechargeInfo();
			
			
			info.title =infoStrings[0];
			info.detail =infoStrings[1];
			info.price =infoStrings[2];
			info.number =number;
			info.code =infoStrings[3];
			if(Integer.parseInt(infoStrings[4])  ==1)
			{
				info.isRecommand =true;
			}else
				{
				info.isRecommand = false;
				}
			listInfos.add(info);
			}catch(Exception e){Log.i(TAG,"FlowRecharge:Read Resourse Error");}
		}
		
		rechargeInfo.recycle();
		
		return listInfos;
	}

	@Override
	public   FlowRechargeInfo getFlowRechargeInfo(int order) {
	
		// An order outside 0 to getSizeOfInfos() - 1 throws IndexOutOfBoundsException.
		return mListInfos.get(order);
	}

	@Override
	public Long  readLastTimeHandle() {
		
		// Parses the stored string, which the constructor seeds with "0" on first use.
		return Long.parseLong(SharedPreferencesTool.readStrConfig("last_time_flow_recharge", mContext));
	}

	@Override
	public void    writeLastTimeHandle(Long sysTime) {
		SharedPreferencesTool.writeStrConfig("last_time_flow_recharge", ""+sysTime, mContext);
	}
	
	

	@Override
	public List<FlowRechargeInfo>   getFlowRechargeInfos() {
		return mListInfos;
	}

	@Override
	public int getSizeOfInfos() {
		
		return mListInfos.size();
	}

	@Override
	public int getOpratorIndex() {
	
		return mOperatorIndex;
	}




}
