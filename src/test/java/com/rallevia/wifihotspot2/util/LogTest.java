package com.rallevia.wifihotspot2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The log files that LocalLogActivity lists from Log.GetLogPath() and opens. */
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

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// tapping a file opens it by its type; a path that is no file gives null ("错误的路径")
		Intent open = FileOpen.tryOpenFile(activity, files[0].getPath());
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		assertNull(FileOpen.tryOpenFile(activity, folder.getPath()));
	}
}
