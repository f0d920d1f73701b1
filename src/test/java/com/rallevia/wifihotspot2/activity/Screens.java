package com.rallevia.wifihotspot2.activity;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.standin.MiFiHttpFront;
import com.rallevia.wifihotspot2.util.RequestListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the settings screens' tests share: the device stand-in as the loader finds it, the dialogs. */
public class Screens {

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
		final FuncSupport[] support = new FuncSupport[1];
		support[0] = new FuncSupport(RuntimeEnvironment.getApplication(), new RequestListener() {
			public void requestSuccess(String key) {
				support[0].isNewSdkVersion(key); // the loader's choice of path
				done[0] = true;
			}

			public void requestFail() {
				fail("support list");
			}
		});
		waitFor(() -> done[0]);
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

	/** The message of the dialog on top. */
	public static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
