package com.rallevia.wifihotspot2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.umeng.fb.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The pager's More page: its user line on page 3, the lines that open the device's screens, and feedback. */
@RunWith(RobolectricTestRunner.class)
public class MoreSetActivityTest {

	@Test
	public void userLineFollowsTheLoginWhenThePageIsShown() {
		MoreSetActivity more = Robolectric.setupActivity(MoreSetActivity.class);
		Intent page = new Intent(GlobalVar.ViewPageAction).putExtra(GlobalVar.ViewPageCommand, GlobalVar.MoreSetActivityIndex);
		more.sendBroadcast(page);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未登录", ((TextView) more.findViewById(R.id.userNameLab)).getText().toString());
		assertEquals(View.GONE, more.findViewById(R.id.logout).getVisibility());

		SharedPreferencesTool.writeStrConfig("userName", "13800138000", more);
		more.sendBroadcast(page);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13800138000", ((TextView) more.findViewById(R.id.userNameLab)).getText().toString());
		assertEquals(View.VISIBLE, more.findViewById(R.id.logout).getVisibility());
	}

	@Test
	public void leavingThePageReleasesItsReceiver() {
		ActivityController<MoreSetActivity> more = Robolectric.buildActivity(MoreSetActivity.class).setup();
		more.destroy();
		shadowOf(RuntimeEnvironment.getApplication()).assertNoBroadcastListenersOfActionRegistered(more.get(), GlobalVar.ViewPageAction);
	}

	@Test
	public void linesOpenTheDeviceScreens() {
		MoreSetActivity more = Robolectric.setupActivity(MoreSetActivity.class);
		Object[][] lines = { { R.id.More_devicemanagement, DeviceManagerActivity.class },
				{ R.id.More_networkpassword, SsidAndPasswordActivity.class },
				{ R.id.More_wifimaxclients, WifiMaxClientsActivity.class } };
		for (Object[] line : lines) {
			more.findViewById((Integer) line[0]).performClick();
			assertEquals(((Class<?>) line[1]).getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void feedbackLineOpensTheConversationWhichIsKept() {
		MoreSetActivity more = Robolectric.setupActivity(MoreSetActivity.class);
		ViewGroup screen = openFeedback(more);
		for (String text : new String[] { "信号太弱", "", "电量不准" }) {
			((EditText) screen.getChildAt(1)).setText(text);
			screen.getChildAt(2).performClick();
		}
		assertEquals(Arrays.asList("信号太弱", "电量不准"), replies(screen));
		assertEquals(Arrays.asList("信号太弱", "电量不准"), replies(openFeedback(more)));
	}

	private ViewGroup openFeedback(MoreSetActivity more) {
		more.findViewById(R.id.More_feedback).performClick();
		Intent open = shadowOf(more).getNextStartedActivity();
		ConversationActivity feedback = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
		return (ViewGroup) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
	}

	private List<Object> replies(ViewGroup screen) {
		ListView list = (ListView) screen.getChildAt(0);
		List<Object> shown = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++) {
			shown.add(list.getItemAtPosition(i));
		}
		return shown;
	}
}
