/*
 * Shows the hotspot's current Wi-Fi name and lets the user edit the name and password, or switch
 * the hidden-password option, through dialogs. The constructor sends read requests through
 * NetworkSetting. It then fills the name label and the switch from values it reads back from
 * MiFiInfoManage. The edit dialog passes its text to saveBtnClicked. That method compares the text
 * with the last values read, and from the difference picks one of three setSSID_PasswordRequest
 * overloads. The switch keeps a local on/off flag and sends the new state with each tap.
 */
package com.rallevia.wifihotspot2.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.middleControl.NetworkSetting;
import com.rallevia.wifihotspot2.module.mifimanager.MiFiInfoManage;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.InputFilterFactory;
import com.rallevia.wifihotspot2.util.actionlog.ActionLog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * mifi 用户设置页面
 */
public class MiFiUserSetView extends LinearLayout implements View.OnClickListener{
	
	private RelativeLayout layout_ssidpwd_edit,mifi_hidden_passwd;
	private TextView ssid_edit;
	private Button display_screen_ssid_pwd_btn;
	
	private Context mContext;
	private View view;
	
	private String str_ssid;            //mifi 初始设置  wifi名称
	private String str_password;        //mifi 初始设置  wifi密码
	private String str_ssidmode;        //mifi 初始设置  wifi广播
	private NetworkSetting manager;
	private EditText editTextSsid;
	private EditText editTextPwd;

	private View mifi_hidden_passwd_line;
	/**
	 * Set both by tapping the switch and by updateSsidPwdContent. It picks which way the next tap
	 * goes.
	 */
	private boolean screenSsidPwdOpen=true;//false是隐藏,true是显示

	/**
	 * A single Toast is created lazily and reused, so quick repeated messages replace each other
	 * rather than queue up.
	 */
	private Toast toast = null;

