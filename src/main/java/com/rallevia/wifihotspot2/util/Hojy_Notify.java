/*
 * Builds and posts status-bar notifications through the system NotificationManager; the public
 * methods differ mainly in the page a tap opens. They share the static application context read
 * once when the class loads, take the ticker text from JudgeIsNormalVersion and use the app icon.
 * Each posts under the caller's id, so a later post with the same id replaces the earlier one.
 * Most methods use the legacy Notification constructor with setLatestEventInfo. showCustomNotify
 * fills a RemoteViews layout instead, and showNotifyToBackHomePage posts an ongoing, non-clearable
 * notification and returns the manager it used.
 */
package com.rallevia.wifihotspot2.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.rallevia.wifihotspot2.AppExManager.ApplicationHojy;
import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.activity.BlackListActivity;
import com.rallevia.wifihotspot2.activity.CloseMiFiSetDialogActivity;
import com.rallevia.wifihotspot2.activity.HotInfoDetailsActivity;
import com.rallevia.wifihotspot2.activity.LoadingActivity;
import com.rallevia.wifihotspot2.activity.NewBlackListActivity;
import com.rallevia.wifihotspot2.activity.ViewPagerActivity;
import com.rallevia.wifihotspot2.activity.factoryVersion.FactoryViewPagerActivity;
import com.rallevia.wifihotspot2.activity.loadingNewActivity;
import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.Macro_Support;

/**
 * @ClassName: Hojy_Notify
 * @Description: 自定义提示
 * 
 */
