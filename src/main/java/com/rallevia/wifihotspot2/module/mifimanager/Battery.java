/*
 * Reads battery and device values stored as strings in SharedPreferences (capacity, charge/status,
 * battery/state, standby, phone_net, version_num, type) and turns them into numbers, drawable
 * resource IDs or hour strings for display. Empty or unparsable strings fall back to fixed
 * defaults instead of throwing. When no standby or phone-use minutes are stored, the hour
 * estimates come from a per-model integer array chosen by matching the version fragment against
 * the product_list resource. Those estimates write into static fields, so every call shares and
 * overwrites the same values.
 */
package com.rallevia.wifihotspot2.module.mifimanager;

import android.content.Context;
import android.util.Log;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.math.BigDecimal;

public class Battery{
	
	
	/**
	 * These static values are filled from the selected model array during a time estimate and kept
	 * afterwards. remainPowerP is powerP scaled by the current capacity percentage.
	 */
	private static float remainPowerP;
	private static int powerP;
	private static int sleepP;
	private static int pcP;
	private static int phoneP;
	private static int chargeP;
	
	public static int getbattery(Context mContext){
		String baStr = SharedPreferencesTool.readStrConfig("capacity", mContext);
		// Empty capacity parses as 0, but a non-numeric value keeps the default of 80 set below.
		if( baStr.equals("") ) baStr = "0";
		String status_str = SharedPreferencesTool.readStrConfig("charge/status", mContext);
		if( status_str.equals("") ) status_str = "0";
		int battery_capacity=80;
		try {
			battery_capacity = Integer.parseInt(baStr);
		} catch (Exception e) {
		}
		int battery_status = 0;
		try {
			battery_status = Integer.parseInt(status_str);
		} catch (Exception e) {
		}
		// Each bucket is a ten-wide range centred on a multiple of ten: 47 gives 50, 44 gives 40,
		// 3 gives 0. Anything at or above 95, including values over 100, gives 100, and negatives
		// give 0, so the inner switch always finds a case.
		if(battery_capacity <5 ) battery_capacity = 00;
		else if (battery_capacity >= 5 && battery_capacity < 15) battery_capacity = 10;
		else if (battery_capacity >= 15 && battery_capacity < 25) battery_capacity = 20;
		else if (battery_capacity >= 25 && battery_capacity < 35) battery_capacity = 30;
		else if (battery_capacity >= 35 && battery_capacity < 45) battery_capacity = 40;
		else if (battery_capacity >= 45 && battery_capacity < 55) battery_capacity = 50;
		else if (battery_capacity >= 55 && battery_capacity < 65) battery_capacity = 60;
		else if (battery_capacity >= 65 && battery_capacity < 75) battery_capacity = 70;
		else if (battery_capacity >= 75 && battery_capacity < 85) battery_capacity = 80;
		else if (battery_capacity >= 85 && battery_capacity < 95) battery_capacity = 90;
		else if (battery_capacity >= 95) battery_capacity = 100;
		int battery_selector = 0;
		// A status other than 0 or 1 reaches default and the method returns 0, meaning no
		// drawable.
		switch (battery_status) {
		case 1:
			battery_selector = R.drawable.btn_battery_selector_e; // 充电
			break;

		case 0:
			switch (battery_capacity) {
			case 100:
				battery_selector = R.drawable.btn_battery_selector10; // 100
				break;
			case 90:
				battery_selector = R.drawable.btn_battery_selector9;// 90
				break;
			case 80:
				battery_selector = R.drawable.btn_battery_selector8;// 80
				break;
			case 70:
				battery_selector = R.drawable.btn_battery_selector7;// 70
				break;
			case 60:
				battery_selector = R.drawable.btn_battery_selector6;// 60
				break;
			case 50:
				battery_selector = R.drawable.btn_battery_selector5;// 50
				break;
			case 40:
				battery_selector = R.drawable.btn_battery_selector4;// 40
				break;
			case 30:
				battery_selector = R.drawable.btn_battery_selector3;// 30
				break;
			case 20:
				battery_selector = R.drawable.btn_battery_selector2;// 20
				break;
			case 10:
				battery_selector = R.drawable.btn_battery_selector1;// 10
				break;
			case 0:
				battery_selector = R.drawable.btn_battery_selector0;// 0
				break;

			default:
				break;
			}

			break;

		default:
			break;
		}
		return battery_selector;
	}
	
	//返回电量值
	public static int getbatteryValue(Context mContext){
		String baStr = SharedPreferencesTool.readStrConfig("capacity", mContext);
		if( baStr.equals("") ) baStr = "0";
		String status_str = SharedPreferencesTool.readStrConfig("charge/status", mContext);
		if( status_str.equals("") ) status_str = "0";
		int battery_capacity=80;
		try {
			battery_capacity = Integer.parseInt(baStr);
		} catch (Exception e) {
		}
		return battery_capacity;
	}
	
