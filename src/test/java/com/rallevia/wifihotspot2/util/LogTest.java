package com.rallevia.wifihotspot2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The log files that LocalLogActivity lists from Log.GetLogPath(), binds into its rows and opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogTest {

	@Test
	public void logLinesLandInTheListedFolder() throws Exception {
		// a process where no activity set the path: written to the default folder, none listed
		Log.e("HotSpot2_exception", "before any activity");
		assertEquals("", Log.GetLogPath());
		File folder = new File(Environment.getExternalStorageDirectory(), "hotSpot2/log");
		assertEquals(1, folder.listFiles().length);

		Log.SetLogType(3);
		Log.SetLogPath("hotSpot2/log");
		assertEquals(folder.getAbsolutePath(), Log.GetLogPath());
		Thread[] writers = new Thread[4];
		for (int t = 0; t < writers.length; t++) {
			final int n = t;
			writers[t] = new Thread() {
				public void run() {
					for (int i = 0; i < 50; i++) {
						Log.d("writer" + n, "line " + i);
					}
				}
			};
			writers[t].start();
		}
		for (Thread w : writers) {
			w.join();
		}
		File[] files = new File(Log.GetLogPath()).listFiles();
		assertEquals(1, files.length);
		List<String> lines = Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
		assertEquals(201, lines.size());
		assertTrue(lines.get(0), lines.get(0).contains("E/HotSpot2_exception(") && lines.get(0).endsWith("): before any activity"));
		for (String line : lines.subList(1, lines.size())) {
			assertTrue(line, line.matches(".* D/writer\\d\\(\\d+\\): line \\d+"));
		}

		// LocalLogActivity's rows: one per file, bound through ImprovedBaseAdapter
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImprovedBaseAdapter<File> adapter = new ImprovedBaseAdapter<File>(activity, Arrays.asList(files),
				R.layout.local_log_item, new int[] { R.id.name, R.id.image, R.id.time, R.id.size }) {
			@Override
			protected void binData(ViewHolder viewHolder, int position) {
				File obj = (File) getItem(position);
				viewHolder.getImageView(R.id.image).setBackgroundResource(R.drawable.file48);
				viewHolder.getTextView(R.id.size).setText(CommonMethods.fluxUnitConvert(obj.length()));
				viewHolder.getTextView(R.id.name).setText(obj.getName());
			}
		};
		ListView list = new ListView(activity);
		View row = adapter.getView(0, null, list);
		assertEquals(files[0].getName(), ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(CommonMethods.fluxUnitConvert(files[0].length()), ((TextView) row.findViewById(R.id.size)).getText().toString());
		// a recycled row is bound again through the same holder
		adapter.changeDataSourse(Arrays.asList(new File(folder, "other.txt")));
		assertEquals(row, adapter.getView(0, row, list));
		assertEquals("other.txt", ((TextView) row.findViewById(R.id.name)).getText().toString());

		// tapping a file opens it by its type; a path that is no file gives null ("错误的路径")
		Intent open = FileOpen.tryOpenFile(activity, files[0].getPath());
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		assertNull(FileOpen.tryOpenFile(activity, folder.getPath()));
	}
}
