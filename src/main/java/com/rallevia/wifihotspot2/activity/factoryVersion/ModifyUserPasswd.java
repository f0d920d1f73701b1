/*
 * Changes the signed-in user's password. onCreate binds the views, applies a 16-character,
 * ASCII-only filter to all three password fields, and reads the stored user ID through
 * SharedPreferencesTool. A tap on the confirm button hides the keyboard and validates the inputs
 * in order, including a local comparison of the old password with the stored one. modify() then
 * sends the new password on a worker thread. The result code reaches handler on the main thread,
 * and on success the stored login data is cleared and the screen finishes with result 104.
 */
package com.rallevia.wifihotspot2.activity.factoryVersion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Hojy_WaitDialog;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.mActivityManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;

//修改密码
public class ModifyUserPasswd extends Activity implements OnClickListener{
	private Button modifyPasswd_back,modifyPasswd_Btn;
	private LinearLayout modify_passwd_screen;
	private EditText modifyPasswd_old,modifyPasswd_new,modifyPasswd_again;
	private Hojy_WaitDialog waitDialog;
	private UserInfoManager userInfoManager;
	/**
	 * The three input strings are captured at validation time; userid is read once in onCreate and
	 * sent with the change request.
	 */
	private String oldEtStr,newEtStr,AgainEtStr,userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_passwd);
		mActivityManager.addActivity(this);
		findview();
		//获得前一个activity传过来的bundle信息。
				getIntent().getExtras();
				userInfoManager=new UserInfoManager(this);
				// Read only here, so a user ID stored after this screen opens is not picked up.
				userid=SharedPreferencesTool.readStrConfig("userID", ModifyUserPasswd.this);
	}
	
	private void findview() {
		modifyPasswd_back=(Button) findViewById(R.id.modifyPasswd_back);
		modifyPasswd_back.setOnClickListener(this);
		modifyPasswd_old = (EditText) findViewById(R.id.modifyPasswd_old);
		// Each field gets its filters right after it is looked up; one rulesEditText call per
		// field covers all three.
		rulesEditText(modifyPasswd_old);
		modifyPasswd_new = (EditText) findViewById(R.id.modifyPasswd_new);
		rulesEditText(modifyPasswd_new);
		modifyPasswd_again = (EditText) findViewById(R.id.modifyPasswd_again);
		rulesEditText(modifyPasswd_again);
		modifyPasswd_Btn=(Button) findViewById(R.id.modifyPasswd_Btn);
		modifyPasswd_Btn.setOnClickListener(this);
		modify_passwd_screen=(LinearLayout) findViewById(R.id.modify_passwd_screen);
		modify_passwd_screen.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (KeyEvent.KEYCODE_BACK == keyCode)) {
			// Unlike modifyPasswd_back, the back key finishes without calling setResult, so the
			// caller sees the default canceled result.
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	 
	//密码限制
	private void rulesEditText(EditText editText){
		// LengthFilter runs first and caps input at 16 chars; the second filter then returns "" to
		// reject the whole inserted text when isCN finds any non-ASCII char in it.
		editText.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(16),
				new InputFilter()   //不能输入中文
				{
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return isCN(source.toString())?"":source;
					}
				}
			});
	}
	
	/**
	 * Returns true when the UTF-8 byte length differs from the char length, which happens for any
	 * char outside ASCII. "pass1" gives 5 and 5, so false; "paß" gives 4 bytes for 3 chars, so
	 * true.
	 */
	public boolean isCN(String str){
		boolean temp = false;
		try {
			byte temp1[] = str.getBytes("UTF-8");
			if(temp1.length!=str.length()){
				temp=true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.modifyPasswd_back:
			Intent abcintent = new Intent(ModifyUserPasswd.this,UserInfoActivity.class);
			// Result code 99 goes back with an intent that carries no extras.
			setResult(99, abcintent);
			finish();
			break;
		case R.id.modifyPasswd_Btn:
			InputMethodManager immm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
			immm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
			modifyPasswdBtnClicked();
			break;
		case R.id.modify_passwd_screen:
			InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
			imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
			break;

		default:
			break;
		}
	}

	/**
	 * Checks stop at the first failure, each with its own warning dialog: no network, empty old or
	 * new password, either one under 6 chars, old password not matching the stored one, and new
	 * password not matching the repeat field. Only when all of these pass is modify called.
	 */
	private void modifyPasswdBtnClicked() {
		// When GlobalVar.isWiFiNetSave is false, a dialog that cannot be cancelled offers only a
		// button that opens the system Wi-Fi settings.
		if (!GlobalVar.isWiFiNetSave) {
			AlertDialog builder = new Builder(ModifyUserPasswd.this)
					.setTitle(R.string.warning)
					.setNegativeButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											Settings.ACTION_WIFI_SETTINGS));
								}
							}).setMessage("没有连接网络").create();
			builder.setCancelable(false);
			builder.show();
		} else {
			oldEtStr = modifyPasswd_old.getText().toString();
			newEtStr = modifyPasswd_new.getText().toString();
			AgainEtStr = modifyPasswd_again.getText().toString();
			// The first check catches an empty old or new field, and the next one catches either
			// of them under 6 chars. For example, old "abc" with new "abcdefg" passes the first
			// check and fails the second. The repeat field gets no length check; it is only
			// compared with the new one later.
			if (oldEtStr == null || oldEtStr.length() < 1 || newEtStr.length() < 1) {
				new Hojy_CustomDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage("旧密码或者新密码不能为空")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int arg1) {
										dialog.dismiss();
									}
								}).create().show();
			} else if (oldEtStr == null || oldEtStr.length() < 6
					|| newEtStr == null || newEtStr.length() < 6) {
				new Hojy_CustomDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage("密码不能少于六位")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int arg1) {
										dialog.dismiss();
									}
								}).create().show();
			} else {
				// The old password is checked locally against the value saved under
				// "userpassWord", before any request is sent.
				String passwd = SharedPreferencesTool.readStrConfig("userpassWord", ModifyUserPasswd.this);
				if (!oldEtStr.equals(passwd)) {
					new Hojy_CustomDialog.Builder(this)
							.setTitle(R.string.warning)
							.setMessage("您输入的旧密码不正确")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int arg1) {
											dialog.dismiss();
										}
									}).create().show();

				} else {

					if (!newEtStr.equals(AgainEtStr)) {
						new Hojy_CustomDialog.Builder(this)
								.setTitle(R.string.warning)
								.setMessage("两次输入密码不一致")
								.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int arg1) {
												dialog.dismiss();
											}
										}).create().show();
					} else {
						// The literal "password" is passed on as the modifyName argument of
						// modifyUserInfoWithPostMethod.
						modify("password");
					}
				}
			}
		}
	}

	/**
	 * Shows the wait dialog, which the 10-second timer or handler closes, whichever runs first.
	 * The request runs on a new thread because Android forbids network calls on the main thread,
	 * and an exception posts no message.
	 */
	private void modify(final String modifyName) {
		waitDialog = new Hojy_WaitDialog(ModifyUserPasswd.this);
		waitDialog.showDialog("修改中...");
		new Handler().postDelayed(new Runnable() {// 10秒后关闭等待框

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
					// Sends the current text of the new-password field together with the user ID
					// read in onCreate.
					modifyStatus = userInfoManager
							.modifyUserInfoWithPostMethod(userid,modifyPasswd_new.getText()
									.toString(), modifyName);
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
	
	/**
	 * Bound to the main looper because it is created as a field initializer. Codes: 0 is success,
	 * 1 means the account exists, 2 means the change failed, -1 and 3 are server errors, and any
	 * other code only closes the dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		private Context mContext;

		public void handleMessage(Message msg) {
			waitDialog.closeDialog();
			switch (msg.what) {
			case 1:
				Toast.makeText(ModifyUserPasswd.this, "抱歉!该账号已存在",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(ModifyUserPasswd.this, "抱歉!修改失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(ModifyUserPasswd.this, "修改密码成功,请重新登录", Toast.LENGTH_SHORT).show();
				String userName="";
				String passWord="";
				String userStatus1="loginout";
				String userID="";
				String nickName="";
				String userSex="";
				// On success the six stored login keys are written as empty strings, except
				// userStatus, which becomes "loginout", as the toast's request to log in again
				// implies.
				SharedPreferencesTool.writeStrConfig("userName", userName, ModifyUserPasswd.this);
				SharedPreferencesTool.writeStrConfig("userpassWord", passWord, ModifyUserPasswd.this);
				SharedPreferencesTool.writeStrConfig("userStatus", userStatus1, ModifyUserPasswd.this);
				SharedPreferencesTool.writeStrConfig("userID", userID, ModifyUserPasswd.this);
				SharedPreferencesTool.writeStrConfig("nickName", nickName, ModifyUserPasswd.this);
				SharedPreferencesTool.writeStrConfig("sex", userSex, ModifyUserPasswd.this);
				Intent aintent = new Intent(ModifyUserPasswd.this,UserInfoActivity.class);
				// Result 104 separates this outcome from the 99 sent by the on-screen back button.
				setResult(104, aintent);
				finish();
				break;
			case -1:
			case 3:
				Toast.makeText(ModifyUserPasswd.this, "后台服务器异常，请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Called from the worker thread; the message is bound to handler, so sendToTarget delivers the
	 * code on the main thread.
	 */
	public void createMsg(int msgId) {
		Message msg = handler.obtainMessage();
		msg.what = msgId;
		msg.sendToTarget();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity call made in onCreate.
		mActivityManager.removeActivity(this);
	}
}
