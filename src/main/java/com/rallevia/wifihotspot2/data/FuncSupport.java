/*
 * Fetches the device's function-support XML over HTTP and turns its entries into static feature
 * flags that the rest of the app reads. Each constructor stores the context and issues a GET
 * tagged "app_fun_support_list" or "MiFiNetWorkFoundction", and one shared listener handles every
 * reply. A valid reply sets the flags, saves the inner version, notifies the optional
 * RequestListener and broadcasts "UpdateViewPager". An empty or invalid reply retries until three
 * failures, then marks the device as not a MiFi and, on a 404, derives flags from the stored
 * version string in isFlowSupport. The flags are static, so the last completed reply or fallback
 * sets what every reader sees.
 */
package com.rallevia.wifihotspot2.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.RequestListener;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.http.EntityAdapter;
import com.rallevia.wifihotspot2.util.http.HttpRequestListener;
import com.rallevia.wifihotspot2.util.http.HttpSocket;
import com.rallevia.wifihotspot2.util.xml.XmlFactory;
import com.rallevia.wifihotspot2.util.xml.XmlParser;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class FuncSupport {
	/**
	 * These flags are static and keep their defaults until a parsed reply or the version fallback
	 * overwrites them.
	 */
	public static boolean allowUpdate=true;
	public static boolean  batterySupport=true;
	public static boolean  fluxAdjustSupport =true;
	public static boolean  fluxSetSupport =true;
	public static boolean  supportUpdate =false;
	public static boolean speedTestSupport=false;
	public static boolean isLteDevice=false;
	public static boolean supportPoweroff=false;
	public static boolean mifiScreenPwdStatus=false;
	public static boolean supportFlow_control=false;
	public static boolean auto_switch = false;
	public static boolean black_list = false;
	public static boolean activate_mifi = false;
	public static boolean new_client_remind = false;
	public static boolean isNoPayday = false;
	public static boolean mTraffic_alarm = false;
	public static boolean mApp_control = false;
	public static boolean support_user_control_flow_dangerous = false;
    public static String MiFi_Model = "";
    public static boolean isPlatform1202 = true;
	
    /**
     * Static and shared by every instance; each constructor replaces it, so the listener and
     * isFlowSupport use the context of the most recent instance.
     */
    protected static Context context = null;
    /**
     * Notified once and then set to null, so requestSuccess or requestFail fires at most once per
     * instance.
     */
    private RequestListener mContextListener = null;

    public static final String SPEEDTEST_PRODUCT="681";
    /**
     * Parallel to SupportVer: isFlowSupport reads both arrays with the same index, so they must
     * keep the same length.
     */
    private static final int[] Devices={0x13C,0x13F,0x16B, 0x332,0x328,0x2A9,0x1F5,0x231};
	private static final int[] SupportVer={2+0x10,2+0x03,0,2+0x05,2+0x03,0,0,0};
	/**
	 * Per-instance count of failed or invalid replies; a valid reply resets it to 0.
	 */
	private int failTime = 0;
	
    protected static String version_name="";
    /**
     * A version starting with this prefix makes isFlowSupport turn every capability flag on.
     */
    private static final String specialVer = "LM03";
	private final HttpRequestListener listener= new  HttpRequestListener(){
		@Override
		public void requestFailed(HttpResponse response,String tag) {
			// The counter rises before the check, so failures 1 and 2 each trigger another GET and
			// failure 3 ends the retries.
			failTime++;
			
			// This tag comes only from the (Context, int) constructor and retries with the same
			// tag, but never notifies a RequestListener.
			if(tag.equals("MiFiNetWorkFoundction")){
				if(failTime<3){
					HttpSocket.httpGet(new Object[]{GlobalVar.HTTPUri + "defaults/app_fun_support_list.xml",
							"MiFiNetWorkFoundction", listener},0L);
				}else{
					//判断是否为官方版mifi
					GlobalVar.isMiFi=false;
					// Invalid content from requestFinished also arrives here, so a 200 reply with
					// a bad body ends retries without running the fallback; only a 404 does.
					int statusCode=response.getStatusLine().getStatusCode();
					if(statusCode== HttpStatus.SC_NOT_FOUND){
						Log.v("fun_support_failed","statusCode= 404");
						isFlowSupport(context);
					}
					Log.v("fun_support_failed",batterySupport+","+fluxSetSupport+","+fluxAdjustSupport+","+allowUpdate+","+supportUpdate);
				}
			}else{
				if(failTime<3){
					HttpSocket.httpGet(new Object[]{GlobalVar.HTTPUri + "defaults/app_fun_support_list.xml",
							"app_fun_support_list",listener},0L);
				}else{
					// The caller hears about the failure only after the final retry, not after
					// each attempt.
					if (mContextListener!=null) {
						mContextListener.requestFail();
						mContextListener = null;
					}
					//判断是否为官方版mifi
					GlobalVar.isMiFi=false;
					int statusCode=response.getStatusLine().getStatusCode();
					if(statusCode== HttpStatus.SC_NOT_FOUND){
						Log.v("fun_support_failed","statusCode= 404");
						isFlowSupport(context);
					}
					Log.v("fun_support_failed",batterySupport+","+ fluxSetSupport+","+fluxAdjustSupport+","+allowUpdate+","+supportUpdate);
				}
			}
		}

		@Override
		public void requestFinished(HttpResponse response,String tag) {
			// Cleared on every reply and set again further down only when the inner version
			// carries 501.
			isPlatform1202 = false;
			XmlParser parser = XmlFactory.getDefaultParser();
			String contentString = "";
			try {
				// If reading the entity throws, contentString stays empty, and the check below
				// counts that as a failure.
				contentString = new EntityAdapter(response.getEntity()).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty body, or one with neither root element, goes through requestFailed so it
			// uses up a retry like a network error.
			if(contentString==null||contentString.equals("")){
				Log.e("fun_support_finish", "xml is null or no value");
				requestFailed(response,tag);
				return;
			}else if(parser.getString(contentString, "function_list").equals("")
					&&parser.getString(contentString, "app_fun_support_list").equals("")){
				Log.e("fun_support_finish", "xml is invalid");
				requestFailed(response,tag);
				return;
			}
			// Only a valid reply resets the retry count and marks the device as a MiFi.
			failTime=0;
			GlobalVar.isMiFi=true;
			// Tag "fun_list_static" parses nothing itself and chains a GET for
			// "app_fun_support_list" through the same listener.
			if(tag.equals("fun_list_static")){
				HttpSocket.httpGet("app_fun_support_list",listener,0L);
			}else if(tag.equals("app_fun_support_list")){
				String  MifiProductName="";
				String 	batteryS		=	"";
				String 	flowS			=	"";
				String 	flowAdjustS	=	"";
				String 	allowUpdateS	=	"";
				String 	supportUpdates	=	"";
				String  versionString	= "";
				String  supportPoweroffs = "";
				String screenPwdHide = "";
				String flow_control = "";
				String mauto_switch = "";
				String black_list_str = "";
				String Activate_mifi = "";
				String client_remind = "";
				String noPayday = "";
				String traffic_alarm = "";
				//全局流量控制应用列表
				String app_control = "";
				String app_user_control_flow_dangerous = "";
				//根据app_fun_support_list拿到所有配置信息
				MifiProductName = parser.getString(contentString,"function_list/mifi_product_version");//mifi型号
				batteryS = parser.getString(contentString,"function_list/battery");//是否支持电池
				flowS = parser.getString(contentString,"function_list/flux_set");//是否支持设置流量
				flowAdjustS = parser.getString(contentString,"function_list/flux_adjust");//是否支持校正流量
				allowUpdateS = parser.getString(contentString,"function_list/allow_update");//是否支持APP自动升级
				supportUpdates = parser.getString(contentString,"function_list/support_update");//是否支持流量机升级
				versionString = parser.getString(contentString, "function_list/inner_version");//MiFi内部版本
				
				supportPoweroffs = parser.getString(contentString, "app_fun_support_list/support_poweroff");//是否支持自动关闭
				screenPwdHide = parser.getString(contentString, "app_fun_support_list/hidden_passwd");//是否支持屏幕隐藏密码
				flow_control = parser.getString(contentString, "app_fun_support_list/flow_control");//是否支持流量控制
				mauto_switch = parser.getString(contentString, "app_fun_support_list/auto_switch");//是否支持单独网络模式切换
				black_list_str = parser.getString(contentString, "app_fun_support_list/black_list");//是否支持黑名单
				Activate_mifi = parser.getString(contentString, "app_fun_support_list/activate_mifi");//区分设备是否激活
				client_remind = parser.getString(contentString, "app_fun_support_list/sta_online_remind");//新设备连接提醒
				noPayday = parser.getString(contentString, "app_fun_support_list/no_payday");//不正常缴费日
				traffic_alarm = parser.getString(contentString, "app_fun_support_list/traffic_alarm");//流量提醒
				app_control = parser.getString(contentString, "app_fun_support_list/app_control");//全局流量控制应用列表
				app_user_control_flow_dangerous = parser.getString(contentString, "app_fun_support_list/traffic_excess");//用户指定流量危险值
				
				// Only an exact "1" enables the blacklist; an empty, missing or other value
				// disables it.
				if (black_list_str!=null && !black_list_str.equals("")) {
					if(black_list_str.equals("1")){
						black_list = true;
					}else{
						black_list = false;
					}
				}else{
					black_list = false;
				}
				
				
				// Only the exact value "V2" enables separate network-mode switching.
				if (mauto_switch!=null && !mauto_switch.equals("")) {
					if(mauto_switch.equals("V2")){
						auto_switch = true;
					}else{
						auto_switch = false;
					}
				}else{
					auto_switch = false;
				}
				
				//保存内部版本号
				if (versionString != null && !versionString.equals("")) {
					// Saved in the "data" preferences file so later constructors and isFlowSupport
					// can start from it; commit writes synchronously.
					SharedPreferences preferences = context.getSharedPreferences("data", 0);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("InnerVersion", versionString);//获取MiFi内部版本号
					editor.commit();
					version_name = versionString;
					// Digits at positions 2..4, for example "XX501..." gives 501; other text
					// leaves isPlatform1202 false.
					if (version_name.matches("..\\d{3}.*") && Integer.parseInt(version_name.substring(2,5))==501) {
						isPlatform1202 = true;
					}
				}
				//保存MiFi机型
				if(MifiProductName != null){
					MiFi_Model = MifiProductName;
				}else{
					MiFi_Model = "";
				}
				//如果该参数存在，且其值为0；则不显示电池按钮
				if(batteryS != null && batteryS.equals("0")){
					batterySupport = false;
				}else{
					batterySupport = true;
				}
				
				// Like battery, flux_set, flux_adjust and allow_update are on by default: only an
				// explicit "0" turns them off, so a missing field leaves the feature enabled.
				if(flowS != null && flowS.equals("0")){
					fluxSetSupport = false;
				}else{
					fluxSetSupport = true;
				}
				
				if(flowAdjustS != null && flowAdjustS.equals("0")){
					fluxAdjustSupport = false;
				}else{
					fluxAdjustSupport = true;
				}
				
				if(allowUpdateS != null && allowUpdateS.equals("0")){
					allowUpdate = false;
				}else{
					allowUpdate = true;
				}
				
				// Sets supportUpdate for "00" or "1".
				if(supportUpdates != null && (supportUpdates.equals("00") || supportUpdates.equals("1"))){
					supportUpdate = true;
				}else{
					supportUpdate = false;
				}
				
				// Since version_name may come from preferences, a reply without inner_version can
				// still enable speed test through a previously stored version containing "681".
				if(!version_name.equals("")&&version_name.contains(SPEEDTEST_PRODUCT)){
					speedTestSupport = true;
				}else{
					speedTestSupport = false;
				}
				
				if(supportPoweroffs.equals("1")){
					supportPoweroff = true;//设备是否支持自动关闭
				}else{
					supportPoweroff = false;
				}
				
				if(screenPwdHide != null){
					if(screenPwdHide.equals("1")){
						mifiScreenPwdStatus = true;//是否支持屏幕隐藏密码
					}else{
						mifiScreenPwdStatus = false;
					}
				}else{
					mifiScreenPwdStatus = false;
				}
				
				if(flow_control != null && flow_control.equals("1")){
					supportFlow_control = true;
				}else{
					supportFlow_control = false;
				}
				
				if(app_user_control_flow_dangerous != null && app_user_control_flow_dangerous.equals("1")){
					support_user_control_flow_dangerous = true;
				}else{
					support_user_control_flow_dangerous = false;
				}
				
				// The mapping is inverted here: a value of "0" sets activate_mifi to true.
				if(Activate_mifi != null && Activate_mifi.equals("0")){
					activate_mifi = true;
				}else{
					activate_mifi = false;
				}
				
				if(client_remind != null && client_remind.equals("1")){
					new_client_remind = true;
				}else{
					new_client_remind = false;
				}
				
				if(noPayday != null && noPayday.equals("1")){
					isNoPayday = true;
				}else{
					isNoPayday = false;
				}
				
				if(traffic_alarm != null && traffic_alarm.equals("1")){
					mTraffic_alarm = true;
				}else{
					mTraffic_alarm = false;
				}
				
				if(app_control != null && app_control.equals("1")){
					mApp_control = true;
				}else{
					mApp_control = false;
				}
				
				
				// Constructed after every flag is set, so it receives the batterySupport value
				// from this reply.
				new Macro_Support(context,MiFi_Model,batterySupport);
				if (mContextListener!=null) {
					mContextListener.requestSuccess(contentString);
					mContextListener = null;
				}
				Log.e("FuncSupport","发送UpdateViewPager命令");
				// Broadcast last, so receivers that read the static flags see this reply's values.
				Hojy_Intent.sendBroadcast(context, "UpdateViewPager");
			}else if(tag.equals("MiFiNetWorkFoundction")){
				Log.v("MiFiNetWorkFoundction_finish", "MiFiNetWorkFoundction  finish !!!!!!!");
			}
			Log.v("fun_support_finish", contentString);
			Log.v("fun_support_finish", batterySupport+","+ fluxSetSupport+","+fluxAdjustSupport+","+allowUpdate+","+supportUpdate+","+supportPoweroff);
		}
	};
	
    /**
     * Loads the stored inner version first so speed-test detection has a value even if the reply
     * omits inner_version.
     */
    public FuncSupport(Context aContext){
    	context = aContext;
    	SharedPreferences preferences = context.getSharedPreferences("data", 0);
		
		// Starts from the inner version an earlier reply stored, which the fallback also reads.
		version_name = preferences.getString("InnerVersion", "");
		
    	// A delay of 0 requests immediately.
    	HttpSocket.httpGet(new Object[]{GlobalVar.HTTPUri + "defaults/app_fun_support_list.xml",
				"app_fun_support_list",listener},0L);
	}
    
    /**
     * This overload sets context but not the caller's listener. If every retry fails with a
     * 404, the fallback uses this context.
     */
    public FuncSupport(Context aContext, int flag) {
    	context = aContext;
		HttpSocket.httpGet(new Object[]{GlobalVar.HTTPUri + "defaults/app_fun_support_list.xml", 
				"MiFiNetWorkFoundction",listener},0L);
	}
    
    /**
     * The listener receives the raw XML on success, or requestFail after the third failure.
     */
    public FuncSupport(Context aContext,RequestListener aListener) {
    	mContextListener = aListener;
    	context = aContext;
		SharedPreferences preferences = context.getSharedPreferences("data", 0);
		version_name = preferences.getString("InnerVersion", "");
    	HttpSocket.httpGet(new Object[]{GlobalVar.HTTPUri + "defaults/app_fun_support_list.xml",
				"app_fun_support_list",listener},0L);
	}
    
    public FuncSupport(Context aContext,RequestListener aListener,long delay) {
    	mContextListener = aListener;
    	context = aContext;
		SharedPreferences preferences = context.getSharedPreferences("data",0);

		version_name = preferences.getString("InnerVersion", "");
    	// The caller's delay is passed to HttpSocket, postponing only the first request; retries
    	// always use 0.
    	HttpSocket.httpGet(new Object[]{GlobalVar.HTTPUri + "defaults/app_fun_support_list.xml",
				"app_fun_support_list",listener},delay);
    }

    //无功能列表时根据版本号判断
	private static boolean isFlowSupport(Context context){
		SharedPreferences preferences = context.getSharedPreferences("data", 0);
		version_name = preferences.getString("InnerVersion", null);
		if (version_name==null||version_name.equals("")) {
			version_name = preferences.getString("versionNumberData","");
		}
		if(version_name!=null){
			try{
				// The prefix or "681" anywhere switches on all six flags and returns true before
				// any parsing, so such strings need no numeric fields.
				if(version_name.startsWith(specialVer)||version_name.contains(SPEEDTEST_PRODUCT)){
					return allowUpdate=supportUpdate=fluxAdjustSupport=fluxSetSupport=batterySupport=speedTestSupport=true;
				}
				// A string shorter than 8 characters or with non-digits in these ranges throws,
				// which the catch below handles.
				int device = Integer.parseInt(version_name.substring(2,5));
				int rversion = Integer.parseInt(version_name.substring(6,8));
                // Set before the device search, so both update flags stay true even when no device
                // matches.
                allowUpdate=supportUpdate = true;

				for(int i=0;i<Devices.length;i++){
					// A match needs the same device code and an rversion strictly above the paired
					// SupportVer entry.
					if((device == Devices[i])&&(rversion > SupportVer[i])){
						return fluxAdjustSupport =  fluxSetSupport=true;
					}
				}
			}catch(Exception e){
				// A version that cannot be parsed disables speed test but enables flux and battery
				// support.
				speedTestSupport=false;
				return fluxAdjustSupport=fluxSetSupport=batterySupport=true;
			}
		}
		// Callers in the listener ignore the return value and rely only on the static flags set
		// here.
		return fluxAdjustSupport=fluxSetSupport=false;
	}
    
    /*
	 * 根据app_fun_support_list.xml里的support_sdk参数判断版本
	 * 在SP里保存
	 */
	public boolean isNewSdkVersion(String xmlStr){
		String supportSdk = "";
		try{
			XmlParser parser = XmlFactory.getDefaultParser();
			supportSdk = parser.getString(xmlStr, "function_list/support_sdk");
		}catch(Exception e){
			e.printStackTrace();
		}
		if(supportSdk != null && supportSdk.equals("1")){//新版本
			SharedPreferencesTool.writeStrConfig("supportSdk", "2", context);
			return true;
		}else{//老版本--兼容
			SharedPreferencesTool.writeStrConfig("supportSdk", "1", context);
			return false;
		}
	}
	
	/*
	 * 返回判断是否新sdk版本的值
	 */
	public boolean isNewSdkVersion(){
		// Reads the value the other overload wrote; only "2" counts as new, so a missing entry
		// reads as the old SDK.
		String support = SharedPreferencesTool.readStrConfig("supportSdk",context);
		if(support != null && support.equals("2")){
			//新版本
			return true;
		}else{
			//老版本
			return false;
		}
	}
	
}
