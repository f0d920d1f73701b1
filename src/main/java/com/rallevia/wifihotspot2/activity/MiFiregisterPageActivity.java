/*
 * Shows the sign-up form, validates the phone number and password on the main thread and sends
 * them to UserInfoManager on a worker thread. The returned status goes through createMsg to the
 * handler field on the main thread, which closes the wait dialog and shows a toast. On status 0 it
 * sets RESULT_OK with the phone number and password as extras and finishes, so the login screen
 * that started it can log in with them. isTruePhoneNumber is static and is also called by the
 * login screen.
 */
package com.rallevia.wifihotspot2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.middleControl.UserInfoManager;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Hojy_WaitDialog;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.actionlog.ActionLog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

public class MiFiregisterPageActivity extends Activity implements View.OnClickListener,DialogInterface.OnClickListener{
	private Button register_back,register_Btn;
	private UserInfoManager userInfoManager;
	private Integer registerStatus;
	private LinearLayout register_screen;
	private EditText registerPhoneNumber,registerPassword;
	/**
	 * Captured by registerBtnClicked before register() runs and returned as result extras on
	 * success.
	 */
	private String phoneEtStr,pwdEtStr;
	private Hojy_WaitDialog waitDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		this.setContentView(R.layout.user_register);
		
		findview();
		initMifiregisterPageinfoBtnListener();
		