	/**
	 * Gives the same number as getbatteryValue without reading charge/status. The time estimates
	 * and getCapacityDrawableId take capacity from here.
	 */
	public static int getbatteryNum(Context mContext){
		String baStr = SharedPreferencesTool.readStrConfig("capacity", mContext);
		if( baStr.equals("") ) baStr = "0";
		int battery_capacity=80;
		try {
			battery_capacity = Integer.parseInt(baStr);
		} catch (Exception e) {
		}
		return battery_capacity;
	}
	/**
	 * An empty or non-numeric status gives 0, which the other methods here treat as not charging.
	 */
	public static int getCharge_status(Context mContext){
		String status_str = SharedPreferencesTool.readStrConfig("charge/status", mContext);
		if( status_str.equals("") ) status_str = "0";
		int battery_status = 0;
		try {
			battery_status = Integer.parseInt(status_str);
		} catch (Exception e) {
		}
		return battery_status;
	}
	
	
	
	
	
	//获取电池图标
	public static int getbattery_type(Context mContext){
		// Status 1 selects the charging image and 0 the normal one; any other value returns 0.
		String status_str = SharedPreferencesTool.readStrConfig("charge/status", mContext);
		if( status_str.equals("") ) status_str = "0";
		int battery_status = 0;
		try {
			battery_status = Integer.parseInt(status_str);
		} catch (Exception e) {
		}
		
		
		int battery_type = 0;
		switch (battery_status) {
		case 1:
			battery_type = R.drawable.betterycharge; //充电
			break;

		case 0:
			battery_type = R.drawable.betterynote;
			break;
			
		default:
			break;
		}
		return battery_type;
	}
	
	//处理电量数字
	public static int getTimeIconInfo(int timeNum){
		// Only single digits 0 to 9 map to an image; any other value, including multi-digit
		// numbers, returns 0, so callers must pass one digit at a time.
		int numIconId = 0;
		switch(timeNum){
			case 0: 
				numIconId = R.drawable.zero;
				break;
			case 1: 
				numIconId = R.drawable.one;
				break;
			case 2: 
				numIconId = R.drawable.two;
				break;
			case 3: 
				numIconId = R.drawable.three;
				break;
			case 4: 
				numIconId = R.drawable.four;
				break;
			case 5: 
				numIconId = R.drawable.five;
				break;
			case 6: 
				numIconId = R.drawable.six;
				break;
			case 7: 
				numIconId = R.drawable.seven;
				break;
			case 8: 
				numIconId = R.drawable.eight;
				break;
			case 9: 
				numIconId = R.drawable.nine;
				break;
		}
		return numIconId;
	}
	
	//获取版本号信息
	public static String getversionInfo(Context mContext){
		String versionInfo = "";
		String versionNum = SharedPreferencesTool.readStrConfig("version_num", mContext);
		// With six or more characters it returns the characters at indexes 2 to 4, for example
		// "AB12345" gives "123"; shorter strings are returned whole.
		if(versionNum.length()>=6){
			versionInfo = versionNum.substring(2, 5);
		}else{
			versionInfo = versionNum;
		}
		return versionInfo;
	}
	
