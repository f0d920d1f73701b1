/*
 * Holds the constants and process-wide mutable state that the app's classes share: service and
 * intent action strings, server addresses, result codes, tag strings and status flags. The address
 * fields are each resolved once, when the class is first initialized, from a Java system property
 * that falls back to the default written here. Setting the property after that has no effect on
 * them. The one method, setting, exists only for that lookup. Every other field is a literal value
 * or a public static that callers read and assign directly, so senders and receivers of a
 * broadcast must both refer to the same field for their actions to match.
 */
package com.rallevia.wifihotspot2.data;

import android.os.Handler;

import java.util.Map;

/**
 * 存储全局变量
 */
public class GlobalVar {
	/** SDK 服务Action 华为AP服务 **/
	public static final String SDK_SERVICE = "com.rallevia.wifihotspot2.middleControl.WiFiHotspotServiceSDK";
	/** 信息获取服务Action **/
	public static final String DATA_INFO_SERVICE = "com.rallevia.wifihotspot2.service.HojyGetDeviceInfo";
	/** 智能设置流量服务Action **/
	public static final String AUTO_SET_FLOW_SERVICE = "com.rallevia.wifihotspot2.service.AutoSetFlowService";

	/** 清除今日流量闹钟Action **/
	public static final String ACTION_ALARM_CLEAR_TODAYS_FLOW = "hojy.action.alarm.clear.todays.flow";

	/**
	 * The value is the same as the field's own name. It does not follow the dotted form of most
	 * other action strings here, so any matching code must use this exact text.
	 */
	public static final String ACTION_FLOW_AUTO_CALIBRATE_RESULT = "ACTION_FLOW_AUTO_CALIBRATE_RESULT";

	public static final String ACTION_FLOW_AUTO_CALIBRATE_TIMER = "ACTION_FLOW_AUTO_CALIBRATE_TIMER";

	/**
	 * ACTION_HOUR_FLOW and HOUR_FLOW are separate strings that differ in case and prefix, so one
	 * cannot stand in for the other.
	 */
	public static final String ACTION_HOUR_FLOW = "ACTION_HOUR_FLOW";

	// TODO 拨测
	/** 拨测地址: the device (setting "wifihotspot.device") **/
	public static final String HTTPUri = setting("wifihotspot.device", "http://192.168.0.1/");

	/** The outside addresses, each one setting (a Java system property) with the code's own value as default. */
	/** 厂商服务器 **/
	public static final String SERVER_URI = setting("wifihotspot.server", "http://203.0.113.10");
	/** 厂商服务器 8080 端口 **/
	public static final String SERVER_8080_URI = setting("wifihotspot.server8080", "http://203.0.113.10:8080");
	/** 升级与SIM归属地服务器 **/
	public static final String UPDATE_SERVER_URI = setting("wifihotspot.server2", "http://203.0.113.20");
	/** 流量查询服务器 **/
	public static final String FLOW_HOST_URI = setting("wifihotspot.flowhost", "http://flowhost.example:8080");
	/** 测速配置服务器 **/
	public static final String SPEEDTEST_CONFIG_URI = setting("wifihotspot.speedtest", "http://www.speedtest.net");
	/** 测速服务器列表 **/
	public static final String SPEEDTEST_SERVERS_URI = setting("wifihotspot.speedtest.servers", "http://c.speedtest.net");
	/** 网络诊断 ping 的目标 **/
	public static final String PING_HOST = setting("wifihotspot.ping", "www.baidu.com");

	/**
	 * System.getProperty returns the property's value when it is set and def otherwise. For
	 * example, when the process starts without -Dwifihotspot.server, SERVER_URI keeps the default
	 * given above. The static initializers above may call this method even though it is declared
	 * after them. The fields are filled in textual order when the class is first loaded.
	 */
	private static String setting(String key, String def) {
		return System.getProperty(key, def);
	}

