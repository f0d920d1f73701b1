/*
 * Translates a command string, carried in the GlobalVar.BroadcastCommand extra, into a second
 * broadcast whose action is the matching GlobalVar constant, so senders pass one short name and
 * listeners register for specific actions. The command is compared against each name in turn, and
 * the first match sets the action. Only the "failed" command also changes shared state: it clears
 * the MiFi flags and the stored array config before asking the home screen to refresh. Exactly one
 * broadcast is sent per received intent, whether or not the command matched.
 */
package com.rallevia.wifihotspot2.myreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

/**
 * Stateless: each onReceive builds and sends its own intent, so nothing carries over between
 * broadcasts.
 */
public class BaseReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context mContext, Intent mIntent) {
		
			// Names are matched exactly and case-sensitively, so "set_success" and "Set_success"
			// are different commands.
			String Command = mIntent.getStringExtra(GlobalVar.BroadcastCommand);
			// The intent starts with no action and each matching branch sets one; a command that
			// matches no branch, or "update_battery" and "update_flow", leaves it without an
			// action.
			Intent broadcast = new Intent();
			// Every name appears once, so the branches are independent and reordering them changes
			// only how many comparisons a late match costs.
			if (Command.equals("update_home")) {
				broadcast.setAction(GlobalVar.Action_Home);
			} else if (Command.equals("start_service")) {
				broadcast.setAction(GlobalVar.Action_Start_Service);
			} else if (Command.equals("update_battery")) {
				// 不设置action
			} else if (Command.equals("update_hotinfo")) {
				broadcast.setAction(GlobalVar.Action_HotInfo);
			} else if (Command.equals("update_ssid_password")) {
				broadcast.setAction(GlobalVar.Action_SSID_Password);
			} else if (Command.equals("update_ssid_password_sucessed")) {
				broadcast.setAction(GlobalVar.Action_SSID_Password_Success);
			} else if (Command.equals("update_mifi_ssid_status")) {
				broadcast.setAction(GlobalVar.Action_MIFI_SSID_STATUS);
			} else if (Command.equals("update_flow")) {
				// 不设置action
			} else if (Command.equals("wan_success")) {
				broadcast.setAction(GlobalVar.Action_Set_Wan_Success);
			} else if (Command.equals("wan_failed")) {
				broadcast.setAction(GlobalVar.Action_Set_Wan_Failed);
			}  else if (Command.equals("failed")) {
				// The "failed" command resets shared state before the UI is told: isDataNull
				// becomes true and isMiFi false, so later readers of these flags see no device
				// data.
				GlobalVar.isDataNull = true;
				GlobalVar.isMiFi = false;
				// The stored array config is dropped as well, so stale values are not reloaded
				// from preferences after the reset.
				SharedPreferencesTool.RemoveStrArrayConfig(GlobalVar.ArrayConfig,
						mContext);
				// Reuses the home update action, so the home screen refreshes and can show the
				// cleared state.
				broadcast.setAction(GlobalVar.Action_Home);
			} else if (Command.equals("set_success")) {
				broadcast.setAction(GlobalVar.Action_SetSuccess);
			} else if (Command.equals("set_fail")) {
				broadcast.setAction(GlobalVar.Action_SetFail);
			} else if (Command.equals("set_reset_success")) {
				broadcast.setAction(GlobalVar.Action_SetResetSuccess);
			} else if (Command.equals("set_reset_fail")) {
				broadcast.setAction(GlobalVar.Action_SetResetFail);
			} else if (Command.equals("set_poweroff_success")) {
				broadcast.setAction(GlobalVar.Action_SetPoweroffSuccess);
			} else if (Command.equals("set_poweroff_fail")) {
				broadcast.setAction(GlobalVar.Action_SetPoweroffFail);
			} else if (Command.equals("set_used_flow_fail")) {
				// Each fail/success pair maps to two distinct actions, so a screen waiting on a
				// setting must register for both to learn the outcome.
				broadcast.setAction(GlobalVar.Action_Set_Used_Flow_Fail);
			} else if (Command.equals("set_used_flow_success")) {
				broadcast.setAction(GlobalVar.Action_Set_Used_Flow_Success);
			} else if (Command.equals("set_flow_package_fail")) {
				broadcast.setAction(GlobalVar.Action_Set_Flow_Package_Fail);
			} else if (Command.equals("set_flow_package_success")) {
				broadcast.setAction(GlobalVar.Action_Set_Flow_Package_Success);
			} else if (Command.equals("set_flow_payday_fail")) {
				broadcast.setAction(GlobalVar.Action_Set_Flow_Payday_Fail);
			} else if (Command.equals("set_flow_payday_success")) {
				broadcast.setAction(GlobalVar.Action_Set_Flow_Payday_Success);
			} else if (Command.equals("clean_flow_fail")) {
				broadcast.setAction(GlobalVar.Action_Clean_Flow_Fail);
			} else if (Command.equals("clean_flow_success")) {
				broadcast.setAction(GlobalVar.Action_Clean_Flow_Success);
			} else if (Command.equals("send_sms_fail")) {
				broadcast.setAction(GlobalVar.Action_Send_Sms_Fail);
			} else if (Command.equals("send_sms_success")) {
				broadcast.setAction(GlobalVar.Action_Send_Sms_Success);
			} else if (Command.equals("check_sms_fail")) {
				broadcast.setAction(GlobalVar.Action_Check_Sms_Fail);
			} else if (Command.equals("delete_sms_fail")) {
				broadcast.setAction(GlobalVar.Action_Delete_Sms_Fail);
			} else if (Command.equals("check_sms_success")) {
				broadcast.setAction(GlobalVar.Action_Check_Sms_Success);
			} else if (Command.equals("delete_sms_success")) {
				broadcast.setAction(GlobalVar.Action_Delete_Sms_Success);
			} else if (Command.equals("get_sms_success")) {
				broadcast.setAction(GlobalVar.Action_Get_Sms_Success);
			} else if (Command.equals("get_auto_set_sms_success")) {
				broadcast.setAction(GlobalVar.Action_Get_Auto_Set_Sms_Success);
			}else if (Command.equals("update_flowModel_status")) {
				broadcast.setAction(GlobalVar.Action_FlowModelStatus);
			} else if (Command.equals("send_flowModel_flag")) {
				broadcast.setAction(GlobalVar.Action_FlowModelFlag);
			} else if (Command.equals("login_sucessed")) {
				// Like all the other branches, these only relabel the command; no extras from the
				// incoming intent are copied across.
				broadcast.setAction(GlobalVar.Action_LoginSucess);
			} else if (Command.equals("modify_sucessed")) {
				broadcast.setAction(GlobalVar.Action_ModifySucess);
			}else if (Command.equals("show_red_point")) {
				broadcast.setAction(GlobalVar.Action_red_point_show);
			}else if (Command.equals("hide_red_point")) {
				broadcast.setAction(GlobalVar.Action_red_point_hide);
			}else if (Command.equals("flow_calibrate_notify")) {
				broadcast.setAction(GlobalVar.Action_flow_calibrate_notify);
			}else if (Command.equals("auto_set_used_flow_success")) {
				broadcast.setAction(GlobalVar.Action_auto_set_used_flow_success);
			}else if (Command.equals("back_reception")) {
				broadcast.setAction(GlobalVar.Action_back_reception);
			}else if(Command.equals("get_sms_auto_set_used_flow_fail")){
				broadcast.setAction(GlobalVar.Action_get_sms_auto_set_used_flow_fail);
			}else if(Command.equals("net_disconnected")){
				broadcast.setAction(GlobalVar.Action_net_disconnected);
			}else if(Command.equals("timeout_auto_set_used_flow_fail")){
				broadcast.setAction(GlobalVar.Action_timeout_auto_set_used_flow_fail);
			}else if(Command.equals("wifi_auto_switch_on")){
				broadcast.setAction(GlobalVar.Action_wifi_auto_switch_on);
			}else if(Command.equals("wifi_auto_switch_off")){
				broadcast.setAction(GlobalVar.Action_wifi_auto_switch_off);
			}else if(Command.equals("no_app_new_version")){
				broadcast.setAction(GlobalVar.Action_no_app_new_version);
			}else if(Command.equals("has_app_new_version")){
				broadcast.setAction(GlobalVar.Action_has_app_new_version);
			}else if(Command.equals("check_app_version_fail")){
				broadcast.setAction(GlobalVar.Action_check_app_version_fail);
			}else if(Command.equals("get_wifi_max_clients_fail")){
				broadcast.setAction(GlobalVar.Action_get_wifi_max_clients_fail);
			}else if(Command.equals("get_wifi_max_clients_success")){
				broadcast.setAction(GlobalVar.Action_get_wifi_max_clients_success);
			}else if(Command.equals("set_wifi_max_clients_fail")){
				broadcast.setAction(GlobalVar.Action_set_wifi_max_clients_fail);
			}else if(Command.equals("set_wifi_max_clients_success")){
				broadcast.setAction(GlobalVar.Action_set_wifi_max_clients_success);
			}
			// Sent on every call, even with no action set; because the intent carries no extras,
			// listeners learn only which action arrived, not any data from the original command.
			mContext.sendBroadcast(broadcast);

	}

}
