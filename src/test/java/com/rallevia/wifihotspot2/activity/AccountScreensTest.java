package com.rallevia.wifihotspot2.activity;

import static com.rallevia.wifihotspot2.activity.Screens.dialogMessage;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.middleControl.UserInfoManager;
import com.rallevia.wifihotspot2.server.VendorServer;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The account screens of the normal build against the vendor-server stand-in (user.jsp on :8080). */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	private static final String USER = "/hsworkweb/servlet/user.jsp";
	private static VendorServer server;

	@BeforeClass
	public static void startServer() {
		server = VendorServer.start();
	}

	@Before
	public void reset() {
		server.reset();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String pref(String key) {
		return SharedPreferencesTool.readStrConfig(key, RuntimeEnvironment.getApplication());
	}

	/** The More page's user line opens login, or the user info once logged in. */
	private static Intent userLine() {
		MoreSetActivity more = Robolectric.setupActivity(MoreSetActivity.class);
		more.findViewById(R.id.userNameLab).performClick();
		return shadowOf(more).getNextStartedActivity();
	}

	/** More page -> login -> register -> back to login with the new account, which logs in by itself. */
	@Test
	public void registerThenLogIn() throws Exception {
		Intent toLogin = userLine();
		assertEquals(MiFiLoginPageActivity.class.getName(), toLogin.getComponent().getClassName());
		MiFiLoginPageActivity login = Robolectric.buildActivity(MiFiLoginPageActivity.class, toLogin).setup().get();
		login.findViewById(R.id.registerBtn).performClick();
		ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(MiFiregisterPageActivity.class.getName(), toRegister.intent.getComponent().getClassName());

		MiFiregisterPageActivity register = Robolectric.buildActivity(MiFiregisterPageActivity.class, toRegister.intent)
				.setup().get();
		type(register, R.id.registerPhoneNumber, "13912345678");
		type(register, R.id.registerPassword, "secret1");
		register.findViewById(R.id.register_Btn).performClick();
		waitFor(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("secret1", server.account("13912345678").password);

		shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(),
				shadowOf(register).getResultIntent());
		waitFor(login::isFinishing);
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13912345678", pref("userName"));
		assertEquals("secret1", pref("userpassWord"));
		assertEquals("login", pref("userStatus"));
		assertEquals(server.account("13912345678").id, pref("userID"));
	}

	private MiFiLoginPageActivity logIn(String phone, String password) throws Exception {
		MiFiLoginPageActivity login = Robolectric.buildActivity(MiFiLoginPageActivity.class).setup().get();
		ShadowToast.reset();
		type(login, R.id.loginPhoneNumber, phone);
		type(login, R.id.loginPassword, password);
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return login;
	}

	@Test
	public void wrongPasswordAndUnknownNumberAreTold() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(0, (int) new UserInfoManager(context).registerUserInfoWithPostMethod("13812345678", "secret1"));
		assertEquals(1, (int) new UserInfoManager(context).registerUserInfoWithPostMethod("13812345678", "other12"));

		MiFiLoginPageActivity login = logIn("13812345678", "wrong12");
		assertEquals("对不起，密码或者账号错误", ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());
		logIn("13700000000", "secret1");
		assertEquals("抱歉，您输入的账号不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("", pref("userName"));
	}

	/** User info: nickname, sex, then the password, after which only the new password logs in. */
	@Test
	public void changeNicknameSexAndPasswordThenLogInWithTheNewPassword() throws Exception {
		new UserInfoManager(RuntimeEnvironment.getApplication()).registerUserInfoWithPostMethod("13612345678", "secret1");
		assertTrue(logIn("13612345678", "secret1").isFinishing());
		VendorServer.Account account = server.account("13612345678");

		Intent toInfo = userLine();
		assertEquals(UserInfoActivity.class.getName(), toInfo.getComponent().getClassName());
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, toInfo).setup().get();
		assertEquals("13612345678", ((TextView) info.findViewById(R.id.userinfo_username)).getText().toString());

		info.findViewById(R.id.nickNameLinearLayout).performClick();
		modify(info, activity -> type(activity, R.id.modifyEdit, "小明"));
		assertEquals("修改昵称成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小明", account.nickname);
		assertEquals("小明", ((TextView) info.findViewById(R.id.userinfo_nickname)).getText().toString());

		info.findViewById(R.id.sexLinearLayout).performClick();
		modify(info, activity -> activity.findViewById(R.id.midifyRadioButton02).performClick());
		assertEquals("1", account.sex);
		assertEquals("女", ((TextView) info.findViewById(R.id.userinfo_sexname)).getText().toString());

		info.findViewById(R.id.modify_password_btn).performClick();
		ShadowActivity.IntentForResult toPasswd = shadowOf(info).getNextStartedActivityForResult();
		ModifyUserPasswd passwd = Robolectric.buildActivity(ModifyUserPasswd.class, toPasswd.intent).setup().get();
		type(passwd, R.id.modifyPasswd_old, "secret1");
		type(passwd, R.id.modifyPasswd_new, "newpass2");
		passwd.findViewById(R.id.modifyPasswd_Btn).performClick();
		waitFor(passwd::isFinishing);
		assertEquals("newpass2", account.password);
		assertEquals("", pref("userName"));
		shadowOf(info).receiveResult(toPasswd.intent, shadowOf(passwd).getResultCode(), shadowOf(passwd).getResultIntent());
		assertTrue(info.isFinishing());

		logIn("13612345678", "secret1");
		assertEquals("对不起，密码或者账号错误", ShadowToast.getTextOfLatestToast());
		assertTrue(logIn("13612345678", "newpass2").isFinishing());
		assertEquals("小明", pref("nickName"));
		assertEquals("1", pref("sex"));
	}

	private UserInfoModify modify(UserInfoActivity info, java.util.function.Consumer<UserInfoModify> edit)
			throws Exception {
		ShadowActivity.IntentForResult next = shadowOf(info).getNextStartedActivityForResult();
		UserInfoModify modify = Robolectric.buildActivity(UserInfoModify.class, next.intent).setup().get();
		edit.accept(modify);
		modify.findViewById(R.id.userinfo_modify_btn).performClick();
		waitFor(modify::isFinishing);
		shadowOf(info).receiveResult(next.intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		return modify;
	}

	/** An empty phone number or new password is refused with its message, and nothing is sent. */
	@Test
	public void emptyFieldsAreRefusedBeforeSending() throws Exception {
		MiFiLoginPageActivity login = Robolectric.buildActivity(MiFiLoginPageActivity.class).setup().get();
		type(login, R.id.loginPassword, "secret1");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals("用户名或者密码为空", dialogMessage());

		MiFiregisterPageActivity register = Robolectric.buildActivity(MiFiregisterPageActivity.class).setup().get();
		type(register, R.id.registerPassword, "secret1");
		register.findViewById(R.id.register_Btn).performClick();
		assertEquals("用户名或者密码为空", dialogMessage());

		SharedPreferencesTool.writeStrConfig("userpassWord", "secret1", login);
		ModifyUserPasswd passwd = Robolectric.buildActivity(ModifyUserPasswd.class).setup().get();
		type(passwd, R.id.modifyPasswd_old, "secret1");
		passwd.findViewById(R.id.modifyPasswd_Btn).performClick();
		assertEquals("旧密码或者新密码不能为空", dialogMessage());

		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(server.received(USER));
	}
}
