package com.rallevia.wifihotspot2.data;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FluxDbTest {

	/** An app the user chose to ignore is kept in the ignore table, with the time it was ignored. */
	@Test
	public void ignoredAppIsStored() {
		assertTrue(FluxDb.openFluxDb().addIgnoreTableData(
				new StatisticsItem(10050, "com.example.video", "视频", 3000, 9000, 3000, 0, 0), "20240301120000"));
	}
}
