/*
 * Thread with a public needStop flag that subclass loops check; safeStop sets it and interrupts.
 */
package com.rallevia.wifihotspot2.util.http;

public class SafeThread extends Thread {
	public boolean needStop = false;// 线程终止标志位

	/**
	 * 在synchronized块中设置标志位并中断线程。
	 */
	public void safeStop() {
		synchronized (this) {
			needStop = true; //标志位，线程的run()方法中检查
			interrupt(); //中断线程sleep状态
		}
	}
}
