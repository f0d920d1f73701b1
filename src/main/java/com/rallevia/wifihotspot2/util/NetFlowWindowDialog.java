package com.rallevia.wifihotspot2.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 悬浮网速窗: 浮在所有界面之上, 每秒显示手机上下行的合计网速
 */
public class NetFlowWindowDialog {
	private static final int REFRESH_TIME = 1000;
	private static NetFlowWindowDialog instance = null;

	private WindowManager mWindowManager;
	private TextView mSpeedView;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean isShowing = false;
	private long lastBytes = 0;

	private NetFlowWindowDialog(Context context) {
		Context appContext = context.getApplicationContext();
		mWindowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		mSpeedView = new TextView(appContext);
		mSpeedView.setTextColor(Color.WHITE);
		mSpeedView.setBackgroundColor(0xAA000000);
		mSpeedView.setTextSize(12);
		mSpeedView.setPadding(8, 4, 8, 4);
	}

	public static synchronized NetFlowWindowDialog getInstance(Context context) {
		if (instance == null) {
			instance = new NetFlowWindowDialog(context);
		}
		return instance;
	}

	private long getTotalBytes() {
		long bytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
		return bytes < 0 ? 0 : bytes;
	}

	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			long bytes = getTotalBytes();
			long speed = bytes - lastBytes;
			lastBytes = bytes;
			mSpeedView.setText(CommonMethods.fluxUnitConvert(speed < 0 ? 0 : speed) + "/s");
			mHandler.postDelayed(this, REFRESH_TIME);
		}
	};

	/** 已显示时不重复添加 **/
	@SuppressWarnings("deprecation")
	public void show() {
		if (isShowing) {
			return;
		}
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		lastBytes = getTotalBytes();
		mSpeedView.setText(CommonMethods.fluxUnitConvert(0) + "/s");
		mWindowManager.addView(mSpeedView, params);
		isShowing = true;
		mHandler.postDelayed(refresh, REFRESH_TIME);
	}

	public void close() {
		if (!isShowing) {
			return;
		}
		mHandler.removeCallbacks(refresh);
		mWindowManager.removeView(mSpeedView);
		isShowing = false;
	}
}
