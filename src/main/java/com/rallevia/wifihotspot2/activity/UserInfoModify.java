/*
 * Edits one profile field, chosen by the modifyType extra: the account phone number, the nickname
 * or the sex. It sends the new value to the server and hands it back to UserInfoActivity. onCreate
 * picks which input panel is visible and how the text field is limited. The save button validates
 * the input, then modify runs the request on a worker thread through UserInfoManager and passes
 * the status code to handler on the main thread. On success the handler writes the new value
 * through SharedPreferencesTool, sets a result code the caller switches on, and finishes; both
 * back paths return 99 with no data.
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
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.middleControl.UserInfoManager;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Hojy_WaitDialog;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

/**
 * 修改信息
 * 
 */
public class UserInfoModify extends Activity implements View.OnClickListener,
		DialogInterface.OnClickListener {
	private EditText modifyEdit;
	private UserInfoManager userInfoManager;

	private Hojy_WaitDialog waitDialog;
	private RadioGroup midifygendergroup;
	private RadioButton midifyRadioButton01, midifyRadioButton02;
	/**
	 * Sex code sent to the server, "0" or "1", kept in step with the radio buttons by
	 * radiogpchange.
	 */
	private String sexType;

	private LinearLayout modifyModel1, modifyModel2;

	private Button back, usermodify_back, userinfo_modify_btn;
	private LinearLayout modify_page_screen;
	private TextView Modifytittle;
	private String modifyType, modifyValue, userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_page);

		findview();

		initUserInfoModifyoBtnListener();

		userInfoManager = new UserInfoManager(this);

		// The stored user id identifies the account in every modify request.
		userid = SharedPreferencesTool.readStrConfig("userID", this);

		Bundle bundle = this.getIntent().getExtras();
		modifyType = bundle.getString("modifyType");
		modifyValue = bundle.getString("modifyValue");

		// The account name is a phone number, so input is capped at 11 characters with non-ASCII
		// text rejected. The nickname accepts any text up to 10 characters.
		if (modifyType.equals("modifyusername")) {
			Modifytittle.setText("账号");
			modifyEdit.setText(modifyValue);
			modifyModel1.setVisibility(View.VISIBLE);
			modifyModel2.setVisibility(View.GONE);
			rulesEditText(11);
		} else if (modifyType.equals("modifynickname")) {
			Modifytittle.setText("昵称");
			modifyEdit.setText(modifyValue);
			modifyEdit.setHint("输入一个个性的称呼吧！");
			modifyEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			modifyModel1.setVisibility(View.VISIBLE);
			modifyModel2.setVisibility(View.GONE);
			modifyEdit
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							10) });
		} else if (modifyType.equals("modifysex")) {
			Modifytittle.setText("性别");
			modifyModel1.setVisibility(View.GONE);
			modifyModel2.setVisibility(View.VISIBLE);
			// Checking a button here fires radiogpchange, which findview has already registered,
			// so sexType takes the stored code. Any value other than "0" selects the second button
			// and sets sexType to "1".
			if (modifyValue.equals("0")) {
				midifyRadioButton01.setChecked(true);
			} else {
				midifyRadioButton02.setChecked(true);
			}
		}
	}

	private void findview() {
		modify_page_screen = (LinearLayout) findViewById(R.id.modify_page_screen);
		modify_page_screen.setOnClickListener(this);

		modifyModel1 = (LinearLayout) findViewById(R.id.modifyModel1);
		modifyModel2 = (LinearLayout) findViewById(R.id.modifyModel2);

		usermodify_back = (Button) findViewById(R.id.usermodify_back);
		usermodify_back.setOnClickListener(this);

		userinfo_modify_btn = (Button) findViewById(R.id.userinfo_modify_btn);
		userinfo_modify_btn.setOnClickListener(this);

		Modifytittle = (TextView) findViewById(R.id.Modifytittle);
		modifyEdit = (EditText) findViewById(R.id.modifyEdit);

		midifygendergroup = (RadioGroup) findViewById(R.id.midifygendergroup);
		midifyRadioButton01 = (RadioButton) findViewById(R.id.midifyRadioButton01);
		midifyRadioButton02 = (RadioButton) findViewById(R.id.midifyRadioButton02);
		midifygendergroup.setOnCheckedChangeListener(radiogpchange);
		// Default code used until a radio button is checked.
		sexType = "0";
	}

	private void initUserInfoModifyoBtnListener() {

	}

	/**
	 * 限制输入字符数
	 * 
	 */
	private void rulesEditText(int len) {
		// Filters run in array order: the length cap trims first, then the second filter drops the
		// whole inserted chunk if it holds any non-ASCII character. Returning source keeps the
		// input as typed; returning "" discards it.
		modifyEdit.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(len),
				new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest, int dstart, int dend) {
						Log.d("dongxl", source.toString() + "\tstart:"
								+ start + "\tend:" + end);
						Log
								.d("dongxl", dest.toString() + "\tdstart:"
										+ dstart + "\tdend:" + dend);
						if (isCN(source.toString())) {
							return "";
						} else {
							return source;
						}
					}
				} });
	}

	/**
	 * 输入的字符是否是汉字
	 * 
	 * @param text
	 *            字符
	 * @return boolean
	 */
	public boolean isCN(String text) {
		// A string is flagged when its UTF-8 byte count differs from its char count, which happens
		// for any character outside ASCII, not only Chinese. For example, "ab" gives 2 bytes for 2
		// chars and false, while "a汉" gives 4 bytes for 2 chars and true; an empty string gives
		// false.
		boolean r = false;
		try {
			byte bs[] = text.getBytes("UTF-8");
			if (bs.length != text.length()) {
				r = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return r;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the page background hides the soft keyboard.
		case R.id.modify_page_screen:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.usermodify_back:
			Intent backIntent = new Intent(UserInfoModify.this,
					UserInfoActivity.class);
			// Code 99 matches no case in UserInfoActivity.onActivityResult, so the caller keeps
			// its current values.
			setResult(99, backIntent);
			UserInfoModify.this.finish();
			break;
		case R.id.userinfo_modify_btn:
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(v.getWindowToken(), 0);
			saveModifyBtnClicked();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查修改的内容是否有效并执行修改操作
	 */
	private void saveModifyBtnClicked() {
		// These are three separate checks, and modifyType matches at most one, so at most one
		// request starts. A failed check shows a warning dialog, whose OK button is handled by
		// onClick(DialogInterface), and returns without sending anything.
		if (modifyType.equals("modifyusername")) {// 手机号为空
			if (modifyEdit == null || modifyEdit.length() < 1) {
				new Hojy_CustomDialog.Builder(this)
						.setTitle(R.string.warning).setMessage("账号不能为空")
						.setPositiveButton(R.string.ok, this).create().show();
				return;
			}
			if (!MiFiregisterPageActivity.isTruePhoneNumber(modifyEdit.getText()
					.toString())) {
				new Hojy_CustomDialog.Builder(this)
						.setTitle(R.string.warning).setMessage("请输入11位正确的手机号码")
						.setPositiveButton(R.string.ok, this).create().show();
				return;
			}
			// The field name sent to the server for the account is "phone".
			modify("phone");
		}
		if (modifyType.equals("modifynickname")) {// 昵称为空
			if (modifyEdit == null || modifyEdit.length() < 1) {
				new Hojy_CustomDialog.Builder(this)
						.setTitle(R.string.warning).setMessage("还没有输入昵称哦！")
						.setPositiveButton(R.string.ok, this).create().show();
				return;
			}
			if (!isTrueNickName(modifyEdit.getText().toString())) {// 昵称不合法
				new Hojy_CustomDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage("昵称可以中文、字母、数字不能包含特殊字符")
						.setPositiveButton(R.string.ok, this).create().show();
				return;
			}
			modify("nickname");
		}
		if (modifyType.equals("modifysex")) {
			modify("sex");
		}
	}

	public static boolean isTrueNickName(String nickName) {
		Pattern patten = Pattern.compile("^[A-Za-z0-9\u4e00-\u9fa5]+$");
		Matcher matcher = patten.matcher(nickName);
		return matcher.matches();
	}

	private void modify(final String modifyName) {
		waitDialog = new Hojy_WaitDialog(this);
		waitDialog.showDialog("修改中...");
		// This timer closes the wait dialog after 10 seconds whatever happens. It is the only
		// close when the worker thread throws, since no message is sent then.
		Handler x = new Handler();
		x.postDelayed(new Runnable() {
			public void run() {
				waitDialog.closeDialog();
			}
		}, 10000);

		// The network call runs off the main thread; its status code reaches the UI only through
		// createMsg and handler.
		new Thread(new Runnable() {

			private Integer modifyStatus;

			@Override
			public void run() {
				try {
					// For sex, the radio-selected code is sent instead of the text field.
					if (modifyType.equals("modifysex")) {
						modifyStatus = userInfoManager
								.modifyUserInfoWithPostMethod(userid, sexType,
										modifyName);
					} else {
						modifyStatus = userInfoManager
								.modifyUserInfoWithPostMethod(userid,
										modifyEdit.getText().toString(),
										modifyName);
					}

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
	 * Posts the status code as msg.what to handler, which runs on the main thread that created it,
	 * so this may be called from the worker thread.
	 */
	public void createMsg(int msg) {
		Message m = handler.obtainMessage();
		m.what = msg;
		m.sendToTarget();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		private Context mContext;

		@Override
		public void handleMessage(Message msg) {
			waitDialog.closeDialog();
			// Status codes are handled here as: -1 network timeout, 0 success, 1 account already
			// exists, 2 failed, 3 server error. Any other code only closes the dialog.
			switch (msg.what) {
			case -1:
				Toast.makeText(UserInfoModify.this, "抱歉,网络超时,请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				if (modifyType.equals("modifyusername")) {
					Toast.makeText(UserInfoModify.this, "修改账号成功,请重新登录",
							Toast.LENGTH_SHORT).show();
					// 账号注销
					SharedPreferencesTool.writeStrConfig("userName", "",
							UserInfoModify.this);
					SharedPreferencesTool.writeStrConfig("userpassWord", "",
							UserInfoModify.this);
					SharedPreferencesTool.writeStrConfig("userStatus",
							"loginout", UserInfoModify.this);
					SharedPreferencesTool.writeStrConfig("userID", "",
							UserInfoModify.this);
					SharedPreferencesTool.writeStrConfig("nickName", "",
							UserInfoModify.this);
					SharedPreferencesTool.writeStrConfig("sex", "",
							UserInfoModify.this);

					Intent usernicknameIntent = new Intent(
							UserInfoModify.this, UserInfoActivity.class);
					// Code 104 makes UserInfoActivity send login_sucessed and close, since the
					// stored login was just cleared above.
					UserInfoModify.this.setResult(104, usernicknameIntent);
					UserInfoModify.this.finish();

				} else if (modifyType.equals("modifynickname")) {
					Toast.makeText(UserInfoModify.this, "修改昵称成功",
							Toast.LENGTH_SHORT).show();
					SharedPreferencesTool.writeStrConfig("nickName",
							modifyEdit.getText().toString(),
							UserInfoModify.this);
					Intent usernicknameIntent = new Intent(
							UserInfoModify.this, UserInfoActivity.class);
					// The same text is stored and returned as the nickName extra, which
					// UserInfoActivity shows directly.
					usernicknameIntent.putExtra("nickName", modifyEdit.getText()
							.toString());
					UserInfoModify.this.setResult(102, usernicknameIntent);
					UserInfoModify.this.finish();

				} else if (modifyType.equals("modifysex")) {
					Toast.makeText(UserInfoModify.this, "修改性别成功",
							Toast.LENGTH_SHORT).show();
					SharedPreferencesTool.writeStrConfig("sex", sexType,
							UserInfoModify.this);
					Intent userSexNameIntent = new Intent(UserInfoModify.this,
							UserInfoActivity.class);
					// The raw code goes back; UserInfoActivity turns "0" into 男 and any other
					// value into 女.
					userSexNameIntent.putExtra("sex", sexType);
					UserInfoModify.this.setResult(103, userSexNameIntent);
					UserInfoModify.this.finish();
				}

				break;
			case 1:
				Toast.makeText(UserInfoModify.this, "抱歉!该账号已存在",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(UserInfoModify.this, "抱歉!修改失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(UserInfoModify.this, "后台服务器异常，请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 修改性别
	 */
	private RadioGroup.OnCheckedChangeListener radiogpchange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only the two known buttons change sexType; any other id leaves it as it was.
			if (checkedId == midifyRadioButton01.getId()) {
				sexType = "0";
			} else if (checkedId == midifyRadioButton02.getId()) {
				sexType = "1";
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like the back button: it returns 99 with no extras and the key is
		// consumed.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Intent usermodifyIntent = new Intent(UserInfoModify.this,
						UserInfoActivity.class);
				setResult(99, usermodifyIntent);
				UserInfoModify.this.finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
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
	public void onClick(DialogInterface dialog, int which) {
		// Shared by the OK button of every warning dialog; it only dismisses, so the user can
		// correct the input.
		dialog.dismiss();

	}
}
