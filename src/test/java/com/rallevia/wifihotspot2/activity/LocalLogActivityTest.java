package com.rallevia.wifihotspot2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.util.Log;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The log screen lists the files util.Log writes and opens the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class LocalLogActivityTest {

	@Test
	public void listsAndOpensTheLogFiles() {
		Log.SetLogPath("hotSpot2/log"); // as the loader sets it
		ActivityController<LocalLogActivity> controller = Robolectric.buildActivity(LocalLogActivity.class).setup();
		LocalLogActivity screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.is_mpty).getVisibility());

		Log.i("LocalLogActivityTest", "written");
		controller.pause().resume();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.is_mpty).getVisibility());
		File file = new File(Log.GetLogPath()).listFiles()[0];
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(file.getName(), ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(Log.GetLogPath(), ((TextView) screen.findViewById(R.id.path)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(file.getPath(), open.getData().getPath());
		assertTrue(file.length() > 0);
	}
}
