/*
 * Sets up process-wide services at app start: it installs the crash handler, starts JPush with
 * debug logging off and registers a receiver for screen on and off broadcasts. The constructor
 * puts the instance in a static field that getAppContext reads, so other code can get a Context
 * without holding one.
 */
package com.rallevia.wifihotspot2.AppExManager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.myreceiver.LockMiFiScreenFlux;

/**
 * 该类是Application，常用全局变量和方法，如推送、未捕获异常处理等
 * 
 */
public class ApplicationHojy extends Application{
	
	// 变量名:AppHojy, 他的作用为： 获取Application本身来构造Context.
	public static ApplicationHojy AppHojy;

	/**
	 * Application生命周期内只执行一次该函数
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Installed before the other setup steps so that a crash during JPush or receiver setup
		// also reaches the custom handler.
		WiFiHotspotException customException = WiFiHotspotException.getInstance();
		customException.init(getAppContext());
		
		// JPush推送
		JPushInterface.setDebugMode(false);	// 关闭调试日志
        JPushInterface.init(this);
        
        // 锁屏省流量: 亮屏、灭屏广播只送给运行时注册的接收者
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered on the application itself, so the receiver stays active for the life of the
        // process rather than that of one activity.
        registerReceiver(new LockMiFiScreenFlux(), screenFilter);
	}
	
	/**
	 * 当前类的构造方法，生命周期内只执行一次，主要是用于获取本类的实例
	 * 
	 */
	public ApplicationHojy()
	{
		super();
		AppHojy = this;
	}
	
	/**
	 * 内部创建自己的实例
	 * @return 自己的实例
	 * 
	 */
	public static ApplicationHojy getInstance()
	{
		// The system runs the constructor before onCreate, so this check normally finds AppHojy
		// already set.
		if(AppHojy==null)
		{
			AppHojy = new ApplicationHojy();
		}
		return AppHojy;
	}
	
	/**
	 * 获取全局的Context
	 * @return	Context
	 * 
	 */
	public static Context getAppContext()
	{
		return getInstance().getApplicationContext();
	}
	
}