	//待机时间
	public static String getstandbyTime(Context mContext){
		// A stored standby value in minutes takes priority and is converted to whole hours.
		// Without one, the hours are estimated as remaining charge divided by the model's standby
		// draw.
		float  battery_standbyTimeFloat=0;
		int battery_standbyTimeInt = 0;
		String stStr = SharedPreferencesTool.readStrConfig("standby", mContext);
		String status_str = SharedPreferencesTool.readStrConfig("type", mContext);
		int battery_capacity= getbatteryNum(mContext);
		
		if( stStr.equals("") ){
			
				// The product_list entries are tested in order against the version fragment, the
				// first match wins, and no match falls back to the V625 array. The list must have
				// at least 14 entries or the indexing below throws.
				String[] mProList =mContext.getResources().getStringArray(R.array.product_list) ;
				int[] pmProArray =null;
				String version=getversionInfo(mContext);
				if(getversionInfo(mContext).contains(mProList[0])){
					pmProArray =mContext.getResources().getIntArray(R.array.V808);
				}else if(version.contains(mProList[1])){
					pmProArray =mContext.getResources().getIntArray(R.array.V818);
				}else if(version.contains(mProList[2])){
					pmProArray =mContext.getResources().getIntArray(R.array.V316);//V316
				}else if(version.contains(mProList[3])){
					pmProArray =mContext.getResources().getIntArray(R.array.V319);//V319
				}else if(version.contains(mProList[4])||version.contains(mProList[7])){
					pmProArray =mContext.getResources().getIntArray(R.array.V681);//V681
				}else if(version.contains(mProList[5])){
					pmProArray =mContext.getResources().getIntArray(R.array.V501);//V501 
				}else if(version.contains(mProList[6])){
					pmProArray =mContext.getResources().getIntArray(R.array.LM9000);//LM9000
				}else if(version.contains(mProList[8])){
					pmProArray =mContext.getResources().getIntArray(R.array.V561);//V561
				}else if(version.contains(mProList[9])||version.contains(mProList[10])||version.contains(mProList[11])||version.contains(mProList[12])){
					pmProArray =mContext.getResources().getIntArray(R.array.V625);
				}else if(version.contains(mProList[13])){
					pmProArray =mContext.getResources().getIntArray(R.array.V529);//V529
				}else{//V625
					pmProArray =mContext.getResources().getIntArray(R.array.V625);
				}
				if(pmProArray!=null){
					powerP=  pmProArray[0];//电池总电量
					sleepP= pmProArray[2];//待机电量
					phoneP = pmProArray[3];//手机上网电量
					pcP = pmProArray[4];//PC上网电量
				}
				
				
				try {
					// The value at position 6 is read only when the array is longer than six and
					// the stored "type" parses as 0; a non-numeric type is caught and logged.
					if(pmProArray.length>6){//说明需要后面的充电电流值
						if(Integer.parseInt(status_str)==0){
							chargeP = pmProArray[6];//充电电流值
							Log.d("Battery","chargeType=1,chargeP="+chargeP);
						}
					}
				} catch (Exception e) {
					Log.d("Battery",e.toString());
				}
				
				
				// powerP * battery_capacity is integer multiplication before the float division.
				// Example: powerP 3000 at capacity 50 gives 1500. With sleepP 100 that is
				// 1500*3600/100/3600 = 15 hours, since the two 3600 factors cancel.
				remainPowerP = powerP*battery_capacity/100.f; //获取剩余电量
				battery_standbyTimeFloat = (remainPowerP*3600/sleepP/3600.f);
				BigDecimal bd = new BigDecimal(battery_standbyTimeFloat); 
				// Half-up rounding turns 14.5 into 15 and 14.49 into 14.
				battery_standbyTimeInt = (bd.setScale(0, BigDecimal.ROUND_HALF_UP)).intValue();//转化为小时
				
			
			
		}else{
			try {
				// The stored value is in minutes: "450" gives 7.5 and rounds to 8. A non-numeric
				// value is caught, leaving the result "0".
				int timeInt = Integer.parseInt(stStr);
				battery_standbyTimeFloat = (Integer.parseInt(stStr)/60.f);//转化为小时
				BigDecimal bd = new BigDecimal(battery_standbyTimeFloat); 
				battery_standbyTimeInt = (bd.setScale(0, BigDecimal.ROUND_HALF_UP)).intValue();//转化为小时
			} catch (Exception e) {
			}
			
			
		}
		return String.valueOf(battery_standbyTimeInt);
		
	}
	
	
	//手机上网
	public static String getphone_netTime(Context mContext){
		// Follows the same path as getstandbyTime but uses the phone_net minutes and the phone
		// draw at position 3, and it never reads the charge value.
		float battery_phone_netTimeFloat=0;
		int phone_netTime = 0;
		String phone_net = SharedPreferencesTool.readStrConfig("phone_net", mContext);
		int battery_capacity= getbatteryNum(mContext);
		
		if( phone_net.equals("") ){
			
			String[] mProList =mContext.getResources().getStringArray(R.array.product_list) ;
			int[] pmProArray =null;
			String version=getversionInfo(mContext);
			if(getversionInfo(mContext).contains(mProList[0])){
				pmProArray =mContext.getResources().getIntArray(R.array.V808);
			}else if(version.contains(mProList[1])){
				pmProArray =mContext.getResources().getIntArray(R.array.V818);
			}else if(version.contains(mProList[2])){
				pmProArray =mContext.getResources().getIntArray(R.array.V316);//V316
			}else if(version.contains(mProList[3])){
				pmProArray =mContext.getResources().getIntArray(R.array.V319);//V319
			}else if(version.contains(mProList[4])||version.contains(mProList[7])){
				pmProArray =mContext.getResources().getIntArray(R.array.V681);//V681
			}else if(version.contains(mProList[5])){
				pmProArray =mContext.getResources().getIntArray(R.array.V501);//V501 
			}else if(version.contains(mProList[6])){
				pmProArray =mContext.getResources().getIntArray(R.array.LM9000);//LM9000
			}else if(version.contains(mProList[8])){
				pmProArray =mContext.getResources().getIntArray(R.array.V561);//V561
			}else if(version.contains(mProList[9])||version.contains(mProList[10])||version.contains(mProList[11])||version.contains(mProList[12])){
				pmProArray =mContext.getResources().getIntArray(R.array.V625);
			}else if(version.contains(mProList[13])){
				pmProArray =mContext.getResources().getIntArray(R.array.V529);//V529
				
			}else{
				pmProArray =mContext.getResources().getIntArray(R.array.V625);
			}
			if(pmProArray!=null){
				powerP=  pmProArray[0];//电池总电量
				sleepP= pmProArray[2];//待机电量
				phoneP = pmProArray[3];//手机上网电量
				
				pcP = pmProArray[4];//PC上网电量
			}
			// Example: powerP 3000 at 80 percent gives 2400. With phoneP 400 that is 6 hours.
			remainPowerP = powerP*battery_capacity/100.f; //获取剩余电量
			battery_phone_netTimeFloat = (remainPowerP*3600/phoneP/3600.f);
			BigDecimal bd1 = new BigDecimal(battery_phone_netTimeFloat); 
			phone_netTime = (bd1.setScale(0, BigDecimal.ROUND_HALF_UP)).intValue();//转化为小时
			
		}else{
			try {
				int timeInt = Integer.parseInt(phone_net);
				// "90" minutes gives 1.5, which rounds to "2".
				battery_phone_netTimeFloat = (Integer.parseInt(phone_net)/60.f);//转化为小时
				BigDecimal bd = new BigDecimal(battery_phone_netTimeFloat); 
				phone_netTime = (bd.setScale(0, BigDecimal.ROUND_HALF_UP)).intValue();//转化为小时
			} catch (Exception e) {
			}
			
			
			
		}
		return String.valueOf(phone_netTime); 
		
	}
	