	public MiFiUserSetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
        // The layout is inflated with a null parent and added with addView only at the end of the
        // constructor, after every child has been set up.
        view = LayoutInflater.from(context).inflate(R.layout.mifi_user_set, null, true);
		manager = new NetworkSetting(mContext);
		manager.sendSSID_PasswordRequest();// 读取SSID、密码信息
		// Must run before the visibility calls and updata, which use the views it assigns.
		findview();
		// The hidden-password row and its divider appear only when FuncSupport.mifiScreenPwdStatus
		// is set, and only then is that row's current state requested.
		if(FuncSupport.mifiScreenPwdStatus){
			mifi_hidden_passwd.setVisibility(View.VISIBLE);
			mifi_hidden_passwd_line.setVisibility(View.VISIBLE);
			manager.sendMIFI_SSID_PasswordRequest();
		}else{
			mifi_hidden_passwd.setVisibility(View.GONE);
			mifi_hidden_passwd_line.setVisibility(View.GONE);
		}
		// Reads the SSID, password, broadcast mode and hide status that MiFiInfoManage holds, and
		// shows them.
		updata();
		addView(view);

	}
	
	/**
	 * 设置/查找 控件
	 */
	private void findview() {
		layout_ssidpwd_edit = (RelativeLayout) view.findViewById(R.id.layout_ssidpwd_edit);
		ssid_edit=(TextView)view.findViewById(R.id.ssid_edit);
		display_screen_ssid_pwd_btn=(Button)view.findViewById(R.id.display_screen_ssid_pwd_btn);
		mifi_hidden_passwd = (RelativeLayout) view.findViewById(R.id.mifi_hidden_passwd);
		mifi_hidden_passwd_line=view.findViewById(R.id.mifi_hidden_passwd_line);
		
		layout_ssidpwd_edit.setOnClickListener(this);
		display_screen_ssid_pwd_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_ssidpwd_edit:
			/**
			 * //mifi 设备修改SSID
			 */
			if(GlobalVar.isWiFiNetSave&&GlobalVar.isMiFi){//当前连接的设备是MiFi才显示该修改密码对话框
				View contenView= LayoutInflater.from(mContext).inflate(R.layout.dialog_ssidpwd_edit, null, true);
				// These fields are reassigned each time the dialog opens, and the OK listener
				// reads whichever pair was set last.
				editTextSsid = (EditText)contenView.findViewById(R.id.dialog_ssid_edit);
				editTextPwd=(EditText)contenView.findViewById(R.id.dialog_pwd_edit);
				
				if (!str_ssid.equals("")) {
					editTextSsid.setText(str_ssid);
					editTextSsid.setSelection(str_ssid.length());
				}else{
					editTextSsid.setText("");
				}
				if (!str_password.equals("")) {
					editTextPwd.setText(str_password);
				}else{
					editTextPwd.setText("");
				}

				// The name is capped at 32 characters from letters, digits, underscore and hyphen.
				// The password is capped at 63 and also allows !@#$%^&*(). Text typed or pasted
				// outside these sets is filtered out.
				editTextSsid.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32),
						InputFilterFactory.digitsFilter("0123456789_-abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ") });
				editTextPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(63),
						InputFilterFactory.digitsFilter("0123456789_-!@#$%^&*()abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ") });
				
				editTextSsid.setHint("\u8bf7\u8f93\u5165\u4fee\u6539\u7f51\u7edc\u540d");
				editTextPwd.setHint("\u8bf7\u8f93\u5165\u4fee\u6539\u5bc6\u7801");
				editTextSsid.setSingleLine(true);
				editTextPwd.setSingleLine(true);
				editTextSsid.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				editTextPwd.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				
				TextView bottomPrompt=(TextView)contenView.findViewById(R.id.tv1);
				// When the device does not support editing, both fields are disabled, and OK only
				// closes the dialog without saving.
				if (!Macro_Support.Ssid_Set) {
					editTextSsid.setEnabled(false);
					editTextPwd.setEnabled(false);
					bottomPrompt.setText("\u672c\u8bbe\u5907\u4e0d\u652f\u6301\u4fee\u6539");
				}else {
					editTextSsid.setEnabled(true);
					editTextPwd.setEnabled(true);
					bottomPrompt.setText("\u4fee\u6539\u540e\u8bf7\u624b\u52a8\u91cd\u65b0\u8fde\u63a5\u7f51\u7edc");
				}
					
				new Hojy_CustomDialog.Builder(mContext)
				.setTitle("\u4fee\u6539\u7f51\u7edc\u540d\u548c\u5bc6\u7801")
				.setContentView(contenView, 2)
				.setNegativeButton(R.string.cancel, 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) {
						String ssidEtStr = editTextSsid.getText().toString();
						String pwdEtStr = editTextPwd.getText().toString();
						dialog.dismiss();
						if (Macro_Support.Ssid_Set) {
							saveBtnClicked(ssidEtStr, pwdEtStr);
						} 
					}
				}).create().show();
				
				
			}else{
				toastDisplay(R.string.not_connect_wifi);
			}
			break;
			
		case R.id.display_screen_ssid_pwd_btn://switch
			// Each tap flips the flag, swaps the switch drawable, records an analytics event and
			// an action-log code, and sends the new state to the device. false hides and true
			// shows.
			if(screenSsidPwdOpen){
				display_screen_ssid_pwd_btn.setBackgroundResource(R.drawable.off);
				screenSsidPwdOpen=false;
				MobclickAgent.onEvent(mContext, "hide_ssid_password");
				ActionLog.log(mContext, 20);
				manager.sendMIFI_SSID_PasswordRequest(false);
			}else {
				display_screen_ssid_pwd_btn.setBackgroundResource(R.drawable.on);
				screenSsidPwdOpen=true;
				MobclickAgent.onEvent(mContext, "show_ssid_password");
				ActionLog.log(mContext, 19);
				manager.sendMIFI_SSID_PasswordRequest(true);
			}
			break;
		}
	}
	
	/**
	 * 更新SSID_Password状态
	 */
	private void updateSsidPwdContent() {

		Map<String, Object> SSID_PasswordInfoData = MiFiInfoManage.getSSID_PasswordInfoData(mContext);
		// The three values are kept in fields because saveBtnClicked compares the edited text
		// against them and passes str_ssidmode on when the password changes.
		str_ssid = SSID_PasswordInfoData.get("mifi_ssid").toString();
		str_password = SSID_PasswordInfoData.get("mifi_password").toString();
		str_ssidmode = SSID_PasswordInfoData.get("ssid_mode").toString();
		ssid_edit.setText(str_ssid);

		String screen_btn_status = MiFiInfoManage.getMifi_SSID_Status(mContext);
		// A stored status of "1" means hidden. The switch shows off and the flag becomes false.
		// Any other value, such as "0", shows on.
		if (screen_btn_status.equals("1")) {
			display_screen_ssid_pwd_btn.setBackgroundResource(R.drawable.off);
			screenSsidPwdOpen = false;
		}else {
			display_screen_ssid_pwd_btn.setBackgroundResource(R.drawable.on);
			screenSsidPwdOpen = true;
		}
	
	}
	
	public void updata() {
		updateSsidPwdContent();
	}
	
	
	private void toastDisplay(int id) {
		if (toast == null) {
			toast = Toast.makeText(mContext, getResources().getString(id), Toast.LENGTH_SHORT);
		} else {
			toast.setText(getResources().getString(id));
		}
		toast.show();
	}
	
    /**
     * 点击保存按钮
     */
    private void saveBtnClicked(String ssidEtStr,String pwdEtStr) {
        // Checks run in order, and the first failure shows a warning dialog and returns. An empty
        // name is rejected, then a password shorter than 8 characters. For example, "1234567" has
        // length 7 and is rejected, even when only the name was edited.
        if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {//当前连接的设备是MiFi才保存修改
            if(ssidEtStr == null || ssidEtStr.length() < 1){
                // mifi_name 长度大于0
                Hojy_CustomDialog.Builder recovery_builder = new Hojy_CustomDialog.Builder(mContext);
                recovery_builder.setTitle(R.string.warning);
                recovery_builder.setMessage(R.string.security_dialog_content1);
                recovery_builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                recovery_builder.create().show();
                return;
            }
            if(pwdEtStr == null || pwdEtStr.length() < 8){
                // mifi_pwd 长度不小于8
                Hojy_CustomDialog.Builder recovery_builder = new Hojy_CustomDialog.Builder(mContext);
                recovery_builder.setTitle(R.string.warning);
                recovery_builder.setMessage(R.string.security_dialog_content2);
                recovery_builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                recovery_builder.create().show();
                return;
            }
            // If both values match what was last read, nothing is sent and only a toast is shown.
            if ((ssidEtStr.equals(str_ssid) && pwdEtStr.equals(str_password))) {
                toastDisplay(R.string.not_fix_wifi);
            } else {
                
                // An edited name with the old password sends the name only. A new password with
                // the old name sends the password with the stored mode. Two changes send all
                // three. For example, editing only the password from "abcdefgh" to "abcdefgh1"
                // takes the second branch.
                if(!ssidEtStr.equals(str_ssid) && pwdEtStr.equals(str_password)){
                    if(ssidEtStr != null && ssidEtStr.length() > 0){
                        // 修改SSID
                        manager.setSSID_PasswordRequest(ssidEtStr);
                    }
                }else if(ssidEtStr.equals(str_ssid) && !pwdEtStr.equals(str_password)){
                    // 修改密码
                    manager.setSSID_PasswordRequest(pwdEtStr,str_ssidmode);
                }else if(!ssidEtStr.equals(str_ssid) && !pwdEtStr.equals(str_password)){
                    // 修改SSID和密码
                    manager.setSSID_PasswordRequest(ssidEtStr, pwdEtStr, str_ssidmode);
                }
                // After any change is sent, the warning's OK opens the system Wi-Fi settings
                // screen so the user can reconnect.
                Hojy_CustomDialog.Builder recovery_builder = new Hojy_CustomDialog.Builder(mContext);
                recovery_builder.setTitle(R.string.warning);
                recovery_builder.setMessage(R.string.security_dialog_content);
                recovery_builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,	int which) {
                                dialog.dismiss();
                                mContext.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                            }
                        });
                recovery_builder.create().show();
            }
        }else{
            // 提示没连接spot设备
            Hojy_CustomDialog.Builder recovery_builder = new Hojy_CustomDialog.Builder(mContext);
            recovery_builder.setTitle(R.string.warning);
            recovery_builder.setMessage(R.string.security_dialog_nocontect);
            recovery_builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mContext.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                }
            });
            recovery_builder.create().show();
        }
    }
	
}
