/*
 * Shows the signed-in user's name, nickname and sex from shared preferences, and opens editor
 * screens for nickname, sex and password. onActivityResult updates the labels from the editor's
 * result code and extras, while a password change or logout sends the user back to the login page.
 * The activity registers with mActivityManager in onCreate and removes itself in onDestroy.
 */
package com.rallevia.wifihotspot2.activity.factoryVersion;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.mActivityManager;

public class UserInfoActivity extends Activity implements View.OnClickListener {
	private Button back, userinfo_btn, modify_password_btn;
	private LinearLayout userNameLinearLayout;
	private LinearLayout nickNameLinearLayout;
	private LinearLayout sexLinearLayout;
	private TextView userinfo_username, userinfo_nickname, userinfo_sexname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userinfo);
		mActivityManager.addActivity(this);
		findview();
	}

	private void findview() {
		back = (Button) findViewById(R.id.userinfo_back);
		back.setOnClickListener(this);
		userinfo_btn = (Button) findViewById(R.id.userinfo_btn);
		userinfo_btn.setOnClickListener(this);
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
		String nickName = SharedPreferencesTool
				.readStrConfig("nickName", this);
		String sex = SharedPreferencesTool.readStrConfig("sex", this);
		// Stored "0" shows 男, "1" shows 女, and anything else shows blank, including the "未设置" that
		// the login code writes for an empty sex.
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
		case R.id.nickNameLinearLayout:
			Intent bintent = new Intent(UserInfoActivity.this,
					UserInfoModify.class);
			bintent.putExtra("modifyType", "modifynickname");
			bintent.putExtra("modifyValue", userinfo_nickname.getText()
					.toString());
			// The request codes 102 to 104 go unused on return, because onActivityResult switches
			// on resultCode. The editor must set matching result codes.
			startActivityForResult(bintent, 102);
			break;
		case R.id.sexLinearLayout:
			Intent cintent = new Intent(UserInfoActivity.this,
					UserInfoModify.class);
			cintent.putExtra("modifyType", "modifysex");
			String sex = SharedPreferencesTool.readStrConfig("sex",
					UserInfoActivity.this);
			// Sends the raw stored code, not the displayed label.
			cintent.putExtra("modifyValue", sex);
			startActivityForResult(cintent, 103);
			break;

		case R.id.modify_password_btn:
			Intent dintent = new Intent(UserInfoActivity.this,
					ModifyUserPasswd.class);
			dintent.putExtra("modifyType", "modifypasswd");
			startActivityForResult(dintent, 104);
			break;
		case R.id.userinfo_btn:
			// Clears the stored credentials and marks the status "loginout" before the login page
			// opens.
			SharedPreferencesTool.writeStrConfig("userName", "", this);//清空用户名密码
			SharedPreferencesTool.writeStrConfig("userpassWord", "", this);
			SharedPreferencesTool.writeStrConfig("userStatus", "loginout", this);//登出状态
			Hojy_Intent.startIntent(this, MiFiLoginPageActivity.class);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String userName, nickName, sex;
		// A null result Intent, such as from an editor closed without a result, changes nothing.
		if (data != null) {

			Bundle bundle = data.getExtras();
			switch (resultCode) {
			case 101:// 用户名修改成功

				userName = bundle.getString("userName");
				userinfo_username.setText(userName);
				break;
			case 102:// 昵称修改完成
				nickName = bundle.getString("nickName");
				userinfo_nickname.setText(nickName);
				break;
			case 103:// 性别修改完成
				sex = bundle.getString("sex");
				// Unlike findview, any value other than "0" is shown as 女 here.
				if (sex.equals("0")) {
					sex = "男";
				} else {
					sex = "女";
				}
				userinfo_sexname.setText(sex);
				break;
			// Broadcasts "login_sucessed" and then forces a fresh login after a password change.
			case 104:// 密码修改完成,退出登录，到登录界面，让用户重新登录
				Hojy_Intent.sendBroadcast(UserInfoActivity.this,
						"login_sucessed");
				Hojy_Intent.startIntent(this, MiFiLoginPageActivity.class);
				finish();
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivityManager.removeActivity(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes on key down and consumes the event.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				finish();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

}
