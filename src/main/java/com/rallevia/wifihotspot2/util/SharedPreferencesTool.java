package com.rallevia.wifihotspot2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的配置: 整个应用共用一个配置文件, 键名见 data/SPHelper。
 */
public class SharedPreferencesTool {
	private static final String CONFIG_NAME = "hotspot_config";

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}

	/** 读取配置, 不存在时为 "" */
	public static String readStrConfig(String key, Context context) {
		return getSharedPreferences(context).getString(key, "");
	}

	public static void writeStrConfig(String key, String value, Context context) {
		getSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static void RemoveStrConfig(String key, Context context) {
		getSharedPreferences(context).edit().remove(key).commit();
	}

	public static void RemoveStrArrayConfig(String[] keys, Context context) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}
}
