/*
 * Replaces the default uncaught-exception handler with a singleton. On a crash it shows a toast,
 * logs the stack trace to Logcat and to the app's own log utility, waits, and then ends the
 * process. init must run first: it stores the Context used by the toast and saves the previous
 * default handler. Whether that saved handler is present is the only gate on the whole crash path.
 * The saved handler itself is never called.
 */
package com.rallevia.wifihotspot2.AppExManager;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.mActivityManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * @ClassName: 程序异常机制，非捕获异常
 * @Description:自定义异常类,为了创建全局捕获异常,在遇到错误时提示
 */
public class WiFiHotspotException implements Thread.UncaughtExceptionHandler {
	
	// 程序的Context对象
	private Context mContext;	
	
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;	
	
	// CustomException实例
	private static WiFiHotspotException customException;
	
	/**私有化构造方法，保证单例*/
	private WiFiHotspotException(){};
	
	/**
     * 获取customException实例 ,单例模式
	 * @return 返回本类的实例
	 */
	public static WiFiHotspotException getInstance()
	{
		// Created lazily on the first call, and every later call returns the same object.
		if(customException == null)
		{
			customException = new WiFiHotspotException();
		}
		return customException;
	}
		
	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 * @param thread	发生异常的线程
	 * @param ex	未捕获的异常
	 * 
	 */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) 
    {
        // Null when init has not run or no previous default existed. In that case nothing is
        // shown, logged or exited here.
        if(defaultExceptionHandler!=null)
        {
       	 
       	 String error= getErrorInfo(ex);
       	 // The full printed trace is searched, so an OutOfMemoryError that appears only as a
       	 // "Caused by" entry also matches.
       	 if(error!=null && error.contains("java.lang.OutOfMemoryError"))
       	 {
       		 new Thread()
            	{
                     public void run() 
                     {
                         // The crashing thread may lack a Looper, so a fresh thread prepares one
                         // for the Toast. loop() keeps that thread alive until the process ends.
                         Looper.prepare();
                         Toast.makeText(mContext, "当前的内存不足，程序将停止运行！请您关闭一些其他应用，为此给你带来不便，请谅解！", Toast.LENGTH_LONG).show();
                         Looper.loop();
                     }
            	}.start();
       	 }
       	 else
       	 {
       		 new Thread()
             {
                  public void run() 
                  {
                      Looper.prepare();
                      Toast.makeText(mContext, "程序在运行时出现异常将退出，为此给你带来不便，请谅解！", Toast.LENGTH_LONG).show();
                      Looper.loop();
                  }
              }.start();
       	 }
       	 
       	 Log.e("LTS", "程序异常退出："+error);
           String folderPath = GlobalVar.LogCat + "_exception";
           com.rallevia.wifihotspot2.util.Log.e(folderPath, "程序异常退出："+error);
       	 
	        //睡眠2000毫秒
	        try 
	        {
	            // Gives the toast time to appear before the process ends. An interrupt only cuts
	            // the wait short.
	            Thread.sleep(2000);
	        } catch (InterruptedException e) {
	        }
	        
	        //退出程序
	        mActivityManager.exit();
	        System.exit(0);
        }
    }

    
    /**
     * 初始化
     * 
     * @param context 传进来得全局变量
     */
	public void init(Context context) 
	{
		mContext = context;
		// This must be read before the next line runs, or the saved handler would be this object
		// itself.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler(); 			// 获取系统默认的UncaughtException处理器 
        Thread.setDefaultUncaughtExceptionHandler(this);								// 设置本类为程序的默认处理器
	}
	
    
    
    
    /**
     *获取错误信息
     * @return  String
     */ 
    private String getErrorInfo(Throwable arg1) {  
         Writer writer = new StringWriter();  
         PrintWriter pw = new PrintWriter(writer);  
         // Writes the trace, including causes, into an in-memory buffer so it becomes one
         // searchable string.
         arg1.printStackTrace(pw);  
         pw.close();  
         String error = writer.toString();  
         return error;  
    }  
}
