package com.rallevia.wifihotspot2.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 用能打开该类文件的应用打开文件
 */
public class FileOpen {

	/** 按扩展名打开文件的 Intent; 路径不是文件时为 null */
	public static Intent tryOpenFile(Context context, String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		File file = new File(path);
		String name = file.getName();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		return intent;
	}
}
