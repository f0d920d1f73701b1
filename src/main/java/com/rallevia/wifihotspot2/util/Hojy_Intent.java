/*
 * Starts and stops activities and services and sends the app's command broadcast, reusing one
 * static Intent whose target class is reset on each call. startService and restartService differ
 * only in the GlobalVar.restartService flag they set before starting.
 */
package com.rallevia.wifihotspot2.util;

import android.content.Context;
import android.content.Intent;

import com.rallevia.wifihotspot2.data.GlobalVar;

public class Hojy_Intent
{
    /**
     * Created lazily and shared by every call; each call overwrites only its target class.
     */
    private static Intent mIntent = null;

    public static void startIntent(Context mContext, Class<?> tClass)
    {
        if (mIntent == null)
        {
            mIntent = new Intent();
        }
        mIntent.setClass(mContext, tClass);
        // A copy is handed on, as the framework takes one: the shared Intent changes on the next call.
        mContext.startActivity(new Intent(mIntent));
    }

    public static void startService(Context mContext, Class<?> tClass)
    {
        GlobalVar.restartService = false;
        if (mIntent == null)
        {
            mIntent = new Intent();
        }
        mIntent.setClass(mContext, tClass);
        mContext.startService(new Intent(mIntent));
    }

    public static void restartService(Context mContext, Class<?> tClass)
    {
        GlobalVar.restartService = true;
        if (mIntent == null)
        {
            mIntent = new Intent();
        }
        mIntent.setClass(mContext, tClass);
        mContext.startService(new Intent(mIntent));
    }

    public static void stopService(Context mContext, Class<?> tClass)
    {
        if (mIntent == null)
        {
            mIntent = new Intent();
        }
        mIntent.setClass(mContext, tClass);
        mContext.stopService(mIntent);
    }

    /**
     * Uses a fresh Intent carrying comStr under GlobalVar.BroadcastCommand, so the shared Intent
     * is left untouched.
     */
    public static void sendBroadcast(Context mContext, String comStr)
    {
        Intent mIntent = new Intent();
        mIntent.setAction(GlobalVar.BroadcastAction);// 设置Intent的Action属性
        mIntent.putExtra(GlobalVar.BroadcastCommand, comStr);
        mContext.sendBroadcast(mIntent);// 发送广播
    }

}
