package com.rallevia.wifihotspot2.util;

import android.content.Context;

/**
 * 等待条: 先 setContent 设好文字, 再 show; 与 Hojy_WaitDialog 是同一个实现(TimeoutListener 也沿用它的)。
 */
public class CustomWaitDialog extends Hojy_WaitDialog {
	private Context mContext;
	private String mContent = "";

	public CustomWaitDialog(Context context) {
		super(context);
		mContext = context;
	}

	public void setContent(int resid) {
		mContent = mContext.getResources().getString(resid);
	}

	public void setContent(String content) {
		mContent = content;
	}

	/** 设置文字, 等待条正在显示时立即换上 */
	public void setContentShow(String content) {
		mContent = content;
		if (showDlg != null) {
			showDlg.setMessage(content);
		}
	}

	public void show() {
		showDialog(mContent, 0, null);
	}

	/** timeout 毫秒后关闭并回调 listener(在主线程) */
	public void show(int timeout, TimeoutListener listener) {
		showDialog(mContent, timeout, listener);
	}

	/** 可重复调用 */
	public void close() {
		closeDialog();
	}
}
