package com.rallevia.wifihotspot2.util;

/**
 * 一个运行中的进程: 包名, 占用内存(字节), 是否为用户进程
 */
public class ProcessInfo {
	private String packname;
	private long memsize;
	private boolean userprocess;

	public ProcessInfo(String packname, long memsize, boolean userprocess) {
		this.packname = packname;
		this.memsize = memsize;
		this.userprocess = userprocess;
	}

	public String getPackname() {
		return packname;
	}

	public long getMemsize() {
		return memsize;
	}

	public boolean isUserprocess() {
		return userprocess;
	}
}
