package com.rallevia.wifihotspot2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.rallevia.wifihotspot2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's dialog: its buttons after a reshow, and a radio list whose close flag was never set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Hojy_CustomDialogTest {

	@Test
	public void reshownDialogStillAnswersItsButtons() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		final int[] taps = new int[1];
		Hojy_CustomDialog dialog = new Hojy_CustomDialog.Builder(activity).setMessage("m")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						taps[0]++;
						d.dismiss();
					}
				}).create();
		dialog.show();
		dialog.findViewById(R.id.btn_positive).performClick();
		dialog.show();
		dialog.findViewById(R.id.btn_positive).performClick();
		assertEquals(2, taps[0]);
	}

	@Test
	public void listWithoutCloseFlagSelectsAndStaysOpen() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		View content = new Hojy_CustomDialog.RadioListFactory<String>(activity, new String[] { "a", "b", "c" }, 0).creat();
		Hojy_CustomDialog dialog = new Hojy_CustomDialog.Builder(activity).setContentView(content, Hojy_CustomDialog.RADIO_LIST)
				.create();
		dialog.show();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_listview);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(2, dialog.getSelectedRadio());
		assertTrue(dialog.isShowing());
	}
}