	/** 机型匹配,是否支持SDK服务-- 不支持 0 **/
	public static final String SUPPORT_NO = "0";
	/** 是否支持SDK服务-- 支持 2 **/
	public static final String SUPPORT_SDK = "2";
	/** 是否支持华宇AP OK -- 支持 1 **/
	public static final String SUPPORT_HUAYU = "1";
	/** 是否支持华为SDKAP OK -- 支持 3 **/
	public static final String SUPPORT_HUAWEI = "3";

	/**
	 * The tag strings up to HOUR_FLOW are plain literals with no logic attached here. Code that
	 * relies on them should use these fields rather than copies of the text.
	 */
	public static final String FLOW_SEND_TAG = "flowcollection";

	public static final String CONTROL_TAG = "appControl";

	public static final String IP_INFO_SEND_TAG = "ipinfocollection";

	public static final String SPEED_TEST = "speedtest";

	public static final String HOUR_FLOW = "hourflow";

	/**
	 * Starts as null and is set only from outside this class. Any code that posts to it must check
	 * for null first.
	 */
	public static Handler serviceHandler;

	/**
	 * The four page indexes are 0, 1, 2 and 3, all distinct. They are not final, so any code could
	 * reassign them.
	 */
	public static int HomeActivityIndex = 0;

	public static int FlowDetailsActivityIndex = 1;

	public static int HotInfoActivityIndex = 2;

	public static int MoreSetActivityIndex = 3;

	/**
	 * Starts as null. isDataNull is a separate flag, and nothing here keeps it in step with this
	 * map.
	 */
	public static Map<String, Object> MifiInfoData = null;

	public static Map<String, Object> SSID_PasswordInfoData = null;

	/**
	 * Pairs with BroadcastCommand, and ViewPageAction pairs with ViewPageCommand in the same way.
	 * Each pair must be used together on both the sending and receiving sides.
	 */
	public static String BroadcastAction = "android.intent.wifihotspot.command";

	public static String BroadcastCommand = "Command";

	public static String ViewPageAction = "android.action.viewpage.broadcast";

	public static String ViewPageCommand = "IndexPage";

	/**
	 * TimerDelay (3000) is less than TimerPeriod (10000). Both are plain ints with no unit stated
	 * here.
	 */
	public static int TimerPeriod = 10000;

	public static int TimerDelay = 3000;

	/**
	 * Evaluates to 5242880, that is 5 × 1024 × 1024. The int multiplication stays well inside the
	 * int range.
	 */
	public static int comonDateValue = 5 * 1024 * 1024;

	// ------------------------------
	public static final int TEST_SUCCESS = 100;

	/**
	 * The result codes 100 through 106 are all distinct, so a switch on a message code can tell
	 * them apart. UPDATE_FLOW_FAIL (104) sits below UPDATE_FLOW_SUCCESS (105), so success and
	 * failure cannot be told apart by numeric order.
	 */
	public static final int TEST_FAIL = 101;

	public static final int RECHARGE_SUCCESS = 102;

	public static final int RECHARGE_FAIL = 103;

	public static final int UPDATE_FLOW_SUCCESS = 105;

	public static final int UPDATE_FLOW_FAIL = 104;

	public static final int UPDATE_FLOW_STATE_FAIL = 106;

	// ------------------------------
	public static final int LOAD_SWITCH_INIT = 0;

	/**
	 * loadingSwitch has three states: 0 for not yet decided, 1 for true and -1 for false.
	 */
	public static final int LOAD_SWITCH_TRUE = 1;

	public static final int LOAD_SWITCH_FALSE = -1;

	/**
	 * Starts in the undecided state. It is not final, so any class may move it to 1 or -1.
	 */
	public static int loadingSwitch = LOAD_SWITCH_INIT;

