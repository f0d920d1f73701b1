package com.rallevia.wifihotspot2.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.standin.MiFiHttpFront;
import com.rallevia.wifihotspot2.util.RequestListener;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the settings screens' tests share: the device stand-in as the loader finds it, waiting, the dialogs. */
class Screens {

	private static MiFiHttpFront front;

	/**
	 * The HTTP device on loopback, the phone on its Wi-Fi, and its support list read as the loader
	 * reads it (in @Before: the application must exist).
	 */
	static void device() throws Exception {
		if (front == null)
			front = MiFiHttpFront.start();
		GlobalVar.isWiFiNetSave = true;
		GlobalVar.isMiFi = true;
		final boolean[] done = new boolean[1];
		new FuncSupport(RuntimeEnvironment.getApplication(), new RequestListener() {
			public void requestSuccess(String key) {
				done[0] = true;
			}

			public void requestFail() {
				fail("support list");
			}
		});
		waitFor(() -> done[0]);
	}

	/** Runs the main looper until the condition holds (the device answers on other threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}

	/** Taps a button of the dialog on top (R.id.btn_positive, btn_negative). */
	static void tap(int button) {
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		View v = ShadowDialog.getLatestDialog().findViewById(button);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void ok() {
		tap(R.id.btn_positive);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
