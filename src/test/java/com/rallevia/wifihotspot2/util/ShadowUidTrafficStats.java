package com.rallevia.wifihotspot2.util;

import android.net.TrafficStats;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Robolectric's TrafficStats with per-app counters a test sets (Robolectric's own answers
 * UNSUPPORTED for every uid): bytes received and sent since boot, by uid.
 */
@Implements(TrafficStats.class)
public class ShadowUidTrafficStats extends ShadowTrafficStats {
	private static final Map<Integer, Long> rx = new HashMap<Integer, Long>();
	private static final Map<Integer, Long> tx = new HashMap<Integer, Long>();

	public static synchronized void setUidBytes(int uid, long rxBytes, long txBytes) {
		rx.put(uid, rxBytes);
		tx.put(uid, txBytes);
	}

	@Resetter
	public static synchronized void clearUidBytes() {
		rx.clear();
		tx.clear();
	}

	@Implementation
	protected static synchronized long getUidRxBytes(int uid) {
		return rx.containsKey(uid) ? rx.get(uid) : TrafficStats.UNSUPPORTED;
	}

	@Implementation
	protected static synchronized long getUidTxBytes(int uid) {
		return tx.containsKey(uid) ? tx.get(uid) : TrafficStats.UNSUPPORTED;
	}
}
