/*
 * Shows the stored account name, nickname and sex, and opens an editor screen for each of them, or
 * a password screen for the password. Values are read from SharedPreferencesTool once, when the
 * screen is built. Each row launches UserInfoModify with a modifyType and the current value.
 * onActivityResult then updates the matching TextView from the extras sent back, so a change shows
 * without rereading preferences. Result code 104 sends the login_sucessed broadcast and closes
 * this screen.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户信息
 * 
 */
public class UserInfoActivity extends Activity implements View.OnClickListener{
	private Button modify_password_btn;
	private Button back;
	private LinearLayout userNameLinearLayout;
	private LinearLayout nickNameLinearLayout;
	private LinearLayout sexLinearLayout;

	private TextView userinfo_username;
	private TextView userinfo_nickname;
	private TextView userinfo_sexname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userinfo);
		
		findview();
	}

	private void findview() {
		back = (Button) findViewById(R.id.userinfo_back);
		back.setOnClickListener(this);

		modify_password_btn = (Button) findViewById(R.id.modify_password_btn);
		modify_password_btn.setOnClickListener(this);

		userNameLinearLayout = (LinearLayout) findViewById(R.id.userNameLinearLayout);
		userNameLinearLayout.setOnClickListener(this);
		
		nickNameLinearLayout = (LinearLayout) findViewById(R.id.nickNameLinearLayout);
		nickNameLinearLayout.setOnClickListener(this);
		
		sexLinearLayout = (LinearLayout) findViewById(R.id.sexLinearLayout);
		sexLinearLayout.setOnClickListener(this);

		String userName = SharedPreferencesTool.readStrConfig("userName", this);
		SharedPreferencesTool.readStrConfig("password", this);
		String nickName = SharedPreferencesTool.readStrConfig("nickName", this);
		String sex = SharedPreferencesTool.readStrConfig("sex", this);
		// The stored sex is a code: "0" shows as 男, "1" as 女, and anything else, such as the empty
		// value written when the account is cleared, shows blank.
		if (sex.equals("0")) {
			sex = "男";
		} else if (sex.equals("1")) {
			sex = "女";
		} else {
			sex = "";
		}

		userinfo_username = (TextView) findViewById(R.id.userinfo_username);
		userinfo_username.setText(userName);
		
		userinfo_nickname = (TextView) findViewById(R.id.userinfo_nickname);
		userinfo_nickname.setText(nickName);

		userinfo_sexname = (TextView) findViewById(R.id.userinfo_sexname);
		userinfo_sexname.setText(sex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userinfo_back:
			finish();
			break;
		case R.id.userNameLinearLayout:
			Intent modifyUserNameIntent = new Intent(UserInfoActivity.this,UserInfoModify.class);
			modifyUserNameIntent.putExtra("modifyType", "modifyusername");
			// The editor gets the text currently shown, so after an earlier edit in this session
			// it starts from the updated value.
			modifyUserNameIntent.putExtra("modifyValue", userinfo_username.getText().toString());
			startActivityForResult(modifyUserNameIntent, 101);
			break;
		case R.id.nickNameLinearLayout:
			Intent modifyNickNameIntent = new Intent(UserInfoActivity.this,UserInfoModify.class);
			modifyNickNameIntent.putExtra("modifyType", "modifynickname");
			modifyNickNameIntent.putExtra("modifyValue", userinfo_nickname.getText().toString());
			startActivityForResult(modifyNickNameIntent, 102);
			break;
		case R.id.sexLinearLayout:
			Intent modifySexIntent = new Intent(UserInfoActivity.this,UserInfoModify.class);
			modifySexIntent.putExtra("modifyType", "modifysex");
			// Sex is passed as the raw stored code rather than the displayed character, because
			// UserInfoModify checks it against "0" to pick the radio button.
			String sexValue = SharedPreferencesTool.readStrConfig("sex", this);
			modifySexIntent.putExtra("modifyValue", sexValue);
			startActivityForResult(modifySexIntent, 103);
			break;
		case R.id.modify_password_btn:
			Intent modifyPwdIntent = new Intent(UserInfoActivity.this,ModifyUserPasswd.class);
			modifyPwdIntent.putExtra("modifyType", "modifypasswd");
			startActivityForResult(modifyPwdIntent, 104);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent endIntent) {
		Bundle bundle = endIntent.getExtras();
		// The switch keys on the result code, not the request code. UserInfoModify sets 102 with a
		// nickName extra, 103 with a sex extra and 104 after a successful account change. The 99
		// from its back paths falls to default and leaves the screen as it is.
		switch (resultCode) {
		case 101:
			String userName = bundle.getString("userName");
			userinfo_username.setText(userName);
			break;
		case 102:
			String nickName = bundle.getString("nickName");
			userinfo_nickname.setText(nickName);
			break;
		case 103:
			String sexValue = bundle.getString("sex");
			String sex = "";
			// Any value other than "0" shows as 女 here; UserInfoModify only ever sends back "0" or
			// "1".
			if (sexValue.equals("0")) {
				sex = "男";
			} else {
				sex = "女";
			}
			userinfo_sexname.setText(sex);
			break;
		case 104:
			// When 104 comes from UserInfoModify, the stored account data has already been
			// cleared, so this screen, which still shows the old values, closes after the
			// broadcast.
			Hojy_Intent.sendBroadcast(UserInfoActivity.this, "login_sucessed");
			this.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent calls are paired in onResume and onPause for each page session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
