/*
 * Edits the hotspot SSID and password, toggles whether they are shown on the device screen, and
 * sends restart and factory-reset requests. Values loaded from MiFiInfoManage fill the fields and
 * are kept as a baseline. Save compares the fields against that baseline to choose which change
 * request to send. Requests go through NetworkSetting (which is recreated in each onResume) or
 * WiFiHotManager. Results come back as broadcasts; the receiver refreshes the fields, or closes
 * the wait dialog and shows a toast.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.middleControl.NetworkSetting;
import com.rallevia.wifihotspot2.middleControl.WiFiHotManager;
import com.rallevia.wifihotspot2.module.mifimanager.MiFiInfoManage;
import com.rallevia.wifihotspot2.util.CustomWaitDialog;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.actionlog.ActionLog;
import com.rallevia.wifihotspot2.util.mActivityManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class SettingActivity extends Activity {
	private static final String TAG = "SettingActivity";
	private EditText ssidEditText;
	private EditText pwdEditText;
	private LinearLayout ssidPwdLayout;
	private ImageView ssidPwdSetArrow;
	private boolean ssidPwdViewShow = true;
	private BroadcastReceiver receiver;
	private String str_ssid;
	private String str_password;
	private String str_ssidmode;
	private CustomWaitDialog waitDialog;
	WiFiHotManager mWifiHotManager;
	private Button screeSsidPwdBtn;
	/**
	 * True means the screen display is on; it is set from the device status in
	 * updateSsidPwdContent and flipped on each button tap.
	 */
	private boolean screenSsidPwdOpen = true;
	/**
	 * Created anew in every onResume; the click handlers and saveBtnClicked depend on onResume
	 * having run first.
	 */
	private NetworkSetting manager;
	private RelativeLayout screenShowSsidPwdLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The views must be looked up before ViewInit writes into them, and the receiver created
		// before it is registered.
		getViewId();
		ViewInit();
		initReceiver();
		registerReceiver();
		mActivityManager.addActivity(this);
	}

	private void getViewId() {
		waitDialog = new CustomWaitDialog(this);
		mWifiHotManager = new WiFiHotManager(this);
		ssidPwdLayout = (LinearLayout) findViewById(R.id.ssid_pwd_layout);
		screeSsidPwdBtn = (Button) findViewById(R.id.display_screen_ssid_pwd_btn);
		ssidEditText = (EditText) findViewById(R.id.ssid_edit);
		pwdEditText = (EditText) findViewById(R.id.pwd_edit);
		screenShowSsidPwdLayout = (RelativeLayout)findViewById(R.id.screen_show_ssid_pwd_layout);
	}

	/**
	 * 
	 * 功能描述：初始化程序 输入参数：无
	 * 
	 * 返回类型：void
	 */
	private void ViewInit() {
		rulesEditText();
		updateSsidPwdContent();
		// Both flags must be true to count as connected to the device; otherwise a toast warns,
		// but the screen still opens.
		if(!GlobalVar.isWiFiNetSave || !GlobalVar.isMiFi){
			toastDisplay(R.string.not_connect_wifi);
		}
	}

	/**
	 * 更新SSID和密码相关的内容
	 */
	private void updateSsidPwdContent() {
		// The three str_ values become the baseline that saveBtnClicked compares against, so they
		// must be refreshed whenever the device reports new values.
		Map<String, Object> SSID_PasswordInfoData = MiFiInfoManage
				.getSSID_PasswordInfoData(this);
		str_ssid = SSID_PasswordInfoData.get("mifi_ssid").toString();
		str_password = SSID_PasswordInfoData.get("mifi_password").toString();
		str_ssidmode = SSID_PasswordInfoData.get("ssid_mode").toString();
		ssidEditText.setText(str_ssid);
		pwdEditText.setText(str_password);
		// After setText, the cursor is moved to the end so that typing appends to the loaded
		// value.
		setEditCursorEnd(ssidEditText);
		setEditCursorEnd(pwdEditText);
		// A status of "1" means the display is shut; any other value, including an empty one, is
		// treated as open.
		if (MiFiInfoManage.getMifi_SSID_Status(this).equals("1")) {
			screeSsidPwdBtn.setBackgroundResource(R.drawable.shut_btn);
			screenSsidPwdOpen = false;
		} else {
			screeSsidPwdBtn.setBackgroundResource(R.drawable.open_btn);
			screenSsidPwdOpen = true;
		}
	}

	private void setEditCursorEnd(EditText editText) {
		if (editText != null) {
			CharSequence text = editText.getText();
			// The text of an EditText is normally Editable, which is Spannable, so in practice the
			// cursor is always moved.
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
	}

	/**
	 * 
	 * 功能描述：控件监听实现 输入参数：@param v
	 * 
	 * 返回类型：void
	 */
	public void onClicked(View v) {
	
		switch (v.getId()) {
		case R.id.recovery_btn:
			// Reset is offered only while connected to the device; the confirm dialog is the only
			// path that sends the request.
			if(GlobalVar.isWiFiNetSave && GlobalVar.isMiFi){
				Hojy_CustomDialog.Builder recovery_builder = new Hojy_CustomDialog.Builder(
						this);
				recovery_builder
						.setMessage(R.string.device_manager_dialog_content);
				recovery_builder.setTitle(R.string.device_manager_reset);
				recovery_builder.setButtonInverse();
				recovery_builder.setNegativeButton(R.string.cancel,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
				recovery_builder.setPositiveButton(R.string.ok,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming logs the event, then shows a wait dialog that stays
								// open until the receiver gets a success or fail broadcast.
								MobclickAgent.onEvent(SettingActivity.this,
										"resume_device");
								ActionLog.log(SettingActivity.this, 18);
								dialog.dismiss();
								waitDialog
										.setContent(R.string.device_manager_reset);
								waitDialog.show();
								mWifiHotManager.SendRecoveryRequest();
							}
						});
				recovery_builder.create().show();
			}else{
				toastDisplay(R.string.not_connect_wifi);
			}
			break;
		case R.id.restart_btn:
			if(GlobalVar.isWiFiNetSave && GlobalVar.isMiFi){
				Hojy_CustomDialog.Builder reboot_builder = new Hojy_CustomDialog.Builder(
						this);
				reboot_builder.setTitle(R.string.device_manager_reboot);
				reboot_builder.setMessage(R.string.device_manager_reboot_content);
				reboot_builder.setButtonInverse();
				reboot_builder.setNegativeButton(R.string.cancel,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
				reboot_builder.setPositiveButton(R.string.ok,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MobclickAgent.onEvent(SettingActivity.this,
										"restart_device");
								ActionLog.log(SettingActivity.this, 17);
								dialog.dismiss();
								waitDialog
										.setContent(R.string.device_manager_dialog_reboot);
								waitDialog.show();
								// The restart button sends SendResetRequest; its wait dialog is
								// closed by the same receiver branches as recovery.
								mWifiHotManager.SendResetRequest();
							}
						});
				reboot_builder.create().show();
			}else{
				toastDisplay(R.string.not_connect_wifi);
			}
			break;
		case R.id.ssid_pwd_save_btn:
			saveBtnClicked();
			break;
		case R.id.display_screen_ssid_pwd_btn:
			// The button image and flag flip at once, before the device answers; false asks it to
			// hide the values, true to show them.
			if(screenSsidPwdOpen) {
				screeSsidPwdBtn.setBackgroundResource(R.drawable.shut_btn);
				screenSsidPwdOpen = false;
				MobclickAgent.onEvent(this, "hide_ssid_password");
				ActionLog.log(this, 20);
				manager.sendMIFI_SSID_PasswordRequest(false);
			}
			else {
				screeSsidPwdBtn.setBackgroundResource(R.drawable.open_btn);
				screenSsidPwdOpen = true;
				MobclickAgent.onEvent(this, "show_ssid_password");
				ActionLog.log(this, 19);
				manager.sendMIFI_SSID_PasswordRequest(true);
			}
			break;
		case R.id.setting_layout:
			// Tapping the page background hides the soft keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Filters run in order: the first caps the text at 63 characters, the second rejects an
	 * inserted chunk if it holds any non-ASCII character. For example, pasting "abcé" inserts
	 * nothing, not "abc".
	 */
	private void rulesEditText() {
		pwdEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(63),
				new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						// Only lengths and positions are logged, never the password text
						Log.d("alexw", "len:" + source.length() + "\t" + "start:" + start
								+ "\t" + "end:" + end);
						Log.d("alexw", "len:" + dest.length() + "\t" + "dstart:" + dstart
								+ "\t" + "dend:" + dend);
						// Returning "" replaces the whole inserted source with nothing, so a mixed
						// chunk is dropped entirely.
						if (isCN(source.toString())) {
							return "";
						}
						return source;
					}
				} });
	}

	/**
	 * UTF-8 uses one byte per ASCII character and more for the rest, so the counts differ only
	 * with non-ASCII input. For example, "abc" gives 3 bytes for 3 characters (false), while "中"
	 * gives 3 bytes for 1 character (true). Java always supports UTF-8, so the result stays false
	 * only for all-ASCII text.
	 */
	private boolean isCN(String str) {
		boolean value = false;
		try {
			byte[] bytes = str.getBytes("UTF-8");
			if (bytes.length != str.length()) {
				value = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * A single toast is reused so that a new message replaces the one showing instead of queuing
	 * behind it.
	 */
	private Toast toast = null;

	private void toastDisplay(int id) {
		if (toast == null) {
			toast = Toast.makeText(this, getResources().getString(id),
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(getResources().getString(id));
		}
		toast.show();
	}

	/**
	 * 
	 * 功能描述：设置监听操作
	 * 
	 * 返回类型：void
	 */
	private void initReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(GlobalVar.Action_SSID_Password)
						|| action.equals(GlobalVar.Action_MIFI_SSID_STATUS)) {
					// Re-reading the stored values overwrites anything typed but not saved.
					updateSsidPwdContent();
				} else if (action.equals(GlobalVar.Action_SetSuccess)) {
					// Both set and reset results close the wait dialog opened by a restart or
					// recovery confirmation.
					waitDialog.close();
					toastDisplay(R.string.device_manager_sendrequest_success);
				} else if (action.equals(GlobalVar.Action_SetFail)) {
					waitDialog.close();
					toastDisplay(R.string.device_manager_sendrequest_fail);
				} else if (action.equals(GlobalVar.Action_SetResetSuccess)) {
					waitDialog.close();
					toastDisplay(R.string.device_manager_sendrequest_success);
				} else if (action.equals(GlobalVar.Action_SetResetFail)) {
					waitDialog.close();
					toastDisplay(R.string.device_manager_sendrequest_fail);
				}
			}
		};
	}

	/**
	 * 
	 * 功能描述：注册广播
	 * 
	 * 返回类型：void
	 */
	private void registerReceiver() {
		// This list must match the actions tested in initReceiver; an action missing here is never
		// delivered.
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_SSID_Password);
		filter.addAction(GlobalVar.Action_MIFI_SSID_STATUS);
		filter.addAction(GlobalVar.Action_SetSuccess);
		filter.addAction(GlobalVar.Action_SetFail);
		filter.addAction(GlobalVar.Action_SetResetSuccess);
		filter.addAction(GlobalVar.Action_SetResetFail);
		registerReceiver(receiver, filter);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Log.e(TAG, "onPause");
	}

	/**
	 * Each resume asks the device for the current SSID and password, whose broadcast later
	 * refreshes the fields.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		manager = new NetworkSetting(this);
		manager.sendSSID_PasswordRequest();
		Log.e(TAG, "onResume");
		// The screen-display row is shown only when the feature flag is set, and only then is its
		// current status requested.
		if (FuncSupport.mifiScreenPwdStatus) {
			screenShowSsidPwdLayout.setVisibility(View.VISIBLE);
			manager.sendMIFI_SSID_PasswordRequest();
		} else {
			screenShowSsidPwdLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * 功能描述：销毁页面时调用
	 * 
	 * 返回类型：void
	 */
	protected void onDestroy() {
		// Unregistering pairs with the registration in onCreate.
		super.onDestroy();
		mActivityManager.removeActivity(this);
		unregisterReceiver(receiver);
	}

	/**
	 * Checks run in order: connection, then an empty SSID, then a password under 8 characters;
	 * with the 63-character filter, that leaves 8 to 63 characters. Only then is anything compared
	 * or sent.
	 */
	private void saveBtnClicked() {
		/* 判断网络状态 */
		if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
			String ssidEtStr = ssidEditText.getText().toString();
			String pwdEtStr = pwdEditText.getText().toString();
			if (ssidEtStr == null || ssidEtStr.length() < 1) {
				Hojy_CustomDialog.Builder recovery_builder = new Hojy_CustomDialog.Builder(
						this);
				recovery_builder.setTitle(R.string.warning);
				recovery_builder.setMessage(R.string.security_dialog_content1);
				recovery_builder.setPositiveButton(R.string.ok,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				recovery_builder.create().show();
			} else if (pwdEtStr == null || pwdEtStr.length() < 8) {
				Hojy_CustomDialog.Builder recovery_builder = new Hojy_CustomDialog.Builder(
						this);
				recovery_builder.setTitle(R.string.warning);
				recovery_builder.setMessage(R.string.security_dialog_content2);
				recovery_builder.setPositiveButton(R.string.ok,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				recovery_builder.create().show();
			} else {
				// Comparing against the baseline avoids sending a request when nothing changed.
				if (ssidEtStr.equals(str_ssid)
						&& pwdEtStr.equals(str_password)) {
					toastDisplay(R.string.not_fix_wifi);
				} else {
					// The overload depends on what changed. For example, with a baseline of
					// "Home"/"pass1234", entering "Home2"/"pass1234" sends only the SSID. A new
					// password alone is sent with the stored SSID mode, and both changed sends
					// SSID, password and mode.
					if (!ssidEtStr.equals(str_ssid)
							&& pwdEtStr.equals(str_password)) {
						if (ssidEtStr != null && ssidEtStr.length() > 0) {
							manager.setSSID_PasswordRequest(ssidEtStr);
						}
					} else if (ssidEtStr.equals(str_ssid)
							&& !pwdEtStr.equals(str_password)) {
						manager.setSSID_PasswordRequest(pwdEtStr, str_ssidmode);
					} else if (!ssidEtStr.equals(str_ssid)
							&& !pwdEtStr.equals(str_password)) {
						manager.setSSID_PasswordRequest(ssidEtStr, pwdEtStr,
								str_ssidmode);
					}
					// The dialog follows any change request, without waiting for its result; OK
					// opens the system Wi-Fi settings.
					Hojy_CustomDialog.Builder recovery_builder = new Hojy_CustomDialog.Builder(
							this);
					recovery_builder.setTitle(R.string.warning);
					recovery_builder
							.setMessage(R.string.security_dialog_content);
					recovery_builder.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									startActivity(new Intent(
											android.provider.Settings.ACTION_WIFI_SETTINGS));
								}
							});
					recovery_builder.create().show();
				}
			}
		} else {
			// When not connected to the device, the user is warned and OK opens the system Wi-Fi
			// settings.
			Hojy_CustomDialog.Builder recovery_builder = new Hojy_CustomDialog.Builder(
					this);
			recovery_builder.setTitle(R.string.warning);
			recovery_builder.setMessage(R.string.security_dialog_nocontect);
			recovery_builder.setPositiveButton(R.string.ok,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startActivity(new Intent(
									android.provider.Settings.ACTION_WIFI_SETTINGS));

						}
					});
			recovery_builder.create().show();
		}
	}
}
