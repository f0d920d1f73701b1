package com.rallevia.wifihotspot2.util;

import java.util.LinkedList;

/**
 * 有界先进先出队列, 以自身为锁: 满时put等待, 空时get等待
 * 调用者可以在synchronized(queue)中调用, 等待时锁会被释放
 */
public class BlockQueue {
	private final LinkedList<Object> mList = new LinkedList<Object>();
	private final int mSize;

	public BlockQueue(int size) {
		mSize = size;
	}

	public synchronized void put(Object obj) throws InterruptedException {
		while (mList.size() >= mSize) {
			wait();
		}
		mList.addLast(obj);
		notifyAll();
	}

	public synchronized Object get() throws InterruptedException {
		while (mList.isEmpty()) {
			wait();
		}
		Object obj = mList.removeFirst();
		notifyAll();
		return obj;
	}
}
