package com.rallevia.wifihotspot2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The wait dialog that screens show while a request runs, and its timeout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomWaitDialogTest {

	@Test
	public void timeoutClosesTheDialogAndCallsBackOnTheMainThread() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Thread[] calledOn = new Thread[1];
		final int[] calls = new int[1];
		CustomWaitDialog wait = new CustomWaitDialog(activity);
		wait.setContent(R.string.check_mifi_version);
		wait.show(30000, new CustomWaitDialog.TimeoutListener() {
			@Override
			public void timeoutCallback() {
				calls[0]++;
				calledOn[0] = Thread.currentThread();
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.check_mifi_version),
				((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
		wait.setContentShow("正在检测序列号");
		assertEquals("正在检测序列号", ((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29000));
		assertEquals(0, calls[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, calls[0]);
		assertEquals(Looper.getMainLooper().getThread(), calledOn[0]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aWaitThatTheTimeoutShowsStays() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final CustomWaitDialog wait = new CustomWaitDialog(activity);
		wait.setContent(R.string.check_mifi_version);
		wait.show(1000, new CustomWaitDialog.TimeoutListener() {
			@Override
			public void timeoutCallback() {
				wait.setContent("正在重试");
				wait.show();
			}
		});
		Dialog first = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(first.isShowing());
		Dialog retry = ShadowDialog.getLatestDialog();
		assertEquals("正在重试", ((TextView) retry.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
		assertTrue(retry.isShowing());
	}

	@Test
	public void closeBeforeTheTimeoutCancelsIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] calls = new int[1];
		CustomWaitDialog wait = new CustomWaitDialog(activity);
		wait.setContent("正在获取客户端信息");
		wait.show(1000, new CustomWaitDialog.TimeoutListener() {
			@Override
			public void timeoutCallback() {
				calls[0]++;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		wait.close();
		wait.close();
		assertFalse(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(0, calls[0]);
	}
}
