/*
 * Lets the user change one profile field (account phone number, nickname or sex), chosen by the
 * "modifyType" extra, and reports the outcome to the calling screen through a result code.
 * onCreate shows either the text-input panel or the radio-button panel and applies input filters
 * for the chosen field. Saving validates the input. A background thread then posts the value
 * through UserInfoManager and hands the status code to the main-thread handler, which shows a
 * toast, updates SharedPreferences and finishes on success. The shared fields modifyType, sexType
 * and waitDialog link these steps.
 */
package com.rallevia.wifihotspot2.activity.factoryVersion;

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
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Hojy_WaitDialog;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.mActivityManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

public class UserInfoModify extends Activity implements View.OnClickListener {
	private Button usermodify_back;
	private Button userinfo_modify_btn;
	private Button back;
	private TextView Modifytittle;
	private EditText modifyEdit;
	private RadioGroup midifygendergroup;
	private RadioButton midifyRadioButton01,midifyRadioButton02;
	LinearLayout modifyModel1,modifyModel2;
	/**
	 * sexType holds "0" or "1" as sent to the server for the sex field. modifyType and modifyValue
	 * come from the launching Intent's extras; only "modifyusername", "modifynickname" and
	 * "modifysex" set up a panel or lead to a save.
	 */
	private String userid,modifyType,modifyValue,sexType;
	private UserInfoManager userInfoManager;
	private Hojy_WaitDialog waitDialog;
	LinearLayout modify_page_screen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because the framework throws once
		// content has been set.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.modify_page);
        mActivityManager.addActivity(this);
        findview();
		initUserInfoModifyoBtnListener();
		userInfoManager = new UserInfoManager(UserInfoModify.this);
		userid = SharedPreferencesTool.readStrConfig("userID", UserInfoModify.this);
		// getExtras() and modifyType are dereferenced without checks, so the caller must always
		// pass "modifyType", and for the sex case also "modifyValue".
		Bundle bundle = this.getIntent().getExtras();
		modifyType=bundle.getString("modifyType");
		modifyValue=bundle.getString("modifyValue");
		