	// ------------------------------ 接收广播通知
	/** 接收主界面刷新广播通知 **/
	public static String Action_Home = "android.intent.hojy.home";
	/** 接收上网记录刷新广播通知 **/
	public static String Action_HotInfo = "android.intent.hojy.hotinfo";
	/** 接收流量包状态刷新广播通知 **/
	public static String Action_FlowModelStatus = "android.intent.hojy.flowModelStatus";
	/** 流量包标识 **/
	public static String Action_FlowModelFlag = "android.intent.hojy.flowModelFlag";
	/** 接收登陆成功广播通知 **/
	public static String Action_LoginSucess = "android.intent.hojy.login_sucessed";
	/** 接收修改成功广播通知 **/
	public static String Action_ModifySucess = "android.intent.hojy.modify_sucessed";
	/** 接收SSID 和 密码 **/
	public static String Action_SSID_Password = "android.intent.hojy.ssid_password";
	/** MIFI SSID 连接状态 **/
	public static String Action_MIFI_SSID_STATUS = "android.intent.hojy.mifi_ssid_status";
	/** MIFI 设置SSID 和 密码 成功 **/
	public static String Action_SSID_Password_Success = "android.intent.hojy.ssid_password_success";
	/** MIFI 设置SSID 和 密码 失败 **/
	public static String Action_SSID_Password_Failed = "android.intent.hojy.ssid_password_failed";

	// ------------------------------ 接收广播
	/** 切换WAN成功 **/
	public static String Action_Set_Wan_Success = "action.set.wan.success";
	/** 切换WAN失败 **/
	public static String Action_Set_Wan_Failed = "action.set.wan.failed";
	/** 设置已用流量成功 **/
	public static String Action_Set_Used_Flow_Success = "action.set.used.flow.succss";
	/** 设置已用流量失败 **/
	public static String Action_Set_Used_Flow_Fail = "action.set.used.flow.fail";
	/** 设置流量包成功 **/
	public static String Action_Set_Flow_Package_Success = "action.set.flow.package.success";
	/** 设置流量包失败 **/
	public static String Action_Set_Flow_Package_Fail = "action.set.flow.package.fail";
	/** 设置缴费日成功 **/
	public static String Action_Set_Flow_Payday_Success = "action.set.flow.payday.success";
	/** 设置缴费日失败 **/
	public static String Action_Set_Flow_Payday_Fail = "action.set.flow.payday.fail";
	/** 清除流量成功 **/
	public static String Action_Clean_Flow_Success = "action.clean.flow.success";
	/** 清除流量失败 **/
	public static String Action_Clean_Flow_Fail = "action.clean.flow.fail";
	/** 发送短信成功 **/
	public static String Action_Send_Sms_Success = "action.send.sms.success";
	/** 发送短信失败 **/
	public static String Action_Send_Sms_Fail = "action.send.sms.fail";
	/** 查询短信结果失败 **/
	public static String Action_Check_Sms_Fail = "action.check.sms.fail";
	/** 删除短信失败 **/
	public static String Action_Delete_Sms_Fail = "action.delete.sms.fail";
	/** 查询短信结果成功 网络模式 **/
	public static String Action_Check_Sms_Success = "action.check.sms.success";
	/** 删除短信结果成功 网络模式 **/
	public static String Action_Delete_Sms_Success = "action.delete.sms.success";
	/** 获取短信内容成功 网络模式 **/
	public static String Action_Get_Sms_Success = "action.get.sms.success";
	/** 查询短信内容成功 且包含自动归零 设置流量关键字 **/
	public static String Action_Get_Auto_Set_Sms_Success = "action.get.auot.set.sms.success";
	/** 自动归零设置流量完成, 开始恢复页面 **/
	public static String Action_auto_set_used_flow_success = "action.auto.set.flow.success";

	/**
	 * This action and the four after it have no description here. Their meaning comes only from
	 * the classes that send and receive them.
	 */
	public static String Action_back_reception = "action.back.reception";

	public static String Action_get_sms_auto_set_used_flow_fail = "action.get.sms.auto.set.flow.fail";

	public static String Action_net_disconnected = "action.net.disconnected";

	public static String Action_timeout_auto_set_used_flow_fail = "action.timeout.auto.set.flow.fail";

	public static String Action_flow_calibrate_notify = "action.flow.calibrate.notify";

	// ------------------------------
	/** 设置成功广播通知 **/
	public static String Action_SetSuccess = "android.intent.hojy.setsuccess";
	/** 设置失败广播通知 **/
	public static String Action_SetFail = "android.intent.hojy.setfail";

