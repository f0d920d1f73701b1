package com.rallevia.wifihotspot2.util;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * 极光推送设置别名与标签时用到的检查
 */
public class ExampleUtil {
	/** 别名与标签: 字母、数字、下划线、汉字及 @!#$&*+=.| */
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

	public static boolean isValidTagAndAlias(String s) {
		return s != null && TAG_ALIAS.matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		return CheckPhoneNet.isNetworkConnected(context);
	}
}
