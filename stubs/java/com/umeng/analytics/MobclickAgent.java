package com.umeng.analytics;

import java.util.Map;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics SDK (an outside service that can't be had here). It keeps the
 * calls the app makes and sends nothing: only the members the code calls.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
	}
}
