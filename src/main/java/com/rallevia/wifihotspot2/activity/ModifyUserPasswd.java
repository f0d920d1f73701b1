/*
 * Lets a signed-in user change their password and, on success, logs them out locally. Clicks run
 * through onClick: the submit button checks the network flag, validates both fields and matches
 * the old password against the saved one, then calls modify. modify shows a wait dialog and sends
 * the change from a worker thread. The worker hands the server's result code to createMsg, which
 * posts it to handler on the main thread. The handler closes the dialog and shows a toast; on
 * success it also clears the stored login data and returns result code 104.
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
import com.rallevia.wifihotspot2.middleControl.UserInfoManager;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Hojy_WaitDialog;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;

public class ModifyUserPasswd extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {
	private Button modifyPasswd_back, modifyPasswd_Btn;
	private LinearLayout modify_passwd_screen;
	private EditText modifyPasswd_old,modifyPasswd_new;
	private String oldEtStr,newEtStr,userid;
	private Hojy_WaitDialog waitDialog;
	private UserInfoManager userInfoManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.modify_passwd);

		findview();
		userInfoManager = new UserInfoManager(ModifyUserPasswd.this);
		// Read once at creation and sent as the user id with every change request made from this
		// screen.
		userid=SharedPreferencesTool.readStrConfig("userID", ModifyUserPasswd.this);
	}

	private void findview() {
		modifyPasswd_old = (EditText) findViewById(R.id.modifyPasswd_old);
		rulesEditText(modifyPasswd_old);
		modifyPasswd_new = (EditText) findViewById(R.id.modifyPasswd_new);
		rulesEditText(modifyPasswd_new);
		modifyPasswd_Btn = (Button) findViewById(R.id.modifyPasswd_Btn);
		modifyPasswd_Btn.setOnClickListener(this);
		modifyPasswd_back = (Button) findViewById(R.id.modifyPasswd_back);
		modifyPasswd_back.setOnClickListener(this);
		modify_passwd_screen = (LinearLayout) findViewById(R.id.modify_passwd_screen);
		modify_passwd_screen.setOnClickListener(this);
	}
	/**
	 * Filters run in array order: LengthFilter caps the field at 16 characters, then the second
	 * filter drops any insertion that isCN flags. Returning "" rejects the whole inserted chunk,
	 * so pasting "ab中" inserts nothing, while returning source keeps the text as typed.
	 */
	private void rulesEditText(EditText et) {
		et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16), new InputFilter(){
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				Log.d("dongxl", "start:" + start + "\t" + "end:" + end);
				Log.d("dongxl", "dstart:" + dstart + "\t" + "dend:" + dend);
				if(isCN(source.toString())){
					return "";
				}else{
					return source;
				}
			}
		}});
	}
	// 限制中文汉字
	public boolean isCN(String charVal) {
		// Compares UTF-8 byte count with char count; ASCII characters take one byte each, so any
		// non-ASCII character makes them differ. "abc" gives 3 bytes for 3 chars and false, while
		// "中" gives 3 bytes for 1 char and true. UTF-8 is a charset every Java platform must
		// support, so the catch leaves result false only in theory.
		boolean result = false;
		byte[] bytes;
		try {
			bytes = charVal.getBytes("UTF-8");
			if (bytes.length != charVal.length()) {
				result = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	public void onClick(View v) {
		switch (v.getId()) {
		// The hardware back key in onKeyDown returns the same code 99, so the caller sees one
		// result for leaving without a change; only a successful change returns 104.
		case R.id.modifyPasswd_back:
			Intent intent2 = new Intent(this, UserInfoActivity.class);
			this.setResult(99, intent2);
			this.finish();
			break;

		case R.id.modifyPasswd_Btn:
			//修改前将软键盘隐藏起来
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			modifyPasswdBtnClicked();
			break;

		case R.id.modify_passwd_screen:
			//点击屏幕空白部分将软键盘隐藏起来
			InputMethodManager imm3 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm3.hideSoftInputFromWindow(v.getWindowToken(),0);
			break;
		}
	}

	private void modifyPasswdBtnClicked() {
		// With no network, nothing is validated or sent; the non-cancelable dialog's OK opens the
		// system Wi-Fi settings.
		if (!GlobalVar.isWiFiNetSave) {
			new Hojy_CustomDialog.Builder(this)
			.setTitle(R.string.warning)
			.setMessage("没有连接网络")
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS));
				}
			})
			.setCancelable(false)
			.create()
			.show();
		} else {
			oldEtStr = modifyPasswd_old.getText().toString();
			newEtStr = modifyPasswd_new.getText().toString();
			// Checks run in order: empty fields, then fewer than six characters, then a match with
			// the saved password. Old "abc" with new "abcdef" passes the first check and stops at
			// the second. With the 16-character filter, accepted lengths are 6 to 16.
			if(oldEtStr == null|| oldEtStr.length()<1 || newEtStr.length()<1 ){

				new Hojy_CustomDialog.Builder(this)
				.setTitle(R.string.warning)
				.setMessage("旧密码或者新密码不能为空")
				.setPositiveButton(R.string.ok, this)
				.create()
				.show();
			}else if(oldEtStr==null||oldEtStr.length()<6||newEtStr==null||newEtStr.length()<6){
				new Hojy_CustomDialog.Builder(this)
				.setTitle(R.string.warning)
				.setMessage("密码不能少于六位")
				.setPositiveButton(R.string.ok, this)
				.create()
				.show();				
			}else {
				// The old password is checked only against the value stored under "userpassWord",
				// before any request is made.
				String password = SharedPreferencesTool.readStrConfig("userpassWord",ModifyUserPasswd.this); 
				if(!oldEtStr.equals(password)){
					new Hojy_CustomDialog.Builder(this)
					.setTitle(R.string.warning)
					.setMessage("您输入的旧密码不正确")
					.setPositiveButton(R.string.ok, this)
					.create()
					.show();	
				}else {
					modify("password");	
				}
			}
		}
	}
	private void modify(final String modifyName) {
		// The dialog closes on whichever comes first: the handler getting a result, or this
		// 10-second timer. If the request throws, no message is posted and only the timer closes
		// it.
		waitDialog = new Hojy_WaitDialog(this);
		waitDialog.showDialog("修改中...");
		Handler waitDialogHandler = new Handler();
		waitDialogHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				waitDialog.closeDialog();
			}
		}, 10000);

		new Thread(new Runnable() {
			private Integer modifyStatus;

			@Override
			public void run() {
				try {
					// Runs off the main thread because it makes a network call. The new password
					// is read from the field again rather than from newEtStr; the returned code
					// goes to createMsg.
					modifyStatus = userInfoManager.modifyUserInfoWithPostMethod(userid,modifyPasswd_new.getText().toString(),modifyName);
					createMsg(modifyStatus);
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
		public void handleMessage(Message msg) {
			waitDialog.closeDialog();

			switch (msg.what) {
			case 0: //修改成功
				Toast.makeText(ModifyUserPasswd.this, "修改密码成功,请重新登录", Toast.LENGTH_SHORT)
				.show();
				// Clearing the stored credentials and marking the status "loginout" forces a fresh
				// login with the new password.
				SharedPreferencesTool.writeStrConfig("userName", "",ModifyUserPasswd.this);
				SharedPreferencesTool.writeStrConfig("userpassWord", "",ModifyUserPasswd.this);
				SharedPreferencesTool.writeStrConfig("userStatus", "loginout",ModifyUserPasswd.this);
				SharedPreferencesTool.writeStrConfig("userID", "", ModifyUserPasswd.this);
				SharedPreferencesTool.writeStrConfig("nickName", "", ModifyUserPasswd.this);
				SharedPreferencesTool.writeStrConfig("sex", "", ModifyUserPasswd.this);

				Intent intent2 = new Intent(ModifyUserPasswd.this, UserInfoActivity.class);
				ModifyUserPasswd.this.setResult(104, intent2);
				ModifyUserPasswd.this.finish();
				break;
			case -1:
				Toast.makeText(ModifyUserPasswd.this, "抱歉,网络超时,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(ModifyUserPasswd.this,"抱歉!该账号已存在", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(ModifyUserPasswd.this,"抱歉!修改失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(ModifyUserPasswd.this,
						"后台服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
				break;	
			}
		}
	};
	/**
	 * Safe to call from the worker thread; the code becomes msg.what and is handled by handler on
	 * the main thread.
	 */
	public void createMsg(int stringId) {
		Message msg = handler.obtainMessage();
		msg.what = stringId;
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent2 = new Intent(this, UserInfoActivity.class);
			this.setResult(99, intent2);
			this.finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * OK on the validation dialogs only dismisses them, so the user can correct the fields.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
