package com.rallevia.wifihotspot2.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import com.rallevia.wifihotspot2.R;

/**
 * 带进度条的自定义通知(RemoteViews), 用于下载新版本
 */
public class MyNotification {
	private Context mContext;
	private PendingIntent mContentIntent;
	private int mNotificationId;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private RemoteViews mContentView;

	public MyNotification(Context context, PendingIntent contentIntent, int id) {
		mContext = context;
		mContentIntent = contentIntent;
		mNotificationId = id;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 显示通知: layoutId须含notificationImage, notificationTitle, notificationPercent,
	 * notificationProgress
	 */
	public void showCustomizeNotification(String title, int layoutId) {
		mContentView = new RemoteViews(mContext.getPackageName(), layoutId);
		mContentView.setImageViewResource(R.id.notificationImage, R.drawable.app_icon);
		mContentView.setTextViewText(R.id.notificationTitle, title);
		mContentView.setTextViewText(R.id.notificationPercent, "0%");
		mContentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		mNotification = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.app_icon)
				.setTicker(title)
				.setContent(mContentView)
				.setContentIntent(mContentIntent)
				.setOngoing(true)
				.build();
		mNotificationManager.notify(mNotificationId, mNotification);
	}

	/** 更新进度(0-100) **/
	public void changeProgressStatus(int progress) {
		if (mNotification == null) {
			return;
		}
		mContentView.setProgressBar(R.id.notificationProgress, 100, progress, false);
		mContentView.setTextViewText(R.id.notificationPercent, progress + "%");
		mNotificationManager.notify(mNotificationId, mNotification);
	}

	/** 显示结果文字(下载完成/失败), 此后通知可被清除 **/
	public void changeNotificationText(String text) {
		if (mNotification == null) {
			return;
		}
		mContentView.setTextViewText(R.id.notificationPercent, text);
		mNotification.flags &= ~Notification.FLAG_ONGOING_EVENT;
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(mNotificationId, mNotification);
	}
}
