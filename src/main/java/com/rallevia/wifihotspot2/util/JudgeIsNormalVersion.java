package com.rallevia.wifihotspot2.util;

import android.content.Context;

/**
 * 应用标题: 普通版与出厂版各以自己安装包的应用名(android:label)为标题
 */
public class JudgeIsNormalVersion {

	public static String judgeAndsetTitle(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
