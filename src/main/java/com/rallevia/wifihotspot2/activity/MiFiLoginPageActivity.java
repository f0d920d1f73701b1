/*
 * Shows the phone-and-password login form, checks the input on the main thread and sends the
 * credentials to UserInfoManager on a worker thread. The worker's integer status comes back
 * through createMsg to the handler field, which runs on the main thread and closes the wait
 * dialog. It then shows a toast or, on status 0, saves the credentials, broadcasts success and
 * finishes. Pressing register opens MiFiregisterPageActivity for a result; a RESULT_OK reply fills
 * in its credentials and starts a login on its own.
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
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.Hojy_WaitDialog;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;

public class MiFiLoginPageActivity extends Activity implements View.OnClickListener,DialogInterface.OnClickListener{
	private LinearLayout  login_screen;
	private Button loginBtn,registerBtn;
	private EditText loginPhoneNumber,loginPassword;
	private UserInfoManager userInfoManager;
	private Integer loginStatus;
	private Hojy_WaitDialog waitDialog;
	/**
	 * Set by loginBtnClicked just before login() runs; the handler's success branch saves these
	 * captured values, not the current field text.
	 */
	private String phoneEtStr,pwdEtStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		this.setContentView(R.layout.login);
		
		findview();
		initMifiLoginPageinfoBtnListener();
		
		userInfoManager=new UserInfoManager(this);
	}
	private void findview(){
		login_screen=(LinearLayout) this.findViewById(R.id.login_screen);
		loginBtn = (Button) this.findViewById(R.id.loginBtn);
		registerBtn = (Button) this.findViewById(R.id.registerBtn);
		loginPhoneNumber=(EditText) this.findViewById(R.id.loginPhoneNumber);
		loginPassword=(EditText) this.findViewById(R.id.loginPassword);
		rulesEditText();
	}
	public void initMifiLoginPageinfoBtnListener(){
		
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		login_screen.setOnClickListener(this);
	}
	
	private void rulesEditText(){
		// Password input is capped at 16 characters, and any inserted text with a non-ASCII
		// character is refused; with the six-character minimum in loginBtnClicked, a valid
		// password is 6 to 16 ASCII characters.
		loginPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16),new InputFilter() {
			
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				Log.d("devlog", "\tstart:" + start +"\tend:" + end );
				Log.d("devlog", "\tdstart:" + dstart +"\tdend:" + dend );
				// Returning an empty string rejects the whole inserted chunk, so pasting "ab中"
				// adds nothing, while returning source keeps the text as typed.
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

			// Every non-ASCII character takes two or more UTF-8 bytes, so "a中" gives 4 bytes for 2
			// chars and returns true, while "abc" gives 3 and 3 and returns false; an empty string
			// returns false.
			if (bytes.length != str.length()) {
				isCN = true;
			}
		}  catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return isCN;
	}
	
	private void loginBtnClicked()throws Exception{
		// GlobalVar.isWiFiNetSave is read as the network flag; when it is false, a non-cancellable
		// dialog's OK button opens the system Wi-Fi settings and no login starts.
		if (!GlobalVar.isWiFiNetSave) {
			//没有网络时提示打开WiFi设置
			new Hojy_CustomDialog.Builder(this).setTitle(R.string.warning)
			.setMessage("没有连接网络")
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MiFiLoginPageActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						}
					}).setCancelable(false)
					.create().show();
			
		}else {
			//判断手机号码 是否是合法的，和密码 是否为空
			 phoneEtStr = loginPhoneNumber.getText().toString();
			 pwdEtStr = loginPassword.getText().toString();
			
			// Checks run in order: both fields non-empty, password at least six characters, then
			// the phone pattern. Only when all pass is login() called, and each failure shows a
			// dialog whose OK dismisses it through onClick(DialogInterface, int).
			if(phoneEtStr.length() >= 1 && pwdEtStr.length() >= 1){
				if(pwdEtStr != null && pwdEtStr.length() >= 6){
					if(!MiFiregisterPageActivity.isTruePhoneNumber(phoneEtStr)){
						new Hojy_CustomDialog.Builder(this).setTitle(R.string.warning)
						.setMessage("请输入11位正确的手机号码")
						.setPositiveButton(R.string.ok,this)
						.create().show();
					}else{
						// 验证手机号码与密码的合法性 
						login();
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
	private void login(){
		//登陆等待框
		waitDialog = new Hojy_WaitDialog(MiFiLoginPageActivity.this);
		waitDialog.showDialog("登陆中...");
		//10秒后自动关闭等待框
		final Handler handler =  new Handler();
		Runnable run = new Runnable(){

			@Override
			public void run() {
				waitDialog.closeDialog();
			}
		};
		// This local Handler is separate from the handler field; it closes the wait dialog after
		// 10 000 ms even when the worker thread never posts a status, such as when it throws.
		handler.postDelayed(run, 10 * 1000);
		
		new Thread(new Runnable() {
			public void run() {		
				try {
					// Runs off the main thread; the returned code goes to createMsg, and any
					// exception is only printed, so no message is sent for that attempt.
					loginStatus = userInfoManager.loginUserInfoWithPostMethod(loginPhoneNumber.getText().toString(),loginPassword.getText().toString());
					createMsg(loginStatus);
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
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			waitDialog.closeDialog();
			switch (msg.what){
			case -1:
				Toast.makeText(MiFiLoginPageActivity.this,"抱歉,网络超时,请稍后再试",Toast.LENGTH_SHORT).show();
				break;
			case 0:
				//登陆成功
				Toast.makeText(MiFiLoginPageActivity.this,"登陆成功",Toast.LENGTH_SHORT).show();
				//保存用户名和密码
				SharedPreferencesTool.writeStrConfig("userName", phoneEtStr,MiFiLoginPageActivity.this);
				SharedPreferencesTool.writeStrConfig("userpassWord", pwdEtStr,MiFiLoginPageActivity.this);
				SharedPreferencesTool.writeStrConfig("userStatus", "login",MiFiLoginPageActivity.this);
				//发送登陆成功广播
				Hojy_Intent.sendBroadcast(MiFiLoginPageActivity.this, "login_sucessed");
				//登陆成功以后,关闭登陆页面
				finish();
				break;
			case 1:
				Toast.makeText(MiFiLoginPageActivity.this,"抱歉，您输入的账号不存在",Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(MiFiLoginPageActivity.this,"对不起，密码或者账号错误",Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(MiFiLoginPageActivity.this,"后台服务器异常，请稍后再试",Toast.LENGTH_SHORT).show();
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
	public void onClick(View v) {
		InputMethodManager inputMethodManager = null;
		switch (v.getId()){
		case R.id.login_screen:
			//关闭输入法
			inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//关闭输入法
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
			break;
		case R.id.loginBtn:
			//关闭输入法
			inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//关闭输入法
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
			try {
				loginBtnClicked();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.registerBtn:
			//跳转页面
			Intent intent = new Intent(this,MiFiregisterPageActivity.class);
			// Request code 100 is sent, but onActivityResult only looks at resultCode.
			startActivityForResult(intent,100);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			// The register screen returns its phone number and password under the keys userName
			// and passwd with RESULT_OK.
			Bundle bundle = data.getExtras();
			String userName = bundle.getString("userName");
			String passwd = bundle.getString("passwd");
			loginPhoneNumber.setText(userName);
			loginPassword.setText(passwd);
			//自动登陆
			try {
				// Goes through the same checks as a button press, so the returned credentials are
				// validated again before login() is called.
				loginBtnClicked();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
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
