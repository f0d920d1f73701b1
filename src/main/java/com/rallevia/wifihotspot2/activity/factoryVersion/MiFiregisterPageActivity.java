/*
 * Registers a new account from a phone number and a password typed twice. onCreate binds the views
 * and click listeners, and gives both password fields a 16-character cap plus a filter that
 * rejects non-ASCII input. A tap on the register button hides the keyboard, checks the network
 * flag and the inputs in a fixed order, and then register() shows a wait dialog and sends the
 * request on a worker thread. The worker posts an integer result code to handler on the main
 * thread. handler closes the dialog and either shows an error toast or returns the credentials to
 * the caller and finishes.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Hojy_WaitDialog;
import com.rallevia.wifihotspot2.util.mActivityManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

//注册界面
public class MiFiregisterPageActivity extends Activity implements
		OnClickListener {

	private RelativeLayout back;
	private Button register_back, register_Btn;
	private LinearLayout register_screen;
	private EditText registerPhoneNumber, registerPassword,
			registerPasswordAgain;

	/**
	 * A new instance is created on each register() call, and both the 10-second timer and handler
	 * close whichever instance this field holds at that moment.
	 */
	private Hojy_WaitDialog waitDialog;
	private UserInfoManager userInfoManager;

	/**
	 * Snapshot of the three inputs, taken when the register button is validated; on success
	 * handler returns phoneEtStr and pwdEtStr to the caller.
	 */
	private String phoneEtStr, pwdEtStr, pwdEtStragain;

	/**
	 * Set by the worker thread; as an Integer, a null result would fail when unboxed into
	 * createMsg(int) and be swallowed by the last catch.
	 */
	private Integer registerStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_register);
		mActivityManager.addActivity(this);

		// findview must run before the listeners are attached, or the button and layout fields
		// would still be null.
		findview();
		initMifiregisterPageinfoBtnListener();
		userInfoManager = new UserInfoManager(this);
	}

	private void findview() {
		register_screen = (LinearLayout) findViewById(R.id.register_screen);
		register_back = (Button) findViewById(R.id.register_back);
		register_Btn = (Button) findViewById(R.id.register_Btn);
		registerPhoneNumber = (EditText) findViewById(R.id.registerPhoneNumber);
		registerPassword = (EditText) findViewById(R.id.registerPassword);
		registerPasswordAgain = (EditText) findViewById(R.id.registerPasswordAgain);
		// The zhuce_return layout acts as a second back control and is handled in onClick like
		// register_back.
		back = (RelativeLayout) findViewById(R.id.zhuce_return);
		rulesEditText();
	}

	public void initMifiregisterPageinfoBtnListener() {
		register_back.setOnClickListener(this);
		register_Btn.setOnClickListener(this);
		register_screen.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	// 密码限制
	private void rulesEditText() {
		// Filters run in array order: LengthFilter caps the text at 16 chars, then the anonymous
		// filter drops the whole inserted text if any of its chars is non-ASCII, so pasting "abé"
		// inserts nothing.
		registerPassword.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(16), new InputFilter() // 不能输入中文
				{
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return isCN(source.toString()) ? "" : source;
					}
				} });
		registerPasswordAgain.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(16), new InputFilter() // 不能输入中文
				{
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return isCN(source.toString()) ? "" : source;
					}
				} });
	}

	/**
	 * Detects non-ASCII text by comparing the UTF-8 byte count with the char count, since ASCII
	 * chars take one byte and all others take two or more. "abc" gives 3 and 3, so false; "aé"
	 * gives 3 bytes for 2 chars, so true. The exception branch leaves the result false.
	 */
	public boolean isCN(String str) {
		boolean temp = false;
		try {
			byte temp1[] = str.getBytes("UTF-8");
			if (temp1.length != str.length()) {
				temp = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	/**
	 * Matches exactly 11 digits: a leading 1, then a second digit of 3, 4, 5, 7, 8 or 9, and after
	 * a 5 any third digit except 4. "13812345678" passes, while "15412345678", "16012345678" and
	 * the 10-digit "1381234567" fail.
	 */
	public static boolean isTruePhoneNumber(String phoneNum) { 
		Pattern patten = Pattern.compile("^1(3[0-9]|4[0-9]|5[0-35-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$");
		Matcher matcher = patten.matcher(phoneNum);
		return matcher.matches();
	}

	@Override
	public void onClick(View arg0) {

		// Tapping the background only hides the keyboard. Both back controls finish without
		// calling setResult.
		switch (arg0.getId()) {
		case R.id.register_screen:
			InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
			imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
			break;

		case R.id.register_Btn:
			InputMethodManager immm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
			immm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
			registerBtnClicked();
			break;

		case R.id.register_back:
		case R.id.zhuce_return:
			finish();
			break;
		}
	}

	/**
	 * Validation stops at the first failure and shows that failure's warning. The order is: no
	 * network, empty phone or password, password under 6 chars, bad phone format, then mismatch
	 * with the repeat field. An empty phone is caught before the format check, and an empty repeat
	 * field is caught by the mismatch check. register() runs only when every check passes.
	 */
	private void registerBtnClicked() {
		// 判断是否连接WiFi热点，没有则提示设置连接
		if (!GlobalVar.isWiFiNetSave) {
			AlertDialog builder = new Builder(MiFiregisterPageActivity.this)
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
			phoneEtStr = registerPhoneNumber.getText().toString();
			pwdEtStr = registerPassword.getText().toString();
			pwdEtStragain = registerPasswordAgain.getText().toString();

			if (phoneEtStr.length() < 1 || pwdEtStr.length() < 1) {
				new Hojy_CustomDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage("用户名或者密码为空")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int arg1) {
										dialog.dismiss();
									}
								}).create().show();
			} else if (pwdEtStr == null || pwdEtStr.length() < 6) {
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
			} else if (!isTruePhoneNumber(phoneEtStr)) {
				new Hojy_CustomDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage("请输入11位正确的手机号码")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int arg1) {
										dialog.dismiss();
									}
								}).create().show();
			} else if (!pwdEtStr.equals(pwdEtStragain)) {
				new Hojy_CustomDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage("两次输入密码不一致")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int arg1) {
										dialog.dismiss();
									}
								}).create().show();
			} else {
				register();
			}
		}
	}

	/**
	 * Shows the wait dialog and arms a 10-second timer that closes it whatever the outcome. The
	 * request runs on a new thread because Android forbids network calls on the main thread.
	 */
	private void register() {
		waitDialog = new Hojy_WaitDialog(MiFiregisterPageActivity.this);
		waitDialog.showDialog("注册中...");
		new Handler().postDelayed(new Runnable() {// 10秒后关闭等待框

					@Override
					public void run() {
						waitDialog.closeDialog();
					}
				}, 10000);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Reads the field text again rather than the validated snapshot. If any
					// exception is thrown, no message is posted and only the 10-second timer
					// closes the dialog.
					registerStatus = userInfoManager
							.registerUserInfoWithPostMethod(registerPhoneNumber
									.getText().toString(), registerPassword
									.getText().toString());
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

	/**
	 * Created in a field initializer, so it binds to the main thread's looper and handleMessage
	 * may touch views. Codes: 0 is success, 1 means the account exists, -1 and 3 are server
	 * errors, and any other code only closes the dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		private Context mContext;

		public void handleMessage(Message msg) {
			waitDialog.closeDialog();
			switch (msg.what) {
			case 1:
				Toast.makeText(MiFiregisterPageActivity.this, "抱歉，您输入的账号已存在",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(MiFiregisterPageActivity.this, "注册成功",
						Toast.LENGTH_SHORT).show();
				Intent aintent = new Intent(MiFiregisterPageActivity.this,
						MiFiLoginPageActivity.class);
				aintent.putExtra("userName", phoneEtStr);
				aintent.putExtra("passwd", pwdEtStr);
				// -1 is RESULT_OK; the caller gets the validated phone number and password under
				// "userName" and "passwd".
				setResult(-1, aintent);
				finish();
				break;
			case -1:
			case 3:
				Toast.makeText(MiFiregisterPageActivity.this, "后台服务器异常，请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Called from the worker thread; obtainMessage ties the message to handler, so sendToTarget
	 * delivers the code on the main thread.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes directly and returns true to consume the event; other keys get the
		// default handling.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (KeyEvent.KEYCODE_BACK == keyCode)) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