		userInfoManager = new UserInfoManager(this);
	}

	private void findview(){
		// 初始化控件 
		register_screen=(LinearLayout) this.findViewById(R.id.register_screen);
		register_back = (Button) this.findViewById(R.id.register_back);
		register_Btn = (Button) this.findViewById(R.id.register_Btn);
		registerPhoneNumber=(EditText) this.findViewById(R.id.registerPhoneNumber);
		registerPassword=(EditText) this.findViewById(R.id.registerPassword);
		rulesEditText();
	}
	public void initMifiregisterPageinfoBtnListener(){
		
		register_back.setOnClickListener(this);
		register_Btn.setOnClickListener(this);
		register_screen.setOnClickListener(this);
	}
	
	private void rulesEditText(){
		// At most 16 characters, and any insert containing a non-ASCII character is dropped whole
		// by returning an empty string; with the six-character minimum this allows 6 to 16 ASCII
		// characters.
		registerPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16),new InputFilter() {
			
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				Log.d("devlog", "\tstart:" + start +"\tend:" + end );
				Log.d("devlog", "\tdstart:" + dstart +"\tdend:" + dend );
				return isCN(source.toString()) ?"":source;
			}
		}});
	}
	
	/**
	 * 判断字符串是否含有非ASCII字符（如中文）：UTF-8编码后的字节数与字符数不同即为含有
	 */
	public boolean isCN(String str){
		boolean isCN = false;
		try {
			byte[] bytes = str.getBytes("UTF-8");

			// Compares the UTF-8 byte count with the char count: "1a" gives 2 and 2 (false), "1é"
			// gives 3 and 2 (true), since each non-ASCII character needs at least two bytes.
			if (bytes.length != str.length()) {
				isCN = true;
			}
		}  catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return isCN;
	}

	/** 判断手机号码的合法性
	 */
	public static boolean isTruePhoneNumber(String phoneNum) {
		// Accepts exactly 11 digits: a 1, then a second digit of 3, 4, 5, 7, 8 or 9, then nine
		// more, where a 5 may not be followed by a 4. For example 13812345678 matches, while
		// 15412345678 and 16012345678 do not; the anchors with matches() reject any extra
		// characters.
		Pattern patten = Pattern.compile("^1(3[0-9]|4[0-9]|5[0-35-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$");
		Matcher matcher = patten.matcher(phoneNum);
		return matcher.matches();
	}

	@Override
	public void onClick(View v) {
		InputMethodManager inputMethodManager = null;
		switch (v.getId()){
		case R.id.register_screen:
			//关闭输入法
			inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//关闭输入法
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
			break;
		case R.id.register_back:
			this.finish();
			break;
		case R.id.register_Btn:
			//友盟注册用户的数量
			MobclickAgent.onEvent(MiFiregisterPageActivity.this, "register_user");
			ActionLog.log(this,15);
			//关闭输入法
			inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//关闭输入法
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
			//注册按钮点击事件
			registerBtnClicked();
			break;
		}
	}
	
	private void registerBtnClicked() {
		// When the network flag is false, a non-cancellable dialog offers the Wi-Fi settings and
		// no request is made.
		if (!GlobalVar.isWiFiNetSave) {
			//没有网络时提示打开WiFi设置
			new Hojy_CustomDialog.Builder(this).setTitle(R.string.warning)
			.setMessage("没有连接网络")
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MiFiregisterPageActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						}
					}).setCancelable(false)
					.create().show();
			
		}else {
			//判断手机号码 是否是合法的，和密码 是否为空
			 phoneEtStr = registerPhoneNumber.getText().toString();
			 pwdEtStr = registerPassword.getText().toString();
			
			// Checks run in order: both fields non-empty, password at least six characters, then
			// the phone pattern; only when all pass does register() run.
			if(phoneEtStr.length() >= 1 && pwdEtStr.length() >= 1){
				if(pwdEtStr != null && pwdEtStr.length() >= 6){
					if(!isTruePhoneNumber(phoneEtStr)){
						new Hojy_CustomDialog.Builder(this).setTitle(R.string.warning)
						.setMessage("请输入11位正确的手机号码")
						.setPositiveButton(R.string.ok,this)
						.create().show();
					}else{
						// 验证手机号码与密码的合法性 
						register();
					}
				}else{
					new Hojy_CustomDialog.Builder(this).setTitle(R.string.warning)
					.setMessage("密码不能少于六位")
					.setPositiveButton(R.string.ok,this)
					.create().show();
				}
			}else{
				new Hojy_CustomDialog.Builder(this).setTitle(R.string.warning)
				.setMessage("用户名或者密码为空")
				.setPositiveButton(R.string.ok,this)
				.create().show();
			}
		}
		
    }

	private void register(){
		//注册等待框
		waitDialog = new Hojy_WaitDialog(MiFiregisterPageActivity.this);
		waitDialog.showDialog("注册中...");
		//10秒后自动关闭等待框
		final Handler handler =  new Handler();
		Runnable run = new Runnable(){

			@Override
			public void run() {
				waitDialog.closeDialog();
			}
		};
		// The local Handler closes the wait dialog after 10 000 ms in case the worker never posts
		// a status, as when it throws.
		handler.postDelayed(run, 10 * 1000);
		new Thread(new Runnable() {
			public void run() {		
				try {
					// Runs on the worker thread; its status reaches the main thread through
					// createMsg, while exceptions are only printed and send nothing.
					registerStatus = userInfoManager.registerUserInfoWithPostMethod(registerPhoneNumber.getText().toString(),registerPassword.getText().toString());
					createMsg(registerStatus);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		private Context mContext;

		@Override
		public void handleMessage(android.os.Message msg) {
			waitDialog.closeDialog();
			switch (msg.what) {
				case -1:
					Toast.makeText(MiFiregisterPageActivity.this,"抱歉,网络超时,请稍后再试",Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(MiFiregisterPageActivity.this,"注册成功",Toast.LENGTH_SHORT).show();
					//注册成功后，返回登陆页面
					Intent intent = new Intent(MiFiregisterPageActivity.this,MiFiLoginPageActivity.class);
					// These keys match what MiFiLoginPageActivity.onActivityResult reads, and the
					// values are the ones captured during validation.
					intent.putExtra("userName", phoneEtStr);
					intent.putExtra("passwd", pwdEtStr);
					MiFiregisterPageActivity.this.setResult(Activity.RESULT_OK, intent);
					// Finishing after setResult delivers RESULT_OK with the extras to the calling
					// activity.
					finish();
					break;
				case 1:
					Toast.makeText(MiFiregisterPageActivity.this,"抱歉，您输入的账号已存在",Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(MiFiregisterPageActivity.this,"后台服务器异常，请稍后再试",Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	public void createMsg(int integer) {
		Message msg = handler.obtainMessage();
		msg.what = integer;
		msg.sendToTarget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**提示错误信息时，点击对话框的确定按钮，取消对画框的显示
	 * */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