	/**
	 * The reset and power-off actions come in success/fail pairs, so a receiver must register both
	 * actions of a pair to learn the outcome.
	 */
	public static String Action_SetResetSuccess = "android.intent.hojy.setresetsuccess";

	public static String Action_SetResetFail = "android.intent.hojy.setresetfail";

	public static String Action_SetPoweroffSuccess = "android.intent.hojy.setpoweroffsuccess";

	public static String Action_SetPoweroffFail = "android.intent.hojy.setpowerofffail";

	// ------------------------------
	/** 反馈页面红点显示广播 **/
	public static String Action_red_point_show = "action.feedback.red.point.show";

	/**
	 * Counterpart of Action_red_point_show. A receiver must register both to track whether the red
	 * point is shown.
	 */
	public static String Action_red_point_hide = "action.feedback.red.point.hide";

	// ------------------------------
	/** 接收wifi 自动开关不常用SSID的广播 **/
	public static String Action_wifi_auto_switch_on = "Action.wifi.auto.switch.on";
	/**
	 * Counterpart of the switch-on action. Android intent action matching is case-sensitive, so
	 * the capital "Action." prefix must be kept exactly as written.
	 */
	public static String Action_wifi_auto_switch_off = "Action.wifi.auto.switch.off";

	// ------------------------------
	/** 接收app 版本检测广播 **/
	public static String Action_no_app_new_version = "Action.no.app.new.version";
	/**
	 * The version-check and max-clients actions each have a success or found case and a failure
	 * case, and the version check also has a no-new-version case. A receiver should register every
	 * outcome it needs to react to.
	 */
	public static String Action_has_app_new_version = "Action.has.app.new.version";
	public static String Action_check_app_version_fail = "Action.check.app.version.fail";
	public static String Action_get_wifi_max_clients_fail = "Action.get.wifi.max.clients.fail";
	public static String Action_get_wifi_max_clients_success = "Action.get.wifi.max.clients.success";

	public static String Action_set_wifi_max_clients_fail = "Action.set.wifi.max.clients.fail";
	public static String Action_set_wifi_max_clients_success = "Action.set.wifi.max.clients.success";

	/**
	 * Unlike the service action strings near the top, this one is an ordinary mutable static.
	 */
	public static String Action_Start_Service = "Action.Start.Service";
	// ------------------------------ 异常捕抓logcat
	public static String LogCat = "HotSpot2";

	/**
	 * Starts as null, like the other shared maps, until some other class fills it.
	 */
	public static Map<String, Object> TDdata = null;

	/**
	 * The flags below start in fixed states: isDataNull, isWiFiNetSave and isScreenOn start true,
	 * and the rest start false.
	 */
	public static boolean isDataNull = true;

	public static boolean isWiFiNetSave = true;

	public static boolean isMiFi = false;

	public static boolean isScreenOn = true;

	public static boolean isFlowBackBtnShow = false;

	public static boolean restartService = false;

	/**
	 * A counter that starts at 0. Nothing in this class increments or resets it.
	 */
	public static int flowAutoCalibrateQueryTimes = 0;

	public static boolean isWaitingReceiveSms = false;

	/**
	 * imei, location and swVersion start as empty strings rather than null, so calls such as
	 * length() or equals() on them do not throw before they are filled.
	 */
	public static String imei = "";

	public static String location = "";

	public static String swVersion = "";

	/*********** 增强免打扰 ****************/

	public static String Action_Get_Blacklist_Success = "action.blacklist.get.blacklist.success";
	/**
	 * The blacklist actions come in success/fail pairs per operation, with current and history
	 * variants for the add operation.
	 */
	public static String Action_Add_Blacklist_Success = "action.blacklist.add.blacklist.success";
	public static String Action_Del_Blacklist_Success = "action.blacklist.del.blacklist.success";
	public static String Action_Current_Add_Blacklist_Success = "action.blacklist.current.add.blacklist.success";
	public static String Action_History_Add_Blacklist_Success = "action.blacklist.history.add.blacklist.success";

