package com.rallevia.wifihotspot2.util;

import com.rallevia.wifihotspot2.data.FlieInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 测速下载线程: 下载image地址的文件, 把每次读到的字节数记在fileInfo.result中;
 * 测速开始(startTime)已过TEST_TIME, 或setExitFlag(true)后停止
 */
public class FileGetter extends Thread {
	private static final int TEST_TIME = 10 * 1000;
	private static volatile boolean exitFlag = false;

	public String image;
	public int index;
	public FlieInfo fileInfo;
	private long startTime;

	public FileGetter(String url, long startTime, int index) {
		this.image = url;
		this.startTime = startTime;
		this.index = index;
		this.fileInfo = new FlieInfo(url, new ArrayList<Integer>());
	}

	public static void setExitFlag(boolean flag) {
		exitFlag = flag;
	}

	private boolean isTimeOut() {
		return System.currentTimeMillis() - startTime > TEST_TIME;
	}

	@Override
	public void run() {
		if (exitFlag || isTimeOut()) {
			return;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(image).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream is = conn.getInputStream();
			byte[] buf = new byte[10240];
			List<Integer> result = fileInfo.result;
			int len;
			while (!exitFlag && !isTimeOut() && (len = is.read(buf)) > 0) {
				result.add(len);
			}
			is.close();
		} catch (Exception e) {
			Log.d("speedtest", "FileGetter " + index + ": " + e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