public class Hojy_Notify {
	/**
	 * Read once, when the class is first loaded, so every method uses the context the application
	 * held at that moment rather than the caller's context.
	 */
	static Context context = ApplicationHojy.getAppContext();
	/**
	 * 提示到首页
	 * @param mcontentTitle 标题
	 * @param mcontentText 内容
	 * @param id 提示ID
	 */
	public static void showNotifyToHomePage(String mcontentTitle,String mcontentText,int id){
		   String ns = Context.NOTIFICATION_SERVICE;
	       NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
	       int icon = R.drawable.app_icon;        // 通知图标
	       CharSequence tickerText = JudgeIsNormalVersion.judgeAndsetTitle(context);  // 状态栏显示的通知文本提示
	       long when = System.currentTimeMillis();  // 通知产生的时间，会在通知信息里显示
	             	
	       Notification notification = new Notification(icon, tickerText, when);  
	       CharSequence contentTitle = mcontentTitle;  // 通知栏标题
	       CharSequence contentText = mcontentText;      // 通知栏内容
	       
	       // A plain assignment, so sound is the only system default applied; vibration and lights
	       // defaults are not added.
	       notification.defaults=Notification.DEFAULT_SOUND;
	       // Assigned rather than OR-ed, so auto-cancel is the only flag: the notification is
	       // removed once the user taps it.
	       notification.flags = Notification.FLAG_AUTO_CANCEL;
           //定义通知被用户点击后转向的页面
		   Intent notificationIntent;  
		   
		   // With the factory-version switch on, the tap goes to the factory home page; with it
		   // off, it goes to the normal home page.
		   if(Macro_Support.Macro_factoryVersion){ //出厂版本跳转到出厂版首页
			   notificationIntent = new Intent(context, FactoryViewPagerActivity.class); 
		   }else{
			   notificationIntent = new Intent(context, ViewPagerActivity.class);
		   }
		   
			   
	       // PendingIntents are matched by request code and intent target. This method uses code 0
	       // while most others use 1. With FLAG_UPDATE_CURRENT, an existing match is reused with
	       // its extras refreshed, and these intents carry no extras.
	       PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);  
	       // Puts title, text and tap intent into the platform's standard notification layout.
	       notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);  
	       // Any notification already posted under this id is replaced, not stacked.
	       mNotificationManager.notify(id, notification);  
	}
	
	/**
	 * 提示到加载页
	 * @param mcontentTitle 标题
	 * @param mcontentText 内容
	 * @param id 提示ID
	 */
	public static void showNotifyToLoadPage(String mcontentTitle,String mcontentText,int id){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		int icon = R.drawable.app_icon;        // 通知图标
		CharSequence tickerText = JudgeIsNormalVersion.judgeAndsetTitle(context);  // 状态栏显示的通知文本提示
		long when = System.currentTimeMillis();  // 通知产生的时间，会在通知信息里显示
		Notification notification = new Notification(icon, tickerText, when);  
		CharSequence contentTitle = mcontentTitle;  // 通知栏标题
		CharSequence contentText = mcontentText;      // 通知栏内容
		
		notification.defaults=Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		//定义通知被用户点击后转向的页面
		Intent notificationIntent = new Intent(context, LoadingActivity.class);  
		// Request code 1 with a different target class than showNotify and newClientNotify, so
		// each gets its own PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);  
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);  
		mNotificationManager.notify(id, notification);  
	}
	
	/**
	 * 提示
	 * @param mcontentTitle 标题
	 * @param mcontentText 内容
	 * @param id 提示ID
	 */
	public static void showNotify(String mcontentTitle,String mcontentText,int id){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		int icon = R.drawable.app_icon;        // 通知图标
		CharSequence tickerText = JudgeIsNormalVersion.judgeAndsetTitle(context);  // 状态栏显示的通知文本提示
		long when = System.currentTimeMillis();  // 通知产生的时间，会在通知信息里显示
		
		Notification notification = new Notification(icon, tickerText, when);  
		CharSequence contentTitle = mcontentTitle;  // 通知栏标题
		CharSequence contentText = mcontentText;      // 通知栏内容
		
		notification.defaults=Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		//定义通知被用户点击后转向的页面
		Intent notificationIntent = new Intent(context, CloseMiFiSetDialogActivity.class);  
		// A tap opens the activity named CloseMiFiSetDialogActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);  
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);  
		mNotificationManager.notify(id, notification);  
	}
	
	/**
	 * 有新的客户端接入的的提示
	 * @param mcontentTitle 标题
	 * @param mcontentText 内容
	 * @param id 提示ID
	 */
	public static void newClientNotify(String mcontentTitle,String mcontentText,int id){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		int icon = R.drawable.app_icon;        // 通知图标
		CharSequence tickerText = JudgeIsNormalVersion.judgeAndsetTitle(context);  // 状态栏显示的通知文本提示
		long when = System.currentTimeMillis();  // 通知产生的时间，会在通知信息里显示
		
		Notification notification = new Notification(icon, tickerText, when);  
		CharSequence contentTitle = mcontentTitle;  // 通知栏标题
		CharSequence contentText = mcontentText;      // 通知栏内容
		
		notification.defaults=Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		//定义通知被用户点击后转向的页面
		
		Intent notificationIntent;
		// The blacklist page is used only when the Macro_Support switch and the FuncSupport switch
		// are both true, the SDK one for SDK devices; otherwise tapping opens the hotspot details page.
		if(Macro_Support.Macro_Blacklist&&FuncSupport.black_list){
			// Any supportSdk value other than the string "2" selects BlackListActivity. Because
			// "2" is the receiver of equals, a null from readStrConfig also gives
			// BlackListActivity instead of throwing.
			notificationIntent = new Intent(context, "2".equals(SharedPreferencesTool.readStrConfig("supportSdk", context))
					? NewBlackListActivity.class : BlackListActivity.class);
		}else{
			notificationIntent = new Intent(context, HotInfoDetailsActivity.class);
		}
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);  
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);  
		mNotificationManager.notify(id, notification);  
	}
	
	/**
	 * 提示
	 * @param mcontentTitle 标题
	 * @param mcontentText 内容
	 * @param id 提示ID 流量校准
	 */
	public static void flowCalibrateNotify(String mcontentTitle,String mcontentText,int id){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		int icon = R.drawable.app_icon;        // 通知图标
		CharSequence tickerText = JudgeIsNormalVersion.judgeAndsetTitle(context);  // 状态栏显示的通知文本提示
		long when = System.currentTimeMillis();  // 通知产生的时间，会在通知信息里显示
		
		Notification notification = new Notification(icon, tickerText, when);  
		CharSequence contentTitle = mcontentTitle;  // 通知栏标题
		CharSequence contentText = mcontentText;      // 通知栏内容
		
		notification.defaults=Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		//定义通知被用户点击后转向的页面
		Intent notificationIntent = new Intent(context, loadingNewActivity.class);  
		// A tap opens loadingNewActivity, the same page that showCustomNotify and
		// showNotifyToBackHomePage open.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);  
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);  
		mNotificationManager.notify(id, notification);  
	}
	
	/**
	 * 跳转到网络
	 * @param mcontentTitle 标题
	 * @param mcontentText 内容
	 * @param id 提示ID
	 */
	public static void showNotifyToNet(String mcontentTitle,String mcontentText,int id){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		int icon = R.drawable.app_icon;        // 通知图标
		CharSequence tickerText = JudgeIsNormalVersion.judgeAndsetTitle(context);  // 状态栏显示的通知文本提示
		long when = System.currentTimeMillis();  // 通知产生的时间，会在通知信息里显示
		
		Notification notification = new Notification(icon, tickerText, when);  
		CharSequence contentTitle = mcontentTitle;  // 通知栏标题
		CharSequence contentText = mcontentText;      // 通知栏内容
		
		notification.defaults=Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		//定义通知被用户点击后转向的页面
		Intent notificationIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);  
		
		// The intent is an implicit system Wi-Fi settings action with no component. Its action
		// differs from the class-targeted intents that also use request code 1, so it matches none
		// of their PendingIntents.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);  
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);  
		mNotificationManager.notify(id, notification);  

	}
	
	/**
	 * Shows the notification through the custom flow_notify layout, filling its icon, name,
	 * message and time views. The time argument is display text only; the notification's own
	 * timestamp is still the current time. Any exception while building or posting is caught and
	 * dropped, so nothing is posted and the caller is not told.
	 */
	public static void showCustomNotify(String Title,String Text,String time,int id){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		int icon = R.drawable.app_icon;        // 通知图标
		CharSequence tickerText = JudgeIsNormalVersion.judgeAndsetTitle(context);  // 状态栏显示的通知文本提示
		long when = System.currentTimeMillis();  // 通知产生的时间，会在通知信息里显示
		Notification notification = new Notification(icon, tickerText, when); 
		try {  
			// 指定remoteView中的资源  
			RemoteViews contentView = new RemoteViews(context.getPackageName(),  
			R.layout.flow_notify);  

			contentView.setImageViewResource(R.id.notify_imageLog, R.drawable.app_icon);  
			contentView.setTextViewText(R.id.notify_name, Title);  
			contentView.setTextViewText(R.id.notify_msg, Text);  
			contentView.setTextViewText(R.id.notify_time, time);  
			// Setting contentView directly takes the place of setLatestEventInfo, so the system
			// draws this layout instead of its standard one.
			notification.contentView = contentView;  

			Intent notificationIntent = new Intent(context, loadingNewActivity.class);  

			// Flags 0 means an existing PendingIntent matching code 0 and loadingNewActivity is
			// returned unchanged. showNotifyToBackHomePage builds that same match.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,  notificationIntent, 0);  

			notification.defaults=Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentIntent = contentIntent;  
			// 发送通知请求  
			mNotificationManager.notify(id, notification); 

			} catch (Exception e) {
			}  
		
	}
	
	/**
	 * Posts a fixed reminder that the app is running in the background, with a tap leading back to
	 * loadingNewActivity. No default sound is set here.
	 */
	public static NotificationManager showNotifyToBackHomePage(int id){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		long when = System.currentTimeMillis();
		
		// The no-argument constructor sets no ticker here.
		Notification notification = new Notification(); 
		// The no-argument constructor leaves the icon unset, so it is assigned as a field.
		notification.icon = R.drawable.app_icon;        // 通知图标
		// Title and text are fixed strings here, not parameters.
		CharSequence contentTitle = "4G流量宝正在后台运行";  // 通知栏标题
		CharSequence contentText = "点击返回流量宝首页";      // 通知栏内容
		
		// 常驻通知栏，不可清除
		notification.flags = Notification.FLAG_ONGOING_EVENT + Notification.FLAG_NO_CLEAR;
		//定义通知被用户点击后转向的页面
		Intent notificationIntent = new Intent(context, loadingNewActivity.class);  
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);  
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);  
		// ONGOING_EVENT and NO_CLEAR are distinct bits, so + works like |. The notification stays
		// until it is cancelled with this id, for example through the returned manager.
		mNotificationManager.notify(id, notification);  
		return mNotificationManager;
	}

}
