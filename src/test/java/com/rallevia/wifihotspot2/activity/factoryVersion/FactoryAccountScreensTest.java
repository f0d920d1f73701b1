package com.rallevia.wifihotspot2.activity.factoryVersion;

import static com.rallevia.wifihotspot2.activity.Screens.dialogMessage;
import static com.rallevia.wifihotspot2.activity.AccountScreensTest.type;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.activity.NewSettingActivity;
import com.rallevia.wifihotspot2.activity.UserGuideActivity;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.server.VendorServer;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.mActivityManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The factory build's account screens against the vendor-server stand-in (user.jsp on the main host). */
@RunWith(RobolectricTestRunner.class)
public class FactoryAccountScreensTest {
	private static VendorServer server;

	@BeforeClass
	public static void startServer() {
		server = VendorServer.start();
	}

	@Before
	public void factoryBuild() {
		server.reset();
		Macro_Support.Macro_factoryVersion = true;
	}

	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/**
	 * Without a user the guide's end opens login: login -> register (the password twice) ->
	 * logged in by itself -> the pager; the settings' user panel opens the user info, which
	 * changes the password and sends back to login, where the new password opens the pager.
	 */
	@Test
	public void withoutAUserLoginThenThePagerAndAPasswordChange() throws Exception {
		Activity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		((ViewPager) guide.findViewById(R.id.guide_viewpager)).setCurrentItem(2);
		guide.findViewById(R.id.guide_btn).performClick();
		Intent toLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MiFiLoginPageActivity.class.getName(), toLogin.getComponent().getClassName());
		MiFiLoginPageActivity login = Robolectric.buildActivity(MiFiLoginPageActivity.class, toLogin).setup().get();
		login.findViewById(R.id.registerBtn).performClick();
		ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		MiFiregisterPageActivity register = Robolectric.buildActivity(MiFiregisterPageActivity.class, toRegister.intent)
				.setup().get();
		type(register, R.id.registerPhoneNumber, "13512345678");
		type(register, R.id.registerPassword, "secret1");
		type(register, R.id.registerPasswordAgain, "secret2");
		register.findViewById(R.id.register_Btn).performClick();
		assertEquals("两次输入密码不一致", dialogMessage());
		assertNull(server.account("13512345678"));
		type(register, R.id.registerPasswordAgain, "secret1");
		register.findViewById(R.id.register_Btn).performClick();
		waitFor(register::isFinishing);

		shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(),
				shadowOf(register).getResultIntent());
		waitFor(login::isFinishing);
		assertEquals(FactoryViewPagerActivity.class.getName(), next(login));
		assertEquals("13512345678", SharedPreferencesTool.readStrConfig("userName", login));

		Activity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
		settings.findViewById(R.id.layout_user_edit).performClick();
		Intent toInfo = shadowOf(settings).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), toInfo.getComponent().getClassName());
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, toInfo).setup().get();
		assertEquals("13512345678", ((TextView) info.findViewById(R.id.userinfo_username)).getText().toString());
		info.findViewById(R.id.modify_password_btn).performClick();
		ShadowActivity.IntentForResult toPasswd = shadowOf(info).getNextStartedActivityForResult();
		ModifyUserPasswd passwd = Robolectric.buildActivity(ModifyUserPasswd.class, toPasswd.intent).setup().get();
		type(passwd, R.id.modifyPasswd_old, "secret1");
		type(passwd, R.id.modifyPasswd_new, "newpass2");
		type(passwd, R.id.modifyPasswd_again, "newpass2");
		passwd.findViewById(R.id.modifyPasswd_Btn).performClick();
		waitFor(passwd::isFinishing);
		assertEquals("newpass2", server.account("13512345678").password);
		shadowOf(info).receiveResult(toPasswd.intent, shadowOf(passwd).getResultCode(), shadowOf(passwd).getResultIntent());
		assertTrue(info.isFinishing());
		assertEquals(MiFiLoginPageActivity.class.getName(), next(info));

		MiFiLoginPageActivity again = Robolectric.buildActivity(MiFiLoginPageActivity.class).setup().get();
		type(again, R.id.loginPhoneNumber, "13512345678");
		type(again, R.id.loginPassword, "newpass2");
		again.findViewById(R.id.loginBtn).performClick();
		waitFor(again::isFinishing);
		assertEquals(FactoryViewPagerActivity.class.getName(), next(again));
	}

	/** Both back buttons and the Back key close register and password screens; exit() closes a screen under another. */
	@Test
	public void backClosesAndExitReachesPausedScreens() {
		MiFiregisterPageActivity register = Robolectric.buildActivity(MiFiregisterPageActivity.class).setup().get();
		register.findViewById(R.id.register_back).performClick();
		assertTrue(register.isFinishing());
		register = Robolectric.buildActivity(MiFiregisterPageActivity.class).setup().get();
		register.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(register.isFinishing());
		ModifyUserPasswd passwd = Robolectric.buildActivity(ModifyUserPasswd.class).setup().get();
		passwd.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(passwd.isFinishing());

		ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
		info.pause().stop();
		assertFalse(info.get().isFinishing());
		mActivityManager.exit();
		assertTrue(info.get().isFinishing());
	}

	/** The user info's logout clears the user and opens login. */
	@Test
	public void logoutOpensLogin() {
		SharedPreferencesTool.writeStrConfig("userName", "13512345678", RuntimeEnvironment.getApplication());
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.userinfo_btn).performClick();
		assertEquals("", SharedPreferencesTool.readStrConfig("userName", info));
		assertEquals("loginout", SharedPreferencesTool.readStrConfig("userStatus", info));
		assertEquals(MiFiLoginPageActivity.class.getName(), next(info));
		assertTrue(info.isFinishing());
	}
}