	public static String Action_Current_Add_Blacklist_Fail = "action.blacklist.current.add.blacklist.fail";
	public static String Action_History_Add_Blacklist_Fail = "action.blacklist.history.add.blacklist.fail";
	public static String Action_History_Clear = "action.blacklist.history.clear";

	// TODO 增强免打扰 刷新
	public static String Action_Get_Blacklist_Fail = "action.blacklist.get.blacklist.fail";
	public static String Action_Add_Blacklist_Fail = "action.blacklist.add.blacklist.fail";
	public static String Action_Del_Blacklist_Fail = "action.blacklist.del.blacklist.fail";

	/**
	 * These two are plain request actions, with no success or fail suffix, unlike the blacklist
	 * results above.
	 */
	public static String Action_Add_Blacklist = "action.blacklist.add.blacklist";
	public static String Action_Remove_Blacklist = "action.blacklist.remove.blacklist";

	/** WAN/WIFI模式 切换成功 **/
	public static String Action_wifi_switch_success = "Action.wifi.switch.success";

	/**
	 * Like the other "Action."-prefixed strings, this must be matched case-sensitively.
	 */
	public static String Action_connect_come_back = "Action.connect.comeback";

	public static String Action_no_home_wifi = "Action.no.home.wifi";

	public static String Action_poweroff_mifi_success = "Action.poweroff.mifi.success";

	public static String Action_has_touch_upgrade = "Action.has.touch.upgrade";
	/*****************************************/

	// TODO 流量闹钟
	public static String Action_Flow_Alarm_Value_Set_Success = "Action.flow.alarm.value.set.success";

	public static String Action_Flow_Alarm_Value_Set_Fail = "Action.flow.alarm.value.set.fail";

	/**
	 * The status set and value set actions for the flow alarm are reported separately, each with
	 * its own success and fail action.
	 */
	public static String Action_Flow_Alarm_Status_Set_Success = "Action.flow.alarm.status.set.success";

	public static String Action_Flow_Alarm_Status_Set_Fail = "Action.flow.alarm.status.set.fail";
	/*****************************************/

	// TODO 手机 锁屏/亮屏 广播
	public static Boolean currentScreenStatuse = true;
	/*****************************************/

	// TODO 退出应用
	public static boolean isAllowClose = false;

	/********** APP/WEB 版本检测 ****************/

	public static boolean appHasNewVersion = false;

	/**
	 * Starts false, like appHasNewVersion. It stays false until some other class sets it.
	 */
	public static boolean mifiHasNewVersion = false;

	/** 自动断开网络结果广播 **/
	public static String Action_Auto_Disconnect_Network_Success = "Action.auto.disconnect.network.success";

	/**
	 * Pairs with Action_Auto_Disconnect_Network_Success, so a receiver needs both actions to see
	 * every outcome.
	 */
	public static String Action_Auto_Disconnect_Network_Fail = "Action.auto.disconnect.network.fail";
	/*****************************************/

	public static boolean speedTestRunning = false;

	/**
	 * Differs from LogCat, which holds another tag value. Code that filters logs must pick the one
	 * its writer used.
	 */
	public static String TAG = "traffic_statistic";

	/**
	 * The array holds key names in a fixed order, and some of the keys are slash-separated paths.
	 * The field is not final, and its elements can be replaced in place by any caller. The comma
	 * after the last entry is allowed by Java and adds no element.
	 */
	public static String[] ArrayConfig = { "wan_link_status", "app_version",
			"capacity", "battery/state", "charge/status", "type",
			"clientinfo", "ConnType",
			"RGW/device_management/known_devices_list/mac", "dns1", "dns2",
			"version_num", "gateway", "hardware_version", "ip", "ISP_name",
			"mac", "mask", "password", "phone_num", "rssi", "sim_status",
			"pin_status", "pin_attempts", "puk_attempts",
			"wlan_security/ssid", "support_battery", "sys_submode",
			"wan_link_status", "WanStatistics/rx_byte_all", "mifi_ssid",
			"unreadSmsSize", "WanStatistics/tx_byte_all", "mifi_password",
			"mifi_ssid", };

	/**
	 * Starts false. Nothing in this class sets it.
	 */
	public static boolean ISFIRST = false;

}