		if (modifyType.equals("modifyusername")){
			Modifytittle.setText("账号");
			modifyEdit.setText(modifyValue);
			modifyModel1.setVisibility(View.VISIBLE);
			modifyModel2.setVisibility(View.GONE);
			// The account field accepts at most 11 single-byte characters, matching an 11-digit
			// phone number.
			rulesEditText(11);
		}else if(modifyType.equals("modifynickname")){
			Modifytittle.setText("昵称");
			modifyEdit.setText(modifyValue);
			modifyEdit.setHint("输入一个个性的称呼吧！");
			modifyEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			modifyModel1.setVisibility(View.VISIBLE);
			modifyModel2.setVisibility(View.GONE);
			
			int nickNameLimitCount = 10;//用户昵称长度限制（最长为10个字符）
			modifyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(nickNameLimitCount)});
		}else if(modifyType.equals("modifysex")){
			Modifytittle.setText("性别");
			modifyModel1.setVisibility(View.GONE);
			modifyModel2.setVisibility(View.VISIBLE);
			// Checking a button fires radiogpchange, which findview has already registered, so
			// sexType starts as the current value: "0" checks the first button, and any other
			// value checks the second and sets sexType to "1".
			if(modifyValue.equals("0")){
				midifyRadioButton01.setChecked(true);
			}else {
				midifyRadioButton02.setChecked(true);
			}
			
		}
	}
	
	private void findview(){
		modify_page_screen = (LinearLayout) findViewById(R.id.modify_page_screen);
		modify_page_screen.setOnClickListener(UserInfoModify.this);
		modifyModel1 = (LinearLayout) findViewById(R.id.modifyModel1);
		modifyModel2 = (LinearLayout) findViewById(R.id.modifyModel2);
		usermodify_back= (Button)findViewById(R.id.usermodify_back);
		usermodify_back.setOnClickListener(this);
		userinfo_modify_btn= (Button)findViewById(R.id.userinfo_modify_btn);
		userinfo_modify_btn.setOnClickListener(this);
		Modifytittle=(TextView)findViewById(R.id.Modifytittle);
		modifyEdit=(EditText)findViewById(R.id.modifyEdit);
		midifygendergroup=(RadioGroup)findViewById(R.id.midifygendergroup);
		midifyRadioButton01 = (RadioButton) findViewById(R.id.midifyRadioButton01);
		midifyRadioButton02 = (RadioButton) findViewById(R.id.midifyRadioButton02);
		midifygendergroup.setOnCheckedChangeListener(radiogpchange);
		// Default sent if no radio change event ever fires.
		sexType="0";
	}
	
	/**
	 * Maps the checked button to the server code: the first button gives "0" and the second "1";
	 * any other id leaves sexType unchanged.
	 */
	private RadioGroup.OnCheckedChangeListener radiogpchange = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId==midifyRadioButton01.getId()) {
				sexType = "0";
			}else if (checkedId==midifyRadioButton02.getId()) {
				sexType = "1";
			}
		}
	};

	private void initUserInfoModifyoBtnListener() {

	}

	
	/**
	 * 限制输入长度并过滤非单字节字符
	 *
	 */
	private void rulesEditText(int len) {
		// LengthFilter caps the total at len. The second filter drops the whole inserted chunk
		// when isCN finds any multi-byte character in it, so pasting "ab中" inserts nothing rather
		// than "ab".
		modifyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len),new InputFilter(){
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				if (isCN(source.toString())) {
					return "";
				}
				return source;
			}}});
	}
	
	/**
	 * Compares the UTF-8 byte count with the char count. Each ASCII char is one byte and anything
	 * else two or more, so "a1" gives 2 vs 2 and false, while "中" gives 3 vs 1 and true. An empty
	 * string returns false.
	 */
	public boolean isCN(String str){
		boolean flag = false;
		byte[] bytes;
		try {
			bytes = str.getBytes("UTF-8");
			if (bytes.length != str.length()) {
				flag = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the page background dismisses the soft keyboard.
		case R.id.modify_page_screen:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;

		case R.id.usermodify_back:
			// Result code 99 tells the caller nothing changed; the Intent carries no extras.
			Intent intent = new Intent(UserInfoModify.this, UserInfoActivity.class);
			setResult(99, intent);
			finish();
			break;
		case R.id.userinfo_modify_btn:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
            imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
			saveModifyBtnClicked();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 校验输入并保存修改到后台
	 *
	 */
	private void saveModifyBtnClicked() {
		// Each branch checks its own modifyType and returns early on the first failed check, so at
		// most one warning dialog shows and modify runs at most once. The argument passed down to
		// the server call is "phone", "nickname" or "sex".
		if(modifyType.equals("modifyusername")){
			if (modifyEdit == null || modifyEdit.length() < 1) {
				Hojy_CustomDialog dialog = new Hojy_CustomDialog.Builder(UserInfoModify.this).setTitle(R.string.warning).setMessage("账号不能为空")
		     				.setNegativeButton("确定",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int whichButton) {
											dialog.dismiss();
										}
							})
							.create();
		     		dialog.show();
				return;
			}
			// The phone check is delegated to the registration page's static validator; its
			// warning asks for an 11-digit number.
			if (!MiFiregisterPageActivity.isTruePhoneNumber(modifyEdit.getText().toString())) {
				Hojy_CustomDialog dialog = new Hojy_CustomDialog.Builder(UserInfoModify.this).setTitle(R.string.warning).setMessage("请输入11位正确的手机号码")
	     				.setNegativeButton("确定",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int whichButton) {
										dialog.dismiss();
									}
						})
						.create();
	     		dialog.show();
				return;
			}
			modify("phone");
		}
		
		if(modifyType.equals("modifynickname")){
			if (modifyEdit == null || modifyEdit.length() < 1) {
				Hojy_CustomDialog dialog = new Hojy_CustomDialog.Builder(UserInfoModify.this).setTitle(R.string.warning).setMessage("还没有输入昵称哦！")
		     				.setNegativeButton("确定",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int whichButton) {
											dialog.dismiss();
										}
							})
							.create();
		     		dialog.show();
				return;
			}
			if (!isTrueNickName(modifyEdit.getText().toString())) {
				Hojy_CustomDialog dialog = new Hojy_CustomDialog.Builder(UserInfoModify.this).setTitle(R.string.warning).setMessage("昵称可以中文、字母、数字不能包含特殊字符")
	     				.setNegativeButton("确定",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int whichButton) {
										dialog.dismiss();
									}
						})
						.create();
	     		dialog.show();
				return;
			}
			modify("nickname");
		}
		// Sex needs no validation because sexType is only ever set to "0" or "1".
		if(modifyType.equals("modifysex")){
			//上传性别
			modify("sex");
		}
	}
	
	/**
	 * 昵称可以中文、字母、数字不能包含特殊字符
	 * 
	 */
	public static boolean isTrueNickName(String nickName){
		// Requires one or more ASCII letters, digits or characters in the CJK range U+4E00 to
		// U+9FA5: "小明abc" matches, while "a_b", a space or an empty string do not.
		Pattern pattern = Pattern.compile("^[A-Za-z0-9\u4e00-\u9fa5]+$");
		Matcher matcher = pattern.matcher(nickName);
		return matcher.matches();
	}
	
	/**
	 * 提交修改到后台
	 *
	 */
	private void modify(final String modifyName) {
		// A new wait dialog is created for each submission and stored in the field so
		// handleMessage can close it.
		waitDialog = new Hojy_WaitDialog(UserInfoModify.this);
		waitDialog.showDialog("修改中...");
		// This local Handler only schedules a forced close of the wait dialog after 10 000 ms,
		// whether or not the server has answered. It is distinct from the handler field that
		// receives the status.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				waitDialog.closeDialog();
			}
		}, 1000 * 10);
		// The network call runs on a new thread, and only createMsg crosses back to the main
		// thread.
		new Thread(new Runnable() {
			private Integer modifyStatus;

			@Override
			public void run() {
				try {
					// For sex, the radio-derived code is sent instead of the text field's
					// contents.
					if (modifyType.equals("modifysex")) {
						modifyStatus = userInfoManager.modifyUserInfoWithPostMethod(userid,sexType, modifyName);
					}else {
						modifyStatus = userInfoManager.modifyUserInfoWithPostMethod(userid,modifyEdit.getText().toString(), modifyName);
					}
					// The server status becomes Message.what, and handleMessage reads it on the
					// main thread: 0 means success, 1 account exists, 2 failure, 3 (or -1, no answer) server error.
					// Any other value only closes the dialog.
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
	 * Wraps the status in a Message obtained from the handler field, so it is delivered to
	 * handleMessage on the main thread.
	 */
	public void createMsg(int msgId) {
		Message msg = handler.obtainMessage();
		msg.what = msgId;
		msg.sendToTarget();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			waitDialog.closeDialog();
			switch (msg.what) {
			case 0:
				// Changing the account logs the user out. The stored name, password, ID, nickname
				// and sex are blanked and userStatus is set to "loginout" before returning result
				// code 104.
				if (modifyType.equals("modifyusername")) {
					Toast.makeText(UserInfoModify.this, "修改账号成功,请重新登录", 0).show();
					SharedPreferencesTool.writeStrConfig("userName", "", UserInfoModify.this);
					SharedPreferencesTool.writeStrConfig("userpassWord", "", UserInfoModify.this);
					SharedPreferencesTool.writeStrConfig("userStatus", "loginout",UserInfoModify.this);
					SharedPreferencesTool.writeStrConfig("userID", "", UserInfoModify.this);
					SharedPreferencesTool.writeStrConfig("nickName", "", UserInfoModify.this);
					SharedPreferencesTool.writeStrConfig("sex", "", UserInfoModify.this);

					Intent intent = new Intent(UserInfoModify.this, UserInfoActivity.class);// 创建Intent对象
					intent.putExtra("nickName", modifyEdit.getText().toString());
					setResult(104, intent);
					finish();
				} else if (modifyType.equals("modifynickname")) {
					Toast.makeText(UserInfoModify.this, "修改昵称成功", 0).show();
					SharedPreferencesTool.writeStrConfig("nickName", modifyEdit.getText().toString(),UserInfoModify.this);
					Intent intent = new Intent(UserInfoModify.this, UserInfoActivity.class);// 创建Intent对象
					intent.putExtra("nickName", modifyEdit.getText().toString());
					setResult(102, intent);
					finish();
				}else if (modifyType.equals("modifysex")) {
					Toast.makeText(UserInfoModify.this, "修改性别成功", 0).show();
					SharedPreferencesTool.writeStrConfig("sex",sexType,UserInfoModify.this);
					Intent intent = new Intent(UserInfoModify.this, UserInfoActivity.class);// 创建Intent对象
					intent.putExtra("sex", sexType);
					setResult(103, intent);
					finish();
				}
				break;
			// On codes 1, 2, 3 and -1 the activity stays open, so the user can edit and submit
			// again.
			case 1:
				Toast.makeText(UserInfoModify.this, "抱歉!该账号已存在", 0).show();
				break;
			case 2:
				Toast.makeText(UserInfoModify.this, "抱歉!修改失败", 0).show();
				break;
			case -1:
			case 3:
				Toast.makeText(UserInfoModify.this, "后台服务器异常，请稍后再试", 0).show();
				break;
			default:
				break;
			}
		}
	};
	
	//监听Back按钮事件
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event) {
		boolean value;
		// Only the key-down of Back is handled: it returns result 99 like the back button and
		// consumes the event. Other keys and actions go to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN ) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			{
				Intent back = new Intent(UserInfoModify.this,UserInfoActivity.class);
				setResult(99, back);
				finish();
				value = true;
				break;
			}
			default:
				value=super.onKeyDown(keyCode, event);
				break;
			}
		}else {
			value=super.onKeyDown(keyCode, event);
		}
		return value;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity registration made in onCreate.
		mActivityManager.removeActivity(this);
	}
	
}
