/*
 * Provides a portrait login screen that checks the entered phone number and password, then calls
 * UserInfoManager.loginUserInfoWithPostMethod on a worker thread. The status code it returns is
 * posted to handler, which closes the wait dialog and shows a toast for it. Status 0 saves the
 * credentials to preferences, broadcasts "login_sucessed", opens FactoryViewPagerActivity and
 * finishes this screen. Pressing back twice within two seconds exits the app through
 * mActivityManager. Registration opens MiFiregisterPageActivity for a result, and a successful
 * result fills in the fields and repeats the login checks. The activity registers itself with
 * mActivityManager in onCreate and removes itself in onDestroy.
 */
package com.rallevia.wifihotspot2.activity.factoryVersion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.Hojy_WaitDialog;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.mActivityManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;

public class MiFiLoginPageActivity extends Activity implements View.OnClickListener{
    //login layout
	@SuppressWarnings("unused")
	private Button loginBtn, registerBtn;
	@SuppressWarnings("unused")
	private EditText loginPhoneNumber,loginPassword;
	@SuppressWarnings("unused")
	private LinearLayout login_screen;
	/**
	 * Created at the end of onCreate, after the listeners are set; it is used only from the login
	 * worker thread.
	 */
	private UserInfoManager userInfoManager;
   	/* 记录返回值  */
	@SuppressWarnings("unused")
	private Integer loginStatus;
	/* 输入的用户输入框记录  */
	@SuppressWarnings("unused")
	private String phoneEtStr,pwdEtStr; 
	/* 等待对话框 */
	private Hojy_WaitDialog waitDialog;
	/* 双击退出  */
	long waitTime = 2000;
    /**
     * Time of the last back press in milliseconds; a second press less than waitTime later exits.
     */
    long touchTime = 0; 
    
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
   	    @Override
    	public void handleMessage(Message msg) {
    		// waitDialog is assigned in login before the worker starts, so it is already set when
    		// any status message arrives here.
    		waitDialog.closeDialog();
    		switch (msg.what) {
    		case 0://登陆成功
				Toast.makeText(MiFiLoginPageActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				// These preference keys are what other screens read; FactoryPayInfoActivity, for
				// example, uses "userName" to request records.
				SharedPreferencesTool.writeStrConfig("userName", phoneEtStr, MiFiLoginPageActivity.this);
				SharedPreferencesTool.writeStrConfig("userpassWord", pwdEtStr, MiFiLoginPageActivity.this);
				SharedPreferencesTool.writeStrConfig("userStatus", "login", MiFiLoginPageActivity.this);
				Hojy_Intent.sendBroadcast(MiFiLoginPageActivity.this, "login_sucessed");//发送 登录成功广报通知用户页面刷新
    			Hojy_Intent.startIntent(MiFiLoginPageActivity.this, FactoryViewPagerActivity.class);
				MiFiLoginPageActivity.this.finish();
				break;
    		case 1://无该用户
    			Toast.makeText(MiFiLoginPageActivity.this, "抱歉，您输入的账号不存在", Toast.LENGTH_SHORT).show();
				break;
    		case 2://密码错误
    			Toast.makeText(MiFiLoginPageActivity.this,"对不起，密码或者账号错误", Toast.LENGTH_SHORT).show();
				break;
    		// Codes -1 and 3 share the server-error toast, and unknown codes only close the
    		// dialog.
    		case -1:
    		case 3://登陆失败
    			Toast.makeText(MiFiLoginPageActivity.this, "后台服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();;
				break;
			default:
				break;
    		}
    	}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		mActivityManager.addActivity(this);
		findview();
		initMifiLoginPageinfoBtnListener();//初始化监听
		userInfoManager = new UserInfoManager(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
	        long currentTime = System.currentTimeMillis(); 
	        // Worked example: with touchTime 0, a press at 5000 gives 5000 ≥ 2000, so a toast
	        // appears and touchTime becomes 5000. A press at 6200 then gives 1200 < 2000 and takes
	        // the exit path.
	        if((currentTime - touchTime) >= waitTime) { 
	            Toast.makeText(MiFiLoginPageActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show(); 
	            touchTime = currentTime; 
	        }else {  
	        	// Before exiting, broadcasts ViewPageAction with command 99 and then closes every
	        	// activity held by mActivityManager.
	        	GlobalVar.isDataNull = true;
				Intent mIntent = new Intent();
				mIntent.setAction(GlobalVar.ViewPageAction);
				mIntent.putExtra(GlobalVar.ViewPageCommand, 99);
				//发送广播
				sendBroadcast(mIntent);
	           mActivityManager.exit();
	           finish();
	        }    
	        return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void findview(){
		login_screen = (LinearLayout) this.findViewById(R.id.login_screen);
		loginBtn = (Button) this.findViewById(R.id.loginBtn);
		registerBtn = (Button) this.findViewById(R.id.registerBtn);
		loginPhoneNumber = (EditText) this.findViewById(R.id.loginPhoneNumber);
		loginPassword = (EditText) this.findViewById(R.id.loginPassword);
		// Called here because the filters need loginPassword to be looked up first.
		rulesEditText();
	}
	
	public void initMifiLoginPageinfoBtnListener(){
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		login_screen.setOnClickListener(this);
	}
	
	/* 规范用户输入格式，主要的输入校验都在此函数中添加  */
	private void rulesEditText(){
		/* 输入长度过滤，长度过滤完毕 其他过滤重写InputFilter接口即可 */
		loginPassword.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(16), 
				new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {	
						// Any inserted chunk that contains a character encoded with more than one
						// UTF-8 byte is dropped whole, so this rejects all non-ASCII input and not
						// only Chinese text.
						if(isCN(source.toString())){//拦截中文输入
							return "";
						}
						return source;
					}
				}});
	}
	/* 判断是否包含中文   */
	public boolean isCN(String text) {
		// Works by comparing the UTF-8 byte count with the character count: "abc" gives 3 and 3,
		// so false, while "中" gives 3 bytes for 1 character, so true. An encoding exception leaves
		// the result false.
		boolean rCode = false;
		try {
			int char_size = text.getBytes("UTF-8").length;
			if(char_size == text.length()){//字符数等于字节数
				rCode = false;
			}else{
				rCode = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return rCode;
	}
	/**
	 * @throws Exception 
     * @description:登陆按钮事件  登陆验证和流程逻辑
     */
    private void loginBtnClicked() throws Exception {
    	//判断wifi
		if(!GlobalVar.isWiFiNetSave) 
		{
			// When the flag is false, the fields are not read; a dialog that cannot be cancelled
			// offers only a button that opens the Wi-Fi settings.
			AlertDialog builder = new AlertDialog.Builder(this).
					setTitle(R.string.warning).
					setNegativeButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int which) 
						{
							startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						}})
				.setMessage("没有连接网络").create();
			builder.setCancelable(false);  // 不可取消
			builder.show();
			return;
		}
    	/* 验证号码  */
    	phoneEtStr = loginPhoneNumber.getText().toString();
    	pwdEtStr = loginPassword.getText().toString();
    	// The checks run in order: empty fields, then a password shorter than 6, then the phone
    	// format. Only input that passes all three reaches login; for example, a password of
    	// "12345" stops at the second check.
    	if (phoneEtStr.length()<1 || pwdEtStr.length()<1) {
			new Hojy_CustomDialog.Builder(this)
			.setTitle(R.string.warning)
			.setMessage("用户名或者密码为空")
			.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
    	}else if (pwdEtStr == null || pwdEtStr.length()<6) {
			new Hojy_CustomDialog.Builder(this)
			.setTitle(R.string.warning)
			.setMessage("密码不能少于六位")
			.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
    	}
		else {//验证手机号码
			boolean isPhone = MiFiregisterPageActivity.isTruePhoneNumber(phoneEtStr);
			if (!isPhone) {
				new Hojy_CustomDialog.Builder(this)
				.setTitle(R.string.warning)
				.setMessage("请输入11位正确的手机号码")
				.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}else{
		    	login();
			}
		}
	}
    private void login() {
    	waitDialog = new Hojy_WaitDialog(this);
    	waitDialog.showDialog("登录中...");
    	
    	// This timer closes the dialog after 10 s in case no status message arrives, so
    	// closeDialog can run twice for one login.
    	new Handler().postDelayed(new Runnable() {
            public void run() {
            	waitDialog.closeDialog();
            }
        }, 10000);
		new Thread(new Runnable() {
			public void run() {
				try {
					// The worker reads the EditText contents again rather than phoneEtStr and
					// pwdEtStr. If the call throws, no message is sent and only the 10 s timer
					// closes the dialog.
					loginStatus = userInfoManager.loginUserInfoWithPostMethod(loginPhoneNumber.getText().toString(), 
							   loginPassword.getText().toString());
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
    public void createMsg(int msgId) {
    	// Routes the status code to handler, so the UI reaction runs on the main thread rather
    	// than on the worker.
    	Message msg = handler.obtainMessage();
        msg.what = msgId;
        msg.sendToTarget();
    }
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the background area hides the soft keyboard.
		case R.id.login_screen://隐藏软键盘
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			break;
		case R.id.loginBtn:
			InputMethodManager imm1 = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(view.getWindowToken(), 0);//隐藏键盘
			try {
				loginBtnClicked();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.registerBtn://注册的逻辑 
			Intent bintent = new Intent(this,MiFiregisterPageActivity.class);
    		// The request code is 100, but onActivityResult branches only on resultCode.
    		startActivityForResult(bintent, 100);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK://注册后返回
			// A RESULT_OK reply is expected to carry "userName" and "passwd" extras, which are
			// copied into the fields and then run through the same validation and login.
			Bundle b=data.getExtras(); //data为B中回传的Intent
			String userName = b.getString("userName");
			String passwd = b.getString("passwd");
			loginPhoneNumber.setText(userName);
			loginPassword.setText(passwd);
			// 然后在登录
			try {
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
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the addActivity call in onCreate so that mActivityManager does not keep a
		// finished activity.
		mActivityManager.removeActivity(this);
	}
}
