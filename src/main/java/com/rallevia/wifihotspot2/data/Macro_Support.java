/*
 * Loads feature switches from two XML assets into static fields that the rest of the app reads.
 * Constructing the class does all the work. First, param_macro.xml is read and its app_macro
 * entries set the general flags. Then the device model string picks an entry in
 * mifi_model_alloc.xml that sets five per-model flags. When the model passes its length check,
 * hasBattery then overrides Battery_Contorl. Because the fields are static, each new instance
 * overwrites the values for the whole process, and an exception part way leaves the remaining
 * flags at their previous values.
 */
package com.rallevia.wifihotspot2.data;

import android.content.Context;
import android.util.Log;

import com.rallevia.wifihotspot2.util.xml.XmlFactory;
import com.rallevia.wifihotspot2.util.xml.XmlParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Macro_Support {
	
	/**
	 * These defaults hold only until a constructor run reaches SaveMacroState, which sets each of
	 * these flags to true when its entry reads "0" and to false for any other text.
	 */
	public static boolean Macro_Switch=false;			//宏开关
	public static boolean Macro_Blacklist=false;
	public static boolean Lock_Screen_Switch=false;
	public static boolean Macro_FreeWiFiSwitch=false;
	public static boolean Macro_CloseMiFi=false;
	public static boolean Macro_NewClient=false;
	public static boolean Activate_Mifi=false;
	public static boolean Flow_Speed=false;
	public static boolean Macro_factoryVersion=false;
	public static boolean Macro_Threshold_Control=false;
	public static boolean Macro_Forbidnet_Control=false;
	public static boolean App_Net_Switch=false;
	public static boolean Macro_Local_Log=false;
	public static boolean Macro_BossSystem_Control=false;
	
	
	
	
	/**
	 * The first five are the per-model flags; they default to true and go back to true whenever no
	 * model entry applies. Hour_Flow, though grouped here, is set from param_macro.xml in
	 * SaveMacroState.
	 */
	public static boolean Flow_Calibration=true;
	public static boolean Sms_Activity=true;
	public static boolean Ssid_Set=true;
	public static boolean Flow_Recharge_=true;
	public static boolean Battery_Contorl=true;
	public static boolean Hour_Flow=false;
	
	
	/**
	 * SaveMacroState puts these two strings back to these same defaults when their XML entries are
	 * empty.
	 */
	public static String HREMOTE_CUSTOMER_CODE="wifihotspot2_test";
	public static String SOFTWARE_VERSION_NAME="9.0.0";
	public static boolean Macro_collection_ip=false;
	
	private XmlParser xmlParser=XmlFactory.getDefaultParser();
	
	/**
	 * Paths into param_macro.xml, all under the app_macro element, passed to XmlParser.getString.
	 */
	private String macro_switch="app_macro/macro_switch";
	private String macro_blacklist="app_macro/macro_blacklist";
	private String lock_screen_switch="app_macro/lock_screen_switch";
	private String macro_free_wifi_switch="app_macro/macro_free_wifi_switch";
    private String macro_close_mifi="app_macro/macro_close_mifi";
    private String macro_new_client="app_macro/macro_new_client";
    private String activate_mifi="app_macro/activate_mifi";
    private String flow_speed="app_macro/flow_speed";
    private String factory_version="app_macro/factory_version"; 
    private String macro_threshold_control="app_macro/threshold_control";
    private String macro_forbidnet_control="app_macro/forbidnet_control";
    private String app_net_switch="app_macro/app_net_switch";
    private String macro_local_log="app_macro/local_log";
    private String macro_collection_ip="app_macro/collection_ip";
    private String hremote_customer_code="app_macro/hremote_customer_code";
    private String software_version_name="app_macro/software_version_name";
    private String macro_bosssystem_control="app_macro/bosssystem_control";
    private String macro_hour_flow="app_macro/hour_flow";
	
    
	/**
	 * Child names under a model element in mifi_model_alloc.xml; checkModelAlloc prefixes each
	 * with the truncated model and a slash, e.g. "ABCDE/ssid_set".
	 */
	private String flow_calibration="flow_calibration";
	private String sms_activity="sms_activity";
	private String ssid_set="ssid_set";
	private String flow_recharge_="flow_recharge_";
	private String battery_contorl="battery_contorl";
	
	
	public Macro_Support(Context mContext,String modle,boolean hasBattery)
	{
		try{
			
			Log.e("zx","modle = "+modle);
			// getFileStr gives "-1" when the asset cannot be opened or read and "" for an empty
			// asset; both skip SaveMacroState, so the static defaults stand.
			String Result=getFileStr(mContext,"param_macro.xml");
			if(!Result.equals("-1"))
			{
				if(Result.length()>0)
				   SaveMacroState(Result);
			}
			// A model shorter than five characters takes the fallback path, because substring(0, 5)
			// below needs at least five characters. "MIFI" and "" are already covered by the
			// length test. A null modle throws here and falls into the catch.
			if(modle.equals("MIFI")||modle.equals("")||modle.length()<5)
			{
				Log.e("zx","modle checked failed");
				Flow_Calibration=true;
				Sms_Activity=true;
				Ssid_Set=true;
				Flow_Recharge_=true;
				Battery_Contorl=true;
			}
			else
			{
			   // Only the first five characters select the model element, e.g. "ABCDE123" looks up
			   // "ABCDE".
			   modle=modle.substring(0, 5);	
			   
			   Log.e("zx","modle done = "+modle);
			   String modelxml=getFileStr(mContext,"mifi_model_alloc.xml");
			   if(!modelxml.equals("-1"))
			   {
			      if(modelxml.length()>0)
			     	 checkModelAlloc(modelxml,modle);
			   }
			   // Assigned after checkModelAlloc so the caller's hasBattery wins over the XML
			   // value; the short-model branch above never gets here and forces true instead.
			   Battery_Contorl=hasBattery;

			}
			
			
			
			
		
		}catch(Exception e)
		{
			// Exceptions are only printed, so construction never fails; flags assigned before the
			// throw keep their new values.
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads an asset as text, joining lines with no separator because readLine strips them, so the
	 * XML arrives as one line. "-1" is the failure sentinel, which the constructor checks before
	 * using the text.
	 */
	private String getFileStr(Context mContext,String path)
	{
		 String result="";
		 try{
		 InputStreamReader inputReader = new InputStreamReader( mContext.getResources().getAssets().open(path)); 
		 BufferedReader bufReader = new BufferedReader(inputReader); 
		 String line=""; 
		 while((line = bufReader.readLine()) != null)
			 result += line; 
		 inputReader.close();
		 bufReader.close();
		 
		 }catch(Exception e)
		 {
			 e.printStackTrace();
			 return "-1";
		 }
		return result;
	}
	
	/**
	 * Looks up the model element first; if it is null or empty, all five per-model flags return to
	 * true, otherwise each becomes true only when its child reads "0".
	 */
	private void checkModelAlloc(String modelxml,String modle)
	{
		
		
		String mod=xmlParser.getString(modelxml,modle);
		if(mod==null||mod.equals(""))
		{
			Flow_Calibration=true;
			Sms_Activity=true;
			Ssid_Set=true;
			Flow_Recharge_=true;
			Battery_Contorl=true;
			return;
		}
		
		
		// "0" means enabled, the same convention SaveMacroState uses.
		Flow_Calibration=(xmlParser.getString(modelxml,modle+"/"+flow_calibration).equals("0"))?true:false;
		Sms_Activity=(xmlParser.getString(modelxml,modle+"/"+sms_activity).equals("0"))?true:false;
		Ssid_Set=(xmlParser.getString(modelxml,modle+"/"+ssid_set).equals("0"))?true:false;
		Flow_Recharge_=(xmlParser.getString(modelxml,modle+"/"+flow_recharge_).equals("0"))?true:false;
		Battery_Contorl=(xmlParser.getString(modelxml,modle+"/"+battery_contorl).equals("0"))?true:false;
		
	}
	
	/**
	 * Maps each app_macro entry to its static field; e.g. a macro_switch entry of "0" makes
	 * Macro_Switch true, while "1" makes it false.
	 */
	private void SaveMacroState(String xml)
	{
		Macro_Switch=(xmlParser.getString(xml,macro_switch).equals("0"))?true:false;
		Macro_Blacklist=(xmlParser.getString(xml,macro_blacklist).equals("0"))?true:false;
		Lock_Screen_Switch=(xmlParser.getString(xml,lock_screen_switch).equals("0"))?true:false;
		Macro_FreeWiFiSwitch=(xmlParser.getString(xml,macro_free_wifi_switch).equals("0"))?true:false;
		Macro_CloseMiFi=(xmlParser.getString(xml,macro_close_mifi).equals("0"))?true:false;
		Macro_NewClient=(xmlParser.getString(xml,macro_new_client).equals("0"))?true:false;
		Activate_Mifi=(xmlParser.getString(xml,activate_mifi).equals("0"))?true:false;
		Flow_Speed=(xmlParser.getString(xml,flow_speed).equals("0"))?true:false;
		Macro_factoryVersion=(xmlParser.getString(xml,factory_version).equals("0"))?true:false;
		Macro_Threshold_Control=(xmlParser.getString(xml,macro_threshold_control).equals("0"))?true:false;
		Macro_Forbidnet_Control=(xmlParser.getString(xml,macro_forbidnet_control).equals("0"))?true:false;
		App_Net_Switch=(xmlParser.getString(xml,app_net_switch).equals("0"))?true:false;
		Macro_Local_Log=(xmlParser.getString(xml,macro_local_log).equals("0"))?true:false;
		// A non-empty value is fetched a second time and stored; an empty value falls back to
		// "wifihotspot2_test", as the version does to "9.0.0".
		HREMOTE_CUSTOMER_CODE=(xmlParser.getString(xml,hremote_customer_code).equals(""))?"wifihotspot2_test":xmlParser.getString(xml,hremote_customer_code);
		SOFTWARE_VERSION_NAME=(xmlParser.getString(xml,software_version_name).equals(""))?"9.0.0":xmlParser.getString(xml,software_version_name);
		Macro_collection_ip=(xmlParser.getString(xml,macro_collection_ip).equals("0"))?true:false;
		Macro_BossSystem_Control=(xmlParser.getString(xml,macro_bosssystem_control).equals("0"))?true:false;
		Hour_Flow=(xmlParser.getString(xml,macro_hour_flow).equals("0"))?true:false;
		
	
		
	}
	
	

}
