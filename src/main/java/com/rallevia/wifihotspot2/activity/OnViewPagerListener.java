/*
 * Callback pair: close-all notification and selecting an item by index.
 */
package com.rallevia.wifihotspot2.activity;

public interface OnViewPagerListener {
	public abstract void OnCloseAll();
	public abstract void OnSelectIndex(int index);
}
