/*
 * Lets a scheduled POST loop replace its request params before each round.
 */
package com.rallevia.wifihotspot2.util.http;

public interface SchedulePostActionListener {
	/**
	 * 在开始HttpPost的新的一轮循环任务之前调用
	 * @return 新的params[]。如果不想更改则返回null
	 */
	Object[] onStartLoop();
}