	/*
 * 获取电池状态，取值 0 或 1，默认 1
 */
	private static int getBatteryState(Context context) {
		String value = SharedPreferencesTool.readStrConfig("battery/state", context);
		// A missing value keeps 1. A parse failure or any number other than 0 or 1 also becomes 1.
		int result = 1;
		if (!value.equals("") && null != value) {
			try {
				result = Integer.valueOf(value);
			} catch (Exception e) {
				result = 1;
			}
			if (result != 1 && result != 0) {
				result = 1;
			}
		}
		return result;
	}
	
	/*
	 * 根据电量获取电池图标的资源ID
	 */
		public static int getCapacityDrawableId(Context context) {
		// 定义电池图标数组
		/**
		 * 当前使用的电池图标数组
		 */
		int[] capacityDrawableId = {R.drawable.capacity_0,
				R.drawable.capacity_10, 
				R.drawable.capacity_20,
				R.drawable.capacity_30,
				R.drawable.capacity_40,
				R.drawable.capacity_50, 
				R.drawable.capacity_60,
				R.drawable.capacity_70, 
				R.drawable.capacity_80,
				R.drawable.capacity_90,
				R.drawable.capacity_100, };
	
		/**
		 * 充电状态电池图标数组
		 */
		int[] chargeDrawableId = {R.drawable.charge_0, 
				R.drawable.charge_10,
				R.drawable.charge_20,
				R.drawable.charge_30,
				R.drawable.charge_40, 
				R.drawable.charge_50,
				R.drawable.charge_60,
				R.drawable.charge_70, 
				R.drawable.charge_80,
				R.drawable.charge_90,
				R.drawable.capacity_100, };
	
		// Integer division takes the tens digit, clamped to 0..10: 57 gives 5, 100 and 150 give
		// 10, -15 gives 0. Unlike getbattery there is no rounding, so 9 gives 0. Both arrays have
		// eleven entries, so the clamped index is always in range, and the charging array reuses
		// the capacity_100 image at full.
		int index = getbatteryNum(context) / 10;
		if (index > 10) {
			index = 10;
		}
		if (index < 0) {
			index = 0;
		}
	
		// Every branch below assigns resId, so -1 is never returned.
		int resId = -1;
		// State 1, which is also the default, shows the plain or charging level image according to
		// charge/status.
		if (getBatteryState(context) == 1) {
			if (getCharge_status(context) == 0) {
				// 非充电状态
				resId = capacityDrawableId[index];
			} else {
				// 充电状态
				resId = chargeDrawableId[index];
			}
		} else {
			// In state 0 the USB image is shown unless the level index is 0.
			if (index == 0) {
				// 电量为0
				resId = capacityDrawableId[index];
			} else {
				// USB充电图标
				resId = R.drawable.batery_usb_recharge;
			}
		}
	
		return resId;
	}
	
	
	
	
	
}
